/*
 * Registers this object as the listener for the default accelerometer at game rate while enabled,
 * and unregisters it when disabled. For each reading it copies the three axis values and the
 * timestamp into locals, then queues a Runnable on Cocos2dxActivity.mGLView. The native call
 * therefore runs on the GL thread, in the order the readings arrived.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hands the accelerometer's readings to the engine on the GL thread while enabled.
 */
public class Cocos2dxAccelerometer implements SensorEventListener {

	private final SensorManager mSensorManager;
	private final Sensor mAccelerometer;

	public Cocos2dxAccelerometer(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void enable() {
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void disable() {
		// Removes this listener from every sensor it is registered for, so calling it again or
		// while not enabled does nothing.
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Values are copied before queueing because the framework may reuse the SensorEvent after
		// this callback returns.
		final float x = event.values[0];
		final float y = event.values[1];
		final float z = event.values[2];
		final long timestamp = event.timestamp;
		Cocos2dxActivity.mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnSensorChanged(x, y, z, timestamp);
			}
		});
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private static native void nativeOnSensorChanged(float x, float y, float z, long timestamp);
}
