/*
 * Creates its renderer and a static main-thread Handler when constructed. It turns each touch
 * event into one native touch call, queued on the GL thread in arrival order so the engine sees
 * begin, move and end in sequence.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The game's GL view: draws through Cocos2dxRenderer and hands touches to the engine on the GL
 * thread.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	/**
	 * On the main thread; openIMEKeyboard posts to it.
	 */
	public static Handler handler;
	Cocos2dxRenderer mRenderer;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Handler() binds to the looper of the constructing thread, and each new view replaces the
		// static, so it refers to the latest view's thread.
		handler = new Handler();
		mRenderer = new Cocos2dxRenderer();
		setRenderer(mRenderer);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Only pointer index 0 is read; actions other than down, move, up and cancel, such as a
		// second finger going down, fall through the switch and are dropped.
		final int action = event.getActionMasked();
		final int id = event.getPointerId(0);
		final float x = event.getX();
		final float y = event.getY();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						Cocos2dxRenderer.nativeTouchesBegin(id, x, y);
						break;
					case MotionEvent.ACTION_MOVE:
						Cocos2dxRenderer.nativeTouchesMove(id, x, y);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						Cocos2dxRenderer.nativeTouchesEnd(id, x, y);
						break;
				}
			}
		});
		// Returning true for every action keeps the view receiving the rest of the gesture.
		return true;
	}
}
