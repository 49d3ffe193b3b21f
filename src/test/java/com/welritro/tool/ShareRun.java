/*
 * Runs as a manual driver rather than a checked test: every input comes from system properties and
 * every result is printed. WeChat is installed at 0x21020001, the version the tests treat as
 * supporting both chat and Moments. The request printed is the intent that reached the
 * com.tencent.mm package. The optional second step replays an answer into WXEntryActivity.
 */
package com.welritro.tool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.welritro.tool.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;

/**
 * 启动命令（见 README）：在 Robolectric 中装上替身微信，带参数启动 ShareActivity，打印提示和发到微信的请求；
 * 给了 -DerrCode 时再像微信一样回应 WXEntryActivity，打印提示、shareState 和发出的广播。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareRun {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShareTest.installWeChat(app, 0x21020001);

		// Integer.getInteger reads -Dflag; url and the other properties become null extras when
		// absent, which ShareActivity treats as sign-in.
		Intent start = new Intent(app, ShareActivity.class).putExtra("flag", Integer.getInteger("flag", 0));
		for (String name : new String[] {"url", "title", "description", "thumImageUrl"}) {
			start.putExtra(name, System.getProperty(name));
		}
		Robolectric.buildActivity(ShareActivity.class, start).setup();
		// peek leaves the intent queued for getNextStartedActivity; the wait covers an
		// asynchronous thumbnail download, up to about 10 seconds.
		ShareTest.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent request = shadowOf(app).getNextStartedActivity();
		System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
		if (request == null) {
			System.out.println("nothing reached WeChat");
			return;
		}
		Bundle extras = request.getExtras();
		// TreeSet sorts the keys so output order is stable; byte arrays such as thumbData print
		// only their length.
		for (String key : new TreeSet<>(extras.keySet())) {
			Object value = extras.get(key);
			System.out.println(key + "=" + (value instanceof byte[] ? ((byte[]) value).length + " bytes" : value));
		}

		Integer errCode = Integer.getInteger("errCode");
		if (errCode != null) {
			// Echoes the request's type (1 sign-in, 2 message) so the answer belongs to the same
			// command.
			Intent answer = new Intent(app, WXEntryActivity.class).putExtra("errCode", errCode.intValue())
					.putExtra("type", extras.getInt("type"));
			Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
			System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
			// Prints null when WXEntryActivity stored no state.
			System.out.println("shareState=" + PreferenceManager.getDefaultSharedPreferences(app)
					.getAll().get(Constants.SP_SHARE_STATE));
			// Lists every broadcast sent during the run, not only the one caused by this answer.
			for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
				System.out.println("broadcast=" + broadcast.getAction());
			}
		}
	}
}
