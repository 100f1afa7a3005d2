/*
 * Resets an account password through the registration server in two requests: the code button
 * sends a CodeForget request for the entered name, and the modify button sends a PwdForget request
 * with the name, the new password and the code. Both go through the NetManageAll singleton, which
 * is set up with the registration server address only when getManageAll() returns 0, and m_handler
 * is passed along with each request to take the outcome. m_bIsDoingWork blocks a second request
 * while one is pending. A successful PwdForget reply returns the name and password from the reply
 * to the caller as the activity result and closes the screen.
 */
package com.miviza;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaMultiFindPwdPhoneActivity extends Activity {
	private Context m_context;
	private EditText m_etName;
	private EditText m_etPwd;
	private EditText m_etPwdAgain;
	private EditText m_etCode;
	private Button m_btnCode;
	private LoadingDialog m_dialogWait = null;
	/**
	 * Seconds left before the code can be requested again. Each tick shows the value and then
	 * decrements it, and the value is put back to 120 once it drops below zero. So a countdown
	 * shows 120 down to 0 and re-enables the button after about 121 seconds.
	 */
	private int m_s32Time = 120;
	/**
	 * A new instance is made on each successful CodeForget reply, and each tick reschedules itself
	 * through this field.
	 */
	private ResendHandler m_resendHandler;
	
	/**
	 * True from sending a request until its outcome is handled or the wait dialog is dismissed;
	 * both request branches check it, so a tap during a pending request sends nothing.
	 */
	private boolean m_bIsDoingWork = false;
	/**
	 * Set before every finish(); m_handler drops all messages once it is true, so a late server
	 * reply does not touch this closing screen.
	 */
	private boolean m_bIsActivityFinished = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_ma_find_password_phone);
		m_context = this;
		initView();
		m_bIsActivityFinished = false;
	}
	
	private void initView(){
		TextView tv = (TextView) findViewById(R.id.tv_title_public);
		tv.setText(getString(R.string.all_modify));
		m_etName = (EditText) findViewById(R.id.edt_name);
		m_etPwd = (EditText) findViewById(R.id.edt_pwd);
		m_etPwdAgain = (EditText) findViewById(R.id.edt_pwdAgain);
		m_etCode  = (EditText) findViewById(R.id.edt_code);
		ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_modify, m_onClickListener);
		m_btnCode = ButtonUtil.setButtonListenerEx(this, R.id.btn_code, m_onClickListener);
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		// Any dismissal of the wait dialog clears the busy flag. The CodeForget reply path relies
		// on this, because it never clears the flag directly.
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
			HashMap<String, String> editMapLabel;
			byte[] cmdBuff;
			int id = v.getId();
			switch (id) {
			
			case R.id.btn_back:
				// Clears the handler registered with the network singleton and marks the screen
				// finished before closing it.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				break;
			
			case R.id.btn_code:
				String strName = m_etName.getEditableText().toString();
				// A code can only be requested for a non-empty account name; an empty name shows a
				// toast and sends nothing.
				if(StringUtil.isTextEmpty(strName)){
					UiUtil.showToastTips(getString(R.string.create_account) + " " 
							+ getString(R.string.tips_cannot_empty));
					break;
				}
				if(!m_bIsDoingWork){
					editMapLabel = new HashMap<String, String>();
					editMapLabel.clear();
					editMapLabel.put("Name", XmlDevice.setStrXmlValue(strName));
					editMapLabel.put("Mode", "TYP,PHONE|1");
					// The XML request has Reg and CodeForget as its nodes, takes its values from
					// editMapLabel with the label set from RegNewCodeLabel, and is turned into the
					// byte buffer that is sent.
					cmdBuff = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg", "CodeForget", 
										editMapLabel, R.array.RegNewCodeLabel));
					// The singleton is set up only when getManageAll() returns 0. The calls run in
					// the order init, setNetInfo, startRun, so the server address is set before it
					// starts running.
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
				
			case R.id.btn_modify:
				strName = m_etName.getEditableText().toString();
				String strPwd = m_etPwd.getEditableText().toString();
				String strPwdAgain = m_etPwdAgain.getEditableText().toString();
				String strCode = m_etCode.getEditableText().toString();
				
				// Checks run in the order name, password, code, then the match; the first failure
				// shows its toast and stops. For example, if the password is "abc" and the repeat
				// field is empty, the first three checks pass and the mismatch toast is shown.
				if(StringUtil.isTextEmpty(strName)){
					UiUtil.showToastTips(getString(R.string.create_account) + " " 
							+ getString(R.string.tips_cannot_empty));
					break;
				}
				if(StringUtil.isTextEmpty(strPwd)){
					UiUtil.showToastTips(getString(R.string.create_psw)+ " " 
							+ getString(R.string.tips_cannot_empty));
					break;
				}
				if(StringUtil.isTextEmpty(strCode)){
					UiUtil.showToastTips(getString(R.string.create_code) + " " 
							+ getString(R.string.tips_cannot_empty));
					break;
				}
				if(!strPwd.equals(strPwdAgain)){
					UiUtil.showToastTips(getString(R.string.tips_psw_not_the_same));
					break;
				}
				
				if(!m_bIsDoingWork){
					editMapLabel = new HashMap<String, String>();
					editMapLabel.clear();
					editMapLabel.put("Name", XmlDevice.setStrXmlValue(strName));
					// The password goes through setPwdXmlValue, and the other user-entered values
					// go through setStrXmlValue.
					editMapLabel.put("Psw", XmlDevice.setPwdXmlValue(strPwd));
					editMapLabel.put("Mode", "TYP,PHONE|1");
					editMapLabel.put("Code", XmlDevice.setStrXmlValue(strCode));
					cmdBuff = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg", "PwdForget", 
										editMapLabel, R.array.RegNewAccountLabel));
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
			// Messages that arrive after the screen starts finishing are ignored.
			if (m_bIsActivityFinished) {
				return;
			}
			
			switch (msg.what) {
			// Message 0x1234 carries a StructDocument in msg.obj. The third entry from getXmlLabel
			// picks the branch. The wait dialog is dismissed first, which also clears the busy
			// flag through its dismiss listener.
			case 0x1234:				
				if(m_dialogWait !=null && m_dialogWait.isShowing()){
					m_dialogWait.dismiss();
				}
				StructDocument stDocument  = (StructDocument) msg.obj;
				String[] strLabel = XmlDevice.getXmlLabel(stDocument.getDocument());
				// A reply with no third label is dropped without a toast.
				if(strLabel[2] == null){
					break;
				}
				// Success needs an Err result of "00" and both Psw and Name present in the reply.
				// If either is missing, a failure toast is shown. Any other Err value, or a
				// missing one, shows tips_account_exist.
				if(strLabel[2].equals("PwdForget")){
					m_bIsDoingWork = false;
					HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					String sErr = mapLabel.get("Err");
					if(XmlDevice.getLabelResult(sErr) != null && 
							XmlDevice.getLabelResult(sErr).equals("00")){
						// The name and password passed on are the ones read back from the reply,
						// not the contents of the edit fields.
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
				
				}
				else if(strLabel[2].equals("CodeForget")){
					// An Err result of "00" starts the resend countdown. Any other value shows all_ctrl_fail.
					HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					String sErr = mapLabel.get("Err");
					if(XmlDevice.getLabelResult(sErr) != null && 
							XmlDevice.getLabelResult(sErr).equals("00")){
						Toast.makeText(MaMultiFindPwdPhoneActivity.this, 
								getString(R.string.tips_code_success), Toast.LENGTH_LONG)
								.show();
						m_resendHandler = new ResendHandler();
						// Message 0 is sent at once, so the countdown shows its first value
						// straight away.
						m_resendHandler.sendEmptyMessage(0);
					}else{
						UiUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;
				
			case 0x2ffc:
			// Both of these codes are handled the same way: the dialog is dismissed, the busy flag
			// is cleared, and a failure toast is shown.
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

	// Counts down once per second before the code can be requested again
	private class ResendHandler extends Handler{
		public ResendHandler(){
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// While the count is 0 or more, the button is disabled, greyed out and labelled
				// with the count, and the next tick is sent one second later. Below zero, the
				// count is reset, and the button is re-enabled and relabelled for resending.
				if(m_s32Time >= 0){
					m_btnCode.setText(Integer.toString(m_s32Time) + getString(R.string.tips_code_time_resend));
					m_btnCode.setTextColor(Color.LTGRAY);
					m_btnCode.setEnabled(false);
					m_s32Time --;
					m_resendHandler.sendEmptyMessageDelayed(0, 1000);
				}else{
					m_s32Time = 120;
					m_btnCode.setText(getString(R.string.tips_code_resend));
					m_btnCode.setTextColor(Color.WHITE);
					m_btnCode.setEnabled(true);
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * The finished flag is set before setResult and finish, so m_handler ignores any message still
	 * queued. The caller receives the name and password under the NAME and PWD extras with
	 * RESULT_OK.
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
