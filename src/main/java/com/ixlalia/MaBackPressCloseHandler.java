/*
 * Implements press-back-twice-to-exit: a press more than 2000 ms after the last recorded one shows
 * a toast and records the time, and a press within 2000 ms finishes the activity.
 */
package com.ixlalia;

import android.app.Activity;
import android.widget.Toast;

public class MaBackPressCloseHandler
{

    private long m_s64BackKeyPressedTime = 0;
    private Toast m_toast;

    private Activity m_activity;

    public MaBackPressCloseHandler(Activity context)
    {
        this.m_activity = context;
    }

    public void onBackPressed()
    {

        // The time starts at 0, so the first call always takes this branch and m_toast is set
        // before the cancel below can run.
        if (System.currentTimeMillis() > m_s64BackKeyPressedTime + 2000)
        {
            m_s64BackKeyPressedTime = System.currentTimeMillis();
            showGuide();
        }
        else if (System.currentTimeMillis() <= m_s64BackKeyPressedTime + 2000)
        {
            m_activity.finish();
            m_toast.cancel();
        }

    }

    private void showGuide()
    {
        m_toast = Toast.makeText(m_activity, "exit the app", Toast.LENGTH_SHORT);
        m_toast.show();
    }

}
