/*
 * Reads the GSM settings of one device, lists them as editable rows, and sends the whole set back
 * when Save is pressed. onCreate sends the GetGsmStatus query through NetManageAll, and m_handler
 * rebuilds the rows from the reply and keeps the parsed map in m_mapLabel. A row tap opens an
 * editor screen chosen by the row's type, using the row position as the request code.
 * onActivityResult writes the result into both the row and m_mapLabel, and values reported through
 * the adapter callback also land in m_mapLabel. Save sends m_mapLabel with SetGsmStatus.
 * changeState swaps the Save button for a loading animation while a request is pending.
 */
package com.miviza;

import android.content.Context;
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
import android.widget.ListView;

import com.miledor.MaEditParaActivity;
import com.miledor.SettingSimpleListActivity;
import com.miledor.SimpleBitSettingActivity;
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

public class SettingGsmActivity extends MaBaseActivity{
    
    private Context m_context;
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
    
    /**
     * Holds the values parsed from the last successful read plus any edits. Save sends it whole,
     * and it stays null until the first successful status reply.
     */
    private HashMap<String, String> m_mapLabel;//xmlLabel  values

    /**
     * Display names matched to m_arrayLabel by index: entry i titles the row built from label i.
     */
    private String[] m_arrayLabelOption;//xmlLabel  items
    
    /**
     * Keys looked up in each status reply and passed again on Save. Their order sets the order of
     * the rows.
     */
    private String[] m_arrayLabel;//xmlLabel  labels
    
    /**
     * An editor's result is written to the row at its request code, so that index must still point
     * to the same row when the result comes back.
     */
    private List<StructXmlParam> m_listStructXmlParam;
    
    private AdapterXmlParam m_adapterSetting;
    
    private ListView m_lvSettingSystem;
    
    private String m_strDid;
    
    private AnimationDrawable m_animLoad;
    
    private ImageView m_ivLoadingView;
    
    //SaveButton
    private Button m_btnSave;
    
    /**
     * Stays false until the first successful status reply, so row taps do nothing before the rows
     * hold real values.
     */
    private boolean m_bIsEdit = false;
    
    /**
     * Only used, emptied, as the value map of the status query.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    
    //第二级Label
    private String m_strSecondLabel = "Client";
    
    //设置第三级Label
    private String m_strThirdLabelSet = "SetGsmStatus";
    
    //查询第三级Label
    private String m_strThirdLabelGet = "GetGsmStatus";
    
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            // Logs every incoming message code in hex before the finished check, so replies
            // arriving after back is pressed are still logged.
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(message.what));
            if (!m_bIsActivityFinished) {
                switch (message.what) {
                    case 4660: {
                        // Any reply with this code ends the loading state and shows Save again,
                        // whatever its label or result.
                        changeState(0);
                        StructDocument stDocument = (StructDocument) message.obj;

                        if (stDocument.getLabel() != null) {
                    	    if (stDocument.getLabel().equals(m_strThirdLabelGet)){
                    		    //提取文档中的键值对
                    		    HashMap<String, String> mapReply = XmlDevice.parseThird(stDocument.getDocument());

                    		// Only Err "00" rebuilds the list. Any other result leaves the
                    		// previous rows, m_mapLabel and the edit flag unchanged.
                    		if (XmlDevice.getLabelResult(mapReply.get("Err"))!=null&&XmlDevice.getLabelResult(mapReply.get("Err")).equals("00")) {
                    			// The reply map itself becomes m_mapLabel. Later edits update it
                    			// in place, and Save sends it.
                    			m_mapLabel = mapReply;
                    			m_listStructXmlParam.clear();

                                for (int i = 0; i < m_arrayLabel.length; i++) {
                                	  
                                	
                                    // Labels that are missing from the reply or have a null value
                                    // get no row, so row positions can differ from label indices.
                                    // For example, if the second label is absent, the third label
                                    // becomes row 1.
                                    if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {
                                        StructXmlParam stEditItem = new StructXmlParam();
                                        stEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                        stEditItem.setXmlOptionName(m_arrayLabelOption[i]);
                                        stEditItem.setXmlLabel(m_arrayLabel[i]);
                                        
                                        // Only the LineLoss row gets selector names, taken from
                                        // the LineCutAlarmType array.
                                        if (m_arrayLabel[i].equals("LineLoss")) {
                                            String[] m_selectors = getResources().getStringArray(R.array.LineCutAlarmType);
                                            stEditItem.setSelectorNames(m_selectors);
                                        }
                                        m_listStructXmlParam.add(stEditItem);
                                      
                                    }
                                    
                                }
                                
                                m_adapterSetting.notifyDataSetChanged();
                                m_bIsEdit  = true;//打开这个开关，有了m_listStructXmlParam,有了m_bIsEdit=true；即可编辑
                            }
    						break;
    					} else if (stDocument.getLabel().equals(m_strThirdLabelSet)){
    						// A set reply is only shown as a toast. The rows are not reloaded from
    						// the device.
    						XmlDevice.showXmlResultToastTips(stDocument);
    						break;
    					}
                    } // stDocument.getLabel()!=null;
                    break;
                    }
                    case 12287: {
                        // A timeout also restores the Save button, so the user can retry.
                        changeState(0);
                        UiUtil.showToastTips(R.string.all_network_timeout);
                    }
                        break;
                    default: {
                        // Any other message code is only logged.
                        Log.e(TAG, "CMD = " + message.what);
                    }
                        break;
                }
            }
            return false;
        }
    });
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Intent intent = getIntent();
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            m_strDid = intent.getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }
        m_context = this;
        setContentView(R.layout.activity_module_list_para);
        m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
        m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
        m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
      //ActionBar
        changeToSave();
        setBaseTitle(R.string.setting_gsm);
        m_arrayLabelOption = getResources().getStringArray(R.array.GetGsm);
        m_arrayLabel = getResources().getStringArray(R.array.GetGsmLabel);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);//listView填充
        m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
        m_adapterSetting.setIsNumberPage(true);
        m_lvSettingSystem.setAdapter(m_adapterSetting);
        m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_bIsEdit) {
                    // Type 1 opens a text editor with the current value. Type 3 opens a list with
                    // the selector names and the current selection. Type 21 opens a bit editor of
                    // 8 bits. Every other type ignores the tap, and every editor reports back
                    // under the row position.
                    if (m_listStructXmlParam.get(position).getType() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
                        intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
                        intent.setClass(m_context, MaEditParaActivity.class);
                        startActivityForResult(intent, position);
                    } else if (m_listStructXmlParam.get(position).getType() == 3)  {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
                        intent.putExtra("STRING_LIST", m_listStructXmlParam.get(position).getSelectorNames());
                        intent.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(position).getSelPosition());
                        intent.setClass(m_context, SettingSimpleListActivity.class);
                        startActivityForResult(intent, position);
                    } else if(m_listStructXmlParam.get(position).getType()==21){
                    	Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
                        intent.putExtra("BIT_LENGTH", 8);
                        intent.putExtra("PRE_NAME", getString(R.string.wireless_remote_id));
                        intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
                        intent.setClass(m_context, SimpleBitSettingActivity.class);
                        startActivityForResult(intent, position);
                    }
                }
            }
        });

        m_adapterSetting.setCallBackListener(new CallBackListener() {
            
            @Override
            public void onVideoCallBack(int what, int p, String str) {
                switch (what) {
                    case 0: {
                        // Only what 0 is handled. It stores str under the label of row p, so that
                        // value is included in the next Save.
                        m_mapLabel.put(m_listStructXmlParam.get(p).getXmlLabel(), str);
                    }
                        break;
                    default:
                        break;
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

        m_btnSave = (Button) findViewById(R.id.btn_menu);
        // Hidden until the first reply calls changeState(0).
        m_btnSave.setVisibility(View.INVISIBLE);
        m_btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Save does nothing until a successful status reply has set m_mapLabel.
                if (m_mapLabel != null) {
                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel, m_arrayLabel);
                    // Hides Save until the reply or a timeout arrives, so the same set can't be
                    // sent twice while one is pending.
                    changeState(1);
                }
            }
        });
        if (m_editMapLabel != null) {
        	m_editMapLabel.clear();
        	// The query names its labels by array resource id. These are the same GetGsmLabel
        	// entries that m_arrayLabel holds.
        	NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, R.array.GetGsmLabel);
        }
        // The loading state covers the initial read until m_handler gets a reply or a timeout.
        changeState(1);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK changes anything. A cancelled editor leaves both the row and m_mapLabel
        // as they were.
        if (resultCode == RESULT_OK) {
            String strPara = intent.getExtras().getString("PARA");
            Log.d(TAG, "strPara = " + strPara);
            // requestCode is the row position that was set when the editor was started.
            m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
            m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);
            m_adapterSetting.notifyDataSetChanged();
        }
    }
    
    /**
     * @param iTag 0:显示SaveButton 1:显示加载动画
     */
    private void changeState(int iTag) {
        // Any value other than 0 or 1 leaves the views unchanged.
        switch (iTag) {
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
}
