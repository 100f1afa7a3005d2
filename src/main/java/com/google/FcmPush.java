package com.google;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlalia.MaApplication;
import com.tech.util.LogUtil;

/**
 * FCM 推送: 初始化并获取 token.
 * The token comes from Firebase once it is set up (a default FirebaseApp exists) and is kept with
 * MaApplication.saveFcmToken. Until one has arrived, getToken() returns "" and the callers fall
 * back to the device uuid.
 */
public class FcmPush {

	/** Application context, also read by FcmMessagingService. */
	public static Context context = null;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// No FirebaseApp means Firebase is not configured for this build: no token can come.
		if (FirebaseApp.getApps(context).isEmpty()) {
			LogUtil.i("FcmPush: Firebase is not set up, no FCM token");
			return;
		}
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				if (task.isSuccessful() && task.getResult() != null && task.getResult().length() > 0) {
					LogUtil.d("FcmPush: token received");
					MaApplication.saveFcmToken(task.getResult());
				} else {
					LogUtil.e("FcmPush: no token: " + task.getException());
				}
			}
		});
	}

	/**
	 * 获取 FCM token
	 * @return the saved token, or "" while there is none
	 */
	public static String getToken() {
		if (context == null) {
			return "";
		}
		return MaApplication.getFcmToken();
	}
}
