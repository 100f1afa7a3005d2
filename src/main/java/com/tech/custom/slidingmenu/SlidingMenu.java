/*
 * Stacks three full-size children, a background image, a menu frame and a content frame, so the
 * content draws on top. A single fraction, m_fPercentOpen, drives everything: setPercentOpen
 * clamps it, slides the content sideways by that share of the menu width and hides the menu at 0.
 * onInterceptTouchEvent decides when a horizontal drag belongs here, and onTouchEvent turns finger
 * movement into changes of the fraction. Release, showMenu and showContent animate it to 0 or 1.
 * dispatchDraw then dims the exposed menu and draws a shadow at the content's edge.
 */
package com.tech.custom.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 侧滑菜单: 菜单(behind)在内容(above)下面, 内容滑开后露出菜单
 * 内容滑开后仍露出behindOffset宽度; 菜单未完全打开时按fadeDegree变暗; 内容边缘画阴影
 */
public class SlidingMenu extends FrameLayout
{
	// setMode
	private static final int	LEFT					= 0;
	private static final int	RIGHT					= 1;

	// setTouchModeAbove
	private static final int	TOUCHMODE_MARGIN		= 0;
	private static final int	TOUCHMODE_FULLSCREEN	= 1;

	private ImageView			m_ivBackground;
	private FrameLayout			m_layoutBehind;
	private FrameLayout			m_layoutAbove;
	private View				m_viewMenu;

	/**
	 * LEFT (0) or RIGHT (1); any other value is laid out, dragged and drawn like LEFT.
	 */
	private int					m_s32Mode				= LEFT;
	/**
	 * Values other than the two constants block dragging the menu open while it is closed.
	 */
	private int					m_s32TouchMode			= TOUCHMODE_MARGIN;
	private int					m_s32TouchMarginThreshold;
	private int					m_s32BehindOffset;
	private int					m_s32ShadowWidth;
	private Drawable			m_drawableShadow;
	private float				m_fFadeDegree;

	// 菜单打开的比例 0-1
	private float				m_fPercentOpen;
	private ValueAnimator		m_animator;

	private int					m_s32TouchSlop;
	private float				m_fDownX;
	private float				m_fDownY;
	private float				m_fLastX;
	private boolean				m_bIsBeingDragged;
	/**
	 * Recomputed on each down from canStartDrag; while it is true, moves in that gesture never
	 * start a drag here.
	 */
	private boolean				m_bIsUnableToDrag;

	public SlidingMenu(Context context)
	{
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
		m_s32TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		m_ivBackground = new ImageView(context);
		m_ivBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Child order sets drawing order: the background first, then the menu, then the content on
		// top.
		addView(m_ivBackground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		m_layoutBehind = new FrameLayout(context);
		addView(m_layoutBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		m_layoutAbove = new FrameLayout(context);
		addView(m_layoutAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 菜单布局
	 */
	public void setMenu(int s32LayoutId)
	{
		m_layoutBehind.removeAllViews();
		m_viewMenu = LayoutInflater.from(getContext()).inflate(s32LayoutId, m_layoutBehind, false);
		m_layoutBehind.addView(m_viewMenu);
	}

	public View getMenu()
	{
		return m_viewMenu;
	}

	/**
	 * 内容布局
	 */
	public void setContent(int s32LayoutId)
	{
		m_layoutAbove.removeAllViews();
		m_layoutAbove.addView(LayoutInflater.from(getContext()).inflate(s32LayoutId, m_layoutAbove, false));
	}

	/**
	 * 0 菜单在左边, 1 菜单在右边
	 */
	public void setMode(int s32Mode)
	{
		m_s32Mode = s32Mode;
		requestLayout();
	}

	/**
	 * 0 只能从边缘(setTouchmodeMarginThreshold)拖出菜单, 1 全屏都可以拖, 其它 不能拖
	 */
	public void setTouchModeAbove(int s32Mode)
	{
		m_s32TouchMode = s32Mode;
	}

	public void setTouchmodeMarginThreshold(int s32Threshold)
	{
		m_s32TouchMarginThreshold = s32Threshold;
	}

	public void setShadowWidthRes(int s32ResId)
	{
		m_s32ShadowWidth = getResources().getDimensionPixelSize(s32ResId);
		invalidate();
	}

	public void setShadowDrawable(int s32ResId)
	{
		m_drawableShadow = getResources().getDrawable(s32ResId);
		invalidate();
	}

	/**
	 * 菜单打开时内容仍露出的宽度
	 */
	public void setBehindOffsetRes(int s32ResId)
	{
		m_s32BehindOffset = getResources().getDimensionPixelSize(s32ResId);
		requestLayout();
	}

	/**
	 * 菜单关闭过程中变暗的程度 0-1
	 */
	public void setFadeDegree(float fDegree)
	{
		m_fFadeDegree = fDegree;
		invalidate();
	}

	public void setBackgroundImage(int s32ResId)
	{
		m_ivBackground.setImageResource(s32ResId);
	}

	public void showMenu()
	{
		smoothTo(1);
	}

	public void showContent()
	{
		smoothTo(0);
	}

	private boolean isMenuShowing()
	{
		return m_fPercentOpen > 0;
	}

	private int getMenuWidth()
	{
		// Example: a width of 1080 and an offset of 200 give 880. An offset wider than the view
		// gives 0, which turns off dragging in onTouchEvent.
		return Math.max(0, getWidth() - m_s32BehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super measured every child at full size, so the menu frame is measured again at the
		// narrower width.
		int s32MenuWidth = Math.max(0, getMeasuredWidth() - m_s32BehindOffset);
		m_layoutBehind.measure(MeasureSpec.makeMeasureSpec(s32MenuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		int s32Width = right - left;
		int s32MenuWidth = m_layoutBehind.getMeasuredWidth();
		if (m_s32Mode == RIGHT)
		{
			m_layoutBehind.layout(s32Width - s32MenuWidth, 0, s32Width, bottom - top);
		}
		else
		{
			m_layoutBehind.layout(0, 0, s32MenuWidth, bottom - top);
		}
		// Reapplied so the content's translation follows a new width.
		setPercentOpen(m_fPercentOpen);
	}

	private void setPercentOpen(float fPercent)
	{
		// Example: 0.5 with an 880 px menu moves the content 440 px right, or 440 px left in RIGHT
		// mode. The menu is INVISIBLE only when fully closed.
		m_fPercentOpen = Math.max(0, Math.min(1, fPercent));
		float fOffset = m_fPercentOpen * getMenuWidth();
		m_layoutAbove.setTranslationX(m_s32Mode == RIGHT ? -fOffset : fOffset);
		m_layoutBehind.setVisibility(m_fPercentOpen > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	private void smoothTo(float fPercent)
	{
		if (m_animator != null)
		{
			m_animator.cancel();
		}
		m_animator = ValueAnimator.ofFloat(m_fPercentOpen, fPercent);
		m_animator.setDuration(250);
		m_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				setPercentOpen((Float) animation.getAnimatedValue());
			}
		});
		m_animator.start();
	}

	/**
	 * x是否落在内容上
	 */
	private boolean isInContent(float x)
	{
		float fOffset = m_layoutAbove.getTranslationX();
		// The content spans its own width from its translated left edge, which is negative in
		// RIGHT mode.
		return x >= fOffset && x <= fOffset + getWidth();
	}

	/**
	 * 这次按下能否开始拖动
	 */
	private boolean canStartDrag(float x)
	{
		if (isMenuShowing())
		{
			return isInContent(x);
		}
		switch (m_s32TouchMode)
		{
			case TOUCHMODE_FULLSCREEN:
				return true;
			case TOUCHMODE_MARGIN:
				// Margin mode accepts a down only within the threshold of the menu's side: the
				// left edge for LEFT, the right edge for RIGHT.
				return (m_s32Mode == RIGHT) ? x >= getWidth() - m_s32TouchMarginThreshold : x <= m_s32TouchMarginThreshold;
			default:
				return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				m_fDownX = x;
				m_fDownY = y;
				m_fLastX = x;
				m_bIsBeingDragged = false;
				m_bIsUnableToDrag = !canStartDrag(x);
				// 菜单打开时, 点在内容上由这里处理(关闭菜单)
				return isMenuShowing() && !m_bIsUnableToDrag;
			case MotionEvent.ACTION_MOVE:
				if (!m_bIsUnableToDrag)
				{
					float fDx = Math.abs(x - m_fDownX);
					// A drag needs horizontal movement past the touch slop that is also larger
					// than the vertical movement, so mostly vertical moves stay with the children.
					if (fDx > m_s32TouchSlop && fDx > Math.abs(y - m_fDownY))
					{
						m_bIsBeingDragged = true;
						// Resetting m_fLastX here keeps the slop distance from being applied as a
						// jump on the first move onTouchEvent receives.
						m_fLastX = x;
					}
				}
				break;
			default:
				break;
		}
		return m_bIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		float x = ev.getX();
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Reached when no child took the down or when onInterceptTouchEvent claimed it;
				// returning false hands the gesture back to the parent.
				if (!canStartDrag(x))
				{
					return false;
				}
				m_fDownX = x;
				m_fLastX = x;
				m_bIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!m_bIsBeingDragged && Math.abs(x - m_fDownX) > m_s32TouchSlop)
				{
					m_bIsBeingDragged = true;
				}
				if (m_bIsBeingDragged && getMenuWidth() > 0)
				{
					// Example: with an 880 px menu, an 88 px move changes the fraction by 0.1. The
					// sign flips in RIGHT mode, so dragging the content away from the menu's side
					// opens it.
					float fDx = (m_s32Mode == RIGHT) ? m_fLastX - x : x - m_fLastX;
					if (m_animator != null)
					{
						m_animator.cancel();
					}
					setPercentOpen(m_fPercentOpen + fDx / getMenuWidth());
				}
				m_fLastX = x;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (m_bIsBeingDragged)
				{
					// Snaps to the nearer end: 0.6 opens fully, while 0.5 closes.
					smoothTo(m_fPercentOpen > 0.5f ? 1 : 0);
				}
				else if (isMenuShowing() && isInContent(x))
				{
					// A tap on the content while the menu is open closes it.
					showContent();
				}
				m_bIsBeingDragged = false;
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (!isMenuShowing())
		{
			return;
		}

		int s32Height = getHeight();
		// The content's edge on the menu side: its left edge in LEFT mode, its right edge in RIGHT
		// mode.
		int s32Edge = (int) m_layoutAbove.getTranslationX();
		if (m_s32Mode == RIGHT)
		{
			s32Edge += getWidth();
		}

		// 菜单露出部分按打开程度变暗
		int s32Alpha = (int) (m_fFadeDegree * (1 - m_fPercentOpen) * 255);
		if (s32Alpha > 0)
		{
			int s32Color = Color.argb(s32Alpha, 0, 0, 0);
			canvas.save();
			if (m_s32Mode == RIGHT)
			{
				canvas.clipRect(s32Edge, 0, getWidth(), s32Height);
			}
			else
			{
				canvas.clipRect(0, 0, s32Edge, s32Height);
			}
			canvas.drawColor(s32Color);
			canvas.restore();
		}

		// 内容边缘的阴影
		if (m_drawableShadow != null && m_s32ShadowWidth > 0)
		{
			// The shadow sits just outside the content edge, over the menu.
			if (m_s32Mode == RIGHT)
			{
				m_drawableShadow.setBounds(s32Edge, 0, s32Edge + m_s32ShadowWidth, s32Height);
			}
			else
			{
				m_drawableShadow.setBounds(s32Edge - m_s32ShadowWidth, 0, s32Edge, s32Height);
			}
			m_drawableShadow.draw(canvas);
		}
	}
}
