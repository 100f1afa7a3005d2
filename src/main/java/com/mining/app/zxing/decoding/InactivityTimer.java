package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 无操作计时: finishes the scan screen after five minutes without a scan, so the camera is not
 * left running. It starts counting when built; each onActivity() starts the count again.
 */
public final class InactivityTimer {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity m_activity;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final Runnable m_runFinish = new Runnable() {
		@Override
		public void run() {
			m_activity.finish();
		}
	};

	public InactivityTimer(Activity activity) {
		m_activity = activity;
		onActivity();
	}

	/**
	 * 重新计时
	 */
	public void onActivity() {
		m_handler.removeCallbacks(m_runFinish);
		m_handler.postDelayed(m_runFinish, INACTIVITY_DELAY_MS);
	}

	/**
	 * 停止计时
	 */
	public void shutdown() {
		m_handler.removeCallbacks(m_runFinish);
	}
}
