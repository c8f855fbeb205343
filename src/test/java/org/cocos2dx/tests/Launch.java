/*
 * Finds the first activity that answers a launcher MAIN intent for the app's own package, builds
 * it through setup(), then polls until the deadline. Each poll takes at most one service intent
 * that the app asked to start, creates that service and starts it. It then drains the main looper
 * and sleeps 100 ms.
 */
package org.cocos2dx.tests;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program, not a test (`mvn test` leaves it out): launches the app's launcher activity
 * in Robolectric as Android's launcher would, starts the services it asks for, and keeps it running
 * for -Dseconds (default 5) so that the push service can show what the push server sends.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// get(0) takes the first matching activity, and it throws if the manifest declares no
		// launcher activity.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		ComponentName component = new ComponentName(app, launcher.activityInfo.name);
		System.out.println("launching " + component.flattenToShortString());
		Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(android.app.Activity.class),
				main.setComponent(component)).setup();
		// The property is read in seconds and turned into milliseconds, so -Dseconds=30 gives a
		// deadline 30000 ms ahead, and an absent property gives 5000 ms.
		long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 5);
		while (System.currentTimeMillis() < end) {
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				Class<?> serviceClass = Class.forName(service.getComponent().getClassName());
				// Robolectric only records startService calls, so the loop has to build each
				// service itself; startCommand(0, 1) passes flags 0 and start id 1.
				Robolectric.buildService(serviceClass.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
			}
			// This runs the work that the activity and the services posted to the main thread,
			// which otherwise would never run under Robolectric's paused looper.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}
