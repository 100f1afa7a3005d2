/*
 * Draws a window blind whose slats slide up and down over a background. Each frame is put together
 * on an offscreen bitmap the size of the background and then scaled to the view. The slide offset
 * m_nShowHeight is changed by vertical drags, or step by step by background threads started from
 * open() and close(). A generation counter lets a newer animation, a touch, or stop() end an older
 * thread's loop.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixlalia.R;

public class BlindView extends View {
	private final String TAG = "SmartMonitor_"
			+ this.getClass().getSimpleName();
	private Bitmap m_bmpBg = null;
	private Bitmap m_bmpSlide = null;
	private Bitmap m_bmpSlideTop = null;
	private Bitmap m_bmpCanvas = null;
	/**
	 * How far in pixels the slat bitmap is shifted up, kept between 0 and the slat bitmap's height
	 * by every writer.
	 */
	private int m_nShowHeight = 0;
	private float m_yPoint = 0;
	private volatile boolean m_bIsOpening = false;
	private volatile boolean m_bIsCloseing = false;
	/**
	 * Animation generation: each open() or close() increments it, and a thread keeps stepping only
	 * while its captured id still matches.
	 */
	private volatile int m_nAnimId = 0;
	private boolean m_bIsInit = true;
	private Canvas m_canvas = null;
	private Paint m_paint = null;
	private Context m_context;

	public BlindView(Context context) {
		super(context);
		m_context = context;
		init();
	}

	public BlindView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		m_context = context;
		init();
	}

	private void init() {
		m_bmpBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.dev_out_bg);
		m_bmpSlide = BitmapFactory.decodeResource(getResources(),
				R.drawable.dev_blind_bg);
		m_bmpSlideTop = BitmapFactory.decodeResource(getResources(),
				R.drawable.dev_blind_top);

		// Offscreen target at the background's own size; onDraw builds the frame here and only
		// then scales it to the view.
		m_bmpCanvas = Bitmap.createBitmap(m_bmpBg.getWidth(),
				m_bmpBg.getHeight(), Bitmap.Config.ARGB_8888);
		m_paint = new Paint();
		m_paint.setColor(Color.WHITE);
		m_paint.setAntiAlias(true);
		m_canvas = new Canvas();
		m_canvas.setBitmap(m_bmpCanvas);
		m_nShowHeight = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		m_canvas.drawBitmap(m_bmpBg, 0, 0, m_paint);
		m_canvas.save();
		// The clip keeps the slats out of the top 10 rows of the offscreen bitmap.
		m_canvas.clipRect(0, 10, m_bmpSlide.getWidth(), m_bmpSlide.getHeight());
		// A negative y shifts the slats up by m_nShowHeight, so a larger value uncovers more of
		// the background underneath.
		m_canvas.drawBitmap(m_bmpSlide, 0, -m_nShowHeight, m_paint);
		m_canvas.restore();
		m_canvas.clipRect(0, 0, m_bmpBg.getWidth(), m_bmpBg.getHeight());
		// The top bitmap is drawn last so it lies over both the background and the slats.
		m_canvas.drawBitmap(m_bmpSlideTop, 0, 0, m_paint);
		Bitmap b = resizeBitmap(m_bmpCanvas, this.getWidth(), this.getHeight());
		canvas.drawBitmap(b, 0, 0, m_paint);
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int w = newWidth;
		int h = newHeight;
		// calculate the scale
		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// scale the bitmap
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return resizedBitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_bIsCloseing = false;
			m_bIsOpening = false;
			// A touch cancels any running animation by clearing both flags, and it records the
			// starting y for the move deltas.
			m_yPoint = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			Log.d(TAG, "Move location = " + m_nShowHeight);
			break;
		case MotionEvent.ACTION_MOVE: {
			float yPoint = event.getY();
			// Dragging up (y decreasing) raises the offset by the distance moved; e.g. moving from
			// y=200 to y=170 adds 30, clamped to the slat height. The float result is truncated to
			// int by the compound assignment.
			if (yPoint < m_yPoint) {
				if (m_nShowHeight < m_bmpSlide.getHeight()) {
					m_nShowHeight += (m_yPoint - yPoint);
					if (m_nShowHeight > m_bmpSlide.getHeight()) {
						m_nShowHeight = m_bmpSlide.getHeight();
					}
					postInvalidate();
				}
			} else {
				if (m_nShowHeight > 0) {
					m_nShowHeight -= (yPoint - m_yPoint);
					if (m_nShowHeight < 0) {
						m_nShowHeight = 0;
					}
					postInvalidate();
				}
			}
			// The reference point is updated on every move, so each event applies only the change
			// since the previous one.
			m_yPoint = yPoint;
			break;
		}
		}
		return true;
	}

	public synchronized void open() {
		if (!m_bIsOpening) {
			m_bIsCloseing = false;
			m_bIsOpening = true;
			// The id is captured before the thread starts; a later open(), close() or touch
			// changes the state this loop checks, and the loop ends.
			final int nId = ++m_nAnimId;
			new Thread() {
				@Override
				public void run() {
					while ((m_nShowHeight < m_bmpSlide.getHeight())
							&& m_bIsOpening && nId == m_nAnimId) {
						// Steps of 23 px every 500 ms; for a 100-px slat bitmap the offset goes
						// 23, 46, 69, 92, 100, which is five steps.
						m_nShowHeight += 23;
						if (m_nShowHeight > m_bmpSlide.getHeight()) {
							m_nShowHeight = m_bmpSlide.getHeight();
						}
						postInvalidate();
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The flag is cleared only if no newer animation has started, so a finishing
					// old thread cannot reset a newer run's state.
					synchronized (BlindView.this) {
						if (nId == m_nAnimId) {
							m_bIsOpening = false;
						}
					}
				}

			}.start();
		}
	}

	public synchronized void close() {
		if (!m_bIsCloseing) {
			m_bIsOpening = false;
			m_bIsCloseing = true;
			final int nId = ++m_nAnimId;
			new Thread() {
				@Override
				public void run() {
					while ((m_nShowHeight > 0) && m_bIsCloseing
							&& nId == m_nAnimId) {
						m_nShowHeight -= 23;
						if (m_nShowHeight < 0) {
							m_nShowHeight = 0;
						}
						postInvalidate();
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					synchronized (BlindView.this) {
						if (nId == m_nAnimId) {
							m_bIsCloseing = false;
						}
					}
				}

			}.start();
		}
	}

	/**
	 * The animation loop sees the cleared flag at its next check, which comes after its current
	 * 500 ms sleep.
	 */
	public void stop() {
		m_bIsCloseing = false;
		m_bIsOpening = false;
	}

}
