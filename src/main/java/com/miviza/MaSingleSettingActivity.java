/*
 * Settings menu for one device, chosen by the IT_DID extra in the multi-device version and by the
 * login device id otherwise. The device type and model decide which rows are visible. Each
 * navigation row opens its settings screen with the same id, but only while the device's run flag
 * counts as online. Delete asks for confirmation first. The admin account then removes the device
 * locally at once. Any other account sends a "ListDel" XML request to the server, and m_handler
 * removes the device when the reply carries error code "00".
 */
package com.miviza;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.android.LoadingDialog;
import com.database.MaDataBase;
import com.lidroid.xutils.util.LogUtils;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.MaLogMainTabActivity;
import com.ixlalia.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaSingleSettingActivity extends MaBaseActivity {
	/**
	 * Device id shared by every row click and by the delete flow.
	 */
	private String m_strDid;
	private Context m_context;
	private LoadingDialog m_dialogWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_single_setting);

		setBaseTitle(R.string.all_settings);
		dismissView(R.id.btn_menu);
		// Shown while a server delete request is pending, and dismissed when its reply arrives.
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		Intent intent = getIntent();
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		StructP2pDevInfo stDevice = NetManageAll.getSingleton()
				.getP2pDevInfo(m_strDid);
		int s32DevType = stDevice.getDevType();
		String strModel = stDevice.getModel();
		LogUtil.d("strModel :" + strModel);
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.layout_log, m_onClickListener);
		// Type 0 shows the video row, and shows the SIA row only when the model is exactly "SIA".
		// Every other type hides both rows.
		if (s32DevType == 0) {
			ViewUtil.setViewListener(this, R.id.layout_video,
					m_onClickListener);
			if (strModel.equals("SIA")) {
				ViewUtil.setViewListener(this, R.id.layout_sia_set,
						m_onClickListener);
			} else {
				findViewById(R.id.layout_sia_set).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.layout_video).setVisibility(View.GONE);
			findViewById(R.id.layout_sia_set).setVisibility(View.GONE);
		}
		ViewUtil.setViewListener(this, R.id.layout_miledor,
				m_onClickListener);
		ViewUtil.setViewListener(this, R.id.layout_net, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.layout_info, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.layout_del, m_onClickListener);
		// Assigned here, before any click or dialog can use it.
		m_context = this;
	}

	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			int s32Id = v.getId();
			if (s32Id == R.id.btn_back) {
				// Unregisters from NetManageAll, and the flag below makes m_handler ignore any
				// reply that still arrives.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
			} else if (s32Id == R.id.layout_del) {
				showDelDialog(m_strDid);
			} else {
				StructP2pDevInfo stP2pDevInfo = NetManageAll.getSingleton()
						.getP2pDevInfo(m_strDid);
				if (stP2pDevInfo != null) {
					int lastRun = stP2pDevInfo.getRunFlag();
					// Run flags 1 and 2 mean the device is offline
					if (lastRun == 0 || lastRun > 2) {
						switch (v.getId()) {
						case R.id.layout_video:
							intent.setClass(m_context,
									SettingVideoActivity.class);
							break;
						case R.id.layout_sia_set:
							intent.setClass(m_context, SettingSiaActivity.class);
							break;
						case R.id.layout_miledor:
							intent.setClass(m_context,
									SettingPanelActivity.class);
							break;
						case R.id.layout_net:
							intent.setClass(m_context,
									SettingNetworkActivity.class);
							break;
						case R.id.layout_log:
							intent.setClass(m_context,
									MaLogMainTabActivity.class);
							break;
						case R.id.layout_info:
							intent.setClass(m_context,
									SettingDeviceInfoActivity.class);
							break;
						default:
							// Ids without a target screen return without starting anything.
							return;
						}
						// Each target screen receives the device id under "IT_DID", the same key
						// this screen reads.
						intent.putExtra("IT_DID", m_strDid);
						startActivity(intent);
					} else {
						UiUtil.showToastTips(R.string.all_offline);
					}
				}
			}
		}
	};

	public void showDelDialog(final String strDid) {
		LogUtils.i("strDid:" + strDid);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.setting_del));
		// The negative button carries the confirm label and starts the delete; the positive button
		// carries the cancel label.
		builder.setNegativeButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The admin account deletes from NetManageAll and the local database
						// directly, then closes without contacting the server.
						if (MaApplication.getLoginAccount().equals("admin")) {
							NetManageAll.getSingleton().delDevInfo(strDid);
							MaDataBase dataBase = new MaDataBase(m_context);
							dataBase.deleteLocalDeviceOneData(strDid,
									MaApplication.isChina());
							finish();
						} else {
							HashMap<String, String> editMapLabel = new HashMap<String, String>();
							editMapLabel.clear();
							editMapLabel.put("Account", XmlDevice
									.setStrXmlValue(MaApplication
											.getLoginAccount()));

							editMapLabel.put("Psw", XmlDevice
									.setPwdXmlValue(MaApplication
											.getLoginPsw()));

							editMapLabel.put("Did",
									XmlDevice.setStrXmlValue(strDid));
							// Builds a "Reg"/"ListDel" document from account, password and device
							// id, using the labels listed in the DelDevToServerLabel array
							// resource.
							byte[] bytesXml = XmlDevice
									.documentToBytes(XmlDevice
											.createThreeNodeWithPara(
													"Reg",
													"ListDel",
													editMapLabel,
													R.array.DelDevToServerLabel));
							// The reply comes back through m_handler; the wait dialog stays up
							// until then.
							NetManageAll.getSingleton().reqServerXml(m_handler,
									bytesXml);
							m_dialogWait.show();
						}
					}
				});
		builder.setPositiveButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies that arrive after the back button has finished this screen are dropped.
			if (m_bIsActivityFinished)
				return;
			switch (msg.what) {
			case 4660:
				StructDocument stDocument = (StructDocument) msg.obj;
				// Only documents labelled "ListDel" are handled; any other label on this message
				// type is ignored.
				if (stDocument.getLabel() != null
						&& stDocument.getLabel().equals("ListDel")) {
					if (m_dialogWait != null && m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}
					HashMap<String, String> mapHabel = XmlDevice
							.parseThird(stDocument.getDocument());
					// Only error code "00" deletes and closes. Any other code just dismisses the
					// wait dialog and leaves the screen open.
					if (XmlDevice.getLabelResult(mapHabel
							.get("Err")) != null
							&& XmlDevice.getLabelResult(
									mapHabel.get("Err")).equals(
									"00")) {
						// The id to delete is read from the server's reply rather than taken from
						// the dialog's strDid.
						String strDid = XmlDevice.getStrResult(mapHabel
								.get("Did"));
						NetManageAll.getSingleton().delDevInfo(strDid);
						MaDataBase dataBase = new MaDataBase(m_context);
						dataBase.deleteDeviceOneData(strDid);
						m_dialogWait.dismiss();
						finish();
					}
				}
				break;

			default:
				break;
			}
		}
	};
}
