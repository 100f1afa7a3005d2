/*
 * Lets the user change a device's admin password from a three-row password list, sends the change
 * to the device and, once the device confirms it, stores the new password. Rows open an editor
 * activity, and onActivityResult writes each result both into the displayed row and into
 * m_editMapLabel, which reqSetPwd then sends under the UserEdit label. m_handler receives the
 * reply or the timeout and stops the frame animation that reqSetPwd started. On success the
 * password is updated in memory and in the local database, and for a non-admin login a ListEdit
 * request also carries it to the server.
 */
package com.miviza;

import android.app.Activity;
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
import com.database.MaDataBase;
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

public class SettingAdminPwdActivity extends MaBaseActivity {
	
	/**
	 * Device id, taken from the IT_DID intent extra in the multi-device build and from the login
	 * otherwise. It is the key for every network request, memory update and database write here.
	 */
	private String m_strDid;
	
	private Context m_context;
  
    private LinearLayout m_llLoadingFrameAnim;
	private AnimationDrawable m_frameAnim;
	
	private LinearLayout m_headView;
	private ListView m_lvList;
	private AdapterXmlParam m_adapterSetting;
	private List<StructXmlParam> m_listStructXmlParam;
	
	private AnimationDrawable m_loadAnim;
	private ImageView m_ivLoading;
	/**
	 * Read once in onCreate and left at 0 when no device info is found. It is written into the
	 * UserNo entry of the request.
	 */
	private int m_s32DevNum;
	/**
	 * Maps each label to the XML value string sent with the UserEdit request. It is seeded in
	 * onCreate and overwritten per row in onActivityResult, and its NewPwd entry is read again
	 * after a successful reply.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	
	/**
	 * Used both as the label of the outgoing request and as the label a reply must carry for the
	 * handler to act on it.
	 */
	private String m_strThirdLabelSet = "UserEdit";
		
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    // The handler is detached and the finished flag is set before finish(), so
                    // replies that arrive during teardown are ignored.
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
	
	private Handler m_handler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message message) {
			if(!m_bIsActivityFinished){
				switch (message.what) {
				// This case stops the loading frames and shows the network timeout tip.
				case 12287:
					stopLoadingAnim();
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
				case 4660:
					StructDocument stDocument = (StructDocument) message.obj;
					// Any labelled reply stops the animation. That includes the reply to the
					// server ListEdit request, which fails the UserEdit label test below and has
					// no other effect.
					if( stDocument != null && stDocument.getLabel() != null) {
						stopLoadingAnim();
						if (stDocument.getLabel().equals(m_strThirdLabelSet)) {
							HashMap<String, String> m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							// Only an Err result equal to "00" counts as success; any other value,
							// including null, shows the failure tip.
							if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
									&& XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
								UiUtil.showToastTips(R.string.all_ctrl_success);
														
								// The new password comes from the edited map, not from the reply,
								// so the value the user entered is what gets stored.
								String strNewPwd = XmlDevice.getStrResult(m_editMapLabel.get("NewPwd"));
								//admin登录时只修改本地的密码，否则同时修改服务器上的密码
								if(MaApplication.getLoginAccount().equals("admin")){
									//修改本地内存中的密码
									NetManageAll.getSingleton().editDevInfo(m_strDid, strNewPwd);
									
									//修改本地数据库中的密码
									MaDataBase dataBase = new MaDataBase(m_context);
									dataBase.updateLocalDeviceOneData(m_strDid, strNewPwd, MaApplication.isChina());
								}else{
									// For a non-admin login, the request is built from the login
									// account and password, the device id, the device's user id
									// and the new password. The EditDevToServerLabel resource
									// lists which labels go out. Memory and the database are then
									// updated without waiting for the server's answer.
									HashMap<String, String> editMapLabel = new HashMap<String, String>();
									editMapLabel.clear();
									
									editMapLabel.put("Account",XmlDevice.setStrXmlValue(MaApplication.getLoginAccount()));
									editMapLabel.put("Psw",XmlDevice.setPwdXmlValue(MaApplication.getLoginPsw()));
									editMapLabel.put("Did",XmlDevice.setStrXmlValue(m_strDid));
									editMapLabel.put("UserId",XmlDevice.setStrXmlValue(NetManageAll.getSingleton().getP2pDevInfo(m_strDid).getUserId()));
									editMapLabel.put("UserPsw",XmlDevice.setStrXmlValue(strNewPwd));
									byte[] bytes = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg", "ListEdit", editMapLabel, R.array.EditDevToServerLabel));
									//修改服务器上的密码
									NetManageAll.getSingleton().reqServerXml(m_handler, bytes);
									//修改本地内存中的密码
									NetManageAll.getSingleton().editDevInfo(m_strDid, strNewPwd);
									
									//修改数据库中的密码
									MaDataBase dataBase = new MaDataBase(m_context);
									dataBase.updateDeviceOneData(m_strDid, strNewPwd);
								}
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
			return false;
		}});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		// 获取设备ID
		Intent intent = getIntent();
		// The device id source depends on the build type, so a single-device build ignores any
		// IT_DID extra.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid =  MaApplication.getLoginDid();
		}
		
		m_context = this;
		
		StructP2pDevInfo stP2pDevInfo = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
		if(stP2pDevInfo != null){
			m_s32DevNum = stP2pDevInfo.getDevNum();
		}
		
		// 创建视图
		setContentView(R.layout.activity_module_list_para);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
		tvHeadTitle.setText(getString(R.string.set_admin_pwd));
		
		changeToSave();
		
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterSetting.setContentEditMode(false);
		m_lvList.setAdapter(m_adapterSetting);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int s32Position, long id) {

				// Only rows of type 1 open the editor, which gets the row title and its current
				// display value. The row position is the request code, which lets onActivityResult
				// find the row again.
				if(m_listStructXmlParam.get(s32Position).getType() == 1){
					Intent it = new Intent();
					it.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getXmlOptionName());
					it.putExtra("PARA",m_listStructXmlParam.get(s32Position).getXmlVal());
					it.setClass(m_context, MaEditParaActivity.class);
					startActivityForResult(it, s32Position);
				}
			}

		});

		Button btnSave = (Button) findViewById(R.id.btn_menu);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(m_onClickListener);
        findViewById(R.id.btn_back).setOnClickListener(m_onClickListener);
        
        // Each row's XML label equals its map key, so an editor result lands in the matching map
        // entry. The row value and the map value start as the same placeholder string.
        StructXmlParam stEditItem = new StructXmlParam();
		stEditItem.setXmlVal("PWD,32|");
		m_editMapLabel.put("OldPwd", "PWD,32|");
		stEditItem.setXmlOptionName(getString(R.string.old_pwd));
		stEditItem.setXmlLabel("OldPwd");
		m_listStructXmlParam.add(stEditItem);
		
		StructXmlParam stEditItem1 = new StructXmlParam();
		stEditItem1.setXmlVal("PWD,32|");
		m_editMapLabel.put("NewPwd", "PWD,32|");
		stEditItem1.setXmlOptionName(getString(R.string.new_pwd));
		stEditItem1.setXmlLabel("NewPwd");
		m_listStructXmlParam.add(stEditItem1);
		
		StructXmlParam stEditItem2 = new StructXmlParam();
		stEditItem2.setXmlVal("PWD,32|");
		m_editMapLabel.put("NewPwdAgain", "PWD,32|");
		stEditItem2.setXmlOptionName(getString(R.string.new_pwd));
		stEditItem2.setXmlLabel("NewPwdAgain");
		m_listStructXmlParam.add(stEditItem2);
		
		// These entries are fixed rather than edited. For example, a device number of 3 yields
		// "S32,0,16|3", and UserId is always sent as admin.
		m_editMapLabel.put("UserNo","S32,0,16|" + m_s32DevNum);
		m_editMapLabel.put("UserId","STR,5|admin");
		m_editMapLabel.put("UserStatus","TYP,Active|1");

		m_adapterSetting.notifyDataSetChanged();
		
		m_llLoadingFrameAnim = (LinearLayout) findViewById(R.id.ll_frame_anim);
		ImageView m_ivFrame = (ImageView) findViewById(R.id.iv_frame);
		
		// Two frames of 120 ms each with one-shot off, so the loading image loops every 240 ms.
		m_frameAnim = new AnimationDrawable();

		// 为AnimationDrawable添加动画帧
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
		m_frameAnim.setOneShot(false);
		// 使用ImageView显示动画
		m_ivFrame.setBackgroundDrawable(m_frameAnim);
		m_ivFrame.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * The isRunning guard stops a second call from restarting the animation, and the loading
	 * layout is shown only when a start actually happens.
	 */
	protected void startLoadingAnim() {
		if (m_frameAnim != null && !m_frameAnim.isRunning()) {
			m_frameAnim.start();
			m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The layout is hidden only when the animation was running, so calling this while already
	 * stopped changes nothing.
	 */
	protected void stopLoadingAnim() {
		if (m_frameAnim != null && m_frameAnim.isRunning()) {
			m_frameAnim.stop();
			m_llLoadingFrameAnim.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The request is sent only when both new-password entries resolve to non-null, equal strings;
	 * the old password is not checked here. The animation starts after the request is queued, and
	 * the reply or timeout case in m_handler stops it.
	 */
	private void reqSetPwd(){
		if (m_editMapLabel != null) {
			String strPwd1 = XmlDevice.getStrResult(m_editMapLabel.get("NewPwd"));
			String strPwd2 = XmlDevice.getStrResult(m_editMapLabel.get("NewPwdAgain"));
			if(strPwd1 != null && strPwd2 != null && strPwd1.equals(strPwd2)){
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelSet,
						m_editMapLabel, R.array.UserEditLabel);
				startLoadingAnim();
			}else{
				UiUtil.showToastTips(R.string.all_input_pwd_diff);
			}
			
		}
	}
	
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // A cancelled edit returns without RESULT_OK, so the row and the map keep their
	        // previous values.
	        if (resultCode == Activity.RESULT_OK) {
	            Bundle bd = data.getExtras();
	            
	            String strParaSave = bd.getString("PARA_SAVE");
	            String strPara = bd.getString("PARA");
	            
	            // PARA updates what the row displays, while PARA_SAVE becomes the value sent to
	            // the device for that label.
	            m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
	            m_editMapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strParaSave);
	            
	            m_adapterSetting.notifyDataSetChanged();
	        }
	    }
	  
	  @Override
		protected void onStop() {
			super.onStop();
			// Stops the loading frames when the activity leaves the screen, even if no reply has
			// arrived.
			stopLoadingAnim();
		}

}
