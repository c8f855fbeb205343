/*
 * Runs a local HTTP server on a free port. It serves 5000 known bytes from the requested Range
 * offset, answers 404 for paths containing missing, and records each request's path and Range
 * header. The tests call Cocos2dxActivity's static entry points as the engine does. They then
 * check the files written, the requests made, the engine calls logged, and the dialogs, pages and
 * intents shown.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.tests.TestsDemo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Downloads from a local HTTP server that honours Range, and the dialogs and pages the engine opens. */
public class DownloadsAndDialogsTest extends AppTest {

	/**
	 * Filled below with i cast to byte, a repeating 0 to 255 pattern, so any offset's content can
	 * be compared.
	 */
	private final byte[] served = new byte[5000];
	/**
	 * Copy-on-write because the server's handler thread appends while the test thread reads.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private String base;

	@Before
	public void serve() throws Exception {
		for (int i = 0; i < served.length; i++) {
			served[i] = (byte) i;
		}
		// Port 0 asks for any free port, read back below; backlog 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(path + " " + range);
			if (path.contains("missing")) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				// Worked example: "bytes=1000-" with non-digits stripped is "1000", so from is
				// 1000 and 4000 bytes are sent with 206. Paths containing whole ignore the Range
				// and get all 5000 bytes with 200.
				int from = path.contains("whole") ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				exchange.sendResponseHeaders(from > 0 ? 206 : 200, served.length - from);
				exchange.getResponseBody().write(served, from, served.length - from);
			}
			// Closing ends the exchange so the client sees the end of the body.
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServing() {
		server.stop(0);
	}

	@Test
	public void resourceZipsDownloadInTurnAndResume() throws Exception {
		start();
		// res2.zip holds the first 1000 bytes, matching the size passed below, so its download
		// resumes. whole.zip holds the same 1000 bytes, but its server sends the whole file
		// regardless of the Range header.
		File partial = new File(Environment.getExternalStorageDirectory(), "res2.zip");
		Files.write(partial.toPath(), Arrays.copyOf(served, 1000));
		File whole = new File(Environment.getExternalStorageDirectory(), "whole.zip");
		Files.write(whole.toPath(), Arrays.copyOf(served, 1000));

		// The second argument is the number of bytes already held, which becomes the Range offset.
		Cocos2dxActivity.getMieshiResourceZip((base + "res1.zip").getBytes(), 0);
		Cocos2dxActivity.getMieshiResourceZip((base + "res2.zip").getBytes(), 1000);
		Cocos2dxActivity.getMieshiResourceZip((base + "whole.zip").getBytes(), 1000);
		// Three calls leave two queued tasks, so the first must have been taken off the queue at
		// once.
		assertEquals(2, Cocos2dxActivity.m_downloadTasks.size());

		// Each finished zip is reported with result 1; the missing one below is reported with 2.
		awaitEngine("nativeMieshiResourceZipFinish(" + base + "res1.zip, 1)");
		awaitEngine("nativeMieshiResourceZipFinish(" + base + "res2.zip, 1)");
		awaitEngine("nativeMieshiResourceZipFinish(" + base + "whole.zip, 1)");
		// The order shows downloads run one at a time, each sending "bytes=N-" with N the size
		// given, even when N is 0.
		assertEquals(Arrays.asList("/res1.zip bytes=0-", "/res2.zip bytes=1000-", "/whole.zip bytes=1000-"), ranges);
		// Max progress is expected as 5001 along with the starting offset, and progress is
		// expected to reach 5000.
		assertTrue(engine().containsAll(Arrays.asList("nativeSetMaxProgress(5001, 0)", "nativeSetProgress(5000)", "nativeSetMaxProgress(5001, 1000)")));
		assertArrayEquals(served, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "res1.zip").toPath()));
		// 1000 held bytes plus the 4000 bytes of the 206 response must rebuild the served content
		// exactly.
		assertArrayEquals(served, Files.readAllBytes(partial.toPath()));
		// Also equal to served, so a 200 body replaces the partial file instead of being appended
		// after its 1000 bytes.
		assertArrayEquals(served, Files.readAllBytes(whole.toPath()));
	}

	@Test
	public void failedDownloadsTellTheEngineOrOfferToQuit() {
		TestsDemo demo = start();
		Cocos2dxActivity.getMieshiResourceZip((base + "missing.zip").getBytes(), 0);
		awaitEngine("nativeMieshiResourceZipFinish(" + base + "missing.zip, 2)");

		// A forced apk update ("true") that fails offers to quit instead of reporting to the
		// engine.
		Cocos2dxActivity.updateApkFromUrl((base + "missing.apk").getBytes(), "new version".getBytes(), "true".getBytes());
		await(DownloadsAndDialogsTest::quitDialogShown);
		assertTrue(quitDialogShown());
		// The message must end with the fixed text the activity adds to this dialog.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("请检查您的网络！"));
		// The apk goes to the cache directory rather than external storage, and the failed task
		// stays current.
		assertEquals(demo.getCacheDir(), Cocos2dxActivity.curDownloadTask.savefilename.getParentFile());
	}

	private static boolean quitDialogShown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Identifies the quit dialog by its positive button's label; an absent or dismissed dialog
		// gives false.
		return dialog != null && dialog.isShowing() && "退出游戏".equals(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void opensWebViewAndUrl() {
		TestsDemo demo = start();
		Cocos2dxActivity.openWebView("http://example.org/notice".getBytes());
		// openWebView posts to the main thread, so the dialog exists only after idle().
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebViewDialog && dialog.isShowing());
		// setContentView placed the WebView as the only child of the dialog's content frame.
		WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://example.org/notice", shadowOf(page).getLastLoadedUrl());

		Cocos2dxActivity.openUrl("http://example.org/forum".getBytes());
		idle();
		// openUrl starts a view intent for the URL instead of showing a page in a dialog.
		Intent opened = shadowOf(demo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("http://example.org/forum"), opened.getData());
	}

	@Test
	public void messageBoxReplacesTheLastOne() {
		start();
		// The byte[] overload must decode UTF-8 for title and text to come back unchanged.
		Cocos2dxActivity.showMessageBox("标题".getBytes(StandardCharsets.UTF_8), "内容".getBytes(StandardCharsets.UTF_8));
		idle();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("标题", shadowOf(first).getTitle());
		assertEquals("内容", shadowOf(first).getMessage());
		assertEquals("Ok", first.getButton(AlertDialog.BUTTON_POSITIVE).getText());

		Cocos2dxActivity.showMessageBox("Title", "Message");
		idle();
		assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Showing a second box dismisses the first rather than stacking them.
		assertFalse(first.isShowing());
	}

	@Test
	public void aRelaunchedGameShowsTheMessageBox() {
		// A first instance is created and fully destroyed, so statics it set must not keep
		// pointing at it.
		Robolectric.buildActivity(TestsDemo.class).setup().pause().stop().destroy();
		TestsDemo relaunched = start();
		Cocos2dxActivity.showMessageBox("Title", "Message");
		idle();
		// The dialog's context wraps an activity; its base must be the relaunched one, not the
		// destroyed one.
		assertSame(relaunched, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
	}

	@Test
	public void unmountedStorageOffersToQuitAndStopsDownloadsAndDialogs() {
		start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, checkSDCard shows the quit dialog and clears isSDok.
		Cocos2dxActivity.checkSDCard();
		idle();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing() && quitDialogShown());
		assertFalse(Cocos2dxActivity.isSDok);

		Cocos2dxActivity.showMessageBox("Title", "Message");
		Cocos2dxActivity.getMieshiResourceZip((base + "res1.zip").getBytes(), 0);
		idle();
		// With isSDok false, neither the message box nor the download starts: the quit dialog
		// stays the latest, and no task is current.
		assertSame(quit, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(Cocos2dxActivity.curDownloadTask);
	}
}
