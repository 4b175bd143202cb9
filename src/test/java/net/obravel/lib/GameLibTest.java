/*
 * Checks SQDevice and the channel adapter in the activity AppHarness launches. Several tests swap
 * the adapter singleton through s_instance for a Recorder whose hooks each append a token, so
 * which hooks ran, and in what order, compare as one string. The main looper runs posted work only
 * on idle(), so a check before idle() and another after it tell posted work from direct calls.
 */
package net.obravel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GameLibTest extends AppHarness
{
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/** An adapter that notes each hook the app calls on it. */
	static class Recorder extends SQPromotionChannelAdapter
	{
		/**
		 * Each hook adds a token ending in a space, so a run of calls reads like "init
		 * toolbar:true "; keyDownExitGame claims the key by returning true, while onTouchEvent
		 * returns false.
		 */
		final StringBuilder calls = new StringBuilder();
		public void initPromotionChannel() { calls.append("init "); }
		public void showToolBarOnMainThread(boolean bShow) { calls.append("toolbar:" + bShow + " "); }
		public void logoutOnMainThread() { calls.append("logout "); }
		public void commmitInAppPurchaseOnMainThread() { calls.append("purchase "); }
		public void callFunctionOnMainThread(String name) { calls.append("call:" + name + " "); }
		public void applicationWillEnterForeground() { calls.append("foreground "); }
		public boolean keyDownExitGame(int keyCode, KeyEvent event) { calls.append("back "); return true; }
		public void onActiviyDestroy() { calls.append("destroy "); }
		public boolean onTouchEvent(MotionEvent event) { calls.append("touch "); return false; }
	}

	/**
	 * Hooks called from here on reach the recorder; those called earlier, as during launch, went
	 * to the adapter it replaces.
	 */
	private static Recorder install()
	{
		Recorder recorder = new Recorder();
		SQPromotionChannelAdapter.s_instance = recorder;
		return recorder;
	}

	/** The manifest's package, version and label: StartTest. */
	@Test
	public void deviceHoldsTheScreenAndChannel()
	{
		SQDevice device = SQDevice.getInstance();
		assertEquals("360", device.channel());
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, device.screenWidth());
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, device.screenHeight());
	}

	@Test
	public void uniqueIdComesFromPreferencesThenTheStorageFileOrAndroidId() throws Exception
	{
		SQDevice device = SQDevice.getInstance();
		String id = device.uniqueIdentifier();
		device.init();
		assertEquals(id, device.uniqueIdentifier());

		// A device_id kept in these preferences is taken as is, ahead of storage and ANDROID_ID.
		SharedPreferences prefs = activity.getSharedPreferences("device_id.xml", 0);
		String kept = UUID.randomUUID().toString();
		prefs.edit().putString("device_id", kept).commit();
		device.init();
		assertEquals(kept, device.uniqueIdentifier());

		// With storage mounted and no kept id, init writes the id it settles on to
		// <storage>/<package>/uuid, whose content must then equal the id.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStorageDirectory(), device.bundleIdentifier() + "/uuid");
		prefs.edit().clear().commit();
		device.init();
		assertEquals(device.uniqueIdentifier(), new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		// An id already in that file is read back and also copied into the preferences, so a later
		// init finds it there.
		String stored = UUID.randomUUID().toString();
		Files.write(file.toPath(), stored.getBytes("UTF-8"));
		prefs.edit().clear().commit();
		device.init();
		assertEquals(stored, device.uniqueIdentifier());
		assertEquals(stored, prefs.getString("device_id", null));

		// the ANDROID_ID that many devices share takes the storage path, which here cannot
		// make its folder
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Deleting the file first lets the folder delete succeed; the plain file then put at the
		// folder's path blocks the folder, and the fallback id must still differ from the
		// name-based one and still be kept.
		file.delete();
		file.getParentFile().delete();
		file.getParentFile().createNewFile();
		prefs.edit().clear().commit();
		device.init();
		assertFalse(UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes("UTF-8")).toString().equals(device.uniqueIdentifier()));
		assertEquals(device.uniqueIdentifier(), prefs.getString("device_id", null));

		// any other ANDROID_ID names the id
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		prefs.edit().clear().commit();
		device.init();
		// UUID.nameUUIDFromBytes hashes the UTF-8 bytes of the ANDROID_ID into a type-3 UUID, so
		// the same ANDROID_ID always yields the same id.
		assertEquals(UUID.nameUUIDFromBytes("0123456789abcdef".getBytes("UTF-8")).toString(), device.uniqueIdentifier());
	}

	@Test
	public void openURLStartsTheBrowserOnTheUIThread()
	{
		// openURL only posts the browser intent: nothing is started until the looper idles, then
		// an ACTION_VIEW intent carries the URL as its data.
		SQDevice.getInstance().openURL("https://www.example.com/news");
		assertNull(shadowOf(activity).peekNextStartedActivity());
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://www.example.com/news"), intent.getData());
	}

	@Test
	public void channelRequestsRunOnTheUIThread()
	{
		Recorder recorder = install();
		recorder.setupPromotionChannel();
		recorder.showToolBar(true);
		recorder.showToolBar(false);
		recorder.logout();
		recorder.commmitInAppPurchase();
		recorder.callFunction("realName");
		// A message whose what is 99 adds no token, while the known requests run in the order they
		// were sent.
		Message unknown = new Message();
		unknown.what = 99;
		recorder.sendMessage(unknown);
		assertEquals("", recorder.calls.toString());
		idle();
		assertEquals("init toolbar:true toolbar:false logout purchase call:realName ", recorder.calls.toString());
	}

	@Test
	public void channelParamsFallBack()
	{
		// With nothing set, the launched adapter answers "" for appUserId, "qihoo360" for paytype
		// and the channel name, and "false" for ignoreGM.
		assertEquals("", adapter.paramForKey("appUserId"));
		assertEquals("qihoo360", adapter.paramForKey("paytype"));
		assertEquals("false", adapter.paramForKey("ignoreGM"));
		assertEquals("qihoo360", adapter.promotionChannelName());
		assertEquals("", adapter.getFunctionParam("level"));
		adapter.setFunctionParam("level", "3");
		assertEquals("3", adapter.getFunctionParam("level"));
		assertEquals("", adapter.promotionChannelKey());
		adapter.addPromotionChannelKey("key");
		assertEquals("key", adapter.promotionChannelKey());
		adapter.setProductPrice(0.1f);
		adapter.setProductOrignalPrice(0.1f);
		// With a delta of 0 the stored price must be exactly the double 0.1; the float 0.1f
		// widened to double is 0.10000000149011612 and would fail.
		assertEquals(0.1, adapter.m_productPrice, 0);
		assertEquals(0.1, adapter.m_productOrignalPrice, 0);
	}

	@Test
	public void defaultChannelFinishesAtOnceAndWarnsOnFirstBack()
	{
		SQDefaultPromotionChannel channel = new SQDefaultPromotionChannel();
		SQPromotionChannelAdapter.s_instance = channel;
		// The default channel needs no login: once idled, libgame's promotion-finished notice is
		// already captured, and the first back returns false and shows the warning toast.
		channel.setupPromotionChannel();
		idle();
		assertTrue(notices().contains("libgame: promotion finished"));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void activityLifeReachesTheAdapter()
	{
		// Installing the recorder between start and the first resume keeps launch hooks out of it;
		// that resume adds nothing, the later pause and resume adds foreground, and pause and stop
		// add nothing before destroy.
		ActivityController<SQGameActivity> life = Robolectric.buildActivity(SQGameActivity.class).create().start();
		Recorder recorder = install();
		life.resume();
		assertEquals("", recorder.calls.toString());
		life.pause().resume();
		assertTrue(life.get().onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		life.pause().stop().destroy();
		assertEquals("foreground back destroy ", recorder.calls.toString());
	}

	@Test
	public void touchesAreGated()
	{
		SQGameGLSurfaceView view = activity.gameGLSurfaceView();
		// Touches are turned off through the adapter and read back through the activity; the view
		// returns true for a touch either way but reaches the adapter's onTouchEvent only once
		// turned back on.
		adapter.setIsTouchEnable(false);
		assertFalse(activity.isTouchEnable());
		Recorder recorder = install();
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		assertTrue(view.onTouchEvent(touch));
		assertEquals("", recorder.calls.toString());
		view.setIsTouchEnable(true);
		assertTrue(view.onTouchEvent(touch));
		assertEquals("touch ", recorder.calls.toString());
	}
}
