/*
 * Changes a device's special IO password through three fixed rows: old password, new password and
 * the new password again. Each row starts with the value "PWD,6|" both in the row and in
 * m_editMapLabel. Tapping a row opens MaEditParaActivity with a password limit; the returned PARA
 * is shown in the row, while PARA_SAVE is stored in the map. Save sends ModifySpecialIoPwd with
 * OldPwd and NewPwd only when the two new entries, read through XmlDevice.getStrResult, are
 * non-null and equal, and shows a wait dialog. m_handler closes the dialog and toasts success when
 * the Err result is "00", and otherwise failure or a network timeout.
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.MaEditParaActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructP2pDevInfo;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSpecialIoPswActivity extends MaBaseActivity {
	private Context m_context;
    private String m_strDid;
    private ListView m_lvList;
    private LinearLayout m_headView;
    private ImageView m_ivLoading;
    private AdapterXmlParam m_adapterSetting;
    private List<StructXmlParam> m_listStructXmlParam;
	/**
	 * Keyed OldPwd, NewPwd and NewPwdAgain, holding the PARA_SAVE values from the editor;
	 * NewPwdAgain is only compared and is never sent.
	 */
	private HashMap<String , String> m_editMapLabel = new HashMap<String, String>();
	
	private LoadingDialog m_dialogWait = null;
	
    /**
     * Taken from the P2P device info when one exists for m_strDid; otherwise it stays 0.
     */
    private int m_s32DevNum = 0;
	
	/**
	 * Used both to build the request and to match its reply in m_handler.
	 */
	private String m_strThirdLabelSet = "ModifySpecialIoPwd";
	
	private AnimationDrawable m_loadAnim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//状态栏透明
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		Intent intent = getIntent();
		
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID"); //IPC 版本
		} else {
			m_strDid = MaApplication.getLoginDid(); //console 版本
		}
		m_context = this;
		
		StructP2pDevInfo stP2pDevInfo = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
		if (null != stP2pDevInfo) {
			m_s32DevNum = stP2pDevInfo.getDevNum();
		}
		setContentView(R.layout.activity_module_list_para);
		TextView tvTitle = (TextView)findViewById(R.id.tv_title_public);
		tvTitle.setText(getString(R.string.special_io_psw));
		
		changeToSave();
		
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		
		m_lvList = (ListView)findViewById(R.id.lv_setting_system);
		
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterSetting.setContentEditMode(false);
		m_lvList.setAdapter(m_adapterSetting);
		
		// Only type 1 rows open the editor; the row position is the request code that
		// onActivityResult uses to find the row.
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> parent, View v,
					int position, long id) {
				if (m_listStructXmlParam.get(position).getType() == 1) { // int 字符
					Intent intent = new Intent();
					intent.putExtra(MaEditParaActivity.ACTION_TITLE, m_listStructXmlParam.get(position).getXmlOptionName());
					intent.putExtra(MaEditParaActivity.ACTION_EDIT, m_listStructXmlParam.get(position).getXmlVal());
					intent.putExtra(MaEditParaActivity.ACTION_PARA,MaEditParaActivity.PARA_PWD_LIMIT);
					intent.setClass(m_context, MaEditParaActivity.class);
					startActivityForResult(intent, position);
				}
			}

		});

		// Save and back share m_onClickListener, which tells them apart by view id.
		Button btnSave = (Button)findViewById(R.id.btn_menu);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(m_onClickListener);
		
		findViewById(R.id.btn_back).setOnClickListener(m_onClickListener);
		
		
		// All three rows start with the same value in the row and in the map, so the two
		// new-password entries start out equal.
		StructXmlParam stEditItem = new StructXmlParam();
		stEditItem.setXmlVal("PWD,6|");
		m_editMapLabel.put("OldPwd", "PWD,6|");
		stEditItem.setXmlOptionName(getString(R.string.old_pwd));
		stEditItem.setXmlLabel("OldPwd");
		m_listStructXmlParam.add(stEditItem);
		
		
		stEditItem = new StructXmlParam();
		stEditItem.setXmlVal("PWD,6|");
		m_editMapLabel.put("NewPwd", "PWD,6|");
		stEditItem.setXmlOptionName(getString(R.string.new_pwd));
		stEditItem.setXmlLabel("NewPwd");
		m_listStructXmlParam.add(stEditItem);
		
		
		stEditItem = new StructXmlParam();
		stEditItem.setXmlVal("PWD,6|");
		m_editMapLabel.put("NewPwdAgain", "PWD,6|");
		stEditItem.setXmlOptionName(getString(R.string.new_pwd));
		stEditItem.setXmlLabel("NewPwdAgain");
		m_listStructXmlParam.add(stEditItem);
		m_adapterSetting.notifyDataSetChanged();
		
		// Created once; reqSetPwd shows it, and it is dismissed on a reply, on a timeout or in
		// onStop.
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_back:
            	// Unregistering the handler and setting m_bIsActivityFinished makes m_handler
            	// ignore any late reply.
            	NetManageAll.getSingleton().registerHandler(null);
            	m_bIsActivityFinished = true;
            	finish();
        		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            case R.id.btn_menu:
            	reqSetPwd();
                break;
            default:
                break;
            }
        }
	};
	
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (m_bIsActivityFinished) {
				return false;
			}
			switch(msg.what) {
			case 4660:
				StructDocument stDocument = (StructDocument)msg.obj;
				// The wait dialog is closed for any labeled document, before the label is checked.
				if (null != stDocument && stDocument.getLabel() != null) {
					if (m_dialogWait != null && m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}
					if (stDocument.getLabel().equals(m_strThirdLabelSet)) {
						
						// Local map parsed from the reply; only its Err entry decides which toast
						// is shown.
						HashMap<String, String> m_mapLabel =  XmlDevice.parseThird(stDocument.getDocument());
						if (null != XmlDevice.getLabelResult((m_mapLabel.get("Err"))) 
								&& XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
							UiUtil.showToastTips(R.string.all_ctrl_success);
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
				}
				break;
			case 12287:
				if (m_dialogWait != null && m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;
			default:break;
			}
			return false;
		}
	});
	
	private void reqSetPwd() {
		if (m_editMapLabel != null) {
			// If either new entry is null or they differ, nothing is sent and a mismatch toast is
			// shown.
			String strPwd1 = XmlDevice.getStrResult(m_editMapLabel.get("NewPwd"));
			String strPwd2 = XmlDevice.getStrResult(m_editMapLabel.get("NewPwdAgain"));
			if (strPwd1 != null && strPwd2 != null && strPwd1.equals(strPwd2)) {
				// A new map holding only OldPwd and NewPwd, so the confirmation entry stays out of
				// the request.
				HashMap<String , String> tmpEditMapLabel = new HashMap<String, String>();
				tmpEditMapLabel.put("OldPwd", m_editMapLabel.get("OldPwd"));
				tmpEditMapLabel.put("NewPwd", m_editMapLabel.get("NewPwd"));
				NetManageAll.getSingleton().ReqSimpleSet(m_handler  ,
						m_strDid , "Client", m_strThirdLabelSet, tmpEditMapLabel, null);
				// Shown only when not already showing, so repeated saves don't stack dialogs.
				if (m_dialogWait != null && !m_dialogWait.isShowing()) {
					m_dialogWait.show();
				}
			} else {
				UiUtil.showToastTips(R.string.all_input_pwd_diff);
			}
		}
	}
	
 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			
			// PARA_SAVE goes into the map that is sent, while PARA is only displayed in the row;
			// requestCode is the row position.
			String strParaSave = data.getExtras().getString("PARA_SAVE");
			String strPara = data.getExtras().getString("PARA");
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_editMapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strParaSave);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// 防止当前对话框未关闭，Activity就被finish掉而导致报错
		if (m_dialogWait != null && m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
	}
}
