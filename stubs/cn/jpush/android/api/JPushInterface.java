/*
 * Stand-in for cn.jpush.android.api.JPushInterface (JPush Android SDK, served by no registry).
 * Only the members the app calls. The action and extra names are this stand-in's own.
 *
 * init() registers: it makes a registration id (kept in the app's private preferences, so it
 * stays the same across runs) and hands it to the app's receivers as an ACTION_REGISTRATION_ID
 * broadcast to its own package. Messages reach the app only when the host delivers one
 * (an ACTION_MESSAGE_RECEIVED broadcast with EXTRA_MESSAGE) to its receiver.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
	private static final String TAG = "JPushInterface";
	private static final String PREFS = "cn.jpush.android.standin";
	private static final String KEY_ID = "registration_id";

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.api.ACTION_REGISTRATION_ID";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.ACTION_MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.api.ACTION_NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.ACTION_NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.api.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.api.ACTION_CONNECTION_CHANGE";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.api.EXTRA_REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.api.EXTRA_MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.api.EXTRA_NOTIFICATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.api.EXTRA_EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.api.EXTRA_CONNECTION_CHANGE";

	private static volatile boolean s_bDebug;

	public static void setDebugMode(boolean debug) {
		s_bDebug = debug;
	}

	public static void init(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			prefs.edit().putString(KEY_ID, id).commit();
		}
		if (s_bDebug) {
			Log.d(TAG, "registered: " + id);
		}
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.setPackage(app.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, id);
		app.sendBroadcast(intent);
	}

	/** Nothing is pushed by itself, so there is nothing to stop or resume. */
	public static void stopPush(Context context) {
	}

	public static void resumePush(Context context) {
	}
}
