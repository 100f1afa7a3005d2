/*
 * Hosts the alarm, operation and system log screens as tabs, each an embedded activity given the
 * same device id through the IT_DID extra. createTabs adds them in that order with tags AlarmLog,
 * AlarmCtrl and AlarmSys, and the tab listener recolors labels by those tags. handOn relies on the
 * same tags and order to route a GetLog reply of one type to the tab that asked for it. Back sends
 * the task to the background instead of finishing.
 */
package com.ixlalia;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tech.util.LogUtil;

/**
 * @class MaLogMainTabActivity
 * @brief 日志界面类
 */
public class MaLogMainTabActivity extends ActivityGroup {
    
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    TabHost m_tabHost;
    private TabWidget m_tabWidget;
    
    private String m_strDid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Intent intent = getIntent();
        // Uses the same device id rule as the tabs: the IT_DID extra in multi-device mode,
        // otherwise the logged-in device.
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV){
            m_strDid = intent.getStringExtra("IT_DID");
        }else{
            m_strDid = MaApplication.getLoginDid();
        }
        setContentView(R.layout.activity_ma_log_main_tab);

        // FLAG_NEEDS_MENU_KEY is looked up by reflection. Where the platform lacks the field, the
        // exception is logged and creation continues without the flag.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (NoSuchFieldException e) {
            Log.w(TAG, "NoSuchFieldException", e);
        } catch (IllegalAccessException e) {
            Log.w(TAG, "IllegalAccessException", e);
        }
        createTabs();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @SuppressWarnings("deprecation")
    private void createTabs() {
        m_tabHost = (TabHost) this.findViewById(R.id.tabhost);
        m_tabWidget = (TabWidget) this.findViewById(android.R.id.tabs);
        m_tabWidget.setStripEnabled(false);
        // Setting up with the local activity manager is required before tabs with intent content
        // can be added. It also lets handOn find each tab's activity by its tag.
        m_tabHost.setup(getLocalActivityManager());
        // Shrinks only the bottom padding, by 4 pixels, keeping the other three sides as they
        // were.
        m_tabHost.setPadding(m_tabHost.getPaddingLeft(), 
                m_tabHost.getPaddingTop(), 
                m_tabHost.getPaddingRight(), 
                m_tabHost.getPaddingBottom() - 4);
        // Tab order fixes the indexes 0 alarm, 1 operation and 2 system, which both the change
        // listener and handOn's tag array rely on.
        Intent intent0 = new Intent(m_tabHost.getContext(), MaLogAlarmActivity.class);
        intent0.putExtra("IT_DID", m_strDid);
        View v1 = getLayoutInflater().inflate(R.layout.item_tab_textview, null);
        TextView tv1 = (TextView) v1.findViewById(R.id.tv_tab);
        tv1.setText(getString(R.string.logs_type_alarm));
        m_tabHost.addTab(m_tabHost.newTabSpec("AlarmLog")
                .setIndicator(v1).setContent(intent0));
        Intent intent1 = new Intent(m_tabHost.getContext(), MaLogOperationActivity.class);
        intent1.putExtra("IT_DID", m_strDid);
        View v2 = getLayoutInflater().inflate(R.layout.item_tab_textview, null);
        TextView tv2 = (TextView) v2.findViewById(R.id.tv_tab);
        tv2.setText(getString(R.string.logs_type_ctrl));
        m_tabHost.addTab(m_tabHost.newTabSpec("AlarmCtrl")
                .setIndicator(v2).setContent(intent1));
        Intent intent2 = new Intent(m_tabHost.getContext(), MaLogSystemActivity.class);
        intent2.putExtra("IT_DID", m_strDid);
        View v3 = getLayoutInflater().inflate(R.layout.item_tab_textview, null);
        TextView tv3 = (TextView) v3.findViewById(R.id.tv_tab);
        tv3.setText(getString(R.string.logs_type_sys));
        m_tabHost.addTab(m_tabHost.newTabSpec("AlarmSys")
                .setIndicator(v3).setContent(intent2));
        m_tabHost.setCurrentTab(0);
        // Colors the initial labels: the current tab 0 gets the selected color and the rest get
        // the body color.
        for (int i = 0; i < m_tabWidget.getChildCount(); i++) {
            m_tabWidget.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.bottom_bg)); // 设置默认背景颜色
            TextView tv = (TextView) m_tabWidget.getChildAt(i).findViewById(R.id.tv_tab);
            if (m_tabHost.getCurrentTab() == i) {
                tv.setTextColor(getResources().getColor(R.color.bottom_text_sel));
            } else {
                tv.setTextColor(getResources().getColor(R.color.body_text));
            }
        }
        m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String strTabId) {
                // Resets all three labels, then colors the one whose tag matches. getChildAt(0) to
                // (2) assumes exactly the three tabs added above.
                TextView tv1 = (TextView) m_tabWidget.getChildAt(0).findViewById(R.id.tv_tab);
                TextView tv2 = (TextView) m_tabWidget.getChildAt(1).findViewById(R.id.tv_tab);
                TextView tv3 = (TextView) m_tabWidget.getChildAt(2).findViewById(R.id.tv_tab);
                tv1.setTextColor(getResources().getColor(R.color.body_text));
                tv2.setTextColor(getResources().getColor(R.color.body_text));
                tv3.setTextColor(getResources().getColor(R.color.body_text));

                if (strTabId.equals("AlarmLog")) {
                    tv1.setTextColor(getResources().getColor(R.color.bottom_text_sel));
                } else if (strTabId.equals("AlarmCtrl")) {
                    tv2.setTextColor(getResources().getColor(R.color.bottom_text_sel));
                } else if (strTabId.equals("AlarmSys")) {
                    tv3.setTextColor(getResources().getColor(R.color.bottom_text_sel));
                }
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isReturn = false;
        // Back moves the whole task behind others without finishing, so the tabs and their loaded
        // lists stay alive; other keys go to the superclass.
        if((keyCode ==  KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            moveTaskToBack(true);
            isReturn = true;
        }
        else {
            isReturn = super.onKeyDown(keyCode, event);
        }
        return isReturn;
    }
    
    public void showQuitDialog() {
    }

    /**
     * The three tabs share NetManageAll's one handler and the answer label GetLog, so an answer
     * reaches the tab that asked last: a tab that gets another Type (0 alarm, 1 operation,
     * 2 system) hands it on to the tab that asked for it.
     */
    static void handOn(Activity from, int type, Message msg) {
        // A target exists only when the caller is embedded in this tab group and type is 0 to 2.
        // getActivity returns null for a tab whose activity has not been started yet, and such a
        // reply is then dropped.
        Activity tab = from.getParent() instanceof MaLogMainTabActivity && type >= 0 && type <= 2
                ? ((MaLogMainTabActivity) from.getParent()).getLocalActivityManager()
                        .getActivity(new String[] { "AlarmLog", "AlarmCtrl", "AlarmSys" }[type]) : null;
        // Picks that tab's m_handler according to its class; any other activity yields no handler.
        Handler handler = tab instanceof MaLogAlarmActivity ? ((MaLogAlarmActivity) tab).m_handler
                : tab instanceof MaLogOperationActivity ? ((MaLogOperationActivity) tab).m_handler
                : tab instanceof MaLogSystemActivity ? ((MaLogSystemActivity) tab).m_handler : null;
        if (handler != null) {
            // Sends a copy because the original message is still being dispatched, and the looper
            // recycles it once handling ends.
            handler.sendMessage(Message.obtain(msg));
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("onDestory()");
        super.onDestroy();
    }
}
