package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索时的扩散动画: rings grow out of a filled centre circle and fade as they reach the edge of
 * the view, a new ring starting each time the last one has travelled a quarter of the way.
 */
public class RadiationView extends View {
	private static final int FRAME_DELAY = 16;          // 帧间隔(毫秒)
	private static final int RING_COUNT = 4;            // rings on the way at once

	private Paint m_paint = new Paint();
	private int m_s32MinRadius = 40;                     // 中心圆半径(像素), rings start here
	private int m_s32Speed = 2;                          // 每帧扩散的像素
	private boolean m_bIsRadiating = false;
	private List<Integer> m_listRadius = new ArrayList<Integer>();   // 正在扩散的圆环半径

	private final Runnable m_runFrame = new Runnable() {
		@Override
		public void run() {
			step();
			invalidate();
			if (m_bIsRadiating) {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public RadiationView(Context context) {
		super(context);
		init();
	}

	public RadiationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		m_paint.setAntiAlias(true);
		m_paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
	}

	public void setMinRadius(int s32Radius) {
		m_s32MinRadius = s32Radius;
		invalidate();
	}

	public void setSpeed(int s32Speed) {
		m_s32Speed = s32Speed;
	}

	/**
	 * 开始扩散
	 */
	public void startRadiate() {
		if (m_bIsRadiating) {
			return;
		}
		m_bIsRadiating = true;
		m_listRadius.clear();
		m_listRadius.add(m_s32MinRadius);
		post(m_runFrame);
	}

	/**
	 * 停止扩散: the rings go and only the centre circle stays.
	 */
	public void stopRadiate() {
		m_bIsRadiating = false;
		removeCallbacks(m_runFrame);
		m_listRadius.clear();
		invalidate();
	}

	private int getMaxRadius() {
		return Math.min(getWidth(), getHeight()) / 2;
	}

	// Grows every ring, drops the ones past the edge and starts a new one when the newest has gone
	// a quarter of the way.
	private void step() {
		int s32Max = getMaxRadius();
		for (int i = m_listRadius.size() - 1; i >= 0; i--) {
			int s32Radius = m_listRadius.get(i) + m_s32Speed;
			if (s32Radius >= s32Max) {
				m_listRadius.remove(i);
			} else {
				m_listRadius.set(i, s32Radius);
			}
		}
		int s32Gap = Math.max(1, (s32Max - m_s32MinRadius) / RING_COUNT);
		if (m_listRadius.isEmpty()
				|| m_listRadius.get(m_listRadius.size() - 1) - m_s32MinRadius >= s32Gap) {
			m_listRadius.add(m_s32MinRadius);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float fCx = getWidth() / 2f;
		float fCy = getHeight() / 2f;
		int s32Max = getMaxRadius();

		// Rings fade from half opacity at the centre circle to nothing at the edge.
		for (int s32Radius : m_listRadius) {
			int s32Alpha = 0;
			if (s32Max > m_s32MinRadius) {
				s32Alpha = 128 * (s32Max - s32Radius) / (s32Max - m_s32MinRadius);
			}
			m_paint.setAlpha(s32Alpha);
			canvas.drawCircle(fCx, fCy, s32Radius, m_paint);
		}
		m_paint.setAlpha(255);
		canvas.drawCircle(fCx, fCy, m_s32MinRadius, m_paint);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The frame loop would otherwise keep running after the screen has gone.
		stopRadiate();
		super.onDetachedFromWindow();
	}
}
