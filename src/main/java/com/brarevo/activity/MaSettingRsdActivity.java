/*
 * Drives a device settings screen with a locally saved alarm switch, a firmware update check, a
 * device factory reset, and links to Wi-Fi setup and an about page. Update and reset taps send
 * requests through the NetManageAll singleton, with m_handler as the reply target, and show a wait
 * dialog. m_handler closes that dialog when a reply or a timeout arrives, then acts on the reply's
 * label. A "CheckUpdate" reply opens a dialog whose confirm button sends the "Update" request, so
 * the flow is check, confirm, then update. One shared m_editMapLabel map is cleared and refilled
 * for each request.
 */
package com.brarevo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.miledor.SettingDeviceWifiActivity;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.SlipButton;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaAboutActivity;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MaSettingRsdActivity extends MaBaseActivity{
	
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	
	private Context m_context;
	private LoadingDialog m_dialogWait = null;
	/**
	 * Set by checkUpdate and cleared two seconds later on a Timer thread, so taps in between are
	 * ignored; it is volatile because that other thread writes it.
	 */
	private volatile boolean m_bIsSetting = false;
	private String m_strDid;
	/**
	 * Parameter map handed to ReqSimpleSet; each request clears it first, so only the reset
	 * request carries an entry.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		setContentView(R.layout.activity_rsd_setting_rsd);
		Log.d(TAG, "onCreate()");
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_onClickListener);
		
		SlipButton sbtn_alarmSwitch = (SlipButton)findViewById(R.id.sbtn_alarmSwitch);
		sbtn_alarmSwitch.setCheck(MaApplication.isAlarm());
		sbtn_alarmSwitch.SetOnChangedListener(m_onChangedListener);
		
		ViewUtil.setViewListener(this, R.id.layout_hw_update, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.layout_wifi, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.layout_reset, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.layout_version, m_onClickListener);
		
		TextView tv_version = (TextView)findViewById(R.id.tv_version);
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		
		try {
			// The package name comes from MaApplication.getPreferencesName(); if no such package
			// is found, the version text keeps its layout value.
			pi = pm.getPackageInfo(MaApplication.getPreferencesName(), 0);
			tv_version.setText(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Multi-device builds take the target device id from the launching intent's "IT_DID" extra
		// and others use the logged-in device id; every request on this screen goes to m_strDid.
		if(MaApplication.getVersionType()==MaApplication.VERSION_MULTI_DEV){
			m_strDid = getIntent().getStringExtra("IT_DID");
		}else{
			m_strDid = MaApplication.getLoginDid();
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
				this.finish();
				this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		// Returns false whether or not the back key was handled, so the event is reported as not
		// consumed.
		return false;
	}
	
	private void checkUpdate(){
		// Debounce: a tap at 0 s sets the flag, a second tap at 1 s returns here, and the timer
		// clears the flag at 2 s so the next tap sends again.
		if (m_bIsSetting)return;
		// A daemon timer, so it does not keep the process alive; it only resets the flag and
		// leaves the wait dialog alone.
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				m_bIsSetting = false;
			}
		}, 2000);
		if (m_editMapLabel != null){
			m_editMapLabel.clear();
			// Asks the device whether an update exists, naming "Update" as the field wanted back;
			// the answer reaches m_handler under the "CheckUpdate" label.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "CheckUpdate", m_editMapLabel, new String []{"Update"});
			m_dialogWait.show();
		}
		m_bIsSetting = true;
	}
	
	private void reqUpdate(){
		if (m_editMapLabel != null){
			m_editMapLabel.clear();
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "Update", m_editMapLabel, null);
			m_dialogWait.show();
		}		
	}
	
	private Handler m_handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message message) {
			// Once the back button has marked the activity finished, late replies are dropped
			// without touching the UI.
			if (m_bIsActivityFinished)return false;
			switch (message.what) {
				// request finished
				case 4660:{
						StructDocument stDocument = (StructDocument) message.obj;
						// A reply with no document or no label is ignored and does not close the
						// wait dialog.
						if (stDocument == null || stDocument.getLabel() == null)break;
						// The dialog closes before the label is checked, so a reply to any of the
						// three requests ends the wait.
						if(m_dialogWait != null && m_dialogWait.isShowing())m_dialogWait.dismiss();
						if (stDocument.getLabel().equals("CheckUpdate")) {
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							// An update is offered only when the parsed "Update" field yields "T";
							// a missing field or any other value shows the no-update message.
							if(XmlDevice.getLabelResult(mapLabel.get("Update"))!=null && XmlDevice.getLabelResult(mapLabel.get("Update")).equals("T")){
								showUpdateDialog(true);
							}else{
								showUpdateDialog(false);
							}
						}else if (stDocument.getLabel().equals("Update")){
							// The reply to the Update request is shown to the user as a result
							// toast built by XmlDevice.
							XmlDevice.showXmlResultToastTips(stDocument);
						}else if (stDocument.getLabel().equals("LoadDefault")){
							
						}
					}
					break;	
				// request timed out
				case 12287:
					if(m_dialogWait != null && m_dialogWait.isShowing())m_dialogWait.dismiss();
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
				default:
					break;
			}
			return false;
		}
	});
	
	public void showUpdateDialog(boolean bIsNewVersion){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		// With a new version, the confirm button is attached through setNegativeButton and calls
		// reqUpdate after closing the dialog, while cancel sits on the positive button; without
		// one, a single acknowledge button is shown.
		if (bIsNewVersion) {
			builder.setMessage(getString(R.string.soft_update_info));
			builder.setNegativeButton(R.string.all_sure,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int s32WhichButton) {
							dialog.cancel();
							reqUpdate();
						}
					});
			builder.setPositiveButton(R.string.all_cancel,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int s32WhichButton) {
							dialog.cancel();
						}
					});
		} else {
			builder.setMessage(getString(R.string.soft_update_no));
			builder.setPositiveButton(R.string.all_sure,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int s32WhichButton) {
							dialog.cancel();
						}
					});
		}
		builder.create().show();
	}
	
	public void showResetDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.rsd_setting_rsd_sure_reset));
		builder.setNegativeButton(R.string.all_sure,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int s32WhichButton) {
						m_editMapLabel.clear();
						// Reset sends LoadDefault with ClrWlsDev set to true, the only request
						// here with a parameter; the map is cleared first so leftovers from
						// earlier requests are not sent.
						m_editMapLabel.put("ClrWlsDev",XmlDevice.setBolXmlValue(true));
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "LoadDefault", m_editMapLabel, null);
						m_dialogWait.show();
						dialog.cancel();
					}
				});
		builder.setPositiveButton(R.string.all_cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int s32WhichButton) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
	
	SlipButton.OnChangedListener m_onChangedListener = new SlipButton.OnChangedListener() {  
		@Override
		public void OnChanged(View v, boolean checkState) {  
			if(v.getId() == R.id.sbtn_alarmSwitch){
				// The switch state is stored through MaApplication, and isAlarm reads it back when
				// the screen is next created.
				MaApplication.saveAlarmSwitch(m_context,checkState);
			}
		}  
	};
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int s32Id = v.getId();
			Intent intent = new Intent();
			switch (s32Id) {
			case R.id.btn_back:
				// The finished flag set next makes m_handler ignore any replies that still arrive
				// after the screen closes.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				MaSettingRsdActivity.this.finish();
				MaSettingRsdActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.layout_hw_update:
				checkUpdate();
				break;
			case R.id.layout_wifi:
				intent = new Intent(m_context, SettingDeviceWifiActivity.class);
				m_context.startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.layout_reset:
				showResetDialog();
				break;
			case R.id.layout_version:
				intent = new Intent(m_context, MaAboutActivity.class);
				m_context.startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			default:
				break;
			}
		}
	};
	
}
