/*
 * Stand-in for the cocos2d-x engine's display helper: dip to pixels at a given scale.
 */
package org.cocos2dx.lib;

public class Cocos2dxDisplayUtil
{
	public static int dip2px(float dipValue, float scale)
	{
		return (int) (dipValue * scale + 0.5f);
	}
}
