/*
 * Registers a new account. The register button sends a Reg/Account request with the entered name
 * and password through the NetManageAll singleton, which is set up with the registration server
 * address only when getManageAll() returns 0. m_handler receives the outcome. An Err result of
 * "00" with both Name and Psw in the reply returns them to the caller as the activity result.
 * Other outcomes show a toast. m_bIsDoingWork keeps one request pending at a time.
 * m_bIsActivityFinished makes m_handler ignore messages once the screen closes, whether by the
 * back button, the back key or success.
 */
package com.miviza;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaMultiRegisterAccount extends Activity {
	private Context m_context;
	private EditText m_etName;
	private EditText m_etPwd;
	private LoadingDialog m_dialogWait = null;
	/**
	 * True from sending the request until the outcome is handled or the wait dialog is dismissed.
	 */
	private boolean m_bIsDoingWork = false;
	/**
	 * Set before each finish(), so that replies arriving later are ignored by m_handler.
	 */
	private boolean m_bIsActivityFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_multi_register);
		m_context = this;
		initView();
		m_bIsActivityFinished = false;
	}

	private void initView() {
		TextView tv = (TextView) findViewById(R.id.tv_title_public);
		tv.setText(getString(R.string.all_register));
		m_etName = (EditText) findViewById(R.id.edt_name);
		m_etPwd = (EditText) findViewById(R.id.edt_pwd);

		ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_register, m_onClickListener);

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		// Any dismissal of the wait dialog clears the busy flag, including the dismissal in
		// m_handler.
		m_dialogWait.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				m_bIsDoingWork = false;
			}
		});
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			String strName;
			String strPwd;
			switch (id) {
			case R.id.btn_back:
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				break;

			case R.id.btn_register:
				strName = m_etName.getEditableText().toString();
				strPwd = m_etPwd.getEditableText().toString();
				byte[] cmdBuff;
				HashMap<String, String> editMapLabel;
				// An empty name or password shows a toast and sends nothing. This screen has no
				// repeat-password field to compare against.
				if (StringUtil.isTextEmpty(strName)) {
					UiUtil.showToastTips(getString(R.string.create_account) + " " + getString(R.string.tips_cannot_empty));
					break;
				}
				if (StringUtil.isTextEmpty(strPwd)) {
					UiUtil.showToastTips(getString(R.string.create_psw) + " " + getString(R.string.tips_cannot_empty));
					break;
				}
				
				// Taps while a request is pending do nothing.
				if(!m_bIsDoingWork){
					editMapLabel = new HashMap<String, String>();
					editMapLabel.clear();
					editMapLabel.put("Name", XmlDevice.setStrXmlValue(strName));
					editMapLabel.put("Psw", XmlDevice.setPwdXmlValue(strPwd));
					editMapLabel.put("Mode", "TYP,EMAIL|0");
					cmdBuff = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg", "Account", 
										editMapLabel, R.array.RegNewAccountLabel));
					// The singleton is set up only when getManageAll() returns 0. The calls run in
					// the order init, setNetInfo, startRun, so the address is set before it starts
					// running.
					if(NetManageAll.getSingleton().getManageAll() == 0l){
						StructNetInfo stNetInfo = new StructNetInfo();
						stNetInfo.setDomain(MaApplication.getRegServerIp());
						stNetInfo.setPort(MaApplication.getRegServerPort());
						NetManageAll.getSingleton().init();
						NetManageAll.getSingleton().setNetInfo(stNetInfo);
						NetManageAll.getSingleton().startRun();
					}
					NetManageAll.getSingleton().reqServerXml(m_handler, cmdBuff);
					m_bIsDoingWork = true;
					m_dialogWait.show();
				}
				
				break;

			}
		}

	};

	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (m_bIsActivityFinished) {
				return;
			}
			
			switch (msg.what) {
			case 0x1234:
				// 隐藏滚动条
				if(m_dialogWait !=null && m_dialogWait.isShowing()){
					m_dialogWait.dismiss();
				}
				StructDocument stDocument  = (StructDocument) msg.obj;
				String[] strLabel = XmlDevice.getXmlLabel(stDocument.getDocument());
				// Only replies whose third label is Account are acted on. Any other non-null label
				// is only logged, and a null label is ignored.
				if(strLabel[2] != null && strLabel[2].equals("Account")){
					m_bIsDoingWork = false;
					HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					String sErr = mapLabel.get("Err");
					// A missing or non-"00" Err result shows tips_account_exist. A "00" result
					// without both Psw and Name in the reply shows a failure toast instead.
					if(XmlDevice.getLabelResult(sErr) != null && 
							XmlDevice.getLabelResult(sErr).equals("00")){
						String strPwd = XmlDevice.getStrResult(mapLabel, "Psw");
						String strName = XmlDevice.getStrResult(mapLabel, "Name");
						if(strPwd == null || strName == null){
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}else{
							UiUtil.showToastTips(R.string.all_ctrl_success);
							jumpToLoginPage(strName, strPwd);
						}
					}else{
						UiUtil.showToastTips(R.string.tips_account_exist);
					}
				}else{
					if(strLabel[2]!=null){
						LogUtil.d("xmlLabel[2] = "+strLabel[2]);
					}
				}
				break;
			case 0x2ffc:
			// Both codes dismiss the dialog, clear the busy flag and show a failure toast.
			case 0x2fff:
				if(m_dialogWait !=null && m_dialogWait.isShowing()){
					m_dialogWait.dismiss();
				}
				m_bIsDoingWork = false;
				UiUtil.showToastTips(R.string.all_ctrl_fail);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent event) {
		 // Only the first down event of the back key, with a repeat count of 0, closes the screen,
		 // in the same steps as the back button.
		 if(s32KeyCode== KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			NetManageAll.getSingleton().registerHandler(null);
			m_bIsActivityFinished = true;
			finish();
		}
		return false;
	}
	
	/**
	 * The finished flag is set before the result is set and finish() runs. The name and password
	 * from the reply go back under the NAME and PWD extras with RESULT_OK.
	 */
	private void jumpToLoginPage(String strName, String strPwd){
		m_bIsDoingWork = false;
		m_bIsActivityFinished = true;
		Intent intent= new Intent();
		intent.putExtra("NAME", strName);
		intent.putExtra("PWD", strPwd);
		this.setResult(RESULT_OK, intent);
		finish();
	}
}
