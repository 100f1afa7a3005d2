package com.util;

import android.content.Context;

/**
 * 屏幕密度换算
 */
public class DensityUtil {

	/**
	 * dp 转为像素, 四舍五入. 例如密度 3.0 时 30dp 为 90px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float fScale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * fScale + 0.5f);
	}
}
