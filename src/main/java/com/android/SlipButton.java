/*
 * A toggle switch view drawn from three bitmaps: an off background, an on background and a thumb.
 * onTouch records the finger's x position during a drag. On release or cancel it snaps to on or
 * off by which half of the background that position is in, and notifies the listener only when the
 * state changes. onDraw picks the background and the thumb's left edge from the drag position, the
 * selected state and a one-shot flag set by setCheck, then clamps the thumb inside the background.
 * The view measures itself to the on background's size unless the layout fixes it.
 */
package com.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlalia.R;

public class SlipButton extends View implements View.OnTouchListener
{
	private boolean	m_bIsChecked;
	private boolean	m_bIsSelect	= false;
	private boolean	m_bIsSlip	= false;

	private Bitmap m_bmpOnBg;
	private Bitmap m_bmpOffBg;
	private Bitmap m_bmpSlipBg;

	private float m_localDownX;
	private float m_localNowX;

	private Rect m_rectThumbOn;
	private Rect m_rectThumbOff;

	private boolean m_bIsListener	= false;
	private OnChangedListener	m_onChangedListener;

	public SlipButton(Context c)
	{
		super(c);
		// In the layout editor the bitmaps are not loaded.
		if (!this.isInEditMode())
		{
			init();
		}
	}

	public SlipButton(Context c, AttributeSet a)
	{
		super(c, a);
		if (!this.isInEditMode())
		{
			init();
		}
	}

	public SlipButton(Context c, AttributeSet a, int s)
	{
		super(c, a, s);
		if (!this.isInEditMode())
		{
			init();
		}
	}

	private void init()
	{
		m_bmpOnBg = BitmapFactory.decodeResource(getResources(), R.drawable.skin_slip_on_bg);
		m_bmpOffBg = BitmapFactory.decodeResource(getResources(), R.drawable.skin_slip_off_bg);
		m_bmpSlipBg = BitmapFactory.decodeResource(getResources(), R.drawable.skin_slib_thumb_on);

		// The off thumb is left-aligned and the on thumb is right-aligned against the off
		// background; only their left edges are used when drawing.
		m_rectThumbOn = new Rect(0, 0, m_bmpSlipBg.getWidth(), m_bmpSlipBg.getHeight());
		m_rectThumbOff = new Rect(m_bmpOffBg.getWidth() - m_bmpSlipBg.getWidth(), 0,
				m_bmpOffBg.getWidth(), m_bmpSlipBg.getHeight());
		setOnTouchListener(this);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float fleft;
		if (m_localNowX < (m_bmpOnBg.getWidth() / 2))
		{
			fleft = m_localNowX - (m_bmpSlipBg.getWidth() / 2);
			canvas.drawBitmap(m_bmpOffBg, 0, 0, null);
		}
		else
		{
			fleft = m_bmpOnBg.getWidth() - (m_bmpSlipBg.getWidth() / 2);
			canvas.drawBitmap(m_bmpOnBg, 0, 0, null);
		}
		
		// While dragging, the thumb is centred on the finger; past the right end it sits at its
		// rightmost position.
		if (m_bIsSlip)
		{
			if (m_localNowX >= m_bmpOnBg.getWidth())
				fleft = m_bmpOnBg.getWidth() - (m_bmpSlipBg.getWidth() / 2);
			else if (m_localNowX < 0)
				fleft = 0;
			else
				fleft = (m_localNowX) - (m_bmpSlipBg.getWidth() / 2);
		}
		else
		{
			if (m_bIsSelect)
			{
				fleft = m_rectThumbOff.left;
				canvas.drawBitmap(m_bmpOnBg, 0, 0, null);
			}
			else
			{
				fleft = m_rectThumbOn.left;
			}
		}

		// Set by setCheck(true) and cleared here, so the forced on drawing applies to one frame;
		// afterwards m_bIsSelect keeps the state.
		if (m_bIsChecked)
		{
			canvas.drawBitmap(m_bmpOnBg, 0, 0, null);
			fleft = m_rectThumbOff.left;
			m_bIsChecked = !m_bIsChecked;
		}

		// Keeps the thumb within the background: with a 100-pixel background and a 40-pixel thumb,
		// fleft ends between 0 and 60.
		if (fleft < 0)
			fleft = 0;
		else if (fleft > (m_bmpOnBg.getWidth() - m_bmpSlipBg.getWidth()))
			fleft = m_bmpOnBg.getWidth() - m_bmpSlipBg.getWidth();

		canvas.drawBitmap(m_bmpSlipBg, fleft, 0, null);
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				m_localNowX = event.getX();
				break;
			case MotionEvent.ACTION_DOWN:
				// Touches outside the background bitmap are not consumed and trigger no redraw.
				if ((event.getX() > m_bmpOnBg.getWidth()) || (event.getY() > m_bmpOnBg.getHeight()))
				{
					return false;
				}
				m_bIsSlip = true;
				m_localDownX = event.getX();
				m_localNowX = m_localDownX;
				break;
			case MotionEvent.ACTION_UP:
				m_bIsSlip = false;
				boolean LastChoose = m_bIsSelect;

				// Decided by the release x, not the tracked position; on a 100-pixel background a
				// release at 50 or more turns the switch on.
				if (event.getX() >= (m_bmpOnBg.getWidth() / 2))
				{
					m_localNowX = m_bmpOnBg.getWidth() - (m_bmpSlipBg.getWidth() / 2);
					m_bIsSelect = true;
				}
				else
				{
					m_localNowX = m_localNowX - (m_bmpSlipBg.getWidth() / 2);
					m_bIsSelect = false;
				}
				if ((m_bIsListener) && (LastChoose != m_bIsSelect))
				{
					m_onChangedListener.OnChanged(this, m_bIsSelect);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				m_bIsSlip = false;
				boolean choose = m_bIsSelect;

				// on cancel the last tracked position decides the state
				if (m_localNowX >= (m_bmpOnBg.getWidth() / 2))
				{
					m_localNowX = m_bmpOnBg.getWidth() - (m_bmpSlipBg.getWidth() / 2);
					m_bIsSelect = true;
				}
				else
				{
					m_localNowX = m_localNowX - (m_bmpSlipBg.getWidth() / 2);
					m_bIsSelect = false;
				}
				if ((m_bIsListener) && (choose != m_bIsSelect))
				{
					m_onChangedListener.OnChanged(this, m_bIsSelect);
				}
				break;
			default:
				break;
		}
		invalidate();
		return true;
	}

	public void SetOnChangedListener(OnChangedListener l)
	{
		m_bIsListener = true;
		m_onChangedListener = l;
	}

	public void setCheck(boolean boolSelect)
	{
		m_bIsChecked = boolSelect;
		m_bIsSelect = m_bIsChecked;
		invalidate();
	}

	public boolean isSelect()
	{
		return m_bIsSelect;
	}

	public interface OnChangedListener
	{
		void OnChanged(View v, boolean b);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int m_measuredWidth = measureWidth(widthMeasureSpec);
		int m_measuredHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(m_measuredWidth, m_measuredHeight);
	}
	
	private int measureWidth(int specSize)
	{
		int nMode = MeasureSpec.getMode(specSize);
		int nSize = MeasureSpec.getSize(specSize);
		int iWidth = nSize;
		// EXACTLY uses the given size, AT_MOST caps the bitmap width by it, and UNSPECIFIED uses
		// the bitmap width: a 120-pixel bitmap under AT_MOST 80 measures 80.
		if (nMode == MeasureSpec.EXACTLY)
		{
			iWidth = nSize;
		}
		else
		{
			iWidth = m_bmpOnBg.getWidth();
			if (nMode == MeasureSpec.AT_MOST)
			{
				iWidth = Math.min(iWidth, nSize);
			}
		}
		return iWidth;
	}
	
	private int measureHeight(int specSize)
	{
		int nMode = MeasureSpec.getMode(specSize);
		int nSize = MeasureSpec.getSize(specSize);
		int iHeight = nSize;
		if (nMode == MeasureSpec.EXACTLY)
		{
			iHeight = nSize;
		}
		else
		{
			iHeight = m_bmpOnBg.getHeight();
			if (nMode == MeasureSpec.AT_MOST)
			{
				iHeight = Math.min(iHeight, nSize);
			}
		}
		return iHeight;
	}
}
