/*
 * Shows a device's Wi-Fi parameters and lets the user edit them and send them back. onCreate
 * builds the list and sends a GetWiFiPara request through NetManageAll. m_handler takes the reply
 * into m_mapLabel and seeds m_mapLabelSave from it. It then builds one row for each label in
 * m_arrayLabel that has a non-null value. Edits come back through the adapter callback or through
 * onActivityResult, keyed by row position or ACT_SELECT_WIFI, and each writes both maps. Save
 * fills gaps in m_mapLabelSave from m_mapLabel and sends a SetWiFiPara request, whose reply only
 * shows a toast.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingDeviceWifiActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	/**
	 * Row positions are also used as request codes, so this value is told apart from them only
	 * while the list has fewer than 100 rows.
	 */
	private static final int ACT_SELECT_WIFI = 99;
	/**
	 * Second and third labels of every request; m_handler routes each reply by comparing its label
	 * against the get and set labels.
	 */
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelSet = "SetWiFiPara";
	private static String m_strThirdLabelGet = "GetWiFiPara";
	/**
	 * Rows shown by the adapter, always rebuilt from m_mapLabel in the order of m_arrayLabel.
	 */
	private List<StructXmlParam> m_listStructXmlParam;
	private ListView m_lvSettingCenter;
	private AdapterXmlParam m_adapterSetting;
	/**
	 * Parallel arrays: m_arrayOption[i] is the display name for the label m_arrayLabel[i], so both
	 * resources must keep the same length and order.
	 */
	private String[] m_arrayOption;
	private String[] m_arrayLabel;

	private Button m_btnSave;
	private Context m_context;
	/**
	 * save the value which read form device
	 */
	private HashMap<String, String> m_mapLabel;
	/**
	 * save the value which save
	 */
	private HashMap<String, String> m_mapLabelSave = new HashMap<String, String>();
	private ImageView m_ivLoadingView;
	/**
	 * frame animation
	 */
	private AnimationDrawable m_animLoad;

	/**
	 * From the IT_DID extra in the multi-device build, otherwise the logged-in device id.
	 */
	private String m_strDid;
	/**
	 * Stays false until a get reply with result "00" arrives, so row taps do nothing before device
	 * values are loaded.
	 */
	private boolean m_bIsEdit = false;
	/**
	 * Empty value map sent with the get request.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

	private WifiManager m_WifiManager;
	private String[] m_ssidArray;

	private List<ScanResult> m_localList;
	private List<String> m_arrayDisplayDhcpLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 透明状态栏
		m_context = this;
		Intent intent = getIntent();
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_module_list_para);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
		tvHeadTitle.setText(getString(R.string.setting_wifi));
		changeToSave();
		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		m_arrayOption = getResources().getStringArray(R.array.GetWifiParaOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetWiFiParamLabel);
		m_mapLabelSave.clear();
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSettingCenter.setAdapter(m_adapterSetting);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long arg3) {
				if (m_bIsEdit) {
					// 1: edit item, 31: wifi ssid item, 30: enum item
					if (m_listStructXmlParam.get(s32Position).getType() == 1 || m_listStructXmlParam.get(s32Position).getType() == 31) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getXmlOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
						intent.setClass(m_context, MaEditParaActivity.class);
						startActivityForResult(intent, s32Position);
					} else if (m_listStructXmlParam.get(s32Position).getType() == 30) {
						Intent intent = new Intent();
						intent.putExtra("POSITION", s32Position);
						intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getXmlOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
						intent.setClass(m_context, SimpleEnuActivity.class);
						startActivityForResult(intent, s32Position);
					}
				}
			}
		});
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int s32What, int s32Position, String bEnable) {
				switch (s32What) {
				// s32What 0 carries a changed value in bEnable; a null value is ignored.
				case 0:// item changed
					if (bEnable != null) {
						// Both maps get the new value: m_mapLabel for rebuilding rows,
						// m_mapLabelSave for sending. A Dhcp value of "BOL|T" cuts the list down to the
						// Ssid, Pwd, AuthMode and Dhcp rows.
						m_mapLabel.put(m_listStructXmlParam.get(s32Position).getXmlLabel(), bEnable);
						m_mapLabelSave.put(m_listStructXmlParam.get(s32Position).getXmlLabel(), bEnable);
						if ("BOL|T".equals(m_mapLabel.get("Dhcp"))) {
							displaySpecialItem(false);
						} else {
							displaySpecialItem(true);
						}
					}
					break;
				case 4:// plus clicked
					// Only the plus on row 0 opens the Wi-Fi picker; its result is written back to
					// row 0 by onActivityResult.
					if (s32Position == 0) {
						Intent intent = new Intent();
						intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
						intent.putExtra("IT_DID", m_strDid);
						intent.setClass(m_context, MaGetWifiListActivity.class);
						startActivityForResult(intent, ACT_SELECT_WIFI);
					}
					return;
				default:
					break;
				}
			}
		});
		m_btnSave = (Button) findViewById(R.id.btn_menu);
		// Hidden until loading ends; changeState shows it.
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// m_mapLabel is null until a successful get reply, so Save does nothing before
				// then.
				if (m_mapLabel != null) {
					for (int count = 0; count < m_arrayLabel.length; count++) {// 与保存的配置项参数表比较，如果设备端未返回，使用刚才未改变的值
						if (!m_mapLabelSave.containsKey(m_arrayLabel[count])) {
							m_mapLabelSave.put(m_arrayLabel[count], m_mapLabel.get(m_arrayLabel[count]));
						}
					}
					// The reply comes to m_handler with the set label and is shown as a toast.
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_mapLabelSave, m_arrayLabel);
					changeState(1);// Display loading
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unregistering and setting the finished flag make m_handler drop any reply that
				// arrives after the screen closes.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		m_editMapLabel.clear();
		// The label list is given here as a resource id rather than the loaded array.
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, R.array.GetWiFiParamLabel);
		changeState(1);

		// onResume reads scan results from this manager, and it runs after onCreate, so the field
		// is set by then.
		m_WifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			// Messages that arrive after the back button are dropped without touching views.
			if (!m_bIsActivityFinished) {
				switch (message.what) {
				case 4660:// xml received
					// Loading stops for any XML reply, whether get or set.
					changeState(0);
					StructDocument stDocument = (StructDocument) (message.obj);
					if (stDocument.getLabel() != null) {
						if (stDocument.getLabel().equals(m_strThirdLabelGet)) {
							HashMap<String, String> mapReply = XmlDevice.parseThird(stDocument.getDocument());
							// Only a result of "00" replaces the data; on any other result the old
							// rows stay and editing stays off.
							if (XmlDevice.getLabelResult(mapReply.get("Err")) != null && XmlDevice.getLabelResult(mapReply.get("Err")).equals("00")) {
								m_mapLabel = mapReply;
								m_listStructXmlParam.clear();
								m_mapLabelSave.clear();
								m_mapLabelSave = XmlDevice.trimXmlData(m_mapLabel, m_arrayLabel);
								// When the reply has a Dhcp entry, displaySpecialItem builds the
								// rows instead of the loop below.
								if (m_mapLabel.containsKey("Dhcp")) {// 如果是Dhcp定制版本，做一些显示与隐藏方面的处理
									if (m_mapLabel.get("Dhcp").equals("BOL|T")) {
										displaySpecialItem(false);
									} else {
										displaySpecialItem(true);
									}
								} else {// 正常情况下的处理
									for (int count = 0; count < m_arrayLabel.length; count++) {
										if (m_mapLabel.containsKey(m_arrayLabel[count])) {
											if (m_mapLabel.get(m_arrayLabel[count]) != null) {
												StructXmlParam structEditItem = new StructXmlParam();
												structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[count]));
												structEditItem.setXmlOptionName(m_arrayOption[count]);
												structEditItem.setXmlLabel(m_arrayLabel[count]);
												// Type 31 marks the Ssid row, which row taps open in
												// the free-edit screen.
												if (m_arrayLabel[count].equals("Ssid")) {
													structEditItem.setType(31);
												}
												m_listStructXmlParam.add(structEditItem);
											}
										}

									}
								}
								m_adapterSetting.notifyDataSetChanged();
								m_bIsEdit = true;
							}
							// Shown even when the result was not "00".
							m_btnSave.setVisibility(View.VISIBLE);
						} else if (stDocument.getLabel().equals(m_strThirdLabelSet)) {
							XmlDevice.showXmlResultToastTips(stDocument);
						}
					}
					break;
				case 12287:// socket timeout
					changeState(0);
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
				default:
					Log.e(TAG, "CMD = " + message.what);
					break;
				}
			}
			// Returning false still lets the Handler's own handleMessage run.
			return false;
		}
	});

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("onResume()");
		// Runs on every resume, including the return from the Wi-Fi picker.
		m_localList = m_WifiManager.getScanResults();
		int s32Count = m_localList.size();
		// With no scan results, m_ssidArray keeps its previous contents or stays null.
		if (s32Count > 0) {
			m_ssidArray = new String[s32Count];
		} else {
			return;
		}
		for (int index = 0; index < s32Count; index++) {
			ScanResult localScanResult = m_localList.get(index);
			m_ssidArray[index] = localScanResult.SSID;
		}
	}

	@Override
	protected void onActivityResult(final int s32RequestCode, final int s32ResultCode, final Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		Log.d(TAG, "onActivityResult = " + s32RequestCode);
		// Cancelled results change nothing.
		if (s32ResultCode == RESULT_OK) {
			// PARA is the value shown and PARA_SAVE the value to send; when PARA_SAVE is absent,
			// m_mapLabelSave keeps its earlier value for that label.
			String strPara = intent.getExtras().getString("PARA");
			String strParaSave = intent.getExtras().getString("PARA_SAVE");
			Log.d(TAG, "strPara = " + strPara);
			if (s32RequestCode == ACT_SELECT_WIFI) {///< If select ssid
				// The picked SSID goes to row 0 and any auth mode to row 2, so these positions
				// must match the row layout built from m_arrayLabel.
				m_listStructXmlParam.get(0).setXmlVal(strPara);
				m_mapLabel.put(m_listStructXmlParam.get(0).getXmlLabel(), strPara);
				m_listStructXmlParam.get(0).setType(31);
				if (strParaSave != null) {
					m_mapLabelSave.put(m_listStructXmlParam.get(0).getXmlLabel(), strParaSave);
				}
				String strParaAuthMode = intent.getExtras().getString("AUTH_MODE");
				if (strParaAuthMode != null) {
					m_mapLabelSave.put(m_listStructXmlParam.get(2).getXmlLabel(), strParaAuthMode);
					m_mapLabel.put(m_listStructXmlParam.get(2).getXmlLabel(), strParaAuthMode);
					m_listStructXmlParam.get(2).setXmlVal(strParaAuthMode);
				}
			} else {
				// Other request codes are the row positions passed by the item click listener.
				m_listStructXmlParam.get(s32RequestCode).setXmlVal(strPara);
				m_mapLabel.put(m_listStructXmlParam.get(s32RequestCode).getXmlLabel(), strPara);
				if (strParaSave != null) {
					m_mapLabelSave.put(m_listStructXmlParam.get(s32RequestCode).getXmlLabel(), strParaSave);
				}
			}
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	/**
	 * state is 0 for stop loading, 1 for display loading
	 * 
	 * @param s32State
	 */
	private void changeState(final int s32State) {
		switch (s32State) {
		case 0:// Stop animation
			m_animLoad.stop();
			m_ivLoadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:// Start animation
			m_btnSave.setVisibility(View.INVISIBLE);
			m_ivLoadingView.setVisibility(View.VISIBLE);
			m_animLoad.start();
			break;
		default:
			break;
		}
	}

	/**
	 * determine if need to display some item, for DHCP
	 * 
	 * @param bDisplay
	 *            true for display, false for not display
	 */
	private void displaySpecialItem(boolean bDisplay) {
		if (m_mapLabel != null) {
			if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
				m_listStructXmlParam.clear();
				for (int count = 0; count < m_arrayLabel.length; count++) {
					if (m_mapLabel.containsKey(m_arrayLabel[count])) {
						if (m_mapLabel.get(m_arrayLabel[count]) != null) {
							StructXmlParam structEditItem = new StructXmlParam();
							if (bDisplay == true || m_arrayLabel[count].equals("Ssid") || m_arrayLabel[count].equals("Pwd") || m_arrayLabel[count].equals("AuthMode") || m_arrayLabel[count].equals("Dhcp")) {
								structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[count]));
								structEditItem.setXmlOptionName(m_arrayOption[count]);
								structEditItem.setXmlLabel(m_arrayLabel[count]);
								if (m_arrayLabel[count].equals("AuthMode")) {
								}
								if (m_arrayLabel[count].equals("Ssid")) {
									structEditItem.setType(31);
								}
								m_listStructXmlParam.add(structEditItem);
							}
						}
					}
				}
				m_adapterSetting.notifyDataSetChanged();
			}
		}
	}


}
