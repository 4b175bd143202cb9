package net.obravel.lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qihoopay.insdk.matrix.Matrix;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.AccountServer;

/**
 * Launches SQGameActivity as Android does, with the account-server stand-in running and the
 * native game's notices (printed by libgame) captured.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness
{
	private static HttpServer s_server;
	private final ByteArrayOutputStream m_notices = new ByteArrayOutputStream();
	private PrintStream m_out;
	protected ActivityController<SQGameActivity> controller;
	protected SQGameActivity activity;
	protected SQPromotionChannelAdapter adapter;

	@BeforeClass
	public static void startServer() throws Exception
	{
		s_server = AccountServer.start();
	}

	@AfterClass
	public static void stopServer()
	{
		s_server.stop(0);
	}

	@Before
	public void launch()
	{
		for (int functionCode : new int[] {1, 9, 11, 14})
			Matrix.setAnswer(functionCode, null);
		m_out = System.out;
		m_notices.reset();
		System.setOut(new PrintStream(m_notices, true));
		controller = Robolectric.buildActivity(SQGameActivity.class).setup();
		activity = controller.get();
		adapter = SQPromotionChannelAdapter.currentAdapter();
	}

	@After
	public void restoreOut()
	{
		System.setOut(m_out);
	}

	protected String notices()
	{
		return m_notices.toString();
	}

	protected static void idle()
	{
		shadowOf(getMainLooper()).idle();
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The last SDK screen the app opened since the previous call. */
	protected Intent lastScreen()
	{
		Intent last = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).clearNextStartedActivities();
		return last;
	}

	/** What the 360 login screen answers for an authorization code. */
	protected static String loginAnswer(String code)
	{
		return "{\"errno\":0,\"data\":{\"code\":\"" + code + "\"}}";
	}

	/** The native game's part: sets the channel up, then waits for the login to end. */
	protected void login(String answer) throws InterruptedException
	{
		Matrix.setAnswer(1, answer);
		adapter.setupPromotionChannel();
		waitFor(() -> adapter.isLogout() || !adapter.promotionChannelKey().isEmpty());
	}
}
