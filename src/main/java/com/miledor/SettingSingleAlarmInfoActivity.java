/*
 * Fetches the send-by settings for one alarm code from a device, shows them as editable rows and
 * sends the whole set back on save. onCreate turns the intent's POSITION into a one-based alarm
 * code and sends a GetSendby request. A successful reply replaces m_mapLabel and rebuilds the rows
 * from the display labels. Edits come back through the adapter callback into m_mapLabel, and the
 * save button sends that map as SetSendby. changeState switches between the spinner and the save
 * button while a request is outstanding.
 */
package com.miledor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单个警号的信息
 *
 */
public class SettingSingleAlarmInfoActivity extends MaBaseActivity{
	private AdapterXmlParam m_adapterSetting;
	private List<StructXmlParam> m_listStructXmlParam;
	/**
	 * mArrayDisplayLabel and m_arrayOption are parallel resource arrays: index i gives the label
	 * and its display name.
	 */
	private String[] mArrayDisplayLabel;
	private String[] m_arrayOption;
	private Button m_btnSave;	
	private Context m_context;
	private static String m_strSecondLabel = "Client",
            m_strThirdLabelSet = "SetSendby",
            m_strThirdLabelGet = "GetSendby";
	private String m_strDid,m_cid,m_tile;
	/**
	 * Null until the first successful GetSendby reply, which replaces it wholesale; the save click checks for
	 * null.
	 */
	private HashMap<String, String> m_mapLabel;
	ListView m_lvSendby;
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**
	 * Holds the one-based alarm code: onCreate adds one to POSITION, so POSITION 0 requests
	 * AlarmCode "…|1".
	 */
	private int m_position = 0;
	private boolean  m_bIsEdit = false;
	private boolean  m_bIsDestroy = false;
	/**
	 * Request map used only for the initial GetSendby request.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>(); 
	private ImageView m_ivLoadingView;
    private AnimationDrawable  m_animLoad; 
	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			if(m_bIsActivityFinished)
			    return false;
			switch (msg.what) {
			case 4660:
				changeState(0);
				StructDocument stDocument = (StructDocument)msg.obj;
				if(stDocument.getLabel() == null){
					// no label, nothing to handle
				}else if(stDocument.getLabel().equals(m_strThirdLabelGet)){
					// Only an Err result of "00" replaces the map and the rows; a failed reply
					// leaves earlier data as shown.
					HashMap<String, String> mapReply = XmlDevice.parseThird(stDocument.getDocument());				
					if(XmlDevice.getLabelResult(mapReply.get("Err")) != null) {
						if(XmlDevice.getLabelResult(mapReply.get("Err")).equals("00")){
							// The device's own reply map becomes the working copy, so save sends
							// every field the device returned, edited or not.
							m_mapLabel = mapReply;
							m_listStructXmlParam.clear();
							// Labels missing from the reply or with null values are skipped, and
							// the rest keep the device's order of the display labels.
							for(int i = 0; i < mArrayDisplayLabel.length; i++){	
								if(m_mapLabel.containsKey(mArrayDisplayLabel[i])){
									if (m_mapLabel.get(mArrayDisplayLabel[i]) != null){
										StructXmlParam structEditItem = new StructXmlParam();
										structEditItem.setXmlVal(m_mapLabel.get(mArrayDisplayLabel[i]));
										structEditItem.setXmlOptionName(m_arrayOption[i]);
										structEditItem.setXmlLabel(mArrayDisplayLabel[i]);
										m_listStructXmlParam.add(structEditItem);	
									}	
								}
										
							}							
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
						}		
					}
					// The save button appears after any GetSendby reply, successful or not.
					m_btnSave.setVisibility(View.VISIBLE);
						
				}else if(stDocument.getLabel().equals(m_strThirdLabelSet)){
					// The SetSendby reply only produces a result toast; no rows change.
					XmlDevice.showXmlResultToastTips(stDocument);
				}				
				break;
			case 12287:
				changeState(0);
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_context = this;					

		if(MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV){
			m_strDid = this.getIntent().getStringExtra("IT_DID");
		}else{
			m_strDid = MaApplication.getLoginDid();					
		}

		Intent intent = getIntent();
		m_tile = intent.getStringExtra("TITLE");
		m_cid = intent.getStringExtra("CID");
		m_position = intent.getIntExtra("POSITION", 0);
		// Converts the zero-based list position into the one-based alarm code used in the request.
		m_position++;
		setContentView(R.layout.activity_module_list_para);
		
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(m_tile);

		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();

		mArrayDisplayLabel = this.getResources().getStringArray(R.array.GetSendbyDisplayLabel);	
		m_arrayOption = this.getResources().getStringArray(R.array.GetSendbyOption);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvSendby = (ListView) findViewById(R.id.lv_setting_system);

		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSendby.setAdapter(m_adapterSetting);
		
		// Code 0 reports a row edit: the new value is stored in m_mapLabel under that row's label,
		// so the next save includes it.
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			
			@Override
			public void onVideoCallBack(int nWhat, int s32Position, String strVal) {
				switch (nWhat) {
				case 0:
					m_mapLabel.put(m_listStructXmlParam.get(s32Position).getXmlLabel(), strVal);
					break;
				default:
					break;
				}		
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_mapLabel != null){
					// Sends the full working map, with keys taken from GetSendbyLabel, then hides
					// save until the reply arrives.
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel,R.array.GetSendbyLabel);
					changeState(1);
				}			
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  NetManageAll.getSingleton().registerHandler(null);
				  m_bIsActivityFinished = true;
				  finish();	
				  overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out); 
			}
			
		});
		
		m_editMapLabel.clear();
		// The AlarmCode value is a prefixed string ending in the one-based code after the '|'.
		m_editMapLabel.put("AlarmCode", "S32,1,32|" + m_position);
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetSendby", m_editMapLabel,R.array.GetSendbyLabel);

		changeState(1);
	}
	
	/**
	 * State 0 hides the spinner and shows save. State 1 hides save and shows the spinner, so no
	 * second save can be sent while a reply is pending.
	 */
	private void changeState(int state){
		switch (state) {
		case 0:
            m_animLoad.stop();
            m_ivLoadingView.setVisibility(View.INVISIBLE);
            m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_btnSave.setVisibility(View.INVISIBLE);
			m_ivLoadingView.setVisibility(View.VISIBLE);
    		m_animLoad.start();
			break;
		}	
	}
	@Override
	protected void onDestroy() {
		m_bIsDestroy = true;
		super.onDestroy();
	}

}
