/*
 * Stand-in for the 360 game SDK's screen container: draws nothing; the SDK stand-in (Matrix)
 * answers for it.
 */
package com.qihoopay.insdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity
{
}
