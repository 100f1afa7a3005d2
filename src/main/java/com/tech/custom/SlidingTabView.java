/*
 * Builds a vertical layout: a row of equal-width text tabs above a ViewPager that shows one
 * Fragment per tab. A tab click sets the pager's page. The pager's page-selected callback stores
 * the index and calls updateTabs, which recolors every tab and picks its top icon from a list of
 * two drawables per tab. The color and padding setters also rerun updateTabs. addItemViews needs a
 * FragmentActivity as the view's context, because it casts getContext() to one to reach the
 * fragment manager.
 */
package com.tech.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 上面一排标签(图标+文字), 下面ViewPager显示对应的Fragment; 宿主必须是FragmentActivity
 * 图标按标签顺序成对给出: 未选中, 选中
 */
public class SlidingTabView extends LinearLayout
{
	private LinearLayout	m_layoutTabs;
	private TabViewPager	m_viewPager;
	private List<TextView>	m_listTabs	= new ArrayList<TextView>();
	/**
	 * Holds two entries per tab: index 2*i is the unselected icon and 2*i+1 the selected one, so
	 * tab 1 uses entries 2 and 3.
	 */
	private List<Drawable>	m_listDrawables;

	private int				m_s32TextColor		= Color.GRAY;
	private int				m_s32SelectColor	= Color.BLUE;
	private int				m_s32PaddingLeft;
	private int				m_s32PaddingTop;
	private int				m_s32PaddingRight;
	private int				m_s32PaddingBottom;
	/**
	 * Index of the highlighted tab. It is kept in step with the pager by the page-selected
	 * listener, not by tab clicks directly.
	 */
	private int				m_s32SelectItem;

	public SlidingTabView(Context context)
	{
		this(context, null);
	}

	public SlidingTabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);

		m_layoutTabs = new LinearLayout(context);
		m_layoutTabs.setOrientation(HORIZONTAL);
		addView(m_layoutTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		m_viewPager = new TabViewPager(context);
		// FragmentPagerAdapter adds its fragments into the pager by the pager's view id, so the id
		// must be set before an adapter is attached.
		m_viewPager.setId(R.id.sliding_tab_pager);
		// A height of 0 with weight 1 lets the pager take whatever height the tab row leaves.
		addView(m_viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// Both tab clicks and swipes end here, so the highlight follows the page however it was
		// reached.
		m_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				selectTab(position);
			}
		});
	}

	/**
	 * 添加标签: 每个标签一个标题, 一个Fragment, 两张图(未选中, 选中)
	 */
	public void addItemViews(List<String> listTitles, final List<Fragment> listFragments, List<Drawable> listDrawables)
	{
		// The drawables list must hold at least twice as many entries as there are titles, or
		// updateTabs indexes past its end.
		m_listDrawables = listDrawables;
		m_layoutTabs.removeAllViews();
		m_listTabs.clear();

		// Tabs come from the titles and pages come from the fragment list. Both lists need the
		// same length for every tab to have a page.
		for (int i = 0; i < listTitles.size(); i++)
		{
			// This final copy lets each click listener remember its own tab index.
			final int s32Position = i;
			TextView tvTab = new TextView(getContext());
			tvTab.setText(listTitles.get(i));
			tvTab.setGravity(Gravity.CENTER);
			tvTab.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_viewPager.setCurrentItem(s32Position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the row.
			m_layoutTabs.addView(tvTab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			m_listTabs.add(tvTab);
		}

		FragmentActivity activity = (FragmentActivity) getContext();
		m_viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager())
		{
			@Override
			public Fragment getItem(int position)
			{
				return listFragments.get(position);
			}

			@Override
			public int getCount()
			{
				return listFragments.size();
			}
		});

		// This takes the pager's current page, so the first highlight matches the page actually
		// shown.
		m_s32SelectItem = m_viewPager.getCurrentItem();
		updateTabs();
	}

	public ViewPager getViewPager()
	{
		return m_viewPager;
	}

	/**
	 * 是否允许左右滑动切换页面
	 */
	public void setIsCanScroll(boolean bIsCanScroll)
	{
		// The field is private to the nested class but reachable here, because the outer class can
		// read and write its nested class's members.
		m_viewPager.m_bIsCanScroll = bIsCanScroll;
	}

	public void setTabPadding(int left, int top, int right, int bottom)
	{
		m_s32PaddingLeft = left;
		m_s32PaddingTop = top;
		m_s32PaddingRight = right;
		m_s32PaddingBottom = bottom;
		updateTabs();
	}

	public void setTabSelectColor(int s32Color)
	{
		m_s32SelectColor = s32Color;
		updateTabs();
	}

	public void setTabTextColor(int s32Color)
	{
		m_s32TextColor = s32Color;
		updateTabs();
	}

	private void selectTab(int s32Position)
	{
		m_s32SelectItem = s32Position;
		updateTabs();
	}

	private void updateTabs()
	{
		// Before addItemViews runs the tab list is empty, so the setters only store their values
		// and the unset drawable list is never read.
		for (int i = 0; i < m_listTabs.size(); i++)
		{
			TextView tvTab = m_listTabs.get(i);
			boolean bSelect = (i == m_s32SelectItem);
			tvTab.setTextColor(bSelect ? m_s32SelectColor : m_s32TextColor);
			tvTab.setPadding(m_s32PaddingLeft, m_s32PaddingTop, m_s32PaddingRight, m_s32PaddingBottom);
			// With tab 2 selected it reads entry 5, and each other tab i reads entry 2*i.
			Drawable icon = m_listDrawables.get(i * 2 + (bSelect ? 1 : 0));
			tvTab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		}
	}

	/**
	 * 可以禁止滑动的ViewPager
	 */
	private static class TabViewPager extends ViewPager
	{
		private boolean	m_bIsCanScroll	= true;

		public TabViewPager(Context context)
		{
			super(context);
		}

		/**
		 * 高度不固定时(布局里是wrap_content)按页面内容的最大高度
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// Each page currently attached as a child is measured with unlimited height, and the
			// tallest becomes an exact height. For example, pages of 300 and 450 px give the pager
			// 450 px.
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
			{
				int s32Height = 0;
				for (int i = 0; i < getChildCount(); i++)
				{
					View child = getChildAt(i);
					child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					s32Height = Math.max(s32Height, child.getMeasuredHeight());
				}
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(s32Height, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// When scrolling is off, both methods return false, so the pager neither drags nor
			// takes touches from its pages. Tab clicks still change pages through setCurrentItem.
			return m_bIsCanScroll && super.onTouchEvent(event);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event)
		{
			return m_bIsCanScroll && super.onInterceptTouchEvent(event);
		}
	}
}
