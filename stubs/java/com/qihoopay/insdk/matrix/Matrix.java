/*
 * Stand-in for the 360 game SDK (sign-in, payment, exit dialog, anti-addiction): it draws no
 * screen. Each call starts its intent and answers through the callback with what its caller (the
 * start, or a test) set for the intent's function_code, or null, as a closed screen does.
 * Payment (function_code 2) answers unpaid unless an answer was set for it.
 */
package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;

public class Matrix
{
	public static final int FUNCTION_PAY = 2;
	public static final String UNPAID = "{\"error_code\":1,\"error_msg\":\"unpaid\"}";

	private static final HashMap<Integer, String> sAnswers = new HashMap<Integer, String>();

	/**
	 * Sets what the screen of this function code answers; null forgets it.
	 */
	public static void setAnswer(int functionCode, String data)
	{
		sAnswers.put(functionCode, data);
	}

	public static void init(Activity activity, boolean isLandscape, IDispatcherCallback callback)
	{
		callback.onFinished("{\"errno\":0}");
	}

	public static void invokeActivity(Activity activity, Intent intent, IDispatcherCallback callback)
	{
		activity.startActivity(intent);
		int functionCode = intent.getIntExtra("function_code", -1);
		String answer = sAnswers.get(functionCode);
		if (answer == null && functionCode == FUNCTION_PAY)
		{
			answer = UNPAID;
		}
		callback.onFinished(answer);
	}

	public static void execute(Activity activity, Intent intent, IDispatcherCallback callback)
	{
		invokeActivity(activity, intent, callback);
	}

	public static void destroy(Activity activity)
	{
	}
}
