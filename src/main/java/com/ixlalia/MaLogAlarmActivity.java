/*
 * Shows one day's alarm log entries for a device in a pull-to-load list, fetching them page by
 * page with GetLog requests through NetManageAll. onCreate fixes the device id, builds the list
 * and a date-picker dialog, and sets the range to today. onLoad and the picker's OK button send
 * requests whose replies come back to m_handler. m_handler appends each page parsed by
 * processXmlForLogs, fetches at most one more page on its own, then refreshes the adapter.
 * m_s32Pending and m_s32Discard work together so that replies for a replaced date are dropped, and
 * replies of another log type are passed to the sibling tab.
 */
package com.ixlalia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.adapter.AdapterLogXml;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.pullableview.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructLogEvent;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.util.WheelUtil;

import java.util.Calendar;
import java.util.HashMap;

/**
 * @class MaLogAlarmActivity
 * @brief 报警日志列表界面
 */
public class MaLogAlarmActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {

    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    
    /**
     * 设置日志界面的适配器 
     */
    private AdapterLogXml m_logAdapter;
    
    /**
     * 设置日志界面上拉下拉的listview
     */
    private PullableLoadMoreListView m_lvSettingLog;
    
    /**
     * 起始时间
     */
    private String m_strTimeS;
    
    /**
     * 结束时间
     */
    private String m_strTimeE;
    
    /**
     * 要请求日志的类型
     */
    private int m_s32LogType;
    
    /**
     * 请求次数
     */
    private int m_s32ReqCnt;
    
    /**
     * 已发出但尚未收到回复的日志请求数
     */
    private int m_s32Pending;
    
    /**
     * 需要丢弃的旧日期请求回复数
     */
    private int m_s32Discard;
    
    /**
     * 设备id
     */
    private String m_strDid;
    
    /**
     * 标签键值对,用于设备交互,如获取日志等
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    
    /**
     * 日志类的对象  
     */
    private StructLogEvent m_stLogEvent;
    
    /**
     * 是否在加载中
     */
    private boolean m_bIsLoading;
    
    /**
     * 是否已发起过首次加载请求
     */
    private boolean m_bIsFirstLoad;
    
    /**
     * 日志时间选择窗口显示
     */
    private WheelUtil m_wheelUtil;
    
    /**
     * 日志时间选择整体显示
     */
    private Dialog m_winDialog;
    
    /**
     * 上下文
     */
    private Context m_context;
    
    /**
     * Listeners set up here use m_winDialog and m_stLogEvent, which are only assigned further down
     * in this method. This works because clicks can only fire after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Intent intent = getIntent();
        // In multi-device mode the device comes from the IT_DID extra that the tab host puts on
        // the intent; otherwise the logged-in device is used.
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV){
            m_strDid = intent.getStringExtra("IT_DID");
        }else{
            m_strDid = MaApplication.getLoginDid();
        }
        setContentView(R.layout.activity_ma_log_pullable_listview);
        setBaseTitle(R.string.title_log);
        changeBackground(R.drawable.replay_search);
        
        m_lvSettingLog = (PullableLoadMoreListView) findViewById(R.id.lv_list);
        m_logAdapter = new AdapterLogXml(this, null, 0);  
        int devtype = NetManageAll.getSingleton().getDevType(); 
        // The zone column is hidden only for device type 0 under the VERSION_KOREA build; every
        // other combination shows it.
        if (devtype == 0 && MaApplication.getVersionType() == MaApplication.VERSION_KOREA) {
            m_logAdapter.setIsDisplayZone(false);
        } else {
            m_logAdapter.setIsDisplayZone(true);
        }
        m_lvSettingLog.setAdapter(m_logAdapter);
        m_lvSettingLog.setOnLoadListener(this);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The back button detaches any handler registered with NetManageAll and marks the
                // activity finished before closing with the slide-out animation.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.show();
            }
        });
        
        // The picker view is inflated once and becomes the dialog's content; the OK and cancel
        // buttons are looked up inside it.
        View timepickerview = getLayoutInflater().inflate(R.layout.dialog_time, null);
        m_wheelUtil = new WheelUtil(timepickerview);
        m_wheelUtil.initDateTimePicker();

        Button sureBtn = (Button) timepickerview.findViewById(R.id.btn_ok);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
                // Builds a whole-day range for the picked date: the start ends in 00.00.00 and the
                // end in 23.59.59, with month and day zero-padded. For example, month 3 and day 5
                // put .03.05. in both strings.
                m_strTimeS = String.format("%d.%02d.%02d.00.00.00",
                        m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
                m_strTimeE = String.format("%d.%02d.%02d.23.59.59",
                        m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
                if (m_editMapLabel != null) {
                    m_editMapLabel.clear();
                    // A newly picked date always starts from Offset 0, with the Type label fixed
                    // to alarm.
                    m_editMapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
                    m_editMapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
                    m_editMapLabel.put("Type", "TYP,ALARM|0");
                    m_editMapLabel.put("Offset", "S32,0,65535|" + "0");
                    // Replies still pending for the previous date are dropped when they arrive.
                    m_s32Discard = m_s32Pending;
                    // Discard is set before the new request is counted. With 2 old requests
                    // outstanding, Discard becomes 2 and Pending becomes 3; the next two replies
                    // are thrown away and the third is used. This holds only if replies come back
                    // in the order they were sent.
                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel, R.array.GetLogLabel);
                    ++m_s32Pending;
                }
                m_bIsLoading = true;
                // Empties the old date's entries and total at once, so the list stays blank until
                // the first reply arrives. Because m_bIsLoading stays true, pulls in the meantime
                // send nothing new once a first load has happened.
                m_stLogEvent.getM_list().clear();
                m_logAdapter.notifyDataSetChanged();
                m_stLogEvent.setTotal(0);
                m_lvSettingLog.InitFooterView();
                // Resets the follow-up counter so m_handler may fetch one extra page for the new
                // date.
                m_s32ReqCnt = 0;
            }
        });
        Button canleBtn = (Button) timepickerview.findViewById(R.id.btn_no);
        canleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
            }
        });
        m_winDialog = new Dialog(this, R.style.myDialogTheme);
        m_winDialog.setContentView(timepickerview);

        Calendar calendar_ = Calendar.getInstance();
        int year = calendar_.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1 to get the 1-based month that the time
        // strings use.
        int month = calendar_.get(Calendar.MONTH)+1;
        int date = calendar_.get(Calendar.DATE);
        m_strTimeS = String.format("%d.%02d.%02d.00.00.00", year, month, date);
        m_strTimeE = String.format("%d.%02d.%02d.23.59.59", year, month, date);
        // Loading starts flagged true with no first load yet, so the list's first onLoad call
        // always sends a request. Log type 0 is this tab's own type; replies of any other type are
        // handed on.
        m_stLogEvent = new StructLogEvent();
        m_bIsLoading = true;
        m_s32ReqCnt = 0;
        m_bIsFirstLoad = false;
        m_s32LogType = 0;
    }
    
    @SuppressLint("HandlerLeak")
    @Override
    public void onLoad(PullableLoadMoreListView pullableListView) {
        new Handler(){
            public void handleMessage(android.os.Message msg) {
                // Once a first load has happened, nothing is sent while a request is in flight
                // (only the footer state changes) or while every entry up to Total is already held
                // (loading is closed). Before the first load, the request is always sent.
                if (m_bIsFirstLoad && (
                        m_bIsLoading || m_stLogEvent.getM_list().size() >= m_stLogEvent.getTotal())) {
                    if (m_bIsLoading) {
                        m_lvSettingLog.changeState(1);
                    } else {
                        m_lvSettingLog.finishLoading();
                        m_bIsLoading = false;
                    }
                } else {
                    if (m_editMapLabel != null) {
                        m_editMapLabel.clear();
                        m_editMapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
                        m_editMapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
                        m_editMapLabel.put("Type", "TYP,ALARM|" + "0");
                        // Offset is the number of entries already held, so with 20 entries shown
                        // the next page is requested from 20 onward.
                        m_editMapLabel.put("Offset", "S32,0,65535|" + m_stLogEvent.getM_list().size());
                        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel, R.array.GetLogLabel);
                        ++m_s32Pending;
                    }
                    m_bIsLoading = true;
                    // A user pull resets the follow-up counter and marks the first load as done.
                    m_s32ReqCnt = 0;
                    m_bIsFirstLoad = true;
                }
            };
        }.sendEmptyMessageDelayed(0, 1);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back closes the screen with the slide animation. Key repeats and all other keys
        // return false without reaching the superclass.
        boolean isReturn = false;
        if((keyCode ==  KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            isReturn = true;
        }
        return isReturn;
    }
    
    @SuppressLint("HandlerLeak")
    Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            switch(msg.what) {
                // Only what 4660 is treated as a reply; its obj is cast to StructDocument, and a
                // document without a label is ignored.
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    if (stDocument.getLabel() == null) {
                        break;
                    }
                    Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
                    if (stDocument.getLabel().equals("GetLog")) {
                        StructLogEvent stlog = processXmlForLogs(stDocument);
                        // A reply of another log type belongs to a sibling tab and is sent there
                        // before any counter here changes; that tab's own handler then counts it.
                        if (stlog != null && stlog.getLogType() != m_s32LogType) {
                            MaLogMainTabActivity.handOn(MaLogAlarmActivity.this, stlog.getLogType(), msg);
                            break;
                        }
                        // Pending never drops below 0. It is decreased before the discard check,
                        // so dropped replies still count as answered.
                        if (m_s32Pending > 0) {
                            --m_s32Pending;
                        }
                        if (m_s32Discard > 0) {
                            --m_s32Discard;
                            break;
                        }
                        // A null parse or a non-zero error number shows a toast and closes the
                        // list footer for good.
                        if(stlog == null || stlog.getErrNum() != 0)
                        {
                            UiUtil.showToastTips(R.string.device_refresh_fail);
                            m_lvSettingLog.finishAllLoading();
                            break;
                        }
                        // Pages are appended in arrival order, while Total and Offset are
                        // overwritten by the latest reply.
                        m_stLogEvent.getM_list().addAll(stlog.getM_list());
                        m_stLogEvent.setTotal(stlog.getTotal());
                        m_stLogEvent.setOffset(stlog.getOffset());
                        // At most one automatic follow-up runs per load. With Total 50 and 20
                        // entries per reply, the first reply (20 held, count 0) requests Offset
                        // 20. The second reply (40 held, count 1) shows all 40 and waits for the
                        // next pull.
                        if (m_s32ReqCnt < 1 && m_stLogEvent.getM_list().size() < m_stLogEvent.getTotal()) {
                            if (m_editMapLabel != null) {
                                m_editMapLabel.clear();
                                m_editMapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
                                m_editMapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
                                m_editMapLabel.put("Type", "TYP,ALARM|" + "0");
                                m_editMapLabel.put("Offset", "S32,0,65535|" + m_stLogEvent.getM_list().size());
                                NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel, R.array.GetLogLabel);
                                ++m_s32Pending;
                            }
                            ++m_s32ReqCnt;
                            m_bIsLoading = true;
                        } else {
                            // Only here does the adapter receive the entries, so an automatic
                            // follow-up page appears together with the page before it.
                            m_logAdapter.updateData(m_stLogEvent.getM_list());
                            m_logAdapter.notifyDataSetChanged();
                            m_lvSettingLog.finishLoading();
                            m_bIsLoading = false;
                            // When every entry up to Total is held, the footer is closed so no
                            // further loads are offered.
                            if (m_stLogEvent.getTotal() <= m_stLogEvent.getM_list().size()) {
                                m_lvSettingLog.finishAllLoading();
                            }
                        }
                    }
                    break;
                default:
                    Log.e(TAG, "CMD = " + msg.what);
                    break;
            }
            return false;
        }
    });
    
    /**
     * 处理接收日志为String数组的xml
     * @param stDocument
     * @return StructLogEvent
     * 日志对象
     */
    private StructLogEvent processXmlForLogs(StructDocument stDocument) {
        // Parses the GetLog answer under Client. No parsed data gives null, which m_handler treats
        // like a failed reply.
        StructMuxData stMuxData = XmlDevice.parseMuxDataFour(stDocument.getDocument(), "Client", "GetLog");
        if (stMuxData == null) {
            return null;
        }
        HashMap<String, String> hmData;
        StructLogEvent stLogEvent = new StructLogEvent();
        stLogEvent.setErrNum(stMuxData.getErrNo());
        // Total, Offset and Type are read only when present and non-null; absent ones keep
        // StructLogEvent's defaults.
        if (stMuxData.getMapLabel() != null) {
            hmData = stMuxData.getMapLabel();
            if (hmData.containsKey("Total") && hmData.get("Total") != null) {
                int s32Total = XmlDevice.getS32Value(hmData.get("Total"));
                stLogEvent.setTotal(s32Total);
            }
            if (hmData.containsKey("Offset") && hmData.get("Offset") != null) {
                int s32Offset = XmlDevice.getS32Value(hmData.get("Offset"));
                stLogEvent.setOffset(s32Offset);
            }
            if (hmData.containsKey("Type") && hmData.get("Type") != null) {
                int s32Type = XmlDevice.getS32Value(hmData.get("Type"));
                stLogEvent.setLogType(s32Type);
            }
            if (hmData.containsKey("Ln") && hmData.get("Ln") != null) {
                XmlDevice.getS32Value(hmData.get("Ln"));
            }
        }
        // Each non-null row map becomes one entry, in list order. Missing string fields stay null
        // and missing numeric fields stay 0.
        if (stMuxData.getMuxList() != null) {
            StructMuxList stTmpList = stMuxData.getMuxList();
            for (int i = 0; i < stTmpList.getLabelData().size(); i++) {
                String time = null;
                String cid = null;
                String operator = null;
                String DevName = null;
                String AreaName = null;
                int num = 0;
                int optCode = 0;
                int optType = 0;
                int event = 0;
                HashMap<String, String> m_mapLabel = stTmpList.getLabelData().get(i);
                if (m_mapLabel == null) {
                    continue;
                }
                if (m_mapLabel.containsKey("Time") && m_mapLabel.get("Time") != null) {
                    time = XmlDevice.getStrResult(m_mapLabel.get("Time"));
                }
                if (m_mapLabel.containsKey("Cid") && m_mapLabel.get("Cid") != null) {
                    cid = XmlDevice.getStrResult(m_mapLabel.get("Cid"));
                }
                if (m_mapLabel.containsKey("Num") && m_mapLabel.get("Num") != null) {
                    num = XmlDevice.getS32Value(m_mapLabel.get("Num"));
                }
                if (m_mapLabel.containsKey("DevName") && m_mapLabel.get("DevName") != null) {
                    DevName = XmlDevice.getStrResult(m_mapLabel.get("DevName"));
                }
                if (m_mapLabel.containsKey("AreaName") && m_mapLabel.get("AreaName") != null) {
                    AreaName = XmlDevice.getStrResult(m_mapLabel.get("AreaName"));
                }
                if (m_mapLabel.containsKey("OptCode") && m_mapLabel.get("OptCode") != null) {
                    optCode = XmlDevice.getS32Value(m_mapLabel.get("OptCode"));
                }
                if (m_mapLabel.containsKey("OptType") && m_mapLabel.get("OptType") != null) {
                    optType = XmlDevice.getS32Value(m_mapLabel.get("OptType"));
                }
                if (m_mapLabel.containsKey("Operator") && m_mapLabel.get("Operator") != null) {
                    operator = XmlDevice.getStrResult(m_mapLabel.get("Operator"));
                }
                if (m_mapLabel.containsKey("Event") && m_mapLabel.get("Event") != null) {
                    event = XmlDevice.getS32Value(m_mapLabel.get("Event"));
                }
                stLogEvent.addLog(time, cid, num, optCode, optType, operator, event, AreaName, DevName);
            }
        }
        return stLogEvent;
    }
}
