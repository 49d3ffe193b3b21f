/*
 * Receives WeChat SDK callbacks for requests this app sent: handleIntent on the launching or new
 * intent dispatches to onReq or onResp. onResp turns the response code into a stored share state
 * via SPHelper, shows a toast and broadcasts one of the Constants share actions, so other
 * components learn the outcome. Each path then finishes the activity.
 */
package com.welritro.tool.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.welritro.tool.Constants;
import com.welritro.tool.SPHelper;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页
 * @ClassName: WXEntryActivity
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	private SPHelper spHelper;//状态标记
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spHelper = SPHelper.make(this);
		// Registration uses the same WX_APP_ID as WXUtil, and the launching intent is then
		// dispatched to this handler.
		api = WXAPIFactory.createWXAPI(this, WXUtil.WX_APP_ID, false);
		api.registerApp(WXUtil.WX_APP_ID);
        api.handleIntent(getIntent(), this);
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest callback intent when the activity is
		// reused instead of recreated.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	/**
	 * 微信发送的请求将回调到onReq方法
	 */
	@Override
	public void onReq(BaseReq req) {
		// An incoming request from WeChat is not handled; it is recorded as error state 4 and the
		// activity closes.
		spHelper.setIntData(Constants.SP_SHARE_STATE, 4);
		finish();
	}
	/**
	 * 发送到微信的请求的响应结果将回调到onResp方法
	 */
	@Override
	public void onResp(BaseResp resp) {
		// Each outcome stores a share state (2 success, 3 canceled, 4 error). Auth denial and
		// other errors broadcast the error action.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			switch (resp.getType()) {
			// Only the send-message response type counts as a share success.
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				showToast("微信分享成功");
				spHelper.setIntData(Constants.SP_SHARE_STATE, 2);
				sendBroadcast(new Intent(Constants.INTENT_ACTION_SHARE_SUCCESS));
				finish();
				break;
			default:
				// Successful responses of any other type (sign-in) save nothing and close this
				// activity.
				finish();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:  //用户取消
			showToast("分享已取消");
			spHelper.setIntData(Constants.SP_SHARE_STATE, 3);
			sendBroadcast(new Intent(Constants.INTENT_ACTION_SHARE_CANCELED));
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:  //认证被否决
			showToast("认证失败");
			spHelper.setIntData(Constants.SP_SHARE_STATE, 4);
			sendBroadcast(new Intent(Constants.INTENT_ACTION_SHARE_ERR));
			finish();
			break;
		default:
			showToast("授权失败");
			spHelper.setIntData(Constants.SP_SHARE_STATE, 4);
			sendBroadcast(new Intent(Constants.INTENT_ACTION_SHARE_ERR));
			finish();
			break;
		}
	}
	public void showToast(String toast){
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}
}
