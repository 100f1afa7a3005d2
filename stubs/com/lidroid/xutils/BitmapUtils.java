/*
 * Stand-in for xUtils' BitmapUtils (com.lidroid.xutils, not served by any registry):
 * only the members the app calls; the loading picture is kept as Universal Image Loader options.
 */
package com.lidroid.xutils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class BitmapUtils {
	private DisplayImageOptions m_options = DisplayImageOptions.createSimple();

	public BitmapUtils(Context context) {
	}

	public void configDefaultLoadingImage(int resId) {
		m_options = new DisplayImageOptions.Builder().cloneFrom(m_options).showImageOnLoading(resId).build();
	}
}
