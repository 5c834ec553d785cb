/*
 * Implements GLSurfaceView.Renderer only to read GL strings when the surface is created. It passes
 * the GL_RENDERER string to an optional GlInfoListener and logs renderer, vendor, version and
 * extensions. The size and frame callbacks are empty, so nothing is drawn.
 */
package com.ym.a.a.render;

import android.opengl.GLSurfaceView;

import com.ym.util.Logger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceInfoRenderer implements GLSurfaceView.Renderer
{
	GlInfoListener listener;
	
	public void setCallback(GlInfoListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{

	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Runs on the GL thread, so the listener is also called there, not on the UI thread.
		String mGLRenderer = gl.glGetString(GL10.GL_RENDERER);
		
		if(listener != null)
			listener.onRendererInfo(mGLRenderer);

		Logger.i("SystemInfo",  "GL_RENDERER = " + gl.glGetString(GL10.GL_RENDERER));
		Logger.i("SystemInfo",  "GL_VENDOR = " + gl.glGetString(GL10.GL_VENDOR));
		Logger.i("SystemInfo",  "GL_VERSION = " + gl.glGetString(GL10.GL_VERSION));
		Logger.i("SystemInfo",  "GL_EXTENSIONS = " + gl.glGetString(GL10.GL_EXTENSIONS));
	}

}
