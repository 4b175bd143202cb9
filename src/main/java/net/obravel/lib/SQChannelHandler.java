/*
 * Hands every message it receives to the current promotion channel adapter, on the looper of the
 * thread that created it.
 */
package net.obravel.lib;

import android.os.Handler;
import android.os.Message;

/**
 * 渠道Handler
 * 在UI线程中执行渠道的代码
 */
class SQChannelHandler extends Handler
{
	public SQChannelHandler()
    {
    }

	/**
	 * 在UI线程中的message消息
	 *
	 */
	@Override
	public void handleMessage(Message msg)
	{
		SQPromotionChannelAdapter adapter = SQPromotionChannelAdapter.currentAdapter();
		adapter.handleMessage(msg);
	}
}
