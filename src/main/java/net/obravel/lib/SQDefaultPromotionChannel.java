/*
 * Promotion channel for games that belong to no channel. On init it clears both ignore-official
 * flags and then signals finish to the render thread. Its back key handling needs two presses
 * within two seconds to quit.
 */
package net.obravel.lib;

import android.view.KeyEvent;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 默认推广渠道
 * 适配于不归属于任何推广渠道的游戏
 *
 */
public class SQDefaultPromotionChannel extends SQPromotionChannelAdapter
{
	///退出游戏按下间隔
	private long mExitTime = 0;
	/**
	 * @see SQPromotionChannelAdapter#initPromotionChannel()
	 */
	@Override
	public void initPromotionChannel()
	{
		super.initPromotionChannel();
		this.m_ignoreOffical = false;
		this.m_ignoreOfficalInAppPurchase = false;
		this.didPromotionFinishToRenderThread();
	}
	/**
	 * @see SQPromotionChannelAdapter#keyDownExitGame(int, KeyEvent)
	 */
	@Override
	public boolean keyDownExitGame(int keyCode, KeyEvent event)
	{
		boolean isExit = false;
		// The first press always takes this branch, since mExitTime starts at 0. For example,
		// presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms show the toast
		// twice.
		if((System.currentTimeMillis() - mExitTime) > 2000)
		{
			Toast.makeText(getActivity(), "再按一次退出游戏", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();		
		}
		else
		{
			Cocos2dxActivity.getActivity().finish();
			System.exit(0);
			isExit = true;
		}
		
		return isExit;
	}
}
