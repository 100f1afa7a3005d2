/*
 * Offers two device reset actions, each guarded by a confirmation dialog. The list has two fixed
 * rows. Tapping a row passes its position to showUserDialog, and confirming sends a "LoadDefault"
 * request whose only parameter, ClrWlsDev, is "BOL|F" for row 0 and "BOL|T" for row 1. Replies
 * arrive on m_handler, which parses the result code and shows a success or failure toast. The
 * handler also reacts to "SetTestMode" and "GetGsmSta" replies in the same way.
 */
package com.miledor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingDefaultFactoryActivity extends MaBaseActivity  {

	
	private final String TAG = "SmartMonitor_" +  getClass().getSimpleName();

	/**
	 * Set in onDestroy so that replies arriving later are ignored.
	 */
	private boolean			m_bIsDestroy = false;
	
	// parameter map for the reset request
	private HashMap<String,String> m_editMapLabel = new HashMap<String,String>();

	/**
	 * View Info
	 */
	private List<StructEditItem >   m_listStructXmlParam;
	MaSimpleEditAdapter m_simpleTextAdapter;

	private ListView      m_lvSettingCenter;
	private Context	 	  m_context;
	
	private String		  m_strDid;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;

		// Multi-device builds read the target device from the "IT_DID" extra, and others use the
		// logged-in device.
		if(MaApplication.getVersionType()==MaApplication.VERSION_MULTI_DEV){
        	 m_strDid       = getIntent().getStringExtra("IT_DID");
        }else{
        	 m_strDid = MaApplication.getLoginDid();
        }
		setContentView(R.layout.activity_module_list_para);
		
		TextView  tvHeadTitle = (TextView)this.findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_default));

		m_lvSettingCenter = (ListView)this.findViewById(R.id.lv_setting_system);
		m_listStructXmlParam = new  ArrayList<StructEditItem >();
		// Both rows use item type 13 and have no value. Their positions, 0 and 1, are the Type
		// values showUserDialog switches on, so reordering these adds changes which request each
		// row sends.
		m_listStructXmlParam.add(new  StructEditItem(getString(R.string.setting_default_restore_all), null,13));
		m_listStructXmlParam.add(new  StructEditItem(getString(R.string.setting_default_clear_dev), null,13));
		
		m_simpleTextAdapter = new MaSimpleEditAdapter(this,m_listStructXmlParam);
  		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		
        m_lvSettingCenter.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int s32Position, long id) {
            	showUserDialog(s32Position);
            }
        });
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				SettingDefaultFactoryActivity.this.finish();
				SettingDefaultFactoryActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
	}

    /**
     * Type is the tapped row position. Values other than 0 or 1 leave the dialog without a
     * message, and confirming it sends nothing.
     */
    public void showUserDialog(final int Type) {
        CustomDialog.Builder m_dialogBuilder = new CustomDialog.Builder(this);
        m_dialogBuilder.setTitle(R.string.all_tips);
        if(Type==0){
        	m_dialogBuilder.setMessage(getString(R.string.setting_default_restore_all)+"?");
        }else if(Type==1){
        	m_dialogBuilder.setMessage(getString(R.string.setting_default_clear_dev)+"?");
        }
        // The positive button is labelled cancel and only closes the dialog. The reset is attached
        // to the negative button, labelled with all_decided.
        m_dialogBuilder.setPositiveButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int s32WhichButton) {
                        dialog.cancel();
                    }
                });
        m_dialogBuilder.setNegativeButton(R.string.all_decided,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int s32WhichButton) {
                        dialog.cancel();
                        switch(Type){
                            case  0:
                            	m_editMapLabel.clear();
                				m_editMapLabel.put("ClrWlsDev", "BOL|F");
                              	// The single-element label array names the one key in the map to
                              	// send. The reply returns to m_handler under the label
                              	// "LoadDefault".
                              	NetManageAll.getSingleton().ReqSimpleSet(m_handler,m_strDid,"Client","LoadDefault", m_editMapLabel, new String[]{"ClrWlsDev"});
                                break;
                            case  1:
                            	m_editMapLabel.clear();
                				m_editMapLabel.put("ClrWlsDev", "BOL|T");
                              	NetManageAll.getSingleton().ReqSimpleSet(m_handler,m_strDid,"Client","LoadDefault", m_editMapLabel, new String[]{"ClrWlsDev"});
                                break;
                           default:
                                break;	
                        }
                    }
                });
        m_dialogBuilder.create().show();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG,"m_handler 0x"+Integer.toHexString(msg.what));
			// Returning false does nothing after the activity is destroyed.
			if(m_bIsDestroy) return false;

			StructDocument stDocument = null;
			HashMap<String,String> mapLabel;
			switch(msg.what)
			{
			// A device reply. The parsed "Err" result decides the toast. Unlike the center
			// settings screen, there is no loading state to reset here.
			case 4660:
				stDocument = (StructDocument)msg.obj;
				if(stDocument.getLabel()==null) break;
				if(stDocument.getLabel().equals("LoadDefault")){
					mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                    // Only the result "00" counts as success. Any other result, including a null
                    // one, shows the failure toast.
                    if(XmlDevice.getLabelResult(mapLabel.get("Err"))!=null 
                    		&&XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")){
                    	Toast.makeText(SettingDefaultFactoryActivity.this, getString(R.string.all_ctrl_success),Toast.LENGTH_SHORT).show();
                    }else
                    	Toast.makeText(SettingDefaultFactoryActivity.this, getString(R.string.all_ctrl_fail),Toast.LENGTH_SHORT).show();
				}else if(stDocument.getLabel().equals("SetTestMode")){
					mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					if(XmlDevice.getLabelResult(mapLabel.get("Err"))!=null 
                    		&&XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")){
						Toast.makeText(SettingDefaultFactoryActivity.this, getString(R.string.all_ctrl_success),Toast.LENGTH_SHORT).show();
                    }
					else
                    	Toast.makeText(SettingDefaultFactoryActivity.this, getString(R.string.all_ctrl_fail),Toast.LENGTH_SHORT).show();
				}else if(stDocument.getLabel().equals("GetGsmSta")){
					mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					if(XmlDevice.getLabelResult(mapLabel.get("Err"))!=null 
                    		&&XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")){
						// On success the Status result is shown only if the reply has that key. If
						// the key is missing, nothing is shown.
						if(mapLabel.containsKey("Status"))
							UiUtil.showToastTips(XmlDevice.getLabelResult(mapLabel.get("Status")));
                    }
					else
                    	Toast.makeText(SettingDefaultFactoryActivity.this, getString(R.string.all_ctrl_fail),Toast.LENGTH_SHORT).show();
				}
				break;
			case 12287:
				// A timeout only informs the user, and the row can be tapped again to retry.
				Toast.makeText(SettingDefaultFactoryActivity.this, getString(R.string.all_network_timeout),Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return false;
		}
	});
    
    @Override
    protected void onDestroy() {
    	// Flag first, so messages dispatched after destruction are dropped.
    	m_bIsDestroy = true;
		super.onDestroy();
	}
    

}
