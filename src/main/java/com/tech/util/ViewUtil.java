/*
 * Helps activities wire up views. It finds views by id, attaches click, long-click or dim-on-press
 * listeners and returns the view for further setup. It also converts dp to pixels and opens or
 * closes a drop-down popup under an anchor view.
 */
package com.tech.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.android.ButtonUtil;

/**
 * 查找控件并设置监听
 */
public class ViewUtil {

	public static View setViewListener(Activity activity, int id, View.OnClickListener listener) {
		return setViewListener(activity.findViewById(id), listener);
	}

	public static View setViewListener(View root, int id, View.OnClickListener listener) {
		return setViewListener(root.findViewById(id), listener);
	}

	/**
	 * The activity and root overloads both end here. If findViewById does not find the id, the
	 * view is null and this call throws.
	 */
	public static View setViewListener(View view, View.OnClickListener listener) {
		view.setOnClickListener(listener);
		return view;
	}

	/** 同时设置按下变暗 */
	public static View setViewListenerEx(Activity activity, int id, View.OnClickListener listener) {
		View view = setViewListener(activity, id, listener);
		view.setOnTouchListener(ButtonUtil.TouchDark);
		return view;
	}

	public static View setViewLongListener(Activity activity, int id, View.OnLongClickListener listener) {
		View view = activity.findViewById(id);
		view.setOnLongClickListener(listener);
		return view;
	}

	/**
	 * Uses the context's resources, while dp2px uses the system resources. Both round to the
	 * nearest pixel: at density 1.5, 10 dp gives (int)(15 + 0.5) = 15 and 11 dp gives (int)(16.5 +
	 * 0.5) = 17.
	 */
	public static int dip2px(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** 在标题栏右上角的按钮下方弹出菜单, 再次调用则关闭 */
	public static void showRightTopMenu(Context context, PopupWindow popup, View anchor) {
		// A second call while the popup is showing only closes it, so the same button opens and
		// closes the menu.
		if (popup.isShowing()) {
			popup.dismiss();
			return;
		}
		// Making the popup focusable and touchable outside lets a tap outside it, or the back key,
		// close it.
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		// Shows the popup under the anchor, lined up to the anchor's right edge by Gravity.RIGHT.
		popup.showAsDropDown(anchor, 0, 0, Gravity.RIGHT);
	}
}
