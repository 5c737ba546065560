package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's activity: makes and shows the GL surface view, and runs
 * events on the stand-in's GL thread.
 */
public class Cocos2dxActivity extends Activity
{
	private static Cocos2dxActivity sActivity = null;

	public Cocos2dxGLSurfaceView mGLSurfaceView = null;

	public static Cocos2dxActivity getActivity()
	{
		return sActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sActivity = this;
		// No renderer is set on the view, unlike cocos2d-x.
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		setContentView(mGLSurfaceView);
	}

	public void runOnGLThread(Runnable runnable)
	{
		mGLSurfaceView.queueEvent(runnable);
	}
}
