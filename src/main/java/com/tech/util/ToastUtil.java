/*
 * Shows toast messages: show displays a long toast through the application context of the context
 * passed in, and showTips displays a short toast centred 100 dp lower, cancelling the previous tip
 * so that tips replace each other instead of queueing.
 */
package com.tech.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.ixlalia.MaApplication;

public class ToastUtil {
    private Context m_context = null;
    private static Toast m_toast;

    public ToastUtil(Context ct) {
        m_context = ct;
    }

    public void debugShow(String info) {
    }

    public void show(String info) {
        Toast.makeText(m_context.getApplicationContext(), info,
                Toast.LENGTH_LONG).show();
    }

    public static void showTips(int stringResId) {
        if (m_toast != null) {
            m_toast.cancel();
        }
        m_toast = Toast.makeText(MaApplication.getContext(), MaApplication
                .getContext().getString(stringResId), Toast.LENGTH_SHORT);
        m_toast.setGravity(Gravity.CENTER, 0, ViewUtil.dp2px(100));
        m_toast.show();
    }
}
