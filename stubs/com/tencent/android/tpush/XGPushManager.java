/*
 * Stand-in for com.tencent.android.tpush.XGPushManager (XinGe push SDK, served by no registry).
 * Only the members the app calls.
 *
 * registerPush() registers: it makes a token (kept in the app's private preferences, so it stays
 * the same across runs) and passes it to the callback's onSuccess before returning. No message
 * arrives by itself: the host delivers one to the app's XGPushBaseReceiver.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
	private static final String TAG = "XGPushManager";
	private static final String PREFS = "com.tencent.android.tpush.standin";
	private static final String KEY_TOKEN = "token";

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 40);
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		if (XGPushConfig.isDebug()) {
			Log.d(TAG, "registered " + account + ": " + token);
		}
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}

	/** Nothing is pushed by itself, so there is nothing to stop or start. */
	public static void unregisterPush(Context context) {
	}

	public static void enableService(Context context, boolean enable) {
	}
}
