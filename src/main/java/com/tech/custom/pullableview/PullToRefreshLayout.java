/*
 * Wraps one content view below an inflated header and runs a four-state pull-to-refresh cycle from
 * touch input. dispatchTouchEvent sees each event before the children. Once the content reports it
 * is at its top, downward finger movement is halved into m_fPullDownY and the content is sent
 * ACTION_CANCEL. onLayout reads m_fPullDownY to place the header just above the content, so each
 * change to it is followed by requestLayout. Releasing past the header height calls onRefresh; the
 * caller must then call refreshFinish, which shows the result and after one second animates the
 * header away.
 */
package com.tech.custom.pullableview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlalia.R;

/**
 * 下拉刷新布局: 包住一个实现了Pullable的View, 它能下拉(canPullDown)时手指下拉露出头部,
 * 拉过头部高度后松开开始刷新(onRefresh), 刷新完成后调用refreshFinish(SUCCEED/FAIL)
 */
public class PullToRefreshLayout extends RelativeLayout
{
	// refreshFinish的结果
	public static final int		SUCCEED				= 0;
	public static final int		FAIL				= 1;

	// 状态
	private static final int	INIT				= 0;
	private static final int	RELEASE_TO_REFRESH	= 1;
	private static final int	REFRESHING			= 2;
	private static final int	DONE				= 3;

	// 手指移动距离与下拉距离的比例
	private static final float	RADIO				= 2;

	/**
	 * Moves INIT -> RELEASE_TO_REFRESH -> REFRESHING -> DONE -> INIT, and only changeState writes
	 * it.
	 */
	private int					m_s32State			= INIT;
	private OnRefreshListener	m_listener;

	private View				m_headView;
	private ImageView			m_ivState;
	private TextView			m_tvState;

	private float				m_fPullDownY;
	private float				m_fLastY;
	/**
	 * Cleared on down, up or cancel and set on the first move that starts a pull. While it is set,
	 * moves are consumed here even after the pull returns to 0.
	 */
	private boolean				m_bIsPulling;
	private ValueAnimator		m_animator;

	public interface OnRefreshListener
	{
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context)
	{
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// 头部是第一个子View, 布局里的内容View在它后面
		m_headView = LayoutInflater.from(context).inflate(R.layout.pull_refresh_head, this, false);
		m_ivState = (ImageView) m_headView.findViewById(R.id.iv_refresh_state);
		m_tvState = (TextView) m_headView.findViewById(R.id.tv_refresh_state);
		addView(m_headView);
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		m_listener = listener;
	}

	/**
	 * 刷新结束, 显示结果后收起头部
	 * 
	 * @param s32Result SUCCEED 或 FAIL
	 */
	public void refreshFinish(int s32Result)
	{
		// changeState's switch does nothing for DONE, so the result icon and text are set here
		// instead; levels 3 and 4 pick the success or failure image.
		changeState(DONE);
		m_ivState.setImageLevel(s32Result == SUCCEED ? 3 : 4);
		m_tvState.setText(s32Result == SUCCEED ? R.string.pull_refresh_succeed : R.string.pull_refresh_fail);
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Back to INIT before hideHead, so the header animates to 0 rather than stopping
				// at the refresh height.
				changeState(INIT);
				hideHead();
			}
		}, 1000);
	}

	private void changeState(int s32State)
	{
		m_s32State = s32State;
		switch (s32State)
		{
			case INIT:
				m_ivState.setImageLevel(0);
				m_tvState.setText(R.string.pull_refresh_pull);
				break;
			case RELEASE_TO_REFRESH:
				m_ivState.setImageLevel(1);
				m_tvState.setText(R.string.pull_refresh_release);
				break;
			case REFRESHING:
				m_ivState.setImageLevel(2);
				m_tvState.setText(R.string.pull_refresh_refreshing);
				break;
			default:
				break;
		}
	}

	private View getPullableView()
	{
		// The content is the child after the header; with only the header present there is nothing
		// to pull.
		return (getChildCount() > 1) ? getChildAt(1) : null;
	}

	private boolean canPullDown()
	{
		View view = getPullableView();
		return (view instanceof Pullable) && ((Pullable) view).canPullDown();
	}

	private float getRefreshDist()
	{
		return m_headView.getMeasuredHeight();
	}

	/**
	 * 头部收回: 刷新中停在头部高度, 否则收到0
	 */
	private void hideHead()
	{
		// Example: a 60 px header released at 90 px while REFRESHING animates from 90 to 60; in
		// any other state it animates to 0.
		float fTarget = (m_s32State == REFRESHING) ? getRefreshDist() : 0;
		if (m_animator != null)
		{
			m_animator.cancel();
		}
		m_animator = ValueAnimator.ofFloat(m_fPullDownY, fTarget);
		m_animator.setDuration(200);
		m_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				m_fPullDownY = (Float) animation.getAnimatedValue();
				requestLayout();
			}
		});
		m_animator.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				m_fLastY = ev.getY();
				m_bIsPulling = false;
				// Stopping the animation leaves the header where it is, so a finger can catch a
				// header that is still sliding back.
				if (m_animator != null)
				{
					m_animator.cancel();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float fDy = ev.getY() - m_fLastY;
				m_fLastY = ev.getY();
				// A pull continues if one is already running or the header is still out; a new one
				// needs a downward move while the content is at its top.
				if (m_bIsPulling || m_fPullDownY > 0 || (fDy > 0 && canPullDown()))
				{
					// Example: at 10 px, a 30 px upward move gives 10 - 15 = -5, which is clamped
					// to 0.
					m_fPullDownY = Math.max(0, Math.min(getMeasuredHeight(), m_fPullDownY + fDy / RADIO));
					if (m_s32State == INIT && m_fPullDownY > getRefreshDist())
					{
						changeState(RELEASE_TO_REFRESH);
					}
					else if (m_s32State == RELEASE_TO_REFRESH && m_fPullDownY <= getRefreshDist())
					{
						changeState(INIT);
					}
					requestLayout();

					// 开始下拉, 让内容View取消这次触摸(不再滚动, 不算点击)
					if (!m_bIsPulling)
					{
						m_bIsPulling = true;
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (m_s32State == RELEASE_TO_REFRESH)
				{
					changeState(REFRESHING);
					if (m_listener != null)
					{
						m_listener.onRefresh(this);
					}
				}
				if (m_fPullDownY > 0)
				{
					hideHead();
				}
				// The children already got ACTION_CANCEL, so this up is not passed to them and
				// cannot count as a click.
				if (m_bIsPulling)
				{
					m_bIsPulling = false;
					return true;
				}
				break;
			default:
				break;
		}
		// super's result is ignored and true is returned, so this layout keeps receiving the rest
		// of each gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int s32PullDownY = (int) m_fPullDownY;
		// The header's bottom sits at the pull distance: a height of 60 and a pull of 30 put the
		// header at -30..30 and the content top at 30. Only these two children are positioned.
		m_headView.layout(0, s32PullDownY - m_headView.getMeasuredHeight(), m_headView.getMeasuredWidth(), s32PullDownY);
		View view = getPullableView();
		if (view != null)
		{
			view.layout(0, s32PullDownY, view.getMeasuredWidth(), s32PullDownY + view.getMeasuredHeight());
		}
	}
}
