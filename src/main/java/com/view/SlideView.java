/*
 * Draws a slide-to-unlock bar: a text label with a gradient stripe sweeping across it, and a
 * slider bitmap that follows the finger horizontally. A handler loop shifts the gradient's local
 * matrix and redraws every DRAW_INTERVAL ms. A touch down pauses that loop. On release, a
 * ValueAnimator carries m_fMoveX either to the track end, which notifies
 * OnSlideListener.unlockFinish, or back to 0, which restarts the loop. The track length is
 * computed in onDraw from the view's size, so touch handling and animation depend on a draw having
 * happened first.
 */
package com.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ixlalia.R;

/**
 * 滑动解锁
 *
 */
public class SlideView extends View {

	//属性变量
	private String m_strText;
	private int m_s32TextSize;
	private int m_s32TextLeft;
	private int m_s32TextTop;
	private int m_s32Slider;
	private Bitmap m_bmpSlider;
	private int m_s32SliderLeft;
	private int m_s32SliderTop;
	/**
	 * Hit area for starting a drag, at the slider's rest position; it is rebuilt when the bitmap
	 * is rescaled and never moves with m_fMoveX.
	 */
	private Rect m_s32SliderRect;
	/**
	 * Release speed in pixels per second that completes a slide, and also the lowest speed
	 * startAnimator will animate at.
	 */
	private float m_fEffectiveVelocity;
	
	//常量
	private static final int MSG_REDRAW = 1;
	private static final int STEP_LENGTH = 5;
	private static final int DRAW_INTERVAL = 50;
	
	//变量
	private int m_s32SlidableLength;//可以滑动的最大长度
	private int m_s32MaxVelocity;//最大速率
	private int[] m_arrayGradientColors;//渐变色数组，用于文字渐变
	private LinearGradient m_gradient;//渐变色
	private ValueAnimator m_valueAnimator;//属性动画
	private Interpolator m_interpolator;//内插补器
	private Matrix m_matrix;//矩阵
	/**
	 * Horizontal shift in pixels applied to the gradient on each tick; wraps to 0 once it passes
	 * the slidable length.
	 */
	private int m_s32GradientIndex;//渐变的矩阵下标
	private float m_fDensity;
	
	//手势相关变量
	private VelocityTracker m_velocityTracker;//速率追踪
	private float m_fStartX;
	private float m_fStartY;
	private float m_fLastX;
	/**
	 * Current slider offset from rest, shared by touch handling, the animator and onDraw.
	 */
	private float m_fMoveX;//手指移动的距离
	private int m_s32EffectiveLength;//有效长度，手指移动超过该长度，将直接完成滑动
	
	//画笔等
	private Paint m_paint;
	
	//回调监听
	private OnSlideListener m_onSlideListener;
	
	/**
	 * Handler
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what) {
			case MSG_REDRAW:
				// Translating the shader's matrix moves the mirrored stripe across the text
				// without rebuilding the gradient. Example: at density 2 the index advances 10 px
				// per tick, or 200 px per second.
				m_matrix.setTranslate(m_s32GradientIndex, 0);
				m_gradient.setLocalMatrix(m_matrix);
				invalidate();
				m_s32GradientIndex += (STEP_LENGTH * m_fDensity);
				
				// Until the first onDraw sets m_s32SlidableLength it is 0, so the index resets
				// every tick and the stripe stays still.
				if(m_s32GradientIndex > m_s32SlidableLength) {
					m_s32GradientIndex = 0;
				}
				
				// Re-posting keeps the loop running; stopping it means removing pending MSG_REDRAW
				// messages.
				m_handler.sendEmptyMessageDelayed(MSG_REDRAW, DRAW_INTERVAL);
				break;
			}
		}
	};
	
	/**
	 * 初始化
	 * @param context           Context
	 * @param attrs             AttributeSet
	 */
	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//配置信息
		ViewConfiguration configuration = ViewConfiguration.get(context);
		m_s32MaxVelocity = configuration.getScaledMaximumFlingVelocity();
		m_interpolator = new AccelerateDecelerateInterpolator();
		m_fDensity = getResources().getDisplayMetrics().density;
		
		this.setClickable(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		// Attributes are read by position in the SlideView styleable array, so the indices must
		// match its declared order; absent ones fall back to dimension resources.
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.SlideView);
		m_strText = typeArray.getString(1);
		m_s32TextSize = typeArray.getDimensionPixelSize(2, getResources().getDimensionPixelSize(R.dimen.mask_text_size));
		m_s32TextLeft = typeArray.getDimensionPixelSize(3, getResources().getDimensionPixelSize(R.dimen.mask_text_margin_left));
		m_s32TextTop = typeArray.getDimensionPixelSize(4, getResources().getDimensionPixelSize(R.dimen.mask_text_margin_top));
		m_s32Slider = typeArray.getResourceId(0, R.drawable.ic_launcher);
		m_s32SliderLeft = typeArray.getDimensionPixelSize(5, getResources().getDimensionPixelSize(R.dimen.slider_margin_left));
		m_s32SliderTop = typeArray.getDimensionPixelSize(6, getResources().getDimensionPixelSize(R.dimen.slider_margin_top));
		// The intrinsic size is used only until the first draw rescales the bitmap to a square of
		// the view's height.
		m_bmpSlider = BitmapFactory.decodeResource(getResources(), m_s32Slider);
		m_s32SliderRect = new Rect(m_s32SliderLeft, m_s32SliderTop, m_s32SliderLeft + m_bmpSlider.getWidth(), m_s32SliderTop + m_bmpSlider.getHeight());
		m_fEffectiveVelocity = typeArray.getDimensionPixelSize(9, getResources().getDimensionPixelSize(R.dimen.effective_velocity));
		typeArray.recycle();
		
		
		//变量
		m_arrayGradientColors = new int[]{Color.argb(255, 120, 120, 120), Color.argb(255, 120, 120, 120), Color.argb(255, 255, 255, 255)};
		// The stripe spans 100 dp, grey for the first 70 percent then shading to white, and is
		// mirrored so repeats form a moving highlight.
		m_gradient = new LinearGradient(
				0, 0, 100 * m_fDensity, 0, m_arrayGradientColors, new float[]{0, 0.7f, 1},
				Shader.TileMode.MIRROR);
		m_s32GradientIndex = 0;
		m_paint = new Paint();
		m_matrix = new Matrix();
		
		//初始化
		m_paint.setTextSize(m_s32TextSize);
		// Starts the shimmer before attachment; onAttachedToWindow clears and re-posts so only one
		// loop runs.
		m_handler.sendEmptyMessageDelayed(MSG_REDRAW, DRAW_INTERVAL);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int s32Width = measureWidth(widthMeasureSpec);
		// Height is a quarter of the chosen width whatever the height spec says, e.g. 800 px wide
		// gives 200 px tall.
		int s32Height = s32Width / 4;
		
		setMeasuredDimension(s32Width, s32Height);
	}
	
	/**
	 * 测量视图宽度
	 * @param measureSpec       测量说明
	 * @return                  视图的宽度
	 */
	private int measureWidth(int measureSpec) {
		// The screen width is used when the spec is UNSPECIFIED; AT_MOST caps it and EXACTLY
		// replaces it.
		int s32Result = getResources().getDisplayMetrics().widthPixels;
		
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		
		//根据模式获取相关数据
		if(mode == MeasureSpec.EXACTLY) {
			s32Result = size;
		}
		else if(mode == MeasureSpec.AT_MOST) {
			s32Result = Math.min(s32Result, size);
		}
		
		return s32Result;
	}

	/**
	 * 设置解锁监听
	 * @param onSlideListener    解锁监听
	 */
	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.m_onSlideListener = onSlideListener;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps the message queued by the constructor from becoming a second
		// self-posting loop.
		m_handler.removeMessages(MSG_REDRAW);
		m_handler.sendEmptyMessageDelayed(MSG_REDRAW, DRAW_INTERVAL);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		m_handler.removeMessages(MSG_REDRAW);
		super.onDetachedFromWindow();
	}
	
	/**
	 * onDraw
	 * @param canvas             画布
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Runs on the first draw and again if the height changes. Example: an 800 by 200 view
		// gives a slidable length of 600 and an effective length of 580.
		if(m_bmpSlider.getHeight() != getHeight()) {
			//可以滑动的最大长度
			m_s32SlidableLength = getWidth() - getHeight();
			m_s32EffectiveLength = m_s32SlidableLength - 20;
			
			// With a left margin of 0, the square slider reaches the right edge exactly after
			// moving the full slidable length.
			m_bmpSlider = resizeBitmap(m_bmpSlider, getHeight(), getHeight());
			m_s32SliderRect = new Rect(m_s32SliderLeft, m_s32SliderTop, m_s32SliderLeft + m_bmpSlider.getWidth(), m_s32SliderTop + m_bmpSlider.getHeight());
		}
		
		
		// The text paint carries both the moving gradient and the alpha set by touch moves and the
		// animator.
		m_paint.setShader(m_gradient);
		
		//绘制文字
		if(m_strText != null && m_paint != null) {
			canvas.drawText(m_strText, m_s32TextLeft, m_s32TextTop, m_paint);
		}
		
		//绘制滑块
		canvas.drawBitmap(m_bmpSlider, m_s32SliderLeft + m_fMoveX, m_s32SliderTop, null);
	}
	
	/**
	 * 重置
	 */
	public void reset() {
		// Cancelling keeps a running animation from overwriting m_fMoveX after the reset.
		if(m_valueAnimator != null) {
			m_valueAnimator.cancel();
		}
		
		m_fMoveX = 0;
		m_paint.setAlpha(255);
		
		m_handler.removeMessages(MSG_REDRAW);
		// Posts a tick immediately. After a successful slide the loop was left stopped, and this
		// is what restarts it.
		m_handler.sendEmptyMessage(MSG_REDRAW);
	}
	
	/**
	 * 触摸监听
	 * @param event              手势事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean bResult = false;
		
		// m_fStartX/Y hold the last ACTION_DOWN position. A down always enters this branch; later
		// events of that gesture do so only if the down landed on the slider's rest area.
		if(event.getAction() == MotionEvent.ACTION_DOWN || m_s32SliderRect.contains((int)m_fStartX, (int)m_fStartY)) {
			acquireVelocityTrackerAndAddMovement(event);
			
			int s32Action = event.getAction();
			switch(s32Action) {
			case MotionEvent.ACTION_DOWN:
				m_fStartX = event.getX();
				m_fStartY = event.getY();
				m_fLastX = m_fStartX;
				// Pauses the shimmer while the finger is down.
				m_handler.removeMessages(MSG_REDRAW);
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				//获取当前速率
				m_velocityTracker.computeCurrentVelocity(1000, m_s32MaxVelocity);
				float velocityX = m_velocityTracker.getXVelocity();
				
				// Completes when the drag passes the effective length or a rightward release beats
				// m_fEffectiveVelocity. Example: with length 580, a 590 px drag completes even at
				// zero speed.
				if(m_fLastX - m_fStartX > m_s32EffectiveLength || velocityX > m_fEffectiveVelocity) {//解锁成功
					this.startAnimator(m_fLastX - m_fStartX, m_s32SlidableLength, velocityX, true);
				}
				else {//解锁失败
					this.startAnimator(m_fLastX - m_fStartX, 0, velocityX, false);
					
					// Only the failed case restarts the shimmer here.
					m_handler.sendEmptyMessageDelayed(MSG_REDRAW, DRAW_INTERVAL);
				}
				
				releaseVelocityTracker();
				break;
				
			case MotionEvent.ACTION_MOVE:
				m_fLastX = event.getX();
				if(m_fLastX > m_fStartX) {
					// Fades text three times faster than the drag in dp. Example: density 2 and a
					// 100 px drag give 255 - 150 = 105; from 170 px on, alpha is 0.
					int alpha = (int) (255 - (m_fLastX - m_fStartX) * 3 / m_fDensity);
					
					if(alpha > 1) {
						m_paint.setAlpha(alpha);
					}
					else {
						m_paint.setAlpha(0);
					}
					
					// Clamps to the track end and pulls m_fLastX back, so the release distance
					// never exceeds the slidable length.
					if(m_fLastX - m_fStartX > m_s32SlidableLength) {
						m_fLastX = m_fStartX + m_s32SlidableLength;
						m_fMoveX = m_s32SlidableLength;
					}
					else {
						m_fMoveX = (int)(m_fLastX - m_fStartX);
					}
				}
				else {
					// Dragging left of the start pins the slider at rest.
					m_fLastX = m_fStartX;
					m_fMoveX = 0;
				}
				this.invalidate();
				break;
			}
			bResult = super.onTouchEvent(event);
		}
		else {
			if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// Restarts the shimmer paused by a down that missed the slider.
				m_handler.sendEmptyMessageDelayed(MSG_REDRAW, DRAW_INTERVAL);
			}
			bResult = super.onTouchEvent(event);
		}
		return bResult;
	}
	
	/**
	 * 开始滑动动画
	 * @param start              滑动的开始像素
	 * @param end                滑动的结束像素
	 * @param velocity           手指移动的速度
	 * @param bIsRightMoving     手指滑动的方向，true为向右滑动，false为向左滑动
	 */
	private void startAnimator(float start, float end, float velocity, boolean bIsRightMoving) {
		//动画执行时间
		velocity = velocity < m_fEffectiveVelocity ? m_fEffectiveVelocity : velocity;
		// Time to cover the remaining distance at that speed. Example: 300 to 600 at 1500 px/s
		// gives 200 ms.
		int duration = (int) (Math.abs(end - start) * 1000 / velocity);
		
		//滑动动画
		m_valueAnimator = ValueAnimator.ofFloat(start, end);
		m_valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				m_fMoveX = (Float)animation.getAnimatedValue();
				// Same fade as during the drag, so animating back to 0 restores alpha to 255.
				int alpha = (int) (255 - m_fMoveX * 3 / m_fDensity);
				if(alpha > 1) {
					m_paint.setAlpha(alpha);
				}
				else {
					m_paint.setAlpha(0);
				}
				invalidate();
			}
		});
		m_valueAnimator.setDuration(duration);
		m_valueAnimator.setInterpolator(m_interpolator);
		// Only a completing slide registers the listener that reports unlockFinish when the
		// animation ends.
		if(bIsRightMoving) {
			m_valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					if(m_onSlideListener != null) {
						m_onSlideListener.unlockFinish();
					}
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {}
			});
		}
		m_valueAnimator.start();
	}
	
	/**
	 * 初始化速率监控器并装载手势事件
	 */
	private void acquireVelocityTrackerAndAddMovement(MotionEvent event) {
		// Obtained on the first event of a gesture and recycled on up or cancel, so each gesture
		// starts with empty history.
		if (m_velocityTracker == null) {
			m_velocityTracker = VelocityTracker.obtain();
		}
		m_velocityTracker.addMovement(event);
	}
	
	/**
	 * 销毁速率监控器
	 */
	private void releaseVelocityTracker() {
		if (m_velocityTracker != null) {
			m_velocityTracker.recycle();
			m_velocityTracker = null;
		}
	}
	
	/**
	 * 重新设置Bitmap的宽度和高度
	 * @param bitmap             要变更大小的Bitmap对象
	 * @param s32W               新的宽度值，单位像素
	 * @param s32H               新的高度值，单位像素
	 * @return                   新的Bitmap对象
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int s32W, int s32H) {
		// Returns null for null input; otherwise returns a filtered copy scaled to exactly the
		// requested size, ignoring aspect ratio. Example: 100 by 50 to 200 by 200 scales by 2 and
		// 4.
		Bitmap bitmapResult = null;
		
		if(null != bitmap) {
			//得到Bitmap的宽与高
			int s32Width = bitmap.getWidth();
			int s32Height = bitmap.getHeight();
			
			//定义预转换成的图片的宽度和高度
			int s32NewWidth = s32W;
			int s32NewHeight = s32H;
			
			float fScaleWidth   = ((float)s32NewWidth) / s32Width;
			float fScaleHeight  = ((float)s32NewHeight) / s32Height;
			
			//创建操作图片用的Matrix对象
			Matrix matrix = new Matrix();
			//缩放图片动作
			matrix.postScale(fScaleWidth, fScaleHeight);
			
			bitmapResult = Bitmap.createBitmap(bitmap, 0, 0, s32Width, s32Height, matrix, true);
		}
		return bitmapResult;
	}
	
	/**
	 * 解锁监听
	 *
	 */
	public interface OnSlideListener {
		public void unlockFinish();
	}
}
