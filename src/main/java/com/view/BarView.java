/*
 * Draws a horizontal bar as two bitmaps scaled to the view's width. The top bitmap is shown from
 * the left edge up to a fill position that the user sets by touching and dragging. onDraw stores
 * the bar's drawn bounds in m_rect, and onTouchEvent uses that rectangle to decide whether a touch
 * starts a drag. While dragging, each move sets the fill position to the finger's x and redraws.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlalia.R;

public class BarView extends View {
	private Context m_context;
	private static int SWATCH_WIDTH = 150;
	private static final int VIEW_POS_X = 0;
	private static final int VIEW_POS_Y = 0;  
	private static int VIEW_DIM = (SWATCH_WIDTH * 2);  
	private static int VIEW_RADIUS = VIEW_DIM / 2;
	private static int VIEW_CENTER_X = VIEW_RADIUS;
	private static int VIEW_CENTER_Y = VIEW_RADIUS;
	/**
	 * Fill edge in view pixels: the top bitmap shows from x = 0 up to this value, so 0 shows only
	 * the background.
	 */
	private float m_locate = 0;
	private boolean m_bIsDragging = false;
	private Bitmap m_bmpBg,m_bmpTop;
	private Rect m_rect;
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	private Paint m_paint;
	
	private static final float PI = 3.1415927f;
	
	public BarView(Context context) {
		super(context);
		m_rect = new Rect();
		m_paint = new Paint();
		InitView();
	}

	
	public BarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_rect = new Rect();
		m_paint = new Paint();
		InitView();
	}
	public BarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_rect = new Rect();
		m_paint = new Paint();
		InitView();
	}
	private void InitView(){
		m_bmpBg = BitmapFactory.decodeResource(getResources(), R.drawable.warm_white_bar);
		m_bmpTop = BitmapFactory.decodeResource(getResources(), R.drawable.warm_yellow_bar);
		m_paint.setColor(Color.WHITE);
		m_paint.setAntiAlias(true);	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The height keeps the background's aspect ratio at the view's width; e.g. a 300x30 bitmap
		// in a 600-px-wide view gives a 600x60 bar. This rect is also the touch hit area.
		m_rect.set(0, 0, this.getWidth(),this.getWidth()*m_bmpBg.getHeight()/m_bmpBg.getWidth());
		canvas.drawBitmap(resizeBitmap(m_bmpBg, this.getWidth(),this.getWidth()*m_bmpBg.getHeight()/m_bmpBg.getWidth()), 0, 0, m_paint);
		canvas.save();
		// Clipping to x < m_locate limits the top layer to the filled part, and save/restore keeps
		// that clip from affecting any later drawing.
		canvas.clipRect(0, 0, m_locate,this.getWidth()*m_bmpBg.getHeight()/m_bmpBg.getWidth());
		canvas.drawBitmap(resizeBitmap(m_bmpTop, this.getWidth(),this.getWidth()*m_bmpBg.getHeight()/m_bmpBg.getWidth()), 0, 0, m_paint);
		canvas.restore();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean bUpdate = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:	
			float xpos = event.getX(); 
	        float ypos = event.getY();  
			// m_rect only gets a size during onDraw, so a touch before the first draw never starts
			// a drag.
			boolean isInCircle = m_rect.contains(round(xpos), round(ypos));
			m_bIsDragging = isInCircle;
			if(isInCircle){			
				m_locate = xpos;
				bUpdate = true;
			}
			// fall through
		case MotionEvent.ACTION_MOVE:	
			// Runs for both DOWN and MOVE; a DOWN inside the bar has already set m_bIsDragging, so
			// the fill follows the finger from the first touch.
			if(m_bIsDragging){
				m_locate = event.getX();
				bUpdate = true;
			}
			if(bUpdate){
				invalidate();
			}
			break;
		}
		// Consuming every event, even a DOWN outside the bar, keeps the MOVE events for that
		// gesture coming to this view.
		return true;
	}
	
	private int round(double dx){
		return (int)Math.round(dx);
	}
	
	

	/**
	 * Returns null for a null input; otherwise it scales each axis by target/source, e.g. 300 to
	 * 600 wide is a factor of 2.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		Bitmap newbm = null;
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int w = newWidth;
			int h = newHeight;
			float scaleWidth = ((float) w) / width;
			float scaleHeight = ((float) h) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		return newbm;
	}

}
