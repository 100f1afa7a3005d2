/*
 * Lays out nine child dots in a square grid and turns one touch gesture into an ordered list of
 * dot ids. Down resets, move adds each newly touched dot, up checks the list against the current
 * mode, and cancel discards it. m_listChoose is the shared state: selectBlock fills it, checkInput
 * reads it, setResultStatus colours its dots, and dispatchDraw joins their centres in the status
 * colour. Result colours stay until the next touch down.
 */
package com.tech.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixlalia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 手势密码: 3x3个圆点, 手指划过的圆点依次选中 (编号1-9, 从左上开始按行计数)
 * 设置模式(setFirstAnswer): 第一次输入后onInputPwd(1), 第二次一致则onSavePwd, 不一致onInputPwd(2)并重新设置
 * 校验模式(setAnswer): 每次输入onGestureEvent(是否匹配), 错误次数用完后onUnmatchedExceedBoundary
 */
public class GestureLockViewGroup extends ViewGroup
{
	/**
	 * Dots per row and per column, so nine dots with ids 1 to 9.
	 */
	private static final int	COUNT				= 3;

	// 圆点状态
	private static final int	STATUS_NO_FINGER	= 0;
	private static final int	STATUS_FINGER_ON	= 1;
	private static final int	STATUS_MATCHED		= 2;
	private static final int	STATUS_WRONG		= 3;

	/**
	 * Index is id - 1, which is how ids from m_listChoose find their view.
	 */
	private GestureLockView[]	m_gestureLockViews;
	/**
	 * Ids in the order the finger reached them; selectBlock keeps each id at most once.
	 */
	private List<Integer>		m_listChoose		= new ArrayList<Integer>();
	private int[]				m_answer;
	/**
	 * Null until the first entry in set mode, and set back to null after a mismatch.
	 */
	private int[]				m_firstAnswer;
	private boolean				m_bIsSetMode;
	/**
	 * Decremented on each wrong entry in verify mode; a correct entry does not restore it.
	 */
	private int					m_s32TryTimes		= 5;

	/**
	 * Set in onMeasure and read by onLayout, the hit test and the line width, so it depends on a
	 * measure pass having run.
	 */
	private int					m_s32BlockWidth;
	private int					m_s32OffsetX;
	private float				m_fTouchX;
	private float				m_fTouchY;
	private boolean				m_bIsTouching;
	/**
	 * Colour of the joining line, set by checkInput's result and reset to STATUS_FINGER_ON on each
	 * new touch.
	 */
	private int					m_s32LineStatus		= STATUS_FINGER_ON;
	private Paint				m_paintLine;

	private OnGestureLockViewListener	m_listener;

	public interface OnGestureLockViewListener
	{
		/**
		 * 选中一个圆点, cId为圆点编号(1-9)
		 */
		public void onBlockSelected(int cId);

		/**
		 * 校验模式下一次输入结束, matched为是否与密码一致
		 */
		public void onGestureEvent(boolean matched);

		/**
		 * 设置模式: 1 第一次输入完成, 请再输入一次; 2 两次输入不一致, 重新设置
		 */
		public void onInputPwd(int status);

		/**
		 * 设置模式下两次输入一致, 保存密码
		 */
		public void onSavePwd(int[] pwd);

		/**
		 * 错误次数超过限制
		 */
		public void onUnmatchedExceedBoundary();
	}

	public GestureLockViewGroup(Context context)
	{
		this(context, null);
	}

	public GestureLockViewGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);

		m_paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paintLine.setStyle(Paint.Style.STROKE);
		m_paintLine.setStrokeCap(Paint.Cap.ROUND);

		m_gestureLockViews = new GestureLockView[COUNT * COUNT];
		for (int i = 0; i < m_gestureLockViews.length; i++)
		{
			// Ids start at 1 so they match the numbering the listener and the answer arrays use.
			m_gestureLockViews[i] = new GestureLockView(context, i + 1);
			addView(m_gestureLockViews[i]);
		}
	}

	public void setOnGestureLockViewListener(OnGestureLockViewListener listener)
	{
		m_listener = listener;
	}

	/**
	 * 校验模式, 设置正确的密码
	 */
	public void setAnswer(int[] answer)
	{
		m_answer = answer;
		m_bIsSetMode = false;
	}

	/**
	 * 第一次设置密码
	 */
	public void setFirstAnswer()
	{
		m_bIsSetMode = true;
		m_firstAnswer = null;
	}

	/**
	 * 允许的错误次数
	 */
	public void setUnMatchExceedBoundary(int s32Boundary)
	{
		m_s32TryTimes = s32Boundary;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int s32Width = MeasureSpec.getSize(widthMeasureSpec);
		int s32Height = MeasureSpec.getSize(heightMeasureSpec);
		// 高度不限制时按宽度做成正方形
		int s32Size = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) ? s32Width : Math.min(s32Width, s32Height);

		// 圆点之间及四周留出圆点宽度的1/4
		m_s32BlockWidth = (int) (s32Size / (COUNT + (COUNT + 1) * 0.25f));
		// For width 1000 and size 800, blocks are 200, gaps 50 (4·50 + 3·200 = 800), and this
		// offset of 100 centres the grid; vertically nothing is needed since the height is size.
		m_s32OffsetX = (s32Width - s32Size) / 2;
		// The joining line is a tenth of a dot wide.
		m_paintLine.setStrokeWidth(m_s32BlockWidth * 0.1f);

		int s32ChildSpec = MeasureSpec.makeMeasureSpec(m_s32BlockWidth, MeasureSpec.EXACTLY);
		for (int i = 0; i < m_gestureLockViews.length; i++)
		{
			m_gestureLockViews[i].measure(s32ChildSpec, s32ChildSpec);
		}
		// Full given width, but only size high, so the grid is square and sits at the top.
		setMeasuredDimension(s32Width, s32Size);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int s32Margin = m_s32BlockWidth / 4;
		for (int i = 0; i < m_gestureLockViews.length; i++)
		{
			// Column is i % 3 and row is i / 3. For example, i = 5 (id 6) with the sizes above
			// lands at left = 100 + 50 + 2·250 = 650 and top = 50 + 250 = 300.
			int s32Left = m_s32OffsetX + s32Margin + (i % COUNT) * (m_s32BlockWidth + s32Margin);
			int s32Top = s32Margin + (i / COUNT) * (m_s32BlockWidth + s32Margin);
			m_gestureLockViews[i].layout(s32Left, s32Top, s32Left + m_s32BlockWidth, s32Top + m_s32BlockWidth);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		m_fTouchX = event.getX();
		m_fTouchY = event.getY();

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// A new gesture clears the previous result colours and selection before taking the
				// first dot.
				reset();
				m_bIsTouching = true;
				selectBlock(m_fTouchX, m_fTouchY);
				break;
			case MotionEvent.ACTION_MOVE:
				selectBlock(m_fTouchX, m_fTouchY);
				break;
			case MotionEvent.ACTION_UP:
				m_bIsTouching = false;
				// The list is checked here, at the end of the gesture, not when each dot is added.
				checkInput();
				break;
			case MotionEvent.ACTION_CANCEL:
				m_bIsTouching = false;
				// A cancelled gesture is dropped without a check, so it costs no try.
				reset();
				break;
			default:
				break;
		}
		// Redrawn on every event so the loose line end follows the finger.
		invalidate();
		// Consuming every event, including down, keeps the move and up events coming to this view.
		return true;
	}

	private void selectBlock(float x, float y)
	{
		GestureLockView child = getChildByPos(x, y);
		// Only the dot under the touch point counts, so a dot the finger crosses between two move
		// events is not added.
		if (child != null && !m_listChoose.contains(child.m_s32Id))
		{
			m_listChoose.add(child.m_s32Id);
			child.setStatus(STATUS_FINGER_ON);
			if (m_listener != null)
			{
				m_listener.onBlockSelected(child.m_s32Id);
			}
		}
	}

	/**
	 * 手指抬起, 按当前模式处理这次输入
	 */
	private void checkInput()
	{
		// A gesture that touched no dot is ignored: no callback and no try used.
		if (m_listChoose.isEmpty())
		{
			return;
		}

		int[] input = new int[m_listChoose.size()];
		for (int i = 0; i < input.length; i++)
		{
			input[i] = m_listChoose.get(i);
		}

		if (m_bIsSetMode)
		{
			if (m_firstAnswer == null)
			{
				// Any length is accepted; only the second entry has to match it exactly, in order.
				m_firstAnswer = input;
				if (m_listener != null)
				{
					m_listener.onInputPwd(1);
				}
			}
			else if (Arrays.equals(m_firstAnswer, input))
			{
				// After saving, the group is in verify mode against the new pattern without
				// setAnswer being called.
				m_answer = input;
				m_bIsSetMode = false;
				setResultStatus(STATUS_MATCHED);
				if (m_listener != null)
				{
					m_listener.onSavePwd(input);
				}
			}
			else
			{
				// 两次不一致, 重新开始设置
				m_firstAnswer = null;
				setResultStatus(STATUS_WRONG);
				if (m_listener != null)
				{
					m_listener.onInputPwd(2);
				}
			}
		}
		else
		{
			// With no answer set, Arrays.equals(null, input) is false, so every entry counts as
			// wrong.
			boolean bMatched = Arrays.equals(m_answer, input);
			if (!bMatched)
			{
				// The count drops even when no listener is set.
				m_s32TryTimes--;
			}
			setResultStatus(bMatched ? STATUS_MATCHED : STATUS_WRONG);
			if (m_listener != null)
			{
				m_listener.onGestureEvent(bMatched);
				// With 5 tries, the fifth wrong entry brings the count to 0 and fires this; each
				// later wrong entry fires it again.
				if (!bMatched && m_s32TryTimes <= 0)
				{
					m_listener.onUnmatchedExceedBoundary();
				}
			}
		}
	}

	private void setResultStatus(int s32Status)
	{
		m_s32LineStatus = s32Status;
		for (int s32Id : m_listChoose)
		{
			// Only the selected dots change colour; the others keep STATUS_NO_FINGER from reset.
			m_gestureLockViews[s32Id - 1].setStatus(s32Status);
		}
	}

	private void reset()
	{
		m_listChoose.clear();
		m_s32LineStatus = STATUS_FINGER_ON;
		for (int i = 0; i < m_gestureLockViews.length; i++)
		{
			m_gestureLockViews[i].setStatus(STATUS_NO_FINGER);
		}
	}

	/**
	 * 触点在圆点内(去掉边缘的15%)时返回该圆点
	 */
	private GestureLockView getChildByPos(float x, float y)
	{
		// A 15% margin on each side: a 200 block has a padding of 30, leaving a 140 by 140 hit
		// square, so passing near a dot's edge does not select it.
		int s32Padding = (int) (m_s32BlockWidth * 0.15f);
		for (int i = 0; i < m_gestureLockViews.length; i++)
		{
			View child = m_gestureLockViews[i];
			// Child bounds are in this group's coordinates, the same space as the touch x and y.
			if (x >= child.getLeft() + s32Padding && x <= child.getRight() - s32Padding
					&& y >= child.getTop() + s32Padding && y <= child.getBottom() - s32Padding)
			{
				return m_gestureLockViews[i];
			}
		}
		return null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);

		if (m_listChoose.isEmpty())
		{
			return;
		}
		// 选中圆点之间的连线, 手指按住时再连到手指位置
		m_paintLine.setColor(getStatusColor(m_s32LineStatus));
		// setAlpha comes after setColor because setColor sets the alpha from the colour value.
		m_paintLine.setAlpha(128);
		View last = m_gestureLockViews[m_listChoose.get(0) - 1];
		for (int i = 1; i < m_listChoose.size(); i++)
		{
			View next = m_gestureLockViews[m_listChoose.get(i) - 1];
			canvas.drawLine(centerX(last), centerY(last), centerX(next), centerY(next), m_paintLine);
			last = next;
		}
		if (m_bIsTouching)
		{
			// The loose end to the finger is drawn only while the finger is down; after release
			// only the dot-to-dot segments remain.
			canvas.drawLine(centerX(last), centerY(last), m_fTouchX, m_fTouchY, m_paintLine);
		}
	}

	private static float centerX(View view)
	{
		return (view.getLeft() + view.getRight()) / 2f;
	}

	private static float centerY(View view)
	{
		return (view.getTop() + view.getBottom()) / 2f;
	}

	private int getStatusColor(int s32Status)
	{
		switch (s32Status)
		{
			case STATUS_FINGER_ON:
				return getResources().getColor(R.color.gesture_lock_finger_on);
			case STATUS_MATCHED:
				return getResources().getColor(R.color.gesture_lock_matched);
			case STATUS_WRONG:
				return getResources().getColor(R.color.gesture_lock_wrong);
			default:
				// STATUS_NO_FINGER and any unknown value use the normal colour.
				return getResources().getColor(R.color.gesture_lock_normal);
		}
	}

	/**
	 * 单个圆点: 外圈 + 中心点, 颜色随状态变化
	 */
	private class GestureLockView extends View
	{
		/**
		 * The parent reads this id directly to record and draw the selection.
		 */
		private final int	m_s32Id;
		private int			m_s32Status	= STATUS_NO_FINGER;
		private Paint		m_paint		= new Paint(Paint.ANTI_ALIAS_FLAG);

		public GestureLockView(Context context, int s32Id)
		{
			super(context);
			m_s32Id = s32Id;
		}

		public void setStatus(int s32Status)
		{
			m_s32Status = s32Status;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			// Children are measured as equal squares, so the radius is half the side and the
			// centre is at (r, r).
			float fRadius = Math.min(getWidth(), getHeight()) / 2f;
			float fCenter = fRadius;

			m_paint.setColor(getStatusColor(m_s32Status));
			m_paint.setStyle(Paint.Style.STROKE);
			m_paint.setStrokeWidth(fRadius * 0.06f);
			// The 0.06r stroke centred on 0.95r reaches out to 0.98r, so the ring stays inside the
			// view.
			canvas.drawCircle(fCenter, fCenter, fRadius * 0.95f, m_paint);

			m_paint.setStyle(Paint.Style.FILL);
			// The centre dot is twice as large once the dot is selected, whatever the result
			// status.
			canvas.drawCircle(fCenter, fCenter, m_s32Status == STATUS_NO_FINGER ? fRadius * 0.15f : fRadius * 0.3f, m_paint);
		}
	}
}
