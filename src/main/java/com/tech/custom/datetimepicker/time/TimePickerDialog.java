/*
 * A DialogFragment showing an optional title and a time picker, handing the chosen time to an
 * OnTimeSetListener. newInstance stores the listener and start time in fields. onSaveInstanceState
 * and onCreate carry every setting except the listener across recreation. onCreateView applies
 * them to the inflated views. The picker's change listener tracks the time and, in single-tap
 * mode, finishes when the minute changes. OK goes through onDone as well, while Cancel only
 * dismisses.
 */
package com.tech.custom.datetimepicker.time;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixlalia.R;

/**
 * 时间选择对话框: 可选的标题, 时间选择控件, 取消/确定
 * 确定(或setCloseOnSingleTapMinute(true)时选了分钟)后关闭对话框, 再把时间(0-23时, 分)交给监听者
 */
public class TimePickerDialog extends DialogFragment
{
	/**
	 * Never saved; after recreation it comes back only if the host activity implements the
	 * interface.
	 */
	private OnTimeSetListener	m_listener;
	private int					m_s32Hour;
	private int					m_s32Minute;
	/**
	 * Affects only how the picker shows hours; the hour handed out stays in the 0 to 23 range.
	 */
	private boolean				m_bIs24HourMode;
	private boolean				m_bVibrate;
	private boolean				m_bCloseOnSingleTapMinute;
	private boolean				m_bShowHeadTitle;
	/**
	 * May be null; it is saved and restored with putString and getString like the other settings.
	 */
	private String				m_strHeadTitle;

	private static final String	KEY_HOUR				= "hour";
	private static final String	KEY_MINUTE				= "minute";
	private static final String	KEY_24_HOUR_MODE		= "is_24_hour_mode";
	private static final String	KEY_VIBRATE				= "vibrate";
	private static final String	KEY_CLOSE_ON_SINGLE_TAP	= "close_on_single_tap_minute";
	private static final String	KEY_SHOW_HEAD_TITLE		= "show_head_title";
	private static final String	KEY_HEAD_TITLE			= "head_title";

	private RadialPickerLayout	m_timePicker;
	private TextView			m_tvTitle;

	public interface OnTimeSetListener
	{
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode, boolean vibrate)
	{
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.m_listener = listener;
		dialog.m_s32Hour = hourOfDay;
		dialog.m_s32Minute = minute;
		dialog.m_bIs24HourMode = is24HourMode;
		dialog.m_bVibrate = vibrate;
		return dialog;
	}

	public void setVibrate(boolean bVibrate)
	{
		m_bVibrate = bVibrate;
	}

	public void setCloseOnSingleTapMinute(boolean bClose)
	{
		m_bCloseOnSingleTapMinute = bClose;
	}

	/**
	 * 对话框顶部的标题, bShow为false时不显示
	 */
	public void setHeadTitle(boolean bShow, String strTitle)
	{
		m_bShowHeadTitle = bShow;
		m_strHeadTitle = strTitle;
		// Before onCreateView, or after onDestroyView, there is no title view, so the values are
		// only stored and applied when the view is next built.
		if (m_tvTitle != null)
		{
			updateHeadTitle();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		if (savedInstanceState != null)
		{
			m_s32Hour = savedInstanceState.getInt(KEY_HOUR);
			m_s32Minute = savedInstanceState.getInt(KEY_MINUTE);
			m_bIs24HourMode = savedInstanceState.getBoolean(KEY_24_HOUR_MODE);
			m_bVibrate = savedInstanceState.getBoolean(KEY_VIBRATE);
			m_bCloseOnSingleTapMinute = savedInstanceState.getBoolean(KEY_CLOSE_ON_SINGLE_TAP);
			m_bShowHeadTitle = savedInstanceState.getBoolean(KEY_SHOW_HEAD_TITLE);
			m_strHeadTitle = savedInstanceState.getString(KEY_HEAD_TITLE);
			if (m_listener == null && getActivity() instanceof OnTimeSetListener)
			{
				m_listener = (OnTimeSetListener) getActivity();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_HOUR, m_s32Hour);
		outState.putInt(KEY_MINUTE, m_s32Minute);
		outState.putBoolean(KEY_24_HOUR_MODE, m_bIs24HourMode);
		outState.putBoolean(KEY_VIBRATE, m_bVibrate);
		outState.putBoolean(KEY_CLOSE_ON_SINGLE_TAP, m_bCloseOnSingleTapMinute);
		outState.putBoolean(KEY_SHOW_HEAD_TITLE, m_bShowHeadTitle);
		outState.putString(KEY_HEAD_TITLE, m_strHeadTitle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.time_picker_dialog, container, false);
		m_tvTitle = (TextView) view.findViewById(R.id.tv_picker_title);
		// Applies any title stored by setHeadTitle before the view existed, or restored in
		// onCreate.
		updateHeadTitle();

		m_timePicker = (RadialPickerLayout) view.findViewById(R.id.rpl_time);
		m_timePicker.setIs24HourView(m_bIs24HourMode);
		m_timePicker.setCurrentHour(m_s32Hour);
		m_timePicker.setCurrentMinute(m_s32Minute);
		// The listener is attached after the initial time is set, so those two calls cannot reach
		// it and cannot close the dialog in single-tap mode.
		m_timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(TimePicker picker, int hourOfDay, int minute)
			{
				if (m_bVibrate)
				{
					picker.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				}
				// The minute is compared before the field is overwritten: 10:15 to 11:15 keeps the
				// dialog open, while 10:15 to 10:16 closes it in single-tap mode.
				boolean bMinuteChanged = (minute != m_s32Minute);
				m_s32Hour = hourOfDay;
				m_s32Minute = minute;
				if (m_bCloseOnSingleTapMinute && bMinuteChanged)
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
		// Both view references are cleared with the view, which is why setHeadTitle checks
		// m_tvTitle before touching it.
		m_tvTitle = null;
		m_timePicker = null;
	}

	private void updateHeadTitle()
	{
		// A hidden title still gets its text, so showing it later needs only another setHeadTitle
		// call.
		m_tvTitle.setVisibility(m_bShowHeadTitle ? View.VISIBLE : View.GONE);
		m_tvTitle.setText(m_strHeadTitle);
	}

	/**
	 * 先关闭再通知, 监听者可以在onTimeSet中再次show()这个对话框
	 */
	private void onDone()
	{
		// The picker is kept in a local because the listener receives it after dismiss(), and
		// onDestroyView sets the field to null.
		RadialPickerLayout timePicker = m_timePicker;
		m_s32Hour = timePicker.getCurrentHour();
		m_s32Minute = timePicker.getCurrentMinute();
		dismiss();
		if (m_listener != null)
		{
			m_listener.onTimeSet(timePicker, m_s32Hour, m_s32Minute);
		}
	}
}
