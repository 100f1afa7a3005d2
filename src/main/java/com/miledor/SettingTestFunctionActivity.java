/*
 * Shows a device's test-mode screen: a fixed four-row list whose first two rows ask for
 * confirmation and then send a "SetTestMode" request, and whose last row shows the GSM status read
 * from the device. The device id is resolved in onCreate, and every request goes through
 * NetManageAll with m_handler as the reply target. m_handler tells replies apart by their document
 * label, shows success or failure toasts, and writes the status text into the list. The back
 * button unregisters the handler and sets m_bIsActivityFinished so late replies are dropped.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingTestFunctionActivity extends MaBaseActivity
{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	private ListView m_lvSettingCenter ;
	
	private boolean m_bIsDestroy = false ; 
	
	/**
	 * The adapter renders m_listStructXmlParam directly, so the handler edits an item in that list
	 * and then calls notifyDataSetChanged to refresh the row.
	 */
	MaSimpleEditAdapter m_simpleTextAdapter ; 
	private List<StructEditItem> m_listStructXmlParam ;
	
    /**
     * One map is shared by every request from this screen: it goes out empty with the first status
     * query, and each dialog confirmation clears it and refills it with a single "Stat" entry.
     */
    private HashMap<String,String> m_editMapLabel = new HashMap<String, String>();
	
	private String m_strDid ;
	
	private Context m_context ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		m_context = this ;
		
		// Multi-device builds take the target id from the "IT_DID" intent extra; otherwise the id
		// of the logged-in device is used.
		if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
		{
			m_strDid = getIntent().getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		
		setContentView(R.layout.activity_module_list_para);
		
		final TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_test)); 
		
		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);

		// Test mode entries: enter / clear
		m_listStructXmlParam = new ArrayList<StructEditItem>();
		
		// Row order matters: positions 0 and 1 are matched by the click switch, and index 3 is the
		// GSM row the handler fills in, so inserting a row here shifts both.
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_default_enter_test) ,null , 13));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_default_clear_test) ,null , 13));
		
		// Separator and GSM status
		m_listStructXmlParam.add(new StructEditItem("" ,"" , 4));
		// Starts with null content; the "GetGsmSta" reply sets its text through get(3).
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_default_gsm_status) ,null , 1));
		
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
		// Rows are display-only; the only actions come from the item click listener below.
		m_simpleTextAdapter.setContentEditMode(false);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) 
			{
				// Only positions 0 and 1 react; the separator at 2 and the status row at 3 fall
				// through to default and do nothing.
				switch (s32Position)
				{
				case 0:
					// DefaultTestMode -- Enter
					showUserDialog(0);
					break;
				case 1:
					// DefaultTestMode -- Clear
					showUserDialog(1); 
					break;

				default:
					break;
				}
			}
		});
		
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
                // Detaching the handler and setting the finished flag before finish() make any
                // reply that arrives during the exit animation a no-op in m_handler.
                NetManageAll.getSingleton().registerHandler(null);
                
                m_bIsActivityFinished = true;
                
                finish();
                overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out); 
            }
        });		
        
        // Queries the GSM status once on creation, asking for the "Status" key; the reply comes
        // back to m_handler labelled "GetGsmSta" and fills row 3.
        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetGsmSta",m_editMapLabel ,new String[]{"Status"});
	}
	
	/**
	 * Builds and shows a confirmation dialog for Type 0 (enter) or 1 (clear); the request is sent
	 * only from the decided button, with Type picking "BOL|T" or "BOL|F" as the "Stat" value.
	 */
	public void showUserDialog(int Type)
	{
	    final CustomDialog.Builder m_dialogBuilder = new CustomDialog.Builder(this);
        m_dialogBuilder.setTitle(R.string.all_tips);
        
        // Any Type other than 0 or 1 leaves the dialog without a message, and confirming it sends
        // nothing because the switch below reaches default.
        if (Type == 0)
        {
            m_dialogBuilder.setMessage(getString(R.string.setting_default_enter_test) + "?"); 
        }
        else if (Type == 1)
        {
            m_dialogBuilder.setMessage(getString(R.string.setting_default_clear_test) + "?"); 
        }
        
        // The positive slot carries the cancel label and only closes the dialog; the action lives
        // on the negative slot, which carries the decided label.
        m_dialogBuilder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,int s32WhichButton) {
                dialog.cancel();
            }
        });
        m_dialogBuilder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() 
        {

            @Override
            public void onClick(DialogInterface dialog,int s32WhichButton) 
            {
                dialog.cancel();
                
                switch(Type)
                {
                    case 0:
                        // EnterSetMode
                        m_editMapLabel.clear();
                        m_editMapLabel.put("Stat", "BOL|T");
                        
                        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "SetTestMode" ,m_editMapLabel ,new String[]{"Stat"});
                        break; 
                    case 1:
                        // ClearSetMode
                        m_editMapLabel.clear();
                        m_editMapLabel.put("Stat", "BOL|F");
                        
                        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "SetTestMode" ,m_editMapLabel ,new String[]{"Stat"});
                        break;
                    default:
                        break; 
                }
            }
        });
 
        final CustomDialog dialog = m_dialogBuilder.create();
        dialog.show();
	}
	
	
	@Override
	protected void onDestroy() 
	{
		m_bIsDestroy = true;
		
        super.onDestroy();
	}
	
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            
            // After the back button, every reply is ignored, so no toast or list update reaches a
            // finishing screen.
            if(m_bIsActivityFinished)
            {
                return false;
            }
           
            switch(msg.what)
            {
                // Replies arriving as 4660 carry a StructDocument in msg.obj, and its label says
                // which request answered.
                case 4660:
                {
                    StructDocument stDocument = (StructDocument)msg.obj;
                    HashMap<String, String> mapLabel ; 
                    
                    if (stDocument.getLabel() != null)
                    {
                        if (stDocument.getLabel().equals("SetTestMode"))
                        {
                            // SetTestMode result
                            mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            // A success toast appears only when the "Err" result is "00"; a
                            // missing or different result falls through to the failure toast
                            // below.
                            if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null)
                            {
                                if (XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
                                {                                      
                                    Toast.makeText(SettingTestFunctionActivity.this, getString(R.string.all_ctrl_success), Toast.LENGTH_SHORT).show();
                                    return false; 
                                } 
                            }
                            
                            Toast.makeText(SettingTestFunctionActivity.this, getString(R.string.all_ctrl_fail), Toast.LENGTH_SHORT).show();
                        }
                        else if (stDocument.getLabel().equals("GetGsmSta"))
                        {
                            mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null)
                            {
                                if (XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
                                {       
                                	// On success without a "Status" key the row stays unchanged
                                	// and no toast appears.
                                	if (mapLabel.containsKey("Status"))
                                	{
                                		m_listStructXmlParam.get(3).setContent(XmlDevice.getLabelResult(mapLabel.get("Status")));
                                		m_simpleTextAdapter.notifyDataSetChanged();
                                	}
                                    
                                    return false; 
                                } 
                            }
                            
                            Toast.makeText(SettingTestFunctionActivity.this, getString(R.string.all_ctrl_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break; 
                // The code shows the network-timeout toast for 12287, whichever request was
                // pending.
                case 12287:
                {
                	Toast.makeText(SettingTestFunctionActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
                }
                break;

                default:
                    break;
            }
            
            // Every path returns false, including the early returns after success.
            return false;
        }
    });
}
