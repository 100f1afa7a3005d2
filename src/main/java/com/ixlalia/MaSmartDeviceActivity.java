/*
 * An Android screen for the smart-home areas and devices of one target id. Areas appear in a
 * one-row horizontal grid, and the selected area's devices appear below, grouped by type under
 * header rows. Every change (add, edit or delete an area or device, switch a device, search for a
 * device) is sent through NetManageAll.ReqSimpleSet, with m_handler as the reply target. m_handler
 * dispatches on each reply's document label: it redraws views from the SmartDeviceManage singleton
 * or sends a fresh list request. A long press records what is selected and which kind it is; the
 * Edit/Delete popup then opens the matching dialog through CreatDialog.
 */
package com.ixlalia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterIconText;
import com.adapter.AdapterSmartArea;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.control.MaDevColorTempLedActivity;
import com.control.MaDevCurtainActivity;
import com.control.MaDevDoorActivity;
import com.control.MaDevGasActivity;
import com.control.MaDevIRListActivity;
import com.control.MaDevLedActivity;
import com.control.MaDevRemoteTvActivity;
import com.control.MaDevRmAirConditioningAcitvity;
import com.control.MaDevTempActivity;
import com.control.MaDevThreeSwitchActivity;
import com.control.MaDevWirelessAlarmActivity;
import com.control.MaSceneSetTriggerActivity;
import com.control.MaSearchWifiDevActivity;
import com.control.MaSearchZigbeeDevActivity;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.custom.PopupView;
import com.tech.struct.StructArea;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * onCreate builds every popup and then calls refreshData, which sends the area and device list
 * requests. Everything shown later is drawn from SmartDeviceManage when a reply arrives, not from
 * the reply document itself.
 */
public class MaSmartDeviceActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**
	 * Dialog kinds that CreatDialog switches on. Any other value makes CreatDialog return without
	 * creating a dialog.
	 */
	private final int DIALOG_ADD_AREA = 0;
	private final int DIALOG_DEL_AREA = 1;
	private final int DIALOG_ADD_DEVICE = 2;
	private final int DIALOG_DEL_DEVICE = 3;
	private final int DIALOG_EDIT_DEVICE = 4;
	private final int DIALOG_EDIT_AREA = 6;

	/**
	 * Request codes for the two device-search screens. onActivityResult answers both the same way,
	 * by requesting the device list again. They share numbers with the dialog kinds, but the two
	 * sets of codes are never compared with each other.
	 */
	private final int ACTIVITY_SEARCH_WIFI_DEV = 3;
	private final int ACTIVITY_ADD_ZIGBEE_DEV = 4;
	
	/**
	 * Cell width in dip. SetAreaWidth converts it to pixels and multiplies it by the area count,
	 * so the area grid stays a single scrolling row.
	 */
	private final int AREA_ITEM_WIDTH = 80;
	/**
	 * Values for m_s32SeletOperation, set by the area and device long-press handlers. They decide
	 * whether the popup's Edit and Delete rows act on m_s32SelectAreaIndex or on
	 * m_s32SelectDeviceIndex.
	 */
	private final int SELECT_OPERATE_DEVICE = 0;
	private final int SELECT_OPERATE_AREA = 1;

	private LinearLayout m_layoutPopup;
	private LinearLayout m_layoutHall;
	private LinearLayout m_layoutArea;
	/**
	 * Shown only while m_popupView is open, through its status listener. Tapping it dismisses the
	 * popup.
	 */
	private View m_viewMask;
	private GridView m_gvArea;
	private ListView m_lvDevice;
	private ListView m_lvMenu;
	private PopupWindow m_popupMenu;
	private GridView m_gvAddList;
	private PopupWindow m_popupAddZone;

	/**
	 * Edit/Delete/Cancel popup added into m_layoutPopup in onCreate. m_popupListView is its list,
	 * and its clicks go to m_itemListenerAddType.
	 */
	private PopupView m_popupView;
	private ListView m_popupListView;

	/**
	 * Flattened rows for the current area: header rows mixed with device rows, as built by
	 * classifyDeviceByTypeEx. Adapter callbacks pass an index into this list as s32Arg1.
	 */
	private List<StructDeviceClassify> m_listData;// typeDevice
	private GridView m_gvAddTypeList;
	private PopupWindow m_popupAddDeviceType;
	private PopupWindow m_popupAddDevice;
	private Button m_btnMenu;

	private AdapterSmartArea m_adapterSmartArea;
	private AdapterSmartDeviceClassifyEx m_adapterSmartDevice;

	/**
	 * Two request maps. Edit-device and edit-area requests use m_editDevMapLabel, and all other
	 * requests use m_editMapLabel. Each builder clears its map before filling it and calls
	 * ReqSimpleSet straight after, so fields from one request never carry into the next.
	 */
	private HashMap<String, String> m_editDevMapLabel;
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

	/**
	 * Label arrays read from resources in onCreate. Each is passed to ReqSimpleSet with the
	 * request that uses it.
	 */
	private String[] m_arrayAllSmartDevListLabel;
	private String[] m_arrayAreaListLabel;
	private String[] m_arrayCtrlSendLabel;
	private String[] m_arrayAddDeviceLabel;
	private String[] m_arrayDevSearchLabel;
	private String[] m_arrayEditDevArrayLabel;
	private String[] m_arrayEditAreaArrayLabel;
	private String[] m_arrayAddAreaLabel;
	/**
	 * The last dialog made by CreatDialog. The add-device dialog's auto-code row cancels it before
	 * it starts a search.
	 */
	private Dialog m_dialog = null;

	/**
	 * Selection state written by the long-press handlers and read when a popup row is chosen. It
	 * keeps its value until the next long press.
	 */
	private int m_s32SeletOperation;
	private int m_s32SelectAreaIndex;
	private int m_s32SelectDeviceIndex;

	/**
	 * Grid position of the selected area. UpdataAreaAdapter reapplies it to each new adapter, so
	 * the highlight survives a refresh.
	 */
	private int m_s32AreaPos = 0;

	private Context m_context;
	private LoadingDialog m_dialogWait = null;

	/**
	 * Set from an InCode or NewDev reply. dialogAddDevice uses it once to prefill and lock the
	 * address field, then sets it back to null.
	 */
	private String m_strWlId;
	/**
	 * Target id sent with every request and passed to each screen this one opens.
	 */
	private String m_strDid;
	/**
	 * DevType value sent with AddDev. It is either the default switch type or the raw DevType
	 * string taken from a search reply.
	 */
	private String m_strTypeSend;
	
	/**
	 * Titles indexed by device type number, used by controlSingleDevice. A type at or beyond the
	 * array length gets an empty title.
	 */
	private String[] m_strDeviceTypeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		Intent intent = getIntent();
		// In the multi-device build the target id comes from the caller's "IT_DID" extra;
		// otherwise the logged-in id is used.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_ma_smart_device);
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		m_btnMenu = ButtonUtil.setButtonListener(this, R.id.btn_menu, m_listener);
		
		m_layoutArea = (LinearLayout) findViewById(R.id.layout_area);
		m_gvArea = (GridView) findViewById(R.id.gv_area);
		m_gvArea.setSelector(new ColorDrawable(Color.TRANSPARENT));
		m_lvDevice = (ListView) findViewById(R.id.lv_device);
		m_lvDevice.setSelector(new ColorDrawable(Color.TRANSPARENT));
		m_layoutHall = (LinearLayout) findViewById(R.id.layout_hall);
		m_viewMask = findViewById(R.id.view_mask);
		m_layoutPopup = (LinearLayout) findViewById(R.id.layout_popup);
		// The popup view must be added to the layout here, before initPopupOperateView looks up
		// its list view.
		m_popupView = new PopupView(m_context, R.layout.popup_listview);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		m_popupView.setLayoutParams(layoutParams);

		m_layoutPopup.addView(m_popupView);

		ViewUtil.setViewListener(this, R.id.view_mask, m_listener);

		// These arrays must be loaded before refreshData, because reqAreaList and reqDeviceList
		// pass them to ReqSimpleSet.
		m_arrayAllSmartDevListLabel = getResources().getStringArray(R.array.AllSmartDevListLabel);
		m_arrayAreaListLabel = getResources().getStringArray(R.array.AreaListLabel);
		m_arrayCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);

		m_arrayAddAreaLabel = getResources().getStringArray(R.array.AddAreaLabel);
		m_arrayDevSearchLabel = getResources().getStringArray(R.array.DevSearchLabel);
		m_arrayAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);
		
		m_strDeviceTypeName = getResources().getStringArray(R.array.DeviceText);
		

		// The menu's click listener uses m_popupAddZone and m_popupAddDeviceType, which are
		// created a few calls later. This is fine because they are only read when a row is tapped.
		// initPopupOperateView needs the m_popupView built above.
		initPopupMenuWindow();
		initPopupAddDeviceTypeWindow();
		initPopupOperateView();
		initAreaView();
		initPopupAddAreaWindow();
		// Created here, before any dialog can run. The edit dialogs only fill and send this map
		// when it is non-null.
		m_editDevMapLabel = new HashMap<String, String>();
		m_arrayEditDevArrayLabel = getResources().getStringArray(R.array.SmartDeviceEditLabel);
		m_arrayEditAreaArrayLabel = getResources().getStringArray(R.array.SmartDeviceEditAreaLabel);
		// The wait dialog must exist before refreshData shows it. m_handler closes it when the
		// first reply arrives.
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		refreshData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sends both list requests and shows the wait dialog. The AreaList reply rebuilds areas and
	 * devices; the DevList reply rebuilds only the device rows.
	 */
	private void refreshData() {
		reqAreaList();
		reqDeviceList();
		m_dialogWait.show();
	}

	/**
	 * Rebuilds the area grid first, so the device filter reads the adapter's current area number.
	 * Called on an AreaList reply, on a successful AddArea reply, and on results 101 and 102.
	 */
	public void updateData() {
		Log.e("AddArea updateData", "updateData");
		UpdataAreaAdapter();
		showListView();
	}

	/**
	 * Keeps every device map whose "AreaNo", parsed with XmlDevice.getS32Value, equals the current
	 * area number. It then groups those maps into m_listData and installs a new adapter. Example:
	 * with current area 2, maps whose AreaNo parse to 2 are kept and all others are skipped.
	 * HashMap iteration order is unspecified, so device order before grouping is not fixed. A
	 * negative area number clears the existing rows; a null device map only logs and leaves the
	 * list as it was.
	 */
	private void updataDeviceAdapterEx() {
		if (null != m_adapterSmartArea) {
			int s32AreaNo = m_adapterSmartArea.getCurrentAreaNo();
			if (s32AreaNo >= 0) {
				List<HashMap<String, Object>> listAreaDev = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> hmDevNo = SmartDeviceManage.getSingleton().getDevMap();
				if (null != hmDevNo) {
					Iterator<Map.Entry<String, Object>> iter = hmDevNo.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, Object> entry = iter.next();
						String key = entry.getKey();
						@SuppressWarnings("unchecked")
						HashMap<String, Object> hmDevInfo = (HashMap<String, Object>) entry.getValue();
						String strAreaNo = (String) hmDevInfo.get("AreaNo");
						int s32AreaNoT = XmlDevice.getS32Value(strAreaNo);
						if (s32AreaNoT == s32AreaNo) {
							listAreaDev.add(hmDevInfo);
						}
					}
					m_listData = classifyDeviceByTypeEx(listAreaDev);
					m_adapterSmartDevice = new AdapterSmartDeviceClassifyEx(m_context, m_listData, m_dapterCallBackListener);
					m_lvDevice.setAdapter(m_adapterSmartDevice);
				} else {
					Log.e(TAG, "updataDeviceAdapterEx wrong");
				}
			} else {
				if (null != m_adapterSmartDevice) {
					m_adapterSmartDevice.removeAllData();
				}
			}
		}
	}

	/**
	 * Grid of area types from AreaText and AreaIconSel. A tap goes to m_itemListenerAddType, which
	 * uses the position both as the default-name index and as the type (position + 1) in
	 * dialogAddArea.
	 */
	private void initPopupAddAreaWindow() {
		View view = getLayoutInflater().inflate(R.layout.popup_add_area, null);
		LinearLayout layoutType = (LinearLayout) view.findViewById(R.id.layout_type);
		layoutType.setBackgroundColor(MaApplication.getHeadTitleBgColor());
		m_gvAddList = (GridView) view.findViewById(R.id.gv_addAreaTable);
		m_gvAddList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		AdapterIconText adapter = new AdapterIconText(m_context, R.array.AreaText, R.array.AreaIconSel);
		m_gvAddList.setAdapter(adapter);
		m_gvAddList.setOnItemClickListener(m_itemListenerAddType);
		// Passing true makes the popup focusable, so it takes touches and a back press. The empty
		// BitmapDrawable background lets a tap outside dismiss it.
		m_popupAddZone = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		m_popupAddZone.setAnimationStyle(android.R.style.Animation_InputMethod);
		m_popupAddZone.setBackgroundDrawable(new BitmapDrawable());
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

		// Fixed at half the display height, overriding the WRAP_CONTENT given to the constructor.
		m_popupAddZone.setHeight((int) (d.getHeight() * 0.5));
	}

	/**
	 * Rows are Edit, Delete and Cancel, at positions 0, 1 and 2. m_itemListenerAddType acts on 0
	 * and 1 only, so choosing Cancel just dismisses the popup.
	 */
	private void initPopupOperateView() {
		m_popupListView = (ListView) m_popupView.getView().findViewById(R.id.lv_list);
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_edit));
		itemList.add(map);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", getString(R.string.all_del));
		itemList.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("name", getString(R.string.all_cancel));
		itemList.add(map2);

		SimpleAdapter adapter = new SimpleAdapter(m_context, itemList, R.layout.item_simple_text, new String[] { "name" }, new int[] { R.id.tv_name });
		m_popupListView.setAdapter(adapter);
		m_popupListView.setOnItemClickListener(m_itemListenerAddType);
		// Keeps the mask in step with the popup, so a tap anywhere else reaches m_listener and
		// closes it.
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
	 * Grid of ways to add a device. m_itemListenerAddType treats position 0 as a Zigbee search, 1
	 * as a Wi-Fi search and 2 as manual entry.
	 */
	private void initPopupAddDeviceTypeWindow() {
		View view = getLayoutInflater().inflate(R.layout.popup_add_device, null);
		LinearLayout layout_type = (LinearLayout) view.findViewById(R.id.layout_type);
		layout_type.setBackgroundColor(MaApplication.getHeadTitleBgColor());
		m_gvAddTypeList = (GridView) view.findViewById(R.id.gv_addDeviceTable);
		m_gvAddTypeList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		AdapterIconText adapter = new AdapterIconText(m_context, R.array.DeviceTypeText, R.array.DeviceTypeIcon);
		m_gvAddTypeList.setAdapter(adapter);
		m_gvAddTypeList.setOnItemClickListener(m_itemListenerAddType);
		m_popupAddDeviceType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		m_popupAddDeviceType.setAnimationStyle(android.R.style.Animation_InputMethod);
		m_popupAddDeviceType.setBackgroundDrawable(new BitmapDrawable());
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();

	}

	/**
	 * 把菜单PopupWindow加进来
	 */
	private void initPopupMenuWindow() {
		// Rows come from getMenuListData: the ControlAreaMenu entries followed by Refresh. Cases 0
		// to 3 below line up with the rows only while that array holds three entries.
		View view = getLayoutInflater().inflate(R.layout.popup_edit_menu, null);
		m_lvMenu = (ListView) view.findViewById(R.id.popup_edit_area_listview);
		SimpleAdapter adapter = new SimpleAdapter(m_context, getMenuListData(), R.layout.item_right_top_menu, new String[] { "text" },
		        new int[] { R.id.tv_name });
		m_lvMenu.setAdapter(adapter);
		m_lvMenu.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				// The menu is closed first, so whatever the row opens is not drawn beneath it.
				m_popupMenu.dismiss();
				switch (s32Position) {
					case 0: // 添加区域
						m_popupAddZone.showAtLocation(m_layoutHall, Gravity.BOTTOM, 0, 0);
						break;
					case 1: // 添加设备
						// A new device takes its AreaNo from the current area, so adding one needs
						// at least one area.
						if (null != m_adapterSmartArea && m_adapterSmartArea.getCount() > 0) {
							m_popupAddDeviceType.showAtLocation(m_layoutHall, Gravity.BOTTOM, 0, 0);
						} else {
							UiUtil.showToastTips(R.string.area_add_please);
						}
						break;
					case 2: // 红外管理
						// The IR list screen opens only when SmartDeviceManage has at least one
						// remote device; otherwise a tip is shown.
						if (null != SmartDeviceManage.getSingleton().getRemoteDeviceList()
						        && SmartDeviceManage.getSingleton().getRemoteDeviceList().size() > 0) {
							Intent intentTo = new Intent();
							intentTo.setClass(m_context, MaDevIRListActivity.class);
							intentTo.putExtra("IT_DID", m_strDid);
							startActivity(intentTo);
						} else {
							UiUtil.showToastTips(R.string.device_add_please);
						}
						break;
					case 3: // 刷新
						refreshData();
						break;
				}
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The menu is one third of the screen width. Example: on a 1080-pixel-wide screen it is
		// 360 pixels.
		int width = dm.widthPixels / 3;
		m_popupMenu = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		m_popupMenu.setFocusable(true);
		m_popupMenu.getContentView().measure(0, 0);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_menu);
		m_popupMenu.update();
		// Outside touches dismiss the menu. On older Android this works only when a background
		// drawable is set, which the next line does.
		m_popupMenu.setOutsideTouchable(true);
		m_popupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));
	}

	private List<Map<String, String>> getMenuListData() {
		// Each row is a map whose only key is "text", matching the from-key given to SimpleAdapter
		// in initPopupMenuWindow.
		String[] strArray = m_context.getResources().getStringArray(R.array.ControlAreaMenu);
		List<Map<String, String>> localArrayList = new ArrayList<Map<String, String>>();
		Map<String, String> localHashMap = new HashMap<String, String>();
		for (int i = 0; i < strArray.length; i++) {
			localHashMap = new HashMap<String, String>();
			localHashMap.put("text", strArray[i]);
			localArrayList.add(localHashMap);
		}
		// Refresh is always the last row, after every resource entry.
		localHashMap = new HashMap<String, String>();
		localHashMap.put("text", getString(R.string.all_refresh));
		localArrayList.add(localHashMap);
		return localArrayList;
	}

	private void initAreaView() {
		m_gvArea.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// A tap stores the position, moves the highlight, and rebuilds the device rows for the
		// newly selected area.
		m_gvArea.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				m_s32AreaPos = s32Position;
				m_adapterSmartArea.setPos(m_s32AreaPos);
				m_adapterSmartArea.notifyDataSetChanged();
				showListView();
			}
		});
		// A long press toggles the operate popup and marks the area as the target. Returning true
		// consumes the event, so the tap listener does not fire as well.
		m_gvArea.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int s32Position, long id) {
				if (m_popupView.isShow()) {
					m_popupView.dismiss();
				} else {
					m_popupView.show();
				}
				m_s32SelectAreaIndex = s32Position;
				m_s32SeletOperation = SELECT_OPERATE_AREA;
				return true;
			}
		});
	}

	/**
	 * s32Position is the tapped index in the AreaText grid and prefills the name field. On
	 * confirm, an empty name is only logged and no request is sent, while the add popup closes
	 * either way. Example: position 2 with name "Kitchen" sends Type "S32,0,255|3" and Name
	 * "STR,7|Kitchen". The name length is the byte count of getBytes() in the default charset, so
	 * multi-byte characters count more than once.
	 */
	private void dialogAddArea(MaCustomDialog.Builder builder, LayoutInflater factory, int s32Position) {
		View dialogArea = factory.inflate(R.layout.dialog_area, null);
		builder.setTitle(R.string.all_input);
		final EditText editArea = (EditText) dialogArea.findViewById(R.id.edt_areaName);
		String[] strAreaText = getResources().getStringArray(R.array.AreaText);
		editArea.setText(strAreaText[s32Position]); // 默认区域名称
		builder.setView(dialogArea);
		builder.setPositiveButton(R.string.all_decided, new OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.dismiss();
				m_popupAddZone.dismiss();
				String strAreaName = editArea.getText().toString().trim();
				if (strAreaName.equals("")) {
					Log.d(TAG, "Please input name");
				} else if (m_editMapLabel != null) {
					m_editMapLabel.clear();
					m_editMapLabel.put("Type", "S32,0,255|" + (s32Position + 1));
					m_editMapLabel.put("Name", "STR," + strAreaName.getBytes().length + "|" + strAreaName);
					m_editMapLabel.put("VideoCh", "S32,0,255|0");
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AddArea", m_editMapLabel, m_arrayAddAreaLabel);
					Log.e("AddArea", "AddArea");
				}
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.dismiss();
			}
		});
	}

	private void UpdataAreaAdapter() {
		// Reads the area list from SmartDeviceManage and builds a fresh adapter on every call, so
		// the grid always shows the latest list.
		List<StructArea> dAreas = SmartDeviceManage.getSingleton().getAreaList();
		Log.e("List<StructArea>", "size:" + dAreas.size());
		m_adapterSmartArea = new AdapterSmartArea(m_context, SmartDeviceManage.getSingleton().getAreaList());
		m_adapterSmartArea.setPos(m_s32AreaPos);
		m_gvArea.setAdapter(m_adapterSmartArea);
		SetAreaWidth();
	}

	// 区域横向排列，每个区域固定宽度
	private void SetAreaWidth() {
		// Example: 80 dip at density 2.0 is 160 pixels, so four areas give a 640-pixel grid of
		// four 160-pixel columns. NO_STRETCH stops the columns from growing, and with zero areas
		// the width is zero.
		int s32Width = ViewUtil.dip2px(m_context, AREA_ITEM_WIDTH);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(m_adapterSmartArea.getCount() * s32Width,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		m_gvArea.setLayoutParams(params);
		m_gvArea.setColumnWidth(s32Width);
		m_gvArea.setStretchMode(GridView.NO_STRETCH);
		m_gvArea.setNumColumns(m_adapterSmartArea.getCount());
	}

	/**
	 * Row callbacks from the device adapter. Cmd 1 is a long press, 2 switches on (OnOffStatus 1),
	 * 3 switches off (OnOffStatus 2), and 6 opens the device's control screen. Any other cmd is
	 * only logged.
	 */
	AdapterCallBackListener m_dapterCallBackListener = new AdapterCallBackListener() {
		@Override
		public void onListenerCallBack(int s32Cmd, int s32Arg1, int s32Arg2, String strArg3) {
			if (s32Cmd == 1) { // 长按弹出
				if (m_popupView.isShow()) {
					m_popupView.dismiss();
				} else {
					m_popupView.show();
				}
				// Recorded even when this press only closes the popup. s32Arg1 is a position in
				// m_listData (with header rows); the dialogs index the area's device list.
				m_s32SelectDeviceIndex = SmartDeviceManage.getSingleton().getDeviceList(m_adapterSmartArea.getCurrentAreaNo())
				        .indexOf(SmartDeviceManage.getSingleton().getDeviceByNo(XmlDevice.getS32Value((String) m_listData.get(s32Arg1).getDevMap().get("DevNo"))));
				// Marks a device as the target of the popup's Edit and Delete rows.
				m_s32SeletOperation = SELECT_OPERATE_DEVICE;
			} else if (s32Cmd == 2) { // 打开
				// The device number is read from the row's map, so a header row or a device row
				// built from the same map gives the same number.
				StructDeviceClassify stDeviceClassify = m_listData.get(s32Arg1);
				int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));
				reqCtrlDev(s32DevNo, 1, 0);
			} else if (s32Cmd == 3) { // 关闭
				StructDeviceClassify stDeviceClassify = m_listData.get(s32Arg1);
				int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));
				reqCtrlDev(s32DevNo, 2, 0);
			} else if (s32Cmd == 6) {// 设置-专用
				StructDeviceClassify stDeviceClassify = m_listData.get(s32Arg1);
				int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));
				// Type and subtype are parsed from the row map as well. controlSingleDevice
				// chooses a screen from the type; the subtype is passed but not read there.
				int s32DevType = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevType"));
				int s32DevSubType = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevSubType"));
				controlSingleDevice(s32DevNo, s32DevType, s32DevSubType);
				
			} else {
				Log.e(TAG, "m_dapterCallBackListener callback cmd = " + s32Cmd);
			}
		}
	};

	View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back:
					// Unregisters from NetManageAll and raises m_bIsActivityFinished before
					// finishing. m_handler checks that flag and ignores any reply still on its
					// way.
					NetManageAll.getSingleton().registerHandler(null);
					m_bIsActivityFinished = true;
					finish();
					break;
				case R.id.btn_menu:
					// Anchors the right-top menu to the menu button.
					ViewUtil.showRightTopMenu(m_context, m_popupMenu, m_btnMenu);
					break;
				case R.id.view_mask:
					m_popupView.dismiss();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Picks a control screen by device type number. Every chosen screen receives DEVICE_NUMBER and
	 * IT_DID, and some also receive DEVICE_STATUS_ARRAY. Types 0 and 9 also depend on the device's
	 * action list: type 0 opens a screen only with exactly three actions, and type 9 only with at
	 * least one. Any other type, or a failed check, starts nothing.
	 */
	private void controlSingleDevice(int devNo, int devType, int devSubType) {
		Intent intent = new Intent();
		boolean isStartActivity = false;
		String strTypeName = "";
		// Example: type 8 with a 30-entry array uses entry 8 as the title; type 255 with that
		// array keeps the empty title.
		if (devType < m_strDeviceTypeName.length) {
			strTypeName = m_strDeviceTypeName[devType];
		}
		// Used by cases 0, 8 and 9 to read the action list and build the status array.
		StructDevice stDev = SmartDeviceManage.getSingleton().getDeviceByNo(devNo);
		switch (devType) {
		case 0:
			if (stDev.getDevStatus() != null && stDev.getDevStatus().getActionList() != null) {
				if (stDev.getDevStatus().getActionList().size() == 3) {
					intent.setClass(m_context, MaDevThreeSwitchActivity.class);
					intent.putExtra("IT_DID", m_strDid);
					intent.putExtra("DEVICE_NUMBER", devNo);
					intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(stDev));
					isStartActivity = true;
				}
			}
			break;
		case 12:
			intent.setClass(m_context, MaDevDoorActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			intent.putExtra("IT_DID", m_strDid);
			isStartActivity = true;
			break;	
			
		case 9:
			if (stDev.getDevStatus() != null && stDev.getDevStatus().getActionList() != null) {
				if (stDev.getDevStatus().getActionList().size() > 0) {
					intent.setClass(m_context, MaDevTempActivity.class);
					intent.putExtra("IT_DID", m_strDid);
					intent.putExtra("DEVICE_NUMBER", devNo);
					intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(stDev));
					isStartActivity = true;
				}
			}
			break;
			
		case 8: // 窗帘
			intent.setClass(m_context, MaDevCurtainActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(stDev));
			intent.putExtra("IT_DID", m_strDid);
			isStartActivity = true;
			break;
		case 3:
			intent.setClass(m_context, MaDevGasActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			intent.putExtra("IT_DID", m_strDid);
			isStartActivity = true;
			break;
		case 6://报警设备
			intent.setClass(m_context, MaDevWirelessAlarmActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			intent.putExtra("IT_DID", m_strDid);
			isStartActivity = true;
			break;
			
		case 24:
			intent.setClass(m_context, MaDevRemoteTvActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			// This screen gets the device number under two keys.
			intent.putExtra("IR_NUMBER", devNo);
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
		case 255:
			intent.setClass(m_context, MaDevRmAirConditioningAcitvity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			intent.putExtra("IT_DID", m_strDid);
			isStartActivity = true;
			break;
		case 4:
		// Types 4, 10 and 11 share one screen.
		case 10:
		case 11:
			intent.setClass(m_context, MaSceneSetTriggerActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			intent.putExtra("IT_DID", m_strDid);
			isStartActivity = true;
			break;
		}
		// TITLE is added every time but reaches a screen only when isStartActivity is true.
		intent.putExtra("TITLE", strTypeName);
		if(isStartActivity){
			startActivity(intent);
			// The slide transition is set right after startActivity, so it applies to that launch.
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}
	
	/**
	 * Returns one int per action, in action-list order, from getIntStatus. Example: three actions
	 * with statuses 1, 0, 1 give {1, 0, 1}. Returns null when the device, its status or its action
	 * list is null.
	 */
	private int[] processToArrayStatus(StructDevice stDev) {
		 if (stDev != null) {
	            if(stDev.getDevStatus() != null && stDev.getDevStatus().getActionList() != null) {
	                int[] arraySt = new int[stDev.getDevStatus().getActionList().size()];
	                for (int i = 0; i < arraySt.length; i++) {
	                    arraySt[i] = stDev.getDevStatus().getActionList().get(i).getIntStatus();
	                }
	                return arraySt;
	            } else {
	                return null;
	            }
	        } else {
	            return null;
	        }
	}

	/**
	 * Shared by the operate popup list and both add grids; the parent view id tells them apart.
	 */
	OnItemClickListener m_itemListenerAddType = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
			switch (parent.getId()) {
				case R.id.lv_list:
					// The popup is dismissed before any branch, so the dialog that follows is not
					// covered.
					m_popupView.dismiss();
					// 编辑
					if (s32Position == 0) {
						// Edit uses the index saved by the last long press; m_s32SeletOperation
						// decides whether it is an area or a device.
						if (m_s32SeletOperation == SELECT_OPERATE_AREA) {
							CreatDialog(DIALOG_EDIT_AREA, m_s32SelectAreaIndex);
						} else if (m_s32SeletOperation == SELECT_OPERATE_DEVICE) {
							CreatDialog(DIALOG_EDIT_DEVICE, m_s32SelectDeviceIndex);
						}

					} else if (s32Position == 1) { // 删除
						if (m_s32SeletOperation == SELECT_OPERATE_AREA) {
							CreatDialog(DIALOG_DEL_AREA, m_s32SelectAreaIndex);
						} else if (m_s32SeletOperation == SELECT_OPERATE_DEVICE) {
							CreatDialog(DIALOG_DEL_DEVICE, m_s32SelectDeviceIndex);
						}
					}
					break;

				case R.id.gv_addAreaTable:
					// The grid position is passed through unchanged; dialogAddArea turns it into a
					// default name and a type.
					CreatDialog(DIALOG_ADD_AREA, s32Position);
					break;

				case R.id.gv_addDeviceTable:
					// Both search screens receive the current area number, so found devices are
					// added to the selected area.
					int s32AreaNo = m_adapterSmartArea.getCurrentAreaNo();

					switch (s32Position) {
						case 0: // zigbee
							Intent ScanDevInfo = new Intent(m_context, MaSearchZigbeeDevActivity.class);
							ScanDevInfo.putExtra("AREA_NUM", s32AreaNo);
							ScanDevInfo.putExtra("IT_DID", m_strDid);
							startActivityForResult(ScanDevInfo, ACTIVITY_ADD_ZIGBEE_DEV);
							break;

						case 1: // wifi
							Intent ScanDevInfo1 = new Intent(m_context, MaSearchWifiDevActivity.class);
							ScanDevInfo1.putExtra("AREA_NUM", s32AreaNo);
							ScanDevInfo1.putExtra("IT_DID", m_strDid);
							startActivityForResult(ScanDevInfo1, ACTIVITY_SEARCH_WIFI_DEV);
							break;

						case 2: // 手动
							// Manual add passes no type string, so dialogAddDevice falls back to
							// the default switch type.
							CreatDialog(DIALOG_ADD_DEVICE, 0);
							break;

						default:
							break;
					}
					// Closes the add-device popup after any choice, including an unknown position.
					m_popupAddDeviceType.dismiss();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Same as the three-argument form with no type string; only the manual add-device path uses
	 * that string.
	 */
	public void CreatDialog(int s32DialogType, int s32Position) {
		CreatDialog(s32DialogType, s32Position, null);
	}

	/**
	 * Each helper fills the builder; the dialog is then created, shown and kept in m_dialog. For
	 * area deletion, an index past the end of the current list returns before anything is created.
	 */
	public void CreatDialog(int s32DialogType, int s32Position, String strVal) {
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(m_context);
		LayoutInflater factory = LayoutInflater.from(m_context);
		switch (s32DialogType) {
			case DIALOG_ADD_DEVICE:
				dialogAddDevice(builder, factory, s32Position, strVal);
				break;
			case DIALOG_ADD_AREA:
				dialogAddArea(builder, factory, s32Position);
				break;
			case DIALOG_DEL_DEVICE:
				dialogDeleteDevice(builder, factory, s32Position);
				break;
			case DIALOG_DEL_AREA:
				if (s32Position < SmartDeviceManage.getSingleton().getAreaList().size()) {
					dialogDeleteArea(builder, factory, s32Position);
				}
				else
					return;
				break;
			case DIALOG_EDIT_AREA:
				dialogEditArea(builder, factory, s32Position);
				break;
			case DIALOG_EDIT_DEVICE:
				dialogEditDevice(builder, factory, s32Position);
				break;
			default:
				return;
		}
		m_dialog = builder.create();
		m_dialog.show();
	}

	/**
	 * s32Position indexes the current area's device list. In this dialog the positive button
	 * cancels and the negative button sends the delete.
	 */
	private void dialogDeleteDevice(MaCustomDialog.Builder builder, LayoutInflater factory, int s32Position) {
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.device_del) + " "
		        + SmartDeviceManage.getSingleton().getDeviceList(m_adapterSmartArea.getCurrentAreaNo()).get(s32Position).getName());
		builder.setPositiveButton(R.string.all_cancel, new OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_decided, new OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.cancel();
				if (m_editMapLabel != null) {
					m_editMapLabel.clear();
					// The device is read again by the same index at click time. DevNo uses the
					// number as both bounds; example: device 7 gives "S32,7,7|7". A successful
					// DelDev reply triggers reqDeviceList.
					int s32DevNo = SmartDeviceManage.getSingleton().getDeviceList(m_adapterSmartArea.getCurrentAreaNo()).get(s32Position).getDevNo();
					m_editMapLabel.put("DevNo", "S32," + s32DevNo + "," + s32DevNo + "|" + s32DevNo);
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DelDev", m_editMapLabel, new String[] { "DevNo" });
				}
			}
		});
	}

	private void dialogEditDevice(MaCustomDialog.Builder builder, LayoutInflater factory, int s32Position) {
		// Builds the dialog only when the area has devices and the index falls inside the list;
		// otherwise the builder is left unchanged.
		if (SmartDeviceManage.getSingleton().getDeviceList(m_adapterSmartArea.getCurrentAreaNo()).size() > 0) {
			final View dialogDevice = factory.inflate(R.layout.dialog_area, null);
			builder.setTitle(R.string.all_edit);
			final EditText editDevice = (EditText) dialogDevice.findViewById(R.id.edt_areaName);
			TextView tvName = (TextView) dialogDevice.findViewById(R.id.tv_name);
			// Reuses the area-name layout, relabelled for a device name.
			tvName.setText(getString(R.string.device_name));
			List<StructDevice> listDev = SmartDeviceManage.getSingleton().getDeviceList(m_adapterSmartArea.getCurrentAreaNo());
			if (null != listDev && s32Position < listDev.size()) {
				editDevice.setText(listDev.get(s32Position).getName());
				builder.setTitle(R.string.all_edit);
				builder.setView(dialogDevice);
				builder.setPositiveButton(R.string.all_decided, new OnClickListener() {
					public void onClick(DialogInterface dialog, int s32WhichButton) {
						String strDeviceName = editDevice.getText().toString().trim();
						if (m_editDevMapLabel != null) {
							m_editDevMapLabel.clear();
							m_editDevMapLabel.put("DevNo", "S32,0,0|"
							        + SmartDeviceManage.getSingleton().getDeviceList(m_adapterSmartArea.getCurrentAreaNo()).get(s32Position).getDevNo());

							// An empty name is not rejected here and is sent as "STR,0|".
							m_editDevMapLabel.put("Name", "STR," + (strDeviceName != null ? strDeviceName.getBytes().length : 0) + "|" + strDeviceName);

							// The current area number is sent as AreaNo, so the device stays in
							// its area and only the name changes.
							m_editDevMapLabel.put("AreaNo", "S32,0,0|" + m_adapterSmartArea.getCurrentAreaNo());
							NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "EditDev", m_editDevMapLabel, m_arrayEditDevArrayLabel);
						}
						InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the soft keyboard opened by the edit field before the dialog
						// closes.
						imm.hideSoftInputFromWindow(editDevice.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						dialog.cancel();
					}
				});
				builder.setNegativeButton(R.string.all_cancel, new OnClickListener() {
					public void onClick(DialogInterface dialog, int s32WhichButton) {
						dialog.cancel();
						InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editDevice.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
			}
		}
	}

	/**
	 * Manual add dialog. It is also reopened by processIncodeOperation after a search reply, with
	 * the found address locked and the reported type.
	 */
	private void dialogAddDevice(MaCustomDialog.Builder builder, LayoutInflater factory, int type, String strType) {
		View dialogDevice = factory.inflate(R.layout.dialog_device, null);
		final EditText editDevice = (EditText) dialogDevice.findViewById(R.id.edt_deviceName);
		final EditText deviceAddr = (EditText) dialogDevice.findViewById(R.id.edt_deviceAddr);
		LinearLayout layoutAutoCode = (LinearLayout) dialogDevice.findViewById(R.id.layout_autocode);

		// A found address is shown read-only and used once; clearing it makes the next manual add
		// start with an empty field.
		if (null != m_strWlId) {
			deviceAddr.setText(m_strWlId);
			deviceAddr.setFocusable(false);
			deviceAddr.setFocusableInTouchMode(false);
			m_strWlId = null;
		}
		// The name is prefilled with the first DeviceText entry.
		String strName = getResources().getStringArray(R.array.DeviceText)[0]; // 设置默认名称
		if (strType == null) {
			m_strTypeSend = "TYP,SWITCH|0";
		} else {
			m_strTypeSend = strType;
		}

		editDevice.setText(strName);
		builder.setTitle(R.string.all_input);
		builder.setView(dialogDevice);
		builder.setPositiveButton(R.string.all_decided, new OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {

				String strDeviceName = editDevice.getText().toString().trim();
				// Example: an address of "123456789" (9 characters) passes; one of 8 characters is
				// only logged, and nothing is sent.
				if (strDeviceName.equals("") || deviceAddr.getText().length() < 9) {// 判断输入框是否为空以及设备ID长度是否为9位
					LogUtil.d("Device name wrong");
				} else {
					HashMap<String, String> mapLabel = new HashMap<String, String>();
					mapLabel.put("WlType", "TYP,ASK|0");
					int addrLen = 0, nameLen = 0;

					try {
						// Lengths are UTF-8 byte counts. Java requires every platform to support
						// UTF-8, so the catch block does not run and the lengths are not left at
						// 0.
						addrLen = deviceAddr.getText().toString().getBytes("UTF-8").length;
						nameLen = strDeviceName.getBytes("UTF-8").length;
					} catch (UnsupportedEncodingException e) {
					}

					mapLabel.put("WlId", "STR," + addrLen + "|" + deviceAddr.getText().toString());
					mapLabel.put("DevType", m_strTypeSend);
					mapLabel.put("Name", "STR," + nameLen + "|" + strDeviceName);
					// The device is added to the selected area. The AddDev reply shows a failure
					// tip when needed and redraws the device rows either way.
					mapLabel.put("AreaNo", "S32,0,2147483648|" + m_adapterSmartArea.getCurrentAreaNo());
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AddDev", mapLabel, m_arrayAddDeviceLabel);
				}
				// The add-device popup and this dialog close whether or not a request was sent.
				m_popupAddDeviceType.dismiss();
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.cancel();
			}
		});
		// Auto-code closes the add dialog, shows the wait dialog and starts a device search in the
		// current area. A matching InCode or NewDev reply then reopens this dialog through
		// processIncodeOperation.
		layoutAutoCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != m_dialog) {
					m_dialog.cancel();
				}
				m_dialogWait.show();
				if (m_editMapLabel != null) {
					m_editMapLabel.clear();
					m_editMapLabel.put("AreaNo", "S32,0,0|" + m_adapterSmartArea.getCurrentAreaNo());
					m_editMapLabel.put("WlType", "TYP,ASK|0");
					m_editMapLabel.put("Status", "TYP,START|0");
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch", m_editMapLabel, m_arrayDevSearchLabel);
				}
			}
		});
	}

	/**
	 * Prefills the current name. On confirm it sends the area's existing AreaNo, Type and VideoCh
	 * with the new name, so only the name changes. The EditArea reply triggers reqAreaList.
	 */
	private void dialogEditArea(MaCustomDialog.Builder builder, LayoutInflater factory, int s32Position) {
		View dialogArea = factory.inflate(R.layout.dialog_area, null);
		builder.setTitle(R.string.all_edit);
		final EditText editArea = (EditText) dialogArea.findViewById(R.id.edt_areaName);
		editArea.setText(SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getName());
		builder.setView(dialogArea);
		builder.setPositiveButton(R.string.all_decided, new OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				String strAreaName = editArea.getText().toString().trim();
				if (m_editDevMapLabel != null) {
					m_editDevMapLabel.clear();
					m_editDevMapLabel.put("AreaNo", "S32,0,0|" + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getAreaNo());
					m_editDevMapLabel.put("Type", "S32,0,0|" + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getType());
					m_editDevMapLabel.put("Name", "STR," + (strAreaName != null ? strAreaName.getBytes().length : 0) + "|" + strAreaName);
					m_editDevMapLabel.put("VideoCh", "S32,0,0|" + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getVideoCh());
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "EditArea", m_editDevMapLabel, m_arrayEditAreaArrayLabel);
				}
				InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editArea.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.dismiss();
				InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editArea.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	/**
	 * Like device deletion, the positive button cancels and the negative button sends DelArea. The
	 * DelArea reply triggers reqAreaList.
	 */
	private void dialogDeleteArea(MaCustomDialog.Builder builder, LayoutInflater factory, int s32Position) {
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.area_delete) + " " + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getName());
		builder.setPositiveButton(R.string.all_cancel, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_decided, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// The index is checked again at click time, because the area list is read afresh
				// when the button is pressed.
				if (s32Position < SmartDeviceManage.getSingleton().getAreaList().size()) {
					if (m_editMapLabel != null) {
						m_editMapLabel.clear();
						// Example: an area number of 3 is sent as "S32,0,65535|3".
						m_editMapLabel.put("AreaNo", "S32,0,65535|" + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getAreaNo());
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DelArea", m_editMapLabel, new String[] { "AreaNo" });
					}
				}
			}
		});
	}

	/**
	 * Kept as the single entry point that the handler and the area tap listener call to redraw
	 * device rows.
	 */
	private void showListView() {
		updataDeviceAdapterEx();
	}

	@Override
	public void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);

		// Returning from a search screen requests the device list again, whatever the result code.
		// Codes 101 and 102 redraw from stored data only when the result is OK.
		switch (nRequestCode) {
			case ACTIVITY_SEARCH_WIFI_DEV:
			case ACTIVITY_ADD_ZIGBEE_DEV:
				reqDeviceList();
				m_dialogWait.show();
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
		}
	}

	/**
	 * Groups device maps by parsed DevType. The first device of a type appends a header row
	 * followed by its device row. A later device of a type already present is inserted at that
	 * type's first device row, ahead of the earlier devices. Example with types A, B, A: [hA, A1],
	 * then [hA, A1, hB, B1], then A2 goes in at index 1, giving [hA, A2, A1, hB, B1]. Header rows
	 * carry the map of the device that started the group. Empty input gives an empty list.
	 */
	private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> listAreaDev) {
		List<StructDeviceClassify> listTypeDevice = new ArrayList<StructDeviceClassify>();
		int i;
		for (int s32NumDev = 0; s32NumDev < listAreaDev.size(); s32NumDev++) {
			HashMap<String, Object> hmDevNo = listAreaDev.get(s32NumDev);
			String strDevType = (String) hmDevNo.get("DevType");
			int s32DevType = XmlDevice.getS32Value(strDevType);
			// Only device rows are compared, so a header row never matches; i is left at the list
			// size when no row of this type exists.
			for (i = 0; i < listTypeDevice.size(); i++) {
				StructDeviceClassify stDevCla = listTypeDevice.get(i);
				String strDevTypeCla = (String) (stDevCla.getDevMap().get("DevType"));
				int s32DevTypeCla = XmlDevice.getS32Value(strDevTypeCla);
				if (false == stDevCla.isHeadName() && s32DevTypeCla == s32DevType) {
					break;
				}
			}
			if (i != listTypeDevice.size()) {
				StructDeviceClassify stDevCla = new StructDeviceClassify();
				stDevCla.setIsHeadName(false);
				stDevCla.setDevMap(hmDevNo);
				// Records the device's position in listAreaDev on the row.
				stDevCla.setDeviceInfo(s32NumDev);
				listTypeDevice.add(i, stDevCla);
			} else {
				// Both branches add the same header and device pair at the end of the list.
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
	 * Same grouping as classifyDeviceByTypeEx, but over StructDevice objects compared by
	 * getType(). Each row keeps the device itself and its index in listDevice.
	 */
	private List<StructDeviceClassify> classifyDeviceByType(List<StructDevice> listDevice) {
		List<StructDeviceClassify> listTypeDevice = new ArrayList<StructDeviceClassify>();
		int i;
		for (int s32NumDev = 0; s32NumDev < listDevice.size(); s32NumDev++) {
			StructDevice stDev = listDevice.get(s32NumDev);
			for (i = 0; i < listTypeDevice.size(); i++) {
				StructDeviceClassify stDevCla = listTypeDevice.get(i);
				if (false == stDevCla.isHeadName() && stDevCla.getDeviceInfo().getType() == stDev.getType()) {
					break;
				}
			}
			if (i != listTypeDevice.size()) {
				StructDeviceClassify stDevCla = new StructDeviceClassify();
				stDevCla.setIsHeadName(false);
				stDevCla.setDeviceInfo(stDev);
				stDevCla.setDeviceInfo(s32NumDev);
				listTypeDevice.add(i, stDevCla);
			} else {
				if (listTypeDevice.size() == 0) {
					StructDeviceClassify stDevCla = new StructDeviceClassify();
					stDevCla.setIsHeadName(true);
					stDevCla.setDeviceInfo(stDev);
					listTypeDevice.add(stDevCla);
					stDevCla = new StructDeviceClassify();
					stDevCla.setIsHeadName(false);
					stDevCla.setDeviceInfo(stDev);
					stDevCla.setDeviceInfo(s32NumDev);
					listTypeDevice.add(stDevCla);
				} else {
					StructDeviceClassify stDevCla = new StructDeviceClassify();
					stDevCla.setIsHeadName(true);
					stDevCla.setDeviceInfo(stDev);
					listTypeDevice.add(stDevCla);
					stDevCla = new StructDeviceClassify();
					stDevCla.setIsHeadName(false);
					stDevCla.setDeviceInfo(stDev);
					stDevCla.setDeviceInfo(s32NumDev);
					listTypeDevice.add(stDevCla);
				}
			}
		}
		return listTypeDevice;
	}

	private void dismissDialogWait() {
		// Guarded, so it is harmless when several replies arrive after the dialog has already
		// closed.
		if (m_dialogWait != null && m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
	}

	/**
	 * Sends a CtrlDev request. s32Ctrl becomes OnOffStatus, and the adapter callback uses 1 for on
	 * and 2 for off. The reply goes to processCtrlOperation.
	 */
	public void reqCtrlDev(int s32DevNo, int s32Ctrl, int index) {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("Index", "S32,0,2147483648|" + index);
			m_editMapLabel.put("DevNo", "S32," + s32DevNo + "," + s32DevNo + "|" + s32DevNo);
			m_editMapLabel.put("OnOffStatus", "S32,0,2147483648|" + s32Ctrl);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "CtrlDev", m_editMapLabel, m_arrayCtrlSendLabel);
		}
	}

	/**
	 * Asks for the area list from offset 0. The AreaList reply calls updateData.
	 */
	public void reqAreaList() {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("Offset", "S32,0,65535|0");
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AreaList", m_editMapLabel, m_arrayAreaListLabel);
		}
	}

	/**
	 * Asks for the device list from offset 0. The DevList reply redraws the device rows.
	 */
	public void reqDeviceList() {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			m_editMapLabel.put("Offset", "S32,0,65535|0");
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevList", m_editMapLabel, m_arrayAllSmartDevListLabel);
		}
	}

	private void processIncodeOperation(HashMap<String, String> mapLabel) {
		// 接收到设备消息
		dismissDialogWait();
		// Works only on a reply whose Err result is "00".
		if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
			int s32DevType = -1;
			if (mapLabel.containsKey("DevType")) {
				try {
					// A DevType that does not parse drops the whole reply, so m_strWlId keeps its
					// old value.
					s32DevType = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevType")));
				} catch (NumberFormatException e) {
					return;
				}
			}
			String strDevTypeXmlVal = mapLabel.get("DevType");
			// The found address is stored even when there is no DevType. In that case no dialog
			// opens, and the address prefills the next manual add dialog instead.
			if (mapLabel.containsKey("WlId") && XmlDevice.getLabelResult(mapLabel.get("WlId")) != null) {
				m_strWlId = XmlDevice.getLabelResult(mapLabel.get("WlId"));
				if (s32DevType != -1) {
					// Passes the raw DevType value, which dialogAddDevice sends unchanged as the
					// device type.
					CreatDialog(DIALOG_ADD_DEVICE, s32DevType, strDevTypeXmlVal);
				}
			}
		}
	}

	private void processCtrlOperation(HashMap<String, String> mapLabel) {
		// 开关灯等操作后收到消息
		if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
			// A success tip is shown for any Err of "00", even when the local refresh below is
			// skipped.
			UiUtil.showToastTips(R.string.all_ctrl_success);
			int s32DevNo = -1; // 设备编号，用来局部刷新
			if (mapLabel.containsKey("DevNo")) {
				try {
					s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
				} catch (NumberFormatException e) {
					return;
				}
			}
			if (mapLabel.containsKey("CtrlEn") && XmlDevice.getLabelResult(mapLabel.get("CtrlEn")) != null) {
				String result = XmlDevice.getLabelResult(mapLabel.get("CtrlEn"));
				int status = -1;
				// OPEN maps to status 0 and CLOSE to status 1. Any other value leaves status at
				// -1, and nothing is updated.
				if (result.equals("OPEN")) {
					status = 0;
				} else if (result.equals("CLOSE")) {
					status = 1;
				}
				if (status != -1 && s32DevNo != -1) {
					// Searches the full device list by number and updates only the first match,
					// then redraws the current rows.
					List<StructDevice> listData = SmartDeviceManage.getSingleton().getDeviceList();
					for (int i = 0; i < listData.size(); i++) {
						if (s32DevNo == listData.get(i).getDevNo()) { // 判断是否是同一个设备
							listData.get(i).setStatus(status); // 修改所有设备列表
							break;
						}
					}
					m_adapterSmartDevice.notifyDataSetChanged();// 修改显示界面
				}
			}
		} else {
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}
	
	/**
	 * Every reply arrives with what 4660 and a StructDocument in obj; any other what is only
	 * logged. Once m_bIsActivityFinished is set, all messages are ignored. Returning false lets
	 * the Handler run its own handleMessage after this callback.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (!m_bIsActivityFinished) {
				Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));

				switch (msg.what) {
					case 4660: {
						// Any labelled or unlabelled reply closes the wait dialog, so the first of
						// the two list replies after refreshData closes it.
						dismissDialogWait();
						StructDocument stDocument = (StructDocument) msg.obj;
						if (stDocument.getLabel() != null) {
							Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
							if (stDocument.getLabel().equals("AreaList")) {
								updateData();
							} else if (stDocument.getLabel().equals("AddArea")) {
								Log.e("AddArea response", "response");
								// For AddArea, failure is signalled by arg1 being -1 and not by an
								// Err field.
								if (msg.arg1 == -1) {
									new ToastUtil(getApplicationContext()).show(getString(R.string.add_area_fail));
								} else {
									updateData();
								}

							} else if (stDocument.getLabel().equals("DevList")) {
								showListView();

							} else if (stDocument.getLabel().equals("AddDev")) {
								HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
								if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
								        && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
								} else {
									UiUtil.showToastTips(R.string.all_ctrl_fail);
								}
								showListView();
							} else if (stDocument.getLabel().equals("DelArea")) {
								reqAreaList();
							} else if (stDocument.getLabel().equals("DelDev") || stDocument.getLabel().equals("EditDev")) { // 删除或编辑后刷新设备列表
								HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
								if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
								        && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
									reqDeviceList();
								}
							} else if (stDocument.getLabel().equals("CtrlDev")) {
								HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
								processCtrlOperation(mapLabel);
							} else if (stDocument.getLabel().equals("InCode")) {
								HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
								// InCode and NewDev replies are handled the same way, through
								// processIncodeOperation.
								processIncodeOperation(mapLabel);
							} else if (stDocument.getLabel().equals("NewDev")) {
								HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());

								processIncodeOperation(mapLabel);
							} else if (stDocument.getLabel().equals("EditArea")) {
								// After an area rename the area list is requested again, which
								// rebuilds both the grid and the device rows.
								reqAreaList();
							} else if (stDocument.getLabel().equals("EditDev")) {
								reqDeviceList();
							}
						}
						break;
					}
					default:
						Log.e(TAG, "CMD = " + msg.what);
						break;
				}
			} else {
				LogUtil.d("finish");
			}

			return false;
		}
	});
	
}
