/*
 * Stand-in for the WeChat SDK and app, which no registry serves: the package com.tencent.mm
 * installed on the device counts as WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	static final String WX_PACKAGE = "com.tencent.mm";

	/**
	 * checkSignature is ignored here; the real SDK uses it to verify WeChat's signing certificate.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		/**
		 * Only stores the id and returns true; the real SDK also notifies WeChat of the
		 * registration.
		 */
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		public boolean isWXAppInstalled() {
			return wechat() != null;
		}

		public boolean isWXAppSupportAPI() {
			return getWXAppSupportAPI() > 0;
		}

		public int getWXAppSupportAPI() {
			PackageInfo info = wechat();
			return info == null ? 0 : info.versionCode;
		}

		private PackageInfo wechat() {
			try {
				return context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}

		public boolean openWXApp() {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE);
			if (intent == null) {
				return false;
			}
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		}

		/**
		 * Sends without the checkArgs validation the real SDK runs before sending.
		 */
		public boolean sendReq(BaseReq req) {
			if (!isWXAppInstalled()) {
				return false;
			}
			Intent intent = new Intent().setPackage(WX_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("appId", appId).putExtra("type", req.getType())
					.putExtra("transaction", req.transaction);
			if (req instanceof SendAuth.Req) {
				SendAuth.Req auth = (SendAuth.Req) req;
				intent.putExtra("scope", auth.scope).putExtra("state", auth.state);
			} else if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				intent.putExtra("scene", send.scene).putExtra("title", send.message.title)
						.putExtra("description", send.message.description)
						.putExtra("webpageUrl", send.message.mediaObject.webpageUrl)
						.putExtra("thumbData", send.message.thumbData);
			}
			context.startActivity(intent);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent.hasExtra("errCode")) {
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("errCode", 0);
				resp.type = intent.getIntExtra("type", 0);
				handler.onResp(resp);
				return true;
			}
			if (intent.hasExtra("type")) {
				BaseReq req = new BaseReq();
				req.type = intent.getIntExtra("type", 0);
				handler.onReq(req);
				return true;
			}
			return false;
		}
	}
}
