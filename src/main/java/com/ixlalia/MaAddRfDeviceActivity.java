/*
 * Runs a device search on the unit named by m_strDid, lists each device the search reports, and
 * lets the user add one under a name. Tapping layout_config toggles m_bIsAdding and sends a
 * DevSearch request with Status START or STOP through NetManageAll. Replies come back on m_handler
 * as StructDocuments labeled NewDev, DevSearch or AddDev. The adapter callback opens a naming
 * dialog, and confirming it sends AddDev. The loading frames then run until the AddDev reply marks
 * the matching row added. The back button and back key both send STOP through exitMode.
 */
package com.ixlalia;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterAddSmartDeviceEx;
import com.adapter.AdapterCallBackListener;
import com.android.MaCustomDialog;
import com.lidroid.xutils.util.LogUtils;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructAddDevice;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.view.RadiationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MaAddRfDeviceActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private Context m_context;

	/**
	 * Target unit id: the IT_DID extra in multi-device builds, otherwise the login id, replaced in
	 * onResume by the first P2P device's id.
	 */
	private String m_strDid;
	/**
	 * Rows backing the adapter; each row's map is a parsed NewDev reply and holds the address key
	 * used to find duplicates and to mark the row added.
	 */
	private List<StructAddDevice> m_listData;
	private AdapterAddSmartDeviceEx m_adapter;

	private String[] m_arrayDevSearchLabel;
	private String[] m_arrayAddDeviceLabel;
	private String[] m_arrayDeviceName;
	private HashMap<String, String> m_mapLabel;
	private HashMap<String, String> m_editMapLabel;
	private Animation m_animScan;
	private TextView m_tvStart;
	/**
	 * True while a search is running; flipped by each layout_config click and cleared by exitMode
	 * or a failed DevSearch reply.
	 */
	private boolean m_bIsAdding = false;
	private ListView m_listView;
	private RadiationView m_rv = null;
	private String m_strDevAddr;
	private Set<String> m_setDevAddr = new HashSet<String>();

	/**
	 * Sent as AreaNo in both search and add requests.
	 */
	private int m_s32AreaNum;
	private LinearLayout m_llLoadingFrameAnim;
	private AnimationDrawable m_frameAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_context = this;
		m_editMapLabel = new HashMap<String, String>();

		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = this.getIntent().getStringExtra("IT_DID");
		}
		else {
			m_strDid = MaApplication.getLoginDid();
		}

		setContentView(R.layout.activity_ma_add_rf);
		setBaseTitle(R.string.add_all_search);

		m_listView = (ListView) findViewById(R.id.lv_setting_system);

		m_listData = new ArrayList<StructAddDevice>();
		m_adapter = new AdapterAddSmartDeviceEx(this, m_listData, m_dapterCallBackListener, R.array.DeviceIcon, R.array.DeviceText);
		m_listView.setAdapter(m_adapter);

		// getIntExtra returns -1 when AREA_NUM is absent, so the area falls back to 1.
		m_s32AreaNum = this.getIntent().getIntExtra("AREA_NUM", -1);
		if (m_s32AreaNum == -1) {
			m_s32AreaNum = 1;
		}

		ViewUtil.setViewListener(this, R.id.btn_back, m_clickListener);

		ViewUtil.setViewListener(this, R.id.layout_config, m_clickListener);
		loadAnim();
		m_tvStart = (TextView) findViewById(R.id.tv_start);

		m_bIsAdding = false;
		// Shared body for every DevSearch request: AreaNo and WlType are set once here, and only
		// Status is overwritten before each send.
		m_mapLabel = new HashMap<String, String>();
		m_mapLabel.put("AreaNo", XmlDevice.setS32XmlValue(m_s32AreaNum));
		m_mapLabel.put("WlType", "TYP," + "ASK" + "|0");
		// The label arrays go to ReqSimpleSet with the map; DeviceText also supplies default names
		// indexed by DevType.
		m_arrayDevSearchLabel = getResources().getStringArray(R.array.DevSearchLabel);
		m_arrayAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);
		m_arrayDeviceName = getResources().getStringArray(R.array.DeviceText);
		// Cleared so m_handler processes replies until the back button sets it.
		m_bIsActivityFinished = false;

		m_llLoadingFrameAnim = (LinearLayout) findViewById(R.id.ll_frame_anim);
		ImageView m_ivFrame = (ImageView) findViewById(R.id.iv_frame);
		// Two 120 ms frames looping; the frame panel is shown only while
		// startLoadingAnim/stopLoadingAnim have it running.
		m_frameAnim = new AnimationDrawable();

		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
		m_frameAnim.setOneShot(false);
		m_ivFrame.setBackgroundDrawable(m_frameAnim);

		m_ivFrame.setVisibility(View.VISIBLE);

	}

	protected void startLoadingAnim() {
		// Checking isRunning makes repeated calls harmless and keeps the panel's visibility in
		// step with the animation.
		if (m_frameAnim != null && !m_frameAnim.isRunning()) {
			m_frameAnim.start();
			m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
		}
	}

	protected void stopLoadingAnim() {
		if (m_frameAnim != null && m_frameAnim.isRunning()) {
			m_frameAnim.stop();
			m_llLoadingFrameAnim.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onStop() {
		stopLoadingAnim();

		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Multi-device builds keep the id from the intent; other builds re-read the first P2P
		// device on every resume.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			return;
		}
		m_strDid = NetManageAll.getSingleton().getP2pDevInfo(0).getDid();
	}

	/**
	 * The WlType picks the address key for matching (0 WlId, 1 ZgbAddr, other Mac). Only the first
	 * row with the same address is marked, and it takes the name from the reply.
	 */
	private void markDeviceAdded(HashMap<String, String> hmData) {
		int s32WlType = XmlDevice.getS32Value(hmData.get("WlType"));
		String strLabel = s32WlType == 0 ? "WlId" : (s32WlType == 1 ? "ZgbAddr" : "Mac");
		String strAddr = XmlDevice.getStrResult(hmData.get(strLabel));

		for (int i = 0; i < m_listData.size(); i++) {
			String strAddrTemp = XmlDevice.getStrResult(m_listData.get(i).getMapData().get(strLabel));

			if (strAddr.equals(strAddrTemp)) {
				m_listData.get(i).setAdd(true);
				m_listData.get(i).getMapData().put("Name", hmData.get("Name"));
				m_adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Picks the address key from WlType exactly as markDeviceAdded does, and returns early if any
	 * row already has that address. So repeated NewDev reports of one device give a single row;
	 * for example, a second report with WlType 1 and an already listed ZgbAddr is dropped.
	 */
	public void addListViewDev(StructDocument stDocument) {
		HashMap<String, String> hmData = XmlDevice.parseThird(stDocument.getDocument());
		int s32WlType = XmlDevice.getS32Value(hmData.get("WlType"));
		String strLabel = s32WlType == 0 ? "WlId" : (s32WlType == 1 ? "ZgbAddr" : "Mac");
		String strAddr = XmlDevice.getStrResult(hmData.get(strLabel));

		for (int i = 0; i < m_listData.size(); i++) {
			String strAddrTemp = XmlDevice.getStrResult(m_listData.get(i).getMapData().get(strLabel));
			if (strAddr.equals(strAddrTemp)) {
				return;
			}
		}

		StructAddDevice stAddDevice = new StructAddDevice();
		stAddDevice.setMapData(hmData);
		m_listData.add(stAddDevice);
		m_adapter.notifyDataSetChanged();

	}

	View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int s32Id = v.getId();
			switch (s32Id) {
				case R.id.btn_back:
					// STOP is sent before the handler is unregistered, and the finished flag makes
					// m_handler ignore any reply still queued.
					exitMode();
					NetManageAll.getSingleton().registerHandler(null);
					m_bIsActivityFinished = true;
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					break;

				case R.id.layout_config:
					LogUtil.d("Config");
					// While searching, this stops the radiation view and sends STOP|1; otherwise
					// it starts it and sends START|0. The button text shows the next action, and
					// the flag flips after either branch.
					if (m_bIsAdding) {
						m_rv.stopRadiate();
						if (m_bIsAdding && m_mapLabel != null) {
							LogUtil.d("Config " + "stop");
							m_mapLabel.put("Status", "TYP," + "STOP" + "|" + "1");
							NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch", m_mapLabel, m_arrayDevSearchLabel);
							m_tvStart.setText(getString(R.string.all_start));
						}
					}
					else {

						m_rv.startRadiate();
						if (m_mapLabel != null) {
							LogUtil.d("Config " + "start");
							m_mapLabel.put("Status", "TYP," + "START" + "|" + "0");
							LogUtils.i("MaAddRfDeviceActivity--m_strDid:"+m_strDid);
							NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch", m_mapLabel, m_arrayDevSearchLabel);
							m_tvStart.setText(getString(R.string.all_stop));
						}
					}
					m_bIsAdding = !m_bIsAdding;
					break;
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));

			// After the back button finishes the screen, every message is dropped.
			if (m_bIsActivityFinished) {
				return false;
			}

			switch (msg.what) {
				// Only this message code carries a StructDocument; any other code is ignored.
				case 4660:
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument.getLabel() != null) {
						if (stDocument.getLabel().equals("NewDev")) {
							addListViewDev((StructDocument) msg.obj);
						}
						else if (stDocument.getLabel().equals("DevSearch")) {
							// If the reply has Err and Status 0, a tip to start config is shown.
							// If it has Err but no Status while a search runs, or has no Err at
							// all, the search is reported failed and the UI reset. Err with a
							// nonzero Status changes nothing.
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							if (mapLabel.containsKey("Err")) {
								if (mapLabel.containsKey("Status")) {
									if (XmlDevice.getS32Value(mapLabel.get("Status")) == 0) {
										UiUtil.showToastTips(R.string.tips_start_zigbee_config);
									}
								}
								else if (m_bIsAdding) {
									UiUtil.showToastTips(R.string.all_ctrl_fail);
									m_rv.stopRadiate();
									m_tvStart.setText(getString(R.string.all_start));
									m_bIsAdding = false;
								}
							}
							else {
								UiUtil.showToastTips(R.string.all_ctrl_fail);
								m_rv.stopRadiate();
								m_tvStart.setText(getString(R.string.all_start));
								m_bIsAdding = false;
							}
						}
						else if (stDocument.getLabel().equals("AddDev")) {
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							if (mapLabel.containsKey("Err")) {

								// The loading frames stop in every branch, and only an Err result
								// of "00" marks the row added.
								if (XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {

									stopLoadingAnim();
									markDeviceAdded(mapLabel);
								}
								else {
									stopLoadingAnim();
									UiUtil.showToastTips(R.string.all_ctrl_fail);

								}
							}
							else {
								stopLoadingAnim();
								UiUtil.showToastTips(R.string.all_ctrl_fail);
							}
						}
					}
					break;
				default:
					break;
			}

			return false;
		}
	});

	AdapterCallBackListener m_dapterCallBackListener = new AdapterCallBackListener() {
		@Override
		public void onListenerCallBack(final int s32Cmd, final int s32Arg1, int s32Arg2, String strCmd) {
			// Command 1 carries the tapped row index in s32Arg1; any other command is only logged.
			if (s32Cmd == 1) {
				dialogAddDevice(s32Arg1);
			}
			else {
				Log.e(TAG, "m_dapterCallBackListener callback cmd = "+strCmd);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// A first back-key press, not an auto-repeat, sends the same STOP as the back button. The
		// key event is reported unhandled either way.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitMode();
		}

		return false;
	}

	private void exitMode() {
		// Sends STOP and clears the flag, but leaves the radiation view and button text unchanged.
		if (m_mapLabel != null) {
			m_mapLabel.put("Status", "TYP," + "STOP" + "|" + "1");
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch", m_mapLabel, m_arrayDevSearchLabel);
			m_bIsAdding = false;
		}
	}

	/* 启动动画效果 */
	private void loadAnim() {
		m_rv = (RadiationView) findViewById(R.id.rv);
		m_rv.setMinRadius(80);
		m_rv.setSpeed(5);

		m_animScan = AnimationUtils.loadAnimation(this, R.anim.rotate_circle_anim);
	}

	/**
	 * 弹出窗口
	 */
	private void dialogAddDevice(final int index) {
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		final View dialogDevice = LayoutInflater.from(this).inflate(R.layout.dialog_device, null);
		final EditText etDevice = (EditText) dialogDevice.findViewById(R.id.edt_deviceName);
		final EditText etAddr = (EditText) dialogDevice.findViewById(R.id.edt_deviceAddr);
		final TextView tvAddr = (TextView) dialogDevice.findViewById(R.id.tv_deviceAddr);

		// Only the name field stays visible; the address fields and auto-code row are hidden.
		etAddr.setVisibility(View.GONE);
		tvAddr.setVisibility(View.GONE);

		LinearLayout layoutAutoCode = (LinearLayout) dialogDevice.findViewById(R.id.layout_autocode);
		layoutAutoCode.setVisibility(View.GONE);

		// Default name is the DeviceText entry at DevType; for example, DevType 3 with ten names
		// gives entry 3, while an index past the end falls back to the generic sensor name.
		int s32DevType = XmlDevice.getS32Value(m_listData.get(index).getMapData().get("DevType"));
		String strName;
		if (s32DevType < m_arrayDeviceName.length) {
			strName = m_arrayDeviceName[s32DevType];
		}
		else {
			strName = getString(R.string.all_sensor);
		}

		etDevice.setText(strName);

		builder.setTitle(R.string.all_input);
		builder.setView(dialogDevice);
		// The button labeled all_cancel only closes the dialog.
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
				// An empty trimmed name closes the dialog without a request.
				String strName = etDevice.getText().toString().trim();
				if (strName == null || strName.equals("")) {
					return;
				}
				else {
					// Name and AreaNo are written into the row's own map, so the row keeps them,
					// and that same map is sent as the AddDev body. The loading frames start here
					// and stop when the AddDev reply arrives.
					HashMap<String, String> editMapLabel = m_listData.get(index).getMapData();
					editMapLabel.put("Name", XmlDevice.setStrXmlValue(strName));
					editMapLabel.put("AreaNo", XmlDevice.setS32XmlValue(m_s32AreaNum));
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AddDev", editMapLabel, m_arrayAddDeviceLabel);
					startLoadingAnim();
				}
			}
		});
		builder.create().show();
	}
}
