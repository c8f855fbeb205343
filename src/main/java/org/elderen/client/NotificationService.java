/*
 * onStartCommand stores the icon from the intent and starts at most one receiver thread. That
 * thread reads host and port from the asset and blocks reading lines until the server closes the
 * socket. It posts each line as a new notification with the next id, so none replaces another.
 * When the connection ends or fails, the thread clears mReceiver, so the next start command
 * reconnects.
 */
package org.elderen.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Properties;

/**
 * The push service: connects to the push server that assets/push.properties names and shows each
 * line it sends (UTF-8) as a notification with the app's name and the icon ServiceManager gave.
 */
public class NotificationService extends Service {

	static final String EXTRA_ICON = "icon";
	private static final String LOGTAG = LogUtil.makeLogTag(NotificationService.class);

	private Thread mReceiver;
	private int mIcon;
	private int mNotificationId;

	@Override
	public IBinder onBind(Intent intent) {
		// The service can only be started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Keeps the previously stored icon when the intent lacks the extra.
		mIcon = intent.getIntExtra(EXTRA_ICON, mIcon);
		if (mReceiver == null) {
			mReceiver = new Thread() {
				@Override
				public void run() {
					receive();
					// Cleared however receive ends, by end of stream or by a logged exception, so
					// a later onStartCommand starts a fresh thread.
					mReceiver = null;
				}
			};
			mReceiver.start();
		}
		// START_REDELIVER_INTENT has Android restart a killed service with the last intent, so the
		// icon extra arrives again.
		return START_REDELIVER_INTENT;
	}

	private void receive() {
		try {
			Properties settings = new Properties();
			InputStream in = getAssets().open("push.properties");
			settings.load(in);
			in.close();
			// Both keys must be present: a missing port makes parseInt throw, and the catch below
			// logs it the same way as a failed connection.
			Socket socket = new Socket(settings.getProperty("host"), Integer.parseInt(settings.getProperty("port")));
			Log.i(LOGTAG, "connected to the push server " + socket.getRemoteSocketAddress());
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String message;
			// Blocks on this background thread; each line, without its terminator, becomes one
			// notification.
			while ((message = reader.readLine()) != null) {
				showNotification(message);
			}
			socket.close();
		} catch (Exception e) {
			Log.e(LOGTAG, "push server unreachable: " + e);
		}
	}

	private void showNotification(String message) {
		System.out.println("push message: " + message);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(mIcon)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText(message)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Post-increment gives ids 0, 1, 2 and so on for this service instance, so every message
		// stays visible until tapped, and auto-cancel then removes it.
		manager.notify(mNotificationId++, notification);
	}
}
