/*
 * Collects a Wi-Fi SSID and password for a device and passes them on to WifiConnectActivity,
 * together with the device id and account credentials from the launching intent. On each resume it
 * reads the currently connected network from WifiManager and pre-fills the SSID field with that
 * name. The confirm button goes on only when both fields are non-empty. The back button and the
 * failure dialog both return to MaMipcaCaptureActivity and finish this screen.
 */
package com.ixlalia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.android.LoadingDialog;
import com.miviza.WifiConnectActivity;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;

public class MaInputWifiActivity extends MaBaseActivity {

	/**
	 * Built from the runtime class name, so a subclass logs under its own tag.
	 */
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	ListView m_lvList;
	private LoadingDialog m_dialogWait;

	private WifiManager m_WifiManager; // WIFI管理器
	private String m_ConnectedSsid; // 当前连接的WIFI名称

	EditText m_etSsid;
	EditText m_etPsw;

	CheckBox m_cbShowPsw;

	String m_strDid;
	String m_username;
	String m_strPsw;

	/**
	 * For message 4660 it returns early when the document has no label; otherwise the switch takes
	 * no further action.
	 */
	Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				// 网络回调消息
				case 4660: {
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument.getLabel() == null) {
						return;
					}
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		LogUtil.d("onCreate");
		setContentView(R.layout.activity_input_wifi);

		m_lvList = (ListView) findViewById(R.id.lv_list);

		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_sure, m_clickListener);

		m_etSsid = (EditText) findViewById(R.id.et_ssid);
		m_etPsw = (EditText) findViewById(R.id.et_psw);

		m_cbShowPsw = (CheckBox) findViewById(R.id.cb_showPsw);
		m_cbShowPsw
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 显示或隐藏密码
						if (isChecked == true) {
							// Setting the input type replaces the whole flag set, so each branch
							// supplies the full value rather than toggling one bit.
							m_etPsw.setInputType(0x90);
						} else {
							m_etPsw.setInputType(0x81);
						}
					}
				});

		Intent intent = getIntent();
		// These three extras are forwarded unchanged to WifiConnectActivity under the same keys,
		// and any of them may be null if the caller did not set it.
		m_strDid = intent.getStringExtra("IT_DID");
		m_username = intent.getStringExtra("USERNAME");
		m_strPsw = intent.getStringExtra("PSW");
		Log.d(TAG, "m_strDid = " + m_strDid);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Looked up on every resume rather than once, so the SSID field reflects whatever network
		// is connected when the user comes back to the screen.
		m_WifiManager = (WifiManager) MaInputWifiActivity.this
				.getSystemService(MaInputWifiActivity.WIFI_SERVICE);

		if (m_WifiManager.isWifiEnabled()) {
			// An empty name or the unknown-SSID placeholder leaves the field as it was, so
			// anything the user already typed is kept.
			m_ConnectedSsid = m_WifiManager.getConnectionInfo().getSSID();
			int myLen = m_ConnectedSsid.length();
			if (myLen == 0 || "<unknown ssid>".equals(m_ConnectedSsid)) {
				return;
			}

			// Both ends must be quotes before stripping, e.g. a 9-character value "HomeNet" in
			// quotes becomes the 7-character HomeNet through substring(1, 8).
			if (m_ConnectedSsid.startsWith("\"")
					&& m_ConnectedSsid.endsWith("\"")) {
				m_ConnectedSsid = m_ConnectedSsid
						.substring(1, myLen - 1);
			}

			m_etSsid.setText(m_ConnectedSsid);

			Log.d("SmartConnection", "SSID = " + m_ConnectedSsid);
		}

	}

	@Override
	protected void onPause() {
		LogUtil.d("onPause()");

		super.onPause();
	}

	/**
	 * Registered for both the back and confirm buttons in onCreate and dispatched by view id.
	 */
	public final View.OnClickListener m_clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			// 返回
			case R.id.btn_back:
				// The back button opens the capture screen explicitly instead of relying on the
				// back stack, then finishes this activity.
				intent.setClass(MaInputWifiActivity.this,
						MaMipcaCaptureActivity.class);
				startActivity(intent);
				finish();
				break;

			case R.id.btn_sure:
				// 密码为空
				if (m_etPsw.getText().toString() == null
						|| m_etPsw.getText().toString()
								.equals("")) {
					break;
				}
				// SSID为空
				else if (m_etSsid.getText().toString() == null
						|| m_etSsid.getText().toString().equals("")) {
					break;
				}

				intent.setClass(MaInputWifiActivity.this,
						WifiConnectActivity.class);
				intent.putExtra("IT_DID", m_strDid);
				intent.putExtra("USERNAME", m_username);
				intent.putExtra("PSW", m_strPsw);
				// The field text is read again at click time, so any edits made after onResume
				// pre-filled the SSID are what gets sent.
				intent.putExtra("WIFI_SSID",
						m_etSsid.getText().toString());
				intent.putExtra("WIFI_PSW",
						m_etPsw.getText().toString());
				startActivity(intent);
				finish();
				break;
			default:
				break;

			}
		}

	};

	/**
	 * Both the title and the message use the same failure string. Confirming opens the capture
	 * screen, finishes this activity and then cancels the dialog.
	 */
	public void showWrongDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(MaInputWifiActivity.this);

		LayoutInflater.from(MaInputWifiActivity.this);
		builder.setTitle(getString(R.string.all_ctrl_fail));
		builder.setMessage(getString(R.string.all_ctrl_fail));
		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent();
						intent.setClass(MaInputWifiActivity.this,
								MaMipcaCaptureActivity.class);
						startActivity(intent);
						finish();
						dialog.cancel();
					}
				});

		Dialog dialog = builder.create();
		dialog.show();
	}

}
