/*
 * The clear icon is the right compound drawable, shown by putting it into that slot and hidden by
 * putting null there. Focus changes and text changes each recompute whether it shows, and a touch
 * released over its area empties the text.
 */
package com.tech.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixlalia.R;

/**
 * 带删除按钮的EditText: 获得焦点且有内容时右侧显示删除图标, 点击图标清空内容
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher
{
	private Drawable	m_drawableClear;
	private boolean		m_bHasFocus;

	public ClearEditText(Context context)
	{
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// 布局里设置了drawableRight就用它, 否则用默认图标
		m_drawableClear = getCompoundDrawables()[2];
		if (m_drawableClear == null)
		{
			m_drawableClear = getResources().getDrawable(R.drawable.clear_edit_icon);
		}
		// setCompoundDrawables draws a drawable at its own bounds, so without these intrinsic
		// bounds the icon would have no size.
		m_drawableClear.setBounds(0, 0, m_drawableClear.getIntrinsicWidth(), m_drawableClear.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Slot 2 is only non-null while the icon is shown, so a release over a hidden icon's area
		// does nothing.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null)
		{
			// Only x is tested. For example, width 300, paddingRight 10 and an icon 40 wide accept
			// 250 < x < 290 at any height.
			int s32Right = getWidth() - getPaddingRight();
			boolean bTouchIcon = event.getX() > s32Right - m_drawableClear.getBounds().width()
					&& event.getX() < s32Right;
			if (bTouchIcon)
			{
				// This goes through onTextChanged, which hides the icon again while the field has
				// focus.
				setText("");
			}
		}
		// The event still goes to EditText, so cursor placement and focus keep working after a
		// clear.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		m_bHasFocus = hasFocus;
		// Gaining focus with text shows the icon, and losing focus always hides it.
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	private void setClearIconVisible(boolean bVisible)
	{
		Drawable[] drawables = getCompoundDrawables();
		// The left, top and bottom drawables are passed back unchanged; only the right slot is
		// swapped.
		setCompoundDrawables(drawables[0], drawables[1], bVisible ? m_drawableClear : null, drawables[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after)
	{
		// Text set while unfocused leaves the icon hidden; onFocusChange decides when focus
		// arrives.
		if (m_bHasFocus)
		{
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}
}
