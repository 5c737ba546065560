package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cocos2d-x engine's GL surface view. There is no EGL here: queued events run,
 * in order, on one thread of the stand-in's own that plays the GL thread.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
	private static Cocos2dxGLSurfaceView sInstance = null;
	private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor();

	public Cocos2dxRenderer mCocos2dxRenderer = new Cocos2dxRenderer();

	public Cocos2dxGLSurfaceView(Context context)
	{
		super(context);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance()
	{
		return sInstance;
	}

	@Override
	public void queueEvent(Runnable r)
	{
		// The event runs on a shared executor thread with no GL context, unlike GLSurfaceView,
		// which runs it on its render thread.
		sGLThread.execute(r);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		mCocos2dxRenderer.mScreenWidth = w;
		mCocos2dxRenderer.mScreenHeight = h;
	}
}
