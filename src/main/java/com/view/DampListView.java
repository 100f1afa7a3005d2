package com.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * 阻尼下拉列表: pulling the list down past its top stretches the header image (the parallax
 * image), damped by the zoom ratio; on release the image eases back to its own height.
 */
public class DampListView extends ListView {
	private static final int BACK_DURATION = 300;   // 回弹时间(毫秒)

	private ImageView m_ivParallax;                 // 下拉时拉伸的图片
	private int m_s32ImageHeight = -1;              // 图片原始高度, -1 until the first pull
	private double m_dZoomRatio = 1;                // 阻尼系数: pulled pixels per stretched pixel

	public DampListView(Context context) {
		super(context);
	}

	public DampListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DampListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets how strongly the pull is damped. With 5, a 100 px pull stretches the image by 20 px.
	 */
	public void setZoomRatio(double dZoomRatio) {
		m_dZoomRatio = dZoomRatio;
	}

	public void setParallaxImageView(ImageView imageView) {
		m_ivParallax = imageView;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// A negative deltaY from a touch is the finger pulling the list down past its top.
		if (m_ivParallax != null && isTouchEvent && deltaY < 0) {
			if (m_s32ImageHeight < 0) {
				m_s32ImageHeight = m_ivParallax.getHeight();
			}
			setImageHeight(m_ivParallax.getHeight() - (int) (deltaY / m_dZoomRatio));
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int s32Action = ev.getActionMasked();
		if ((s32Action == MotionEvent.ACTION_UP || s32Action == MotionEvent.ACTION_CANCEL)
				&& m_ivParallax != null && m_s32ImageHeight >= 0
				&& m_ivParallax.getHeight() > m_s32ImageHeight) {
			// 回弹到原始高度
			ValueAnimator animator = ValueAnimator.ofInt(m_ivParallax.getHeight(), m_s32ImageHeight);
			animator.setDuration(BACK_DURATION);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setImageHeight((Integer) animation.getAnimatedValue());
				}
			});
			animator.start();
		}
		return super.onTouchEvent(ev);
	}

	private void setImageHeight(int s32Height) {
		ViewGroup.LayoutParams params = m_ivParallax.getLayoutParams();
		params.height = s32Height;
		m_ivParallax.setLayoutParams(params);
	}
}
