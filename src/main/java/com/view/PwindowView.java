/*
 * Draws a sliding panel over a background picture, composing each frame into an offscreen bitmap
 * the size of the background and then scaling it to the view. m_nShowHeight, kept between 0 and
 * the panel bitmap's height, is how far the panel is drawn shifted upward, and vertical drags
 * change it directly. open and close start a background thread that steps it by 23 px every 500 ms
 * and posts redraws, while stop, a new touch or a newer animation thread make the running one end
 * at its next check.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixlalia.R;

public class PwindowView extends View
{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	private Bitmap m_bmpBg = null; // 全背景图
	private Bitmap m_bmpSlide = null; // 拉窗抽屉背景图
	private Bitmap m_bmpSlideTop = null; // 拉窗抽屉Bar图
	private Bitmap m_bmpCanvas = null; // 画布
	/**
	 * Upward shift of the panel in pixels; volatile because animation threads write it while the
	 * UI thread reads it.
	 */
	private volatile int m_nShowHeight = 0;
	private float m_yPoint = 0.f; // 触屏坐标起始
	private volatile boolean m_bIsOpening = false; // 标志着打开的动作
	private volatile boolean m_bIsCloseing = false; // 标志着关闭的动作
	/**
	 * Most recently started animation thread; an older thread that no longer matches it stops.
	 */
	private Thread m_animThread = null;
	private boolean m_bIsInit = true;
	private Canvas m_canvas = null;
	private Paint m_paint = null;
	private Context m_context = null;
	
	public PwindowView(Context context) 
	{
		super(context);
		m_context = context;
		init();
	}

	public PwindowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		init();
	}
	/**
	 * 初始化内容背景，窗帘背景，标签背景，画布，画笔，画布颜色，显示大小
	 */
	private void init()
	{
		m_bmpBg = BitmapFactory.decodeResource(getResources(), R.drawable.dev_out_bg2);
		m_bmpSlide = BitmapFactory.decodeResource(getResources(), R.drawable.dev_pwindow_bg);
		m_bmpSlideTop = BitmapFactory.decodeResource(getResources(), R.drawable.dev_pwindow_top);
		
		// Offscreen frame sized to the background, so all composition happens at the background's
		// own resolution.
		m_bmpCanvas = Bitmap.createBitmap(m_bmpBg.getWidth(), m_bmpBg.getHeight(), Bitmap.Config.ARGB_8888);
		m_paint = new Paint();
		m_paint.setColor(Color.WHITE);
		m_paint.setAntiAlias(true);
		
		m_canvas = new Canvas();
		m_canvas.setBitmap(m_bmpCanvas);
		m_nShowHeight = 0;
	}
	
	/*
	 * 画出背景图的容器，清除画布的颜色。
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Paint paint = new Paint();
		// CLEAR mode wipes the offscreen bitmap to transparent so nothing from the previous panel
		// position remains.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		m_canvas.drawPaint(paint);
		// 画背景图片
		m_canvas.drawBitmap(m_bmpBg, 0, 0, m_paint);
		// 画面本片隐藏的矩形区域，但要求展开的部分在背景图之内
		m_canvas.save();
		// The clip confines the panel to its own size, starting 10 px below the top.
		m_canvas.clipRect(0, 10, m_bmpSlide.getWidth(), m_bmpSlide.getHeight());
		// At the panel's full height the drawing is shifted entirely above the clip, so none of it
		// shows.
		m_canvas.drawBitmap(m_bmpSlide, 0, -m_nShowHeight, m_paint);
		m_canvas.restore();

		// 画面本片Bar部分的矩形区域，要求始终显示在前端
		m_canvas.clipRect(0, 0, m_bmpBg.getWidth(), m_bmpBg.getHeight());
		m_canvas.drawBitmap(m_bmpSlideTop, 0, 0, m_paint);
		
		// A new scaled bitmap is made on every draw to fit the view's current size.
		Bitmap bitmap = resizeBitmap(m_bmpCanvas, getWidth(), getHeight());
		// 画面本视窗
		canvas.drawBitmap(bitmap, 0, 0, m_paint);
	}
	
	public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {  
        int width = bitmap.getWidth();  
        int height = bitmap.getHeight();  
        // 计算缩放比例  
        float scaleWidth = ((float) newWidth) / width;  
        float scaleHeight = ((float) newHeight) / height;  
        // 取得想要缩放的matrix参数  
        Matrix matrix = new Matrix();  
        matrix.postScale(scaleWidth, scaleHeight);  
        // 得到新的图片  
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,  
                true);  
        return newbm;  
    } 

	/*
	 * 下拉事件出发的时间，根据手指坐标展开图片。
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Clearing both flags under the lock makes any running animation thread exit at its
			// next check, so the finger takes over.
			synchronized (this)
			{
				m_bIsCloseing = false;
				m_bIsOpening = false;
			}
			m_yPoint = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			Log.d(TAG, "Move location = " + m_nShowHeight);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getY() < m_yPoint) 
			{ // small
				if (m_nShowHeight < m_bmpSlide.getHeight())
				{
					// Compound assignment truncates to int: a rise from 300 to 280.6 adds 19.
					m_nShowHeight += (m_yPoint - event.getY());
					if (m_nShowHeight > m_bmpSlide.getHeight())
					{
						m_nShowHeight = m_bmpSlide.getHeight();
					}
					this.postInvalidate();
				}
			} 
			else
			{ // large
				if (m_nShowHeight > 0)
				{
					m_nShowHeight -= (event.getY() - m_yPoint);
					if (m_nShowHeight < 0)
					{
						m_nShowHeight = 0;
					}
					this.postInvalidate();
				}
			}
			// Moving the reference to the current Y makes each move apply only the distance since
			// the previous event.
			m_yPoint = event.getY();
			break;
		}
		
		// Always true so this view receives the rest of the gesture.
		return true;
	}

	/**
	 * 拉窗打开方法，每次值增加
	 */
	public synchronized void open()
	{
		if (!m_bIsOpening)
		{
			m_bIsCloseing = false;
			m_bIsOpening = true;
			// Replacing the thread reference makes any previous animation thread break out at its
			// next locked check.
			m_animThread = new Thread()
			{
				public void run()
				{
					while (m_nShowHeight < m_bmpSlide.getHeight() && m_bIsOpening)
					{
						synchronized (PwindowView.this)
						{
							if (m_animThread != this || !m_bIsOpening)
							{
								break;
							}
							// Fixed step: from 0 with a 100 px panel the values are 23, 46, 69, 92
							// and then 100, five steps of 500 ms each.
							m_nShowHeight += 23;	
							if (m_nShowHeight > m_bmpSlide.getHeight())
							{
								m_nShowHeight = m_bmpSlide.getHeight();
							}
						}
						postInvalidate();
						try
						{
							Thread.sleep(500);
						} 
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					synchronized (PwindowView.this)
					{
						// Only the current thread clears the flag, so an animation started after
						// this one is not cancelled.
						if (m_animThread == this)
						{
							m_bIsOpening = false;
						}
					}
				}
			};
			m_animThread.start();
		}
	}

	/**
	 * 拉窗关闭方法，每次值减小
	 */
	public synchronized void close()
	{
		if (!m_bIsCloseing)
		{
			m_bIsOpening = false;
			m_bIsCloseing = true;
			m_animThread = new Thread()
			{
				public void run()
				{
					while (m_nShowHeight > 0 && m_bIsCloseing)
					{
						synchronized (PwindowView.this)
						{
							if (m_animThread != this || !m_bIsCloseing)
							{
								break;
							}
							m_nShowHeight -= 23;
							if (m_nShowHeight < 0)
							{
								m_nShowHeight = 0;
							}
						}
						postInvalidate();
						try
						{
							Thread.sleep(500);
						} 
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					synchronized (PwindowView.this)
					{
						if (m_animThread == this)
						{
							m_bIsCloseing = false;
						}
					}
				}
			};
			m_animThread.start();
		}
	}

	/**
	 * 停止开/收操作
	 */
	public synchronized void stop()
	{
		// Threads are not interrupted; a running one notices only after its current 500 ms sleep.
		m_bIsCloseing = false;
		m_bIsOpening = false;
	}
}
