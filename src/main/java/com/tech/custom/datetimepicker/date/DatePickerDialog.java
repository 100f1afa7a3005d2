/*
 * A DialogFragment that shows a DatePicker limited to a year range and hands the chosen date to an
 * OnDateSetListener. newInstance stores the listener and start date in fields. onSaveInstanceState
 * and onCreate carry the settings across recreation, and onCreateView builds the picker from them.
 * The picker's change listener keeps the fields in step and, in single-tap mode, finishes as soon
 * as the day changes. OK finishes through onDone too, while Cancel only dismisses.
 */
package com.tech.custom.datetimepicker.date;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.ixlalia.R;

import java.util.Calendar;

/**
 * 日期选择对话框: 日期选择控件, 取消/确定
 * 确定(或setCloseOnSingleTapDay(true)时选了日)后关闭对话框, 再把日期交给监听者; 月份从0开始, 与Calendar.MONTH相同
 */
public class DatePickerDialog extends DialogFragment
{
	/**
	 * Set by newInstance and never written to the saved state; after recreation it is taken from
	 * the host activity, and only if that activity implements the interface.
	 */
	private OnDateSetListener	m_listener;
	private int					m_s32Year;
	private int					m_s32Month;
	private int					m_s32Day;
	private boolean				m_bVibrate;
	private boolean				m_bCloseOnSingleTapDay;
	private int					m_s32MinYear	= 1900;
	/**
	 * The default range, 1900 to 2100, applies unless setYearRange is called before the view is
	 * built.
	 */
	private int					m_s32MaxYear	= 2100;

	/**
	 * Bundle keys pair each saved field with its restore in onCreate and must stay the same on
	 * both sides.
	 */
	private static final String	KEY_YEAR				= "year";
	private static final String	KEY_MONTH				= "month";
	private static final String	KEY_DAY					= "day";
	private static final String	KEY_VIBRATE				= "vibrate";
	private static final String	KEY_CLOSE_ON_SINGLE_TAP	= "close_on_single_tap_day";
	private static final String	KEY_MIN_YEAR			= "min_year";
	private static final String	KEY_MAX_YEAR			= "max_year";

	private DatePicker			m_datePicker;

	public interface OnDateSetListener
	{
		void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
	}

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day, boolean vibrate)
	{
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.m_listener = listener;
		dialog.m_s32Year = year;
		dialog.m_s32Month = month;
		dialog.m_s32Day = day;
		dialog.m_bVibrate = vibrate;
		return dialog;
	}

	public void setVibrate(boolean bVibrate)
	{
		m_bVibrate = bVibrate;
	}

	/**
	 * 可选的年份范围(含两端)
	 */
	public void setYearRange(int s32MinYear, int s32MaxYear)
	{
		m_s32MinYear = s32MinYear;
		m_s32MaxYear = s32MaxYear;
	}

	public void setCloseOnSingleTapDay(boolean bClose)
	{
		m_bCloseOnSingleTapDay = bClose;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		if (savedInstanceState != null)
		{
			m_s32Year = savedInstanceState.getInt(KEY_YEAR);
			m_s32Month = savedInstanceState.getInt(KEY_MONTH);
			m_s32Day = savedInstanceState.getInt(KEY_DAY);
			m_bVibrate = savedInstanceState.getBoolean(KEY_VIBRATE);
			m_bCloseOnSingleTapDay = savedInstanceState.getBoolean(KEY_CLOSE_ON_SINGLE_TAP);
			// The year bounds are read with the current values as defaults, so a bundle without
			// them keeps 1900 and 2100.
			m_s32MinYear = savedInstanceState.getInt(KEY_MIN_YEAR, m_s32MinYear);
			m_s32MaxYear = savedInstanceState.getInt(KEY_MAX_YEAR, m_s32MaxYear);
			if (m_listener == null && getActivity() instanceof OnDateSetListener)
			{
				m_listener = (OnDateSetListener) getActivity();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_YEAR, m_s32Year);
		outState.putInt(KEY_MONTH, m_s32Month);
		outState.putInt(KEY_DAY, m_s32Day);
		outState.putBoolean(KEY_VIBRATE, m_bVibrate);
		outState.putBoolean(KEY_CLOSE_ON_SINGLE_TAP, m_bCloseOnSingleTapDay);
		outState.putInt(KEY_MIN_YEAR, m_s32MinYear);
		outState.putInt(KEY_MAX_YEAR, m_s32MaxYear);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.date_picker_dialog, container, false);
		m_datePicker = (DatePicker) view.findViewById(R.id.dp_date);

		Calendar calendar = Calendar.getInstance();
		// clear() zeroes every field, including the time of day. The minimum is therefore midnight
		// on 1 January of the min year, and the maximum midnight on 31 December of the max year.
		calendar.clear();
		calendar.set(m_s32MinYear, Calendar.JANUARY, 1);
		m_datePicker.setMinDate(calendar.getTimeInMillis());
		calendar.set(m_s32MaxYear, Calendar.DECEMBER, 31);
		m_datePicker.setMaxDate(calendar.getTimeInMillis());

		m_datePicker.init(m_s32Year, m_s32Month, m_s32Day, new DatePicker.OnDateChangedListener()
		{
			@Override
			public void onDateChanged(DatePicker picker, int year, int monthOfYear, int dayOfMonth)
			{
				if (m_bVibrate)
				{
					picker.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				}
				// The day is compared before the field is overwritten. Going from 5 March to 5
				// April keeps the dialog open, while 5 March to 6 March closes it in single-tap
				// mode.
				boolean bDayChanged = (dayOfMonth != m_s32Day);
				m_s32Year = year;
				m_s32Month = monthOfYear;
				m_s32Day = dayOfMonth;
				if (m_bCloseOnSingleTapDay && bDayChanged)
				{
					onDone();
				}
			}
		});

		view.findViewById(R.id.btn_picker_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		view.findViewById(R.id.btn_picker_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDone();
			}
		});
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The reference is dropped with the view; onDone is reached only from this view's
		// listeners, while the picker still exists.
		m_datePicker = null;
	}

	/**
	 * 先关闭再通知, 监听者可以在onDateSet中接着打开别的对话框
	 */
	private void onDone()
	{
		// The date is read from the picker before dismiss(), so the values sent to the listener do
		// not depend on the view after it closes.
		m_s32Year = m_datePicker.getYear();
		m_s32Month = m_datePicker.getMonth();
		m_s32Day = m_datePicker.getDayOfMonth();
		dismiss();
		if (m_listener != null)
		{
			m_listener.onDateSet(this, m_s32Year, m_s32Month, m_s32Day);
		}
	}
}
