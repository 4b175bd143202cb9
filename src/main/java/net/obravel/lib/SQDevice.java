/*
 * Singleton that gathers device and app facts at startup and serves them through getters. init
 * must run after the Cocos2dx activity exists. It reads package info, screen size, the channel
 * from an asset and a persistent unique id, in that order, because the id's storage folder is
 * named from the package name read first. init also builds the handler that openURL posts to, so
 * openURL needs init to have run.
 */
package net.obravel.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 设备管理单例类
 *
 */
public class SQDevice
{
	private static SQDevice s_Instance = null;
	public static SQDevice getInstance()
	{
		if (null == s_Instance)
		{
			s_Instance = new SQDevice();
		}
		return s_Instance;
	}
	
	private SQDevice()
	{
	}
	
	private String m_uniqueIdentifier = "";
	private String m_bundleVersion = "";
	private String m_bundleIdentifier = "";
	private String m_systemName = "";
	private String m_deviceName = "";
	private String m_displayName = "";
	private int m_nScreenWidth = 0;
	private int m_nScreenHeight = 0;

	private SQDeviceHandler m_handler;
	
	/**
	 * 初始化方法
	 */
	public void init()
	{
		Activity acitivity = Cocos2dxActivity.getActivity();
		initPackageInfo(acitivity);
		initScreenInfo(acitivity);
		initChannel();
		initUniqueIdentifier(acitivity);
		// The handler binds to the looper of the thread calling init, so each openURL starts the
		// browser on that thread.
		m_handler = new SQDeviceHandler(acitivity);
	}

	/**
	 * 得到设备唯一标识
	 * @return String 设备唯一标识
	 */
	public String uniqueIdentifier() { return m_uniqueIdentifier; }

	/**
	 * 获取Bundle版本号
	 * @return String Bundle版本号
	 */
	public String bundleVersion() { return m_bundleVersion; }

	/**
	 * 获取Bundle标识号
	 * @return String Bundle标识号
	 */
	public String bundleIdentifier() { return m_bundleIdentifier; }

	/**
	 * 获取系统版本号
	 * @return String 系统版本号
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	public String sytstemVersion()	
	{
		if (m_systemName == "")
		{
			m_systemName = Build.VERSION.RELEASE;
		}
		
		return m_systemName; 
	}

	/**
	 * 获取设备信息
	 * @return String 设备信息
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	public String deviceName() 
	{
		if (m_deviceName == "")
		{
			m_deviceName = Build.MODEL;
		}
		
		return m_deviceName;
	}

	/**
	 * 获取屏幕宽度
	 * @return int 屏幕宽度
	 */
	public int screenWidth()
	{
		return m_nScreenWidth;
	}

	/**
	 * 获取屏幕高度
	 * @return int 屏幕高度
	 */
	public int screenHeight()
	{ 
		return m_nScreenHeight;
	}

	/**
	 * 获取显示名称
	 * 
	 * @return String 显示名称
	 */
	public String displayName()
	{
		return m_displayName; 
	}

	/**
	 * Holds the "channel" key from channel.plist, or empty when the key or the file is missing.
	 */
	private String m_channel = "";
	/**
	 * 获取渠道名称
	 */
	public String channel() { return m_channel; }

	/**
	 * 打开浏览器
	 * @param strUrl 地址
	 */
	public void openURL(String strUrl)
	{
		// The URL travels in the message, so each call opens its own URL.
		m_handler.sendMessage(m_handler.obtainMessage(0, strUrl));
	}
	
	private final String PREFS_FILE = "device_id.xml";  
	private final String PREFS_DEVICE_ID = "device_id";
	/**
	 * Looks up the id in private prefs first. A new id comes from ANDROID_ID, or else from a uuid
	 * file on external storage, or else is random. A new id is then stored in prefs, so later
	 * launches read it back.
	 */
	private void initUniqueIdentifier(Activity activity)
	{
		UUID uuid = null;
		// Holds the class lock so two concurrent calls cannot each create and store a different
		// id.
		synchronized (SQDevice.class){
			final SharedPreferences prefs = activity.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE); 
			final String id = prefs.getString(PREFS_DEVICE_ID, null ); 
			if (id != null) 
			{
				uuid = UUID.fromString(id); 
			}
			else 
			{
				final String androidId = Settings.Secure.getString( activity.getContentResolver(), Settings.Secure.ANDROID_ID );
				try
				{
					// A name-based UUID of ANDROID_ID, so the same input always yields the
					// same id. The value that many devices share, or none, falls back to the
					// storage file or a random id.
					if (androidId != null && !"9774d56d682e549c".equals(androidId)) 
					{
		                uuid = UUID.nameUUIDFromBytes( androidId.getBytes("utf8")); //Android设备 
		            } 
					else 
					{  
						File sdCardDir = Environment.getExternalStorageDirectory();  
						if(sdCardDir == null || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED ))
						{
							uuid = UUID.randomUUID();
						}
						else
						{
							// The path is <storage root>/<package name>/uuid, with a slash added
							// only if the root lacks one. For example, /sdcard and a.b give
							// /sdcard/a.b/uuid.
							String strUUIDPath = sdCardDir.toString();
							if (strUUIDPath.charAt(strUUIDPath.length() - 1) != '/')
							{
								strUUIDPath += '/';
							}
							strUUIDPath += m_bundleIdentifier;
							File uuidFolder = new File(strUUIDPath);
							if(!uuidFolder.exists())
							{  
								uuidFolder.mkdir();  
							}  
							strUUIDPath += "/uuid";
							File uuidFile = new File(strUUIDPath);
							boolean bGenNewUUid = true;
							boolean bNeedSaveUUid = false;
							// An existing non-empty file is parsed as the id. An empty file gives
							// a random id that is not written back. A random id is written to the
							// file only when this call created it.
							if (uuidFile.exists())
							{
								FileInputStream fis = new FileInputStream(uuidFile);
								byte[] buffer = new byte[1024];  
								// A single read of at most 1024 bytes, which is enough for a
								// 36-character UUID string.
								int nLen = fis.read(buffer);
								if (nLen > 0)
								{
									uuid = UUID.fromString(new String(buffer, 0, nLen, "UTF8"));
									bGenNewUUid = false;
								}
								fis.close();
							}
							else
							{
								bNeedSaveUUid = uuidFile.createNewFile();
							}
							
							if (bGenNewUUid)
							{
								uuid = UUID.randomUUID();
								if (bNeedSaveUUid)
								{
									FileOutputStream fos = new FileOutputStream(uuidFile);
									fos.write(uuid.toString().getBytes());
									fos.close();
								}
							}
						}
		            }   
				}
				catch (UnsupportedEncodingException e)
				{
					throw new RuntimeException(e);  
				} catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
				
				// A storage failure leaves the id random, as without external storage.
				if (uuid == null)
				{
					uuid = UUID.randomUUID();
				}
				
				// Only newly derived ids reach this line, so the prefs branch serves every later
				// call.
				prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
			}
		}
		m_uniqueIdentifier = uuid.toString();
	}
	
	/**
	 * If the package cannot be found, version, identifier and display name stay empty, which also
	 * leaves the uuid folder named after an empty package name.
	 */
	private void initPackageInfo(Activity activity)
	{
		PackageManager packageManager = activity.getPackageManager();
		try
		{
			PackageInfo packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
			m_bundleVersion = packInfo.versionName;
			m_bundleIdentifier = packInfo.packageName;
			m_displayName = packInfo.applicationInfo.loadLabel(packageManager).toString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Pixel size of the default display as it is at the moment init runs.
	 */
	private void initScreenInfo(Activity activity)
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		m_nScreenWidth = displayMetrics.widthPixels;
		m_nScreenHeight = displayMetrics.heightPixels;
	}
	
	private void initChannel()
	{
		SQDictionary dict = new SQDictionary();
		dict.initFromAssets("channel.plist");
		m_channel = dict.objectForKey("channel");
	}
	
	/**
	 * Runs on the looper it was created on. msg.obj must be a URL String, which is opened with
	 * ACTION_VIEW.
	 */
	private class SQDeviceHandler extends Handler
	{
		protected Activity m_handlerActivity = null;
		
		public SQDeviceHandler(Activity activity)
		{
			m_handlerActivity = activity;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			Intent it = new Intent(Intent.ACTION_VIEW);  
            it.setData(Uri.parse((String) msg.obj));
            m_handlerActivity.startActivity(it);
		}
	}
}
