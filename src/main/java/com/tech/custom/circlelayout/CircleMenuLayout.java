/*
 * Lays out a square view group with menu items spaced evenly around a circle and a center view in
 * the middle. setMenuItemIconsAndTexts rebuilds the children as icon-and-text items followed by
 * the center view. onMeasure sizes each item to a quarter of the side and the center to a third.
 * onLayout places item k at angle m_dStartAngle + k*360/count. When fling is on,
 * dispatchTouchEvent turns finger drags into changes of m_dStartAngle and requests a relayout; a
 * drag of more than 3 degrees sends the children a cancel, so no item click fires.
 */
package com.tech.custom.circlelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalia.R;

/**
 * 圆形菜单: 菜单项(图标+文字)均匀排在圆周上, 第一项在正上方, 顺时针排列; 中间一个圆形按钮
 * 允许转动(setIsCanFling)时, 手指拖动可以转动菜单
 */
public class CircleMenuLayout extends ViewGroup
{
	// setPadding(float)的单位: 0 dp, 其它 px
	private static final int	PADDING_MODE_DP	= 0;

	private int[]				m_itemImgs;
	private String[]			m_itemTexts;
	/**
	 * Taken from the icon array's length; the texts array needs at least this many entries.
	 */
	private int					m_s32MenuItemCount;
	private View				m_viewCenter;

	private float				m_fPadding;
	private int					m_s32PaddingMode	= PADDING_MODE_DP;
	private boolean				m_bIsCanFling		= true;
	/**
	 * Angle of the first item in degrees. Screen y grows downward, so -90 is straight up and
	 * growing angles move clockwise.
	 */
	private double				m_dStartAngle		= -90;

	/**
	 * These hold the last touch point of the current drag.
	 */
	private float				m_fLastX;
	private float				m_fLastY;
	/**
	 * Holds the total turn of the current gesture in degrees, signed, and is reset on each
	 * ACTION_DOWN.
	 */
	private float				m_fMoveAngle;

	private OnMenuItemClickListener	m_listener;

	public interface OnMenuItemClickListener
	{
		public void itemClick(View view, int pos);

		public void itemCenterClick(View view);
	}

	public CircleMenuLayout(Context context)
	{
		this(context, null);
	}

	public CircleMenuLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// A background set in XML is kept; the default drawable is used only when none is given.
		if (getBackground() == null)
		{
			setBackgroundResource(R.drawable.circle_menu_bg);
		}

		m_viewCenter = new ImageView(context);
		m_viewCenter.setBackgroundResource(R.drawable.circle_menu_center);
		m_viewCenter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_listener != null)
				{
					m_listener.itemCenterClick(v);
				}
			}
		});
		// Added here so the center shows before any items are set; setMenuItemIconsAndTexts
		// removes it with the rest and adds it back last.
		addView(m_viewCenter);
	}

	/**
	 * 设置菜单项的图标和文字, 两个数组按位置对应
	 */
	public void setMenuItemIconsAndTexts(int[] resIds, String[] texts)
	{
		m_itemImgs = resIds;
		m_itemTexts = texts;
		// If texts is shorter than resIds, the loop throws ArrayIndexOutOfBoundsException.
		m_s32MenuItemCount = resIds.length;

		removeAllViews();
		for (int i = 0; i < m_s32MenuItemCount; i++)
		{
			final int s32Pos = i;
			LinearLayout layoutItem = new LinearLayout(getContext());
			layoutItem.setOrientation(LinearLayout.VERTICAL);
			layoutItem.setGravity(Gravity.CENTER);

			ImageView ivIcon = new ImageView(getContext());
			ivIcon.setImageResource(m_itemImgs[i]);
			ivIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The icon takes all the height the one-line text below it leaves.
			layoutItem.addView(ivIcon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

			TextView tvText = new TextView(getContext());
			tvText.setText(m_itemTexts[i]);
			tvText.setGravity(Gravity.CENTER);
			tvText.setSingleLine(true);
			layoutItem.addView(tvText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			layoutItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (m_listener != null)
					{
						m_listener.itemClick(v, s32Pos);
					}
				}
			});
			addView(layoutItem);
		}
		// The center view must be added again, because removeAllViews above detached it too.
		addView(m_viewCenter);
	}

	/**
	 * 是否允许拖动转动菜单
	 */
	public void setIsCanFling(boolean bIsCanFling)
	{
		m_bIsCanFling = bIsCanFling;
	}

	/**
	 * 菜单项与外圆之间的距离, 单位由setPaddingMode决定
	 */
	public void setPadding(float fPadding)
	{
		m_fPadding = fPadding;
		requestLayout();
	}

	/**
	 * 0: setPadding(float)的值按dp; 其它: 按px
	 */
	public void setPaddingMode(int s32Mode)
	{
		m_s32PaddingMode = s32Mode;
		requestLayout();
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener)
	{
		m_listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int s32Width = MeasureSpec.getSize(widthMeasureSpec);
		int s32Height = MeasureSpec.getSize(heightMeasureSpec);
		// With an unspecified height the square is as wide as the width spec; otherwise the
		// smaller side wins, so 400 x 600 becomes 400 x 400.
		int s32Size = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) ? s32Width : Math.min(s32Width, s32Height);
		setMeasuredDimension(s32Size, s32Size);

		// For a 400 px side, items get exactly 100 px and the center 133 px.
		int s32ItemSpec = MeasureSpec.makeMeasureSpec(getItemSize(s32Size), MeasureSpec.EXACTLY);
		int s32CenterSpec = MeasureSpec.makeMeasureSpec(getCenterSize(s32Size), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child == m_viewCenter)
			{
				child.measure(s32CenterSpec, s32CenterSpec);
			}
			else
			{
				child.measure(s32ItemSpec, s32ItemSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int s32Size = getMeasuredWidth();
		int s32ItemSize = getItemSize(s32Size);
		// In dp mode, a padding of 10 on a screen of density 2 becomes 20 px.
		float fPadding = (m_s32PaddingMode == PADDING_MODE_DP)
				? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, m_fPadding, getResources().getDisplayMetrics())
				: m_fPadding;
		// 菜单项中心到圆心的距离
		float fDistance = s32Size / 2f - s32ItemSize / 2f - fPadding;
		// With no items, only the center is laid out, so the zero step is never used.
		double dAngleDelay = (m_s32MenuItemCount > 0) ? 360.0 / m_s32MenuItemCount : 0;

		// Items are counted apart from the child index, so the center view takes no angle slot
		// wherever it sits.
		int s32Index = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child == m_viewCenter)
			{
				int s32CenterSize = getCenterSize(s32Size);
				int s32Left = (s32Size - s32CenterSize) / 2;
				child.layout(s32Left, s32Left, s32Left + s32CenterSize, s32Left + s32CenterSize);
				continue;
			}
			double dAngle = Math.toRadians(m_dStartAngle + dAngleDelay * s32Index);
			// With 4 items, side 400 and distance 150, item 0 at -90 degrees lands at left 150,
			// top 0, and item 1 at 0 degrees lands at left 300, top 150.
			int s32Left = (int) (s32Size / 2f + fDistance * Math.cos(dAngle) - s32ItemSize / 2f);
			int s32Top = (int) (s32Size / 2f + fDistance * Math.sin(dAngle) - s32ItemSize / 2f);
			child.layout(s32Left, s32Top, s32Left + s32ItemSize, s32Top + s32ItemSize);
			s32Index++;
		}
	}

	private static int getItemSize(int s32Size)
	{
		return s32Size / 4;
	}

	private static int getCenterSize(int s32Size)
	{
		return s32Size / 3;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// When fling is off, touches pass through unchanged and the children handle clicks as
		// usual.
		if (!m_bIsCanFling)
		{
			return super.dispatchTouchEvent(event);
		}

		float x = event.getX();
		float y = event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				m_fLastX = x;
				m_fLastY = y;
				m_fMoveAngle = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// This brings a jump across the ±180 line back to the short way: going from 170 to
				// -170 gives -340, which becomes +20.
				float fDelta = getAngle(x, y) - getAngle(m_fLastX, m_fLastY);
				if (fDelta > 180)
				{
					fDelta -= 360;
				}
				else if (fDelta < -180)
				{
					fDelta += 360;
				}
				// Every item moves, because onLayout reads the start angle on the next pass.
				m_dStartAngle += fDelta;
				m_fMoveAngle += fDelta;
				m_fLastX = x;
				m_fLastY = y;
				requestLayout();
				break;
			case MotionEvent.ACTION_UP:
				// 转动过菜单, 这次抬起不算点击
				if (Math.abs(m_fMoveAngle) > 3)
				{
					// The children get a copy marked ACTION_CANCEL instead of the up event, so a
					// pressed item resets without clicking. The copy is recycled after use.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			default:
				break;
		}
		super.dispatchTouchEvent(event);
		// Returning true even when no child took the event keeps this view receiving the rest of
		// the gesture.
		return true;
	}

	/**
	 * 触点相对圆心的角度(度)
	 */
	private float getAngle(float x, float y)
	{
		// Half the measured width serves as the center on both axes, which holds because onMeasure
		// makes the view square. The result runs from -180 to 180, with 0 to the right and 90
		// straight down.
		float fCenter = getMeasuredWidth() / 2f;
		return (float) Math.toDegrees(Math.atan2(y - fCenter, x - fCenter));
	}
}
