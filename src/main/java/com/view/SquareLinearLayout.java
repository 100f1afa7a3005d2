package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 正方形布局: a LinearLayout as tall as it is wide, used to hold the round fish-eye video.
 */
public class SquareLinearLayout extends LinearLayout {

	public SquareLinearLayout(Context context) {
		super(context);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured width decides both sides, and the children are measured again in that
		// square.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int s32Spec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		super.onMeasure(s32Spec, s32Spec);
	}
}
