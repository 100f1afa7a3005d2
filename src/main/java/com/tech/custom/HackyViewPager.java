/*
 * A ViewPager whose touch interception catches IllegalArgumentException from the base class,
 * prints it and reports no interception, so the gesture stays with the child views.
 */
package com.tech.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 多点触控缩放图片时, ViewPager在onInterceptTouchEvent中会抛出IllegalArgumentException
 * (pointerIndex out of range), 这里把它吞掉
 */
public class HackyViewPager extends ViewPager
{
	public HackyViewPager(Context context)
	{
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		try
		{
			return super.onInterceptTouchEvent(ev);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			// Returning false leaves the event with the child, such as a page being zoomed with
			// two fingers.
			return false;
		}
	}
}
