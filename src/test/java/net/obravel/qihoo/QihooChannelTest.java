package net.obravel.qihoo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.qihoopay.insdk.matrix.Matrix;

import java.time.Duration;

import net.obravel.lib.AppHarness;
import net.obravel.magiccontract360.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class QihooChannelTest extends AppHarness
{
	private SQQihoo360Channel channel()
	{
		return (SQQihoo360Channel) adapter;
	}

	private boolean back()
	{
		// Returns whether the activity claimed the back key.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void loginKeepsTheUserAndLocksTouchesMeanwhile() throws Exception
	{
		Matrix.setAnswer(1, loginAnswer("10000"));
		adapter.setupPromotionChannel();
		// the login screen's answer starts the user-info request, whose answer is queued after it
		shadowOf(getMainLooper()).runOneTask();
		assertEquals(1, lastScreen().getIntExtra("function_code", 0));
		assertFalse(activity.isTouchEnable());
		waitFor(() -> !adapter.promotionChannelKey().isEmpty());
		// For code 10000 the test expects user 36010000 with token token_10000, and that id as the
		// channel key.
		assertEquals("36010000", channel().mUserInfo.id());
		assertEquals("token_10000", channel().mUserInfo.acceseToken());
		assertEquals("36010000", adapter.promotionChannelKey());
		assertFalse(adapter.isLogout());
		assertTrue(activity.isTouchEnable());
		assertTrue(notices().contains("libgame: promotion finished"));
	}

	@Test
	public void failedLoginsShowGetUserFailAndLogOut() throws Exception
	{
		// an empty code, a code the account server refuses, an error from the login screen
		for (String answer : new String[] {loginAnswer(""), loginAnswer("&"), "{\"errno\":1,\"data\":{\"code\":\"1\"}}"})
		{
			launch();
			ShadowToast.reset();
			login(answer);
			assertEquals(answer, activity.getString(R.string.get_user_fail), ShadowToast.getTextOfLatestToast());
			assertTrue(answer, adapter.isLogout());
			assertEquals("", adapter.promotionChannelKey());
			assertFalse(activity.isTouchEnable());
		}
	}

	@Test
	public void noLoginAnswerOpensTheExitDialog() throws Exception
	{
		// login(null) acts as a closed login screen: the exit dialog opens, and its choice 1 logs
		// out.
		Matrix.setAnswer(9, "{\"which\":1}");
		login(null);
		assertEquals(9, lastScreen().getIntExtra("function_code", 0));
		assertTrue(adapter.isLogout());
	}

	@Test
	public void backOpensTheExitDialog() throws Exception
	{
		// Choice 2 prints libgame's exit notice; choice 1 logs out before login ends but leaves a
		// logged-in game running; no answer finishes the activity.
		Matrix.setAnswer(9, "{\"which\":2}");
		assertTrue(back());
		assertEquals(9, lastScreen().getIntExtra("function_code", 0));
		assertTrue(notices().contains("libgame: exit"));

		// another choice before login has finished logs out
		Matrix.setAnswer(9, "{\"which\":1}");
		back();
		assertTrue(adapter.isLogout());

		// and leaves a logged-in game running
		launch();
		login(loginAnswer("10000"));
		Matrix.setAnswer(9, "{\"which\":1}");
		back();
		assertFalse(adapter.isLogout());
		assertFalse(activity.isFinishing());

		// no answer finishes the activity and exits
		Matrix.setAnswer(9, null);
		back();
		assertTrue(activity.isFinishing());
		assertTrue(notices().contains("libgame: exit"));
	}

	@Test
	public void logoutSwitchesToAnotherAccountAfter300Ms() throws Exception
	{
		login(loginAnswer("10000"));
		Matrix.setAnswer(14, loginAnswer("20000"));
		adapter.logout();
		idle();
		assertTrue(adapter.isLogout());
		assertFalse(activity.isTouchEnable());
		// Draining the screens opened so far leaves only the switch screen, which opens at 300 ms,
		// not 299; its code 20000 becomes key 36020000.
		lastScreen();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(299));
		assertNull(lastScreen());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(14, lastScreen().getIntExtra("function_code", 0));
		waitFor(() -> !adapter.isLogout());
		assertEquals("36020000", adapter.promotionChannelKey());
		assertTrue(activity.isTouchEnable());
	}

	@Test
	public void purchaseSendsTheOrderAndIsUnpaid() throws Exception
	{
		login(loginAnswer("10000"));
		adapter.setProductName("钻石");
		adapter.setProductId("gem60");
		// With count 6 the order screen is expected to carry amount "60" and rate "10"; an
		// unanswered pay screen logs Matrix.UNPAID.
		adapter.setProductCount(6);
		adapter.setOrderSerial("order-1");
		adapter.commmitInAppPurchase();
		idle();
		Bundle pay = lastScreen().getExtras();
		assertEquals(2, pay.getInt("function_code"));
		assertEquals("60", pay.getString("amount"));
		assertEquals("10", pay.getString("rate"));
		assertEquals("钻石", pay.getString("product_name"));
		assertEquals("gem60", pay.getString("product_id"));
		assertEquals("order-1", pay.getString("app_order_id"));
		assertEquals("token_10000", pay.getString("access_token"));
		assertEquals("36010000", pay.getString("qihoo_user_id"));
		assertEquals("魔法契约", pay.getString("app_name"));
		assertEquals(Matrix.UNPAID, ShadowLog.getLogsForTag("commmitInAppPurchaseOnMainThread").get(0).msg);
	}

	@Test
	public void antiAddictionQueryShowsItsAnswer() throws Exception
	{
		login(loginAnswer("10000"));
		int[] texts = {R.string.anti_addiction_query_result_0, R.string.anti_addiction_query_result_1,
				R.string.anti_addiction_query_result_2};
		// Statuses 0 to 2 each show their own text; a nonzero error_code shows error_msg, and
		// content without ret shows the exception text.
		for (int status = 0; status < 3; status++)
		{
			query("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":" + status + "}]}}");
			assertEquals(activity.getString(texts[status]), ShadowToast.getTextOfLatestToast());
		}
		Intent intent = lastScreen();
		assertEquals(11, intent.getIntExtra("function_code", 0));
		assertEquals("36010000", intent.getStringExtra("qihoo_user_id"));
		query("{\"error_code\":4010,\"error_msg\":\"服务繁忙\"}");
		assertEquals("服务繁忙", ShadowToast.getTextOfLatestToast());
		query("{\"error_code\":0,\"content\":{}}");
		assertEquals(activity.getString(R.string.anti_addiction_query_exception), ShadowToast.getTextOfLatestToast());
	}

	private void query(String answer)
	{
		// Idling runs the posted call so its toast exists before the check.
		Matrix.setAnswer(11, answer);
		adapter.callFunction("antiAddictionQuery");
		idle();
	}

	@Test
	public void realNameOpensItsScreenForTheUser() throws Exception
	{
		login(loginAnswer("10000"));
		adapter.callFunction("realName");
		idle();
		Intent intent = lastScreen();
		// Real name opens code 10 for the logged-in user.
		assertEquals(10, intent.getIntExtra("function_code", 0));
		assertEquals("36010000", intent.getStringExtra("qihoo_user_id"));
	}

	@Test
	public void toolBarOpensItsScreen()
	{
		// The toolbar screen needs no login.
		adapter.showToolBar(true);
		idle();
		assertEquals(20, lastScreen().getIntExtra("function_code", 0));
	}
}
