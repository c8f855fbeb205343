/*
 * Drives TestsDemo's game screen as the engine and user would. It opens the input bar and submits
 * text in four ways, and feeds accelerometer events through the shadow sensor manager across pause
 * and resume. It also calls the renderer and touch dispatch directly, then waits each time for the
 * logged engine call.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.cocos2dx.tests.R;
import org.cocos2dx.tests.TestsDemo;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The engine glue of the game screen: the text input bar, the accelerometer, rendering and touch. */
public class GameScreenTest extends AppTest {

	@Test
	public void inputBarSendsTheTextToTheEngineAndHides() {
		TestsDemo demo = start();
		final View bar = demo.findViewById(R.id.hidecontainer);
		final EditText edit = demo.findViewById(R.id.editText1);
		// Four ways to submit, paired by index with texts: Enter key, IME Done, a button1 click,
		// and a click on the bar itself.
		Runnable[] sends = {
				() -> edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)),
				() -> edit.onEditorAction(EditorInfo.IME_ACTION_DONE),
				() -> demo.findViewById(R.id.button1).performClick(),
				() -> bar.performClick() };
		// The empty text checks that an empty submission is still sent to the engine.
		String[] texts = { "enter 灭", "done", "", "bar" };
		// Seeds the engine's text; each opening of the bar must show it, first "before", then each
		// submitted text in turn.
		Cocos2dxRenderer.nativeInsertText(-1, "before");
		String engineText = "before";
		for (int i = 0; i < sends.length; i++) {
			// openIMEKeyboard posts to the main handler, so the bar is visible only after idle().
			Cocos2dxActivity.openIMEKeyboard();
			idle();
			assertEquals(View.VISIBLE, bar.getVisibility());
			assertEquals(engineText, edit.getText().toString());
			edit.setText(texts[i]);
			sends[i].run();
			// Every submission is sent with id -1, and the bar must then hide.
			awaitEngine("nativeInsertText(-1, " + texts[i] + ")");
			awaitGone(bar);
			engineText = texts[i];
		}

		Cocos2dxActivity.openIMEKeyboard();
		idle();
		// Closing the keyboard hides the bar without sending anything.
		Cocos2dxActivity.closeIMEKeyboard();
		awaitGone(bar);
	}

	private static void awaitGone(View bar) {
		await(() -> bar.getVisibility() == View.GONE);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void accelerometerReadingsReachTheEngineWhileEnabled() {
		// The sensor is added before the screen is built, so getDefaultSensor in the
		// accelerometer's constructor finds it.
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(sensor);
		ActivityController<TestsDemo> screen = Robolectric.buildActivity(TestsDemo.class).setup();

		Cocos2dxActivity.enableAccelerometer();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { 1.5f, -2, 9.75f }).setTimestamp(42).build());
		// Values and timestamp reach the engine unchanged.
		awaitEngine("nativeOnSensorChanged(1.5, -2, 9.75, 42)");
		// While enabled, pausing unregisters the listener and resuming registers it again.
		screen.pause();
		assertTrue(sensors.getListeners().isEmpty());
		screen.resume();
		assertFalse(sensors.getListeners().isEmpty());

		Cocos2dxActivity.disableAccelerometer();
		assertTrue(sensors.getListeners().isEmpty());
		// After disable, a pause and resume must not register it again, so the enabled state
		// persists across the lifecycle.
		screen.pause().resume();
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void rendersAndHandsTouchesToTheEngine() {
		start();
		Cocos2dxGLSurfaceView view = Cocos2dxActivity.mGLView;
		// The renderer ignores its GL arguments, so it is called directly with nulls; init must
		// use the activity's screen size.
		view.mRenderer.onSurfaceCreated(null, null);
		view.mRenderer.onDrawFrame(null);
		assertTrue(engine().contains("nativeInit(" + Cocos2dxActivity.screenWidth + ", " + Cocos2dxActivity.screenHeight + ")"));
		assertTrue(engine().contains("nativeRender()"));

		// One pointer goes down at (10, 20), moves to (15, 25) and lifts at (16, 26); the first
		// pointer's id is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 15, 25, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 16, 26, 0));
		// Waiting for the last event ensures all three ran; begin and move must be adjacent lines,
		// in queue order.
		awaitEngine("nativeTouchesEnd(0, 16, 26)");
		assertEquals(engine().indexOf("nativeTouchesBegin(0, 10, 20)") + 1, engine().indexOf("nativeTouchesMove(0, 15, 25)"));
	}
}
