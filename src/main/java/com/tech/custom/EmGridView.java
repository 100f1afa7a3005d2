/*
 * Passing a huge AT_MOST height (MAX_VALUE shifted right 2 so it fits the MeasureSpec size bits)
 * makes GridView measure every row, so it takes its full content height.
 */
package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌在ScrollView中的GridView, 高度按全部内容展开
 */
public class EmGridView extends GridView {

	public EmGridView(Context context) {
		super(context);
	}

	public EmGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
