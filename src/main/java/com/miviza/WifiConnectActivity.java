/*
 * Sends the chosen Wi-Fi SSID and password to a device through the ElianNative smart-connection
 * broadcast while NetManageAll searches for the device by its DID. When the search reports
 * success, it sends a ListAdd request to bind the device to the logged-in account. When that
 * succeeds too, it stores the device in memory and in MaDataBase and opens the main tab. A Timer
 * thread counts down from TIME_TO_WAIT and posts each tick to m_handler, which updates the label
 * and pauses or restarts the broadcast every 10 ticks. When the count runs out, everything stops
 * and a retry layout is shown. onResume must run before either connect button, because it fills
 * m_localList and takes the multicast lock.
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.database.MaDataBase;
import com.mediatek.elian.ElianNative;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.MaInputWifiActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructP2pDevInfo;
import com.android.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiConnectActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	LinearLayout m_layoutConnect;
	TextView m_tvPlatform;
	TextView m_tvWifi;
	TextView m_tvTips;
	TextView m_tvTips2;
	TextView m_tvTips3;
	Button m_btnSure;
	Button m_btnLine;
	private WifiManager m_WifiManager;
	List m_localList;
	/**
	 * True when the line button started the countdown. It only picks which label the tick shows:
	 * "search" or "wifi".
	 */
	boolean m_bIsLine;
	/**
	 * Tracks whether a smart-connection broadcast is running, so each 10-tick boundary can flip it
	 * off or back on.
	 */
	private boolean m_isElianConnecting = false;
	WifiManager.MulticastLock m_lock;

	String m_strDid;
	String m_strPsw;
	String m_username;
	private String m_strWifiSsid;
	private String m_strWifiPsw;
	private byte m_AuthMode;

	private static final int TIME_TO_WAIT = 120;
	/**
	 * Seconds left in the countdown. Task decrements it on the Timer thread, and the handler reads
	 * it on the main thread.
	 */
	int m_s32Timer;
	Timer m_timer;
	Task m_task;

	private PowerManager.WakeLock m_wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The native library is loaded here, before any ElianNative call is made from a click or a
		// tick.
		ElianNative.LoadLib();
		LogUtil.d("onCreate");
		this.setContentView(R.layout.activity_wifi_connect);
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		m_btnSure = ButtonUtil.setButtonListenerEx(this, R.id.btn_sure,
				m_clickListener);
		m_btnLine = ButtonUtil.setButtonListenerEx(this, R.id.btn_line,
				m_clickListener);

		m_layoutConnect = (LinearLayout) findViewById(R.id.layout_connect);
		m_tvPlatform = (TextView) findViewById(R.id.tv_platform);
		m_tvWifi = (TextView) findViewById(R.id.tv_wifi);
		m_tvTips = (TextView) findViewById(R.id.tv_tips);
		m_tvTips2 = (TextView) findViewById(R.id.tv_tips2);
		m_tvTips3 = (TextView) findViewById(R.id.tv_tips3);

		// These extras are carried forward; the back button passes the DID, PSW and USERNAME back
		// to MaInputWifiActivity.
		Intent intent = getIntent();
		m_strDid = intent.getStringExtra("IT_DID");
		m_strPsw = intent.getStringExtra("PSW");
		m_username = intent.getStringExtra("USERNAME");
		m_strWifiSsid = intent.getStringExtra("WIFI_SSID");
		m_strWifiPsw = intent.getStringExtra("WIFI_PSW");

		LogUtil.d("m_strDid = " + m_strDid);
		LogUtil.d("m_strWifiSsid = " + m_strWifiSsid);

		m_WifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		m_bIsLine = false;
		// The multicast lock is created once here, acquired in onResume and released in onPause,
		// so each acquire has a matching release.
		m_lock = ((WifiManager)getSystemService(Context.WIFI_SERVICE)).createMulticastLock("DubheLock");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("onResume()");
		NetManageAll.getSingleton().registerHandler(m_handler);
		// These scan results are what startWifiConfig searches for the target SSID's security
		// type, so they reflect the last scan at resume time.
		m_localList = m_WifiManager.getScanResults();

		m_lock.acquire();
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// A new wake lock is made on every resume. The isHeld check avoids acquiring it twice, and
		// onPause releases it only if it is held.
		m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, TAG);
		if (m_wakeLock != null && !m_wakeLock.isHeld()) {
			m_wakeLock.acquire();
		}
	}

	@Override
	protected void onPause() {
		NetManageAll.getSingleton().stopSearchDid();
		m_isElianConnecting = false;
		m_lock.release();
		if (m_wakeLock != null && m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}
		LogUtil.d("onPause()");
		super.onPause();
	}

	public final View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			// Stops the countdown, the broadcast and the DID search before going back, so no later
			// tick or search reply reaches this finishing activity.
			case R.id.btn_back:
				m_isElianConnecting = false;
				if (m_task != null) {
					m_task.cancel();
				}
				if (m_timer != null) {
					m_timer.cancel();
				}
				NetManageAll.getSingleton().stopSearchDid();
				ElianNative.StopSmartConnection();
				intent.setClass(WifiConnectActivity.this,
						MaInputWifiActivity.class);
				intent.putExtra("IT_DID", m_strDid);
				intent.putExtra("PSW", m_strPsw);
				intent.putExtra("USERNAME", m_username);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_sure:
				m_bIsLine = false;
				m_layoutConnect.setVisibility(View.VISIBLE);
				// Starts the broadcast at once, then the search, then a fresh countdown.
				startWifiConfig();

				NetManageAll.getSingleton().startSearchDid(m_handler, m_strDid);

				// Cancelling any earlier timer first keeps a repeated tap from leaving two Tasks
				// decrementing the shared counter, which would make it drop by two each second.
				stopTimeTask();
				m_s32Timer = TIME_TO_WAIT;
				m_timer = new Timer();
				m_task = new Task();
				m_timer.schedule(m_task, 1000, 1000);
				m_tvWifi.setText(getString(R.string.wifi_connect_wifi) + "      "
						+ m_s32Timer);
				break;
			// Starts only the DID search at first. At the first 10-tick boundary (110),
			// m_isElianConnecting is false, so the tick handler starts a broadcast here too.
			case R.id.btn_line:
				m_layoutConnect.setVisibility(View.VISIBLE);
				m_bIsLine = true;
				m_s32Timer = TIME_TO_WAIT;
				m_tvWifi.setText(getString(R.string.wifi_connect_search)
						+ "      " + m_s32Timer);
				NetManageAll.getSingleton().startSearchDid(m_handler, m_strDid);

				stopTimeTask();
				m_timer = new Timer();
				m_task = new Task();
				m_timer.schedule(m_task, 1000, 1000);
				break;
			default:
				break;

			}
		}
	};

	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4660:
				// XML result from the server
				StructDocument doc = (StructDocument)msg.obj;
				if (doc.getLabel() != null) {
					// A search reply with Err "00" means the device was found. The countdown and
					// broadcast are stopped, and a ListAdd request is built from the login account
					// and the device DID and credentials. Both passwords are encoded with
					// setPwdXmlValue.
					if (doc.getLabel().equals("Search")) { 
						HashMap<String, String> mapLable = XmlDevice
								.parseThird(doc.getDocument());
						if (XmlDevice.getLabelResult(mapLable.get("Err")) != null
								&& XmlDevice.getLabelResult(mapLable.get("Err"))
								.equals("00")) {
							m_timer.cancel();
							m_task.cancel();
							ElianNative.StopSmartConnection();
							NetManageAll.getSingleton().stopSearchDid();
							HashMap<String, String> addMap = new HashMap<String, String>();
							addMap.clear();
							addMap.put("Account",
									XmlDevice.setStrXmlValue(MaApplication
											.getLoginAccount()));
							addMap.put("Psw", XmlDevice.setPwdXmlValue(MaApplication
									.getLoginPsw()));
							addMap.put("Did",
									XmlDevice.setStrXmlValue(m_strDid));
							addMap.put("UserId",
									XmlDevice.setStrXmlValue(m_username));
							addMap.put("UserPsw",
									XmlDevice.setPwdXmlValue(m_strPsw));
							byte[] xml = XmlDevice.documentToBytes(XmlDevice
									.createThreeNodeWithPara("Reg", "ListAdd",
											addMap,
											R.array.AddDevToServerLabel));
							NetManageAll.getSingleton()
							.reqServerXml(m_handler, xml);
						} else {
							UiUtil.showToastTips(R.string.all_add_fail);
						}
					} else if (doc.getLabel().equals("ListAdd")) {
						Toast.makeText(WifiConnectActivity.this,
								doc.getLabel(), Toast.LENGTH_LONG).show();
						HashMap<String, String> mapLable = XmlDevice
								.parseThird(doc.getDocument());
						if (XmlDevice.getLabelResult(mapLable.get("Err")) != null
								&& XmlDevice.getLabelResult(mapLable.get("Err"))
								.equals("00")) {
							// The stored DID and credentials come from the server's ListAdd reply,
							// not from the intent values. They are saved with run flag 1 both to
							// NetManageAll and to the database.
							String did = XmlDevice.getStrResult(mapLable
									.get("Did"));
							String userId = XmlDevice.getStrResult(mapLable
									.get("UserId"));
							String userPsw = XmlDevice.getStrResult(mapLable
									.get("UserPsw"));
							StructP2pDevInfo info = new StructP2pDevInfo();
							info.setDid(did);
							info.setUserId(userId);
							info.setPsw(userPsw);
							info.setRunFlag(1);
							NetManageAll.getSingleton().addDevInfo(info);
							MaDataBase data = new MaDataBase(m_context);
							data.insertDeviceOneData(info);
							UiUtil.showToastTips(R.string.device_add_success);
							Intent intent = new Intent();
							intent.setClass(m_context, MaMainTabActivity.class);
							startActivity(intent);
							finish();
						} else {
							UiUtil.showToastTips(R.string.all_add_fail);
						}
					}
				} 
				break;
			case 8738:
				// countdown tick from Task
				if (m_bIsLine) {
					m_tvWifi.setText(getString(R.string.wifi_connect_search)
							+ "      " + m_s32Timer);
				} else {
					m_tvWifi.setText(getString(R.string.wifi_connect_wifi)
							+ "      " + m_s32Timer);
				}
				// This toggles the broadcast on 10-second boundaries. Example after the sure
				// button: it starts at 120, stops at 110, restarts with a new search at 100, and
				// stops at 90. The result is 10 seconds on and 10 seconds off.
				if (m_isElianConnecting && m_s32Timer % 10 == 0) {
					ElianNative.StopSmartConnection();
					m_isElianConnecting = false;
				} else if (!m_isElianConnecting && m_s32Timer % 10 == 0) {
					startWifiConfig();
					NetManageAll.getSingleton().startSearchDid(m_handler, m_strDid);
				}

				break;
			// Reached on the first Task run after the counter hits 0, one second after the final
			// tick. The layout then switches to a retry state: the line button is shown and the
			// sure button is relabelled.
			case 13107:
				// countdown expired
				m_timer.cancel();
				m_task.cancel();
				ElianNative.StopSmartConnection();
				NetManageAll.getSingleton().stopSearchDid();
				m_layoutConnect.setVisibility(View.GONE);
				m_tvTips2.setVisibility(View.GONE);
				m_tvTips3.setVisibility(View.GONE);
				m_btnLine.setVisibility(View.VISIBLE);
				m_tvTips.setText(getString(R.string.wifi_connect_wrong));
				m_btnSure.setText(getString(R.string.device_retry));
				break;
			}
		}
	};

	/**
	 * Runs once per second on the Timer thread. It only changes the counter and posts messages;
	 * all UI work happens in m_handler on the main thread.
	 */
	class Task extends TimerTask {
		public void run() {
			if (m_s32Timer > 0) {
				m_s32Timer--;
				Message msg = new Message();
				msg.what = 8738;
				m_handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 13107;
				m_handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Marks the broadcast as running, then works out m_AuthMode from the first scan result whose
	 * SSID matches. Example: capabilities "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" contain both PSK tags,
	 * so the mode is AuthModeWPA1PSKWPA2PSK. WEP maps to AuthModeOpen.
	 */
	private void startWifiConfig() {
		ElianNative.InitSmartConnection("", 0, 1);
		m_isElianConnecting = true;
		int listSize = m_localList.size();
		ScanResult scanResult;
		for (int i = 0; i < listSize; i++) {
			scanResult = (ScanResult) m_localList.get(i);
			if (scanResult.SSID.equals(m_strWifiSsid)) {
				boolean wpa = scanResult.capabilities.contains("WPA-PSK");
				boolean wpa2 = scanResult.capabilities.contains("WPA2-PSK");
				boolean wpa1_eap = scanResult.capabilities.contains("WPA-EAP");
				boolean wpa2_eap = scanResult.capabilities.contains("WPA2-EAP");
				if (scanResult.capabilities.contains("WEP")) {
					m_AuthMode = ElianNative.AuthModeOpen;
					break;
				} else if (wpa && wpa2) {
					m_AuthMode = ElianNative.AuthModeWPA1PSKWPA2PSK;
					break;
				} else if (wpa2) {
					m_AuthMode = ElianNative.AuthModeWPA2PSK;
					break;
				} else if (wpa) {
					m_AuthMode = ElianNative.AuthModeWPAPSK;
					break;
				} else if (wpa1_eap && wpa2_eap) {
					m_AuthMode = ElianNative.AuthModeWPA1WPA2;
					break;
				} else if (wpa2_eap) {
					m_AuthMode = ElianNative.AuthModeWPA2;
					break;
				} else if (!wpa1_eap) {
					m_AuthMode = ElianNative.AuthModeOpen;
					break;
				}
			}
		}
		ElianNative.StartSmartConnection(m_strWifiSsid, m_strWifiPsw, "000000",
				m_AuthMode);
	}

	/**
	 * Cancels both the task and the timer, if present. It is used before each new countdown.
	 */
	private void stopTimeTask() {
		if (m_task != null) {
			m_task.cancel();
		}
		if (m_timer != null) {
			m_timer.cancel();
		}
	}
}
