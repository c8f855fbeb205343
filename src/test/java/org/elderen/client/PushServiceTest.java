/*
 * Tests the push client end to end under Robolectric. A boot broadcast and game startup must each
 * request NotificationService with the game icon. Each newline-terminated line from a socket
 * server becomes one notification. A refused connection is logged as an error. startPushService
 * goes through ServiceManager and then builds the requested service by hand, because Robolectric
 * records service starts without running them.
 */
package org.elderen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.cocos2dx.lib.AppTest;
import org.cocos2dx.tests.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushServiceTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bootAndTheGameStartThePushServiceWithTheGameIcon() {
		// The boot broadcast and start() should each queue one service request, so the loop takes
		// exactly two and checks both.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		start();
		for (int i = 0; i < 2; i++) {
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
			assertEquals(R.drawable.icon, service.getIntExtra(NotificationService.EXTRA_ICON, 0));
		}
	}

	@Test
	public void eachMessageBecomesANotification() throws Exception {
		Properties settings = new Properties();
		// The host and port come from the app's own push.properties, so the test server listens
		// exactly where the service will connect.
		try (InputStream in = app.getAssets().open("push.properties")) {
			settings.load(in);
		}
		try (ServerSocket server = new ServerSocket(Integer.parseInt(settings.getProperty("port")), 1,
				InetAddress.getByName(settings.getProperty("host")))) {
			// The server socket is bound before the service starts, so the service's connection
			// reaches accept() instead of being refused.
			startPushService();
			try (Socket client = server.accept()) {
				OutputStream out = client.getOutputStream();
				// Two newline-terminated lines are sent, the first in UTF-8 Chinese, and each
				// should become one notification.
				out.write("第一条消息\nsecond\n".getBytes(StandardCharsets.UTF_8));
				out.flush();
				ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
				// The service reads on its own thread, so the test waits for at least two
				// notifications; the exact check afterwards shows that no extra one was posted.
				await(() -> notifications.size() >= 2);
				assertEquals(2, notifications.size());
				Notification first = notifications.getNotification(0);
				assertEquals("第一条消息", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
				// The title is the app's label, TestsDemo, not text from the message.
				assertEquals("TestsDemo", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
				assertEquals(R.drawable.icon, first.getSmallIcon().getResId());
				assertEquals("second", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			}
		}
	}

	@Test
	public void anAbsentServerIsLogged() {
		// No server is bound here, so the connection attempt fails and the first log entry under
		// the service's tag must be an ERROR that mentions "Connection refused".
		startPushService();
		String tag = LogUtil.makeLogTag(NotificationService.class);
		await(() -> !ShadowLog.getLogsForTag(tag).isEmpty());
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag(tag).get(0).type);
		assertTrue(ShadowLog.getLogsForTag(tag).get(0).msg.contains("Connection refused"));
	}

	private void startPushService() {
		ServiceManager manager = new ServiceManager(app);
		manager.setNotificationIcon(R.drawable.icon);
		manager.startService();
		// startService only queues the intent in Robolectric; building the service from that
		// intent and calling startCommand actually runs it.
		Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}
}
