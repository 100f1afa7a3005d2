/*
 * Shows a device's network parameters as an editable list and writes them back. onCreate picks the
 * device id (the "IT_DID" extra in multi-device mode, else the login id), sends a GetNetPara
 * request with m_handler and shows the loading overlay. The GetNetPara reply builds
 * m_listStructXmlParam in the order of the GetNetParaLabel array, stores the reply map in
 * m_mapLabel and turns on editing and Save. Edits from MaEditParaActivity or from the adapter
 * callback are written into m_mapLabel, and Save sends that whole map as SetNetPara, directly or
 * after a reboot warning dialog.
 */
package com.ixlalia;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.miledor.MaEditParaActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.ButtonUtil;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.CallBackListener;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaSettingNetActivity extends MaBaseActivity{
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	Button m_btnSave;
	ListView m_listView;
	String[] m_arrayOption;
	String[] m_arrayLabel;
	
	private LinearLayout m_llLoadingFrameAnim;
	private AnimationDrawable m_frameAnim;
	
	boolean m_bIsEdit = false;				// editing is only allowed once GetNetPara has returned
	
	/**
	 * Raw label-to-value map from the last successful GetNetPara reply; edits are written into it,
	 * and Save sends it as the SetNetPara body.
	 */
	HashMap<String, String> m_mapLabel;
	/**
	 * Request body for GetNetPara, rebuilt in onCreate with a single "Offset" entry.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private String m_strDid;
	
	/**
	 * Backs the adapter. A row's position is also the request code passed to MaEditParaActivity,
	 * so onActivityResult can find the row again.
	 */
	private List<StructXmlParam> m_listStructXmlParam;
	AdapterXmlParam m_adapterSetting;

	View.OnClickListener m_listener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.btn_back:
				Log.d(TAG, "Back");
				
				NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
				finish();
                overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			case R.id.btn_menu:
				Log.d(TAG, "Save");
				
				// m_mapLabel stays null until a GetNetPara reply with Err "00", so Save does
				// nothing before that.
				if(m_mapLabel != null)
				{
					// Only a Dhcp value of exactly "BOL|F" sends the request at once. Any other
					// value, or no Dhcp key, opens the confirmation dialog, which sends the same
					// request.
					if((m_mapLabel.get("Dhcp") != null) && (m_mapLabel.get("Dhcp").equals("BOL|F")))
					{
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "SetNetPara", m_mapLabel, R.array.GetNetParaLabel);
						startLoadingAnim();
					}
					else
					{
						dialogDhcpTips();
					}
					
				}
				
				
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_setting_net);
		
		setBaseTitle(R.string.setting_net);
		changeToSave();
		LogUtil.d("onCreate()");
		m_listView = (ListView) findViewById(R.id.lv_list);

		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_menu, m_listener);
		
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		
		
		
		Intent intent = this.getIntent();
		// In multi-device mode the device id comes from the launching intent, and the Save button
		// loses its background and uses 16 sp text. Otherwise the logged-in device id is used.
		if(MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
		{
			m_strDid = intent.getStringExtra("IT_DID");
			m_btnSave.setBackgroundDrawable(null);
			m_btnSave.setTextSize(16);
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}

		m_editMapLabel.clear();
		m_editMapLabel.put("Offset", "S32,0,65535|0");

		// The reply comes back to m_handler as a StructDocument labelled "GetNetPara". m_handler
		// was created on the main thread, so replies queued to it are handled only after onCreate
		// returns, by which time m_arrayLabel and the list exist.
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetNetPara", m_editMapLabel, R.array.GetNetParaLabel);
		// The option names are read by the same index as m_arrayLabel, so this array needs at
		// least as many entries as GetNetParaLabel.
		m_arrayOption = getResources().getStringArray(R.array.GetNetParaOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetNetParaLabel);
		
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_listView.setAdapter(m_adapterSetting);
		
		
		
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A click opens the editor only after a successful read and only for rows of type
				// 1. The position is used as the request code.
				if (m_bIsEdit && m_listStructXmlParam.get(position).getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("TITLE",m_listStructXmlParam.get(position).getXmlOptionName());
					intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
		            intent.setClass(MaSettingNetActivity.this, MaEditParaActivity.class);
		            startActivityForResult(intent,position);
				}
			}

		});
		
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			
			@Override
			public void onVideoCallBack(int type, int index, String value) {
				switch (type) {
				case 0:
					// Callback type 0 stores the new value in m_mapLabel under that row's label,
					// so Save sends it. Other types are ignored.
					m_mapLabel.put(m_listStructXmlParam.get(index).getXmlLabel(), value);
					break;
				}
			}
		});

		m_llLoadingFrameAnim = (LinearLayout) findViewById(R.id.ll_frame_anim);

		ImageView m_ivFrame = (ImageView)findViewById(R.id.iv_frame);
        // Two frames of 120 ms each, looping until stopLoadingAnim. The overlay is started here so
        // it shows until the first reply.
        m_frameAnim = new AnimationDrawable();
        m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
        m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
        m_frameAnim.setOneShot(false);
        


        m_ivFrame.setBackgroundDrawable(m_frameAnim);
        m_ivFrame.setVisibility(View.VISIBLE);
        startLoadingAnim();
		
	}

    /**
     * Does nothing while the animation is already running, so repeated Save presses don't restart
     * it. The overlay becomes visible only when the animation actually starts.
     */
    protected void startLoadingAnim()
    {
        if(m_frameAnim != null && !m_frameAnim.isRunning())
        {
            m_frameAnim.start();
            m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the overlay only if the animation was running, which mirrors startLoadingAnim.
     */
    protected void stopLoadingAnim()
    {
        if(m_frameAnim != null && m_frameAnim.isRunning())
        {
            m_frameAnim.stop();
            m_llLoadingFrameAnim.setVisibility(View.GONE);
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK applies the edit. It updates both the visible row and m_mapLabel, keyed
		// by the row's label.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String para = bundle.getString("PARA");
			m_listStructXmlParam.get(requestCode).setXmlVal(para);
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), para);
			m_adapterSetting.notifyDataSetChanged();
		} 
	};
	
	Handler m_handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what)
			{
			// Message code 4660 is the only one handled here; other codes are ignored.
			case 4660:
				
				StructDocument stDocument = (StructDocument)msg.obj;
				
				if(stDocument.getLabel() !=null)
				{
					// Any labelled reply stops the overlay, whether it succeeded or not. A reply
					// with a null label leaves the overlay running.
					stopLoadingAnim();
					if(stDocument.getLabel().equals("GetNetPara"))
					{
						HashMap<String, String> getMap = XmlDevice.parseThird(stDocument.getDocument());
						// Only an Err result of "00" counts as success. Otherwise the old map, list
						// and edit state are left as they were.
						if(XmlDevice.getLabelResult(getMap.get("Err")) != null && XmlDevice.getLabelResult(getMap.get("Err")).equals("00"))
						{
							m_mapLabel = getMap;
							m_listStructXmlParam.clear();
							// Rows follow the label array's order, and labels missing or null in
							// the reply are skipped. For example, with labels [A, B, C] and a
							// reply holding only A and C, the list gets two rows named
							// m_arrayOption[0] and m_arrayOption[2].
							for (int i = 0; i < m_arrayLabel.length; i++) {
								if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {
									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
									structEditItem.setXmlOptionName(m_arrayOption[i]);
									structEditItem.setXmlLabel(m_arrayLabel[i]);
									m_listStructXmlParam.add(structEditItem);
								}
							}
							
							m_adapterSetting.notifyDataSetChanged();
							// Editing and Save are enabled only here, so both stay off until a
							// read succeeds.
							m_bIsEdit = true;
							m_btnSave.setVisibility(View.VISIBLE);
						}
					}
					else if(stDocument.getLabel().equals("SetNetPara"))
					{
						HashMap<String, String> retMap;
						retMap = XmlDevice.parseThird(stDocument.getDocument());
						
						// The result is only shown as a toast. The list is not re-read from the
						// device after a set.
						if(XmlDevice.getLabelResult(retMap.get("Err")) != null && XmlDevice.getLabelResult(retMap.get("Err")).equals("00"))
						{
							UiUtil.showToastTips(R.string.all_ctrl_success);
						}
						else
						{
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
				}
				break;
			}
		}
	};
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("onResume()");
	}
	
	
	@Override
	protected void onStop() {
		LogUtil.d("onStop()");
		// Stopping here hides the overlay. Coming back does not show it again until another
		// request starts it.
		stopLoadingAnim();
		super.onStop();
	}

	
	@Override
	protected void onDestroy() {
		LogUtil.d("onDestory()");
		super.onDestroy();
	}
	
	/**
	 * Asks for confirmation before saving, since the device reboots after the setting.
	 */
	private void dialogDhcpTips()
	{
		CustomDialog.Builder cusBuilder = new CustomDialog.Builder(this) ;
		cusBuilder.setTitle(R.string.all_tips);
		cusBuilder.setMessage(getString(R.string.tips_reboot_after_set));
		// The negative button carries the confirm text and sends the save. The positive button
		// only closes the dialog.
		cusBuilder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel() ;
				
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "SetNetPara", m_mapLabel, R.array.GetNetParaLabel);
				startLoadingAnim();
			}
		});
		
		cusBuilder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel() ;
			}
		});
		cusBuilder.create().show() ;
	}
}
