/*
 * Starts the ServiceManager service with the app's notification icon whenever this receiver gets a
 * broadcast, running the same three steps as TestsDemo.onCreate but with the receiver's context
 * and no exception handling.
 */
package org.elderen.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BootBroadcastReceiver extends BroadcastReceiver {
	private static final String LOGTAG = LogUtil
	.makeLogTag(ServiceManager.class);
	

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(LOGTAG,"to auto start servece .....");
		ServiceManager serviceManager = new ServiceManager(context);
		serviceManager.setNotificationIcon(Cocos2dxActivity.iconId);
		serviceManager.startService();
		Log.e(LOGTAG,"auto start servece success.....");
	}

}
