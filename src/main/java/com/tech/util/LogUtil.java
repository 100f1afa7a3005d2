/*
 * Writes Android log messages whose tag is the calling class's simple name, with an optional
 * prefix in front.
 */
package com.tech.util;

import android.util.Log;

/**
 * 日志工具, TAG为 前缀 + 调用者的类名
 */
public class LogUtil {
	private static String m_strTagPrefix = "";

	public static void setCustomTagPrefix(String prefix) {
		m_strTagPrefix = prefix;
	}

	private static String tag() {
		// Index 2 skips tag() and the d/i/e wrapper to reach their caller, so calling tag() from
		// anywhere else would pick the wrong frame.
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		String name = caller.getClassName();
		name = name.substring(name.lastIndexOf('.') + 1);
		// With the prefix "App" and the caller com.x.Foo, the tag is "App:Foo"; with an empty
		// prefix it is just "Foo".
		return m_strTagPrefix.length() == 0 ? name : m_strTagPrefix + ":" + name;
	}

	public static void d(String msg) {
		Log.d(tag(), msg);
	}

	public static void i(String msg) {
		Log.i(tag(), msg);
	}

	public static void e(String msg) {
		Log.e(tag(), msg);
	}
}
