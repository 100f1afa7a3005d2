package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * 色温选择: a round pad shaded from warm white on the left to cool white on the right. Touching it
 * gives the listener the position across the pad as a percent, 0 at the warm edge and 100 at the
 * cool edge, on every touch and move.
 */
public class ColorWarmView extends View {
	private static final int COLOR_WARM = 0xFFFFB04A;   // 暖光, percent 0
	private static final int COLOR_COOL = 0xFFCFE4FF;   // 冷光, percent 100
	private static final int MARKER_RADIUS = 12;        // 选择点半径(像素)

	private Paint m_paintPad = new Paint();
	private Paint m_paintMarker = new Paint();
	private int m_s32Percent = 50;                       // 当前位置(0~100)
	private float m_fRadius;
	private float m_fCenterX;
	private float m_fCenterY;
	private OnColorSelectedListener m_listener;

	public interface OnColorSelectedListener {
		void colorSelected(Integer percent);
	}

	public ColorWarmView(Context context) {
		super(context);
		m_paintPad.setAntiAlias(true);
		m_paintMarker.setAntiAlias(true);
		m_paintMarker.setStyle(Paint.Style.STROKE);
		m_paintMarker.setStrokeWidth(4);
		m_paintMarker.setColor(Color.BLACK);
	}

	public void setListener(OnColorSelectedListener listener) {
		m_listener = listener;
	}

	/**
	 * Puts the marker where the pad's shade is nearest the colour: the colour is projected onto
	 * the line from the warm to the cool colour in RGB. A bluish 0xFF4488CC lands at 80.
	 */
	public void setColor(int s32Color) {
		int s32Dr = Color.red(COLOR_COOL) - Color.red(COLOR_WARM);
		int s32Dg = Color.green(COLOR_COOL) - Color.green(COLOR_WARM);
		int s32Db = Color.blue(COLOR_COOL) - Color.blue(COLOR_WARM);
		int s32Dot = (Color.red(s32Color) - Color.red(COLOR_WARM)) * s32Dr
				+ (Color.green(s32Color) - Color.green(COLOR_WARM)) * s32Dg
				+ (Color.blue(s32Color) - Color.blue(COLOR_WARM)) * s32Db;
		int s32Len = s32Dr * s32Dr + s32Dg * s32Dg + s32Db * s32Db;
		m_s32Percent = pin(s32Dot * 100 / s32Len);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Square, as large as the space allows.
		int s32Width = MeasureSpec.getSize(widthMeasureSpec);
		int s32Height = MeasureSpec.getSize(heightMeasureSpec);
		int s32Size = s32Width;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && s32Height < s32Size) {
			s32Size = s32Height;
		}
		setMeasuredDimension(s32Size, s32Size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		m_fCenterX = w / 2f;
		m_fCenterY = h / 2f;
		m_fRadius = Math.min(w, h) / 2f - MARKER_RADIUS;
		m_paintPad.setShader(new LinearGradient(m_fCenterX - m_fRadius, 0, m_fCenterX + m_fRadius, 0,
				COLOR_WARM, COLOR_COOL, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_fRadius <= 0) {
			return;
		}
		canvas.drawCircle(m_fCenterX, m_fCenterY, m_fRadius, m_paintPad);
		float fX = m_fCenterX - m_fRadius + 2 * m_fRadius * m_s32Percent / 100;
		canvas.drawCircle(fX, m_fCenterY, MARKER_RADIUS, m_paintMarker);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int s32Action = event.getActionMasked();
		if (s32Action == MotionEvent.ACTION_DOWN || s32Action == MotionEvent.ACTION_MOVE) {
			// Only the horizontal position counts. For example, a touch a quarter of the way
			// across gives 25.
			m_s32Percent = pin((int) ((event.getX() - (m_fCenterX - m_fRadius)) * 100 / (2 * m_fRadius)));
			invalidate();
			if (m_listener != null) {
				m_listener.colorSelected(m_s32Percent);
			}
		}
		return true;
	}

	// Clamps to 0..100
	private int pin(int s32Percent) {
		if (s32Percent < 0) {
			return 0;
		}
		if (s32Percent > 100) {
			return 100;
		}
		return s32Percent;
	}
}
