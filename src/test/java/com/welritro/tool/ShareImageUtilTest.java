/*
 * Robolectric tests for ShareImageUtil.downloadWebIcon and for WXUtil's use of it. A local HTTP
 * server and temporary file: URLs supply pictures, a Result listener records the outcome, and
 * download runs the main looper until a file name or an error arrives. The tests check that a
 * thumbnail is shrunk to at most 32 KiB as JPEG and cached as icon plus the URL's last segment.
 * They also check that an empty URL or an undecodable picture falls back to the launcher icon, and
 * that a cache file that cannot be written ends the share with a toast.
 */
package com.welritro.tool;

import static com.welritro.tool.ShareTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sun.net.httpserver.HttpServer;
import com.welritro.tool.wxapi.WXUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 分享缩略图：下载、压缩、缓存，以及出错时的处理
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareImageUtilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Keeps whichever callback arrived; download polls these two fields to know the call has
	 * ended.
	 */
	private static class Result implements ShareImageUtil.DownloadListener {
		String fileName;
		boolean error;

		public void finish(String fileName) {
			this.fileName = fileName;
		}

		public void error() {
			error = true;
		}
	}

	private Result download(String url) throws InterruptedException {
		Result result = new Result();
		ShareImageUtil.getInstance().downloadWebIcon(app, url, result);
		// idleUntil gives up silently after about 10 seconds, so a download that never ends shows
		// up as a null fileName in the caller's assertions.
		idleUntil(() -> result.fileName != null || result.error);
		return result;
	}

	/**
	 * Random opaque pixels with a fixed seed compress badly and reproducibly; at 400 by 400 the
	 * JPEG is far above 32 KiB, so the size check can only pass if the image was really shrunk.
	 */
	private static byte[] noisePng(int size) {
		int[] pixels = new int[size * size];
		Random random = new Random(1);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xff000000 | random.nextInt();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Measures the bitmap as JPEG at quality 85, the same encoding WXMediaMessage.setThumbImage
	 * uses for thumbData.
	 */
	private static int jpegLength(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.size();
	}

	private String iconDir() throws InterruptedException {
		// An empty URL answers synchronously with the launcher icon file, whose parent is the
		// cache directory.
		return new File(download("").fileName).getParent();
	}

	@Test
	public void downloadScaledThenCached() throws Exception {
		byte[] png = noisePng(400);
		AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pics/", exchange -> {
			hits.incrementAndGet();
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pics/served.png";
			String fileName = download(url).fileName;
			assertTrue(fileName.endsWith("/jky/100赞/iconserved.png"));
			Bitmap saved = BitmapFactory.decodeFile(fileName);
			assertTrue(saved.getWidth() < 400 && jpegLength(saved) <= 32 * 1024);
			// A second call must give the same path without a second request, so the cache is
			// keyed by file name.
			assertEquals(fileName, download(url).fileName);
			assertEquals(1, hits.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void emptyUrlGivesLauncherIcon() throws Exception {
		Result result = new Result();
		// Nothing is idled here: the empty-URL path must call finish before downloadWebIcon
		// returns.
		ShareImageUtil.getInstance().downloadWebIcon(app, "", result);
		// R.string.app_name joins the string as its integer resource id, not as the label text.
		assertTrue(result.fileName.endsWith("/jky/100赞/icon" + R.string.app_name + ".png"));
		assertTrue(BitmapFactory.decodeFile(result.fileName).getWidth() > 0);
	}

	@Test
	public void downloadErrors() throws Exception {
		File dir = Files.createTempDirectory("pics").toFile();
		Files.write(new File(dir, "broken.png").toPath(), "not a picture".getBytes());
		// A file that is not a picture yields the launcher icon, which is compared by its width.
		Bitmap icon = BitmapFactory.decodeFile(download(dir.toURI() + "broken.png").fileName);
		assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher).getWidth(), icon.getWidth());

		Files.write(new File(dir, "cached.png").toPath(), noisePng(40));
		File cached = new File(iconDir(), "iconcached.png");
		Files.write(cached.toPath(), "unreadable".getBytes());
		Result result = new Result();
		// A corrupt cache file must not be reused: the listener is still unset on return, and
		// afterwards the file has been rewritten with a decodable image.
		ShareImageUtil.getInstance().downloadWebIcon(app, dir.toURI() + "cached.png", result);
		assertNull(result.fileName);
		idleUntil(() -> result.fileName != null);
		assertTrue(BitmapFactory.decodeFile(cached.getPath()).getWidth() > 0);

		ShareTest.installWeChat(app, 0x21020001);
		File unsaved = new File(iconDir(), "iconunsaved.png");
		Files.write(new File(dir, "unsaved.png").toPath(), noisePng(40));
		// A symlink into a missing directory makes writing the cache file fail, so the share must
		// stop with a toast and start no activity.
		Files.createSymbolicLink(unsaved.toPath(), new File(dir, "missing/unsaved.png").toPath());
		new WXUtil(app).wechatShare(0, "https://example.com/", "标题", "描述", dir.toURI() + "unsaved.png");
		idleUntil(() -> "分享失败，图片下载出错".equals(ShadowToast.getTextOfLatestToast()));
		// Repeated because idleUntil does not fail on timeout.
		assertEquals("分享失败，图片下载出错", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
