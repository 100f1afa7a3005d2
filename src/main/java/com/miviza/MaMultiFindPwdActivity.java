/*
 * Screen for requesting a password reset by account name. On confirm it checks connectivity and
 * non-empty input, builds a "Reg"/"Forget" XML request and starts the shared NetManageAll
 * singleton against the registration server if it is not yet running. It then sends the request
 * with m_handler as the callback and shows a wait dialog. The handler ignores messages once
 * m_bIsActivityFinished is set; on a "Forget" reply it dismisses the dialog and shows either the
 * returned account or a failure tip. The back button and the back key both unregister the handler,
 * set the flag and finish.
 */
package com.miviza;

import android.app.Activity;
import android.content.Context;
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
import com.tech.util.NetManageUtil;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaMultiFindPwdActivity extends Activity {
	
	private EditText				m_edtAccount;
	private Context					m_context;
	
	/**
	 * Set just before finishing so that a server reply arriving after the screen closes is dropped
	 * by the handler.
	 */
	private boolean					m_bIsActivityFinished;
	
	private LoadingDialog			m_dialogWait = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_multi_find_password);
		m_context = this;
		initView();
		m_bIsActivityFinished = false;
		
		
	}
	
	
	private void initView(){
		((TextView)findViewById(R.id.tv_title_public)).setText(getString(R.string.all_find_pwd));
		m_edtAccount = (EditText)findViewById(R.id.edt_name);
		
		ViewUtil.setViewListener(this,R.id.btn_sure,m_onClickListener);
		ViewUtil.setViewListener(this,R.id.btn_back,m_onClickListener);
		
		// Created once here and reused for each request; the handler dismisses it when the reply
		// arrives.
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Clears the handler registered with the singleton so replies are no longer
				// delivered to this screen.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_sure:
				// An offline device or an empty account stops at a toast, before any request is
				// built or any wait dialog is shown.
				if(!NetManageUtil.isNetworkConnected(getApplicationContext())){
					UiUtil.showToastTips(R.string.login_fail_net);
					break;
				}
				String strName = m_edtAccount.getText().toString();
				if(StringUtil.isTextEmpty(strName)) {
					UiUtil.showToastTips(getString(R.string.create_account)
							+ " "+ getString(R.string.tips_cannot_empty));
					break;
				}
				//1向服务器请求忘记密码函数
				HashMap<String,String> editMapLabel = new HashMap<String,String>();
				editMapLabel.clear();
				// The account is passed through XmlDevice.setStrXmlValue before being placed in
				// the request map.
				editMapLabel.put("Account", XmlDevice.setStrXmlValue(strName));
				byte[] bytesXml;
				bytesXml = XmlDevice.documentToBytes(XmlDevice.
						createThreeNodeWithPara("Reg","Forget",editMapLabel,R.array.AddDevToServerLabel));
				//2连接服务器 发送xml文件
				if (NetManageAll.getSingleton().getManageAll() == 0) {
					StructNetInfo stNetInfo = new StructNetInfo();
					stNetInfo.setDomain(MaApplication.getRegServerIp());
					stNetInfo.setPort(MaApplication.getRegServerPort());
					NetManageAll.getSingleton().init();
					NetManageAll.getSingleton().setNetInfo(stNetInfo);
					NetManageAll.getSingleton().startRun();
				}
				NetManageAll.getSingleton().reqServerXml(m_handler, bytesXml);
				m_dialogWait.show();
				break;
			default:
				break;
			}
		}
	};
	//消息传递
	Handler m_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (m_bIsActivityFinished) {
				return;
			}
			switch (msg.what) {
			// Replies with any other label are ignored, so the wait dialog stays open.
			case 4660: // 服务器XML回调
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() != null
						&& stDocument.getLabel().equals("Forget")) {
					if (m_dialogWait != null && m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}
					HashMap<String, String> mapHabel = XmlDevice
							.parseThird(stDocument.getDocument());
					// Success only when the "Err" result is "00"; a null or any other value shows
					// the failure tip.
					if (XmlDevice.getLabelResult(mapHabel.get("Err")) != null
							&& XmlDevice.getLabelResult(mapHabel.get("Err"))
							.equals("00")) {
						String strDid = XmlDevice.getStrResult(mapHabel,"Account");
						UiUtil.showToastTips(getString(R.string.tips_send_email_to)+ " "+ strDid);
					} else {
						UiUtil.showToastTips(R.string.tips_account_exist);
					}
				}
				break;
				
			default:
				break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Same teardown as the on-screen back button, so both exit paths leave the singleton
			// without this handler.
			NetManageAll.getSingleton().registerHandler(null);
			m_bIsActivityFinished = true;
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			return true;
		}
		return false;
	}
	
}
