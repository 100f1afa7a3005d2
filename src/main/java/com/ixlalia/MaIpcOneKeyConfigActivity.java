/*
 * Sends a one-key IPC configuration request for one device and reports the outcome as a toast. The
 * config button sends the request with m_handler as its callback and shows a wait dialog. When the
 * handler receives the IpcOneKeyConfig reply, it dismisses the dialog, reports success or failure,
 * and then issues a GetDoorBell request. The back button unregisters the handler before finishing,
 * while the hardware back key chooses a screen to return to from devType and the version type.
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

public class MaIpcOneKeyConfigActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	/**
	 * Stays at its default 0 within this class, which selects the version-dependent branch of
	 * backToActivity.
	 */
	private int devType;

	private String m_strDid;
	/**
	 * Passed as the label parameters of the IpcOneKeyConfig request.
	 */
	private HashMap<String, String> m_editMapLabel;

	private LoadingDialog m_dialogWait = null;

	SlipButton m_sbtnInfraredEnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ma_ipc_one_key_config);

		Log.d(TAG, "onCreate()");

		m_dialogWait = new LoadingDialog(this);

		m_dialogWait.setText(getString(R.string.all_please_wait));

		m_editMapLabel = new HashMap<String, String>();

		Intent intent = getIntent();
		// Multi-device builds take the device id from the intent, and every other build uses the
		// logged-in device id.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		ButtonUtil.setButtonListenerEx(this, R.id.btn_back, m_listener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_config, m_listener);
	}

	// 按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backToActivity();
		}

		return false;
	}

	private void backToActivity() {
		Intent intent = new Intent();
		// With devType 0, Korea builds open MaIndexVideoActivity, RSD builds open nothing and only
		// finish, and the rest open MaIndexActivity.
		if (devType == 0) {
			if (MaApplication.getVersionType() == MaApplication.VERSION_KOREA) {
				intent.setClass(MaIpcOneKeyConfigActivity.this, MaIndexVideoActivity.class);
				startActivity(intent);
			} else if (MaApplication.getVersionType() != MaApplication.VERSION_RSD) {
				intent.setClass(MaIpcOneKeyConfigActivity.this, MaIndexActivity.class);
				startActivity(intent);
			}
		} else {
			intent.setClass(MaIpcOneKeyConfigActivity.this, MaIndexActivity.class);
			startActivity(intent);
		}
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	// OnClickListener
	View.OnClickListener m_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back:
					// Clearing the registered handler means later network callbacks are no longer
					// delivered to this screen after it closes.
					NetManageAll.getSingleton().registerHandler(null);
					m_bIsActivityFinished = true;
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					break;
				case R.id.btn_config:
					// The reply arrives on m_handler as message 4660 with a label of
					// IpcOneKeyConfig, and that reply closes the wait dialog.
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "IpcOneKeyConfig", m_editMapLabel, null);
					m_dialogWait.show();
					break;
				default:
					break;
			}
		}
	};

	// 网络回调消息
	Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 4660: {
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument.getLabel() == null) {
						return;
					}

					// Any labelled reply closes the wait dialog, even before its label is checked.
					if (m_dialogWait != null && m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}

					if (stDocument.getLabel().equals("IpcOneKeyConfig")) {
						m_dialogWait.dismiss();
						HashMap<String, String> xmlMap = XmlDevice.parseThird(stDocument.getDocument());
						// Success requires the result of the Err field to equal "00"; a missing
						// Err entry or any other code shows the failure toast.
						if (XmlDevice.getLabelResult(xmlMap.get("Err")) != null && XmlDevice.getLabelResult(xmlMap.get("Err")).equals("00")) {
							UiUtil.showToastTips(R.string.all_ctrl_success);

						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
						// The GetDoorBell request uses a new, empty local map and passes no
						// handler.
						HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
						NetManageAll.getSingleton().ReqSimpleSet(null, m_strDid, "Client", "GetDoorBell", m_editMapLabel, R.array.GetDoorBell);
					}
					break;
				}
			}
		}
	};

}
