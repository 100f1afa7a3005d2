/*
 * Lets the user pick one device action for a scene and returns it to the calling activity as a
 * result. The area grid is filled from SmartDeviceManage, and picking an area rebuilds the device
 * list with devices grouped under type headers. When the device adapter reports command 6, a
 * GetDevActList request goes out through NetManageAll and a waiting dialog is shown. m_handler
 * parses the reply into the action grid, and tapping an action packs the device number, command,
 * name and multi-point selection into the result before finishing. Both grids and the device list
 * read the current area through mAdapterArea.
 */
package com.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.adapter.AdapterSceneAction;
import com.adapter.AdapterSmartArea;
import com.adapter.AdapterSmartDevice;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.CallbackCtrlDev;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDeviceAction.DeviceAction;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaSceneSelectActionActivity extends MaBaseActivity {

	/**
	 * Log tag made of a fixed prefix and the runtime class name.
	 */
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	private LinearLayout layout_action;

	private GridView m_gvArea;
	private GridView mGvActions;
	private ListView m_lvDevice;

	private AdapterSmartArea mAdapterArea;
	
	private AdapterSmartDevice mAdapterSmartDev;
	private AdapterSceneAction mAdapterAction;
	/**
	 * Index of the chosen entry in the area grid; the first area is chosen until the user taps
	 * another.
	 */
	private int m_s32AreaPos = 0;

	/**
	 * Set to the device index passed with callback command 6; stays -1 until then.
	 */
	private int mSelDevPosition = -1;

	/**
	 * One label map reused for every action request; getDevActions clears it before each request.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

	private Context m_context;

	/**
	 * Target device id for network requests: an intent extra in the multi-device build, otherwise
	 * the login id.
	 */
	private String m_strDid;

	private LoadingDialog m_dialogWait = null;

	/**
	 * Read from the intent with a default of 0 when the caller sets no type.
	 */
	private int mActivityType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_ma_scene_select_action);

		mActivityType = getIntent().getIntExtra("ACTIVITY_TYPE", 0);

		initView();

		// Order matters: UpdataDeviceAdapter returns early while mAdapterArea is null, so the area
		// adapter must be built first.
		UpdataAreaAdapter();
		UpdataDeviceAdapter();

		// Created after the adapters and shown only when callback command 6 sends a request.
		m_dialogWait = new LoadingDialog(MaSceneSelectActionActivity.this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}

	private void initView() {
		// No save button is needed because picking an action ends the activity straight away.
		findViewById(R.id.btn_save).setVisibility(View.INVISIBLE);

		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
		m_gvArea = (GridView) findViewById(R.id.gv_area);
		// Transparent selector hides the grid's default press highlight; the area adapter marks
		// the chosen item through setPos.
		m_gvArea.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Both grids share m_itemListener, which tells them apart by the parent view id.
		m_gvArea.setOnItemClickListener(m_itemListener);
		m_lvDevice = (ListView) findViewById(R.id.lv_device);
		mGvActions = (GridView) findViewById(R.id.gv_action);
		mGvActions.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGvActions.setOnItemClickListener(m_itemListener);
	}

	AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
			switch (parent.getId()) {
			case R.id.gv_area:
				// Stores the new area, redraws the highlight and rebuilds the device list; the
				// action grid keeps its old contents.
				m_s32AreaPos = s32Position;
				mAdapterArea.setPos(m_s32AreaPos);
				mAdapterArea.notifyDataSetChanged();
				UpdataDeviceAdapter();
				break;
			case R.id.gv_action:
				// Items are cast to DeviceAction; a non-null item ends the activity with that
				// action as the result.
				StructDeviceAction.DeviceAction devAct = (StructDeviceAction.DeviceAction) mAdapterAction
						.getItem(s32Position);
				if (devAct != null)
					backToPreActivity(devAct);
				break;
			}
		}

	};

	/**
	 * 
	 * @功能: 网络回调处理实例
	 */
	@SuppressLint("HandlerLeak")
	Handler m_handler = new Handler() {

		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			// Only message code 4660 is handled, and only when the document label is
			// GetDevActList; any other reply is ignored.
			case 4660:
				StructDocument stDocument = (StructDocument) message.obj;
				if (stDocument == null || stDocument.getLabel() == null
						|| !stDocument.getLabel().equals("GetDevActList")) {
					break;
				}
				// The dialog is dismissed only by a matching reply, so a missing reply leaves it
				// showing.
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}
				StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(),
						"GetDevActList");

				// Only error code "00" counts as success; a parse failure or any other code shows
				// a toast and leaves the action grid unchanged.
				if (stDevAction != null && stDevAction.getErrNo() != null
						&& stDevAction.getErrNo().equals("00")) {

					List<DeviceAction> actionList = stDevAction.getActionList();
					List<DeviceAction> actList = new ArrayList<DeviceAction>();
					// Actions without a name are dropped; for example, three parsed actions with
					// one null name give two grid items.
					for (int i = 0; i < actionList.size(); i++) {
						DeviceAction devAction = actionList.get(i);
						if (devAction.getActionName() != null) {
							actList.add(devAction);
						}
					}
					UpdataActionsAdapter(actList);
				} else {
					UiUtil.showToastTips(R.string.all_refresh_data_fail);
				}
				break;
			}
		}
	};

	CallBackListener mAdapterSmartListener = new CallBackListener() {

		@Override
		public void onVideoCallBack(int s32Index, int s32Common, String strCmd) {

			// s32Index is used as an index into the raw device list of the current area, not into
			// the grouped list that has header rows.
			int s32AreaNo = mAdapterArea.getCurrentAreaNo();
			StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceList(s32AreaNo).get(s32Index);

			switch (s32Common) {
			// Command 6 asks for the device's actions and shows the wait dialog; the reply arrives
			// in m_handler.
			case 6:
				if (mAdapterSmartDev != null && stDevice != null) {
					mSelDevPosition = s32Index;
					getDevActions(stDevice.getDevNo());
					m_dialogWait.show();
				}
				break;
			// Command 9 empties the action grid without any request.
			case 9:

				clearActions();
				break;
			}
		}
	};

	CallbackCtrlDev mCallbackCtrlDevListener = new CallbackCtrlDev() {

		@Override
		public void onCtrlDev(int devNo, int DevIndex, int ctrlCmd, int onClickCmd) {
			// Acts only when the device exists and DevIndex is within its action list; command 10
			// calls getDevByNum and discards the result.
			StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(devNo);
			if (stDevice != null) {
				if (DevIndex < stDevice.getDevStatus().getActionList().size()) {

					switch (onClickCmd) {
					case 10:
						mAdapterSmartDev.getDevByNum(devNo);
						break;
					default:
						break;
					}
				}
			}

		}
	};

	/**
	 * 定义一个点击事件处理回调,实现统一的处理所有按钮单击事件
	 */
	View.OnClickListener m_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				// Unregisters the handler so network replies no longer reach this activity.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				MaSceneSelectActionActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 更新区域 adapter
	 */
	private void UpdataAreaAdapter() {
		// With no areas, no adapter is built, so the device list also stays empty.
		if (SmartDeviceManage.getSingleton().getAreaList().size() > 0) {
			mAdapterArea = new AdapterSmartArea(MaSceneSelectActionActivity.this, SmartDeviceManage.getSingleton()
					.getAreaList());
			mAdapterArea.setPos(m_s32AreaPos);
			m_gvArea.setAdapter(mAdapterArea);
			m_gvArea.setSelection(0);
			SetAreaWidth();
		}
	}

	/**
	 * 设置按钮宽度
	 */
	private void SetAreaWidth() {
		// Every column is 80 dp and there is one column per area, so all areas sit in one row; for
		// example, five areas make the grid 400 dp wide.
		int AREA_ITEM_WIDTH = 80;
		int nWidth = ViewUtil.dip2px(m_context, AREA_ITEM_WIDTH);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(nWidth * mAdapterArea.getCount(),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		m_gvArea.setLayoutParams(params);
		m_gvArea.setColumnWidth(nWidth);
		m_gvArea.setStretchMode(GridView.NO_STRETCH);
		m_gvArea.setNumColumns(mAdapterArea.getCount());
	}

	/**
	 * 更新动作 list adapter
	 */
	private void UpdataActionsAdapter(List<DeviceAction> listData) {
		// Each successful reply replaces the previous action adapter instead of merging into it.
		mAdapterAction = new AdapterSceneAction(this, listData);
		mGvActions.setAdapter(mAdapterAction);
		SetActionsWidth();
	}

	private void clearActions() {
		// Before the first reply there is no action adapter, so there is nothing to clear.
		if (mAdapterAction == null) {
			return;
		}
		mAdapterAction.clearData();
		mAdapterAction.notifyDataSetChanged();
	}

	/**
	 * 设置按钮宽度
	 */
	private void SetActionsWidth() {
		// Same sizing as the area grid: one 80 dp column per action in a single row.
		int AREA_ITEM_WIDTH = 80;
		int nWidth = ViewUtil.dip2px(m_context, AREA_ITEM_WIDTH);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(nWidth * mAdapterAction.getCount(),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mGvActions.setLayoutParams(params);
		mGvActions.setColumnWidth(nWidth);
		mGvActions.setStretchMode(GridView.NO_STRETCH);
		mGvActions.setNumColumns(mAdapterAction.getCount());
	}

	/**
	 * 获取设备动作信息
	 */
	private void getDevActions(int devNum) {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();

			// 设备编号
			m_editMapLabel.put("DevNo", "S32,0,255|" + devNum);

			// Sends the request with m_handler as the receiver of the reply.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetDevActList", m_editMapLabel,
					R.array.GetDevActionLabel);
		}
	}

	/**
	 * 更新设备list adapter
	 */
	private void UpdataDeviceAdapter() {
		if (mAdapterArea == null || mAdapterArea.getCount() == 0)
			return;
		Log.d(TAG, "UpdataDeviceAdapter() = " + mAdapterArea.getCurrentAreaNo());
		int s32AreaNo = mAdapterArea.getCurrentAreaNo();
		if (s32AreaNo >= 0) {
			// Groups the area's devices by type and copies the result into a new list for the
			// adapter.
			List<StructDeviceClassify> devList = classifyDeviceByType(SmartDeviceManage.getSingleton().getDeviceList(
					s32AreaNo));
			List<StructDeviceClassify> tempDevList = new ArrayList<StructDeviceClassify>();
			tempDevList.addAll(devList);
			mAdapterSmartDev = new AdapterSmartDevice(MaSceneSelectActionActivity.this, tempDevList);
			mAdapterSmartDev.setOperateListener(mAdapterSmartListener);
			mAdapterSmartDev.setCallbackCtrlDev(mCallbackCtrlDevListener);
			m_lvDevice.setAdapter(mAdapterSmartDev);
		}
	}

	/**
	 * 功能: 将所有设备按类型分类
	 */
	private List<StructDeviceClassify> classifyDeviceByType(List<StructDevice> listDevice) {
		// Walks the devices in order and searches only non-header rows for the first one of the
		// same type. On a match at i, the new device row is inserted at i, so it comes before the
		// earlier devices of that type. With no match, a header row and a device row are appended.
		// For example, types A, B, A at indexes 0, 1, 2 give header A, A2, A0, header B, B1.
		List<StructDeviceClassify> mListTypeDevice = new ArrayList<StructDeviceClassify>();
		for (int numDev = 0; numDev < listDevice.size(); numDev++) {
			StructDevice stDev = listDevice.get(numDev);
			int i = 0;
			for (i = 0; i < mListTypeDevice.size(); i++) {
				StructDeviceClassify stDevCla = mListTypeDevice.get(i);
				if (stDevCla.isHeadName())
					continue;
				if (stDevCla.getDeviceInfo().getType() == stDev.getType()) {
					break;
				}
			}
			if (i != mListTypeDevice.size()) {
				StructDeviceClassify stDevCla = new StructDeviceClassify();
				stDevCla.setIsHeadName(false);
				stDevCla.setDeviceInfo(stDev);
				// This overload stores the device's index in the area's device list.
				stDevCla.setDeviceInfo(numDev);
				mListTypeDevice.add(i, stDevCla);
			} else {
				// Both branches append the same header and device pair, whether or not the list is
				// empty.
				if (mListTypeDevice.size() == 0) {
					StructDeviceClassify stDevCla = new StructDeviceClassify();
					stDevCla.setIsHeadName(true);
					stDevCla.setDeviceInfo(stDev);
					mListTypeDevice.add(stDevCla);
					StructDeviceClassify stDevCla1 = new StructDeviceClassify();
					stDevCla1.setIsHeadName(false);
					stDevCla1.setDeviceInfo(stDev);
					stDevCla1.setDeviceInfo(numDev);
					mListTypeDevice.add(stDevCla1);
				} else {
					StructDeviceClassify stDevCla = new StructDeviceClassify();
					stDevCla.setIsHeadName(true);
					stDevCla.setDeviceInfo(stDev);
					mListTypeDevice.add(stDevCla);
					StructDeviceClassify stDevCla1 = new StructDeviceClassify();
					stDevCla1.setIsHeadName(false);
					stDevCla1.setDeviceInfo(stDev);
					stDevCla1.setDeviceInfo(numDev);
					mListTypeDevice.add(stDevCla1);
				}
			}
		}

		return mListTypeDevice;
	}

	/**
	 * Shows a message built from the confirm text, the device name and the id; both buttons only
	 * cancel the dialog.
	 */
	public void showUserDialog(String strDeviceId, String strDeviceName, int zoneType) {
		CustomDialog.Builder m_dialogBuilder;
		m_dialogBuilder = new CustomDialog.Builder(MaSceneSelectActionActivity.this);
		LayoutInflater inflater = LayoutInflater.from(MaSceneSelectActionActivity.this);
		m_dialogBuilder.setTitle(R.string.all_tips);
		m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_sure_add) + " " + strDeviceName + "\nID: "
				+ strDeviceId);
		m_dialogBuilder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.cancel();
			}
		});
		m_dialogBuilder.setPositiveButton(R.string.device_retry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int s32WhichButton) {
				dialog.cancel();
			}
		});
		m_dialogBuilder.create().show();
	}

	private void backToPreActivity(DeviceAction devAct) {
		// Flag set before the result is built and the activity finishes.
		m_bIsActivityFinished = true;
		Intent intent = new Intent();

		int devNum = devAct.getDevNum();
		// Finds the grouped entry for the action's device; if none is found, no MULTI_POINT_SEL
		// extra is set.
		StructDeviceClassify stDev = mAdapterSmartDev.getDevByNum(devNum);
		if (stDev != null) {
			StructDevice stDevInfo = stDev.getDeviceInfo();
			int devSize = stDevInfo.getDevStatus().getActionList().size();
			// Devices with more than one action pass the selection stored on their entry; devices
			// with one action always pass 1.
			if (devSize > 1) {
				intent.putExtra("MULTI_POINT_SEL", stDev.getMultiPointSel());
			} else {
				intent.putExtra("MULTI_POINT_SEL", 1);
			}
		}

		// The result carries the device number, action command and action name under these keys.
		intent.putExtra("DEVIVE_NUM", devAct.getDevNum());
		intent.putExtra("ACT_CMD", devAct.getActionCmd());
		intent.putExtra("ACT_FUN", devAct.getActionName());

		setResult(RESULT_OK, intent);

		finish();
	}
}
