/*
 * Sends NotificationService a start intent whose icon extra is the id given to
 * setNotificationIcon, which must be called first or the extra is 0.
 */
package org.elderen.client;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the push service, NotificationService, with the icon its notifications show.
 */
public class ServiceManager {

	private final Context context;
	private int notificationIcon;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void setNotificationIcon(int iconId) {
		notificationIcon = iconId;
	}

	public void startService() {
		Intent intent = new Intent(context, NotificationService.class);
		intent.putExtra(NotificationService.EXTRA_ICON, notificationIcon);
		// Calling this again while the service runs only updates its icon; NotificationService
		// starts no second receiver.
		context.startService(intent);
	}
}
