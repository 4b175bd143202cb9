/*
 * Checks that the AppHarness launch installs the 360 channel adapter, that SQDevice reports the
 * manifest's package, version and label, and that the game's GL view is the content root's first
 * child.
 */
package net.obravel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import net.obravel.qihoo.SQQihoo360Channel;

import org.junit.Test;

public class StartTest extends AppHarness
{
	@Test
	public void launchRunsThe360ChannelInTheGameView()
	{
		assertTrue(adapter instanceof SQQihoo360Channel);
		SQDevice device = SQDevice.getInstance();
		assertEquals("net.obravel.magiccontract360.android", device.bundleIdentifier());
		assertEquals("1.0", device.bundleVersion());
		assertEquals("魔法契约", device.displayName());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof SQGameGLSurfaceView);
	}
}
