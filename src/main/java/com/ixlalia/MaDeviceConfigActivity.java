/*
 * Shows the smart devices of one gateway grouped by device type, and lets the user edit, delete,
 * switch or open each one. On resume it sends area-list and device-list requests through the
 * NetManageAll singleton, naming m_handler as the reply target. m_handler dispatches each reply by
 * its document label, either rebuilding the list or sending a follow-up request. The list is
 * rebuilt from the device map held by SmartDeviceManage, filtered to area 1 and flattened into
 * header and device rows in m_listData. Adapter callbacks and the popup menu refer to rows by
 * their index in m_listData, so a stored index only matches the list built before it.
 */
package com.ixlalia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.android.ButtonUtil;
import com.android.MaCustomDialog;
import com.control.MaDevColorTempLedActivity;
import com.control.MaDevCurtainActivity;
import com.control.MaDevDoorActivity;
import com.control.MaDevGasActivity;
import com.control.MaDevLedActivity;
import com.control.MaDevRemoteTvActivity;
import com.control.MaDevRmAirConditioningAcitvity;
import com.control.MaDevTempActivity;
import com.control.MaDevThreeSwitchActivity;
import com.control.MaDevWirelessAlarmActivity;
import com.control.MaSceneSetTriggerActivity;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.custom.PopupView;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MaDeviceConfigActivity extends MaBaseActivity {
	private Context m_context;
	
	/**
	 * Log tag built from the runtime class name, used by every log line in this activity.
	 */
	private final String TAG = "SmartMonitor_"+getClass().getSimpleName();
	
	/**
	 * Gateway id sent with every request; onCreate sets it and onResume may replace it.
	 */
	private String 				m_strDid;
	private String 				m_strWlId;
	
	/**
	 * Dialog type codes for CreatDialog; only DIALOG_DEL_DEVICE and DIALOG_EDIT_DEVICE are handled
	 * there, and any other value returns without building a dialog.
	 */
	private final int 			DIALOG_ADD_AREA = 0;
	private final int 			DIALOG_DEL_AREA = 1;
	private final int 			DIALOG_ADD_DEVICE =2;
	private final int 			DIALOG_DEL_DEVICE = 3;
	private final int 			DIALOG_EDIT_DEVICE = 4;
	private final int 			DIALOG_EDIT_AREA = 6;
	
	/**
	 * Request codes matched in onActivityResult; the other two codes handled there, 101 and 102,
	 * are written as literals.
	 */
	private final int 			ACTIVITY_SEARCH_WIFI_DEV = 3;
	private final int 			ACTIVITY_ADD_ZIGBEE_DEV = 4;
	
	
	private final int   		AREA_ITEM_WIDTH = 80;

	/**
	 * Values for m_s32SeletOperation; the popup menu acts only when it holds
	 * SELECT_OPERATE_DEVICE, which is the only value ever assigned.
	 */
	private final int 			SELECT_OPERATE_DEVICE = 0;
	private final int 			SELECT_OPERATE_AREA = 1;
	/**
	 * This is a row index into m_listData, not a device number; adapter command 1 sets it.
	 */
	private int 				m_s32SelectDeviceIndex;//选中设备的位置
	private int 				m_s32SeletOperation;
	
	private Button 				m_btnMenu;
	private ListView 			m_lvDevice;
	private AdapterSmartDeviceClassifyEx m_adapterSmartDevice;
	
	/**
	 * These label arrays are passed to ReqSimpleSet as the field lists for the DevList, AreaList
	 * and CtrlDev requests.
	 */
	private String[]  			m_arrayAllSmartDevListLabel;	// 获取所有智能设备
	private String[]  			m_arrayAreaListLabel;	// 获取所有区域
	private String[]  			m_arrayCtrlSendLabel;  // 发送设备的控制命令     
	private String  			m_strTypeSend;
	/**
	 * Indexed by device type to give the TITLE extra of the control screen opened by
	 * controlSingleDevice.
	 */
	private String[] 			m_strDeviceTypeName;//用于标题
	private AnimationDrawable 	m_frameAnim;	// 动画帧对象
	private LinearLayout 		m_llLoadingFrameAnim;
	
	private View 				m_viewMask;	
	private String[]  			m_arrayEditAreaArrayLabel;	// 编辑区域
	/**
	 * Used only by the edit-device request, so an edit does not share its map with m_editMapLabel.
	 */
	private HashMap<String, String> m_editDevMapLabel;
	private String[]			m_arrayEditDevArrayLabel;
	private Dialog 				m_dialog = null;
	/**
	 * Shared by the delete, control, area-list and device-list requests; each one clears it and
	 * refills it, so it holds only the entries of the latest request built.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	
	private LinearLayout 		m_layoutPopup;
	private PopupView 			m_popupView;
	private ListView 			m_popupListView;
	/**
	 * Flattened header and device rows shown by m_lvDevice; replaced on every rebuild by
	 * updataDeviceAdapterEx.
	 */
	private List<StructDeviceClassify> m_listData;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the layout draw beneath a translucent status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_dev_config);
		
		setBaseTitle(R.string.all_index);
		m_context = this;
		
		// Multi-device builds take the gateway id from the IT_DID extra, others use the login did;
		// in the latter case onResume overwrites it with the first P2P device's id.
		Intent intent = getIntent();
		// 获取设备did
		if(MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV){
			m_strDid = intent.getStringExtra("IT_DID");
		}else{
			m_strDid = MaApplication.getLoginDid();
		}
		
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		m_btnMenu = ButtonUtil.setButtonListener(this, R.id.btn_menu, m_listener);
		m_btnMenu.setBackgroundResource(R.drawable.add2);
		m_lvDevice  = (ListView)findViewById(R.id.lv_device);
		// A colour of 0 is fully transparent, so tapping a row shows no selector highlight.
		m_lvDevice.setSelector(new ColorDrawable(0));
		
		m_viewMask =  findViewById(R.id.view_mask);
		
		m_arrayAllSmartDevListLabel = getResources().getStringArray(R.array.AllSmartDevListLabel);
		m_arrayAreaListLabel = getResources().getStringArray(R.array.AreaListLabel);
		m_arrayCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
		m_strDeviceTypeName = getResources().getStringArray(R.array.DeviceText);
		
		m_editDevMapLabel = new HashMap<String, String>();
		m_arrayEditDevArrayLabel = getResources().getStringArray(R.array.SmartDeviceEditLabel);
		
		m_layoutPopup = (LinearLayout)findViewById(R.id.layout_popup);
		// The popup holds the edit/delete/cancel list and is added to layout_popup here; it is
		// shown and hidden by adapter command 1.
		m_popupView = new PopupView(m_context, R.layout.popup_listview);		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		m_popupView.setLayoutParams(layoutParams);
		m_layoutPopup.addView(m_popupView);
	
		initPopupOperateView();
		m_llLoadingFrameAnim = (LinearLayout)findViewById(R.id.ll_frame_anim);
		ImageView ivFrame = (ImageView)findViewById(R.id.iv_frame);
		// Two loading frames of 120 ms each, looped because one-shot is off; started by
		// startLoadingAnim.
		m_frameAnim = new AnimationDrawable();
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
		m_frameAnim.setOneShot(false);
		ivFrame.setBackgroundDrawable(m_frameAnim);
		ivFrame.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Starts the animation and shows its layout only when it is not already running, so repeated
	 * calls do nothing extra.
	 */
	protected void startLoadingAnim() {
		if(null != m_frameAnim){
			if(! m_frameAnim.isRunning()){
				m_frameAnim.start();
				m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Hides the loading layout only when the animation was running; the handler calls this on
	 * every reply it handles.
	 */
	protected void stopLoadingAnim() {
		if(null != m_frameAnim){
			if(m_frameAnim.isRunning()){
				m_frameAnim.stop();
				m_llLoadingFrameAnim.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Stops the looping animation when the activity is no longer visible.
		stopLoadingAnim();
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/* 设置did */
		if(MaApplication.getVersionType() != MaApplication.VERSION_MULTI_DEV){
			// Non multi-device builds refresh the gateway id on every resume before requesting
			// data.
			m_strDid = NetManageAll.getSingleton().getP2pDevInfo(0).getDid();
		}
		refreshData();
	}

	/**
	 * Both requests are sent back to back; the spinner stops on whichever reply arrives first, not
	 * after both.
	 */
	private void refreshData(){
		reqAreaList();
		reqDeviceList();
		
		startLoadingAnim();
	}

	/**
	 * Rebuilds the list from data already cached in SmartDeviceManage, without sending a request.
	 */
	public void updateData(){
		showListView();
	}
	
	/**
	 * Builds the three popup rows in the order edit, delete, cancel; m_itemListenerAddType relies
	 * on positions 0 and 1 meaning edit and delete.
	 */
	private void initPopupOperateView(){
		m_popupListView = (ListView)m_popupView.getView().findViewById(R.id.lv_list);
		List<Map<String, Object>> itemList = new ArrayList<Map<String,Object>>();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_edit));
		itemList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_del));
		itemList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_cancel));
		itemList.add(map);
		
		SimpleAdapter adapter = new SimpleAdapter(m_context, itemList, R.layout.item_simple_text, 
				new String []{"name"}, new int[]{R.id.tv_name});
		m_popupListView.setAdapter(adapter);
		m_popupListView.setOnItemClickListener(m_itemListenerAddType);
		// The mask view is shown while the popup is open and hidden when it closes.
		m_popupView.setOnStatusListener(new PopupView.onStatusListener() {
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

	/**
	 * Convenience overload that passes no extra string value.
	 */
	public void CreatDialog(int s32DialogType,int s32Position){
		CreatDialog(s32DialogType, s32Position, null);
	}
	
	/**
	 * Builds the dialog for the given type and row index, keeps it in m_dialog and shows it;
	 * unknown types return early without showing a dialog.
	 */
	public void CreatDialog(int s32DialogType,int s32Position,String strVal){
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(m_context);
		LayoutInflater factory = LayoutInflater.from(m_context);
		
		switch (s32DialogType) {
		case DIALOG_DEL_DEVICE:
			dialogDeleteDevice(builder,factory,s32Position);
			break;
		case DIALOG_EDIT_DEVICE:
			dialogEditDevice(builder, factory,s32Position);
			break;
		default:return;
		}
		
		m_dialog = builder.create();
		m_dialog.show();
	}

	/**
	 * 编辑设备
	 * @param builder
	 * @param factory
	 * @param s32Position
	 */
	private void dialogEditDevice(MaCustomDialog.Builder builder, LayoutInflater factory,int s32Position) {
		// Reuses the area dialog layout and relabels its text field as the device name.
		final View dialogDevice = factory.inflate(R.layout.dialog_area, null);
		builder.setTitle(R.string.all_edit);
		final EditText editDevice = (EditText)dialogDevice.findViewById(R.id.edt_areaName);
		TextView tvName = (TextView)dialogDevice.findViewById(R.id.tv_name);
		tvName.setText(getString(R.string.device_name));
		
		// s32Position indexes m_listData; because a header row shares the map of the first device
		// of its type, a header index would still yield a device's Name and DevNo.
		StructDeviceClassify stDeviceClassify = m_listData.get(s32Position);
		final String strName = XmlDevice.getStrResult((String) stDeviceClassify.getDevMap().get("Name"));
		int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));
		final int s32DevNo2 = s32DevNo;
		editDevice.setText(strName);
		builder.setTitle(R.string.all_edit);
		builder.setView(dialogDevice);
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				String strDeviceName = editDevice.getText().toString().trim();
				// On confirm this sends EditDev with the device number, area 1 and the trimmed new
				// name; on an Err of 00 the handler replies by requesting the device list again.
				if (m_editDevMapLabel != null) {
						m_editDevMapLabel.clear();
						m_editDevMapLabel.put("DevNo", XmlDevice.setS32XmlValue(s32DevNo2));
						m_editDevMapLabel.put("AreaNo", XmlDevice.setS32XmlValue(1));
						m_editDevMapLabel.put("Name", XmlDevice.setStrXmlValue(strDeviceName));
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "EditDev", m_editDevMapLabel, m_arrayEditDevArrayLabel);
				}
				//dimiss键盘
				InputMethodManager imm = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(editDevice.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				
				dialog.cancel();
			}
		});
		
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.cancel();
			//dimiss键盘
				InputMethodManager imm = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(editDevice.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}


	
	/**
	 * 删除设备
	 * @param builder 
	 * @param factory 
	 * @param s32Position
	 */
	private void dialogDeleteDevice(MaCustomDialog.Builder builder,  LayoutInflater factory, int s32Position) {
		// Confirms deletion of the device at s32Position, showing its name in the message.
		builder.setTitle(R.string.all_tips);
		final StructDeviceClassify stDeviceClassify = m_listData.get(s32Position);
		int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));
		String strName = XmlDevice.getStrResult((String) stDeviceClassify.getDevMap().get("Name"));
		final int s32DevNo2 = s32DevNo;
		builder.setMessage(getString(R.string.device_del)+" "+strName);
		
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.cancel();
			}
		});
		
		// The negative button carries the confirm label and sends DelDev; the positive button only
		// cancels.
		builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.cancel();
				
				if (m_editMapLabel != null) {
						m_editMapLabel.clear();
						m_editMapLabel.put("DevNo", XmlDevice.setS32XmlValue(s32DevNo2));
						// Only DevNo is sent and listed as a field; the handler requests the
						// device list again when the reply's Err is 00.
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DelDev", m_editMapLabel, new String[]{"DevNo"});
				}
			}
		});
	}	

	/**
	 * Flattens devices into header and device rows grouped by DevType. For each device it looks
	 * for the first device row of the same type; if found, the new row is inserted at that
	 * position, otherwise a header and a device row are appended. Example with types [5, 7, 5]:
	 * after device 0 the list is [H5, D0]; after device 1 it is [H5, D0, H7, D1]; device 2 matches
	 * D0 at index 1 and gives [H5, D2, D0, H7, D1]. Within a group, later devices therefore come
	 * first.
	 */
	private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> listAreaDev) {
		List<StructDeviceClassify> listTypeDevice = new ArrayList<StructDeviceClassify>();
		for (int s32NumDev = 0; s32NumDev < listAreaDev.size(); s32NumDev++) {
			HashMap<String, Object> hmDevNo = listAreaDev.get(s32NumDev);
			int s32DevType = XmlDevice.getS32Value((String) hmDevNo.get("DevType"));
			
			int i = 0;
			for (i=0; i<listTypeDevice.size(); i++) {
				StructDeviceClassify stDevCla = listTypeDevice.get(i);
				int s32DevTypeCla = XmlDevice.getS32Value((String) stDevCla.getDevMap().get("DevType"));
				// Header rows are skipped so the search stops only at a device row.
				if (!stDevCla.isHeadName() && s32DevTypeCla == s32DevType) {
					break;
				}
			}
			
			if (i != listTypeDevice.size()) {
				StructDeviceClassify stDevCla = new StructDeviceClassify();
				stDevCla.setIsHeadName(false);
				stDevCla.setDevMap(hmDevNo);
				// The stored value is the device's index in listAreaDev, not its device number.
				stDevCla.setDeviceInfo(s32NumDev);
				listTypeDevice.add(i, stDevCla);
			} else {
				// Both branches add a header holding this device's map and then its device row, so
				// each header's DevType equals that of its group.
				if (listTypeDevice.size() == 0) {
					StructDeviceClassify stDevCla = new StructDeviceClassify();
					stDevCla.setIsHeadName(true);
					stDevCla.setDevMap(hmDevNo);
					listTypeDevice.add(stDevCla);
					
					stDevCla = new StructDeviceClassify();
					stDevCla.setIsHeadName(false);
					stDevCla.setDevMap(hmDevNo);
					stDevCla.setDeviceInfo(s32NumDev);
					listTypeDevice.add(stDevCla);
				} else {
					StructDeviceClassify stDevCla = new StructDeviceClassify();
					stDevCla.setIsHeadName(true);
					stDevCla.setDevMap(hmDevNo);
					listTypeDevice.add(stDevCla);
					
					stDevCla = new StructDeviceClassify();
					stDevCla.setIsHeadName(false);
					stDevCla.setDevMap(hmDevNo);
					stDevCla.setDeviceInfo(s32NumDev);
					listTypeDevice.add(stDevCla);
				}
			}
		}
		
		return listTypeDevice;
	}

	
	/**
	 * Collects every device in area 1 from the SmartDeviceManage map, classifies it by type and
	 * installs a new adapter on m_lvDevice. When that map is null the old list and adapter stay as
	 * they were.
	 */
	private void updataDeviceAdapterEx() {
		int s32AreaNo = 1;
		if (s32AreaNo >=0) {
			List<HashMap<String, Object>> listAreaDev = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> hmDevNo = SmartDeviceManage.getSingleton().getDevMap();
			if (hmDevNo != null) {
				// HashMap iteration order is not defined, so the order of groups and rows can
				// differ between rebuilds.
				Iterator<Map.Entry<String, Object>> iter = hmDevNo.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Object> entry = iter.next();
					String key = entry.getKey();
					HashMap<String, Object> hmDev = (HashMap<String, Object>) entry.getValue();
					// Only devices whose AreaNo is 1 are shown, the same area number the edit
					// dialog sends.
					if (XmlDevice.getS32Value((String) hmDev.get("AreaNo")) == s32AreaNo) {
						listAreaDev.add(hmDev);
					}
				}
			}
			else {
				Log.e(TAG, "updataDeviceAdapterEx wrong");
				return;
			}
			
			m_listData = classifyDeviceByTypeEx(listAreaDev);
			// A new adapter is built on every rebuild, and its callbacks go to
			// m_dapterCallBackListener.
			m_adapterSmartDevice = new AdapterSmartDeviceClassifyEx(m_context, m_listData, m_dapterCallBackListener);
			m_lvDevice.setAdapter(m_adapterSmartDevice);
		} else if (m_adapterSmartDevice != null){
			m_adapterSmartDevice.removeAllData();
		}
	}
	
	private void showListView(){
		updataDeviceAdapterEx();
	}

	@Override
	public void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		// Returning from device search or Zigbee add requests the device list again; codes 101 and
		// 102 only rebuild from the cache, and only when the result is RESULT_OK.
		switch (nRequestCode) {
		case ACTIVITY_SEARCH_WIFI_DEV:
		case ACTIVITY_ADD_ZIGBEE_DEV:
			reqDeviceList();
			startLoadingAnim();
			break;
		case 101:
			if (nResultCode == RESULT_OK) {
				updateData();
			}
			break;
		case 102:
			if (nResultCode == RESULT_OK) {
				updateData();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Sends CtrlDev for one device; the adapter passes control value 1 or 2 with index 0. The
	 * DevNo entry repeats the device number in both fields before the bar and again after it.
	 */
	public void reqCtrlDev(int s32DevNo,int s32Ctrl,int index) {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("Index", "S32,0,2147483648|"+index);
			m_editMapLabel.put("DevNo", "S32,"+s32DevNo+","+s32DevNo+"|"+s32DevNo);
			m_editMapLabel.put("OnOffStatus", "S32,0,2147483648|"+s32Ctrl);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "CtrlDev", m_editMapLabel, m_arrayCtrlSendLabel);
		}
	}
	
	/**
	 * Requests the area list from offset 0; the reply only triggers a rebuild from cached device
	 * data.
	 */
	public void reqAreaList() {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("Offset", "S32,0,65535|"+0);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AreaList", m_editMapLabel, m_arrayAreaListLabel);
		}
	}
	
	/**
	 * Requests the device list from offset 0; the DevList reply rebuilds the list.
	 */
	public void reqDeviceList() {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("Offset", "S32,0,65535|"+0);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevList", m_editMapLabel, m_arrayAllSmartDevListLabel);
		}
	}
	
	/**
	 * 处理了设备控制的结果
	 * @param mapLabel
	 */
	private void processCtrlOperation(HashMap<String, String> mapLabel){
		// Any Err other than 00, including a missing one, shows the failure toast and stops here.
		if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
			UiUtil.showToastTips(R.string.all_ctrl_success);
		} else {
			UiUtil.showToastTips(R.string.all_ctrl_fail);
			return;
		}
		
		int s32DevNo = -1;
		// Without a DevNo entry s32DevNo stays -1 and no status is updated; a DevNo that is not a
		// number ends processing.
		if (mapLabel.containsKey("DevNo")) {
			String strDevNo = XmlDevice.getLabelResult(mapLabel.get("DevNo"));
			try {
				s32DevNo = Integer.parseInt(strDevNo);
			} catch (NumberFormatException e) {
				return;
			}
		}
		
		// 处理设备状态更新
		if (mapLabel.containsKey("CtrlEn") && XmlDevice.getLabelResult(mapLabel.get("CtrlEn")) != null) {
			// Only OPEN and CLOSE change a status, to 0 and 1 respectively; any other value leaves
			// it at -1 and nothing is changed.
			String strResult = XmlDevice.getLabelResult(mapLabel.get("CtrlEn"));
			int s32Status = -1;
			if (strResult.equals("OPEN")) {
				s32Status = 0;
			} else if (strResult.equals("CLOSE")) {
				s32Status = 1;
			}
			
			if (s32Status != -1 && s32DevNo != -1) {
				List<StructDevice> listData = SmartDeviceManage.getSingleton().getDeviceList();
				// The first device in SmartDeviceManage's list with a matching number gets the new
				// status.
				for (int i=0; i<listData.size(); i++) {
					if (s32DevNo == listData.get(i).getDevNo()) {
						listData.get(i).setStatus(s32Status);
						break;
					}
				}
				// The adapter is redrawn so the changed status is shown.
				m_adapterSmartDevice.notifyDataSetChanged();
				return;
			}
		}
	}
	
	/**
	 * Opens the control screen that matches devType, passing the gateway id and device number.
	 * Types with no case, or a case whose condition fails, start nothing.
	 */
	private void controlSingleDevice(int devNo,int devType ,int devSubType){
		Intent intent = new Intent();
		boolean isStartActivity = false;
		// Out-of-range types above the array length get an empty title.
		String strTypeName = (devType < m_strDeviceTypeName.length) ? m_strDeviceTypeName[devType]:"";
		StructDevice stDev = SmartDeviceManage.getSingleton().getDeviceByNo(devNo);
		
		switch (devType) {
		case 0:
			// A type 0 device opens the three-switch screen only when its status holds exactly
			// three actions.
			if (stDev.getDevStatus() != null 
					&& stDev.getDevStatus().getActionList() != null 
					&& stDev.getDevStatus().getActionList().size() == 3) {
				intent.setClass(m_context, MaDevThreeSwitchActivity.class);
				intent.putExtra("IT_DID",m_strDid);
				intent.putExtra("DEVICE_NUMBER", devNo);
				intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(stDev));
				isStartActivity = true;
			}
			break;
		case 3:
			intent.setClass(m_context, MaDevGasActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			intent.putExtra("IT_DID", m_strDid);
			isStartActivity = true;
			break;
		case 4:
		// Types 4, 10 and 11 all open the same scene trigger screen.
		case 10:
		case 11:
			intent.setClass(m_context, MaSceneSetTriggerActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			intent.putExtra("IT_DID", m_strDid);
			isStartActivity = true;	
			break;
		case 6:
			intent.setClass(m_context, MaDevWirelessAlarmActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			intent.putExtra("IT_DID", m_strDid);
			isStartActivity = true;
			break;
		case 8:
			intent.setClass(m_context, MaDevCurtainActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(stDev));
			intent.putExtra("IT_DID", m_strDid);
			isStartActivity = true;	
			break;
		case 9:
			// Type 9 needs a status with at least one action.
			if (stDev.getDevStatus() != null 
					&& stDev.getDevStatus().getActionList() != null
					&& stDev.getDevStatus().getActionList().size() > 0) {
				intent.setClass(m_context, MaDevTempActivity.class);
				intent.putExtra("IT_DID", m_strDid);
				intent.putExtra("DEVICE_NUMBER", devNo);
				intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(stDev));
				isStartActivity = true;
			}
			break;
		case 12:
			intent.setClass(m_context, MaDevDoorActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			intent.putExtra("IT_DID", m_strDid);
			isStartActivity = true;
			break;
		case 19:
			intent.setClass(m_context, MaDevLedActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			intent.putExtra("IT_DID", m_strDid);
			isStartActivity = true;
			break;
		case 21:
			intent.setClass(m_context, MaDevColorTempLedActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			intent.putExtra("IT_DID", m_strDid);
			isStartActivity = true;
			break;
		case 24:
			intent.setClass(m_context, MaDevRemoteTvActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			// The device number is also sent as IR_NUMBER.
			intent.putExtra("IR_NUMBER", devNo);
			intent.putExtra("IT_DID", m_strDid);
			isStartActivity = true;
			break;
		case 255:
			intent.setClass(m_context, MaDevRmAirConditioningAcitvity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			intent.putExtra("IT_DID", m_strDid);
			isStartActivity = true;
			break;
		default:
			break;
		}
		
		// TITLE is added even when no screen is started; it is used only if startActivity runs.
		intent.putExtra("TITLE",strTypeName);
		if (isStartActivity) {
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
		}
	}
	
	/**
	 * Copies each action's integer status into an array in list order, for example three actions
	 * with statuses 1, 0, 1 give {1, 0, 1}; a missing device, status or action list gives null.
	 */
	private int[] processToArrayStatus(StructDevice stDev) {
		if (stDev == null || stDev.getDevStatus() == null || stDev.getDevStatus().getActionList() == null) {
			return null;
		}
		int size = stDev.getDevStatus().getActionList().size();
		int[] is = new int[size];
		for (int i=0; i<size; i++) {
			is[i] = stDev.getDevStatus().getActionList().get(i).getIntStatus();
		}
		
		return is;
	}
	
	
	/**
	 * Receives replies to every ReqSimpleSet call made here and dispatches them by the reply
	 * document's label.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(message.what));
			switch (message.what) {
			case 4660:
				// Every reply with this message code stops the loading animation, whatever its
				// label.
				stopLoadingAnim();
				StructDocument stDocument = (StructDocument)(message.obj);
				if (stDocument.getLabel() != null) {
					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
					// An AreaList reply is not parsed here; it only rebuilds the device list from
					// the cache.
					if (stDocument.getLabel().equals("AreaList")) {
						updateData();
					} else if (stDocument.getLabel().equals("AddArea")) {
						Log.e("AddArea response","response");
						// arg1 of -1 marks a failed area add and shows a toast; any other value
						// rebuilds the list.
						if (message.arg1 == -1) {
							ToastUtil toastUtil = new ToastUtil(getApplicationContext());
							toastUtil.show(getString(R.string.add_area_fail));
						}else {
							updateData();
						}
					} else if (stDocument.getLabel().equals("DevList")) {
						showListView();
					} else if (stDocument.getLabel().equals("AddDev")) {
						// The list is rebuilt after AddDev whether or not Err is 00; only the
						// failure toast depends on it.
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
						showListView();
					} else if (stDocument.getLabel().equals("DelArea")) {
						reqAreaList();
					} else if (stDocument.getLabel().equals("DelDev") || stDocument.getLabel().equals("EditDev")) {
						// After a successful delete or edit the device list is requested again,
						// and that DevList reply rebuilds the screen.
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
							reqDeviceList();
						}
					} else if (stDocument.getLabel().equals("CtrlDev")) {
						// Control replies update the cached device status and redraw the list.
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						processCtrlOperation(mapLabel);
					} else if (stDocument.getLabel().equals("EditArea")) {
						// An area edit is followed by a new area-list request.
						reqAreaList();
					} else if (stDocument.getLabel().equals("EditDev")) {
						reqDeviceList();
					}
				}		
				break;
			default:
				Log.e(TAG, "CMD = "+message.what);
				break;

			}
			// Returning false reports the message as unhandled to the Handler callback mechanism.
			return false;
		}
	});

	/**
	 * Handles the back and add buttons of the title bar.
	 */
	View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_back:
				// The handler registration with NetManageAll is cleared before the activity
				// finishes.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				break;
			case R.id.btn_menu:
				Intent intent = new Intent();
				// The add button opens the RF device add screen for the same gateway id.
				intent.setClass(MaDeviceConfigActivity.this, MaAddRfDeviceActivity.class);
				intent.putExtra("IT_DID", m_strDid);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				break;
			default:break;
			}

		}
	};
	
	/**
	 * Receives row actions from the adapter, where s32Arg1 is a row index into m_listData.
	 */
	AdapterCallBackListener m_dapterCallBackListener = new AdapterCallBackListener() {
		
		@Override
		public void onListenerCallBack(int s32Cmd, int s32Arg1, int s32Arg2,String strArg3) {
			// Command 1 toggles the popup menu and remembers the row so edit or delete can use it
			// later.
			if (s32Cmd == 1) {
				if (m_popupView.isShow()) {
					m_popupView.dismiss();
				}else{
					m_popupView.show();
				}
				m_s32SelectDeviceIndex = s32Arg1;
				m_s32SeletOperation = SELECT_OPERATE_DEVICE;
			} else if (s32Cmd == 2) {
				StructDeviceClassify stDeviceClassify = m_listData.get(s32Arg1);
				int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));
				reqCtrlDev(s32DevNo, 1,0);
			} else if (s32Cmd == 3) {
				StructDeviceClassify stDeviceClassify = m_listData.get(s32Arg1);
				int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));
				reqCtrlDev(s32DevNo, 2,0);
			} else if (s32Cmd == 6) {
				StructDeviceClassify stDeviceClassify = m_listData.get(s32Arg1);
				int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));
				int s32DevType = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevType"));
				int s32DevSubType = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevSubType"));
				controlSingleDevice(s32DevNo, s32DevType, s32DevSubType);
			} else {
				Log.e(TAG, "m_dapterCallBackListener callback cmd = "+s32Cmd);
			}
		}
	};
	
	/**
	 * Handles taps in the popup list; every tap first dismisses the popup.
	 */
	AdapterView.OnItemClickListener m_itemListenerAddType = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
			switch (parent.getId()) {
			case R.id.lv_list:
				m_popupView.dismiss();
				// Position 0 opens the edit dialog and position 1 the delete dialog for the
				// remembered row; position 2, cancel, only closes the popup.
				if (s32Position == 0) {
					if (m_s32SeletOperation == SELECT_OPERATE_DEVICE) {
						CreatDialog(DIALOG_EDIT_DEVICE,m_s32SelectDeviceIndex);
					} 
				} else if(s32Position == 1){
					if (m_s32SeletOperation == SELECT_OPERATE_DEVICE) {
						CreatDialog(DIALOG_DEL_DEVICE,m_s32SelectDeviceIndex);
					} 
				}
				break;
			default:break;
			}
		}
	};
	
}
