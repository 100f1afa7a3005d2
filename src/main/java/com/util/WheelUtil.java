package com.util;

import android.view.View;

import com.custom.time.WheelView;
import com.ixlalia.R;

import java.util.Calendar;

/**
 * 滚轮时间选择: builds date (year, month, day) or time (hour, minute, second) pickers from the
 * WheelView widgets in a dialog's view, found by the ids year/month/day and hour/min/second. The
 * month is 1-12 on the wheel: getMonth() gives it 1-based, while initDateTimePicker takes a
 * Calendar-style month (0-11). The day wheel follows the chosen year and month (28 to 31 days).
 */
public class WheelUtil {
	private static final int START_YEAR = 1990;          // 年份范围
	private static final int END_YEAR = 2100;

	private View m_view;
	private WheelView m_wvYear;
	private WheelView m_wvMonth;
	private WheelView m_wvDay;
	private WheelView m_wvHours;
	private WheelView m_wvMins;
	private WheelView m_wvSeconds;

	// Time the time wheels start at, set before initHourMinute / initHourMinuteSecond.
	private int m_s32Hour = 0;
	private int m_s32Minute = 0;
	private int m_s32Second = 0;

	public WheelUtil(View view) {
		m_view = view;
	}

	/**
	 * 日期选择, starting at today
	 */
	public void initDateTimePicker() {
		Calendar calendar = Calendar.getInstance();
		initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 日期选择
	 *
	 * @param s32Year  year
	 * @param s32Month month, 0-11 as in Calendar
	 * @param s32Day   day of the month
	 */
	public void initDateTimePicker(int s32Year, int s32Month, int s32Day) {
		m_wvYear = (WheelView) m_view.findViewById(R.id.year);
		m_wvMonth = (WheelView) m_view.findViewById(R.id.month);
		m_wvDay = (WheelView) m_view.findViewById(R.id.day);

		m_wvYear.setRange(START_YEAR, END_YEAR);
		m_wvYear.setCurrentValue(s32Year);
		m_wvMonth.setRange(1, 12);
		m_wvMonth.setCurrentValue(s32Month + 1);
		m_wvDay.setRange(1, getDaysOfMonth(s32Year, s32Month + 1));
		m_wvDay.setCurrentValue(s32Day);

		// 年月变化时更新天数
		WheelView.OnWheelChangedListener listener = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int s32OldValue, int s32NewValue) {
				m_wvDay.setRange(1, getDaysOfMonth(m_wvYear.getCurrentValue(), m_wvMonth.getCurrentValue()));
			}
		};
		m_wvYear.setOnWheelChangedListener(listener);
		m_wvMonth.setOnWheelChangedListener(listener);
	}

	public int getYear() {
		return m_wvYear.getCurrentValue();
	}

	/**
	 * @return the month, 1-12
	 */
	public int getMonth() {
		return m_wvMonth.getCurrentValue();
	}

	public int getDay() {
		return m_wvDay.getCurrentValue();
	}

	/**
	 * 时分选择 (24-hour), starting at the hour and minute set before
	 */
	public void initHourMinute() {
		m_wvHours = (WheelView) m_view.findViewById(R.id.hour);
		m_wvMins = (WheelView) m_view.findViewById(R.id.min);

		m_wvHours.setRange(0, 23);
		m_wvHours.setCurrentValue(m_s32Hour);
		m_wvMins.setRange(0, 59);
		m_wvMins.setCurrentValue(m_s32Minute);
	}

	/**
	 * 时分秒选择, starting at the hour, minute and second set before
	 */
	public void initHourMinuteSecond() {
		initHourMinute();
		m_wvSeconds = (WheelView) m_view.findViewById(R.id.second);
		m_wvSeconds.setRange(0, 59);
		m_wvSeconds.setCurrentValue(m_s32Second);
	}

	public void setCurrentHour(int s32Hour) {
		m_s32Hour = s32Hour;
	}

	public void setCurrentMinute(int s32Minute) {
		m_s32Minute = s32Minute;
	}

	public void setCurrentSecond(int s32Second) {
		m_s32Second = s32Second;
	}

	public int gethours() {
		return m_wvHours.getCurrentValue();
	}

	public int getmins() {
		return m_wvMins.getCurrentValue();
	}

	public int getSeconds() {
		return m_wvSeconds.getCurrentValue();
	}

	/**
	 * 滚动模式 of the time wheels: 1 lets them wrap round (59 is followed by 00), 0 stops them at
	 * their ends.
	 */
	public void setMode(int s32Mode) {
		for (WheelView wheel : getTimeWheels()) {
			wheel.setCyclic(s32Mode == 1);
		}
	}

	/**
	 * 显示行数 of the time wheels
	 */
	public void setVisibleItems(int s32Count) {
		for (WheelView wheel : getTimeWheels()) {
			wheel.setVisibleItems(s32Count);
		}
	}

	/**
	 * 单位标签 shown beside the hour, minute and second
	 */
	public void setTimeLabel(String strHour, String strMinute, String strSecond) {
		m_wvHours.setLabel(strHour);
		m_wvMins.setLabel(strMinute);
		if (m_wvSeconds != null) {
			m_wvSeconds.setLabel(strSecond);
		}
	}

	// The time wheels set up so far; the second wheel only after initHourMinuteSecond.
	private WheelView[] getTimeWheels() {
		if (m_wvSeconds != null) {
			return new WheelView[] { m_wvHours, m_wvMins, m_wvSeconds };
		}
		return new WheelView[] { m_wvHours, m_wvMins };
	}

	// Days in the month (1-12) of the year, 28 to 31
	private static int getDaysOfMonth(int s32Year, int s32Month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(s32Year, s32Month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
