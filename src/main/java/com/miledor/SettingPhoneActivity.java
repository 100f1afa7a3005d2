/*
 * Loads a device's phone-number list over the network and lets the user change one entry at a
 * time, sending each change straight back to the device. onCreate works out the device id, binds
 * m_listStructXmlParam to the list view, sends a GetPhone request for offset 0 and enters the
 * waiting state. m_handler receives the replies: a GetPhone reply rebuilds the rows from the
 * reply's string list and its labelled fields, and a SetPhone reply only shows a toast. Tapping an
 * editable row opens MaEditParaActivity with the row position as the request code, and
 * onActivityResult turns the returned value into a SetPhone request. changeState pairs the loading
 * spinner with a 15-second timer that posts a timeout message unless a reply ends the wait first.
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
import android.widget.AdapterView;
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
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 电话列表
 *
 */
public class SettingPhoneActivity extends MaBaseActivity{
	/**
	 * Replaced by the parse of each GetPhone reply; the handler reads its string list and label
	 * map.
	 */
	private StructMuxData mMuxData;
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_simpleTextAdapter;
	private ListView m_lvSettingPhone;
	/**
	 * Parallel arrays from resources: m_arrayOption[i] is the display name for the field labelled
	 * m_arrayLabel[i].
	 */
	private String[] m_arrayOption,m_arrayLabel;
	/**
	 * These labels are used both to build requests and to route replies by the label of the
	 * returned document.
	 */
	private static String m_strSecondLabel = "Client",
			              m_strThirdLabelSet = "SetPhone",
			              m_strThirdLabelGet = "GetPhone";
	private Button m_btnSave;
	private Context m_context;
	private String m_strDid;
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    private ImageView m_ivLoadingView;
    private AnimationDrawable  m_animLoad; 
    private Timer m_timer;
	private TimerTask m_task;
	/**
	 * 0 means idle and 1 means a request is outstanding; the timer task reads it on the timer
	 * thread.
	 */
	private int m_state = 0;
	/**
	 * m_isRecvFinshed stays false until the first GetPhone reply is shown, so later replies clear
	 * the list before adding rows instead of appending duplicates.
	 */
	private boolean  m_bIsDestroy = false,m_isRecvFinshed;
	/**
	 * m_editMapLabel is a reused request map: every sender clears it before filling it, so no key
	 * from an earlier request leaks into the next.
	 */
	private HashMap<String, String> m_mapLabel,m_editMapLabel = new HashMap<String, String>(); 
	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));	
			// After the back button or onDestroy sets the flag, late replies are dropped without
			// touching the views.
			if(m_bIsActivityFinished)
			    return false;
			switch (msg.what) {
			case 4660:
				// Ending the wait first also cancels the timer, so a reply that arrives in time
				// never leads to a timeout toast.
				changeState(0);
				StructDocument stDocument = (StructDocument)msg.obj;
				if(stDocument.getLabel() == null){
					// no label, nothing to handle
				}else if(stDocument.getLabel().equals(m_strThirdLabelGet)){					
					// The reply is parsed under the Client/GetPhone labels, and the result
					// replaces mMuxData.
					mMuxData = XmlDevice.parseMuxDataThird(stDocument.getDocument(), m_strSecondLabel, m_strThirdLabelGet);

					if(m_isRecvFinshed){
						m_listStructXmlParam.clear();
					}
					if(null != mMuxData.getMuxList()){
						StructMuxList stTmpList = mMuxData.getMuxList();
						
						int i;
						// Phone numbers are added before any labelled field, so number k sits at
						// list position k. For example, the third string becomes the row named
						// phone_telnum + "3:" with selection position 2.
						for(i = 0 ; i < stTmpList.getStringData().size(); i++){
							StructXmlParam structEditItem = new StructXmlParam();						
							structEditItem.setXmlVal(stTmpList.getStringData().get(i));	
							structEditItem.setXmlOptionName(getString(R.string.phone_telnum) + (i+1) +":");							
							structEditItem.setSelPosition(i);
							structEditItem.setXmlLabel("Num");	
							m_listStructXmlParam.add(structEditItem);			
						}
							
						if(null != mMuxData.getMapLabel()){
							m_mapLabel = mMuxData.getMapLabel();
							
							// Labelled fields are added only when the Err result is "00"; any
							// other result leaves just the number rows.
							if(XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null) {
								if(XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")){
									// Walks the label array in order, skipping labels that are
									// absent or null, so each added row still takes its option
									// name from the same index i.
									for(i = 0; i < m_arrayLabel.length; i++){	
										if(m_mapLabel.containsKey(m_arrayLabel[i])){
											if (m_mapLabel.get(m_arrayLabel[i]) != null){
												StructXmlParam structEditItem = new StructXmlParam();
												structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
												structEditItem.setXmlOptionName(m_arrayOption[i]);
												structEditItem.setXmlLabel(m_arrayLabel[i]);
												m_listStructXmlParam.add(structEditItem);
											}	
										}										
									}							
								}	
							}
								
						}
						m_simpleTextAdapter.notifyDataSetChanged();		
						m_isRecvFinshed = true;
					}else{
						// A reply without a string list adds no rows and keeps the save button
						// hidden.
						m_btnSave.setVisibility(View.INVISIBLE);
					}
						
				}else if(stDocument.getLabel().equals(m_strThirdLabelSet)){
					HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					
					// A missing Err result counts as a failure.
					if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null
							&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")){
						UiUtil.showToastTips(R.string.all_ctrl_success);						
					}else{
						UiUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;
			// Posted by the timer task in changeState when no reply ended the wait within 15
			// seconds.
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
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_context = this;				
				
		// Multi-device builds take the device id from the launching intent, and other builds use
		// the logged-in device.
		if(MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV){
			m_strDid = this.getIntent().getStringExtra("IT_DID");
		}else{
			m_strDid = MaApplication.getLoginDid();					
		}
		
		setContentView(R.layout.activity_module_list_para);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_phone));
		
    	
    	m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
    	m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
    	// The loading image's background is the frame animation that changeState starts and stops.
    	m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();

    	m_lvSettingPhone = (ListView) findViewById(R.id.lv_setting_system);
    	
    	mMuxData = new StructMuxData();
    	m_listStructXmlParam = new ArrayList<StructXmlParam>();
    	m_mapLabel = new HashMap<String, String>();
    	
    	m_simpleTextAdapter = new AdapterXmlParam(this, m_listStructXmlParam);
    	m_simpleTextAdapter.setIsNumberPage(true);
		m_lvSettingPhone.setAdapter(m_simpleTextAdapter);
		
		m_lvSettingPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
                int s32Position = position;
                // Only rows of type 1 open the editor. The row position becomes the request code,
                // which is how onActivityResult finds the row to update.
                if (m_listStructXmlParam.get(s32Position).getType() == 1) {
                	Intent intent = new Intent();
                	intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getXmlOptionName());
                	intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
					intent.setClass(SettingPhoneActivity.this, MaEditParaActivity.class);
					startActivityForResult(intent, s32Position);
					return;
				}
            }
        });
		m_btnSave = (Button)findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  // Unregistering before finish stops the network manager from delivering further
				  // replies to this handler.
				  NetManageAll.getSingleton().registerHandler(null);
				  m_bIsActivityFinished = true;
				  finish();	
				  overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out); 
			}
		});
		m_arrayOption = this.getResources().getStringArray(R.array.GetPhoneOption);
		m_arrayLabel = this.getResources().getStringArray(R.array.DisplayGetPhoneLabel);
		// The request goes out before the waiting state starts; m_isRecvFinshed is false, so the
		// first reply appends to the empty list.
		getPhone(0);		
		changeState(1);
		m_isRecvFinshed = false;
	}
	
	/**
	 * Asks the device for its phone list starting at s32Pos. The Offset value is a prefixed string
	 * with the position after the '|'. The reply comes back to m_handler.
	 */
	private void getPhone(int s32Pos) {
		if(m_editMapLabel != null){
			m_editMapLabel.clear();
			m_editMapLabel.put("Offset",  "S32,0,255|" + s32Pos);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel,R.array.GetPhoneLabel);
		
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit changes nothing, and requestCode is the index of the edited row.
		if(resultCode == RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			// The edit is mirrored into m_mapLabel under the row's label so the map matches what
			// is shown.
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);
			m_simpleTextAdapter.notifyDataSetChanged();
			// A RepeatCnt row sends only Type and RepeatCnt. Any other row is treated as a number
			// and sends Pos = requestCode, so editing the row at position 1 sends a Pos ending in
			// "|1".
			if(m_listStructXmlParam.get(requestCode).getXmlLabel().equals("RepeatCnt")){
				m_editMapLabel.clear();
				m_editMapLabel.put("Type", "TYP,F|0");
				m_editMapLabel.put("RepeatCnt", strPara);
				// The key array passed here gives the order of the fields in the request.
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_editMapLabel,new String[]{"Type","RepeatCnt"});				
				changeState(1);
			}else{
				m_editMapLabel.clear();
				m_editMapLabel.put("Type", "TYP,L|1");
				m_editMapLabel.put("Pos",  "S32,0,255|" + requestCode);
				m_editMapLabel.put("Num", strPara);
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_editMapLabel,new String[]{"Type","Pos","Num"});
				changeState(1);
			}
		}
    }
	
	/**
	 * State 0 ends the wait, stopping the spinner and cancelling the timer. State 1 starts a
	 * single one-shot 15000 ms timer only when not already waiting, so repeated calls never stack
	 * timers. The task checks m_state again before posting the timeout.
	 */
	private void changeState(int state){
		switch (state) {
		case 0:
			m_state = 0;
            if (m_timer != null) {
            	m_timer.cancel();
            }
            if (m_timer != null) {
            	m_timer.cancel();
            }
            m_animLoad.stop();
            m_ivLoadingView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			if(m_state != 1){
				m_state = 1;
				m_ivLoadingView.setVisibility(View.VISIBLE);
	    		m_animLoad.start();
	    		m_timer = new Timer();
				m_task = new TimerTask() { 
		            public void run() { 
		            	if(m_state == 1){
		            		m_handler.sendEmptyMessage(12287);
		            	}   	
		            } 
		        };  
		        m_timer.schedule(m_task, 15000);
			}
			break;
		}	
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the timer, removes queued handler messages and unregisters from the network
		// manager, so nothing reaches the views after destruction.
		m_bIsDestroy = true;
		m_bIsActivityFinished = true;
		if (m_timer != null) {
			m_timer.cancel();
		}
		m_handler.removeCallbacksAndMessages(null);
		NetManageAll.getSingleton().registerHandler(null);
		super.onDestroy();
	}
	
	
}
