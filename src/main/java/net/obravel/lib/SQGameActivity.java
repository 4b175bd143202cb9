/*
 * Game activity that links the Cocos2dx engine to the device singleton and the current promotion
 * channel adapter. onCreate runs device init, channel setup from its content file, the channel's
 * create notice and game setup, in that order. Back presses go to the channel's exit handling, and
 * resume and destroy events are relayed to the adapter. It also supplies the touch-gated GL view
 * and exposes that view's touch switch.
 */
package net.obravel.lib;

import android.os.Bundle;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SQGameActivity extends Cocos2dxActivity
{
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SQDevice device = SQDevice.getInstance();
        device.init();
        
        //初始化推广渠道
        SQPromotionChannelAdapter.initPromotionWithContentFile(); 
        
        //通知渠道Activity已创建
        SQPromotionChannelAdapter.currentAdapter().onActivityCreate();
        
        //游戏初始化
        SQPromotionChannelAdapter.currentAdapter().setupGame();
        
        //在主线程中加载AsyncTask类
        try  
        {  
            // On older Android versions, loading the class here runs its static setup on the main
            // thread, so later AsyncTask callbacks arrive on that thread.
            Class.forName("android.os.AsyncTask");   
        }
        catch(ClassNotFoundException e)  
        {   
            e.printStackTrace();   
        }
    }

	@Override
	public Cocos2dxGLSurfaceView onCreateView()
	{
		Cocos2dxGLSurfaceView glSurfaceView = new SQGameGLSurfaceView(this);
		// Asks for RGB 565 with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	/**
	 * 按键按下
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//在Back按下的时候退出游戏
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// The adapter's return value decides whether the back press counts as consumed.
			return SQPromotionChannelAdapter.currentAdapter().keyDownExitGame(keyCode, event);
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	//是否程序为暂停状态
	private boolean m_bPause = false;	
	
	/**
	 * 当Activity暂停
	 */
	@Override
    protected void onPause()
    {
        super.onPause();
        // The flag makes onResume send the foreground notice only after a real pause, not on the
        // first resume that follows onCreate.
        m_bPause = true;
    }
	
	/**
	 * 当Activity恢复
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(m_bPause)
		{
			SQPromotionChannelAdapter.currentAdapter().applicationWillEnterForeground();
			m_bPause = false;
		}
	}
	
	/**
	 * 当Activity销毁
	 */
	@Override
	protected void onDestroy()
	{
		// The adapter is notified before the engine tears down, and then the process is killed so
		// no state survives.
		SQPromotionChannelAdapter.currentAdapter().onActiviyDestroy();
		
		super.onDestroy();
		
		//将程序杀掉
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	static
	{
		// Loads the native library once, when the class is first loaded and before any instance
		// exists.
		System.loadLibrary("game");
	}

	/**
	 * 得到SQGameGLSurfaceView实例
	 * @return SQGameGLSurfaceView实例
	 */
	public SQGameGLSurfaceView gameGLSurfaceView()
	{
		// The cast holds because onCreateView always creates an SQGameGLSurfaceView.
		return (SQGameGLSurfaceView)mGLSurfaceView;
	}
	
	/**
	 * 屏幕点击是否有效
	 * @return 如果屏幕点击有效，返回true
	 */
	public boolean isTouchEnable()
	{
		// Returns false while the view does not exist yet.
		boolean isTouchEnable = false;
		SQGameGLSurfaceView gameGLSurfceView = gameGLSurfaceView();
		if(gameGLSurfceView != null)
			isTouchEnable = gameGLSurfceView.isTouchEnable();
		return isTouchEnable;
	}
	
	/**
	 * 设置屏幕点击是否有效
	 * @param bEnable 设置屏幕点击是否有效
	 */
	public void setIsTouchEnable(boolean bEnable)
	{
		SQGameGLSurfaceView gameGLSurfceView = gameGLSurfaceView();
		if(gameGLSurfceView != null)
			gameGLSurfceView.setIsTouchEnable(bEnable);
	}
}
