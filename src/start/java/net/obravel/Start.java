package net.obravel;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.qihoopay.insdk.matrix.Matrix;
import com.sun.net.httpserver.HttpServer;

import net.obravel.lib.SQDevice;
import net.obravel.lib.SQGameActivity;
import net.obravel.lib.SQPromotionChannelAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.AccountServer;

/**
 * The start: launches SQGameActivity under Robolectric (the Android host here) with the project's
 * manifest, resources and assets, the account-server stand-in running, plays the native game's
 * part once the activity is up (setupPromotionChannel), answers the 360 login screen with the
 * authorization code given as -Dcode, lets the app log in and prints what the game then reads.
 * Run from the README: mvn -q test -Dtest=Start -Dcode=10000
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		String code = System.getProperty("code", "");
		HttpServer server = AccountServer.start();
		try
		{
			Matrix.setAnswer(1, new JSONObject().put("errno", 0)
					.put("data", new JSONObject().put("code", code)).toString());
			Robolectric.buildActivity(SQGameActivity.class).setup();
			SQPromotionChannelAdapter adapter = SQPromotionChannelAdapter.currentAdapter();
			adapter.setupPromotionChannel();
			for (int i = 0; i < 500 && adapter.promotionChannelKey().isEmpty() && !adapter.isLogout(); i++)
			{
				shadowOf(getMainLooper()).idle();
				Thread.sleep(20);
			}
			SQDevice device = SQDevice.getInstance();
			System.out.println("unique id:      " + device.uniqueIdentifier());
			System.out.println("version:        " + device.bundleVersion());
			System.out.println("package:        " + device.bundleIdentifier());
			System.out.println("label:          " + device.displayName());
			System.out.println("system version: " + device.sytstemVersion());
			System.out.println("model:          " + device.deviceName());
			System.out.println("screen:         " + device.screenWidth() + " x " + device.screenHeight());
			System.out.println("channel:        " + device.channel());
			System.out.println("adapter:        " + adapter.getClass().getName());
			System.out.println("channel name:   " + adapter.promotionChannelName());
			System.out.println("channel key:    " + adapter.promotionChannelKey());
			System.out.println("logged out:     " + adapter.isLogout());
			System.out.println("last toast:     " + ShadowToast.getTextOfLatestToast());
		}
		finally
		{
			server.stop(0);
		}
	}
}
