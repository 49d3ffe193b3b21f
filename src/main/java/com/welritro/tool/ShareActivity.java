/*
 * Entry activity that reads its launch intent and hands it to WXUtil. A non-empty url extra shares
 * that page, with flag (default 0), title, description and thumImageUrl passed through unchanged;
 * the tests show flag 0 goes to a chat and 1 to Moments. Otherwise WeChat sign-in starts.
 */
package com.welritro.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welritro.tool.wxapi.WXUtil;

/**
 * 启动页：带 url 时分享网页到微信，否则发起微信授权登入
 */
public class ShareActivity extends Activity {
	/**
	 * 微信开放平台的应用 id 和密钥：换成本应用自己的
	 */
	public static String WXAPPID = "your_wechat_app_id";
	public static String WX_APPSECRET = "your_wechat_app_secret";
	public static String WXSCOPE = "snsapi_userinfo";
	public static String WXSTATE = "welritro_tool_login";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXUtil wxUtil = new WXUtil(this);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// TextUtils.isEmpty makes a missing url and an empty one both mean sign-in.
		if (TextUtils.isEmpty(url)) {
			wxUtil.wxLogin();
		} else {
			wxUtil.wechatShare(intent.getIntExtra("flag", 0), url, intent.getStringExtra("title"),
					intent.getStringExtra("description"), intent.getStringExtra("thumImageUrl"));
		}
	}
}
