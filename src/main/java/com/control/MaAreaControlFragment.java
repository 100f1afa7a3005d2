/*
 * Shows the areas of the device with id m_strDid as a one-row grid, and below it the devices of
 * the selected area, all read from the SmartDeviceManage singleton. Menus, a long-press popup and
 * dialogs fill a label-to-value map and send it through NetManageAll.ReqSimpleSet, with m_handler
 * as the reply target. Replies arrive at m_handler keyed by document label, and each one either
 * redraws the lists or asks for them again. m_editMapLabel is shared by most requests and cleared
 * before each fill. m_s32SeletOperation and the two selected indices carry a long-press through to
 * the edit or delete dialog. setDid must run before any request, and onResume registers the
 * handler.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterIconText;
import com.adapter.AdapterSmartArea;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.android.MaCustomDialog.Builder;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.ixlalia.MaAddRfDeviceActivity;
import com.ixlalia.R;
import com.tech.custom.CallbackCtrlDev;
import com.tech.custom.PopupView;
import com.tech.custom.PopupView.onStatusListener;
import com.tech.struct.StructArea;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Needs a host activity of type MaMainSlideMenuActivity, because several paths cast getActivity()
 * to that class and would throw ClassCastException under any other host.
 */
public class MaAreaControlFragment extends Fragment {

    /**
     * Log tag built from the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

// 对话框
    private final int DIALOG_ADD_AREA = 0;                          // 添加区域
    /**
     * Dialog codes passed as s32DialogType to CreatDialog, which picks the builder method by
     * switch; any other value makes CreatDialog return without creating a dialog.
     */
    private final int DIALOG_DEL_AREA = 1;                          // 删除区域    	
    private final int DIALOG_ADD_DEVICE = 2;                        // 添加设备
    private final int DIALOG_DEL_DEVICE = 3;                        // 删除设备
    private final int DIALOG_EDIT_DEVICE = 4;                       // 编辑设备
    private final int DIALOG_EDIT_AREA = 6;                         // 编辑区域

//  对应的Activity
    private final int ACTIVITY_SEARCH_RF_DEV = 2;
    /**
     * Request codes for startActivityForResult; onActivityResult reacts only to the WiFi and
     * Zigbee codes, so coming back from the RF add screen triggers no list request here.
     */
    private final int ACTIVITY_SEARCH_WIFI_DEV = 3;
    private final int ACTIVITY_ADD_ZIGBEE_DEV = 4;


    /**
     * Serves as the anchor view for the bottom-gravity showAtLocation calls of both add popups.
     */
    private Button m_btnCamera;                                     // 摄像头

// 区域相关视图
    private GridView m_gvArea;                                      // 区域列表
    /**
     * Rebuilt by updataAreaAdapter on every updateData call and null until the first one;
     * getCurrentAreaNo on it gives the area number used for filtering devices, for AREA_NUM extras
     * and for AreaNo request values.
     */
    private AdapterSmartArea m_adapterArea;


// 显示相关视图
    private View m_viewMask;
    private ListView m_lvDev;                                       // 设备列表

    // 添加区域、设备的弹出菜单
    private PopupWindow m_popupAddZone;                             // 弹出列表（添加新区域时弹出）    
    /**
     * Grid of preset area kinds; the clicked position is the index into the AreaText array that
     * dialogAddArea uses as the default name and, plus one, as the area Type.
     */
    private GridView m_gvAddList;                                   // 弹出列表视图（添加新区域）

    /**
     * Bottom popup for picking how a new device is added; the menu opens it only when at least one
     * area exists.
     */
    private PopupWindow m_popupAddDevType;                          // 弹出列表（添加新设备时弹出）
    private GridView m_gvAddDevType;                                // 弹出列表视图（添加新设备） 

    /**
     * Container in the fragment layout that hosts m_popupView as a child view, so the
     * edit/delete/cancel popup is drawn inside this fragment rather than in its own window.
     */
    private LinearLayout m_layoutPopup;
    private PopupView m_popupView;
    private ListView m_lvPopup;

    /**
     * Target id passed as the second argument of every ReqSimpleSet call and as the IT_DID extra;
     * set through setDid.
     */
    private String m_strDid;                                        // 当前连接的主机唯一识别码
    private String m_strTypeSend;                                   // 发送到服务器的类型
    /**
     * Device id from the last InCode or NewDev reply that carried one; dialogAddDevice copies it
     * when it builds the dialog.
     */
    private String m_strWlId;
    private String[] m_devSearchLabel;
    private String[] m_addDeviceLabel;

    /**
     * Width of one area cell in dp; setAreaWidth converts it with ViewUtil.dip2px and multiplies
     * by the area count, so if dip2px yields 160 px and there are 4 areas the grid is 640 px wide
     * with 4 columns.
     */
    private final int AREA_ITEM_WIDTH = 80;
    /**
     * Area position from the last long-press on the area grid; read later when the popup's edit or
     * delete row is clicked.
     */
    private int m_s32SelectAreaIndex;
    /**
     * Device position reported by the device adapter's long-press callback; used as an index into
     * m_listData by the edit and delete dialogs.
     */
    private int m_s32SelectDeviceIndex;
    private static int m_s32Ttp = Animation.RELATIVE_TO_PARENT;    // 动画

    /**
     * Display names indexed by numeric device type; both users check the index against the array
     * length and fall back to an empty string.
     */
    private String[] m_strDeviceTypeName;


    /**
     * Reused for status refreshes when updataDeviceAdapterEx is called with true, and replaced by
     * a new adapter otherwise.
     */
    private AdapterSmartDeviceClassifyEx m_adapterDev = null;
    /**
     * Classified devices of the selected area; the adapter callbacks and the device dialogs index
     * this list with positions reported by the adapter.
     */
    private List<StructDeviceClassify> m_listData;

    /**
     * Label arrays passed as the last ReqSimpleSet argument for CtrlDev, AddArea, and AddDev
     * requests.
     */
    private String[] m_ctrlSendLabel;
    private String[] m_addAreaLabel;

    /**
     * Created in onCreateView and reused by area add and delete, device add and delete, control
     * and list requests; each user clears it first, so a request carries only the keys put just
     * before it.
     */
    private HashMap<String, String> m_editMapLabel;
    /**
     * Created in onActivityCreated and used only by the area and device edit dialogs, which skip
     * sending while it is null.
     */
    private HashMap<String, String> m_editDevMapLabel;                 // 请求label与值得映射
    private String[] m_editDevArrayLabel;
    private String[] m_editAreaArrayLabel;
    /**
     * Holds the last dialog shown by CreatDialog.
     */
    private Dialog m_dialog = null;
    /**
     * Anchor for the top-right menu shown by ViewUtil.showRightTopMenu.
     */
    private View m_btnEdit;
    private ListView m_lvMenu;
    private PopupWindow m_popupMenu;

    /**
     * Values of m_s32SeletOperation; they tell the shared popup's edit and delete rows whether the
     * stored index is an area or a device.
     */
    private final int SELECT_OPERATE_DEVICE = 0;
    private final int SELECT_OPERATE_AREA = 1;
    /**
     * Written by the last long-press, either on the area grid or through the device adapter
     * callback; a later long-press of the other kind overwrites it.
     */
    private int m_s32SeletOperation;
    
    /**
     * Selected area position, kept across adapter rebuilds so updataAreaAdapter can restore the
     * selection with setPos.
     */
    private int m_s32AreaPos = 0;                                               // 区域列表的选中项
    
    

    /**
     * Builds the view, finds the views, loads label arrays and creates every popup. getActivity()
     * must be non-null here because each init method inflates or measures through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control_area, null);        
        // Title, menu button, menu text and mask clicks all go to m_listener, which switches on
        // the view id.
        ViewUtil.setViewListener(view, R.id.area_frame_title, m_listener);
        ViewUtil.setViewListener(view, R.id.area_frame_menu_btn, m_listener);
        ViewUtil.setViewListener(view, R.id.area_frame_menu_text, m_listener);
        ViewUtil.setViewListener(view, R.id.view_mask, m_listener);
        // Full-width, wrap-content params for the PopupView placed inside m_layoutPopup.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        // setViewListener returns the view it wired, so the edit button is kept as the anchor for
        // the top-right menu.
        m_btnEdit = ViewUtil.setViewListener(view, R.id.area_frame_menu_edit_btn, m_listener);
        m_lvDev = (ListView) view.findViewById(R.id.area_frame_listView);
        m_gvArea = (GridView) view.findViewById(R.id.gv_area);
        m_btnCamera = (Button) ViewUtil.setViewListener(view, R.id.area_frame_camera_btn, m_listener);
        m_viewMask = view.findViewById(R.id.view_mask);
        m_layoutPopup = (LinearLayout) view.findViewById(R.id.layout_popup);
        // The operate popup is built from the popup_listview layout; initPopupOperateView reads
        // its list from this view, so the popup must exist before that call.
        m_popupView = new PopupView(getActivity(), R.layout.popup_listview);
        m_popupView.setLayoutParams(layoutParams);
        m_layoutPopup.addView(m_popupView);

        // Resource string arrays used as the label lists of requests, plus the device type names
        // indexed by type number.
        m_ctrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
        m_addAreaLabel = getResources().getStringArray(R.array.AddAreaLabel);       
        m_devSearchLabel = getResources().getStringArray(R.array.DevSearchLabel);      
        m_addDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);         
        m_strDeviceTypeName = getResources().getStringArray(R.array.DeviceText);
             
        // Created before the init calls, and before any dialog or request can run, because those
        // users test it for null and would silently send nothing.
        m_editMapLabel = new HashMap<String, String>();
        // These init calls only wire views and popups; the area and device data arrive later
        // through updateData.
        initPopupMenuWindow();
        initPopupAddDeviceTypeWindow();
        initPopupOperateView();
        initAreaView();
        initPopupAddAreaWindow();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The edit-side map and label arrays are set up here rather than in onCreateView; edit
        // dialogs opened earlier would find the map null and send nothing.
        Log.d(TAG, "onActivityCreated");

// 修改设备
        m_editDevMapLabel = new HashMap<String, String>();
        m_editDevArrayLabel = getResources().getStringArray(R.array.SmartDeviceEditLabel);    
        m_editAreaArrayLabel = getResources().getStringArray(R.array.SmartDeviceEditAreaLabel);
    }

    @Override
    public void onResume() {
        // The handler is registered before super.onResume on every resume, so NetManageAll replies
        // reach this fragment while it is shown.
        NetManageAll.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Must be called before any request method or dialog confirm, since every ReqSimpleSet call
     * here sends to this id.
     */
    public void setDid(String did) {
        m_strDid = did;
    }

    /**
     * Rebuilds the area grid first so m_adapterArea holds the current area number, then refreshes
     * the device list. true reuses the existing device adapter for status updates, false builds a
     * new one.
     */
    public void updateData(boolean m_bIsShowCtrl) {
        updataAreaAdapter();
        showListView(m_bIsShowCtrl);
    }
  
    /**
     * Collects every device whose AreaNo equals the selected area and groups them with
     * classifyDeviceByTypeEx. With an existing adapter and bIsShowCtrl true the grouped list goes
     * to updateData; otherwise a new adapter is built and both callbacks are attached.
     */
    private void updataDeviceAdapterEx(boolean bIsShowCtrl){
        if(m_adapterArea != null){
            // A negative area number means no area is selected, and the device list is emptied
            // instead of filtered.
            int s32AreaNo = m_adapterArea.getCurrentAreaNo();
            if(s32AreaNo >= 0){
                List<HashMap<String, Object>> listAreaDev = new ArrayList<HashMap<String, Object>>();
                // Map keyed by device number whose values are per-device maps of encoded XML
                // values such as AreaNo and DevNo.
                HashMap<String, Object> hmDevNo = SmartDeviceManage.getSingleton().getDevMap();
                if(hmDevNo != null){
                    // 通过设备number获取所有设备
                    Iterator<Map.Entry<String, Object>> iter = hmDevNo.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, Object> entry = iter.next();
                        String key = entry.getKey();
                        HashMap<String, Object> hmDev = (HashMap<String, Object>) entry.getValue();
                        // AreaNo is an encoded value decoded by XmlDevice.getS32Value. When area 2
                        // is selected, a device whose AreaNo decodes to 2 is kept and all others
                        // are skipped.
                        if(XmlDevice.getS32Value((String) hmDev.get("AreaNo")) == s32AreaNo){
                            listAreaDev.add(hmDev);
                        }
                    }

                    // The reuse branch keeps the adapter instance so visible rows update in place;
                    // it does not reassign m_listData.
                    if(m_adapterDev != null && bIsShowCtrl){
                        m_adapterDev.updateData(SmartDeviceManage.getSingleton().classifyDeviceByTypeEx(listAreaDev));                        
                    }else{
                        // A new adapter is built with the adapter callback for long-press and
                        // button commands and the control callback for per-channel toggles.
                        m_listData = SmartDeviceManage.getSingleton().classifyDeviceByTypeEx(listAreaDev);
                        m_adapterDev = new AdapterSmartDeviceClassifyEx(getActivity(), m_listData, m_dapterCallBackListener);
                        m_adapterDev.setCallbackCtrlDev(m_callbackCtrlDevListener);
                        m_lvDev.setAdapter(m_adapterDev);
                    }                    
                }else{
                    // With no device map the list keeps whatever it showed before and only an
                    // error is logged.
                    Log.e(TAG, "updataDeviceAdapterEx wrong");
                }
            }else{
                if(m_adapterDev != null){
                    m_adapterDev.removeAllData();
                }
            }
        }
    }

    /**
     * Builds the bottom popup that lists area presets from AreaText with icons from AreaIconSel;
     * clicks go to m_itemListenerAddType under the gv_addAreaTable case.
     */
    private void initPopupAddAreaWindow() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_add_area, null);
        m_gvAddList = (GridView) view.findViewById(R.id.gv_addAreaTable);
        m_gvAddList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        AdapterIconText adapter = new AdapterIconText(getActivity(), R.array.AreaText, R.array.AreaIconSel);
        m_gvAddList.setAdapter(adapter);
        m_gvAddList.setOnItemClickListener(m_itemListenerAddType);

        // The third argument makes the popup focusable, so it takes key and touch input while
        // shown.
        m_popupAddZone = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        m_popupAddZone.setAnimationStyle(android.R.style.Animation_InputMethod);
        m_popupAddZone.setBackgroundDrawable(new BitmapDrawable());
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Height is half the display height, e.g. a 1920 px high display gives a 960 px popup.
        m_popupAddZone.setHeight((int) (display.getHeight() * 0.5));
    }

    /**
     * Fills the shared popup with three rows in a fixed order, edit, delete and cancel, whose
     * positions 0, 1 and 2 m_itemListenerAddType checks under the lv_list case. Cancel matches no
     * branch and only closes the popup.
     */
    private void initPopupOperateView() {
        m_lvPopup = (ListView) m_popupView.getView().findViewById(R.id.lv_list);
        List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", getString(R.string.all_edit));
        itemList.add(map);
        Map<String, Object> mapDel = new HashMap<String, Object>();
        mapDel.put("name", getString(R.string.all_del));
        itemList.add(mapDel);
        Map<String, Object> mapCancel = new HashMap<String, Object>();
        mapCancel.put("name", getString(R.string.all_cancel));
        itemList.add(mapCancel);
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), itemList, R.layout.item_simple_text,
              new String[]{"name"}, new int[]{R.id.tv_name});
        m_lvPopup.setAdapter(adapter);
        // The same listener serves the two add grids and this list and tells them apart by parent
        // view id.
        m_lvPopup.setOnItemClickListener(m_itemListenerAddType);

        // The mask becomes visible with the popup and is hidden on dismiss; clicks on the mask
        // reach m_listener, which closes the popup.
        m_popupView.setOnStatusListener(new onStatusListener() {

            @Override
            public void onShow() {
                m_viewMask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDismiss() {
                m_viewMask.setVisibility(View.GONE);
            }
        });
    }

//  添加设备的弹出菜单
    private void initPopupAddDeviceTypeWindow() {
        // Builds the bottom popup of device add methods from DeviceTypeText and DeviceTypeIcon.
        // Positions 0, 1 and 2 start the Zigbee, WiFi and RF add screens in m_itemListenerAddType,
        // and every click closes the popup.
        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_add_device, null);
        m_gvAddDevType = (GridView) view.findViewById(R.id.gv_addDeviceTable);
        m_gvAddDevType.setSelector(new ColorDrawable(Color.TRANSPARENT));
        AdapterIconText adapter = new AdapterIconText(getActivity(), R.array.DeviceTypeText, R.array.DeviceTypeIcon);
        m_gvAddDevType.setAdapter(adapter);
        m_gvAddDevType.setOnItemClickListener(m_itemListenerAddType);

    // 弹出新窗口
        m_popupAddDevType = new PopupWindow(view,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // Unlike the area popup, no height is set, so it keeps the WRAP_CONTENT height passed to
        // the constructor.
        m_popupAddDevType.setAnimationStyle(android.R.style.Animation_InputMethod);
        m_popupAddDevType.setBackgroundDrawable(new BitmapDrawable());
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
    }
    
    /**
     * Builds the top-right menu from the ControlAreaMenu array. Position 0 opens the area preset
     * popup, position 1 opens the device add popup only if an area exists, and position 2 opens
     * the IR list screen only if a remote device list is present and non-empty.
     */
    private void initPopupMenuWindow(){
        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_edit_menu, null);
        m_lvMenu = (ListView) view.findViewById(R.id.popup_edit_area_listview);
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), getPopupWindowData(),
              R.layout.item_right_top_menu, new String[]{"text"}, new int[]{R.id.tv_name});
        m_lvMenu.setAdapter(adapter);
        m_lvMenu.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                // The menu closes before any action, so only one popup is on screen at a time.
                m_popupMenu.dismiss();
                switch (s32Position) {
                    case 0:
                         m_popupAddZone.showAtLocation(m_btnCamera, Gravity.BOTTOM, 0, 0);
                        break;

                    case 1:
                        // Needs m_adapterArea, which exists only after updateData has run at least
                        // once.
                        if (m_adapterArea.getCount() > 0) {
                            m_popupAddDevType.showAtLocation(m_btnCamera, Gravity.BOTTOM, 0, 0);
                        } else {
                            UiUtil.showToastTips(R.string.area_add_please);
                        }
                        break;

                    case 2:
                        if (SmartDeviceManage.getSingleton().getRemoteDeviceList() != null &&
                              SmartDeviceManage.getSingleton().getRemoteDeviceList().size() > 0) {
                            Intent intentTo = new Intent();
                            intentTo.setClass(getActivity(), MaDevIRListActivity.class);
                            // The IR list screen receives the current device id under IT_DID.
                            intentTo.putExtra("IT_DID", m_strDid);
                            startActivity(intentTo);
                        } else {
                            UiUtil.showToastTips(R.string.device_add_please);
                        }
                        break;
                }
            }
        });     
        
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The menu is one third of the screen width, e.g. 1080 px wide gives 360 px.
        int width = dm.widthPixels / 3;
        m_popupMenu = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);
        m_popupMenu.setFocusable(true);            
        // Measures the content with unspecified constraints so it has a measured size before the
        // first show.
        m_popupMenu.getContentView().measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        m_popupMenu.update();
        // Outside touches are delivered to the popup, and a background drawable is set on it.
        m_popupMenu.setOutsideTouchable(true);
        m_popupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));        
    }
    
    /**
     * Turns each ControlAreaMenu string into a one-entry map under key text, the key the
     * SimpleAdapter in initPopupMenuWindow maps to tv_name.
     */
    private List<Map<String, String>> getPopupWindowData() {
        String[] strArray = getActivity().getResources().getStringArray(R.array.ControlAreaMenu);
        List<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        for (int i = 0; i < strArray.length; i++) {
            hashMap = new HashMap<String, String>();
            hashMap.put("text", strArray[i]);
            arrayList.add(hashMap);
        }
        return arrayList;
    }


// 区域数据列表
    private void initAreaView() {
        // Click selects an area and reloads its devices; long-press opens the edit/delete popup
        // for that area.
        m_gvArea.setSelector(new ColorDrawable(Color.TRANSPARENT));         // 设置GirdView点击时的背景色透明
    // 列表选中事件
        m_gvArea.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                // The position is stored in the field as well as the adapter, because
                // updataAreaAdapter makes a new adapter and restores the selection from this
                // field.
                m_s32AreaPos = s32Position;
                m_adapterArea.setPos(m_s32AreaPos);
                m_adapterArea.notifyDataSetChanged();
                // false makes updataDeviceAdapterEx build a new device adapter for the newly
                // selected area.
                showListView(false);
            }
        });
        m_gvArea.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int s32Position, long id) {
                // A second long-press while the popup is open closes it; the index and operation
                // are still overwritten.
                if (m_popupView.isShow()) {
                    m_popupView.dismiss();
                } else {
                    m_popupView.show();
                }
                // Stores the target for the popup's edit and delete rows; returning true consumes
                // the event so no click follows.
                m_s32SelectAreaIndex = s32Position;
                m_s32SeletOperation = SELECT_OPERATE_AREA;
                return true;
            }
        });
    }

  
// 添加区域
    private void dialogAddArea(Builder builder, LayoutInflater factory, final int s32Position) {
        // s32Position is the preset index: it picks the default name from AreaText and becomes
        // Type as position plus one.
        View dialogArea = factory.inflate(R.layout.dialog_area, null);
        builder.setTitle(R.string.all_input);
        final EditText editArea = (EditText) dialogArea.findViewById(R.id.edt_areaName);

    // 对话框显示默认输入
        String[] strAreaText = getResources().getStringArray(R.array.AreaText);
        // The preset name is only a default; the user may replace it before confirming.
        editArea.setText(strAreaText[s32Position]);
        builder.setView(dialogArea);
        // On confirm, closes the dialog and the preset popup, then sends AddArea with Type, Name
        // and VideoCh when the trimmed name is not empty.
        builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {

                dialog.dismiss();
                m_popupAddZone.dismiss();
                String strAreaName = editArea.getText().toString().trim();
                // An empty or all-space name sends nothing and leaves only a debug log.
                if (!strAreaName.equals("")) {
                    if (m_editMapLabel != null) {
                        m_editMapLabel.clear();
                        // Values take the form type, range, bar, value; picking preset 0 gives
                        // S32,0,255|1.
                        m_editMapLabel.put("Type", "S32,0,255|" + (s32Position + 1));
                        // The length counts bytes in the platform default charset, not characters,
                        // e.g. Hall gives STR,4|Hall, and a name with multi-byte characters gives
                        // a larger count than its length.
                        m_editMapLabel.put("Name", "STR," + strAreaName.getBytes().length + "|" + strAreaName);
                        m_editMapLabel.put("VideoCh", "S32,0,255|0");

                        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                              "Home", "AddArea", m_editMapLabel, m_addAreaLabel);
                    }
                } else {
                    Log.d(TAG, "Please input name");
                }
            }
        });

        // Cancel closes only the dialog; the preset popup behind it stays open.
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.dismiss();
            }
        });

    }
   
    // 更新区域视图
    private void updataAreaAdapter() {
        // A new area adapter is built from the current area list on every call, and the stored
        // position is restored before it is attached.
        m_adapterArea = new AdapterSmartArea(getActivity(), SmartDeviceManage.getSingleton().getAreaList());
        m_adapterArea.setPos(m_s32AreaPos);
        m_gvArea.setAdapter(m_adapterArea);
        // Runs after the adapter is set because the width and column count come from the adapter's
        // item count.
        setAreaWidth();
    }

    /**
     * Lays the areas out in a single row: width equals count times cell width, columns equal
     * count, and stretching is off so each cell keeps exactly the converted width. Zero areas give
     * width 0 and zero columns.
     */
    private void setAreaWidth() {
        int s32Width = ViewUtil.dip2px(getActivity(), AREA_ITEM_WIDTH);                // 一个Item的宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(m_adapterArea.getCount() * s32Width,
              LayoutParams.WRAP_CONTENT);
        m_gvArea.setLayoutParams(params);
        m_gvArea.setColumnWidth(s32Width);
        m_gvArea.setStretchMode(GridView.NO_STRETCH);        
        m_gvArea.setNumColumns(m_adapterArea.getCount());
    }
 
    /**
     * Shared item listener for the area preset grid, the device add grid and the operate popup
     * list, dispatched on the parent view id.
     */
    OnItemClickListener m_itemListenerAddType = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int s32Position, long id) {
            switch (parent.getId()) {
                case R.id.gv_addAreaTable:{
                    CreatDialog(DIALOG_ADD_AREA, s32Position);
                    break;
                }                
                case R.id.gv_addDeviceTable:
                    // The selected area number is read before the screen starts and passed as
                    // AREA_NUM, so the new device goes to the area that was selected when the
                    // popup was used.
                    final int s32AreaNo = m_adapterArea.getCurrentAreaNo();
                    switch (s32Position) {
                        case 0:
                            Intent intent = new Intent(getActivity(), MaSearchZigbeeDevActivity.class);
                            intent.putExtra("AREA_NUM", s32AreaNo);
                            startActivityForResult(intent, ACTIVITY_ADD_ZIGBEE_DEV);
                            break;
                        case 1:
                            Intent intentSearchWifi = new Intent(getActivity(), MaSearchWifiDevActivity.class);
                            intentSearchWifi.putExtra("AREA_NUM", s32AreaNo);
                            startActivityForResult(intentSearchWifi, ACTIVITY_SEARCH_WIFI_DEV);
                            break;
                        case 2:
                            Intent intentRfAdd = new Intent(getActivity(), MaAddRfDeviceActivity.class);
                            intentRfAdd.putExtra("AREA_NUM", s32AreaNo);
                            startActivityForResult(intentRfAdd, ACTIVITY_SEARCH_RF_DEV);
                            break;                      
                    }                   
                    // The popup closes for every position, including ones that match no add
                    // method.
                    m_popupAddDevType.dismiss();
                    break;
                case R.id.lv_list:{
                    m_popupView.dismiss();
                    // Row 0 edits and row 1 deletes whatever the last long-press chose. The stored
                    // index is an area position or a device position depending on
                    // m_s32SeletOperation.
                    if(s32Position == 0){   // 编辑
                        if(m_s32SeletOperation == SELECT_OPERATE_AREA){ // 区域
                            CreatDialog(DIALOG_EDIT_AREA, m_s32SelectAreaIndex);
                        }else if(m_s32SeletOperation == SELECT_OPERATE_DEVICE){ // 设备
                            CreatDialog(DIALOG_EDIT_DEVICE, m_s32SelectDeviceIndex);                            
                        }
                    }else if(s32Position == 1){ // 删除
                        // Area deletion passes the area position; CreatDialog rejects it if it is
                        // past the end of the area list.
                        if(m_s32SeletOperation == SELECT_OPERATE_AREA){
                             CreatDialog(DIALOG_DEL_AREA, m_s32SelectAreaIndex);
                        }else if(m_s32SeletOperation == SELECT_OPERATE_DEVICE){
                            CreatDialog(DIALOG_DEL_DEVICE, m_s32SelectDeviceIndex);
                        }   
                    }
                    break;
                    
                }
            }        
        }
    };

    /**
     * Clicks on the title reach this listener but match no case. A click on the mask closes the
     * popup.
     */
    OnClickListener m_listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Menu text and menu button both open the left side of the host slide menu. The title
            // is wired to this listener but matches no case here.
            switch (v.getId()) {
                case R.id.area_frame_menu_text:
                case R.id.area_frame_menu_btn:
                    // Skipped when the fragment is detached, since getActivity() is then null.
                    if (getActivity() != null) {
                        ((MaMainSlideMenuActivity) getActivity()).showLeft();
                    }
                    break;
                // Shows the top-right menu built by initPopupMenuWindow, anchored to the edit
                // button.
                case R.id.area_frame_menu_edit_btn:                    
                    ViewUtil.showRightTopMenu(getActivity(), m_popupMenu, m_btnEdit);
                    break;
                case R.id.view_mask:
                    m_popupView.dismiss();
                    break;
            }
        }
    };

    /**
     * Receives row commands from the device adapter: 1 is a long-press that toggles the popup and
     * stores the device position, 2 and 3 are the upper and lower buttons, and 6 opens the
     * device's own screen. Other commands are only logged.
     */
    AdapterCallBackListener m_dapterCallBackListener = new AdapterCallBackListener() {

        @Override
        public void onListenerCallBack(int s32Cmd, int s32Arg1, int s32Arg2, String strArg3) {
            if(s32Cmd == 1){ // 长按点击，弹出菜单
                if(m_popupView.isShow()){
                    m_popupView.dismiss();
                }else{
                    m_popupView.show();
                }
                // s32Arg1 is a position in m_listData, later used by the device edit and delete
                // dialogs.
                m_s32SelectDeviceIndex = s32Arg1;
                m_s32SeletOperation = SELECT_OPERATE_DEVICE;
            }else if(s32Cmd == 2){  //上功能按钮
                // DevNo is stored encoded and decoded here. The upper button sends OnOffStatus 1
                // and the lower button sends 2, both for channel index 0.
                StructDeviceClassify stDeviceClassify = m_listData.get(s32Arg1);
                int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));    
                reqCtrlDev(s32DevNo, 1, 0);                             
            }else if(s32Cmd == 3){   // 下功能按钮
                StructDeviceClassify stDeviceClassify = m_listData.get(s32Arg1);
                int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));    
                reqCtrlDev(s32DevNo, 2, 0);    
            }else if(s32Cmd == 6){  // 跳转到特定的界面
                // DevType and DevSubType are decoded the same way; only DevNo and DevType affect
                // which screen controlSingleDevice opens.
                StructDeviceClassify stDeviceClassify = m_listData.get(s32Arg1);
                int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));    
                int s32DevType = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevType"));  
                int s32DevSubType = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevSubType"));
                controlSingleDevice(s32DevNo, s32DevType, s32DevSubType);
            }else{
                Log.e(TAG, "m_dapterCallBackListener callback cmd = " + s32Cmd);
            }         
        }
    };
  
//  Dialog集合
    public void CreatDialog(int s32DialogType, int s32Position) {
       // Passes a null extra value; only the add-device path reads it.
       CreatDialog(s32DialogType, s32Position, null);
    }

    /**
     * Fills one builder through the matching dialog method, then creates and shows the dialog.
     * Area codes are checked against the current area list size, and an out-of-range position
     * returns before anything is shown.
     */
    public void CreatDialog(int s32DialogType, int s32Position, String strVal) {
        Builder builder = new Builder(getActivity());
        LayoutInflater factory = LayoutInflater.from(getActivity());

        switch (s32DialogType) {
            case DIALOG_ADD_AREA:      // 添加区域                   
                dialogAddArea(builder, factory, s32Position);
                break;
            case DIALOG_DEL_AREA:     // 删除区域
                // The position comes from a long-press that may be older than the last area list
                // refresh, so it is rechecked here.
                if (s32Position < SmartDeviceManage.getSingleton().getAreaList().size()) {
                    dialogDeleteArea(builder, factory, s32Position);
                } else {
                    return;
                }
                break;                     
            case DIALOG_ADD_DEVICE:  // 添加设备
                // s32Position is a numeric device type used to pick the default name, and strVal
                // is the DevType value forwarded as received.
                dialogAddDevice(builder, factory, s32Position, strVal);
                break;
            case DIALOG_DEL_DEVICE:  // 删除设备
                dialogDeleteDevice(builder, factory, s32Position);
                break;
            case DIALOG_EDIT_DEVICE:    // 编辑设备
                dialogEditDevice(builder, factory, s32Position);
                break;
            case DIALOG_EDIT_AREA:{ // 编辑区域
                if (s32Position < SmartDeviceManage.getSingleton().getAreaList().size()) {
                    dialogEditArea(builder, factory, s32Position);
                } else {
                    return;
                }
                break;
            }
            // Unknown codes return before create, so m_dialog keeps its previous value.
            default:
                return;
        }

        // Runs for every accepted code, after the builder method has set title, view and buttons.
        m_dialog = builder.create();
        m_dialog.show();
    }

// 添加设备
    private void dialogAddDevice(Builder builder, LayoutInflater factory, int s32DevType, final String strDevType) {
        // This names a device the hub found (m_strWlId, from InCode or NewDev) and adds it to the
        // current area, as the add-device screens do.
        View dialogDevice = factory.inflate(R.layout.dialog_device, null);
        // The device dialog layout is reused with its address and auto-code parts hidden, leaving
        // only the name field.
        final EditText editDevice = (EditText) dialogDevice.findViewById(R.id.edt_deviceName);
        dialogDevice.findViewById(R.id.edt_deviceAddr).setVisibility(View.GONE);
        dialogDevice.findViewById(R.id.tv_deviceAddr).setVisibility(View.GONE);
        dialogDevice.findViewById(R.id.layout_autocode).setVisibility(View.GONE);
        // The type number picks the default name; a type beyond DeviceText gives an empty field.
        editDevice.setText(s32DevType < m_strDeviceTypeName.length ? m_strDeviceTypeName[s32DevType] : "");
        // The id is copied when the dialog is built, so a later InCode or NewDev reply changing
        // m_strWlId does not alter this dialog.
        final String strWlId = m_strWlId;
        builder.setTitle(R.string.all_input);
        builder.setView(dialogDevice);
        builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.dismiss();
                String strDeviceName = editDevice.getText().toString().trim();
                // An empty trimmed name sends nothing.
                if (!strDeviceName.equals("") && m_editMapLabel != null) {
                    m_editMapLabel.clear();
                    // WlType is fixed, WlId and Name are encoded by setStrXmlValue, and DevType
                    // goes out exactly as received in the reply.
                    m_editMapLabel.put("WlType", "TYP,ASK|0");
                    m_editMapLabel.put("WlId", XmlDevice.setStrXmlValue(strWlId));
                    m_editMapLabel.put("DevType", strDevType);
                    m_editMapLabel.put("Name", XmlDevice.setStrXmlValue(strDeviceName));
                    // The area is read when OK is pressed, so it is the area selected at that
                    // moment.
                    m_editMapLabel.put("AreaNo", XmlDevice.setS32XmlValue(m_adapterArea.getCurrentAreaNo()));
                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                          "Home", "AddDev", m_editMapLabel, m_addDeviceLabel);
                }
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.dismiss();
            }
        });
    }

// 删除设备
    private void dialogDeleteDevice(Builder builder, LayoutInflater factory, int s32Position) {
        // Name and DevNo are read from m_listData when the dialog is built; the confirm closure
        // keeps only the decoded number.
        builder.setTitle(R.string.all_tips);        
        StructDeviceClassify stDeviceClassify = m_listData.get(s32Position);
        final int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));         
        String strName = XmlDevice.getStrResult((String) stDeviceClassify.getDevMap().get("Name"));        
        // 设置对话框显示的内容
        builder.setMessage( new StringBuilder(getString(R.string.device_del)).append(" ").append(strName).toString());
        // Cancel is registered as the positive button and confirm as the negative one; deletion
        // happens only on the button set through setNegativeButton.
        builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.cancel();
                if (m_editMapLabel != null) {
                    m_editMapLabel.clear();
                    // The request carries only DevNo, and its reply triggers a device list request
                    // only when Err is 00.
                    m_editMapLabel.put("DevNo", XmlDevice.setS32XmlValue(s32DevNo));

                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                          "Home", "DelDev", m_editMapLabel, new String[]{"DevNo"});
                }
            }
        });
    }    

//编辑区域
    private void dialogEditArea(Builder builder, LayoutInflater factory, final int s32Position){
        // The field is pre-filled with the area's current name. On OK, EditArea is sent with
        // AreaNo, Type and VideoCh copied from the area list at click time and the new name.
        View dialogArea = factory.inflate(R.layout.dialog_area, null);
        builder.setTitle(R.string.all_edit);
        final EditText editArea = (EditText) dialogArea.findViewById(R.id.edt_areaName);        
        editArea.setText(SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getName());
        builder.setView(dialogArea);
        builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                // No empty check is made here, so an empty name is sent as STR,0|.
                String strAreaName = editArea.getText().toString().trim();                
                if (m_editDevMapLabel != null) {
                    m_editDevMapLabel.clear();
                    // These values use the S32,0,0 form, unlike the 0..255 range used when adding
                    // an area.
                    m_editDevMapLabel.put("AreaNo", "S32,0,0|"
                          + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getAreaNo());
                    m_editDevMapLabel.put("Type", "S32,0,0|"
                          + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getType());
                    // Same byte-count encoding as in dialogAddArea.
                    m_editDevMapLabel.put("Name", new StringBuilder("STR,")
                          .append(strAreaName != null ? strAreaName.getBytes().length : 0)
                          .append("|").append(strAreaName).toString());
                    m_editDevMapLabel.put("VideoCh", "S32,0,0|"
                          + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getVideoCh());                    

                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                          "Home", "EditArea", m_editDevMapLabel, m_editAreaArrayLabel);
                }
                // Both buttons hide the soft keyboard, so it does not stay open after the dialog
                // closes.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editArea.getWindowToken(), 
                      InputMethodManager.HIDE_NOT_ALWAYS);                
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.dismiss();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editArea.getWindowToken(), 
                      InputMethodManager.HIDE_NOT_ALWAYS);
            }        
        });
       
    }
    
// 编辑设备
    private void dialogEditDevice(Builder builder, LayoutInflater factory, int s32Position) {
        // Builds the dialog only when the selected area has devices; otherwise the builder is left
        // without title, view or buttons.
        if (SmartDeviceManage.getSingleton().getDeviceList(m_adapterArea.getCurrentAreaNo()).size() > 0) {
            // The area dialog layout is reused with its label changed to the device name text.
            View dialogDevice = factory.inflate(R.layout.dialog_area, null);
            builder.setTitle(R.string.all_edit);
            final EditText editDevice = (EditText) dialogDevice.findViewById(R.id.edt_areaName);
            TextView tvName = (TextView) dialogDevice.findViewById(R.id.tv_name);
            tvName.setText(getString(R.string.device_name));
            StructDeviceClassify stDeviceClassify = m_listData.get(s32Position);
            final String strName = XmlDevice.getStrResult((String) stDeviceClassify.getDevMap().get("Name"));
            final int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));
            editDevice.setText(strName);

            builder.setTitle(R.string.all_edit);
            builder.setView(dialogDevice);
            // Confirm is the negative button and cancel the positive one. On confirm, EditDev is
            // sent with DevNo, the new Name and the current area number, so the device stays in
            // its area.
            builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int s32WhichButton) {
                    String strDeviceName = editDevice.getText().toString().trim();            
                    if (m_editDevMapLabel != null) {
                        m_editDevMapLabel.clear();
                        m_editDevMapLabel.put("DevNo", XmlDevice.setS32XmlValue(s32DevNo));
                        m_editDevMapLabel.put("Name", XmlDevice.setStrXmlValue(strDeviceName));
                        // AreaNo comes from the grid selection at click time, not from the
                        // device's own stored AreaNo.
                        m_editDevMapLabel.put("AreaNo", XmlDevice.setS32XmlValue(m_adapterArea.getCurrentAreaNo()));
                        
                        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                              "Home", "EditDev", m_editDevMapLabel, m_editDevArrayLabel);
                    }

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editDevice.getWindowToken(),
                          InputMethodManager.HIDE_NOT_ALWAYS);
                    dialog.cancel();
                }
            });
            builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int s32WhichButton) {
                    dialog.cancel();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editDevice.getWindowToken(),
                          InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        }
    }

    /**
     * The message names the area from the list as it was when the dialog was built.
     */
    private void dialogDeleteArea(Builder builder, LayoutInflater factory, final int s32Position) {
        builder.setTitle(R.string.all_tips);
        // 设置对话框显示的内容
        builder.setMessage( new StringBuilder(getString(R.string.area_delete)).append(" ")
                .append(SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getName()).toString());
        builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.cancel();
            }
        });

        // Confirm is registered as the negative button, as in the device delete dialog.
        builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.cancel();
                // The area list may have changed while the dialog was open, so the index is
                // checked again before it is read.
                if (s32Position < SmartDeviceManage.getSingleton().getAreaList().size()) {
                    if (m_editMapLabel != null) {
                        m_editMapLabel.clear();
                        // Only AreaNo is sent, here in the S32,0,65535 form; the DelArea reply
                        // triggers both list requests.
                        m_editMapLabel.put("AreaNo", "S32,0,65535|"
                              + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getAreaNo());
                        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                              "Home", "DelArea", m_editMapLabel, new String[]{"AreaNo"});
                    }
                }
            }
        });
    }       

    private void showListView(boolean m_bIsShowCtrl) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(m_s32Ttp, 0.0f, m_s32Ttp, 0.0f, 
              m_s32Ttp, -1.0f, m_s32Ttp, 0.0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(400);
        // Delegates to updataDeviceAdapterEx and passes the reuse flag through unchanged.
        updataDeviceAdapterEx(m_bIsShowCtrl);
    }

    @Override
    public void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
        super.onActivityResult(nRequestCode, nResultCode, intent);
        // Only the WiFi and Zigbee add screens lead to a full device list request through the host
        // activity. Result code and intent data are ignored, so a cancelled search also triggers
        // it.
        switch (nRequestCode) {          
            case ACTIVITY_SEARCH_WIFI_DEV:               // 添加WiFi设备
            case ACTIVITY_ADD_ZIGBEE_DEV:
                if(getActivity() != null){
                    ((MaMainSlideMenuActivity)(getActivity())).reqAllDevList();
                }            
                break;
        }
    }
    
//控制设备 
    public void reqCtrlDev(int s32DevNo, int s32Ctrl, int s32Index){
        // Sends CtrlDev with Index, DevNo and OnOffStatus, e.g. reqCtrlDev(5, 1, 0) sets channel 0
        // of device 5 to status 1, then shows the host wait dialog. Any labelled reply in
        // m_handler dismisses that dialog.
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            m_editMapLabel.put("Index", XmlDevice.setS32XmlValue(s32Index));
            m_editMapLabel.put("DevNo", XmlDevice.setS32XmlValue(s32DevNo));
            m_editMapLabel.put("OnOffStatus", XmlDevice.setS32XmlValue(s32Ctrl));         

            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                  "Home", "CtrlDev", m_editMapLabel, m_ctrlSendLabel);
            
            if(getActivity() != null){
                ((MaMainSlideMenuActivity)(getActivity())).showDialogWait();
            }
        }
    }
    
    /**
     * Sends an empty map with ListN as the only label; its AreaList reply redraws both grid and
     * list through updateData(false).
     */
    public void reqAreaList(){
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();

            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                  "Home", "AreaList", m_editMapLabel, new String[]{"ListN"});
        }
    }
    
    /**
     * Same empty-map form; the DevList reply rebuilds the device adapter through
     * showListView(false).
     */
    public void reqDeviceList(){
        if(m_editMapLabel != null){
            m_editMapLabel.clear();
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                  "Home", "DevList", m_editMapLabel, new String[]{"ListN"});
        }
    }

    /**
     * Receives NetManageAll replies after onResume registers it. Only message code 4660 is
     * handled, and its StructDocument label decides the follow-up request or redraw.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {

            Log.d(TAG, "m_handler 0x" + Integer.toHexString(message.what));
            switch (message.what) {
                case 4660:{
                    StructDocument stDocument = (StructDocument) message.obj;
                    // A document without a label is ignored and leaves the wait dialog open.
                    if (stDocument.getLabel() != null) {
                        Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
                        // Any labelled reply closes the host wait dialog before the label is
                        // checked.
                        if (getActivity() != null) {
                            ((MaMainSlideMenuActivity) (getActivity())).dismissDialogWait();
                        }
                        // AreaList and AddArea both rebuild grid and list with a fresh device
                        // adapter.
                        if (stDocument.getLabel().equals("AreaList")) {
                            updateData(false);
                        } else  if (stDocument.getLabel().equals("AddArea")) {
                            updateData(false);
                        } else  if (stDocument.getLabel().equals("DevList")) {
                            showListView(false);
                        } else  if (stDocument.getLabel().equals("AddDev")) {
                            // For AddDev, a toast reports failure unless Err decodes to 00. The
                            // list is then redrawn and a device list is requested whether or not
                            // the add worked.
                            HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null
                              && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")){

                            }else{
                                UiUtil.showToastTips(R.string.all_ctrl_fail);
                            }
                            showListView(false);
                            reqDeviceList();
                        } else if(stDocument.getLabel().equals("DelArea")){
                            // Deleting an area also requests the device list, since the area's
                            // devices are filtered by AreaNo.
                            reqAreaList();
                            reqDeviceList();
                        }else if(stDocument.getLabel().equals("DelDev") ||
                              stDocument.getLabel().equals("EditDev")){
                            // DelDev and EditDev request a new device list only when Err decodes
                            // to 00.
                            HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null
                              && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")){
                                reqDeviceList();     
                            }
                        }else if(stDocument.getLabel().equals("CtrlDev")) {
                            XmlDevice.parseThird(stDocument.getDocument());
                        } else if (stDocument.getLabel().equals("InCode")) {
                            // InCode and NewDev replies both go to processIncodeOperation, which
                            // may open the add-device dialog.
                            HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            processIncodeOperation(mapLabel);
                        } else if (stDocument.getLabel().equals("NewDev")) {
                            HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            processIncodeOperation(mapLabel);
                        } else if (stDocument.getLabel().equals("EditArea")) {
                            // An area edit requests the area list; its AreaList reply then redraws
                            // everything.
                            reqAreaList();
                        } else if (stDocument.getLabel().equals("EditDev")) {
                            reqDeviceList();
                        }else if(stDocument.getLabel().equals("UpdateDevStatus")){
                            updateData(true);
                        }
                    }

                    break;
                }
                default:
                    Log.e(TAG, "CMD = " + message.what);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

   
    /**
     * Handles per-channel clicks from the device adapter. For command 7 it toggles one channel: a
     * current status of 2 sends 1, and any other status sends 2. Other commands do nothing.
     */
    CallbackCtrlDev m_callbackCtrlDevListener = new CallbackCtrlDev() {

        @Override
        public void onCtrlDev(int s32DevNo, int s32DevIndex, int s32CtrlCmd, int s32OnClickCmd) {
            // Device maps are keyed by the device number as a decimal string; the Sn entry is the
            // list of per-channel maps.
            HashMap<String, Object> hmDevNo = SmartDeviceManage.getSingleton().getDevMap();
            String strDevNo = String.format("%d", s32DevNo);
            List<HashMap<String, Object>> listHm = (List<HashMap<String, Object>>) (((HashMap) hmDevNo.get(strDevNo)).get("Sn"));

            // s32DevIndex selects the channel whose OnOffStatus is decoded; it also becomes the
            // Index sent with the request.
            int s32Status = XmlDevice.getS32Value((String) listHm.get(s32DevIndex).get("OnOffStatus"));
            switch (s32OnClickCmd) {
                case 7:              
                    // E.g. channel 1 of device 5 with status 2 calls reqCtrlDev(5, 1, 1).
                    if(s32Status == 2){ 
                        reqCtrlDev(s32DevNo, 1, s32DevIndex);
                    }else{
                        reqCtrlDev(s32DevNo, 2, s32DevIndex);
                    }
                    break;
            }
        }
    };

   
    /**
     * Closes the wait dialog and, when the reply carries WlType, stores WlId and opens the
     * add-device dialog for the reported type. A dialog needs both a WlId and a numeric DevType.
     */
    private void processIncodeOperation(HashMap<String, String> mapLabel) {

        if (getActivity() != null) {
            ((MaMainSlideMenuActivity) (getActivity())).dismissDialogWait();
        }

        // Replies without a WlType result are ignored after the wait dialog closes.
        if (XmlDevice.getLabelResult(mapLabel.get("WlType")) != null) {
            int s32DevType = -1;

            // The DevType result is parsed as an int; a non-numeric value ends processing without
            // storing WlId.
            if (mapLabel.containsKey("DevType")) {
                try {
                    s32DevType = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevType")));
                } catch (NumberFormatException e) {
                    return;
                }
            }

            // The raw encoded DevType is kept so the AddDev request can send it back in the same
            // form.
            String strDevTypeXmlVal = mapLabel.get("DevType");
            if(mapLabel.containsKey("WlId") && XmlDevice.getLabelResult(mapLabel.get("WlId")) != null){
                // WlId is stored even when DevType is missing; a later dialog built from another
                // reply would copy it.
                m_strWlId = XmlDevice.getLabelResult(mapLabel.get("WlId"));

                // -1 marks a reply without DevType, so no dialog opens for it.
                if (s32DevType != -1) {
                    CreatDialog(DIALOG_ADD_DEVICE, s32DevType, strDevTypeXmlVal);
                }
            }
        }
    }

    private void processCtrlOperation(HashMap<String, String> mapLabel) {

        if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null
              && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")){
            if (mapLabel.containsKey("DevNo") && mapLabel.containsKey("Index") && mapLabel.containsKey("Ctrl")) {
                int s32DevNo;
                int index;
                int result;
                try {
                    s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
                    index = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Index")));
                    result = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Ctrl")));
                } catch (NumberFormatException e) {
                    UiUtil.showToastTips(R.string.all_ctrl_fail);
                    return;
                }
                StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(s32DevNo);

                if (stDevice != null
                      && index >= 0 && index < stDevice.getDevStatus().getActionList().size()) {
                    if (stDevice.getDevStatus().getActionList().get(index)
                          .getIntStatus() != result) {
                        stDevice.getDevStatus().getActionList().get(index)
                              .setIntStatus(result);
                        updateData(true);
                    }
                    UiUtil.showToastTips(R.string.all_ctrl_success);
                }
            }           
        }else{
            UiUtil.showToastTips(R.string.all_ctrl_fail);
        }
    }  
    
    //根据设备类型跳转到特定的界面
    private void controlSingleDevice(int devNo, int devType, int devSubType) {
        // Picks a detail screen by device type and passes the device number, plus a status array
        // for types that use one. Types 0 and 7 need exactly three actions and type 9 needs at
        // least one; otherwise, and for unlisted types, no screen opens.
        Intent intent = new Intent();
        boolean isStartActivity = false;
        String strTypeName;
        
        // The title falls back to an empty string when the type is beyond the DeviceText array.
        if(devType < m_strDeviceTypeName.length){
            strTypeName = m_strDeviceTypeName[devType];
        }else{
            strTypeName = "";
        }
        StructDevice stDev = SmartDeviceManage.getSingleton().getDeviceByNo(devNo);
        switch (devType) {
            case 0:
            case 7:
                // Types 0 and 7 share the three-switch screen, which also receives one status per
                // action.
                if(stDev.getDevStatus() == null || 
                        stDev.getDevStatus().getActionList() == null ||
                        stDev.getDevStatus().getActionList().size() != 3){
                    break;
                }
                intent.setClass(getActivity(), MaDevThreeSwitchActivity.class);
                intent.putExtra("DEVICE_NUMBER", devNo);
                intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(stDev));
                isStartActivity = true;
                break;
            case 3:
                intent.setClass(getActivity(), MaDevGasActivity.class);
                intent.putExtra("DEVICE_NUMBER", devNo);
                isStartActivity = true;
                break;
            case 6:
                intent.setClass(getActivity(), MaDevWirelessAlarmActivity.class);
                intent.putExtra("DEVICE_NUMBER", devNo);
                isStartActivity = true;
                break;
            case 8:
                intent.setClass(getActivity(), MaDevCurtainActivity.class);
                intent.putExtra("DEVICE_NUMBER", devNo);
                intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(stDev));
                isStartActivity = true;
                break;
            case 9:
                // Type 9 opens the temperature screen only with a non-empty action list.
                if(stDev.getDevStatus() == null || 
                        stDev.getDevStatus().getActionList() == null ||
                        stDev.getDevStatus().getActionList().size() <= 0){
                    break;
                }
                intent.setClass(getActivity(), MaDevTempActivity.class);
                intent.putExtra("DEVICE_NUMBER", devNo);
                intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(stDev));
                isStartActivity = true;
                break;
            case 255:
                intent.setClass(getActivity(), MaDevRmAirConditioningAcitvity.class);
                intent.putExtra("DEVICE_NUMBER", devNo);
                isStartActivity = true;
                break;
            case 24:
                intent.setClass(getActivity(), MaDevRemoteTvActivity.class);
                intent.putExtra("DEVICE_NUMBER", devNo); 
                // The TV remote screen receives the device number under both extras.
                intent.putExtra("IR_NUMBER", devNo); 
                isStartActivity = true;
                break;
            case 21:
                intent.setClass(getActivity(), MaDevColorTempLedActivity.class);
                intent.putExtra("DEVICE_NUMBER", devNo);
                isStartActivity = true;
                break;
            case 12:
                intent.setClass(getActivity(), MaDevDoorActivity.class);
                intent.putExtra("DEVICE_NUMBER", devNo);
                isStartActivity = true;
                break;
            case 19:
                intent.setClass(getActivity(), MaDevLedActivity.class);
                intent.putExtra("DEVICE_NUMBER", devNo);
                isStartActivity = true;
                break;
            default:
                break;
        }
        // The title is added for every type, but it is only used when a screen starts.
        intent.putExtra("TITLE", strTypeName);
        // The slide transition is set right after startActivity so it applies to this screen
        // change.
        if(isStartActivity){
            startActivity(intent);   
            // 页面跳转是动画    从右侧进入，从左侧出来
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }        
    }
    
    /**
     * Copies each action's int status, in list order, into a new array, so three actions give
     * three ints. It returns null when the device, its status or its action list is null, and an
     * empty array for an empty list.
     */
    private int[] processToArrayStatus(StructDevice stDev){
        if(stDev == null || stDev.getDevStatus() == null || stDev.getDevStatus().getActionList() == null){
            return null;
        }
        int size = stDev.getDevStatus().getActionList().size();
        int[] statusArray = new int[size];

        for (int i = 0; i < size; i++) {
            statusArray[i] = stDev.getDevStatus().getActionList().get(i).getIntStatus();
        }
        return statusArray;
    }
   
}
