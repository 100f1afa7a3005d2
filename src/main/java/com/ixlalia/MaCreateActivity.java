/*
 * Lets the user create or edit one stored account entry of the connection type given by the
 * "ACCOUNT_TYPE" extra, and writes it to the account table of MaDataBase on save. onCreate builds
 * the form and shows or hides fields per type. It then fills them either from the stored row named
 * by "ACCOUNT_EDIT" or from per-type defaults. For the quick-add type, a search panel lets
 * NetManageAll run an online-device search; the reply reaches m_handler, processGetDev fills the
 * list, and tapping a row copies its Did into the UID field. A Wi-Fi multicast lock is acquired in
 * onResume and released in onStop.
 */
package com.ixlalia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.CallBackListener;
import com.tech.custom.pullableview.PullToRefreshLayout;
import com.tech.struct.StructAccountInfo;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaCreateActivity extends Activity
{
	private Context m_context;
	// 0 local, 1 platform, 2 p2p, 3 multicast, 4 quick add
	private int m_s32Type = 0;
	/**
	 * Row id of the account being edited, from the "ACCOUNT_EDIT" extra; any value above zero puts
	 * the screen in edit mode, where save updates that row instead of inserting a new one.
	 */
	private int m_s32Id;
	/**
	 * Set only for type 4, from the "IT_DID" and "PSW" extras, and used once to prefill the UID
	 * and password fields.
	 */
	private String m_strId;
	private String m_strPsw;
	private EditText m_edtAccount; 
	private EditText m_edtId; 
	private EditText m_edtPsw; 
	private EditText m_edtIp; 
	private EditText m_edtPort; 
	private EditText m_edtUid; 
	private MaDataBase m_DataBase;
	/**
	 * Detail dialog built by showInfoDialog; each call replaces it, and its close button dismisses
	 * whichever dialog is current.
	 */
	private Dialog m_winDialog;
	private LoadingDialog m_dialogWait = null;
	/**
	 * Parallel to m_arrayOption: entry i is a map key to look up, and m_arrayOption[i] is the name
	 * shown beside it, so m_arrayOption must be at least as long as this array.
	 */
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	
	private PullToRefreshLayout m_pullLayout;
	private LinearLayout layout_search;
	private ScrollView m_layoutEdit = null;
    private ListView m_lvList;
    /**
     * Rows backing the main list adapter; processGetDev clears and rebuilds it from each search
     * reply.
     */
    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterSetting;
    /**
     * Device maps kept in the same order as the visible rows, so a row position indexes straight
     * into this list.
     */
    private StructMuxList m_mutlHashMapList = new StructMuxList();
 	/**
 	 * True from the start of a search until m_handler handles its reply; pull-to-refresh checks it
 	 * so that a second search is not started while one is pending.
 	 */
 	private boolean m_bIsRefreshing = false;

	/**
	 * Created in onCreate, so it exists before the first onResume tries to acquire it.
	 */
	private WifiManager.MulticastLock m_lock;
    
    View.OnClickListener m_clickListener  = new View.OnClickListener() {
  		
  		@Override
  		public void onClick(View view) {
  			int resId = view.getId();
  			switch(resId)
  			{
  			case R.id.btn_back:
  				finish();
  	    		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);  
  				break;
  			// Hands over to the scan screen as a new quick-add account (type 4, edit id 0) and
  			// finishes this screen, so this form is left without saving.
  			case R.id.layout_code_scan:
    			Intent intent = new Intent(MaCreateActivity.this, MaMipcaCaptureActivity.class);
    			intent.putExtra("FROM_ACTIVITY", 0);
    			intent.putExtra("ACCOUNT_EDIT", 0);
    			intent.putExtra("ACCOUNT_TYPE", 4);
    			startActivity(intent);
  	    		finish();
  	    		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);  
  				break;
  			case R.id.btn_save:
  				{
  					// Builds the record from the current field text whatever the type, so fields
  					// hidden for this type are still saved with whatever text they hold.
  					StructAccountInfo stAccountInfo = new StructAccountInfo();
  					stAccountInfo.setAccount(m_edtAccount.getText().toString());
  					stAccountInfo.setId(m_edtId.getText().toString());
  					stAccountInfo.setPsw(m_edtPsw.getText().toString());
  					stAccountInfo.setRemember(1);
  					stAccountInfo.setType(m_s32Type);
  					stAccountInfo.setIp(m_edtIp.getText().toString());
  					// Empty or unparsable port text stores 0; for example "80a", or "99999999999",
  					// which is beyond int range, makes Integer.valueOf throw, and the catch stores
  					// 0.
  					if(m_edtPort.getText().toString().equals(""))
  						stAccountInfo.setPort(0);
  					else
  					{
  						try
  						{
  							stAccountInfo.setPort(Integer.valueOf(m_edtPort.getText().toString()));
  						}
  						catch(NumberFormatException e)
  						{
  							stAccountInfo.setPort(0);
  						}
  					}
  					stAccountInfo.setUid(m_edtUid.getText().toString());
  					if(m_s32Id > 0)
  					{
  						m_DataBase.updateAccountData(m_s32Id, stAccountInfo);
  					}
  					else
  					{
  						m_DataBase.insertAccountData(stAccountInfo);
  					}
  					// Only a platform account remembers its IP in preferences, and getCmsIp later
  					// prefills the next new platform account with it.
  					if(m_s32Type == 1)
  			  		{
  		  				SaveCmsIp(m_edtIp.getText().toString());  		   		
  		  			}
  					finish();
  		    		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);  
  				}
	    		break;
			// Swaps the edit form for the search panel and starts a search whose reply goes to
			// m_handler; the wait dialog stays up until that reply is handled. Unlike
			// pull-to-refresh, this path does not check m_bIsRefreshing first.
			case R.id.layout_search_dev:
				layout_search.setVisibility(View.VISIBLE);
	        	m_layoutEdit.setVisibility(View.GONE);
	        	NetManageAll.getSingleton().startSearchInfo(m_handler);
				m_bIsRefreshing = true;
				m_dialogWait.show();
				break;
			// Only the panels and the wait dialog change here; no call reaches NetManageAll, so a
			// pending reply can still update the list later.
			case R.id.layout_cancel_search:
				layout_search.setVisibility(View.GONE);
		    	m_layoutEdit.setVisibility(View.VISIBLE);
				if(m_dialogWait != null)
					if(m_dialogWait.isShowing())
						m_dialogWait.dismiss();
					break;
					
  			default:
  				break;
  			}
  			
  		}
  	};
  	
    /**
     * A pull starts a search only when none is pending; m_handler ends the pull animation with
     * refreshFinish once the reply arrives.
     */
    PullToRefreshLayout.OnRefreshListener onRefreshListerner = new PullToRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			if(!m_bIsRefreshing)
			{
				NetManageAll.getSingleton().startSearchInfo(m_handler);
				m_bIsRefreshing = true;
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	m_context = this;
    	setContentView(R.layout.activity_ma_create);
        m_lvList = (ListView) findViewById(R.id.lv_list);
        
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        // The adapter starts on the same list object that processGetDev refills before calling
        // updateData.
        m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
        m_adapterSetting.setCallBackListener(new CallBackListener() {
			
			@Override
			public void onVideoCallBack(int s32What, int s32Position, String strEnable) {
				// Callback code 3 from a row opens the detail dialog for that device; every other
				// code is ignored.
				switch (s32What)
				{
				case 3:
					// Positions index the shown search result kept in m_mutlHashMapList; a position
					// past its end is ignored.
					if(s32Position < m_mutlHashMapList.getLabelData().size())
					{
						HashMap<String, String> m_mapLabel = m_mutlHashMapList.getLabelData().get(s32Position);
		    			showInfoDialog(m_mapLabel);
					}
					break;
				default:
					break;
				}
			}
		});
        m_lvList.setAdapter(m_adapterSetting);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				// Copies the tapped device's Did, passed through XmlDevice.getStrResult, into the
				// UID field; when the map is null or has no Did value, a fixed default UID is
				// written instead. The form returns even for a position past the list end.
				if(s32Position < m_mutlHashMapList.getLabelData().size())
				{
					String strDid = "MEIA-000000-BVLKV";
					HashMap<String, String> m_mapLabel = m_mutlHashMapList.getLabelData().get(s32Position);
	    			if(m_mapLabel != null)
	    					if(m_mapLabel.containsKey("Did"))
	    						if(m_mapLabel.get("Did") != null)
	    							strDid = XmlDevice.getStrResult(m_mapLabel.get("Did"));
					m_edtUid.setText(strDid);
				}
				layout_search.setVisibility(View.GONE);
		    	m_layoutEdit.setVisibility(View.VISIBLE);
			}
        	
		});
        
        m_pullLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
  		m_pullLayout.setOnRefreshListener(onRefreshListerner);

		layout_search = ((LinearLayout) findViewById(R.id.layout_search));
    	m_layoutEdit = (ScrollView) findViewById(R.id.layout_edit);
    	// The account table is selected and created if absent before any fetch, insert or update
    	// below runs against it.
    	m_DataBase = new MaDataBase(this);
		m_DataBase.selectAccountTable(MaDataBase.TABLE_ACCOUNT);
		if(!m_DataBase.isTableExist(MaDataBase.TABLE_ACCOUNT))  
		{  		
			m_DataBase.createTable(); 
		}   

    	Intent intent = getIntent();
       	// Missing extras fall back to type 0 (local) and id 0, which means a new account.
       	m_s32Type = intent.getIntExtra("ACCOUNT_TYPE", 0);
       	m_s32Id = intent.getIntExtra("ACCOUNT_EDIT",  0);
       	
       	LinearLayout layout_account = (LinearLayout) findViewById(R.id.layout_account);
       	LinearLayout layout_id = (LinearLayout) findViewById(R.id.layout_id);
       	LinearLayout layout_psw = (LinearLayout) findViewById(R.id.layout_psw);
       	LinearLayout layout_ip = (LinearLayout) findViewById(R.id.layout_ip);
       	LinearLayout layout_port = (LinearLayout) findViewById(R.id.layout_port);
       	LinearLayout layout_uid = (LinearLayout) findViewById(R.id.layout_uid);
       	LinearLayout layout_scan = (LinearLayout) findViewById(R.id.layout_code_scan);
       	TextView tv_title = (TextView) findViewById(R.id.tv_title);
       	m_edtAccount = (EditText) findViewById(R.id.edt_account); 
       	m_edtId = (EditText) findViewById(R.id.edt_id); 
       	m_edtPsw = (EditText) findViewById(R.id.edt_psw); 
       	m_edtIp = (EditText) findViewById(R.id.edt_ip); 
       	m_edtPort = (EditText) findViewById(R.id.edt_port); 
       	m_edtUid = (EditText) findViewById(R.id.edt_uid); 
       	
		// Account and password rows are shown for every type, and each case then hides what its
		// type lacks; for example type 3 keeps only these two rows.
		layout_account.setVisibility(View.VISIBLE);
    	layout_psw.setVisibility(View.VISIBLE);
        switch(m_s32Type)
    	{
    	case 0:
    		tv_title.setText(getString(R.string.title_local));
    		layout_uid.setVisibility(View.GONE);
    		break;
    	case 1:
    		tv_title.setText(getString(R.string.title_platform));
    		layout_port.setVisibility(View.GONE);
    		layout_uid.setVisibility(View.GONE);
    		break;
    	case 2:
    		tv_title.setText(getString(R.string.title_p2p));
    		break;
    	case 3:
    		tv_title.setText(getString(R.string.title_multi));
    		layout_id.setVisibility(View.GONE);
    		layout_ip.setVisibility(View.GONE);
    		layout_port.setVisibility(View.GONE);
    		layout_uid.setVisibility(View.GONE);
    		break;
    	case 4:
    		tv_title.setText(getString(R.string.title_p2p));
    		layout_ip.setVisibility(View.GONE);
    		layout_port.setVisibility(View.GONE);
    		layout_scan.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_search_dev).setVisibility(View.VISIBLE);
    		break;
    	default:
    		break;
    	}
   

        ButtonUtil.setButtonListener(this, R.id.btn_back, m_clickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_save, m_clickListener);
        ViewUtil.setViewListener(this, R.id.layout_code_scan, m_clickListener);
        ViewUtil.setViewListener(this, R.id.layout_search_dev, m_clickListener);
        ViewUtil.setViewListener(this, R.id.layout_cancel_search, m_clickListener);
       	// Edit mode reads every field from the stored row and closes the cursor after that; the
       	// port is shown as the text of its int, so a stored 0 appears as "0".
       	if(m_s32Id > 0)
       	{
       		Cursor cursor = m_DataBase.fetchAccountData(m_s32Id);
     	   	m_edtAccount.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
     	   	m_edtId.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
     	   	m_edtPsw.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
     	   	m_edtIp.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_IP)));
     	   	m_edtPort.setText("" + cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)));
     	   	m_edtUid.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_UID)));
     	   	cursor.close();
       	}
       	else
       	{
       		// New accounts get per-type defaults; type 1 takes its IP from the value last saved by
       		// SaveCmsIp.
       		switch(m_s32Type)
           	{
           	case 0:
           		m_edtAccount.setText(getString(R.string.create_local)); 
           		m_edtIp.setText("192.168.1.188"); 
           		m_edtPort.setText("8000"); 
           		break;
           	case 1:
           		m_edtAccount.setText(getString(R.string.create_cms));
           		m_edtId.setText("");
           		m_edtIp.setText(getCmsIp()); 
           		m_edtPort.setText("7978"); 
           		layout_port.setVisibility(View.GONE);
           		layout_uid.setVisibility(View.GONE);
           		break;
           	// IP and port rows are hidden for this type but still filled, and save writes those
           	// values too.
           	case 2:
           		m_edtAccount.setText(getString(R.string.create_p2p));
           		m_edtIp.setText("203.0.113.145"); 
           		m_edtPort.setText("8800"); 
           		layout_ip.setVisibility(View.GONE);
           		layout_port.setVisibility(View.GONE);
           		m_edtUid.setText("Dl100123C013B4B"); 
           		tv_title.setText(getString(R.string.title_p2p));
           		break;
           	case 3:
        		tv_title.setText(getString(R.string.title_multi));
        		layout_id.setVisibility(View.GONE);
        		layout_ip.setVisibility(View.GONE);
        		layout_port.setVisibility(View.GONE);
        		layout_uid.setVisibility(View.GONE);
        		break;
           	case 4:
    			m_strId = intent.getStringExtra("IT_DID");
    			m_strPsw = intent.getStringExtra("PSW");

           		m_edtAccount.setText(getString(R.string.create_p2p));
        		tv_title.setText(getString(R.string.title_p2p));
        		layout_id.setVisibility(View.VISIBLE);
        		layout_ip.setVisibility(View.GONE);
        		layout_port.setVisibility(View.GONE);
        		// A non-empty "IT_DID" extra prefills both UID and password from the caller;
        		// otherwise a fixed default UID is shown and the password field keeps its text.
        		if(m_strId != null && !m_strId.equals(""))
        		{
        			m_edtPsw.setText(m_strPsw);
        			m_edtUid.setText(m_strId); 
        		}
        		else
        			m_edtUid.setText("MEIA-000364-DFDLU"); 
          		break;
           	default:
           		break;
           	}
       	}
        // Loaded before any search can run, since showInfoDialog indexes both arrays for each
        // reply row.
        m_arrayLabel = getResources().getStringArray(R.array.SearchIpcInfoLabel);
        m_arrayOption = getResources().getStringArray(R.array.SearchIpcInfoLabelOption);

    	// Created before the search button can be used, because that button shows this dialog
    	// without a null check.
    	m_dialogWait = new LoadingDialog(MaCreateActivity.this);  
    	m_dialogWait.setText(getString(R.string.all_please_wait));
    	m_lock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createMulticastLock("SmartHomeLock");

        // Registers m_handler to receive replies, then initializes and starts the shared network
        // manager that both search paths call into.
        NetManageAll.getSingleton().registerHandler(m_handler);
        NetManageAll.getSingleton().init();
        NetManageAll.getSingleton().startRun();
    }
    
    /**
     * Writes the IP under "MA_CMS_IP" in the application's private preferences; commit writes
     * synchronously before returning.
     */
    public void SaveCmsIp(String Ip)
    {		
		SharedPreferences info = getSharedPreferences(MaApplication.getPreferencesName(), MODE_PRIVATE);	
		SharedPreferences.Editor editor = info.edit();		
		editor.putString("MA_CMS_IP", Ip);		
		editor.commit();
    }
    
    /**
     * Returns the IP saved by SaveCmsIp, or a fixed default when none has been saved yet.
     */
    public String getCmsIp()
	{
		SharedPreferences info = getSharedPreferences(MaApplication.getPreferencesName(), MODE_PRIVATE);
		return info.getString("MA_CMS_IP", "203.0.113.195");
	}
    
    /**
     * Adds a row for each label in m_arrayLabel that the map holds with a non-null value, in array
     * order; a device map with values for only two labels yields a two-row dialog. The dialog
     * ignores touches outside it and closes only through its button.
     */
    private void showInfoDialog(HashMap<String, String> m_mapLabel)
    {
	    View view = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_listview_bg_grey, null);
	    
	    TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
	    ListView listview = (ListView) view.findViewById(R.id.listview);
	    Button btnClose = (Button) view.findViewById(R.id.btn_cancel);

	    btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});

		List<StructXmlParam> m_listStructXmlParam = new ArrayList<StructXmlParam>();
        StructXmlParam structEditItem;
        for(int i  = 0; i < m_arrayLabel.length; i++)
        {
        	if(m_mapLabel.containsKey(m_arrayLabel[i]))
        		if(m_mapLabel.get(m_arrayLabel[i]) != null)
        		{
			        structEditItem = new StructXmlParam();
			        structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));//data    	        
			        structEditItem.setXmlOptionName(m_arrayOption[i]);//left
			        structEditItem.setXmlLabel(m_arrayLabel[i]);//label
			        structEditItem.setDisplayType(101);
			        m_listStructXmlParam.add(structEditItem);
        		}
        }
        AdapterXmlParam adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
        listview.setAdapter(adapterSetting);
       	m_winDialog = new Dialog(m_context, R.style.DialogBase);
       	m_winDialog.setContentView(view);
       	m_winDialog.setCanceledOnTouchOutside(false);
       	m_winDialog.show();
    }
    
	/**
	 * Created as a field of the activity, so it runs on the main thread and may touch views
	 * directly. Only the online-device reply labelled "SdOnlineDev" is handled; a reply under this
	 * code with any other label is dropped and leaves m_bIsRefreshing set.
	 */
	Handler m_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			// online device search result
			case 4660:
				StructDocument stDocument = (StructDocument)msg.obj;
				if(stDocument.getLabel() != null && stDocument.getLabel() != null)
					if(stDocument.getLabel().equals("SdOnlineDev"))
					{
						if(m_dialogWait != null)
							if(m_dialogWait.isShowing())
								m_dialogWait.dismiss();
						// The flag is cleared and the pull animation ended before parsing, so a
						// reply that parses to null still lets a new search start.
						m_bIsRefreshing = false;
						m_pullLayout.refreshFinish(0);
						processGetDev(stDocument);
					}

				break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Parses the reply document for "SdOnlineDev" entries under "Ndk"; a null result leaves the
	 * previous list and rows unchanged.
	 */
	private void processGetDev(StructDocument stDocument)
	{
		StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(stDocument.getDocument(), "Ndk", "SdOnlineDev");
		if(stMutilList != null)
		{
			// The visible list keeps only entries with a non-null Did, and so does the list clicks index.
			m_listStructXmlParam.clear();
			m_mutlHashMapList.getLabelData().clear();
			// Entries without a Did value are dropped from both lists together; for example, five
			// parsed entries of which two lack a Did give three rows, positions 0 to 2, each
			// indexing the matching map.
			for(int i = 0; i < stMutilList.getLabelData().size(); i++)
			{
				HashMap<String, String> m_mapLabel = stMutilList.getLabelData().get(i);
       			StructXmlParam structEditItem = new StructXmlParam();
      			if(m_mapLabel.containsKey("Did"))
       				if(m_mapLabel.get("Did") != null)
       				{
				       	structEditItem.setType(26);
				        structEditItem.setMapLabel(m_mapLabel);
				        m_listStructXmlParam.add(structEditItem);
				        m_mutlHashMapList.getLabelData().add(m_mapLabel);
       				}
			}
			// Total and offset are copied from the parsed result as is, so they may count entries
			// that were dropped for lacking a Did.
			m_mutlHashMapList.setTotal(stMutilList.getTotal());
			m_mutlHashMapList.setOffset(stMutilList.getOffset());

			m_adapterSetting.updateData(m_listStructXmlParam);
		}
	}
    
    /**
     * A MulticastLock is reference-counted by default, so the isHeld check keeps repeated resumes
     * from stacking acquires that a single release in onStop would not undo.
     */
    @Override
	protected void onResume() {
		super.onResume();
		if(m_lock != null)
			if(m_lock.isHeld() == false)
				m_lock.acquire();
	}

	/**
	 * Releases the lock whenever the screen leaves view; the next onResume acquires it again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(m_lock != null)
			if(m_lock.isHeld())
				m_lock.release();
	}

}
