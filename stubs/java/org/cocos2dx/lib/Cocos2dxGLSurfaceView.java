/*
 * Stand-in for the cocos2d-x engine's game view: a plain GLSurfaceView with no renderer, which
 * takes every touch that reaches it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
	public Cocos2dxGLSurfaceView(Context context)
	{
		super(context);
	}

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	protected void initView()
	{
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return true;
	}
}
