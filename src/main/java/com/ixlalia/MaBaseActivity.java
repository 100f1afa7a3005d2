/*
 * Base for the app's plain activities: onCreate locks portrait, registers the activity in
 * MaApplication.m_activityList and sets m_context, and onDestroy unregisters it. NetProcess is set
 * up in onResume and torn down in onStop, and m_bIsActivityFinished is cleared only in onResume,
 * so subclass handlers can tell whether the screen is live. The title-bar helpers look views up by
 * id and do nothing when the current layout lacks them, so they take effect only after
 * setContentView.
 */
package com.ixlalia;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.NetProcess;
import com.tech.util.ToastUtil;

public class MaBaseActivity extends Activity
{
    protected Context m_context;
    /**
     * Starts true so replies reaching a subclass handler before the first onResume are ignored.
     */
    protected boolean m_bIsActivityFinished = true;
    protected boolean m_bIsNeedTrouble = false;

    protected void setBaseTitle(int s32ResId)
    {
        if (findViewById(R.id.tv_title_public) != null)
        {
            TextView textView = (TextView) findViewById(R.id.tv_title_public);
            textView.setText(s32ResId);
        }
    }

    protected void changeBackground(int s32ResId)
    {
        if (findViewById(R.id.btn_menu) != null)
        {
            Button menu = (Button) findViewById(R.id.btn_menu);
            menu.setBackgroundResource(s32ResId);
        }
    }

    protected void changeBackgroundAndText(int s32ResId, int s32StringId)
    {
        if (findViewById(R.id.btn_menu) != null)
        {
            Button menu = (Button) findViewById(R.id.btn_menu);
            menu.setBackgroundResource(s32ResId);
            // A string id of 0 keeps the button's existing text and changes only the background.
            if (s32StringId != 0)
            {
                menu.setText(s32StringId);
            }
        }
    }

    protected void show(String message)
    {
        new ToastUtil(m_context).show(message);
    }

    protected void dismissView(int s32ViewId)
    {
        if (findViewById(s32ViewId) != null)
        {
            findViewById(s32ViewId).setVisibility(View.GONE);
        }
    }

    protected void changeToSave()
    {
        if (findViewById(R.id.btn_menu) != null && findViewById(R.id.btn_menu) instanceof Button)
        {
            Button btn = (Button) findViewById(R.id.btn_menu);
            btn.setText(R.string.setting_save);
            btn.setBackgroundColor(Color.TRANSPARENT);
            btn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        MaApplication.m_activityList.add(this);
        m_context = this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A repeat count of 0 limits this to the initial press, so a held back key does not re-run
        // the finish sequence.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            // 清除注册的handler
            NetManageAll.getSingleton().registerHandler(null);
            m_bIsActivityFinished = true;
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        // Returns false for every key, including the back press it has already handled.
        return false;
    }

    @Override
    protected void onResume()
    {
        m_bIsActivityFinished = false;
        NetProcess.setup(m_context);
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        NetProcess.destroy(m_context);
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        m_bIsActivityFinished = true;
        MaApplication.m_activityList.remove(this);
        super.onDestroy();
    }
}
