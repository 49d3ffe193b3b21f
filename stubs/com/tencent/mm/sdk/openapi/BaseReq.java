/*
 * Stand-in for the WeChat SDK and app, which no registry serves: the package com.tencent.mm
 * installed on the device counts as WeChat.
 */
package com.tencent.mm.sdk.openapi;

public class BaseReq {
	public String transaction;
	int type;

	public int getType() {
		return type;
	}
}
