/*
 * Bridges a Cocos2d-x game to a promotion-channel SDK through a base class meant to be overridden.
 * initPromotionWithContentFile reads a class name from the channel.plist asset and builds the
 * shared instance by reflection. That instance's constructor loads the channel name and some
 * parameters from the same file. Public request methods wrap a code and an optional Bundle into a
 * Message and pass it to m_hander, and handleMessage maps each code to an empty ...OnMainThread
 * hook. Product fields, order fields and two string maps hold state for those hooks, while the
 * ...ToRenderThread methods queue native callbacks on the GL thread.
 */
package net.obravel.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class SQPromotionChannelAdapter {
	
	//当前的adapter的实例
	protected static SQPromotionChannelAdapter s_instance;
	
	//是否忽略demo的支付模块
	protected boolean m_ignoreOffical;
	
	//是否忽略AppStore
	protected boolean m_ignoreOfficalInAppPurchase;
	
	//平台参数的hash表
	protected HashMap<String, String> m_dicParam = new HashMap<String, String>();
	
	//是否已经被登出
	protected boolean m_isLogout = false;
	
	//渠道的名称
	protected String m_promotionChannelName = "";
	
	//渠道的秘钥
	protected String m_promotionChannelKey = "";
	
	//商品的名称
	protected String m_productName = "";
	
	//商品的id
	protected String m_productId = "";
	
	//商品的价格
	protected double m_productPrice;
	
	//商品的原价
	protected double m_productOrignalPrice;
	
	//商品的数量
	protected int m_productCount;
	
	//商品的支付描述
	protected String m_payDescription = "";
	
	//是否已经加载Game
	protected boolean m_isSetupGame;
	
	//是否显示ToolBar
	public static final int ShowToolBarOnMainThread = 1;
	
	//通知渠道登出
	public static final int LogoutPromtionChannel = 2;
	
	//通知提交内购
	public static final int InAppPurchaseOnMainThread = 3;
	
	//初始化渠道管理
	public static final int InitPromotionOnMainThread = 4;
	
	//调用执行某个函数
	public static final int CallFunctionOnMainThread = 5;
	
	/**
	 * Returned by getFunctionParam and paramForKey for missing keys, so callers of those two
	 * methods never receive null.
	 */
	protected String m_emptyString = "";
	
	//构造函数
	public SQPromotionChannelAdapter(){
		// This also runs for any subclass that initPromotionWithContentFile builds, so
		// channel.plist is read twice on that path: once for the class name, once here.
		SQDictionary dict = new SQDictionary();
		dict.initFromAssets("channel.plist");
		m_promotionChannelName = dict.objectForKey("name");
		String iapMethod = dict.objectForKey("paytype");
		String ignoreGM = dict.objectForKey("ignoreGM");
		// Stored through addParam so that paramForKey("ignoreGM") and paramForKey("paytype") can
		// read them; if objectForKey gives null, paramForKey later reports the empty string.
		addParam("ignoreGM", ignoreGM);
		addParam("paytype", iapMethod);
	}
	
	//初始化SQPromotionChannelAdapterat
	public static void initPromotionWithContentFile(){
		SQDictionary dict = new SQDictionary();
		dict.initFromAssets("channel.plist");
		String name = dict.objectForKey("class");
		Class<?> newClass;
		try {
			// The class named under "class" needs a public no-argument constructor, or newInstance
			// fails; a class that is not a subclass causes a ClassCastException, which is not
			// caught here.
			newClass = Class.forName(name);
			s_instance = (SQPromotionChannelAdapter) newClass.newInstance();
			
		} catch (ClassNotFoundException e) {
			// On any caught failure only the stack trace is printed, and s_instance keeps its
			// previous value, which is null if it was never set.
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null until initPromotionWithContentFile has built an instance successfully.
	 */
	public static SQPromotionChannelAdapter currentAdapter(){
		return s_instance;
	}
	
	//初始化渠道sdk
	public void initPromotionChannel(){
		
	}
	
	//登出
	public void logout(){
		// logout and the other request methods do no work themselves; the code in msg.what selects
		// which hook handleMessage calls.
		Message msg = new Message();
		msg.what = LogoutPromtionChannel;
		this.sendMessage(msg);
	}
	
	//登出
	public void logoutOnMainThread(){
		
	}
	
	//applicationWillEnterForeground
	public void applicationWillEnterForeground(){
		
	}
	
	//当进入游戏sence
	public void whenGameEnterMainScene(){
	}
	
	//是否显示ToolBar
	public void showToolBar(boolean isShowToolBar){
		Message msg = new Message();
		msg.what = ShowToolBarOnMainThread;
		Bundle bundle = new Bundle();//New进行封装的类
		// The flag travels as text: true becomes "true", and handleMessage turns it back with
		// Boolean.valueOf.
		bundle.putString("isShowToolBar", Boolean.toString(isShowToolBar));//向bundle中实现键值对的存储
		msg.setData(bundle);//将bundle装到Message中
		this.sendMessage(msg);
	}
	
	//是否显示ToolBar
	public void showToolBarOnMainThread(boolean bShow){
		
	}
	
	//提交内购
	public void commmitInAppPurchase(){
		Message msg = new Message();
		msg.what = InAppPurchaseOnMainThread;
		this.sendMessage(msg);
	}
	
	//内购
	public void commmitInAppPurchaseOnMainThread(){
		
	}
	
	//框架启动之后
	public void setupPromotionChannel(){
		Message msg = new Message();
		msg.what = InitPromotionOnMainThread;
		this.sendMessage(msg);
	}
	
	//当按下返回
	public boolean keyDownExitGame(int keyCode, KeyEvent event){
		// By default the back key is reported as handled; an override can change that.
		return true;
	}
	
	//点击事件
    public boolean onTouchEvent(MotionEvent pMotionEvent){
    	// By default touch events are left unconsumed.
    	return false;
    }
    
    //callFunction
    public void callFunction(String functionName){
    	Message msg = new Message();
		msg.what = CallFunctionOnMainThread;
		Bundle bundle = new Bundle();//New进行封装的类
		bundle.putString("functionName", functionName);//向bundle中实现键值对的存储
		msg.setData(bundle);//将bundle装到Message中
		this.sendMessage(msg);
    }
    
    //callFunction
    public void callFunctionOnMainThread(String functionName){
    	
    }
    
    //setOrderSerial
    public void setOrderSerial(String orderSerial){
    	m_orderSerial = orderSerial;
    }
    
    //setProductName
    public void setProductName(String productName){
    	m_productName = productName;
    }
    
    //setProductId
    public void setProductId(String productId){
    	m_productId = productId;	
    }
    
    //setProductPrice
    public void setProductPrice(float productPrice){
    	// Converting through the float's decimal text keeps the short form: 0.1f becomes 0.1,
    	// whereas direct widening would give 0.10000000149011612.
    	m_productPrice = Double.parseDouble(Float.toString(productPrice));
    }
    
    //setProductOrignalPrice
    public void setProductOrignalPrice(float productOrignalPrice){
    	m_productOrignalPrice = Double.parseDouble(Float.toString(productOrignalPrice));
    }
    
    //setProductCount
    public void setProductCount(int productCount){
    	m_productCount = productCount;
    }
    
    //setPayDescription
    public void setPayDescription(String payDescription){
    	m_payDescription = payDescription;
    }
    
    //set指令
    protected HashMap<String, String> m_funParam = new HashMap<String, String>();
    
    //setFunctionParam
    public void setFunctionParam(String key, String param){
    	m_funParam.put(key, param);
    }
    
    //getFunctionParam
    public String getFunctionParam(String key){
    	// A key that was never set, or was set to null, yields the empty string.
    	String value = m_funParam.get(key);
    	if(value == null){
    		value = m_emptyString;
    	}
    	return value;
    }
	
	//生命周期的管理
	public void onActivityCreate(){
		
	}
	
	//销毁的钩子函数
	public void onActiviyDestroy(){
		
	}
	
	//设置游戏
	public void setupGame(){
		// Guards against starting the game twice; only the first call reaches
		// Cocos2dxActivity.setupGame.
		if(!m_isSetupGame){
			Cocos2dxActivity cocos2d = (Cocos2dxActivity) Cocos2dxActivity.getActivity();
			cocos2d.setupGame();
			m_isSetupGame = true;
		}
	}
	
	//设置是否可以开启触屏
	public void setIsTouchEnable(boolean isTouchEnable){
		// Before setupGame has run this does nothing; afterwards the current activity must be an
		// SQGameActivity, or the cast throws.
		if(m_isSetupGame){
			SQGameActivity gameActivity = (SQGameActivity)Cocos2dxActivity.getActivity();
			gameActivity.setIsTouchEnable(isTouchEnable);
		}
	}
	
	//游戏是否加载
	public boolean isSetupGame(){
		return m_isSetupGame;
	}
	
	//返回是否被登出
	public boolean isLogout() {
		return m_isLogout;
	}

	//设置被登出的
	public void setIsLogout(boolean isLogout) {
		this.m_isLogout = isLogout;
	}
	
	public native static void nativeDidPromotionChannelLogout();
	
	public native static void nativeDidPromotionFinish();
	
	public void didPromotionChannelLogoutToRenderThread(){
		// The native callback is queued with runOnGLThread, so it runs on the Cocos2d-x GL thread
		// rather than on the caller's thread.
		Cocos2dxActivity cocos2d = (Cocos2dxActivity) Cocos2dxActivity.getActivity();
		cocos2d.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeDidPromotionChannelLogout();
			}
		});
	}
	
	public void didPromotionFinishToRenderThread(){
		// Uses the same GL-thread hand-off as the logout callback, for the finish notification.
		Cocos2dxActivity cocos2d = (Cocos2dxActivity) Cocos2dxActivity.getActivity();
		cocos2d.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeDidPromotionFinish();
			}
		});
	}
	
	//绑定退出游戏的函数
	public void nativeOnExitToRenderThread(){
		// Queues the engine's exit call on the GL thread in the same way.
		Cocos2dxActivity cocos2d = (Cocos2dxActivity) Cocos2dxActivity.getActivity();
		cocos2d.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxHelper.nativeOnExit();
			}
		});
	}
	
	//增加参数
	public void addPromotionChannelKey(String key){
		// Stored in m_dicParam, so clearParam also discards it, and promotionChannelKey then falls
		// back to m_promotionChannelKey.
		m_dicParam.put("PromotionChannelKey", key);
	}
	
	//得到渠道的秘钥
	public String promotionChannelKey(){
		// A stored parameter takes priority over the field; if neither has been changed, the
		// field's initial empty string is returned.
		String key = m_dicParam.get("PromotionChannelKey");
		if(key == null){
			key = m_promotionChannelKey;
		}
		return key;
	}
	
	//增加参数
	public void addParam(String key, String value){
		m_dicParam.put(key, value);
	}
	
	//检索参数
	public String paramForKey(String key){
		String value = m_dicParam.get(key);
		if(value == null){
			value = m_emptyString;
		}
		return value;
	}
	
	//得到字符串
	public String getString(int key){
		return Cocos2dxActivity.getActivity().getString(key);
	}
	
	public Activity getActivity(){
		return Cocos2dxActivity.getActivity();
	}
	
	//成员变量
	protected String m_orderSerial = "";
	
	//返回渠道的名字
	public String promotionChannelName(){
		return m_promotionChannelName;
	}
	
	//清空参数
	public void clearParam(){
		// Also removes the ignoreGM, paytype and PromotionChannelKey entries added earlier, which
		// paramForKey then reports as the empty string.
		m_dicParam.clear();
	}
	
	public boolean isIgnoreOffical(){
		return m_ignoreOffical;
	}
	
	public boolean isIgnoreOfficalInAppPurchase(){
		return m_ignoreOfficalInAppPurchase;
	}
	
	//处理sendMessage  
	public void sendMessage(Message msg){
		// Delivery depends on m_hander, an SQChannelHandler created once for each adapter
		// instance.
		m_hander.sendMessage(msg);
	}
	
	//主线程
	protected SQChannelHandler m_hander = new SQChannelHandler();
	
	//消息的接收者
	public void handleMessage(Message msg){
		// Codes not listed in this chain are ignored.
		if(SQPromotionChannelAdapter.InitPromotionOnMainThread == msg.what){
			initPromotionChannel();
		}
		else if(SQPromotionChannelAdapter.ShowToolBarOnMainThread == msg.what){
			// Rebuilds the flag from its text; a missing value parses as false.
			Boolean isShowTool = Boolean.valueOf((String)msg.getData().get("isShowToolBar"));
			showToolBarOnMainThread(isShowTool);
		}
		else if(SQPromotionChannelAdapter.LogoutPromtionChannel == msg.what){
			logoutOnMainThread();
		}
		else if(SQPromotionChannelAdapter.InAppPurchaseOnMainThread == msg.what){
			commmitInAppPurchaseOnMainThread();
		}
		else if(SQPromotionChannelAdapter.CallFunctionOnMainThread == msg.what){
			// The name is passed on unchanged, so an absent name reaches callFunctionOnMainThread
			// as null.
			String functionName = (String)msg.getData().get("functionName");
			callFunctionOnMainThread(functionName);
		}
	}
}
