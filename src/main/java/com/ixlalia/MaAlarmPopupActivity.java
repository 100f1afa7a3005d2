/*
 * Wakes the screen briefly and closes itself. On API 18 and later, onCreate and onResume add flags
 * that dismiss the keyguard, keep the screen on and turn it on. Each resume then schedules the
 * activity to finish.
 */
package com.ixlalia;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.tech.util.LogUtil;

public class MaAlarmPopupActivity extends Activity {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		LogUtil.d("onCreate()");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
							WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
							WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}

		// The activity finishes itself 300 ms after every resume, so the wake flags only act for
		// that short span.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				LogUtil.d("finish()");

				MaAlarmPopupActivity.this.finish();
			}
		}, 300);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
