/*
 * Shows short toast messages from a string resource, a resource with text appended, or a plain
 * string, using the context supplied by MaApplication.
 */
package com.util;

import android.widget.Toast;

import com.ixlalia.MaApplication;

public class UiUtil {
	/**
	 * One toast shared by all three overloads; each call cancels the previous toast before showing
	 * its own, so quick calls replace the message instead of queuing up.
	 */
	private static Toast m_toast;
	public static void showToastTips(int stringRscId){
		if (m_toast != null) {
			m_toast.cancel();
		}

		m_toast = Toast.makeText(MaApplication.getContext(), MaApplication.getContext().getString(stringRscId), Toast.LENGTH_SHORT);
		m_toast.show();
	}
	
	public static void showToastTips(int stringRscId, String stringConcat){
		if (m_toast != null) {
			m_toast.cancel();
		}

		m_toast = Toast.makeText(MaApplication.getContext(), MaApplication.getContext().getString(stringRscId) + stringConcat, Toast.LENGTH_SHORT);
		m_toast.show();
	}
	
	public static void showToastTips(String str){
		if (m_toast != null) {
			m_toast.cancel();
		}
		
		m_toast = Toast.makeText(MaApplication.getContext(), str, Toast.LENGTH_SHORT);
		m_toast.show();
	}
}
