/*
 * Stand-in for the 360 update library: there is no update server here, so the check finds nothing.
 */
package com.qihoo.appstore.updatelib;

import android.app.Activity;

public class UpdateManager
{
	public static void checkUpdate(Activity activity)
	{
	}
}
