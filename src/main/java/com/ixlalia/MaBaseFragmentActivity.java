/*
 * Base for fragment-hosting activities, following the same lifecycle as MaBaseActivity: it
 * registers in MaApplication.m_activityList on create and removes itself on destroy, pairs
 * NetProcess setup and destroy with onResume and onStop, and forces portrait with a translucent
 * status bar. Every startActivity and finish through this class is followed by a slide transition,
 * and setTitle writes into the shared tv_title_public view instead of the window title.
 */
package com.ixlalia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeto.manage.NetProcess;
import com.tech.util.SystemResourceUtil;

public class MaBaseFragmentActivity extends FragmentActivity
{
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    protected Context m_context;
    protected boolean m_bIsNeedTrouble = false;
    /**
     * Unlike MaBaseActivity this starts false, and onDestroy leaves it untouched; only the back
     * key sets it to true.
     */
    protected boolean m_bIsActivityFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
        MaApplication.m_activityList.add(this);
        m_bIsActivityFinished = false;
    }

    protected void show(String dString)
    {
        Toast.makeText(MaBaseFragmentActivity.this, dString, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            m_bIsActivityFinished = true;
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            // The back key also stops any sound played through SystemResourceUtil.
            SystemResourceUtil.stopPlaySound();
        }
        return false;
    }

    @Override
    public void setTitle(CharSequence cstitle)
    {
        // Requires the current layout to contain tv_title_public, since the view is used without a
        // null check.
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_public);
        tvTitle.setText(cstitle);
    }

    @Override
    public void setTitle(int s32TitleId)
    {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_public);
        tvTitle.setText(s32TitleId);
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
        MaApplication.m_activityList.remove(this);
        super.onDestroy();
    }

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
