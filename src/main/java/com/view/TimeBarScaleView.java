/*
 * Draws a horizontally scrollable 24-hour time ruler. Its centre line marks the current time,
 * recorded segments are shaded, and the ruler drives replay. The core state is m_fMove, the pixel
 * distance from midnight to the centre. Drags and Scroller flings change it, changeMoveAndValue
 * turns it into the whole hour m_s32Value, and each draw derives minutes and seconds from it and
 * lays out ticks around the centre. setVideoTime supplies the day's segments, which play() and a
 * release during playback use to pick a replay second for the RealView; playback callbacks come
 * back through a Handler that moves m_fMove to the reported second.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ixlalia.R;
import com.tech.struct.StructReplayTimeLine;
import com.util.UiUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeBarScaleView extends View {

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	private float m_fWidth; // 该时间轴的宽度
	private float m_fHeight; // 该时间轴的高度

	/**
	 * Fraction of the current hour already passed at the centre line, recomputed in drawScaleLine
	 * and turned into minutes and seconds by countMinAndSecond.
	 */
	private float m_fOffsetPercent;

	private Scroller m_scroller; // scrollerView实时滚动类
	private Calendar m_calendar;

	private float m_fDensity; // 用于缩放该控件的倍数，适用到不同的分辨率的手机上

	/**
	 * Stroke width of the centre index line.
	 */
	private int m_s32IndexWidth = 4;

	/**
	 * Vertical extent of the hour ticks, recomputed on every onDraw from the view height and
	 * padding.
	 */
	private float m_fLineTop;
	private float m_fLineBottom;

	/**
	 * Hour spacing in density-independent units; multiplied by m_fDensity to give m_fScaleUnit.
	 */
	private int m_s32LineDivider = 60;// 每格对应的恒定因子
	private int m_s32Minute;
	private int m_s32Hour;
	private int m_s32Second;

	/**
	 * m_fMax is 24 hours in pixels at the current zoom and is the upper clamp for m_fMove in
	 * drawScaleLine.
	 */
	private float m_fMin;
	private float m_fMax;

	/**
	 * 画视屏下方的时间
	 */
	private String m_strTime;

	/**
	 * 画视屏下方的日期
	 */
	private String m_strDate;

	private TextPaint m_textPaint;
	private TextPaint m_dateAndTimePaint;
	private float m_fTextWidth = 0; // 当前字符串的长度，用来画居中

	/**
	 * 用于设置每个刻度之间的间距的变量
	 */
	private float m_fScaleUnit;

	/**
	 * 默认的刻度间距
	 */
	private float m_fScaleDefaultUnit;

	private Paint m_linePaint;

	private Paint m_bgColorPaint;

	/**
	 * 记录上次滑动的坐标
	 */
	private float m_fLastX;
	/**
	 * Last settled m_fMove, recorded when a release or play() resolves a position.
	 */
	private float m_fPosOld = 0;

	/**
	 * 最终值
	 */
	private int m_s32Value = 12;

	/**
	 * 实时时移的距离
	 */
	private float m_fMove;

	private boolean m_bIsChange = false;
	/**
	 * Set on ACTION_DOWN and cleared in notifyChangeOver, so setCalendar ignores outside updates
	 * while a drag or fling is running.
	 */
	private boolean m_bIsChangeFromInSide; // 时间是否是从控件内部变化的
	/**
	 * Both flags start true on each draw; the tick loop runs until neither side still has room.
	 */
	private boolean m_bIsNeedDrawableLeft; // 左边的刻度范围在数值范围内吗
	private boolean m_bIsNeedDrawableRight; // 右边的刻度范围在数值范围内吗
	/**
	 * 存放滑动速度的对象
	 */
	private VelocityTracker m_velocityTracker;
	private int m_s32MinVelocity;// 最小滑动速度

	private Paint m_middlePaint;

	private String m_strColor = "#FA690C";
	private Context m_context;
	private OnValueChangeListener m_listener;

	/**
	 * MOD_TYPE_HALF is the 2x zoom factor used by setScaleUnit; ITEM_MAX_HEIGHT is the tick height
	 * before density scaling; TEXT_SIZE is used both as a scaled text size and as a raw pixel gap
	 * above the ticks.
	 */
	public static final int MOD_TYPE_ONE = 10;
	public static final int MOD_TYPE_HALF = 2;
	public static final int TEXT_SIZE = 16;
	public static final int ITEM_HALF_DIVIDER = 60;
	public static final int ITEM_MAX_HEIGHT = 20;

	/**
	 * Sets up paints and the hour spacing from the display density, then moves the calendar to
	 * midnight today, so the ruler opens at 00:00:00 with m_fMove at 0.
	 */
	public TimeBarScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		m_scroller = new Scroller(getContext());
		m_fDensity = getContext().getResources().getDisplayMetrics().density;
		m_s32MinVelocity = ViewConfiguration.get(getContext())
				.getScaledMinimumFlingVelocity();

		m_linePaint = new Paint();
		m_linePaint.setStrokeWidth(2);
		m_linePaint.setColor(Color.parseColor("#464646"));

		m_bgColorPaint = new Paint();
		m_bgColorPaint.setStrokeWidth(2);
		m_bgColorPaint.setColor(Color.parseColor("#00a3dd"));

		m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		m_textPaint.setTextSize(TEXT_SIZE * m_fDensity);

		m_dateAndTimePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		m_dateAndTimePaint.setTextSize(18 * m_fDensity);
		m_middlePaint = new Paint();
		// At density 2 this is 120 px per hour, a 2880 px day.
		m_fScaleUnit = ((float) m_s32LineDivider) * m_fDensity;
		m_fScaleDefaultUnit = m_fScaleUnit;

		m_calendar = Calendar.getInstance();
		m_calendar.set(Calendar.HOUR_OF_DAY, 0);
		m_calendar.set(Calendar.MINUTE, 0);
		m_calendar.set(Calendar.SECOND, 0);
		initDateAndTime(m_calendar);
	}

	/**
	 * m_fMin records the starting offset. getPositionOffset and getOffsetSeconds convert between
	 * seconds and positions counted from the start of the day.
	 */
	private void initOffSet() {
		// At 120 px per hour, 06:30:00 is 23400 s, giving 23400 * 120 / 3600 = 780 px.
		m_fMove = (m_s32Hour * 3600 + m_s32Minute * 60 + m_s32Second) * m_fScaleUnit / 3600;
		m_fMin = m_fMove;
		m_fMax = 24 * m_fScaleUnit;
	}

	/**
	 * Keeps the caller's Calendar object as the field, so drawTimeText's later set calls change
	 * that same object.
	 */
	private void initDateAndTime(Calendar m_calendar) {
		this.m_calendar = m_calendar;
		m_s32Hour = m_calendar.get(Calendar.HOUR_OF_DAY);
		m_s32Minute = m_calendar.get(Calendar.MINUTE);
		m_s32Second = m_calendar.get(Calendar.SECOND);
		m_s32Value = m_s32Hour;
		initOffSet();
	}

	/**
	 * 实时数据
	 */
	private int m_s32TimeNow = 0;
	private int m_s32Ch = 0;

	private int m_s32ScaleVal = 1;

	/**
	 * Toggles between 1x and 2x zoom and scales m_fMove by the same factor so the centre time
	 * holds. At 120 px per hour, a move of 780 (06:30) becomes 1560 at 240 px per hour, still
	 * 06:30. It swaps the given view's background per mode and returns the new factor.
	 */
	public int setScaleUnit(View view) {
		if (m_s32ScaleVal == 1) {
			m_s32ScaleVal = MOD_TYPE_HALF;
		} else if (m_s32ScaleVal == MOD_TYPE_HALF) {
			m_s32ScaleVal = 1;
		} else {
			m_s32ScaleVal = 1;
		}
		m_fScaleUnit = m_fScaleDefaultUnit * m_s32ScaleVal;
		m_fMax = 24 * m_fScaleUnit;
		if (m_s32ScaleVal == MOD_TYPE_HALF) {
			m_fMove = m_fMove * MOD_TYPE_HALF;
			view.setBackgroundResource(R.drawable.replay_x1);
		} else if (m_s32ScaleVal == 1) {
			m_fMove = m_fMove / MOD_TYPE_HALF;
			view.setBackgroundResource(R.drawable.replay_x2);
		}
		postInvalidate();
		return m_s32ScaleVal;

	}

	/**
	 * Only applied when no drag or fling started inside the view is still pending.
	 */
	public void setCalendar(Calendar calendar) {
		if (!m_bIsChangeFromInSide) {
			initDateAndTime(calendar);
			initOffSet();
			invalidate();
		}
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		this.m_listener = listener;
	}

	public float getValue() {
		return m_s32Value;
	}

	/**
	 * Caches the size that every draw and position conversion uses.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		m_fWidth = getWidth();
		m_fHeight = getHeight();

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The tick bottom sits one tick height plus 10 px below the vertical centre, minus bottom
		// padding; the tick top is one tick height above it.
		m_fLineBottom = m_fHeight / 2 + m_fDensity
				* ITEM_MAX_HEIGHT + 10.0f - getPaddingBottom();
		m_fLineTop = m_fLineBottom - m_fDensity * ITEM_MAX_HEIGHT;

		drawScaleLine(canvas);
		drawMiddleLine(canvas);
	}

	/**
	 * Shades the segments first so ticks draw over them, then clamps state, updates the time and
	 * date text, and walks outward from the centre hour. Step i places hour m_s32Value+i to the
	 * right and m_s32Value-i to the left, each at the centre x minus the part of the hour already
	 * passed, plus or minus i hour widths. The loop stops once both sides leave the view.
	 */
	private void drawScaleLine(Canvas canvas) {
		canvas.save();

		m_bIsNeedDrawableLeft = true;
		m_bIsNeedDrawableRight = true;
		float r_fLineRight;
		r_fLineRight = m_fWidth;
		/*
		 * 首先绘制背景
		 */
		if (m_listTime != null && m_listTime.size() > 0) {
			calulateDrawPosition(canvas);
		}

		/*
		 * 数值不能大于24，不能小于0
		 */
		if (m_s32Value > 24) {
			m_s32Value = 24;
		} else if (m_s32Value < 0) {
			m_s32Value = 0;
		}

		// Keeps the ruler from scrolling before midnight or past 24:00.
		if (m_fMove < 0) {
			m_fMove = 0;
		} else if (m_fMove > m_fMax) {
			m_fMove = m_fMax;
		}
		m_s32Hour = m_s32Value;
		// With m_fMove 780, 120 px per hour and hour 6: (780 - 720) / 120 = 0.5, which
		// countMinAndSecond turns into 30:00.
		m_fOffsetPercent = (m_fMove - m_s32Hour * m_fScaleUnit)
				/ m_fScaleUnit;
		countMinAndSecond(m_fOffsetPercent);
		drawTimeText(canvas);

		int i = 0;
		float r_fLineStartX;
		float r_fLineEndX;

		do {
			// 从m_s32Value开始，向右绘制
			r_fLineStartX = r_fLineRight / 2 - (m_fMove - m_s32Hour * m_fScaleUnit)
					+ i * m_fScaleUnit;
			r_fLineEndX = r_fLineStartX;
			// The right side stops at the right edge less padding; the else branch still draws the
			// baseline up to that off-screen tick so the line reaches the edge.
			if (m_bIsNeedDrawableRight
					&& r_fLineEndX + getPaddingRight() < m_fWidth) {
				if (m_s32Value + i >= 0 && m_s32Value + i < 25) {// 在数值范围内
					// The baseline segment runs back to the previous tick; hour 0 has none because
					// nothing lies left of midnight.
					if (m_s32Value + i > 0) {
						canvas.drawLine(r_fLineEndX - m_fScaleUnit,
								m_fLineBottom, r_fLineEndX, m_fLineBottom,
								m_linePaint);
					}
					canvas.drawLine(r_fLineEndX, m_fLineTop, r_fLineEndX,
							m_fLineBottom, m_linePaint);

					// 画刻度
					m_fTextWidth = Layout.getDesiredWidth(int2Str(m_s32Value + i), m_textPaint);
					float x = r_fLineEndX - m_fTextWidth / 2;
					// Labels sit TEXT_SIZE raw pixels above the tick top, centred on the tick.
					float y = m_fLineTop
							- TEXT_SIZE;
					canvas.drawText(int2Str(m_s32Value + i), x, y, m_textPaint);
				}
			} else {// 右边的范围已经出界
				if (m_s32Value + i >= 0 && m_s32Value + i < 25) {
					if (m_s32Value + i > 0) {
						canvas.drawLine(r_fLineEndX - m_fScaleUnit,
								m_fLineBottom, r_fLineEndX, m_fLineBottom,
								m_linePaint);
					}
				}
				m_bIsNeedDrawableRight = false;
			}

			// Step 0 is drawn only by the right pass, so the centre hour is not drawn twice.
			if (i > 0) {
				// 从(m_s32Value-1)开始向左绘制
				r_fLineStartX = r_fLineRight / 2 - (m_fMove - m_s32Hour * m_fScaleUnit)
						- i * m_fScaleUnit;
				r_fLineEndX = r_fLineStartX;
				if (m_bIsNeedDrawableLeft
						&& r_fLineEndX > getPaddingLeft()) {

					// Only a lower bound is needed here, since m_s32Value - i can never exceed 24.
					if (m_s32Value - i >= 0) {
						if (m_s32Value - i > 0) {
							canvas.drawLine(r_fLineEndX - m_fScaleUnit,
									m_fLineBottom, r_fLineEndX, m_fLineBottom,
									m_linePaint);
						}
						canvas.drawLine(r_fLineEndX, m_fLineTop, r_fLineEndX,
								m_fLineBottom, m_linePaint);

						// 画刻度
						m_fTextWidth = Layout.getDesiredWidth(int2Str(m_s32Value - i),
								m_textPaint);
						float x = r_fLineEndX - m_fTextWidth / 2;
						float y = m_fLineTop - TEXT_SIZE;
						canvas.drawText(int2Str(m_s32Value - i), x, y, m_textPaint);
					}
				} else { // 左边的范围已经出界
					m_bIsNeedDrawableLeft = false;
				}
			}
			i++;
		} while (m_bIsNeedDrawableLeft || m_bIsNeedDrawableRight);

		canvas.restore();

	}

	/**
	 * Converts a second of the day to a screen x relative to the centre time from the last draw.
	 * With the centre at 23400 s, 120 px per hour and width 1080, 21600 s gives interval 1800,
	 * offset 60, so x is 480; later times get a negative interval and land right of centre.
	 */
	public float getPositionByTime(int s32SecondOfDay) {
		float value = 0;

		long mid_time = m_s32Hour * 3600 + m_s32Minute * 60 + m_s32Second;

		long interval = mid_time - s32SecondOfDay;

		if (interval >= 0) {
			double f = interval * 1.0 * m_fScaleUnit / 3600;
			value = (float) (m_fWidth / 2 - f);
		} else {
			double f = interval * 1.0 * m_fScaleUnit / 3600;
			value = (float) (m_fWidth / 2 - f);
		}

		return value;
	}

	/**
	 * Maps a second of the day to an m_fMove value. With m_fMax = 2880 (120 px per hour), 43200 s
	 * gives 1440. getOffsetSeconds is the inverse mapping.
	 */
	public float getPositionOffset(int s32SecondOfDay) {
		float f = (s32SecondOfDay) * (m_fMax) / 86400;
		return f;
	}

	// 由位置计算当天的秒数
	private int getOffsetSeconds(float fCurPos) {
		float offset = fCurPos;
		float fPercent = offset / m_fMax;
		int fOffsetSec = (int) (24 * 60 * 60 * fPercent);
		return fOffsetSec;
	}

	/**
	 * Writes the centre time into m_calendar, which onValueChangeEnd later hands to the listener,
	 * then draws it right of centre at a fixed y of 150 px.
	 */
	private void drawTimeText(Canvas canvas) {
		m_calendar.set(Calendar.HOUR_OF_DAY, m_s32Hour);
		m_calendar.set(Calendar.MINUTE, m_s32Minute);
		m_calendar.set(Calendar.SECOND, m_s32Second);
		m_strTime = date2timeStr(m_calendar.getTime());
		m_fTextWidth = Layout.getDesiredWidth(m_strTime, m_textPaint);
		canvas.drawText(m_strTime, m_fWidth / 2 + 15 * m_fDensity, 150, m_dateAndTimePaint);
		drawDateText(canvas);
	}

	private short m_s16Year;
	private byte m_s8Mon;
	private byte m_s8Day;

	/**
	 * The date comes from setVideoTime; before that the fields hold their default 0. The string is
	 * drawn so it ends 35 dp left of centre.
	 */
	private void drawDateText(Canvas canvas) {
		m_strDate = String.format("%04d-%02d-%02d", m_s16Year, m_s8Mon, m_s8Day);
		m_fTextWidth = Layout.getDesiredWidth(m_strDate, m_dateAndTimePaint);
		canvas.drawText(m_strDate, m_fWidth / 2 - m_fTextWidth - 35 * m_fDensity, 150,
				m_dateAndTimePaint);
	}

	/**
	 * A fraction of 0.2543 gives 915.48 s: minute (int)15.258 = 15 and second (int)(915.48 % 60) =
	 * 15.
	 */
	public int[] countMinAndSecond(float fPercent) {
		m_s32Minute = (int) (60 * 60 * fPercent / 60);
		m_s32Second = (int) (60 * 60 * fPercent % 60);
		return new int[] { m_s32Minute, m_s32Second };
	}

	/**
	 * Vertical index at the centre x, from 24 px down to 24 px below the tick bottom.
	 */
	private void drawMiddleLine(Canvas canvas) {
		canvas.save();
		m_middlePaint.setStrokeWidth(m_s32IndexWidth);
		m_middlePaint.setColor(Color.parseColor(m_strColor));
		canvas.drawLine(m_fWidth / 2, ITEM_MAX_HEIGHT+4,
				m_fWidth / 2, m_fLineBottom + ITEM_MAX_HEIGHT+4, m_middlePaint);

		canvas.restore();
	}

	/**
	 * Down stops any fling, pauses playback and marks the change as internal; move shifts m_fMove.
	 * Up or cancel reports the value, then either flings or ends the change. During playback it
	 * also resolves the release point against the segments and requests replay.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();

		if (null == m_velocityTracker) {
			m_velocityTracker = VelocityTracker.obtain();
		}

		m_velocityTracker.addMovement(event);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 停掉当前的scroller动画
			m_scroller.forceFinished(true);

			m_fLastX = x;
			m_bIsChangeFromInSide = true;
			m_bIsMoving = true;
			if (m_videoView != null) {
				m_videoView.pausePlayback();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			m_bIsMoving = true;
			// Dragging left by 50 px adds 50 to m_fMove, which moves the centre later in time.
			m_fMove += m_fLastX - x;
			changeMoveAndValue();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			countMoveEnd();

			countVelocityTracker(event);
			// Walks segments in list order, with m_fTempStart at the previous segment's end, so it
			// expects them ordered by time. In a gap before a segment it snaps to that segment's
			// start; inside one it replays from that second; past all of them it shows a tip.
			if (m_bIsPlay) {
				int s32Flag = 0;
				float m_fTemp = m_fMove;
				float m_fTempStart = 0;
				int s32TimeSec = 0;
				if (m_listTime != null) {
					for (StructReplayTimeLine.StructTime time : m_listTime) {
						float fXPointS = getPositionOffset(time.getsTime());
						float fXPointE = getPositionOffset(time.geteTime());
						// 无录像
						if (m_fTemp >= m_fTempStart && m_fTemp < fXPointS) {
							s32Flag = 2;
							m_fTemp = fXPointS;
							m_fMove = m_fTemp;
							m_fPosOld = m_fTemp;
							s32TimeSec = time.getsTime();
							m_s32TimeNow = s32TimeSec;
							invalidate();
							break;
						} else if (m_fTemp >= fXPointS && m_fTemp < fXPointE) {
							s32Flag = 1;
							m_fPosOld = m_fTemp;
							s32TimeSec = getOffsetSeconds(m_fTemp);
							m_s32TimeNow = s32TimeSec;
							Log.d(TAG, "s32TimeSec = " + s32TimeSec);
							break;
						} else {
							s32Flag = 0;
							m_fTempStart = fXPointE;
							continue;
						}
					}
					if (s32Flag == 0) {
						m_fPosOld = m_fMove;
						UiUtil.showToastTips(R.string.all_no_replay);
					} else {
						m_videoView.setWaitReplayTime(m_s16Year, m_s8Mon, m_s8Day,
								s32TimeSec, m_s32Ch);
					}
				} else {
					{
						// With no segment list, only the time is recorded; nothing is replayed.
						s32TimeSec = getOffsetSeconds(m_fTemp);
						m_s32TimeNow = s32TimeSec;
						m_fPosOld = m_fMove;
					}
				}
			} else {
				m_fPosOld = m_fMove;
			}
			m_bIsMoving = false;
			// Returning here skips the m_fLastX update below, which countMoveEnd has already reset
			// to 0.
			return false;
		default:
			break;
		}

		// Kept so the next move adds only the change since this event.
		m_fLastX = x;
		return true;
	}

	/**
	 * Truncates m_fMove / m_fScaleUnit to the whole hour, e.g. 780 / 120 = 6.5 gives 6. It
	 * notifies and redraws only when the quotient is not exactly 0.
	 */
	private void changeMoveAndValue() {
		float f = m_fMove / m_fScaleUnit;
		int tValue = (int) f;

		if (Math.abs(f) > 0) {
			m_s32Value = tValue;
			notifyValueChange();
			postInvalidate();
		}
	}

	/**
	 * True while a finger is down, so playback position callbacks don't move the ruler under the
	 * drag.
	 */
	private boolean m_bIsMoving = false;

	private void countVelocityTracker(MotionEvent event) {
		// Velocity is in pixels per second and capped at 1500. Below the minimum fling speed, or
		// during playback, the change ends at once. Otherwise it ends in computeScroll when the scroller reaches its
		// final x.
		m_velocityTracker.computeCurrentVelocity(1000, 1500); // 初速度的单位是像素/秒
		float xVelocity = m_velocityTracker.getXVelocity();
		if (!m_bIsPlay && Math.abs(xVelocity) > m_s32MinVelocity) {
			// The fling starts at x 0 with no bounds. computeScroll feeds each change in scroller
			// x into m_fMove, measured from m_fLastX, which countMoveEnd reset to 0 just before.
			m_scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE,
					Integer.MAX_VALUE, 0, 0);
		} else {
			notifyChangeOver();
		}
	}

	private void countMoveEnd() {
		m_fLastX = 0;

		notifyValueChange();
		postInvalidate();
	}

	private void notifyValueChange() {
		if (m_listener != null) {
			m_listener.onValueChange(m_s32Value);
		}
	}

	/**
	 * Clearing the inside flag lets setCalendar take outside updates again.
	 */
	private void notifyChangeOver() {
		if (m_listener != null) {
			m_listener.onValueChangeEnd(m_calendar);
		}
		m_bIsChangeFromInSide = false;
	}

	/**
	 * On each frame the scroller is still running, applies its x change to m_fMove the same way a
	 * drag does. When it reaches its final x, the value is reported and the change is ended.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (m_scroller.computeScrollOffset()) {
			if (m_scroller.getCurrX() == m_scroller.getFinalX()) { // over
				countMoveEnd();
				notifyChangeOver();
			} else {
				int x = m_scroller.getCurrX();
				m_fMove += m_fLastX - x;
				changeMoveAndValue();
				m_fLastX = x;
			}
		}
	}

	/**
	 * Clamps to 0..24 and formats as a whole-hour label: 7 gives "07:00", 24 gives "24:00".
	 */
	public String int2Str(int i) {
		if (i > 24) {
			i = 24;
		} else if (i < 0) {
			i = 0;
		}
		String s = String.valueOf(i);
		// 不足 2位的前面补“0”
		if (s.length() == 1) {
			s = "0" + s + ":00";
		} else if (s.length() == 2) {
			s = s + ":00";
		} else {
			s = "";
		}
		return s;
	}

	public String date2DateStr(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	public String date2timeStr(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * onValueChange receives the whole hour on each move and on release; onValueChangeEnd receives
	 * m_calendar set to the centre time when a drag or fling ends.
	 */
	public interface OnValueChangeListener {
		void onValueChange(float value);

		void onValueChangeEnd(Calendar c);
	}

	/**
	 * Segments with start and end in seconds of the day; null until setVideoTime and again after
	 * reset().
	 */
	private List<StructReplayTimeLine.StructTime> m_listTime;

	/**
	 * Visible window edges in seconds of the day, recomputed on each draw that shades segments.
	 */
	private int m_s32RightTimeSecond;

	private int m_s32LeftTimeSecond;

	/**
	 * Stores the day's segments, date and channel for shading, the date text and replay requests.
	 */
	public void setVideoTime(StructReplayTimeLine stReplayTimeLine, int s32Ch) {
		m_listTime = stReplayTimeLine.getListTime();
		m_s16Year = stReplayTimeLine.getYear();
		m_s8Mon = stReplayTimeLine.getMon();
		m_s8Day = stReplayTimeLine.getDay();
		m_s32Ch = s32Ch;
		invalidate();

	}

	// 首先算出屏幕左右的时间，算出起始和结束时间，只在左右边出在的中间之间绘画,依据时间计算出起始的位置
	private void calulateDrawPosition(Canvas canvas) {
		long offset = ((long) (m_fWidth / 2 / m_fScaleUnit * 3600));
		long mid_time = m_s32Hour * 3600 + m_s32Minute * 60 + m_s32Second;
		m_s32LeftTimeSecond = (int) (mid_time - offset);
		m_s32RightTimeSecond = (int) (mid_time + offset);

		for (int s32Position = 0; s32Position < m_listTime.size(); s32Position++) {
			StructReplayTimeLine.StructTime time = m_listTime.get(s32Position);
			int startCalendar = time.getsTime();
			int endCalendar = time.geteTime();

			if ((m_s32LeftTimeSecond < startCalendar && m_s32RightTimeSecond > startCalendar)) {
				drawBgColor(canvas, startCalendar, endCalendar,
						s32Position);
				break;
			} else if (m_s32LeftTimeSecond > startCalendar
					&& m_s32LeftTimeSecond < endCalendar) {
				drawBgColor(canvas, m_s32LeftTimeSecond, endCalendar,
						s32Position);
				break;
			}
		}

	}

	/**
	 * Draws the given span, then each later segment until one starts right of the view. Rectangles
	 * sit between the label gap and the tick bottom.
	 */
	public void drawBgColor(Canvas canvas, int startTime, int endTime,
			int s32Position) {
		float p = getPositionByTime(startTime);
		float e = getPositionByTime(endTime);
		drawBgColorRect(p, m_fLineTop + TEXT_SIZE, e, m_fLineBottom, canvas);

		StructReplayTimeLine.StructTime time;
		int count = m_listTime.size();
		for (int n = s32Position + 1; n < count; n++) {
			time = m_listTime.get(n);
			endTime = time.geteTime();
			startTime = time.getsTime();
			p = getPositionByTime(startTime);
			e = getPositionByTime(endTime);

			if (p <= m_fWidth) {
				drawBgColorRect(p, m_fLineTop + TEXT_SIZE, e, m_fLineBottom, canvas);
			} else {
				break;
			}
		}
	}

	private void drawBgColorRect(float l, float t, float r, float b, Canvas canvas) {
		canvas.drawRect(l, t, r, b, m_bgColorPaint);
	}

	private RealView m_videoView;

	/**
	 * Created with the default constructor, so messages run on the thread that built the view.
	 * arg1 is taken as the second of the day and moves the centre there.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			m_s32TimeNow = msg.arg1;
			m_fMove = getPositionOffset(m_s32TimeNow);
			invalidate();
		}
	};

	/**
	 * Registers a callback that forwards playback time to m_handler, dropping updates while a
	 * finger is down.
	 */
	public void setVideoView(RealView m_videoView) {
		this.m_videoView = m_videoView;
		m_videoView.setVideoListener(new VideoListener() {
			@Override
			public void onVideoCallBack(int s32What, final int s32Num) {
				if (!m_bIsMoving) {
					Message m = m_handler.obtainMessage();
					m.what = s32What;
					m.arg1 = s32Num;
					m.sendToTarget();
				}
			}
		});
	}

	/**
	 * While true, a release resolves its position against the segments and flings are suppressed.
	 */
	private boolean m_bIsPlay = false;

	/**
	 * Runs the same segment walk as a release. In a gap it snaps to the next segment's start; past
	 * every segment it clears the play flag and shows a tip. Otherwise it asks the RealView to
	 * replay from the chosen second.
	 */
	public void play() {
		Log.d(TAG, "play()");
		m_bIsPlay = true;
		int s32Flag = 0;
		float m_fTemp = m_fMove;
		float m_fTempStart = 0;
		int s32TimeSec = 0;
		if (m_listTime != null) {
			for (StructReplayTimeLine.StructTime time : m_listTime) {
				float fXPointS = getPositionOffset(time.getsTime());
				float fXPointE = getPositionOffset(time.geteTime());
				if (m_fTemp >= m_fTempStart && m_fTemp < fXPointS) {
					s32Flag = 2;
					m_fTemp = fXPointS;
					m_fMove = m_fTemp;
					m_fPosOld = m_fTemp;
					s32TimeSec = time.getsTime();
					m_s32TimeNow = s32TimeSec;
					invalidate();
					break;
				} else if (m_fTemp >= fXPointS && m_fTemp < fXPointE) {
					s32Flag = 1;
					m_fPosOld = m_fTemp;
					s32TimeSec = getOffsetSeconds(m_fTemp);
					m_s32TimeNow = s32TimeSec;
					break;
				} else {
					s32Flag = 0;
					m_fTempStart = fXPointE;
					continue;
				}
			}
			if (s32Flag == 0) {
				m_bIsPlay = false;
				m_fPosOld = m_fMove;
				UiUtil.showToastTips(R.string.all_no_replay);
				return;
			}
			m_videoView.setWaitReplayTime(m_s16Year, m_s8Mon, m_s8Day,
					s32TimeSec, m_s32Ch);
		} else {
			UiUtil.showToastTips(R.string.all_no_replay);

		}
	}

	public void stop() {
		m_bIsPlay = false;
		if (m_videoView != null) {
			m_videoView.stopReplay();
		}
	}

	/**
	 * Dropping the segments removes the shading, and play() then only shows the no-replay tip.
	 */
	public void reset() {
		m_listTime = null;
		invalidate();
	}
}
