/*
 * Draws a pair of curtains over a background. Left and right panels are squeezed horizontally by
 * m_scale from their outer edges, where 1 is closed and 0.2 is open. The frame is put together on
 * an offscreen bitmap the size of the background and then scaled to the view. m_scale is changed
 * by horizontal drags, setScalePercent, open()/close() animation threads, or scalesmale steps.
 * m_animThread marks which animation thread is current.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixlalia.R;
import com.tech.util.LogUtil;

public class CurtainView extends View {

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	Bitmap m_bmpCurtainLeft = null;
	Bitmap m_bmpCurtainRight = null;
	Bitmap m_bmpCurtainBg = null;
	int m_bmpwidth = 0;
	int m_bmpheight = 0;
	/**
	 * Horizontal scale of each curtain panel; touch, setScalePercent and the animations keep it
	 * between 0.2 and 1.
	 */
	float m_scale = 1;
	int m_direction = 0;
	int m_offset = 0;
	float m_xPoint = 0;
	Matrix mMatrix = new Matrix();
	Bitmap m_bmpCanvas = null;
	boolean m_bIsInLeft = true;
	Canvas m_canvas = null;
	Paint m_paint = null;
	private GestureDetector mGestureDetector;
	private boolean m_bIsOpening = false;
	private boolean m_bIsCloseing = false;
	private boolean mIsInner = false;
	private volatile Thread m_animThread = null;

	public CurtainView(Context context, boolean bIsInner) {
		super(context);

		mIsInner = bIsInner;
		LogUtil.d("m_bmpCanvas  = " + getWidth() + " , " + getHeight());
		m_bmpCurtainLeft = ((BitmapDrawable) getResources().getDrawable(R.drawable.dev_curtain)).getBitmap();
		m_bmpCurtainRight = ((BitmapDrawable) getResources().getDrawable(R.drawable.dev_curtain)).getBitmap();
		if(mIsInner){
			m_bmpCurtainBg = ((BitmapDrawable) getResources().getDrawable(R.drawable.dev_curtain_bg)).getBitmap();
		} else{
			m_bmpCurtainBg = ((BitmapDrawable) getResources().getDrawable(R.drawable.dev_curtain_bg)).getBitmap();
		}
		
		m_bmpCanvas = Bitmap.createBitmap(m_bmpCurtainBg.getWidth(), m_bmpCurtainBg.getHeight(), Bitmap.Config.ARGB_8888);

		m_canvas = new Canvas();
		m_canvas.setBitmap(m_bmpCanvas);
		m_paint = new Paint();
	}

	/**
	 * Each call moves the scale one 0.01 step and redraws, reversing direction once the scale
	 * drops below 0.2 or goes above 1.04, so repeated calls make it swing back and forth.
	 */
	public void scalesmale() {
		if (m_direction == 0) {
			m_scale -= 0.01;
			m_offset += 2;
			if (m_scale < 0.2) {
				m_direction = 1;
			}
		} else {
			m_scale += 0.01;
			m_offset -= 2;
			if (m_scale > 1.04) {
				m_direction = 0;
			}
		}
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mMatrix.reset();
		mMatrix.postScale(m_scale, 1);
		m_canvas.drawBitmap(m_bmpCurtainBg, 0, 0, m_paint);
		// The left panel is scaled from its left edge by the matrix, so it shrinks toward the left
		// side.
		m_canvas.drawBitmap(m_bmpCurtainLeft, mMatrix, m_paint);
		Bitmap b = Bitmap.createBitmap(m_bmpCurtainRight, 0, 0, m_bmpCurtainRight.getWidth(), m_bmpCurtainRight.getHeight(), mMatrix, true);
		// The right panel is drawn right-aligned; e.g. with a 400-px background and a 200-px panel
		// at scale 0.5, the 100-px copy is drawn at x=300.
		m_canvas.drawBitmap(b, m_bmpCurtainBg.getWidth() - b.getWidth(), 0, m_paint);
		Bitmap newMap = resizeBitmap3(m_bmpCanvas, this.getWidth(), this.getHeight());
		canvas.drawBitmap(newMap, 0, 0, m_paint);
	}

	public static Bitmap resizeBitmap3(Bitmap bitmap, int newWidth, int newHeight) {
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
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return resizedBitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_bIsCloseing = false;
			m_bIsOpening = false;
			m_xPoint = event.getX();
			// Which half the touch starts in decides the drag direction for the whole gesture.
			if (m_xPoint < getWidth() / 2) {
				m_bIsInLeft = true;
			} else {
				m_bIsInLeft = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d("MotionEvent", "event = MotionEvent.ACTION_MOVE");
			float xPoint = event.getX();
			// On the left half, dragging left opens the curtains (scale −0.03) and dragging right
			// closes them. On the right half this is reversed, so dragging toward either edge
			// opens. Each MOVE event changes the scale by a fixed 0.03, however far the finger
			// moved.
			if (m_bIsInLeft) {
				if (xPoint < m_xPoint) {
					m_scale -= 0.03;
					if (m_scale < 0.2)
						m_scale = (float) 0.2;
				} else {
					m_scale += 0.03;
					if (m_scale > 1)
						m_scale = 1;
				}
			} else {
				if (xPoint < m_xPoint) {
					m_scale += 0.03;
					if (m_scale > 1)
						m_scale = 1;
				} else {
					m_scale -= 0.03;
					if (m_scale < 0.2)
						m_scale = (float) 0.2;
				}
			}
			postInvalidate();
			m_xPoint = xPoint;
			break;
		}
		return true;
	}

	/**
	 * Converts a percent to a scale clamped to 0.2–1; e.g. 55 gives 0.55, 10 gives 0.2 and 150
	 * gives 1.
	 */
	public void setScalePercent(int pos) {
		if (pos >= 20 && pos <= 100) {
			m_scale = ((float) pos) / 100;
		} else if (pos < 20) {
			m_scale = ((float) 0.2);
		} else if (pos > 100) {
			m_scale = 1;
		}
		postInvalidate();
	}

	public void open() {
		if (!m_bIsOpening) {
			m_bIsCloseing = false;
			m_bIsOpening = true;
			// Storing the new thread replaces the current one, so any older animation thread fails
			// its identity check and ends its loop.
			m_animThread = new Thread() {
				@Override
				public void run() {
					// Steps of 0.03 every 500 ms; going from 1 to 0.2 takes about 27 steps,
					// roughly 13.5 seconds.
					while ((m_scale > 0.2f) && m_bIsOpening && m_animThread == this) {
						m_scale -= 0.03;
						if (m_scale < 0.2)
							m_scale = (float) 0.2;
						postInvalidate();
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Only the current thread clears the flag, so an older thread finishing late
					// cannot reset a newer animation's state.
					if (m_animThread == this)
						m_bIsOpening = false;
				}

			};
			m_animThread.start();
		}
	}

	public void close() {
		if (!m_bIsCloseing) {
			m_bIsOpening = false;
			m_bIsCloseing = true;
			m_animThread = new Thread() {
				@Override
				public void run() {
					// Mirrors open(): it grows the scale by 0.03 per step until it reaches 1 or
					// another animation, touch or stop() takes over.
					while ((m_scale < 1) && m_bIsCloseing && m_animThread == this) {
						m_scale += 0.03;
						if (m_scale > 1)
							m_scale = 1;
						postInvalidate();
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (m_animThread == this)
						m_bIsCloseing = false;
				}

			};
			m_animThread.start();
		}
	}

	/**
	 * The running animation loop sees the cleared flags at its next check, after its current
	 * sleep.
	 */
	public void stop() {
		m_bIsCloseing = false;
		m_bIsOpening = false;
	}
}
