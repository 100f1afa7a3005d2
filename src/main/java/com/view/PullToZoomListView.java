/*
 * Adds a full-width header image to a ListView that stretches when the user drags down while the
 * header is fully shown, and springs back with an eased animation on release or cancel.
 * onTouchEvent turns finger movement into a damped scale factor, clamped between 1 and screen
 * height over header height, and writes it into the header container's layout height.
 * ScalingRunnalable reposts itself to the view's message queue, shrinking that height each frame
 * until the scale is no longer above 1. The view registers itself as its own scroll listener to
 * shift the image for a parallax effect, and forwards scroll callbacks to any listener a caller
 * sets.
 */
package com.view;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.tech.util.LogUtil;

public class PullToZoomListView extends ListView implements AbsListView.OnScrollListener {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**
	 * Marks pointer id, last Y and both scales as unset; reset restores all four to it.
	 */
	private static final int INVALID_VALUE = -1;
	
	/**
	 * Quintic ease-out, (t - 1)^5 + 1: 0 at t = 0, 1 at t = 1 and already 0.96875 at t = 0.5, so
	 * most of the shrink happens early.
	 */
	private static final Interpolator sInterpolator = new Interpolator()
    {
        public float getInterpolation(float input)
        {
            input -= 1.0f;
            return input * input * input * input * input + 1.0f;
        }
    };
    
    private FrameLayout m_headerContainer;
    private ImageView m_ivHeaderImage;
    private ImageView m_ivShadow;
    /**
     * Normal header height in pixels, the reference for every scale factor; set by
     * setHeaderViewSize and, if still 0, by onLayout.
     */
    private int m_s32HeaderHeight;
    private int m_s32ScreenHeight;
    private int m_s32ActivePointerId = INVALID_VALUE;
    private float m_fLastMotionY = INVALID_VALUE;
    /**
     * Header scale at the last move event, where 1 is normal height; carried between moves so each
     * step builds on it.
     */
    private float m_fLastScale = INVALID_VALUE;
    private float m_fMaxScale = INVALID_VALUE;
    private OnScrollListener m_onScrollListener;
    private ScalingRunnalable m_scalingRunnalable;
    
    public PullToZoomListView(Context context) {
    	super(context);
        init(context);
    }

    public PullToZoomListView(Context context, AttributeSet attributeSet) {
    	super(context, attributeSet);
    	init(context);
    }

    public PullToZoomListView(Context context, AttributeSet attributeSet, int paramInt) {
    	super(context, attributeSet, paramInt);
    	init(context);
    }
    
    // Shrinks the header back to its normal height after a pull
    class ScalingRunnalable implements Runnable
    {
        long m_s64Duration;
        float m_fScale;
        long m_s64StartTime;
        /**
         * True when no animation is running; starts true so the first touch has nothing to abort.
         */
        boolean m_bIsFinished = true;

        public void abortAnimation()
        {
            m_bIsFinished = true;
        }

        public boolean isFinished()
        {
            return m_bIsFinished;
        }

        public void run()
        {
            if (m_bIsFinished || m_fScale <= 1.0D)
                return;
            // uptimeMillis advances with real time while the device is awake, so the pace
            // follows wall time.
            float f1 = (float)(SystemClock.uptimeMillis() - m_s64StartTime);
            // Scale falls from the start scale toward 1 along the eased curve: start 2.0 and 100
            // ms into 200 ms gives 2 - 1 * 0.96875 = 1.03125 times the header height. Past the
            // duration the curve exceeds 1, so the scale drops below 1 and the loop ends.
            float f2 = m_fScale - (m_fScale - 1.0F) * PullToZoomListView.sInterpolator.getInterpolation(f1 / (float)m_s64Duration);
            ViewGroup.LayoutParams layoutParams = m_headerContainer.getLayoutParams();
            if (f2 > 1.0F)
            {
                layoutParams.height = (int)(m_s32HeaderHeight * f2);
                m_headerContainer.setLayoutParams(layoutParams);
                // Reposting queues the next frame on the UI thread for as long as the scale stays
                // above 1.
                PullToZoomListView.this.post(this);
                return;
            }
            m_bIsFinished = true;
        }

        public void startAnimation(long animationDuration)
        {
            m_s64StartTime = SystemClock.uptimeMillis();
            m_s64Duration = animationDuration;
            // The start scale is the container's current bottom over the normal height, so the
            // animation begins from wherever the drag left the header.
            m_fScale = ((float)m_headerContainer.getBottom() / m_s32HeaderHeight);
            m_bIsFinished = false;
            PullToZoomListView.this.post(this);
        }
    }
    
    private void endScraling() {
    	m_scalingRunnalable.startAnimation(200L);
    }
    
    private void init(Context context) {
    	//获取屏幕高度
    	DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        m_s32ScreenHeight = metrics.heightPixels;
        
        //整体容器框
        m_headerContainer = new FrameLayout(context);
        //图片
        m_ivHeaderImage = new ImageView(context);
        // A 16:9 header: 1080 px wide gives 9 * 67.5 = 607.5, truncated to 607.
        int s32HeaderHeight = (int) (9.0F * (metrics.widthPixels / 16.0F));
        // Must come after creating the container, because it sets the container's layout params
        // and the reference height.
        setHeaderViewSize(metrics.widthPixels, s32HeaderHeight);
        //阴影
        m_ivShadow = new ImageView(context);
        // The shadow sits along the header's lower edge.
        FrameLayout.LayoutParams shadowParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shadowParams.gravity = Gravity.BOTTOM;
        m_ivShadow.setLayoutParams(shadowParams);
        
        m_headerContainer.addView(m_ivHeaderImage);
        m_headerContainer.addView(m_ivShadow);
        addHeaderView(m_headerContainer);
        m_scalingRunnalable = new ScalingRunnalable();
        // Goes to the superclass because this class overrides setOnScrollListener to store a
        // caller's listener instead; onScroll then does the parallax and forwards to that
        // listener.
        super.setOnScrollListener(this);
    }
    
    private void onSecondaryPointerUp(MotionEvent motionEvent) {
    	// Shifting the action right by 8 extracts the index of the pointer that went up.
    	int s32PointerIndex = motionEvent.getAction() >> 8;
    	// If the tracked pointer goes up, tracking switches to another remaining pointer.
    	if (motionEvent.getPointerId(s32PointerIndex) == m_s32ActivePointerId) {
    		// Only indices 0 and 1 are considered: the replacement is index 1 if index 0 went up,
    		// otherwise index 0.
    		int s32NewIndex = s32PointerIndex == 0 ? 1 : 0;
    		m_fLastMotionY = motionEvent.getY(s32NewIndex);
    		m_s32ActivePointerId = motionEvent.getPointerId(s32NewIndex);
    	}
    }
    
	public ImageView getHeaderView() {
		return m_ivHeaderImage;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
		return super.onInterceptTouchEvent(paramMotionEvent);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Fills in the reference height only when nothing has set it, so a value from
		// setHeaderViewSize is kept.
		if (m_s32HeaderHeight == 0)
			m_s32HeaderHeight = m_headerContainer.getHeight();
	}
	
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// How far the header's bottom sits above its normal position, i.e. how much of the header
		// is scrolled off the top.
		float fHeaderBottomLength = m_s32HeaderHeight - m_headerContainer.getBottom();
		if (fHeaderBottomLength > 0 && fHeaderBottomLength < m_s32HeaderHeight) {
			int s32ScrollBy = (int)(fHeaderBottomLength * 0.65);
			// While the header is partly hidden, the image content moves down by 65 % of the
			// hidden amount, so it scrolls slower than the list: header 600 with bottom 400 hides
			// 200 and scrolls to -130.
			m_ivHeaderImage.scrollTo(0, -s32ScrollBy);
		} else if (m_ivHeaderImage.getScrollY() != 0) {
			m_ivHeaderImage.scrollTo(0, 0);
		}
		if (m_onScrollListener != null) {
			m_onScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		if (m_onScrollListener != null) {
			m_onScrollListener.onScrollStateChanged(absListView, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		LogUtil.d("onTouchEvent = " + motionEvent.getAction());
		// Masking with 0xFF strips the pointer index bits so multi-touch actions match the cases
		// below.
		switch (motionEvent.getAction() & 0xFF) {
		case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_OUTSIDE:
          // A new touch stops any running spring-back so the drag starts from the current height.
          if (!m_scalingRunnalable.isFinished())
            m_scalingRunnalable.abortAnimation();
          m_fLastMotionY = motionEvent.getY();
          m_s32ActivePointerId = motionEvent.getPointerId(0);
          // Float division, e.g. 1920 / 607 gives a max scale of about 3.16. The
          // scale on the next line likewise keeps its fraction.
          m_fMaxScale = ((float)m_s32ScreenHeight / m_s32HeaderHeight);
          m_fLastScale = ((float)m_headerContainer.getBottom() / m_s32HeaderHeight);
          break;
        case MotionEvent.ACTION_UP:
        	reset();
        	endScraling();
        	break;
        case MotionEvent.ACTION_MOVE:
        	// findPointerIndex returns -1 when the tracked id is absent from this event.
        	int pointPosistion = motionEvent.findPointerIndex(m_s32ActivePointerId);
			if (pointPosistion == INVALID_VALUE) {
				Log.e(this.TAG, "Invalid pointerId = " + m_s32ActivePointerId
						+ " in ACTION_MOVE");
			} else {
				// An unset value means no down was recorded for this gesture, so this move only
				// seeds the reference Y.
				if (this.m_fLastMotionY == -1) {
					this.m_fLastMotionY = motionEvent.getY(pointPosistion);
				}
				// Zooming applies only while the header is at or beyond its normal height, i.e.
				// fully visible at the top of the list.
				if (this.m_headerContainer.getBottom() >= m_s32HeaderHeight) {
					ViewGroup.LayoutParams layoutParams = this.m_headerContainer.getLayoutParams();
					// Only half of the change from the last scale is applied, which damps the
					// pull: header 600, last scale 1, bottom 600 and a 120 px drag give (720 / 600
					// - 1) / 2 + 1 = 1.1, so height 660.
					float scale = ((motionEvent.getY(pointPosistion) - this.m_fLastMotionY + this.m_headerContainer.getBottom())
							/ m_s32HeaderHeight - this.m_fLastScale)
							/ 2.0f + this.m_fLastScale;

					// Pushing up at normal size restores the exact height and lets the list scroll
					// as usual.
					if ((this.m_fLastScale <= 1.0D) && (scale < this.m_fLastScale)) {
						layoutParams.height = this.m_s32HeaderHeight;
	    				this.m_headerContainer.setLayoutParams(layoutParams);
	    				return super.onTouchEvent(motionEvent);
	    			}
					this.m_fLastScale = Math.min(Math.max(scale,1.0F),this.m_fMaxScale);
					layoutParams.height = ((int) (m_s32HeaderHeight * this.m_fLastScale));

					if (layoutParams.height < this.m_s32ScreenHeight) 
						this.m_headerContainer.setLayoutParams(layoutParams);
					this.m_fLastMotionY = motionEvent.getY(pointPosistion);
					// Consuming the move keeps the list itself from scrolling while the header
					// stretches.
					return true;
				}
				this.m_fLastMotionY = motionEvent.getY(pointPosistion);
        	}
			break;
        case MotionEvent.ACTION_CANCEL:
        	int s32ActionIndex = motionEvent.getActionIndex();
        	m_fLastMotionY = motionEvent.getY(s32ActionIndex);
        	m_s32ActivePointerId = motionEvent.getPointerId(s32ActionIndex);
        	reset();
        	endScraling();
        	break;
        case MotionEvent.ACTION_POINTER_UP:
        	onSecondaryPointerUp(motionEvent);
        	// Refreshes the reference Y from whichever pointer is now tracked, so the next move
        	// does not jump.
        	m_fLastMotionY = motionEvent.getY(motionEvent.findPointerIndex(m_s32ActivePointerId));
        	break;
		}
		return super.onTouchEvent(motionEvent);
	}
	
	private void reset() {
		this.m_s32ActivePointerId = INVALID_VALUE;
		this.m_fLastMotionY = INVALID_VALUE;
		this.m_fMaxScale = INVALID_VALUE;
		this.m_fLastScale = INVALID_VALUE;
	}
	
	public void setHeaderViewSize(int width, int height) {
		// Null on the first call, before the container has been given params, so new AbsListView
		// params are created with the given size.
		ViewGroup.LayoutParams layoutParams = m_headerContainer.getLayoutParams();
	    if (layoutParams == null)
	    	layoutParams = new AbsListView.LayoutParams(width, height);
	    layoutParams.width = width;
	    layoutParams.height = height;
	    m_headerContainer.setLayoutParams(layoutParams);
	    m_s32HeaderHeight = height;
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.m_onScrollListener = l;
	}
	
	public void setShadow(int resId) {
	    m_ivShadow.setBackgroundResource(resId);
	}
}
