/*
 * A horizontal swipe picker built from a ViewPager whose pages are plain centred TextViews.
 * setChannel fills it with the labels "1" to n, and setText fills it with caller-supplied strings.
 * Either call replaces the page list and notifies the adapter. getNum reports the selected page as
 * a zero-based index.
 */
package com.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HorizontalNumPicker extends LinearLayout{
	private Context m_Context = null;
	private ViewPager m_ViewPager = null;
	private List<View> m_listViews = null;
	private AdapterViewPager adapter = null;

	public HorizontalNumPicker(Context context) {
		super(context);
		this.InitWidge(context);
	}

	public HorizontalNumPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.InitWidge(context);
	}

	public HorizontalNumPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.InitWidge(context);
	}

	/*
	 * 控件初始化
	 */
	private void InitWidge(Context context) {
		m_Context = context;
		m_listViews = new ArrayList<View>();

		m_ViewPager = new ViewPager(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		m_ViewPager.setLayoutParams(layoutParams);
		this.addView(m_ViewPager, layoutParams);

		adapter = new AdapterViewPager();
		m_ViewPager.setAdapter(adapter);
		// Starts the picker with a single page labelled "1".
		setChannel(1);
	}

	/**
	 * Builds nTotal pages with the one-based labels 1 to nTotal, so getNum for the page "3"
	 * returns 2. Zero or a negative count leaves the pager empty.
	 */
	public void setChannel(int nTotal) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		TextView tvLabel;
		m_listViews.clear();
		for (int i = 0; i < nTotal; i++) {
			tvLabel = new TextView(m_Context);
			tvLabel.setGravity(Gravity.CENTER);
			tvLabel.setLayoutParams(lp);
			tvLabel.setText("" + (i + 1));
			tvLabel.setTextColor(Color.BLACK);
			m_listViews.add(tvLabel);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the pages with one label per array element, in the same order.
	 */
	public void setText(String[] arrayStr) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		TextView tvLabel;
		m_listViews.clear();
		for (int i = 0; i < arrayStr.length; i++) {
			tvLabel = new TextView(m_Context);
			tvLabel.setGravity(Gravity.CENTER);
			tvLabel.setLayoutParams(lp);
			tvLabel.setText(arrayStr[i]);
			tvLabel.setTextColor(Color.BLACK);
			m_listViews.add(tvLabel);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 返回结果,即滚动条到当前位置
	 */
	public int getNum() {
		return m_ViewPager.getCurrentItem();
	}

	/**
	 * Uses each TextView itself as the page key. isViewFromObject therefore compares by identity,
	 * and the destroyItem cast is valid.
	 */
	private class AdapterViewPager extends PagerAdapter {
		 @Override
		 public void destroyItem(View arg0, int arg1, Object arg2) {
		 ((ViewPager) arg0).removeView((View) arg2);
		 }

		 @Override
		 public void finishUpdate(View arg0) {
		 }

		@Override
		public int getCount() {
			return m_listViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Views dropped from the list by setChannel or setText report POSITION_NONE, which
			// makes notifyDataSetChanged remove their stale pages.
			int index = m_listViews.indexOf(object);
			return index >= 0 ? index : POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(m_listViews.get(arg1), 0);
			return m_listViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}
}
