/*
 * Stand-in for the cocos2d-x engine's activity: a plain stand-in that lets the game's Java side
 * run. It keeps the current activity, shows the game view and runs render-thread tasks at once
 * (there is no GL thread here).
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity
{
	private static Activity sActivity;

	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	public static Activity getActivity()
	{
		return sActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sActivity = this;
	}

	/**
	 * What the engine's start does for the Java side: asks for the game view, keeps it and shows
	 * it.
	 */
	public void setupGame()
	{
		mGLSurfaceView = onCreateView();
		setContentView(mGLSurfaceView);
	}

	public Cocos2dxGLSurfaceView onCreateView()
	{
		return new Cocos2dxGLSurfaceView(this);
	}

	public void runOnGLThread(Runnable runnable)
	{
		runnable.run();
	}
}
