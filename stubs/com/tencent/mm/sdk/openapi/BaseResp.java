/*
 * Stand-in for the WeChat SDK and app, which no registry serves: the package com.tencent.mm
 * installed on the device counts as WeChat.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	int type;

	public int getType() {
		return type;
	}
}
