/*
 * Stand-in for the cocos2d-x engine's display parameters: the screen's density as the scale.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxDisplayParams
{
	public float fontScale;

	public static Cocos2dxDisplayParams getInstance(Context context)
	{
		Cocos2dxDisplayParams params = new Cocos2dxDisplayParams();
		params.fontScale = context.getResources().getDisplayMetrics().density;
		return params;
	}
}
