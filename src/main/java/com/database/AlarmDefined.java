/*
 * Static lookup tables that map event codes to string resource ids. Alarm codes are four-digit
 * strings, and operation and system log codes are integers. All three maps are filled once, in the
 * static initializer, when the class first loads. A code with no entry gives null from get, so
 * callers must handle codes that are not listed.
 */
package com.database;

import java.util.HashMap;
import java.util.Map;

import com.ixlalia.R;

/**
 * 报警(Contact ID)、操作日志和系统日志的事件码对应的文字
 */
public class AlarmDefined {
	/**
	 * Keys are strings, so a lookup must use the exact text form: "1100" matches, but an Integer
	 * 1100 or " 1100" does not.
	 */
	public static final Map<String, Integer> ALARM = new HashMap<String, Integer>();
	public static final Map<Integer, Integer> OPER_EVENT = new HashMap<Integer, Integer>();
	public static final Map<Integer, Integer> SYS_EVENT = new HashMap<Integer, Integer>();

	static {
		// Each code maps to its own resource and there are no ranges, so a code between two listed
		// ones, such as "1102", returns null.
		ALARM.put("1100", R.string.alarm_1100);
		ALARM.put("1101", R.string.alarm_1101);
		ALARM.put("1110", R.string.alarm_1110);
		ALARM.put("1120", R.string.alarm_1120);
		ALARM.put("1121", R.string.alarm_1121);
		ALARM.put("1130", R.string.alarm_1130);
		ALARM.put("1131", R.string.alarm_1131);
		ALARM.put("1132", R.string.alarm_1132);
		ALARM.put("1133", R.string.alarm_1133);
		ALARM.put("1134", R.string.alarm_1134);
		ALARM.put("1137", R.string.alarm_1137);
		ALARM.put("1151", R.string.alarm_1151);
		ALARM.put("1154", R.string.alarm_1154);
		ALARM.put("1162", R.string.alarm_1162);
		ALARM.put("1301", R.string.alarm_1301);
		ALARM.put("1302", R.string.alarm_1302);
		ALARM.put("1351", R.string.alarm_1351);
		ALARM.put("1384", R.string.alarm_1384);
		ALARM.put("1401", R.string.alarm_1401);
		ALARM.put("1570", R.string.alarm_1570);
		ALARM.put("1916", R.string.alarm_1916);
		ALARM.put("3301", R.string.alarm_3301);
		ALARM.put("3302", R.string.alarm_3302);
		ALARM.put("3401", R.string.alarm_3401);
		ALARM.put("3441", R.string.alarm_3441);

		// 操作码与布撤防状态一致: 0布防 1撤防 2留守 3消警
		OPER_EVENT.put(0, R.string.oper_event_0);
		OPER_EVENT.put(1, R.string.oper_event_1);
		OPER_EVENT.put(2, R.string.oper_event_2);
		OPER_EVENT.put(3, R.string.oper_event_3);

		// System log codes run 0 through 6 without gaps, so a lookup of 7 or of a negative code
		// returns null.
		SYS_EVENT.put(0, R.string.sys_event_0);
		SYS_EVENT.put(1, R.string.sys_event_1);
		SYS_EVENT.put(2, R.string.sys_event_2);
		SYS_EVENT.put(3, R.string.sys_event_3);
		SYS_EVENT.put(4, R.string.sys_event_4);
		SYS_EVENT.put(5, R.string.sys_event_5);
		SYS_EVENT.put(6, R.string.sys_event_6);
	}
}
