/*
 * Cocos2dx GL view with a touch switch. When the switch is on, each touch goes first to the
 * current channel adapter and reaches the engine only if the adapter leaves it unhandled. When it
 * is off, every touch is swallowed.
 */
package net.obravel.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SQGameGLSurfaceView extends Cocos2dxGLSurfaceView
{
	public SQGameGLSurfaceView(Context context)
	{
		super(context);
		initView();
	}
	
	public SQGameGLSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	private boolean mIsTouchEnable = true;
	
	/**
	 * 当触摸事件来临
	 * @param pMotionEvent 触摸事件参数
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent pMotionEvent)
	{
		if(mIsTouchEnable)
		{
			// 先交给渠道处理，渠道未处理时再交给父类
			boolean isTouchEventHandled = SQPromotionChannelAdapter.currentAdapter().onTouchEvent(pMotionEvent);
			if(!isTouchEventHandled)
				return super.onTouchEvent(pMotionEvent);
			else
				return true;
		}
		else
		{
			// Returning true consumes the event, so neither the engine nor the views behind this
			// one see it.
			return true;
		}
	}
	
	/**
	 * 屏幕点击是否有效
	 * @return 如果屏幕点击有效，返回true
	 */
	public boolean isTouchEnable()
	{
		return mIsTouchEnable;
	}
	
	/**
	 * 设置屏幕点击是否有效
	 * @param bEnable 设置屏幕点击是否有效
	 */
	public void setIsTouchEnable(boolean bEnable)
	{
		mIsTouchEnable = bEnable;
	}
}
