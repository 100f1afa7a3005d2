package com.custom.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 滚轮选择控件: a vertical wheel of whole numbers from a minimum to a maximum (shown with at least
 * two digits, e.g. "05"), with the selected one in the middle between two lines. It is dragged or
 * flung up and down and always comes to rest on a number. It can wrap round (cyclic) and can show
 * a label, such as a unit, beside the selected number. WheelUtil builds the date and time pickers
 * from it.
 */
public class WheelView extends View {
	private static final int DEF_VISIBLE_ITEMS = 5;     // 默认显示的行数
	private static final int TEXT_SIZE_SP = 20;         // 数字大小
	private static final int LABEL_SIZE_SP = 14;        // 标签大小
	private static final int JUSTIFY_DURATION = 200;    // 回正时间(毫秒)
	private static final int COLOR_CENTER = Color.BLACK;
	private static final int COLOR_OTHER = Color.GRAY;

	private int m_s32MinValue = 0;                      // 最小值
	private int m_s32MaxValue = 0;                      // 最大值
	private int m_s32CurrentItem = 0;                   // 当前项, counted from the minimum
	private int m_s32VisibleItems = DEF_VISIBLE_ITEMS;  // 显示的行数
	private boolean m_bIsCyclic = false;                // 是否循环
	private String m_strLabel;                          // 标签

	private float m_fOffset = 0;                        // 当前项偏离中间的像素, + is downwards
	private float m_fLastY;
	private int m_s32LastScrollY;
	private boolean m_bIsJustifying = false;
	private Scroller m_scroller;
	private VelocityTracker m_velocityTracker;
	private int m_s32MinFlingVelocity;

	private Paint m_paintText = new Paint();
	private Paint m_paintLabel = new Paint();
	private Paint m_paintLine = new Paint();

	private OnWheelChangedListener m_listener;

	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int s32OldValue, int s32NewValue);
	}

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		m_scroller = new Scroller(context);
		m_s32MinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

		m_paintText.setAntiAlias(true);
		m_paintText.setTextAlign(Paint.Align.CENTER);
		m_paintText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				getResources().getDisplayMetrics()));
		m_paintLabel.setAntiAlias(true);
		m_paintLabel.setColor(COLOR_CENTER);
		m_paintLabel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, LABEL_SIZE_SP,
				getResources().getDisplayMetrics()));
		m_paintLine.setColor(COLOR_OTHER);
		m_paintLine.setStrokeWidth(2);
	}

	/**
	 * 设置数值范围. The selection keeps its place from the minimum, moved back onto the last
	 * number if the range got shorter (31 -> 28 days).
	 */
	public void setRange(int s32MinValue, int s32MaxValue) {
		int s32OldValue = getCurrentValue();
		m_s32MinValue = s32MinValue;
		m_s32MaxValue = s32MaxValue;
		if (m_s32CurrentItem > getItemCount() - 1) {
			m_s32CurrentItem = getItemCount() - 1;
		}
		if (m_listener != null && s32OldValue != getCurrentValue()) {
			m_listener.onChanged(this, s32OldValue, getCurrentValue());
		}
		requestLayout();
		invalidate();
	}

	/**
	 * 设置当前值, kept within the range
	 */
	public void setCurrentValue(int s32Value) {
		int s32Item = s32Value - m_s32MinValue;
		if (s32Item < 0) {
			s32Item = 0;
		}
		if (s32Item > getItemCount() - 1) {
			s32Item = getItemCount() - 1;
		}
		m_scroller.forceFinished(true);
		m_fOffset = 0;
		setCurrentItem(s32Item);
		invalidate();
	}

	public int getCurrentValue() {
		return m_s32MinValue + m_s32CurrentItem;
	}

	public void setCyclic(boolean bIsCyclic) {
		m_bIsCyclic = bIsCyclic;
		invalidate();
	}

	public void setVisibleItems(int s32Count) {
		m_s32VisibleItems = s32Count;
		requestLayout();
		invalidate();
	}

	public void setLabel(String strLabel) {
		m_strLabel = strLabel;
		requestLayout();
		invalidate();
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		m_listener = listener;
	}

	private int getItemCount() {
		return m_s32MaxValue - m_s32MinValue + 1;
	}

	private int getItemHeight() {
		return (int) (m_paintText.getTextSize() * 2);
	}

	private float getLabelWidth() {
		if (m_strLabel == null || m_strLabel.length() == 0) {
			return 0;
		}
		return m_paintLabel.measureText(m_strLabel) + m_paintText.getTextSize() / 4;
	}

	private void setCurrentItem(int s32Item) {
		if (s32Item == m_s32CurrentItem) {
			return;
		}
		int s32OldValue = getCurrentValue();
		m_s32CurrentItem = s32Item;
		if (m_listener != null) {
			m_listener.onChanged(this, s32OldValue, getCurrentValue());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float fTextWidth = m_paintText.measureText(String.format("%02d", m_s32MaxValue));
		int s32Width = (int) (fTextWidth + getLabelWidth() + m_paintText.getTextSize() * 2);
		int s32Height = getItemHeight() * m_s32VisibleItems;
		setMeasuredDimension(resolveSize(s32Width, widthMeasureSpec), resolveSize(s32Height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int s32ItemHeight = getItemHeight();
		float fCenterY = getHeight() / 2f;
		float fTextX = (getWidth() - getLabelWidth()) / 2f;
		// Moves the baseline so the digits sit in the middle of their row.
		float fBaseline = -(m_paintText.ascent() + m_paintText.descent()) / 2;

		// 中间选择框
		canvas.drawLine(0, fCenterY - s32ItemHeight / 2, getWidth(), fCenterY - s32ItemHeight / 2, m_paintLine);
		canvas.drawLine(0, fCenterY + s32ItemHeight / 2, getWidth(), fCenterY + s32ItemHeight / 2, m_paintLine);

		int s32Half = m_s32VisibleItems / 2 + 1;
		float fFade = (m_s32VisibleItems / 2f + 0.5f) * s32ItemHeight;
		for (int i = -s32Half; i <= s32Half; i++) {
			int s32Item = m_s32CurrentItem + i;
			if (m_bIsCyclic) {
				s32Item = mod(s32Item, getItemCount());
			} else if (s32Item < 0 || s32Item >= getItemCount()) {
				continue;
			}
			float fY = fCenterY + i * s32ItemHeight + m_fOffset;
			float fDistance = Math.abs(fY - fCenterY);
			if (fDistance >= fFade) {
				continue;
			}
			// Rows fade out towards the top and bottom edges.
			m_paintText.setColor(fDistance < s32ItemHeight / 2 ? COLOR_CENTER : COLOR_OTHER);
			m_paintText.setAlpha((int) (255 * (1 - fDistance / fFade)));
			canvas.drawText(String.format("%02d", m_s32MinValue + s32Item), fTextX, fY + fBaseline, m_paintText);
		}
		m_paintText.setAlpha(255);

		if (getLabelWidth() > 0) {
			float fX = fTextX + m_paintText.measureText(String.format("%02d", getCurrentValue())) / 2
					+ m_paintText.getTextSize() / 4;
			float fLabelBaseline = -(m_paintLabel.ascent() + m_paintLabel.descent()) / 2;
			canvas.drawText(m_strLabel, fX, fCenterY + fLabelBaseline, m_paintLabel);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_velocityTracker == null) {
			m_velocityTracker = VelocityTracker.obtain();
		}
		m_velocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_scroller.forceFinished(true);
			m_bIsJustifying = false;
			m_fLastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			doScroll(event.getY() - m_fLastY);
			m_fLastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_velocityTracker.computeCurrentVelocity(1000);
			int s32Velocity = (int) m_velocityTracker.getYVelocity();
			m_velocityTracker.recycle();
			m_velocityTracker = null;
			if (Math.abs(s32Velocity) > m_s32MinFlingVelocity) {
				// 惯性滚动, then computeScroll comes to rest on a number
				m_s32LastScrollY = 0;
				m_scroller.fling(0, 0, 0, s32Velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				justify();
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (!m_scroller.computeScrollOffset()) {
			return;
		}
		int s32Y = m_scroller.getCurrY();
		doScroll(s32Y - m_s32LastScrollY);
		m_s32LastScrollY = s32Y;
		if (m_scroller.isFinished()) {
			if (m_bIsJustifying) {
				m_bIsJustifying = false;
				m_fOffset = 0;
			} else {
				justify();
			}
		}
		invalidate();
	}

	/**
	 * Moves the wheel by fDy pixels (downwards when positive). Whenever the rows have moved half a
	 * row or more, the selection steps to the row now nearest the middle. Without wrapping, the
	 * first and last numbers cannot be dragged past the middle.
	 */
	private void doScroll(float fDy) {
		int s32ItemHeight = getItemHeight();
		m_fOffset += fDy;
		int s32Steps = Math.round(m_fOffset / s32ItemHeight);
		if (!m_bIsCyclic) {
			s32Steps = Math.max(m_s32CurrentItem - (getItemCount() - 1), Math.min(m_s32CurrentItem, s32Steps));
		}
		m_fOffset -= s32Steps * s32ItemHeight;
		if (s32Steps != 0) {
			if (m_bIsCyclic) {
				setCurrentItem(mod(m_s32CurrentItem - s32Steps, getItemCount()));
			} else {
				setCurrentItem(m_s32CurrentItem - s32Steps);
			}
		}
		if (!m_bIsCyclic) {
			if ((m_s32CurrentItem == 0 && m_fOffset > 0)
					|| (m_s32CurrentItem == getItemCount() - 1 && m_fOffset < 0)) {
				m_fOffset = 0;
			}
		}
	}

	// Scrolls the rows back so the selected one sits exactly in the middle.
	private void justify() {
		if (Math.round(m_fOffset) == 0) {
			m_fOffset = 0;
			invalidate();
			return;
		}
		m_bIsJustifying = true;
		m_s32LastScrollY = 0;
		m_scroller.startScroll(0, 0, 0, Math.round(-m_fOffset), JUSTIFY_DURATION);
		invalidate();
	}

	private static int mod(int s32Value, int s32Count) {
		int s32Result = s32Value % s32Count;
		return s32Result < 0 ? s32Result + s32Count : s32Result;
	}
}
