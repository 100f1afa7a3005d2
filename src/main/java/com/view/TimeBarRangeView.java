package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ixlalia.R;
import com.tech.struct.StructReplayTimeLine;

import java.util.List;

/**
 * 录像时间段选择条: a 24-hour scale with the day's recorded ranges, dragged sideways under a fixed
 * centre pointer, as TimeBarView but with no player behind it. play() settles the pointer on a
 * recording (the one under it, or the next one after it) and getTimeNow() then gives that second
 * of the day, the start of a download.
 */
public class TimeBarRangeView extends View {
	private static final int SIZE_TIME_POINT = 10;      // 刻度高度
	private static final int SIZE_PAN = 3;              // 线宽
	private static final int SIZE_TEXT = 30;            // 刻度文字大小
	private static final int SIZE_TIME_TEXT = 48;       // 指针时间文字大小
	private static final int HOURS_VISIBLE = 12;        // 一屏显示的小时数

	private Paint m_paint = new Paint();
	private int m_s32Step = 0;                          // 每小时的像素, width / 12

	private float m_fPosNow = 0;                        // 当前偏移: -pixels from 00:00 to the pointer
	private float m_fPosOld = 0;                        // 拖动开始时的偏移
	private float m_fXDown = 0;                         // 手指按下的位置

	private int m_s32TimeNow = -1;                      // 选中的时间(秒), -1 when none
	private List<StructReplayTimeLine.StructTime> m_listTime;   // 录像时间段, ascending

	public TimeBarRangeView(Context context) {
		super(context);
		m_paint.setAntiAlias(true);
	}

	public TimeBarRangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint.setAntiAlias(true);
	}

	/**
	 * 设置录像时间段. The view keeps the timeline's list itself, so ranges added to it later show
	 * at the next redraw.
	 */
	public void setVideoTime(StructReplayTimeLine stReplayTimeLine) {
		m_listTime = stReplayTimeLine.getListTime();
		invalidate();
	}

	/**
	 * Settles the pointer on a recording: it stays where it is inside a range, and moves forward
	 * to the start of the next range when it is in a gap.
	 *
	 * @return 0 with getTimeNow() set, or -1 (and a no-recording tip) when no range is at or after
	 *         the pointer
	 */
	public int play() {
		int s32Time = getPointerTime();
		if (m_listTime != null) {
			for (StructReplayTimeLine.StructTime time : m_listTime) {
				if (s32Time < time.getsTime()) {
					// 在空隙中, 移到下一段的开始
					s32Time = time.getsTime();
					m_fPosNow = -(float) s32Time * m_s32Step / 3600;
					m_fPosOld = m_fPosNow;
					m_s32TimeNow = s32Time;
					invalidate();
					return 0;
				} else if (s32Time < time.geteTime()) {
					m_s32TimeNow = s32Time;
					return 0;
				}
			}
		}
		m_s32TimeNow = -1;
		Toast.makeText(getContext(), R.string.all_no_replay, Toast.LENGTH_SHORT).show();
		return -1;
	}

	/**
	 * @return the second of the day play() settled on, or -1
	 */
	public int getTimeNow() {
		return m_s32TimeNow;
	}

	/**
	 * Drops the ranges and the selection; the pointer stays where it is.
	 */
	public void reset() {
		m_listTime = null;
		m_s32TimeNow = -1;
		invalidate();
	}

	// Second of the day under the pointer
	private int getPointerTime() {
		if (m_s32Step <= 0) {
			return 0;
		}
		return (int) (-m_fPosNow * 3600 / m_s32Step);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int s32Height = SIZE_TIME_TEXT * 3;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			s32Height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), s32Height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the pointer on the same time when the width changes.
		int s32Time = getPointerTime();
		m_s32Step = w / HOURS_VISIBLE;
		m_fPosNow = -(float) s32Time * m_s32Step / 3600;
		m_fPosOld = m_fPosNow;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_s32Step <= 0) {
			return;
		}
		float fX0 = getWidth() / 2 + m_fPosNow;             // x of 00:00
		float fLineY = getHeight() * 3 / 4;                 // y of the scale line

		// 录像时间段
		if (m_listTime != null) {
			m_paint.setColor(Color.BLUE);
			for (StructReplayTimeLine.StructTime time : m_listTime) {
				float fXs = fX0 + (float) time.getsTime() * m_s32Step / 3600;
				float fXe = fX0 + (float) time.geteTime() * m_s32Step / 3600;
				canvas.drawRect(fXs, fLineY - SIZE_TIME_POINT * 3 / 2, fXe, fLineY, m_paint);
			}
		}

		// 刻度
		m_paint.setColor(Color.BLACK);
		m_paint.setStrokeWidth(SIZE_PAN);
		m_paint.setTextSize(SIZE_TEXT);
		canvas.drawLine(fX0, fLineY, fX0 + m_s32Step * 24, fLineY, m_paint);
		for (int i = 0; i <= 24; i++) {
			float fX = fX0 + m_s32Step * i;
			canvas.drawLine(fX, fLineY - SIZE_TIME_POINT, fX, fLineY, m_paint);
			canvas.drawText("" + i, fX - SIZE_TEXT / 3, fLineY - SIZE_TIME_POINT * 2, m_paint);
		}

		// 指针和时间
		m_paint.setColor(Color.RED);
		m_paint.setTextSize(SIZE_TIME_TEXT);
		canvas.drawLine(getWidth() / 2, fLineY - SIZE_TIME_POINT * 2, getWidth() / 2,
				fLineY + SIZE_TIME_POINT * 2, m_paint);
		int s32Time = getPointerTime();
		int s32Hour = s32Time / 3600;
		int s32Min = (s32Time - s32Hour * 3600) / 60;
		int s32Sec = s32Time % 60;
		String strTime = String.format("%02d:%02d:%02d", s32Hour, s32Min, s32Sec);
		canvas.drawText(strTime, getWidth() / 2 - m_paint.measureText(strTime) / 2, SIZE_TIME_TEXT, m_paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_fXDown = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Rebuilt from the offset at the start of the drag plus the whole finger travel,
			// clamped between 00:00 and 24:00.
			m_fPosNow = m_fPosOld + event.getX() - m_fXDown;
			if (m_fPosNow < -m_s32Step * 24) {
				m_fPosNow = -m_s32Step * 24;
			}
			if (m_fPosNow > 0) {
				m_fPosNow = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_fPosOld = m_fPosNow;
			break;
		default:
			break;
		}
		return true;
	}
}
