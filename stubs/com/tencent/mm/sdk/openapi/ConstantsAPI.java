/*
 * Stand-in for the WeChat SDK and app, which no registry serves: the package com.tencent.mm
 * installed on the device counts as WeChat.
 */
package com.tencent.mm.sdk.openapi;

public interface ConstantsAPI {
	int COMMAND_SENDAUTH = 1;
	int COMMAND_SENDMESSAGE_TO_WX = 2;
}
