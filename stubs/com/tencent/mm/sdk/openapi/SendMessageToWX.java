/*
 * Stand-in for the WeChat SDK and app, which no registry serves: the package com.tencent.mm
 * installed on the device counts as WeChat.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public int scene;
		public WXMediaMessage message;

		public Req() {
			type = ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
		}
	}
}
