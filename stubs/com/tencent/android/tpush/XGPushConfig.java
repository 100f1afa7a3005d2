/*
 * Stand-in for com.tencent.android.tpush.XGPushConfig (XinGe push SDK, served by no registry).
 * Only the members the app calls.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	private static volatile boolean s_bDebug;

	public static void enableDebug(Context context, boolean debug) {
		s_bDebug = debug;
	}

	static boolean isDebug() {
		return s_bDebug;
	}
}
