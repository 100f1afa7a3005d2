/*
 * Stand-in for xUtils' LogUtils (com.lidroid.xutils, not served by any registry):
 * only the members the app calls, handed on to android.util.Log.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "xUtils";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
