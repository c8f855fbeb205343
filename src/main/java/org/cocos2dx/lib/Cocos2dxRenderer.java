/*
 * Drives the native engine from GLSurfaceView's GL thread. onSurfaceCreated initialises it with
 * the size Cocos2dxActivity holds rather than the surface size, onSurfaceChanged ignores resizes,
 * and onDrawFrame renders one frame. It also declares the native entry points the view and
 * activity use, and queues download results onto the same thread.
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Sets the engine up when the surface is created and has it draw a frame on each onDrawFrame.
 */
public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Reads Cocos2dxActivity's static screen size, so those fields must be set before the
		// surface is created.
		nativeInit(Cocos2dxActivity.screenWidth, Cocos2dxActivity.screenHeight);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}

	/**
	 * Hands a finished download to the engine on the GL thread: result is
	 * Cocos2dxActivity.DOWNLOAD_ZIP_SUCESS or DOWNLOAD_ZIP_FAIL.
	 */
	public static void addMyNotifyZipFinish(final String savefilename, final int result) {
		// Queued rather than called directly so the engine is only entered on the GL thread, like
		// draws and touches.
		Cocos2dxActivity.mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				Cocos2dxActivity.nativeMieshiResourceZipFinish(savefilename, result);
			}
		});
	}

	public static native void nativeInsertText(int id, String text);
	public static native String nativeGetContentText();
	private static native void nativeInit(int width, int height);
	private static native void nativeRender();
	/**
	 * Package-private: the touch calls are made only from Cocos2dxGLSurfaceView's queued
	 * runnables.
	 */
	static native void nativeTouchesBegin(int id, float x, float y);
	static native void nativeTouchesMove(int id, float x, float y);
	static native void nativeTouchesEnd(int id, float x, float y);
}
