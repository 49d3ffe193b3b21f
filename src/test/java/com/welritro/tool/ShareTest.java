/*
 * Robolectric tests that drive ShareActivity, WXUtil and WXEntryActivity, with an installed
 * com.tencent.mm package counting as WeChat and its versionCode as the supported API level.
 * Requests to WeChat are read back as started-activity intents. WeChat's answers are replayed by
 * launching WXEntryActivity with errCode and type extras, then checking the toast, the
 * SP_SHARE_STATE value and the last broadcast. installWeChat and idleUntil are shared with
 * ShareImageUtilTest and ShareRun.
 */
package com.welritro.tool;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.welritro.tool.wxapi.WXEntryActivity;
import com.welritro.tool.wxapi.WXUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * 分享、登入、打开微信和微信回调，经由 ShareActivity、WXUtil 与 WXEntryActivity
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Installing again under the same package name replaces the entry, which openWeChatAndChecks
	 * uses to change the version mid-test.
	 */
	static void installWeChat(Application app, int versionCode) {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(wechat);
	}

	/** 运行主线程消息，直到 done 成立或约 10 秒过去 */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 20 ms make about 10 seconds; the sleep lets worker threads progress before
		// queued main-thread messages run, and running out of time does not fail, so callers
		// assert afterwards.
		for (int i = 0; !done.getAsBoolean() && i < 500; i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
	}

	private Intent start(String url, int flag) {
		// An empty thumImageUrl takes the launcher-icon path, so the request is expected right
		// after setup without idling.
		Intent intent = new Intent(app, ShareActivity.class).putExtra("url", url).putExtra("flag", flag)
				.putExtra("title", "标题").putExtra("description", "描述").putExtra("thumImageUrl", "");
		Robolectric.buildActivity(ShareActivity.class, intent).setup();
		// Consumes the started intent; null means nothing was sent to WeChat.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void shareToChatAndMoments() {
		installWeChat(app, 0x21020001);
		// flag 0 must arrive as scene 0 (WXSceneSession) and flag 1 as scene 1 (WXSceneTimeline).
		for (int flag = 0; flag < 2; flag++) {
			Intent request = start("https://example.com/" + flag, flag);
			assertEquals("正在启动微信分享", ShadowToast.getTextOfLatestToast());
			assertEquals("com.tencent.mm", request.getPackage());
			assertEquals(flag, request.getIntExtra("scene", -1));
			assertEquals("https://example.com/" + flag, request.getStringExtra("webpageUrl"));
			assertEquals("标题", request.getStringExtra("title"));
			assertEquals("描述", request.getStringExtra("description"));
			assertTrue(request.getByteArrayExtra("thumbData").length > 0);
		}
	}

	@Test
	public void signIn() {
		installWeChat(app, 0x21020001);
		Intent request = start(null, 0);
		assertEquals("正在启动微信", ShadowToast.getTextOfLatestToast());
		assertEquals(ShareActivity.WXSCOPE, request.getStringExtra("scope"));
		assertEquals(ShareActivity.WXSTATE, request.getStringExtra("state"));
	}

	@Test
	public void withoutWeChatNothingIsSent() {
		// With no com.tencent.mm package, both share and sign-in stop at a toast and start
		// nothing.
		assertNull(start("https://example.com/", 0));
		assertEquals("您还未安装微信客户端，无法进行微信分享", ShadowToast.getTextOfLatestToast());
		assertNull(start(null, 0));
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openWeChatAndChecks() {
		// supportWXFriend is false at 0x21020000 and true at 0x21020001 on the same WXUtil, so the
		// version is read again on each call.
		installWeChat(app, 0x21020000);
		WXUtil wxUtil = new WXUtil(app);
		assertTrue(wxUtil.isInstall() && wxUtil.supportWXShare());
		assertFalse(wxUtil.supportWXFriend());
		installWeChat(app, 0x21020001);
		assertTrue(wxUtil.supportWXFriend());
		assertTrue(wxUtil.buildTransaction("img").matches("img\\d+"));

		// getLaunchIntentForPackage finds only an activity with a MAIN/LAUNCHER filter, so
		// startWeixin needs this to open anything.
		ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		wxUtil.startWeixin();
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void toasts() {
		ToastUtil.showToastShort(app, "短");
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		ToastUtil.showToastLong(app, "长");
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals("长", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatAnswers() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		ActivityController<WXEntryActivity> signedIn = answer(0, 1);
		// A successful sign-in (errCode 0, type 1) finishes without writing any preference.
		assertTrue(signedIn.get().isFinishing());
		assertTrue(sp.getAll().isEmpty());
		// A new intent on the same activity must be handled too: a cancelled message (errCode -2,
		// type 2) gives state 3.
		signedIn.newIntent(new Intent().putExtra("errCode", -2).putExtra("type", 2));
		assertAnswer(signedIn, "分享已取消", 3, Constants.INTENT_ACTION_SHARE_CANCELED);

		// Success gives state 2; errCode -4 on sign-in and -1 on a message both give state 4 with
		// the error broadcast.
		assertAnswer(answer(0, 2), "微信分享成功", 2, Constants.INTENT_ACTION_SHARE_SUCCESS);
		assertAnswer(answer(-4, 1), "认证失败", 4, Constants.INTENT_ACTION_SHARE_ERR);
		assertAnswer(answer(-1, 2), "授权失败", 4, Constants.INTENT_ACTION_SHARE_ERR);

		// Clearing first proves that the 4 checked below comes from this intent and not from the
		// earlier answers.
		sp.edit().clear().commit();
		// Without errCode the intent goes to onReq, which must still finish the activity and
		// record state 4.
		Intent request = new Intent(app, WXEntryActivity.class).putExtra("type", 1);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, request).setup().get().isFinishing());
		assertEquals(4, sp.getInt(Constants.SP_SHARE_STATE, 0));
	}

	private ActivityController<WXEntryActivity> answer(int errCode, int type) {
		Intent intent = new Intent(app, WXEntryActivity.class).putExtra("errCode", errCode).putExtra("type", type);
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
	}

	private void assertAnswer(ActivityController<WXEntryActivity> answered, String toast, int state, String action) {
		assertTrue(answered.get().isFinishing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(state, PreferenceManager.getDefaultSharedPreferences(app).getInt(Constants.SP_SHARE_STATE, 0));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the latest broadcast is checked, because Robolectric keeps every broadcast sent in
		// the test.
		assertEquals(action, sent.get(sent.size() - 1).getAction());
	}
}
