/*
 * Exercises the demo activity through helpers from AppTest. start() brings the activity up, idle()
 * runs posted work, and engine() holds text lines that the tests search. The tests check startup
 * paths and device ids, and the Alipay, ipaynow, web-view and Migu entry points that the native
 * side calls as static methods with byte-array arguments. Pay SDKs are the stub classes, so
 * payments never succeed. Where output matters, printedBy captures System.out around the call.
 */
package org.cocos2dx.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.ipaynow.plugin.api.IpaynowPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.cocos2dx.lib.AppTest;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class TestsDemoTest extends AppTest {

	@Test
	public void startsTheGameScreen() throws Exception {
		// This old recording file exists before startup so that the later assertion can show that
		// starting the game deletes it.
		File record = new File(Environment.getExternalStorageDirectory(), "mieshi_resource/tempRecord/old.amr");
		record.getParentFile().mkdirs();
		record.createNewFile();

		String printed = printedBy(TestsDemoTest::start);
		// start() hands the activity back, but the test reads the static mDemo to check the
		// instance that startup left behind.
		TestsDemo demo = TestsDemo.mDemo;

		assertTrue(demo.findViewById(R.id.test_demo_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
		assertEquals(View.GONE, demo.findViewById(R.id.hidecontainer).getVisibility());
		String sdcard = Environment.getExternalStorageDirectory().getCanonicalPath() + "/";
		// The canonical external storage path plus "/" must appear between ", " separators, as one
		// argument of some nativeSetPaths line.
		assertTrue(engine().toString(), engine().stream().anyMatch(l -> l.startsWith("nativeSetPaths(") && l.contains(", " + sdcard + ", ")));
		assertTrue(engine().contains("nativeSetUIIDMacAddress(, , 02:00:00:00:00:00, )"));
		// The MAC value reaches the engine (line above) yet must never be printed to standard
		// output.
		assertFalse(printed, printed.contains("02:00:00:00:00:00"));
		assertFalse(record.exists());
		assertEquals(R.drawable.icon, Cocos2dxActivity.iconId);
	}

	@Test
	public void alipayPaysOnlyThroughAnInstalledClient() {
		ActivityController<TestsDemo> screen = Robolectric.buildActivity(TestsDemo.class).setup();
		// With no Alipay client installed, the install flag is -1 and a pay request reports result
		// 2 without reaching the helper.
		assertTrue(engine().contains("setAlipayInstall(-1)"));
		TestsDemo.sqageAlipay("order-1".getBytes());
		idle();
		assertTrue(engine().contains("sqageAlipayResult(2)"));

		PackageInfo secure = new PackageInfo();
		secure.packageName = "com.alipay.android.app";
		// Installing a package under the name that the helper probes, followed by pause and
		// resume, makes the activity re-check and report 0.
		shadowOf(screen.get().getPackageManager()).installPackage(secure);
		screen.pause().resume();
		assertTrue(engine().contains("setAlipayInstall(0)"));
		String printed = printedBy(() -> {
			// Non-ASCII order bytes are encoded as UTF-8 and must come back unchanged in the
			// helper's printed line.
			TestsDemo.sqageAlipay("订单-2".getBytes(StandardCharsets.UTF_8));
			TestsDemo.installAlipay();
			idle();
		});
		assertTrue(printed, printed.contains("MobileSecurePayHelper.pay not paid: 订单-2"));
		assertTrue(printed.contains("MobileSecurePayHelper.detectMobile_sp: installed"));
	}

	/**
	 * Swaps System.out for an autoflushing buffer and restores the original in finally, so a
	 * throwing action cannot leave output captured.
	 */
	private static String printedBy(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void weixinPayShowsThePayResult() {
		TestsDemo demo = start();
		TestsDemo.weixinPay("order-7".getBytes());
		idle();
		ShadowActivity.IntentForResult request = shadowOf(demo).getNextStartedActivityForResult();
		assertEquals("order-7", request.intent.getStringExtra("order"));
		// The pay screen is built by hand, because Robolectric only records
		// startActivityForResult. Its result is then fed back to the demo, which shows the
		// "unpaid" text in a dialog.
		IpaynowPlugin.PayActivity pay = Robolectric.buildActivity(IpaynowPlugin.PayActivity.class, request.intent).setup().get();
		shadowOf(demo).receiveResult(request.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertEquals("unpaid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void showWebViewShowsTheRechargePage() {
		start();
		TestsDemo.showWebView("http://example.org/recharge".getBytes());
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("http://example.org/recharge", shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadedUrl());
		// The neutral button closes the recharge dialog.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void jumpsToMiguTrade() {
		TestsDemo demo = start();
		TestsDemo.jumpToMiguTrade("token-9".getBytes());
		Intent jump = shadowOf(demo).getNextStartedActivity();
		assertEquals("com.migu.wangx/com.migu.wangx.EntryActivity", jump.getComponent().flattenToString());
		assertEquals("token-9", jump.getSerializableExtra("token"));
	}
}
