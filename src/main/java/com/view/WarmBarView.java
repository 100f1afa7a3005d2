/*
 * Draws a horizontal slider from two bitmaps: the background bar is drawn in full and the top bar
 * only up to the last touched x position, so pressing and dragging sets how much of it shows. The
 * view sizes itself to the background bitmap, and the same bounds decide whether a press starts a
 * drag.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlalia.R;

// 色调控件
public class WarmBarView extends View
{
    private final String     TAG            = "SmartMonitor_" + getClass().getSimpleName();

    private Context          m_context;

    private static final int VIEW_POS_X     = 0;
    private static final int VIEW_POS_Y     = 0;
    private static int       SWATCH_WIDTH   = 150;
    private static int       VIEW_DIM       = SWATCH_WIDTH * 2;
    private static int       VIEW_RADIUS    = VIEW_DIM / 2;
    private static int       VIEW_CENTER_X  = VIEW_RADIUS;
    private static int       VIEW_CENTER_Y  = VIEW_RADIUS;

    private Bitmap           m_bmpBg; // 背景
    private Bitmap           m_bmpTop; // 顶部种子

    private static final float    PI             = 3.1415927f;

    private float            m_locate       = 0.0f;

    private boolean          m_dragging     = false;

    private Paint            m_paint        = new Paint();

    private Rect             m_rect         = new Rect();

    /**
     * 创建视图
     * @param context 环境
     */
    public WarmBarView(Context context)
    {
        super(context);
        InitView();        
    }

    /**
     * 创建视图
     * @param context 环境
     * @param attrs 属性
     */
    public WarmBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        InitView();
    }

    /**
     * 创建视图
     * @param context 环境
     * @param attrs 属性
     * @param defStyle 风格
     */
    public WarmBarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        InitView();
    }

    private void InitView()
    {
        // 图片资源
        m_bmpBg = BitmapFactory.decodeResource(getResources(), R.drawable.warm_white_bar);
        // Overwrites the static SWATCH_WIDTH with the bitmap width on every construction, so all
        // instances share the latest value.
        SWATCH_WIDTH = m_bmpBg.getWidth();
        m_bmpTop = BitmapFactory.decodeResource(getResources(), R.drawable.warm_yellow_bar);
        // 按压区域(区域判断)
        m_rect.set(0, 0, m_bmpBg.getWidth(), m_bmpBg.getHeight());
        // 画笔
        m_paint.setColor(Color.WHITE);
        m_paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // 背景
        canvas.drawBitmap(m_bmpBg, 0, 0, m_paint);
        // 种子
        canvas.save();
        // Clipping to [0, m_locate] reveals the top bitmap from the left edge; with m_locate at
        // its starting 0, none of it shows.
        canvas.clipRect(0, 0, m_locate, m_bmpBg.getHeight());
        canvas.drawBitmap(m_bmpTop, 0, 0, m_paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean in = false;
        // Every event returns true, so the view receives the rest of the gesture even when the
        // press misses the bar.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                {
                    float x = event.getX();
                    float y = event.getY();
                    // The touch point is rounded to whole pixels, e.g. 12.5 becomes 13, before the
                    // bounds test; a press outside clears m_dragging so later moves are ignored.
                    boolean inRect = m_rect.contains(round(x), round(y)); //判断按下点是否在区域内
                    m_dragging = inRect;
                    if (inRect)
                    {
                        m_locate = x;
                        in = true;
                    }
                }
                // 按下后继续执行下面的重绘
            case MotionEvent.ACTION_MOVE:
                // Reached both by fall-through from ACTION_DOWN and on real moves; x is pinned to
                // the bar width, e.g. with width 200 an x of -5 becomes 0 and 250 becomes 200.
                if (m_dragging)
                {
                    m_locate = pin(event.getX(), m_bmpBg.getWidth());
                    in = true;
                }
                if (in)
                {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }

        return true;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Both measure specs are ignored; the view always takes the background bitmap's size.
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    // 得到控件的宽
    private int measureWidth(int measureSpec)
    {
        return m_bmpBg.getWidth();
    }

    // 得到控件的高
    private int measureHeight(int measureSpec)
    {
        return m_bmpBg.getHeight();
    }

    private int round(double x)
    {
        return (int) Math.round(x);
    }

    /**
     * Clamps n into [0, max]; values already inside are returned unchanged.
     */
    private float pin(float n, float max)
    {
        if (n < 0)
        {
            return 0f;
        }
        else if (n > max)
        {
            return max;
        }
        else
        {
            return n;
        }
    }
}
