package com.android;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls always take the same time. Callers put it into a ViewPager's private
 * mScroller field by reflection, so every page change (swipe or setCurrentItem) lasts
 * m_s32Duration milliseconds, whatever duration the pager asks for.
 */
public class FixedSpeedScroller extends Scroller {
	private int m_s32Duration = 300; // 翻页时间(毫秒)

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, m_s32Duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, m_s32Duration);
	}

	/**
	 * 设置翻页时间(毫秒), used from the next page change on
	 */
	public void setmDuration(int s32Duration) {
		m_s32Duration = s32Duration;
	}
}
