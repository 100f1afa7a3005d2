/*
 * Shows a device's center network settings and lets the user edit and save them. onCreate picks
 * the device id, binds m_listStructXmlParam to the list through AdapterXmlParam, and sends a
 * "GetServ" query through the NetManageAll singleton with m_handler as the reply target. A
 * successful reply becomes m_mapLabel and is turned into one list row per label found. Edits from
 * the adapter callback and from MaEditParaActivity results are written into m_mapLabel, and the
 * save button sends that map as "SetServ". changeState swaps the save button for a loading
 * animation while a request is pending.
 */
package com.miledor;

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
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingCenterNetActivity extends MaBaseActivity  {

	private final String TAG = "SmartMonitor_" +  getClass().getSimpleName();

	/**
	 * Interface Info.
	 */
	private static String m_strSecondLabel ="Client";
	/**
	 * The reply handler compares a reply's label with these two values to tell save replies from
	 * query replies. The initial query in onCreate spells "GetServ" literally, so that literal and
	 * this field must stay equal.
	 */
	private static String m_strThirdLabelSet ="SetServ";
	private static String m_strThirdLabelGet ="GetServ";
	
	/**
	 * View Info
	 */
	private Button		  m_btnSave;
	private ListView      m_lvSettingCenter;
	private List<StructXmlParam >   m_listStructXmlParam;
	private AdapterXmlParam m_adapterSetting;
	/**
	 * Stays false until the first successful query reply, so row taps are ignored while the list
	 * is still loading.
	 */
	private boolean			m_bIsEdit = false;
	/**
	 * Set in onDestroy so that replies arriving after the screen is gone are dropped by m_handler.
	 */
	private boolean			m_bIsDestroy = false;
	
	// empty parameter map for the initial query
	private HashMap<String,String> m_editMapLabel = new HashMap<String,String>();
	
	private Context	 	  m_context;
	private AnimationDrawable m_animLoad;
	private ImageView	  m_ivLoadingView;

	
	private String		  m_strDid;
	/**
	 * Both arrays are read with the same index when rows are built, so the option array must be at
	 * least as long as the label array.
	 */
	private String[]      m_arrayLabel,m_arrayOption;
	/**
	 * Null until a query reply with result "00" arrives, and save does nothing while it is null.
	 */
	private HashMap<String,String> m_mapLabel;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		
		// Multi-device builds take the device id from the "IT_DID" intent extra, and other builds
		// use the logged-in device.
		if(MaApplication.getVersionType()==MaApplication.VERSION_MULTI_DEV){
        	 m_strDid       = getIntent().getStringExtra("IT_DID");
        }else{
        	 m_strDid = MaApplication.getLoginDid();
        }
		setContentView(R.layout.activity_module_list_para);
		
		TextView  tvHeadTitle = (TextView)this.findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.center_net_platform));

		m_ivLoadingView  = (ImageView)this.findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
		// The cast holds only if the loading_anim resource inflates to an AnimationDrawable.
		m_animLoad       = (AnimationDrawable)m_ivLoadingView.getBackground();

		m_arrayOption    = getResources().getStringArray(R.array.GetCenterNetOption);
		// The reply handler builds rows from these labels and save sends them, while the initial
		// query below passes the resource id of GetCenterNetLabel instead.
		m_arrayLabel     = getResources().getStringArray(R.array.GetCenterNetLabelOld);
		m_listStructXmlParam = new  ArrayList<StructXmlParam >();
		m_lvSettingCenter = (ListView)this.findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam (this,m_listStructXmlParam);
		m_lvSettingCenter.setAdapter(m_adapterSetting);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int s32Position, long id) {
				// Only rows of type 1 open the text editor. The row position is used as the
				// request code so that onActivityResult can find the row again.
				if(m_bIsEdit
						&& m_listStructXmlParam.get(s32Position).getType()== 1){

							Intent intent = new Intent();
							intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getXmlOptionName());
							intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
							intent.setClass(SettingCenterNetActivity.this, MaEditParaActivity.class);
							startActivityForResult(intent,s32Position);
				}
			}
		});
		
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int s32Position, String bEnable) {
				switch (nWhat) {
				case 0:
					// Code 0 reports a new value for a row, which is stored under that row's label
					// so the next save sends it. Other codes are ignored.
					m_mapLabel.put(m_listStructXmlParam.get(s32Position).getXmlLabel(), bEnable);
					break;
                default:
				    break;
				}
			}
		});
		m_btnSave         = (Button)this.findViewById(R.id.btn_menu);
		// Hidden until a query reply arrives, because until then there is no map to save.
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(m_mapLabel!=null) {
                	
                	// Sends the whole map with the labels in m_arrayLabel under "SetServ". The
                	// reply comes back to m_handler and is shown as a toast.
                	NetManageAll.getSingleton().ReqSimpleSet(m_handler,m_strDid,m_strSecondLabel,m_strThirdLabelSet, m_mapLabel,m_arrayLabel);
                	changeState(1);
                }
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				SettingCenterNetActivity.this.finish();
				SettingCenterNetActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		// Sends an empty parameter map, since a query only needs the labels.
		NetManageAll.getSingleton().ReqSimpleSet(m_handler,m_strDid,"Client","GetServ", m_editMapLabel, R.array.GetCenterNetLabel);
		changeState(1);
	}
	
    @Override
    protected void onActivityResult(final int nRequestCode,final int nResultCode,final Intent intent)
    {
        super.onActivityResult(nRequestCode, nResultCode, intent);
        Log.d(TAG,"onActivityResult = " +nRequestCode);
        // Requests that are cancelled change nothing. For example, tapping the third row sends
        // request code 2, so row 2's value and its label in m_mapLabel are updated.
        if( nResultCode == RESULT_OK)
        {
        	String strPara = intent.getExtras().getString("PARA");
        	Log.d(TAG,"strPara = " +strPara);
        	m_listStructXmlParam.get(nRequestCode).setXmlVal(strPara);
        	m_mapLabel.put(m_listStructXmlParam.get(nRequestCode).getXmlLabel(), strPara);
   		    m_adapterSetting.notifyDataSetChanged();
        }
}

    /**
     * State 0 is idle: the animation stops and save is shown. State 1 is busy: save is hidden and
     * the animation runs. Any other value does nothing.
     */
    private void changeState(final int state) {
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

            default:
                break;
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG,"m_handler 0x"+Integer.toHexString(msg.what));
			// Returning false here does no work once onDestroy has run.
			if(m_bIsDestroy) return false;

			StructDocument stDocument = null;
			switch(msg.what)
			{
			// A device reply. Its label tells which request it answers. Code 12287 marks a network
			// timeout.
			case 4660:
                changeState(0);
				stDocument = (StructDocument)msg.obj;
				// Loading has already stopped, so a reply without a label only leaves the screen
				// idle.
				if(stDocument.getLabel()==null) break;
				if(stDocument.getLabel().equals(m_strThirdLabelGet)){
                    // A successful reply replaces the whole map, so edits made before a later
                    // reply arrives are lost. This same map is later edited in place and sent back
                    // by save.
                    HashMap<String, String> mapReply = XmlDevice.parseThird(stDocument.getDocument());    		
                    if(XmlDevice.getLabelResult(mapReply.get("Err"))!=null 
                    		&&XmlDevice.getLabelResult(mapReply.get("Err")).equals("00")){
                    	m_mapLabel = mapReply;
                    	m_listStructXmlParam.clear();
        				// Rows follow m_arrayLabel order, and labels that are absent or null are
        				// skipped. If label 1 is missing, label 2 becomes row 1, which is why each
        				// row keeps its own label and option name.
        				for(int i=0;i<m_arrayLabel.length;i++){
							if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i])!=null) {
								StructXmlParam structEditItem = new StructXmlParam();
								structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
								structEditItem.setXmlOptionName(m_arrayOption[i]);
								structEditItem.setXmlLabel(m_arrayLabel[i]);
								m_listStructXmlParam.add(structEditItem);
							}
						}
        				m_adapterSetting.notifyDataSetChanged();
        				m_bIsEdit = true;
                    }
        		    // Save is shown even after a failed query. In that case the map stays as
        		    // before, which is null on the first query.
        		    m_btnSave.setVisibility(View.VISIBLE);
				}else if(stDocument.getLabel().equals(m_strThirdLabelSet)){
				    // Shows the device's verdict on a save.
				    XmlDevice.showXmlResultToastTips(stDocument);
				}
				break;
			case 12287:
				changeState(0);
				// Stops loading and shows a timeout toast. The list keeps whatever it already
				// showed.
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;
			default:
				Log.e(TAG,"CMD = "+msg.what);
				break;
			}
			return false;
		}
	});
    
    @Override
    protected void onDestroy() {
    	// The flag is set before super.onDestroy so that every later message is ignored.
    	m_bIsDestroy = true;
		super.onDestroy();
	}
    

}
