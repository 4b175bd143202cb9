/*
 * Stand-in for the cocos2d-x engine's helper: only the exit notice, which the native game stand-in
 * (stubs/libgame.c) implements.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper
{
	public static native void nativeOnExit();
}
