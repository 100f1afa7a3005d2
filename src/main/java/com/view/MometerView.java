/*
 * Draws a thermometer gauge into an offscreen bitmap, then scales it to the view width. A blue
 * overlay is clipped to cover only the upper part of the colour scale, so the visible colour grows
 * as the temperature rises. m_clipY links the temperature to that clip height: setTemperature and
 * vertical drags both update it, and onDraw reads it. The offscreen canvas is built once in
 * init(), and each onDraw redraws it from scratch.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixlalia.R;
import com.tech.util.LogUtil;

/**
 * 温度仪表的自定义View
 */
public class MometerView extends View {
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	private Paint m_paint;
	private int m_temperature = 24;// 温度 : 10 - 100
	/**
	 * Offscreen size: the light image plus room for two digits and the degree symbol in width, and
	 * the light image's height.
	 */
	int m_nMaxWidth, m_nMaxHeight;// 画布最大尺寸

	private int m_width, m_height; // mometer_light 的尺寸

	private Bitmap m_bmpCanvas;

	private Bitmap m_move;
	private Bitmap m_color;
	private Bitmap m_light;
	private Bitmap m_fuhao;

	/**
	 * m_clipX is the right edge of the overlay. m_clipY is the height, measured from m_colorY,
	 * that the blue overlay stays visible.
	 */
	private int m_clipX, m_clipY;// 剪切的坐标点
	private int m_colorX, m_colorY; // 温度线的坐标

	/**
	 * Y position of the previous touch event, used to tell the direction of a drag.
	 */
	float yPoint = 0;

	private Context m_context;
	private Canvas m_Canvas = null;
	private int m_keduHeight; // 刻度高度

	public MometerView(Context param_context) {
		super(param_context);
		m_context = param_context;
		init();
	}

	/**
	 * Like the context-only constructor, this runs init(), which loads the bitmaps and builds the
	 * offscreen canvas.
	 */
	public MometerView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		m_context = context;
		init();
	}

	private void init() {

		m_move = BitmapFactory.decodeResource(getResources(), R.drawable.mometer_blue);
		m_color = BitmapFactory.decodeResource(getResources(), R.drawable.mometer_color);
		m_light = BitmapFactory.decodeResource(getResources(), R.drawable.mometer_light);
		m_fuhao = BitmapFactory.decodeResource(getResources(), R.drawable.mometer_fuhao);
		m_width = m_light.getWidth();
		m_height = m_light.getHeight();
		Log.d(TAG, "move  size = " + m_move.getWidth() + " , " + m_move.getHeight());
		LogUtil.d("light size = " + m_width + " , " + m_height);

		// 注意以下坐标点是左上角的坐标
		m_colorX = m_width / 8;
		m_colorY = (m_height - m_color.getHeight()) / 4;
		LogUtil.d("colorXY = " + m_colorX + " , " + m_colorY);

		// clip相当于右下角的坐标点
		m_clipX = m_colorX + m_move.getWidth();
		m_clipY = m_colorY + m_move.getHeight();
		// Overwrites the value just computed with a temperature-derived height. For example, with
		// an overlay 180 px high and 24 degrees this gives 180 - 14*180/90 = 152, so the overlay
		// covers 152 px and 28 px of colour show.
		m_clipY = m_move.getHeight() - (m_temperature - 10) * m_move.getHeight() / 90;

		LogUtil.d("clipXY = " + m_clipX + " , " + m_clipY);

		// 温度文字区域数字所占宽度
		int nTextSize = m_width / 3;

		m_paint = new Paint();
		m_paint.setColor(0xFF555555);
		m_paint.setTextSize(nTextSize);
		m_paint.setAntiAlias(true);
		// With nTextSize one third of the light width, the text column is two digit widths wide.
		m_nMaxWidth = m_light.getWidth() + nTextSize * 2 + m_fuhao.getWidth();
		m_nMaxHeight = m_light.getHeight();

		m_bmpCanvas = Bitmap.createBitmap(m_nMaxWidth, m_nMaxHeight, Bitmap.Config.ARGB_8888);
		m_Canvas = new Canvas();
		m_Canvas.setBitmap(m_bmpCanvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint pt = new Paint();
		pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// CLEAR mode wipes the reused offscreen bitmap to transparent, so the previous frame does
		// not show through.
		m_Canvas.drawPaint(pt);
		m_Canvas.drawBitmap(m_color, m_colorX, m_colorY, m_paint);
		// 剪切区域,显示上下滑动条刻度区域
		m_Canvas.save();
		// Only the top m_clipY pixels of the overlay are drawn. A smaller m_clipY shows more of
		// the colour scale underneath.
		m_Canvas.clipRect(m_colorX, m_colorY, m_clipX, m_colorY + m_clipY);
		m_Canvas.drawBitmap(m_move, m_colorX, m_colorY, m_paint);
		m_Canvas.restore();

		// 温度背景alpha图及文字.
		m_Canvas.clipRect(0, 0, m_nMaxWidth, m_nMaxHeight);
		m_Canvas.drawBitmap(m_light, m_colorX, m_colorY, m_paint);
		// The number is drawn just right of the light image, with its baseline at half the image
		// height.
		m_Canvas.drawText(String.valueOf(m_temperature), m_light.getWidth(), m_light.getHeight() >> 1, m_paint);
		m_Canvas.drawBitmap(m_fuhao, m_nMaxWidth - m_fuhao.getWidth(),
				(m_light.getHeight() >> 1) - (m_fuhao.getHeight() >> 1), m_paint);

		// Scales the whole gauge to the view width with the same factor on both axes. The scaled
		// copy is recycled right after drawing because it is created anew on every frame.
		Bitmap bitmap = resizeBitmap(this.m_bmpCanvas, getWidth());
		canvas.drawBitmap(bitmap, 0, 0, m_paint);
		bitmap.recycle();
	}

	// 设置温度值
	public void setTemperature(int param_temperature) {
		// Only values from 11 to 99 are accepted; 10, 100 and anything outside are silently
		// ignored.
		if (param_temperature > 10 && param_temperature < 100) {
			m_temperature = param_temperature;
			m_clipY = m_move.getHeight() - (m_temperature - 10) * m_move.getHeight() / 90;
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yPoint = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:

			Log.d("MotionEvent", "event = MotionEvent.ACTION_MOVE");
			float yPointMove = event.getY();
			float iconH = m_move.getHeight();
			// Each move event shifts the clip by exactly 1 px, however far the finger moved.
			// Dragging up shrinks the overlay and raises the temperature.
			if (yPointMove < yPoint) {
				if (m_clipY > 0) {
					m_clipY -= 1;
					LogUtil.d("clip+Y = " + m_clipY + " , " + iconH);
					// This is the inverse of the clip formula, so m_clipY from 0 to the overlay
					// height maps to 100 down to 10. For example, 152 of 180 gives 28*90/180 + 10
					// = 24.
					m_temperature = (m_move.getHeight() - m_clipY) * 90 / m_move.getHeight() + 10;
					postInvalidate();
				}
			} else {
				if (m_clipY < m_move.getHeight()) {
					m_clipY += 1;
					LogUtil.d("clip+Y = " + m_clipY + " , " + iconH);
					m_temperature = (m_move.getHeight() - m_clipY) * 90 / m_move.getHeight() + 10;
					postInvalidate();
				}
			}
			yPoint = yPointMove;
			break;
		default:
			break;
		}
		// All touch events are consumed, so the move events that follow keep arriving here.
		return true;
	}

	/**
	 * Scales uniformly by w divided by the source width, which preserves the aspect ratio. It
	 * returns null for a null bitmap.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int w) {
		Bitmap newbmp = null;
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int newWidth = w;
			float scaleWidth = ((float) newWidth) / width;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleWidth);// 长和宽放大缩小的比例
			newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

		}
		return newbmp;
	}
}
