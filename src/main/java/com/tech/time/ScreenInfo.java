package com.tech.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕信息: the size and density of the activity's display, read once when it is built.
 */
public class ScreenInfo {
	private Activity m_activity;
	private int m_s32Width;
	private int m_s32Height;
	private float m_fDensity;

	public ScreenInfo(Activity activity) {
		m_activity = activity;
		DisplayMetrics metrics = new DisplayMetrics();
		m_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		m_s32Width = metrics.widthPixels;
		m_s32Height = metrics.heightPixels;
		m_fDensity = metrics.density;
	}
}
