/*
 * Reads and toggles a device's infrared setting. onResume sends GetInfraredSetting for the
 * doorbell channel to the chosen device, and moving the switch sends SetInfraredSetting with the
 * new Enable value. Replies reach m_handler as StructDocument objects whose label picks the path:
 * a read sets the switch, a write shows a success or failure toast. m_editMapLabel is one
 * parameter map shared by both requests.
 */
package com.ixlalia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.SlipButton;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

/**
* @brief 此类定义了红外灯设置
*/
public class MaInfraredSettingActivity extends MaBaseActivity {
	private final String TAG = 
			"SmartMonitor_" + this.getClass().getSimpleName();
    private String m_strDid;
	private LoadingDialog m_dialogWait = null;

	/**
	 * Read only by backToActivity, where 0 selects the device-series branch.
	 */
	private int m_s32DevType; // 设备类型
	private HashMap<String, String> m_editMapLabel;

	SlipButton m_sbtnInfraredEnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ma_infrared_setting);
		Log.d(TAG, "onCreate()");

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(this.getString(R.string.all_please_wait));

		m_sbtnInfraredEnable = (SlipButton) findViewById(R.id.sbtn_infraredEnable);
		m_sbtnInfraredEnable.SetOnChangedListener(m_changedListener);

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(this.getString(R.string.all_please_wait));
		// The wait dialog stays up until a reply with a label arrives.
		m_dialogWait.show();

		m_editMapLabel = new HashMap<String, String>();

		Intent intent = getIntent();
		// Multi-device builds take the device id from the IT_DID extra; other builds use the login
		// device, and onResume then replaces it with device entry 0.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID");// 可指定Did
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		ButtonUtil.setButtonListenerEx(MaInfraredSettingActivity.this, R.id.btn_back, m_listener);
	} /* end onCreate */

	@Override
	protected void onResume() {
		super.onResume();

		if (MaApplication.getVersionType() != MaApplication.VERSION_MULTI_DEV) {
			m_strDid = NetManageAll.getSingleton().getP2pDevInfo(0).getDid();
		}
		
		// Only the channel key is put here; a set request clears the map and adds Enable as well.
		m_editMapLabel.put("Ch", XmlDevice.setS32XmlValue(MaApplication.getDoorBellCh()));
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
				"Client", "GetInfraredSetting", m_editMapLabel,
				R.array.GetInfraredSetting);
	}

	/**
	 * A first back press goes through backToActivity; every key returns false without reaching the
	 * superclass.
	 */
	public boolean onKeyDown(int s32KeyCode, KeyEvent k) {
		if (s32KeyCode == KeyEvent.KEYCODE_BACK) {
			if (k.getRepeatCount() == 0) {
				backToActivity();
			}
			return false;
		}
		return false;
	}

	/**
	 * With type 0, the Korea build opens MaIndexVideoActivity, the RSD build opens nothing and
	 * only finishes, and other builds open MaIndexActivity; any other type opens MaIndexActivity.
	 */
	private void backToActivity() {
		Intent intent = new Intent();
		if (m_s32DevType == 0) { // 设备系列
			if (MaApplication.getVersionType() == MaApplication.VERSION_KOREA) {
				intent.setClass(this, MaIndexVideoActivity.class);
				this.startActivity(intent);
			} else if (MaApplication.getVersionType() != MaApplication.VERSION_RSD) {
				intent.setClass(this, MaIndexActivity.class);
				this.startActivity(intent);
			}
			
		} else {
			intent.setClass(this, MaIndexActivity.class);
			this.startActivity(intent);
		}
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	} /* end backToActivity */

	// Button点击监听
	View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int s32ButtonId = v.getId();
			switch (s32ButtonId) {
			case R.id.btn_back: {
				// The handler is unregistered from NetManageAll before finishing, so later replies
				// are not sent to this screen.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
				break;
				
			default:
				break;
			}
		}
	};
	
	// 开关状态监听
	SlipButton.OnChangedListener m_changedListener = new SlipButton.OnChangedListener() {
		public void OnChanged(View v, boolean bCheckState) {
			
			if (v.getId() == R.id.sbtn_infraredEnable) {
				// Clearing first means no keys from an earlier request are sent with this one.
				m_editMapLabel.clear();
				m_editMapLabel.put("Ch", XmlDevice.setS32XmlValue(MaApplication.getDoorBellCh()));
				m_editMapLabel.put("Enable", XmlDevice.setBolXmlValue(bCheckState));
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
						"Client", "SetInfraredSetting",
						m_editMapLabel, R.array.SetInfraredSetting);
			}
		}
	};

	// 创建线程监听, 获取其他端发来的消息, 根据发送的消息进行相应的处理
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) { 
			// Only message 4660 is handled; its obj is a StructDocument whose label names the
			// request it answers.
			case 4660: {
				StructDocument stDocument = (StructDocument) msg.obj;
				// A reply without a label is dropped, and the wait dialog stays up.
				if (stDocument.getLabel() == null) {
					return;
				}
				if (m_dialogWait!=null && m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
				if (stDocument.getLabel().equals("GetInfraredSetting")) {
					HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					// An Err of "00" counts as success; then the switch is checked only when
					// Enable is "T", and any other error leaves it unchecked.
					if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
							&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
						if (XmlDevice.getStrResult(mapLabel.get("Enable")).equals("T")) {
							m_sbtnInfraredEnable.setCheck(true);
						}  else {
							m_sbtnInfraredEnable.setCheck(false);
						}
					} else {
						m_sbtnInfraredEnable.setCheck(false);
					}
					m_dialogWait.dismiss();
				} else if (stDocument.getLabel().equals("SetInfraredSetting")) {
					HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					// A write reply only shows a toast; the switch keeps the state the user set.
					if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
							&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
						UiUtil.showToastTips(R.string.all_ctrl_success);
					} else {
						UiUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
			}
				break;
				
			default:
				break;
			}
		}
	}; /* end m_Handler */
	
} /* end MaInfraredSettingActivity */
