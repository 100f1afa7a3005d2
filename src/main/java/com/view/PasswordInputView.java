/*
 * Draws a fixed-length code entry box: a framed strip split into equal cells, with one filled dot
 * per typed character in place of the text. Default sizes are converted from sp to pixels and then
 * overridden by any styled attributes, and the resulting colors and widths are pushed into two
 * paints. Each text change records the length, notifies the listener when it equals the configured
 * password length, and invalidates so onDraw redraws the dots. onMeasure fixes the height at one
 * sixth of the width.
 */
package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.ixlalia.R;

public class PasswordInputView extends EditText {
	
	/**
	 * Stroke width in pixels for the cell dividers; onDraw sets it on the border paint just before
	 * drawing them.
	 */
	private static final int DEFAULT_SPLIT_LINE_WIDTH = 3;
	/**
	 * Inset in pixels between the outer rounded rectangle and the white inner one, which leaves a
	 * frame of this thickness.
	 */
	private static final int DEFAULT_CONT_MARGIN = 5;
	
	private float m_fBorderWidth = 5;
	private float m_fBorderRadius = 3;
	
	private float m_fPasswordWidth = 8;
	private float m_fPasswordRadius = 3;
	
	private int m_s32BorderColor = Color.LTGRAY;
	private int m_s32PasswordLength = 6;
	private int m_s32PasswordColor = Color.LTGRAY;
	
	private Paint m_paintPassword = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Character count of the current text, updated in onTextChanged and used by onDraw as the
	 * number of dots to draw.
	 */
	private int m_s32TextLength;
	
	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Each sp-to-pixel result is truncated to a whole pixel before serving as the default for
		// the attribute lookups below.
		m_fBorderWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, m_fBorderWidth, dm);
		m_fBorderRadius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, m_fBorderRadius, dm);
		m_fPasswordWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, m_fPasswordWidth, dm);
		m_fPasswordRadius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, m_fPasswordRadius, dm);
		
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordInputView, 0, 0);
		// Attributes are read by their position in the styleable array, and each falls back to the
		// converted default when unset; the array is recycled once all are read.
		m_s32BorderColor = a.getColor(1, m_s32BorderColor);
		m_fBorderWidth = a.getDimension(2, m_fBorderWidth);
		m_fBorderRadius = a.getDimension(3, m_fBorderRadius);
		m_s32PasswordLength = a.getInt(7, m_s32PasswordLength);
		m_s32PasswordColor = a.getColor(4, m_s32PasswordColor);
		m_fPasswordWidth = a.getDimension(5, m_fPasswordWidth);
		m_fPasswordRadius = a.getDimension(6, m_fPasswordRadius);
		a.recycle();
		
		//Border
		m_paintBorder.setStrokeWidth(m_fBorderWidth);
		m_paintBorder.setColor(m_s32BorderColor);
		
		//Password
		m_paintPassword.setStrokeWidth(m_fPasswordWidth);
		m_paintPassword.setStyle(Paint.Style.FILL);
		m_paintPassword.setColor(m_s32PasswordColor);
	}
	
	/**
	 * super.onDraw is not called, so the EditText's own text and cursor are never drawn; only the
	 * frame, the dividers and the dots appear.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int s32Width = getWidth();
    	int s32Height = getHeight();
        
        RectF rectOut = new RectF(0, 0, s32Width, s32Height);
        m_paintBorder.setColor(m_s32BorderColor);
        // Both rounded rectangles use the paint's default fill style, so the outer one is a solid
        // border-colored block that the white inner one then covers except for the margin.
        canvas.drawRoundRect(rectOut, m_fBorderRadius, m_fBorderRadius, m_paintBorder);
        
        RectF rectIn = new RectF(rectOut.left + DEFAULT_CONT_MARGIN, rectOut.top + DEFAULT_CONT_MARGIN, rectOut.right - DEFAULT_CONT_MARGIN, rectOut.bottom - DEFAULT_CONT_MARGIN);
        m_paintBorder.setColor(Color.WHITE);
        canvas.drawRoundRect(rectIn, m_fBorderRadius, m_fBorderRadius, m_paintBorder);
        
        //draw splitLine
        m_paintBorder.setColor(m_s32BorderColor);
        m_paintBorder.setStrokeWidth(DEFAULT_SPLIT_LINE_WIDTH);
        for (int m = 1; m < m_s32PasswordLength; m ++) {
        	// Integer division places the dividers: width 600 with length 6 gives lines at 100,
        	// 200, 300, 400 and 500.
        	float x = m * s32Width / m_s32PasswordLength;
        	canvas.drawLine(x, 0, x, s32Height, m_paintBorder);
        }
        
        //draw Point
        float y = s32Height / 2;
        // Half a cell width, also integer-divided; with 600 and 6 it is 50, so dot k is centered
        // at k * 100 + 50, the middle of its cell.
        float x = s32Width / m_s32PasswordLength / 2;
        for (int k = 0; k < m_s32TextLength; k++) {
            float linex = k * s32Width / m_s32PasswordLength + x;
            // The dot radius is taken from the password width and drawn with the fill-style
            // password paint.
            canvas.drawCircle(linex, y, m_fPasswordWidth, m_paintPassword);
        }
    }
	
	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
    	
    	// Stored before the check so that onDraw, triggered by invalidate below, draws one dot per
    	// character.
    	m_s32TextLength = text.toString().length();
		// Fires each time the text reaches exactly m_s32PasswordLength characters.
		if (m_s32PasswordLength == m_s32TextLength && m_onPasswordListener != null) {
			m_onPasswordListener.inputFinish(text.toString());
		}
		
		invalidate();
	}
	
	public int getBorderColor() {
		return m_s32BorderColor;
	}

	public void setBorderColor(int s32BorderColor) {
		this.m_s32BorderColor = s32BorderColor;
		m_paintBorder.setColor(s32BorderColor);
		invalidate();
	}
	
	public float getBorderWidth() {
		return m_fBorderWidth;
	}

	public void setBorderWidth(float fBorderWidth) {
		this.m_fBorderWidth = fBorderWidth;
		m_paintBorder.setStrokeWidth(fBorderWidth);
		invalidate();
	}
	
	public float getBorderRadius() {
		return m_fBorderRadius;
	}

	public void setBorderRadius(float fBorderRadius) {
		this.m_fBorderRadius = fBorderRadius;
		invalidate();
	}

	public int getPasswordLength() {
		return m_s32PasswordLength;
	}

	/**
	 * Changes both the number of cells and the length that triggers inputFinish; the current text
	 * is left as it is.
	 */
	public void setPasswordLength(int s32PasswordLength) {
		this.m_s32PasswordLength = s32PasswordLength;
		invalidate();
	}

	public int getPasswordColor() {
		return m_s32PasswordColor;
	}
	
	public void setPasswordColor(int s32PasswordColor) {
		this.m_s32PasswordColor = s32PasswordColor;
		m_paintPassword.setColor(s32PasswordColor);
		invalidate();
	}

	public float getPasswordWidth() {
		return m_fPasswordWidth;
	}
	
	/**
	 * Also changes the dot size, because onDraw uses this width as each dot's radius.
	 */
	public void setPasswordWidth(float fPasswordWidth) {
		this.m_fPasswordWidth = fPasswordWidth;
		m_paintPassword.setStrokeWidth(fPasswordWidth);
		invalidate();
	}
	
	public float getPasswordRadius() {
		return m_fPasswordRadius;
	}

	public void setPasswordRadius(float m_fPasswordRadius) {
		this.m_fPasswordRadius = m_fPasswordRadius;
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int s32Width = measureWidth(widthMeasureSpec);
		// Example: a measured width of 600 gives a height of 100, whatever the height spec asks
		// for.
		int s32Height = s32Width / 6;
	    setMeasuredDimension(s32Width, s32Height);
	}
	
	/**
	 * Determines the width of this view
	 * @param widthMeasureSpec A widthMeasureSpec as passed in by the system.
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int widthMeasureSpec) {
	    int s32Result = 0;
	    int s32SpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
	    int s32SpecSize = View.MeasureSpec.getSize(widthMeasureSpec);

	    if (s32SpecMode == View.MeasureSpec.EXACTLY) {
	        //We were told how big to be
	    	s32Result = s32SpecSize;
	    } else if (s32SpecMode == View.MeasureSpec.AT_MOST) {
	        // AT_MOST takes all the width offered. UNSPECIFIED still yields 0, as the view has
	        // no natural width of its own.
	        s32Result = s32SpecSize;
	    }
	    
	    return s32Result;
	}
	
	public interface OnPasswordListener {
        void inputFinish(String password);
    }
	
	/**
	 * Null until setOnPasswordListener is called; onTextChanged checks for null before calling it.
	 */
	OnPasswordListener m_onPasswordListener;
	
	public void setOnPasswordListener(OnPasswordListener listener) {
        this.m_onPasswordListener = listener;
    }
}
