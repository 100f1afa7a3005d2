/*
 * Runs a wireless device search for one area and lets the user add the devices it finds. onCreate
 * sends a DevSearch request with a START status, and replies come back through m_handler, where
 * each NewDev reply becomes a list row, deduplicated by address. Tapping a row opens a naming
 * dialog that sends an AddDev request. A successful reply marks the row added, remembers its
 * address so the mark survives a refresh, and registers a StructDevice with SmartDeviceManage.
 * Leaving by the back button, the back key or the menu sends the same DevSearch labels with a STOP
 * status through exitMode.
 */
package com.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.adapter.AdapterAddSmartDevice;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDocument;
import com.tech.struct.StructSmartDevice;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaSearchRfDevActivity extends MaBaseActivity
{
    private Context m_context;
    private ListView m_listDataView; // 列表控件
    private Button m_btnRefresh; // 顶部刷新按钮
    private String m_strDid;
    /**
     * Rows shown by m_adapter, which shares this list. It is cleared on each search start or
     * refresh, and every change is followed by notifyDataSetChanged.
     */
    private List<StructSmartDevice> m_listData;// 数据
    /**
     * Set once a search START request has gone out, and cleared again by exitMode.
     */
    private boolean m_bIsAdding = false;
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();;
    /**
     * Labels shared by every DevSearch request. AreaNo and WlType are fixed in onCreate, and only
     * Status is rewritten between START and STOP.
     */
    private HashMap<String, String> m_mapLabel;
    /* 设备信息 */
    private String m_strDevAddr; // 设备地址
    private String[] m_arrayDeviceName; // 设备名称
    /**
     * Sent as WlType both in the search labels and in each AddDev request.
     */
    private String m_strDevCtrlType = "TYP,ASK|0";
    private String[] m_arrayLabel;
    private LoadingDialog m_dialogWait = null;// 等待对话框
    private AdapterAddSmartDevice m_adapter;
    private String[] m_addWifiLabel;
    private String[] m_arrayDevSearchLabel;
    private String[] m_arrayAddDeviceLabel;
    private int m_s32AreaNum;
    /**
     * Addresses confirmed by a successful AddDev reply. Unlike m_listData it is never cleared, so
     * devices found again after a refresh are still flagged as added in processNewDevMsg.
     */
    private List<String> m_listAddedDevMac;
    /**
     * Receives the replies to every request sent with it. Once m_bIsActivityFinished is set,
     * nothing is processed, so replies arriving after the screen is left are dropped.
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
            if (!m_bIsActivityFinished)
            {
                switch (msg.what)
                {
                    // Code carrying a StructDocument reply; the document label selects the branch
                    // below.
                    case 4660:
                        /* 接收到返回的数据 */
                        StructDocument stDocument = (StructDocument) msg.obj;
                        if (stDocument.getLabel() != null)
                        {
                            if (stDocument.getLabel().equals("NewDev"))
                            {
                                // Each NewDev message reports one found device and may add one
                                // row.
                                processNewDevMsg(stDocument);
                            }
                            else if (stDocument.getLabel().equals("DevSearch"))
                            {
                                if (m_dialogWait != null)
                                {
                                    m_dialogWait.dismiss();
                                }
                                HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument
                                        .getDocument());
                                // A success Err of "00" needs no further work here, because list
                                // rows come only from NewDev messages; only a failure is reported.
                                if (XmlDevice.getLabelResult(mapLabel
                                        .get("Err")) != null
                                        && XmlDevice.getLabelResult(
                                                mapLabel.get("Err")).equals(
                                                "00"))
                                {}
                                else
                                {
                                    UiUtil.showToastTips(R.string.all_ctrl_fail);
                                }
                            }
                            else if (stDocument.getLabel().equals("AddDev"))
                            {
                                if (m_dialogWait != null)
                                {
                                    m_dialogWait.dismiss();
                                }
                                HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument
                                        .getDocument());
                                // On success the row is flagged and its address recorded before
                                // the device is registered. The contains check keeps the address
                                // list free of duplicates when the same device is added twice.
                                if (XmlDevice.getLabelResult(mapLabel
                                        .get("Err")) != null
                                        && XmlDevice.getLabelResult(
                                                mapLabel.get("Err")).equals(
                                                "00"))
                                {
                                    // 标记已添加
                                    if (mapLabel.containsKey("WlId")
                                            && XmlDevice.getLabelResult(mapLabel
                                                    .get("WlId")) != null)
                                    {
                                        String strMac = XmlDevice.getLabelResult(mapLabel
                                                .get("WlId"));
                                        markDeviceAdded(strMac);
                                        if (!m_listAddedDevMac.contains(strMac))
                                        {
                                            m_listAddedDevMac.add(strMac);
                                        }
                                    }
                                    
                                    processAddWifiDev(mapLabel);
                                }
                                else
                                {
                                    UiUtil.showToastTips(R.string.all_ctrl_fail);
                                }
                            }
                        }
                        break;
                    // Code treated as a network timeout: the wait dialog is cancelled and a
                    // timeout tip is shown.
                    case 12287:
                        if (m_dialogWait != null)
                        {
                            m_dialogWait.cancel();
                        }
                        UiUtil.showToastTips(R.string.all_network_timeout);
                        break;
                    default:
                        // Any other code is only logged.
                        LogUtil.e("CMD = " + msg.what);
                        break;
                }
                
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });
    private PopupWindow m_popupMenu;
    private ListView m_lvMenu;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_context = this;
        // In the multi-device build the target device id comes from the caller's IT_DID extra;
        // otherwise the logged-in device id is used.
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
        {
            m_strDid = getIntent().getStringExtra("IT_DID");
        }
        else
        {
            m_strDid = MaApplication.getLoginDid();
        }
        
        LogUtil.d("onCreate() m_strDid = " + m_strDid);
        setContentView(R.layout.activity_module_list_para);
        m_listDataView = (ListView) findViewById(R.id.lv_setting_system);
        m_listData = new ArrayList<StructSmartDevice>();
        m_listAddedDevMac = new ArrayList<String>();
        // Row taps from the adapter reach m_adapterSmartListener, which opens the naming dialog
        // for that index.
        m_adapter = new AdapterAddSmartDevice(this, m_listData, m_adapterSmartListener,
                R.array.DeviceIcon);
        m_listDataView.setAdapter(m_adapter);
        m_arrayDeviceName = getResources().getStringArray(R.array.DeviceText);
        /* 顶部创建按钮 */
        m_btnRefresh = (Button) findViewById(R.id.btn_menu);
        // Clears the button's background and text, then applies the selector background. A tap
        // opens the popup menu that is built at the end of onCreate.
        m_btnRefresh.setBackgroundResource(0);
        m_btnRefresh.setText("");
        m_btnRefresh.setBackgroundResource(R.xml.all_ctrl_selector);
        m_btnRefresh.setVisibility(View.VISIBLE);
        m_btnRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // m_popupMenu is assigned by initPopupMenuWindow before onCreate returns, so it is
                // set by the time a click can arrive.
                ViewUtil.showRightTopMenu(m_context, m_popupMenu, m_btnRefresh);
            }
        });
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
        tvHeadTitle.setText(getString(R.string.all_device_search));
        /* 返回 */
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting the finished flag first makes m_handler ignore every later reply,
                // including the one to the STOP request that exitMode sends below.
                m_bIsActivityFinished = true;
                if (m_dialogWait != null)
                {
                    /* 取消等待对话框 */
                    m_dialogWait.dismiss();
                }
                // Detaches the handler registered with the network manager before the activity
                // goes away.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                
                exitMode();
                finish();
                MaSearchRfDevActivity.this.overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_right_out);
            }
        });
        // A missing AREA_NUM extra leaves -1. It is only logged and is then sent as the area,
        // giving "S32,0,0|-1".
        m_s32AreaNum = getIntent().getIntExtra("AREA_NUM", -1);
        if (m_s32AreaNum == -1)
        {
            LogUtil.e("m_s32AreaNum = " + m_s32AreaNum);
        }
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));
        m_mapLabel = new HashMap<String, String>();
        // With area 3 this label becomes "S32,0,0|3".
        m_mapLabel.put("AreaNo", "S32,0,0|" + m_s32AreaNum);
        m_mapLabel.put("WlType", m_strDevCtrlType);
        m_arrayDevSearchLabel = getResources().getStringArray(R.array.DevSearchLabel);
        m_arrayAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);
        /* 发送数据 */
        m_bIsAdding = false;
        // The search starts as soon as the screen opens, without the wait dialog that a refresh
        // shows. Its DevSearch reply only reports failure.
        if (!m_bIsAdding && m_mapLabel != null)
        {
            m_mapLabel.put("Status", "TYP,START|0");
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch",
                    m_mapLabel, m_arrayDevSearchLabel);
            m_listData.clear();
            m_bIsAdding = true;
        }
        
        // Built last; it uses m_context, which is set at the top of onCreate.
        initPopupMenuWindow();
    }
    
    /**
     * 描述：找到设备回复处理
     * 
     * @param stDocument
     *            收到的设备信息
     */
    private void processNewDevMsg(StructDocument stDocument)
    {
        // Reads DevType and WlId from the reply. A DevType that is present but not numeric drops
        // the whole message, while a missing one leaves the type unset. The raw DevType label is
        // also kept, so AddDev can send it back unchanged.
        HashMap<String, String> hmData = XmlDevice.parseThird(stDocument.getDocument());
        if (hmData != null)
        {
            StructSmartDevice stDevInfo = new StructSmartDevice();
            
            // 1、得到设备类型
            if (hmData.containsKey("DevType"))
            {
                int s32DevType;
                try
                {
                    s32DevType = Integer.parseInt(XmlDevice.getLabelResult(hmData
                            .get("DevType")));
                }
                catch (NumberFormatException e)
                {
                    return;
                }
                stDevInfo.setDevType(s32DevType);
                stDevInfo.setDevTypeXmlVal(hmData.get("DevType"));
            }
            // 2、得到地址
            if (hmData.containsKey("WlId")
                    && XmlDevice.getLabelResult(hmData.get("WlId")) != null)
            {
                stDevInfo.setMacAddr(XmlDevice.getLabelResult(hmData
                        .get("WlId")));
            }
            // A device whose address was already added during this screen's life, even before a
            // refresh, is shown as added.
            if (stDevInfo.getMacAddr() != null && m_listAddedDevMac.contains(stDevInfo.getMacAddr()))
            {
                stDevInfo.setAdded(true);
            }
            addListViewDev(stDevInfo);
        }
    }
    
    /**
     * Flags only the first row whose address equals strMac. With no match the list is unchanged,
     * but the adapter is still notified.
     */
    private void markDeviceAdded(String strMac)
    {
        for (int i = 0; i < m_listData.size(); i++)
        {
            if (strMac.equals(m_listData.get(i).getMacAddr()))
            {
                m_listData.get(i).setAdded(true);
                break;
            }
        }
        m_adapter.notifyDataSetChanged();
    }
    
    // ***********************************************事件传递**************************************//
    
    @Override
    public boolean onKeyDown(int s32KeyCode, KeyEvent event)
    {
        super.onKeyDown(s32KeyCode, event);
        // Only the first back-key press sends the STOP request; auto-repeat events are ignored.
        // This method does not finish the activity itself.
        if ((s32KeyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            /* 按下Back键，退出搜索模式 */
            m_bIsActivityFinished = true;
            if (m_dialogWait != null)
            {
                m_dialogWait.dismiss();
            }
            exitMode();
        }
        return false;
    }
    
    /*
     * 
     * 描述：(点击取消或返回，或着关闭窗口时调用)
     */
    private void exitMode()
    {
        // Reuses m_mapLabel, so the STOP request names the same area and WlType as the search. Its
        // reply reaches m_handler, which by then ignores it because the finished flag is set.
        if (m_mapLabel != null)
        {
            m_mapLabel.put("Status", "TYP,STOP|1");
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch",
                    m_mapLabel, m_arrayDevSearchLabel);
            m_bIsAdding = false;
        }
    }
    
    /**
     * @Description : 添加无线设备回调
     */
    private void processAddWifiDev(HashMap<String, String> mapLabel)
    {
        // Builds a StructDevice from the AddDev reply and hands it to SmartDeviceManage.
        // Integer.parseInt throws NumberFormatException on null or non-numeric text, so a present
        // but unreadable DevNo, DevType, Status or AreaNo abandons the device without registering
        // it. Absent labels leave those fields unset.
        if (m_dialogWait != null)
        {
            m_dialogWait.dismiss();
        }
        if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
                && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
        {
            StructDevice stDevice = new StructDevice();
            if (mapLabel.containsKey("DevNo")
                    && XmlDevice.getLabelResult(mapLabel.get("DevNo")) != null)
            {
                int s32DevNo;
                try
                {
                    s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel
                            .get("DevNo")));
                }
                catch (NumberFormatException e)
                {
                    /* 信息获取有误 */
                    return;
                }
                stDevice.setDevNo(s32DevNo);
            }
            if (mapLabel.containsKey("DevType"))
            {
                int s32DevType;
                try
                {
                    s32DevType = Integer.parseInt(XmlDevice.getLabelResult(mapLabel
                            .get("DevType")));
                }
                catch (NumberFormatException e)
                {
                    /* 信息获取有误 */
                    return;
                }
                stDevice.setType(s32DevType);
            }
            if (mapLabel.containsKey("Name")
                    && XmlDevice.getLabelResult(mapLabel.get("Name")) != null)
            {
                stDevice.setName(XmlDevice.getLabelResult(mapLabel
                        .get("Name")));
            }
            if (mapLabel.containsKey("Status"))
            {
                int s32DevStatus;
                try
                {
                    s32DevStatus = Integer.parseInt(XmlDevice.getLabelResult(mapLabel
                            .get("Status")));
                }
                catch (NumberFormatException e)
                {
                    /* 信息获取有误 */
                    return;
                }
                stDevice.setStatus(s32DevStatus);
            }
            if (mapLabel.containsKey("AreaNo"))
            {
                int s32DevStatus;
                try
                {
                    s32DevStatus = Integer.parseInt(XmlDevice.getLabelResult(mapLabel
                            .get("AreaNo")));
                }
                catch (NumberFormatException e)
                {
                    /* 信息获取有误 */
                    return;
                }
                stDevice.setAreaNo(s32DevStatus);
            }
            // Reached only when every numeric label that is present has parsed.
            SmartDeviceManage.getSingleton().addDev(stDevice);
        }
    }
    
    /**
     * @Description : 添加自动搜索到的设备到列表
     */
    public void addListViewDev(StructSmartDevice stSmartDevice)
    {
        // Adds the row unless an existing row has the same non-null address. A report with a null
        // address never matches, so each such report adds a new row. The adapter is notified even
        // when nothing was added.
        boolean bIsAdd = true;
        for (int i = 0; i < m_listData.size(); i++)
        {
            StructSmartDevice stSmartDeviceTmp = m_listData.get(i);
            if (stSmartDeviceTmp.getMacAddr() != null
                    && stSmartDeviceTmp.getMacAddr().equals(stSmartDevice.getMacAddr()))
            {
                bIsAdd = false;
                break;
            }
        }
        if (bIsAdd)
        {
            m_listData.add(stSmartDevice);
        }
        m_adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onStop()
    {
        // Only the wait dialog is closed here; the search is not stopped.
        if (m_dialogWait != null)
        {
            m_dialogWait.dismiss();
        }
        super.onStop();
    }
    
    // ******************************************右上角弹框菜单************************************//
    private void initPopupMenuWindow()
    {
        // 引入窗口配置文件
        View view = getLayoutInflater().inflate(R.layout.popup_edit_menu, null);
        m_lvMenu = (ListView) view.findViewById(R.id.popup_edit_area_listview);
        SimpleAdapter adapter = new SimpleAdapter(m_context, getPopupWindowData(),
                R.layout.item_right_top_menu, new String[]
                { "text" }, new int[]
                { R.id.tv_name });
        m_lvMenu.setAdapter(adapter);
        m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                m_popupMenu.dismiss();
                // Positions follow the order built in getPopupWindowData: 0 refreshes and 1 opens
                // the add-other-device screen.
                switch (s32Position)
                {
                    case 0:// 刷新
                        if (m_mapLabel != null)
                        {
                            // Refresh restarts the search with the same labels and empties the
                            // list. m_listAddedDevMac is kept, so added devices that are found
                            // again keep their mark.
                            m_mapLabel.put("Status", "TYP,START|0");
                            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home",
                                    "DevSearch", m_mapLabel, m_arrayDevSearchLabel);
                            // A DevSearch or AddDev reply, a timeout or leaving the screen closes
                            // this dialog.
                            m_dialogWait.show();
                            m_listData.clear();
                            m_adapter.notifyDataSetChanged();
                        }
                        break;
                    case 1:// 添加其他设备
                        Intent intentTo = new Intent();
                        // Passes the same area and device id on to the next screen. exitMode runs
                        // before finish, so the STOP request is sent while this activity still
                        // exists.
                        intentTo.putExtra("AREA_NUM", m_s32AreaNum);
                        intentTo.putExtra("IT_DID", m_strDid);
                        intentTo.setClass(m_context, MaAddOtherDevActivity.class);
                        startActivity(intentTo);
                        exitMode();
                        finish();
                        break;
                }
            }
        });
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The menu takes a third of the screen width, e.g. 360 px on a 1080 px wide display.
        int width = dm.widthPixels / 3;
        m_popupMenu = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        // 需要设置一下此参数，点击外边可消失
        m_popupMenu.setFocusable(true);
        // Measuring with UNSPECIFIED lets the content size itself before the window is updated.
        m_popupMenu.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_menu);
        
        m_popupMenu.update();
        // 设置点击窗口外边窗口消失
        m_popupMenu.setOutsideTouchable(true);
        // 设置此参数获得焦点，否则无法点击
        m_popupMenu.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.list_blockbg_normal_selectlist));
    }
    
    private List<Map<String, String>> getPopupWindowData()
    {
        // The order here must match the position switch in initPopupMenuWindow.
        String[] strArray =
        { getString(R.string.all_refresh), getString(R.string.all_add_device) };
        
        List<Map<String, String>> localArrayList = new ArrayList<Map<String, String>>();
        Map<String, String> localHashMap = new HashMap<String, String>();
        for (int i = 0; i < strArray.length; i++)
        {
            // Each row gets its own map; SimpleAdapter binds its "text" key to tv_name.
            localHashMap = new HashMap<String, String>();
            localHashMap.put("text", strArray[i]);
            localArrayList.add(localHashMap);
        }
        
        return localArrayList;
    }
    
    // **********************************监听回调********************************//
    /* 显示Device属性 */
    private void dialogAddDevice(final int index)
    {
        // Opens a naming dialog for the row at index; on confirm it sends an AddDev request whose
        // reply is handled in m_handler. The autocode section of the layout is hidden, and the
        // address field is locked to the found address.
        MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
        View dialogDevice = LayoutInflater.from(this).inflate(R.layout.dialog_device, null);
        final EditText etDevice = (EditText) dialogDevice.findViewById(R.id.edt_deviceName);
        final EditText etDeviceAddr = (EditText) dialogDevice.findViewById(R.id.edt_deviceAddr);
        LinearLayout layoutLock = (LinearLayout) dialogDevice.findViewById(R.id.layout_autocode);
        layoutLock.setVisibility(View.GONE);
        // 显示添加的默认名称和地址
        m_strDevAddr = m_listData.get(index).getMacAddr();
        if (m_strDevAddr != null)
        {
            etDeviceAddr.setText(m_strDevAddr);
            etDeviceAddr.setFocusable(false);
            etDeviceAddr.setFocusableInTouchMode(false);
            etDeviceAddr.setEnabled(false);
        }
        // The default name is getDefName, or "Wireless" when that is null. A device type below the
        // length of DeviceText overrides either one, e.g. type 2 shows the third entry.
        String strName = m_listData.get(index).getDefName();
        if (strName == null)
        {
            strName = "Wireless";
        }
        if (m_listData.get(index).getDevType() < m_arrayDeviceName.length)
        {
            strName = m_arrayDeviceName[m_listData.get(index).getDevType()];
        }
        etDevice.setText(strName);
        builder.setTitle(R.string.all_input);
        builder.setView(dialogDevice);
        builder.setPositiveButton(R.string.all_decided,
                new android.content.DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int s32WhichButton)
                    {
                        dialog.cancel();
                        String strName = etDevice.getText().toString().trim();
                        
                        // An empty trimmed name closes the dialog without sending anything.
                        if (strName == null || strName.equals(""))
                        {
                            return;
                        }
                        HashMap<String, String> mapLabel = new HashMap<String, String>();
                        
                        mapLabel.put("WlType", m_strDevCtrlType);
                        mapLabel.put("DevType",
                                m_listData.get(index).getDevTypeXmlVal());
                        // The name uses a STR,<byte length>|<text> label, so "Lamp" becomes
                        // "STR,4|Lamp". The length counts bytes in the platform default charset,
                        // UTF-8 on Android, not characters.
                        mapLabel.put("Name", "STR," + strName.getBytes().length + "|" + strName);
                        
                        int s32AddrLen = 0;
                        try
                        {
                            if (m_listData.get(index).getMacAddr() != null)
                            {
                                // The address length is counted in UTF-8 bytes and used in the
                                // WlId label below, e.g. "STR,4|A1B2".
                                s32AddrLen = m_listData.get(index).getMacAddr().getBytes("UTF-8").length;
                            }
                            int s32UncodeLen = strName.getBytes("UTF-8").length;
                        }
                        catch (UnsupportedEncodingException e)
                        {
                        }
                        if (m_listData.get(index).getMacAddr() != null)
                        {
                            mapLabel.put(
                                    "WlId",
                                    "STR," + s32AddrLen + "|"
                                            + m_listData.get(index).getMacAddr());
                        }
                        
                        // The area is sent with a different S32 prefix than in the search labels,
                        // e.g. "S32,0,255|3" for area 3.
                        mapLabel.put("AreaNo", "S32,0,255|" + m_s32AreaNum);
                        
                        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home",
                                "AddDev", mapLabel, m_arrayAddDeviceLabel);
                        if (m_dialogWait != null)
                        {
                            // Closed again by the AddDev reply, a timeout, leaving the screen or
                            // onStop.
                            m_dialogWait.show();
                        }
                    }
                });
        builder.setNegativeButton(R.string.all_cancel,
                new android.content.DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int s32WhichButton)
                    {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
    
    /**
     * The adapter reports a row tap through onVideoCallBack. Indexes at or past the list size are
     * ignored, so a tap arriving after the list was cleared opens no dialog.
     */
    CallBackListener m_adapterSmartListener = new CallBackListener()
    {
        @Override
        public void onVideoCallBack(int s32Index, int s32Cmd, String s32Arg)
        {
            if (s32Index < m_listData.size())
            {
                dialogAddDevice(s32Index);
            }
        }
        
    };
}
