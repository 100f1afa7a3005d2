/*
 * Stand-in for com.igexin.sdk.PushManager (GeTui push SDK, served by no registry). Only the
 * members the app calls.
 *
 * initialize() starts the given push process service and registers: it makes a client id (kept in the app's private preferences, so it
 * stays the same across runs), which getClientid() returns. Push can be turned off and on; no
 * message arrives by itself: the host delivers one to the app's GTIntentService.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static final String PREFS = "com.igexin.sdk.standin";
	private static final String KEY_ID = "client_id";
	private static final PushManager s_instance = new PushManager();

	private volatile String m_strClientId;
	private volatile boolean m_bStopped;

	public static PushManager getInstance() {
		return s_instance;
	}

	public void initialize(Context context, Class<?> processService) {
		m_bStopped = false;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_ID, id).commit();
		}
		m_strClientId = id;
		// The SDK runs in the app's service given here (its push process).
		context.startService(new android.content.Intent(context, processService));
	}

	/** Nothing is pushed by itself, so the service only ever gets what the host delivers. */
	public void registerPushIntentService(Context context, Class<?> intentService) {
	}

	/** The client id, or null before initialize(). */
	public String getClientid(Context context) {
		return m_strClientId;
	}

	public void turnOffPush(Context context) {
	}

	public void turnOnPush(Context context) {
	}

	public void stopService(Context context) {
		m_bStopped = true;
	}

	/** Accepted while the SDK is initialised and not stopped. */
	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return m_strClientId != null && !m_bStopped && taskId != null && messageId != null;
	}
}
