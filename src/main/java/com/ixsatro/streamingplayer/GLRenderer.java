/*
 * Forwards each GLSurfaceView render-thread callback (surface created, size changed, frame drawn)
 * to a native method, so all GL set-up and drawing happen in native code; OnDestroy forwards
 * teardown the same way, and nativeSetScreenMode is exposed for callers.
 */
package com.ixsatro.streamingplayer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
	
	private final String TAG = "(02)PlayerGLRenderer"; 
	
	public GLRenderer() {
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeRenderInit();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeRenderResize(width, height);
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
	    nativeRenderFrame();
	}
	
	@Deprecated
	public void OnDestroy() {
	    nativeRenderDeinit();
	}
	
	public native void nativeSetScreenMode(int mode);
	@Deprecated
	public native void nativeRenderDeinit();	
	public native void nativeRenderResize(int width, int height);
	public native void nativeRenderFrame();
	public native void nativeRenderInit();
}
