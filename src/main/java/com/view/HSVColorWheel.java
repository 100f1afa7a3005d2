package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * 色环: a round hue/saturation picker. The angle from the centre gives the hue (0 at the right,
 * growing clockwise to 360), the distance gives the saturation (0 in the centre, 1 on the rim);
 * the value is always 1. While a finger moves on it the listener gets the colour on every move,
 * and once more, as the end colour, when the finger lifts.
 */
public class HSVColorWheel extends View {
	private static final int MARKER_RADIUS = 12;        // 选择点半径(像素)

	private Paint m_paintHue = new Paint();
	private Paint m_paintSat = new Paint();
	private Paint m_paintMarker = new Paint();
	private float[] m_hsv = new float[] { 0, 0, 1 };     // 当前选择的颜色
	private float m_fRadius;
	private float m_fCenterX;
	private float m_fCenterY;
	private OnColorSelectedListener m_listener;

	public interface OnColorSelectedListener {
		void colorSelected(Integer color);

		void colorSelectedHSV(float[] hsv);

		void colorSelectedEndHSV(float[] hsv);
	}

	public HSVColorWheel(Context context) {
		super(context);
		m_paintHue.setAntiAlias(true);
		m_paintSat.setAntiAlias(true);
		m_paintMarker.setAntiAlias(true);
		m_paintMarker.setStyle(Paint.Style.STROKE);
		m_paintMarker.setStrokeWidth(4);
	}

	public void setListener(OnColorSelectedListener listener) {
		m_listener = listener;
	}

	/**
	 * Moves the marker to the colour's hue and saturation.
	 */
	public void setColor(int s32Color) {
		Color.colorToHSV(s32Color, m_hsv);
		m_hsv[2] = 1;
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
		if (m_fRadius <= 0) {
			return;
		}
		// Hues round the rim, then white fading out from the centre for the saturation.
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { i * 60, 1, 1 });
		}
		m_paintHue.setShader(new SweepGradient(m_fCenterX, m_fCenterY, hues, null));
		m_paintSat.setShader(new RadialGradient(m_fCenterX, m_fCenterY, m_fRadius, Color.WHITE,
				0x00FFFFFF, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_fRadius <= 0) {
			return;
		}
		canvas.drawCircle(m_fCenterX, m_fCenterY, m_fRadius, m_paintHue);
		canvas.drawCircle(m_fCenterX, m_fCenterY, m_fRadius, m_paintSat);

		double dAngle = Math.toRadians(m_hsv[0]);
		float fX = m_fCenterX + (float) (Math.cos(dAngle) * m_hsv[1] * m_fRadius);
		float fY = m_fCenterY + (float) (Math.sin(dAngle) * m_hsv[1] * m_fRadius);
		m_paintMarker.setColor(Color.BLACK);
		canvas.drawCircle(fX, fY, MARKER_RADIUS, m_paintMarker);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int s32Action = event.getActionMasked();
		if (s32Action != MotionEvent.ACTION_DOWN && s32Action != MotionEvent.ACTION_MOVE
				&& s32Action != MotionEvent.ACTION_UP) {
			return true;
		}
		float fDx = event.getX() - m_fCenterX;
		float fDy = event.getY() - m_fCenterY;
		// y grows downwards, so atan2 already counts clockwise like the sweep gradient.
		float fHue = (float) Math.toDegrees(Math.atan2(fDy, fDx));
		if (fHue < 0) {
			fHue += 360;
		}
		float fSat = (float) Math.sqrt(fDx * fDx + fDy * fDy) / m_fRadius;
		if (fSat > 1) {
			fSat = 1;
		}
		m_hsv[0] = fHue;
		m_hsv[1] = fSat;
		m_hsv[2] = 1;
		invalidate();

		if (m_listener != null) {
			// Each call gets its own copy, since listeners keep the array.
			if (s32Action == MotionEvent.ACTION_UP) {
				m_listener.colorSelectedEndHSV(m_hsv.clone());
			} else {
				m_listener.colorSelected(Color.HSVToColor(m_hsv));
				m_listener.colorSelectedHSV(m_hsv.clone());
			}
		}
		return true;
	}
}
