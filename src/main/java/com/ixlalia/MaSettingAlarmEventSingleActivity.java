/*
 * Edits the settings of one alarm event, identified by the CID passed in the intent. The screen
 * loads the row's enable flag and its start and end times, then shows them as three list rows: an
 * enable switch, a start time and an end time. Tapping a time row opens a shared TimePickerDialog.
 * onTimeSet uses the last tapped position to decide which time to rewrite. Save compares the
 * switch with the loaded flag and writes the row back only when the flag changed or a time was
 * picked. The screen also has two helper checks, one for whether the app is in the foreground and
 * one for whether the screen is locked.
 */
package com.ixlalia;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.database.AlarmDefined;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.datetimepicker.time.RadialPickerLayout;
import com.tech.custom.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MaSettingAlarmEventSingleActivity extends MaBaseFragmentActivity implements TimePickerDialog.OnTimeSetListener
{
    /**
     * Fragment tag used when the time picker is shown through the support fragment manager.
     */
    public static final String TIMEPICKER_TAG = "timepicker";
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

    private List<StructEditItem> mList;
    private MaSimpleEditAdapter mSimpleTextAdapter;
    private TimePickerDialog m_timePickerDialog;
    /**
     * Last tapped row position. It is set on every tap, so when onTimeSet fires later it can tell
     * whether row 1 (start) or row 2 (end) opened the picker.
     */
    private int m_s32SelPos;
    private Button m_btnSave;
    private ListView m_listView;

    private String mStartTime = null;
    private String mEndTime = null;
    /**
     * Stays 0 when no row matches the CID, so the switch then starts off.
     */
    private int mEnableALarm = 0;
    private String m_cid = null;
    private MaDataBase mDataBase;
    /**
     * Set by onTimeSet so that Save writes the row even when the enable switch is unchanged.
     */
    private boolean m_isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);

        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
        // 通过Intent接收上个活动传过来的值
        m_cid = getIntent().getStringExtra("CID");
        int alarmInformation;
        try {
            // Uses the same fallback as the list screen: if the lookup throws, the title shows
            // alarm_wrong.
            alarmInformation = AlarmDefined.ALARM.get(m_cid);
        } catch (Exception e) {
            e.printStackTrace();
            alarmInformation = R.string.alarm_wrong;
            Log.d("TAG", "No this type strAlarmNum = " + m_cid);
        }
        tvHeadTitle.setText(getString(alarmInformation));

        mDataBase = new MaDataBase(this);
        mDataBase.selectAlarmEventSettingTable(MaDataBase.TABLE_ALARM_EVENT_SETTING);
        Cursor cur = mDataBase.fetchAlarmEventSettingByCid(m_cid);
        if(cur != null){
            // Only the first matching row is read. If there is none, both times stay null and the
            // flag stays 0.
            if ( cur.moveToNext())
            {
                mStartTime = cur.getString(cur.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_START_TIME));
                mEndTime = cur.getString(cur.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_END_TIME));
                mEnableALarm = cur.getInt(cur.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_ENABLE));
            }
            // The cursor can be closed at once, because the values have already been copied into
            // fields.
            cur.close();
        }


        m_listView = (ListView) findViewById(R.id.lv_setting_system);
        mList = new ArrayList<StructEditItem>();


        // Row 0 carries the enable state through setBtnEnable. A stored value other than 0 or 1
        // leaves the item's own default.
        StructEditItem structEditItem = new StructEditItem(getString(R.string.setting_eavs_alarm), null, 2);
        if( mEnableALarm == 0 ){
            structEditItem.setBtnEnable(false);
        }else if( mEnableALarm == 1 ){
            structEditItem.setBtnEnable(true);
        }
        mList.add(structEditItem);
        // Rows 1 and 2 show the stored start and end times. Their positions must match the checks
        // in onItemClick and onTimeSet.
        StructEditItem structEditItem1 = new StructEditItem(getString(R.string.smart_switch_open), mStartTime, 1);
        mList.add(structEditItem1);
        StructEditItem structEditItem2 = new StructEditItem(getString(R.string.smart_switch_close), mEndTime, 1);
        mList.add(structEditItem2);



        mSimpleTextAdapter = new MaSimpleEditAdapter(this, mList);
        m_listView.setAdapter(mSimpleTextAdapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                // Only the two time rows open the picker. Tapping row 0 still updates m_s32SelPos.
                if (s32Position == 1 || s32Position == 2)
                {
                    m_timePickerDialog.setVibrate(false);
                    m_timePickerDialog.setCloseOnSingleTapMinute(false);
                    // The dialog is built once in initDateTimeSelect, so it opens at the clock
                    // time from when the screen was created, not at the stored time.
                    m_timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
                }
                m_s32SelPos = s32Position;
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_save);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Example: if the loaded flag is 0 and the switch is now on, the flag becomes 1
                // and m_isRefresh becomes true, so the update runs. If the switch matches the
                // loaded flag and no time was picked, nothing is written.
                boolean isEnable = mList.get(0).isBtnEnable();
                if(isEnable && mEnableALarm != 1){
                    mEnableALarm = 1;
                    m_isRefresh = true;
                }else if(!isEnable && mEnableALarm == 1){
                    mEnableALarm = 0;
                    m_isRefresh = true;
                }
                if(m_isRefresh){
                    // Writes the current flag together with both times, including any times
                    // changed through the picker, for this CID.
                    mDataBase.updateAlarmEventSettingData(mEnableALarm, 0, mStartTime, mEndTime, m_cid);
                }
                // The flag is cleared before finishing, so a later save starts with no pending
                // change.
                m_isRefresh = false;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        // The picker must exist before any row tap reaches onItemClick. Taps can only arrive after
        // onCreate returns, so creating it here is early enough.
        initDateTimeSelect();
    }

    /***
     * 设置时间选择
     */
    private void initDateTimeSelect()
    {
        Calendar calendar = Calendar.getInstance();
        // The picker's initial hour and minute come from the device clock at this moment.
        m_timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false ,false);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute)
    {
        if (m_s32SelPos == 1)
        {
            // Start times get seconds :00 and end times get :59, so the chosen end minute is fully
            // included. For example, picking 8:05 and then 17:30 stores 08:05:00 and 17:30:59, the
            // same format as the seeded 00:00:00 to 23:59:59 window.
            mStartTime = String.format("%02d:%02d:00", hourOfDay, minute);
            mList.get(1).setContent(mStartTime);
            mSimpleTextAdapter.notifyDataSetChanged();
        } else if (m_s32SelPos == 2)
        {
            mEndTime = String.format("%02d:%02d:59", hourOfDay, minute);
            mList.get(2).setContent(mEndTime);
            mSimpleTextAdapter.notifyDataSetChanged();
        }

        // Marks a pending change so Save writes the new time even when the enable switch was not
        // touched.
        m_isRefresh = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /***
     * 判断app是否在前台运行
     */
    public boolean isAppOnForeground()
    {
        // Scans the running processes for one whose name equals this package and whose importance
        // is IMPORTANCE_FOREGROUND. It returns false when the system gives a null list or no
        // process matches.
        boolean isAppRunning = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
        {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
        {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    /***
     * 判断是否锁屏
     */
    public boolean isScreenLocked()
    {
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Returns the KeyguardManager's restricted-input state, which is true while the keyguard
        // is showing and blocking input.
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

}
