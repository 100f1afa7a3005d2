/*
 * A TimePicker subclass that adds only the two standard constructors, so layouts and
 * OnTimeSetListener use this type.
 */
package com.tech.custom.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * 时间选择对话框中显示的时间选择控件, 选定后随时间一起交给OnTimeSetListener
 */
public class RadialPickerLayout extends TimePicker
{
	public RadialPickerLayout(Context context)
	{
		super(context);
	}

	public RadialPickerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
