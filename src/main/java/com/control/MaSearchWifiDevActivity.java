/*
 * Runs a screen that puts the hub named by m_strDid into Wi-Fi device search mode, lists the
 * devices it reports, and lets the user add one to the area passed in the intent. onCreate sends a
 * DevSearch START request, and every reply comes back to m_handler. NewDev documents become list
 * rows through processNewDevMsg and addListViewDev. Tapping a row reaches dialogAddDevice through
 * m_adapterSmartListener, which sends AddDev; a successful AddDev reply marks the row, records its
 * MAC and registers the device with SmartDeviceManage. mMapLabel is shared by the start and stop
 * requests (exitMode), and only its Status entry is rewritten between them.
 */
package com.control;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterAddSmartDevice;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.lidroid.xutils.util.LogUtils;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDocument;
import com.tech.struct.StructSmartDevice;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the list model, the adapter and the request label maps as shared state between the UI
 * callbacks and the network reply handler.
 */
public class MaSearchWifiDevActivity extends MaBaseActivity {

    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
    private List<StructSmartDevice> mListData; // 设备列表
    private ListView mListDataView; // 设备显示列表
    private AdapterAddSmartDevice m_adapter; // smart设备adapter

    /**
     * Localized device names indexed by numeric device type; dialogAddDevice uses them as the
     * default name.
     */
    private String[] strDeviceName;
    private String mStrDevAddr;

    private String[] mDevSearchLabel;// 搜索wifi设备xml标签数组
    private String[] mAddDeviceLabel;// 通知设备加入Wireless网络xml标签数组
    /**
     * Labels for DevSearch requests, reused for start and stop; holds AreaNo, WlType and a Status
     * that is set just before each send.
     */
    private HashMap<String, String> mMapLabel;
    /**
     * Area from the intent extra AREA_NUM; -1 marks it as missing and is also sent in every add
     * request.
     */
    private int mAreaNum;// 新添加的所在的area号

    private Button mBtnRefresh;

    /**
     * Set true once a START request is sent and false by exitMode.
     */
    private boolean mIsAdding = false; // 是否正在搜索
    private String[] mArrayLabel;
    private String[] mAddWifiLabel;
    private String m_strDid;
    private Context m_context;

    private LoadingDialog m_dialogWait;

    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

    /**
     * MACs confirmed added by an AddDev reply; it is never cleared on refresh, so a device found
     * again in a later search is shown as already added.
     */
    private List<String> mListAddedDevMac;// 添加成功的设备mac列表,搜索完成时用,防止重复添加
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_context = this;
        // In multi-device builds the hub id comes from the IT_DID extra; otherwise it starts as
        // the login did.
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV){
            m_strDid = getIntent().getStringExtra("IT_DID");
        }else{
            m_strDid = MaApplication.getLoginDid();
        }

        // For every version other than multi-device, the did is then replaced by the did of P2P
        // device entry 0.
        if(MaApplication.getVersionType() != MaApplication.VERSION_MULTI_DEV)
        {
            m_strDid = NetManageAll.getSingleton().getP2pDevInfo(0).getDid();
        }
        setContentView(R.layout.activity_module_list_para);
        setBaseTitle(R.string.setting_system_set);
        
        mListDataView = (ListView) findViewById(R.id.lv_setting_system);
        mListData = new ArrayList<StructSmartDevice>();
        mListAddedDevMac = new ArrayList<String>();
        
        m_adapter = new AdapterAddSmartDevice(this, mListData,m_adapterSmartListener,R.array.DeviceIcon);
        mListDataView.setAdapter(m_adapter);
        strDeviceName = getResources().getStringArray(R.array.DeviceText);

        mBtnRefresh = (Button) findViewById(R.id.btn_menu);
        // The default background and text are cleared so the button shows only the refresh
        // drawable.
        mBtnRefresh.setBackgroundResource(0);
        mBtnRefresh.setText("");
        mBtnRefresh.setBackgroundResource(R.drawable.area_refresh);
        mBtnRefresh.setVisibility(View.VISIBLE);
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A refresh sends STOP through exitMode and then START, and empties the visible
                // list; rows for devices already added come back marked through mListAddedDevMac.
                if (mMapLabel != null) {
                    exitMode();
                    mMapLabel.put("Status", "TYP,START|0");
                    LogUtils.i("MaSearchWifiDevActivity--m_strDid:"+ m_strDid);
                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                            "Home", "DevSearch", mMapLabel, mDevSearchLabel);
                    // 显示等待框
                    m_dialogWait.show();
                    mListData.clear();
                    m_adapter.notifyDataSetChanged();
                    mIsAdding = true;
                }
            }
        });
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
        tvHeadTitle.setText(getString(R.string.device_scan_wifi_device));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_dialogWait != null) {
                    m_dialogWait.dismiss();  
                }
                // Unregisters the handler and sets m_bIsActivityFinished so that late replies are
                // dropped at the top of handleMessage; then stop is requested before finishing.
                NetManageAll.getSingleton().registerHandler(null);  
                m_bIsActivityFinished = true;
                exitMode();
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out); 
            }
        });
        
        // Without an area number the screen is closed, since both search and add requests carry
        // the area.
        mAreaNum = getIntent().getIntExtra("AREA_NUM", -1);
        if (mAreaNum == -1) {
            finish();
        }
        
        // 初始化等待框
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));
       
        mMapLabel = new HashMap<String, String>();
        // Label values are a type tag with parameters, then '|', then the value; area 3 gives
        // "S32,0,0|3".
        mMapLabel.put("AreaNo", "S32,0,0|" + mAreaNum);
        mMapLabel.put("WlType", "TYP,WIFI|2");
        mDevSearchLabel = this.getResources().getStringArray(R.array.DevSearchLabel);
        mAddDeviceLabel = this.getResources().getStringArray(R.array.AddDevLabel);
        
        // 打开搜索wifi设备模式
        mIsAdding = false;
        // Starts the search as soon as the screen opens and shows the wait dialog until the first
        // reply dismisses it.
        if (!mIsAdding && mMapLabel != null) {
            mMapLabel.put("Status", "TYP,START|0");
            LogUtils.i("MaSearchWifiDevActivity--m_strDid:"+ m_strDid);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                    "Home", "DevSearch", mMapLabel, mDevSearchLabel);
            // 显示等待框
            m_dialogWait.show();
            mListData.clear();
            mIsAdding = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**********************************************************************
     * 功能描述：添加新设备后，标记这个设备已经被添加成功
     * 输入参数：mac地址
     **********************************************************************/
    private void markDeviceAdded(String strMac) {
        // Marks only the first row whose MAC matches; callers pass a non-null MAC, and the adapter
        // is refreshed even when no row matches.
        for(int i=0;i<mListData.size();i++) {
            if(strMac.equals(mListData.get(i).getMacAddr())) {
                mListData.get(i).setAdded(true);
                break;
            }
        }
        m_adapter.notifyDataSetChanged();
    }

    /**********************************************************************
     * 功能描述：将搜索到的wifi设备显示到listview控件上
     * 输入参数：参数stDeviceToAdd，设备信息结构
     * 返回值：void
     **********************************************************************/
    public void addListViewDev(StructSmartDevice stDeviceToAdd) {
        // Removes duplicates by MAC. A row with a null MAC never matches, so a new device is
        // appended unless a listed row has the same MAC; a device with no MAC is always appended.
        boolean isAdd = true;
        for (int i = 0; i < mListData.size(); i++) {
            StructSmartDevice stDevice = mListData.get(i);
            if (stDevice.getMacAddr() != null && stDevice.getMacAddr().equals(stDeviceToAdd.getMacAddr())) {
                isAdd = false;
                break;
            }
        }
        if (isAdd) {
            mListData.add(stDeviceToAdd);
        }
        m_adapter.notifyDataSetChanged();
    }


    /**********************************************************************
     * 功能描述：消息响应Handler
     **********************************************************************/
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            // Reply codes are logged in hex; with 4660 the log shows 0x1234.
            Log.d(TAG, "m_handler 0x"+Integer.toHexString(msg.what));
            // After the back button has set the finished flag, every reply is ignored.
            if (m_bIsActivityFinished)
            {
                return false;
            }
            switch (msg.what)
            {
              // Code 12287 is handled as a network timeout: the wait dialog is cancelled and a
              // toast is shown.
              case 12287:
                if (m_dialogWait != null) {
                    m_dialogWait.cancel();
                }
                UiUtil.showToastTips(R.string.all_network_timeout);
                break;
                    
            // Code 4660 carries a StructDocument in msg.obj; its label chooses the branch, and any
            // other label or a null label is ignored.
            case 4660:
                if (m_dialogWait != null) {
                    m_dialogWait.dismiss();
                }
                StructDocument stDocument = (StructDocument) msg.obj;
                if (stDocument.getLabel() != null) {
                    if (stDocument.getLabel().equals("NewDev")) {
                        processNewDevMsg(stDocument);
                    }
                    else if (stDocument.getLabel().equals("DevSearch")) {
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                        // For a DevSearch reply, only an Err result of "00" counts as success; a
                        // missing Err or any other value gives the failure toast.
                        if (XmlDevice.getLabelResult(mapLabel.get("Err")) == null
                                || !XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
                            UiUtil.showToastTips(R.string.all_ctrl_fail);
                        }
                    }
                    else if (stDocument.getLabel().equals("AddDev")) {
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                        if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
                                && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
                            // The row is marked and the MAC is recorded only when the reply has a
                            // Mac value; the device is registered even without one.
                            if (mapLabel.containsKey("Mac") && XmlDevice.getLabelResult(mapLabel.get("Mac")) != null) {
                                String strMac = XmlDevice.getLabelResult(mapLabel.get("Mac"));
                                // 在list中找到相同地址的设备，标记为已添加
                                markDeviceAdded(strMac);
                                
                                if (!mListAddedDevMac.contains(strMac)) {
                                    mListAddedDevMac.add(strMac);
                                }
                            }
                            // processAddWifiDev checks Err again and dismisses the wait dialog
                            // shown when the add request was sent.
                            processAddWifiDev(mapLabel);
                        }
                        else {
                            UiUtil.showToastTips(R.string.all_ctrl_fail);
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
    
    CallBackListener m_adapterSmartListener = new CallBackListener() {

        public void onVideoCallBack(int s32Index, int s32Cmd, String s32Arg) {
            // The index comes from the adapter and is checked against the current list size,
            // because a refresh can empty the list; the command and argument are not used.
            if (s32Index < mListData.size()) {
                dialogAddDevice(s32Index);
            }
        }
    };

    /**********************************************************************
     * 功能描述：处理搜索到wifi设备后返回的信息，将其显示到listview中
     **********************************************************************/
    private void processNewDevMsg(StructDocument stDocument) {
        StructSmartDevice stDevInfo;
        // Parses one NewDev document into a row. If hmData is null, nothing is added.
        HashMap<String, String> hmData = XmlDevice.parseThird(stDocument.getDocument());
        int s32DevType = -1;
        if (hmData != null) {
            stDevInfo = new StructSmartDevice();
            // 设备类型
            if (hmData.containsKey("DevType")) {
                try {
                    // A DevType that is not a number, or that has no result, drops the whole
                    // message; parseInt throws NumberFormatException on null as well.
                    s32DevType = Integer.parseInt(XmlDevice.getLabelResult(hmData.get("DevType")));
                } catch (NumberFormatException e) {
                    return;
                }

                stDevInfo.setDevType(s32DevType);
                // The raw labelled DevType string is kept so dialogAddDevice can send it back
                // unchanged in the AddDev request.
                stDevInfo.setDevTypeXmlVal(hmData.get("DevType"));
            }
            // 设备mac地址
            if (hmData.containsKey("Mac")) {
                stDevInfo.setMacAddr(XmlDevice.getLabelResult(hmData.get("Mac")));    
            }
            
            // A device already added during this screen's life is shown as added when it is found
            // again.
            if (stDevInfo.getMacAddr() != null && mListAddedDevMac.contains(stDevInfo.getMacAddr())) {
                stDevInfo.setAdded(true);
            }
            
            this.addListViewDev(stDevInfo);
        }
    }

    /**********************************************************************
     * 功能描述：Activity结束时的一些处理 
     **********************************************************************/
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        super.onKeyDown(keyCode, event);
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            // Only the first key-down of a back press stops the search; auto-repeat events are
            // skipped. The method returns false whatever key is pressed.
            if (!(event.getRepeatCount() == 0)) {
                break;
            }
            if (m_dialogWait != null) {
                m_dialogWait.dismiss();
            }
            this.exitMode();
            break;
        }
        return false;
    }
    
    /**********************************************************************
     * 功能描述：退出扫描等待模式 
     **********************************************************************/
    private void exitMode() {
        if (mMapLabel != null) {
            // STOP is sent with the same AreaNo and WlType as START; its DevSearch reply goes
            // through m_handler like any other, so a failed stop also shows the failure toast.
            mMapLabel.put("Status", "TYP,STOP|1");
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                    "Home", "DevSearch", mMapLabel, mDevSearchLabel);
            mIsAdding = false;
        }
    }

    
    /**********************************************************************
     * 功能描述：处理添加wifi设备成功返回的信息
     * 输入参数：mapLabel返回的消息的xml解析出来的map
     * 添加设备后，添加到smartdevice数据模型
     **********************************************************************/
    private void processAddWifiDev(HashMap<String, String> mapLabel) {
        if (m_dialogWait != null) {
            m_dialogWait.dismiss();
        }
        // Builds a StructDevice from the AddDev reply only when Err is "00". Each numeric field
        // that is present but not a number returns early, so the device is not registered.
        if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
            StructDevice stDevice = new StructDevice();
            int s32DevNo = -1;
            // If DevNo is absent or has no result, setDevNo is not called and the device keeps its
            // default number.
            if (mapLabel.containsKey("DevNo") && XmlDevice.getLabelResult(mapLabel.get("DevNo")) != null) {
                try {
                    s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
                    stDevice.setDevNo(s32DevNo);
                } catch (NumberFormatException e) {
                    return;
                }

            }

            if (mapLabel.containsKey("DevType")) {
                int s32DevType;
                try {
                    // When DevType is present but its result is null, parseInt throws and the add
                    // is abandoned.
                    s32DevType = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevType")));
                    stDevice.setType(s32DevType);
                } catch (NumberFormatException e) {
                    return;
                }
            }

            if (mapLabel.containsKey("Name") && XmlDevice.getLabelResult(mapLabel.get("Name")) != null) {
                stDevice.setName(XmlDevice.getLabelResult(mapLabel.get("Name")));
            }

            if (mapLabel.containsKey("Status")) {
                int s32DevStatus;
                try {
                    s32DevStatus = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Status")));
                    stDevice.setStatus(s32DevStatus);
                } catch (NumberFormatException e) {
                    return;
                }
            }

            if (mapLabel.containsKey("AreaNo")) {
                int s32DevStatus;
                try {
                    s32DevStatus = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("AreaNo")));
                    stDevice.setAreaNo(s32DevStatus);
                } catch (NumberFormatException e) {
                    return;
                }
            }
            // 添加到smartdevice数据模型
            SmartDeviceManage.getSingleton().addDev(stDevice);
        }
    }

    @Override
    protected void onStop() {
        // Dismissing in onStop keeps the wait dialog from staying attached after the screen is no
        // longer visible.
        if (m_dialogWait != null) {
            m_dialogWait.dismiss();
        }
        super.onStop();
    }


    /**********************************************************************
     * 功能描述：显示添加设备的对话框
     **********************************************************************/
    private void dialogAddDevice(final int index) {
        MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
        View dialogDevice = LayoutInflater.from(this).inflate(R.layout.dialog_device, null);
        final EditText editDevice = (EditText) dialogDevice.findViewById(R.id.edt_deviceName);
        final EditText deviceAddr = (EditText) dialogDevice.findViewById(R.id.edt_deviceAddr);
        LinearLayout layout = (LinearLayout) dialogDevice.findViewById(R.id.layout_autocode);
        layout.setVisibility(View.GONE);
        // The MAC of the chosen row is shown and made read-only, because it is the key the AddDev
        // reply is matched by.
        mStrDevAddr = mListData.get(index).getMacAddr();
        if (mStrDevAddr != null) {
            deviceAddr.setText(mStrDevAddr);
            deviceAddr.setFocusable(false);
            deviceAddr.setFocusableInTouchMode(false);
            deviceAddr.setEnabled(false);
        }
        // The default name is the row's own name or "WifiDev", but a type below the name array
        // length overrides it; type 2 with five names gives strDeviceName[2].
        String strName = mListData.get(index).getDefName();
        if (strName == null)
        {
            strName = "WifiDev";
        }
        if (mListData.get(index).getDevType() < strDeviceName.length)
        {
            strName = strDeviceName[mListData.get(index).getDevType()];
        }
        editDevice.setText(strName);
        builder.setTitle(R.string.all_input);
        builder.setView(dialogDevice);
        builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                // The dialog closes before validation, so an empty or blank name just ends the add
                // and sends nothing.
                dialog.cancel();
                String strName = editDevice.getText().toString().trim();
                if (strName == null || strName.equals("")) {
                    return;
                }
                HashMap<String, String> mapLabel = new HashMap<String, String>();
                mapLabel.put("WlType", "TYP,WIFI|2");
                mapLabel.put("DevType", mListData.get(index).getDevTypeXmlVal());
                // The STR length is the byte count of the name in the default charset (UTF-8 on
                // Android): "Lamp" gives "STR,4|Lamp", while each Chinese character counts three
                // bytes.
                mapLabel.put("Name", "STR," + strName.getBytes().length + "|" + strName);
                if (mListData.get(index).getMacAddr() != null) {
                    mapLabel.put("Mac", "MAC,17|" + mListData.get(index).getMacAddr());
                }
                // The add request uses a different AreaNo prefix from the search labels, with the
                // same area value.
                mapLabel.put("AreaNo", "S32,0,255|" + mAreaNum);
                // The reply arrives at m_handler under the AddDev label, where the row is marked
                // and the device is registered.
                NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AddDev", mapLabel, mAddDeviceLabel);
                if (m_dialogWait != null) {
                    // The wait dialog stays up until the AddDev reply or a timeout dismisses it.
                    m_dialogWait.show();
                }
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int s32WhichButton)
                {
                    dialog.cancel();
                }
            });
        builder.create().show();
    }
}
