/*
 * Reads a device's channel mode options, shows them as a single-choice list, and after a
 * confirmation dialog sends the chosen mode back. onCreate sends a GetChMode request and starts
 * the loading icon. m_handler stops the icon on every reply and hands GetChMode replies to
 * processGetChMode, which fills m_selectors, m_selectedPos and mEnumXmlPre and rebuilds the list.
 * A row click records mClickPos and opens the dialog, and reqChangeChMode builds the SetChMode
 * value from that shared state.
 */
package com.miviza;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

public class SettingChModeActivity extends MaBaseActivity {
    private String m_strDid;
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    
    /**
     * The reply label is compared with these names to tell a read reply from a set reply.
     */
    private final String GET_NAME = "GetChMode";
    private final String SET_NAME = "SetChMode";
    
    /**
     * Option texts parsed from the latest GetChMode reply. The field stays null until the first
     * reply arrives.
     */
    private String[] m_selectors;
    
    List<StructEditItem> m_listStructXmlParam;
    
    private ListView m_lvSimpleList;
    MaSimpleEditAdapter m_simpleTextAdapter;
    
    /**
     * Index of the mode currently shown as selected; mClickPos holds the clicked row waiting for
     * confirmation.
     */
    private int m_selectedPos;
    
    private AnimationDrawable m_animLoad;
    private ImageView m_ivLoadingView;
    
    /**
     * The value prefix from the read reply, reused when building the value sent with SetChMode.
     */
    private String mEnumXmlPre;
    
    private int mClickPos;
    
    private Handler m_handler = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message message) {
            if(!m_bIsActivityFinished){
                switch (message.what) {
                case 4660:
                    // The loading icon is stopped before the label is checked, so any reply, known
                    // label or not, ends the wait.
                    changeState(0);
                    StructDocument stDocument = (StructDocument) message.obj;
                    if( stDocument != null && stDocument.getLabel() != null) {
                        if (stDocument.getLabel().equals(GET_NAME)) {
                            processGetChMode(stDocument);
                        }else  if (stDocument.getLabel().equals(SET_NAME)) {
                            // A set reply only produces a result toast; the list is not reread.
                            XmlDevice.showXmlResultToastTips(stDocument);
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
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            m_strDid = intent.getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }
        // 创建视图
        setContentView(R.layout.activity_module_list_para);
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
        m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);
        tvHeadTitle.setText(getString(R.string.set_channel_mode));
        dismissView(R.id.btn_menu);
        m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
        m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
        m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
        
        m_listStructXmlParam = new ArrayList<StructEditItem>();
        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
        m_lvSimpleList.setAdapter(m_simpleTextAdapter);
        
        m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                // Clicks on rows past the option count, or on the current mode, open no dialog.
                if((s32Position < m_selectors.length)&&(s32Position != m_selectedPos)){
                    mClickPos = s32Position;
                    showUserDialog();
                }
            }

        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The handler is detached and the finished flag is set before finishing, so late
                // replies are dropped.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        
        getChannelMode();
        
        // The icon starts after the request is queued and keeps running until the first reply
        // reaches m_handler.
        changeState(1);
    } 
    
    private void getChannelMode(){
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            // An empty map with Mode as the only label asks the device for its current mode
            // without setting anything.
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", GET_NAME,
                    m_editMapLabel, new String[]{"Mode"});
        }
    }
    
    private void processGetChMode(StructDocument stDocument){
        HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
        // Replies without a Mode value leave the list and the selection as they were.
        if(mapLabel.containsKey("Mode") && mapLabel.get("Mode") != null){  
            // select mode start
            String strXmlVal = mapLabel.get("Mode");           
            m_selectors = XmlDevice.getEnumResultArray(strXmlVal);
            m_selectedPos = XmlDevice.getEnumSelectPos(strXmlVal); 
            mEnumXmlPre = XmlDevice.getXmlStrPrefix(strXmlVal);
            // The list is cleared and rebuilt on each read reply, so repeated replies do not
            // duplicate rows.
            m_listStructXmlParam.clear();
            if(m_selectors != null){
                for(int i=0;i<m_selectors.length;i++){
                    StructEditItem structEditItem = new StructEditItem(m_selectors[i], "",8);
                    m_listStructXmlParam.add(structEditItem);
                }
            }  
            // The selected row is marked only when the parsed index falls inside the option range;
            // otherwise no row shows as selected.
            if(m_selectors != null && m_selectedPos >= 0 && m_selectedPos < m_selectors.length)
                m_listStructXmlParam.get(m_selectedPos).setSelected(true);         
            m_simpleTextAdapter.notifyDataSetChanged();
            //select mode end
        }
    }
    
    /**
     * @param state 0 停止加载动画, 1 显示并开始加载动画
     */
    private void changeState(int state) {
        // Values other than 0 and 1 are ignored.
        switch (state) {
        case 0:
            m_animLoad.stop();
            m_ivLoadingView.setVisibility(View.INVISIBLE);
            break;
        case 1:
            m_ivLoadingView.setVisibility(View.VISIBLE);
            m_animLoad.start();
            break;
        default:
            break;
        }
    }
    
    public void showUserDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder( this);
        customBuilder.setTitle(R.string.all_tips);
        customBuilder.setMessage(getString(R.string.tips_reboot_after_set));

        // The negative button carries the confirm text and performs the change, while the positive
        // button carries the cancel text and only closes the dialog.
        customBuilder.setNegativeButton(R.string.all_sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int s32WhichButton) {
                        dialog.cancel();
                        reqChangeChMode();
                    }

                });       
        customBuilder.setPositiveButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int s32WhichButton) {
                        dialog.cancel();
                    }
                });
        customBuilder.create().show();
    }
    
    private void reqChangeChMode(){
        // The old mark is cleared only when the previous index is within the list. The new
        // selection is shown before the device replies.
        if (m_selectedPos >= 0 && m_selectedPos < m_listStructXmlParam.size())
            m_listStructXmlParam.get(m_selectedPos).setSelected(false);
        m_selectedPos = mClickPos;
        m_listStructXmlParam.get(m_selectedPos).setSelected(true);
        m_simpleTextAdapter.notifyDataSetChanged();
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            // The value joins the saved prefix and the option text. For example, prefix P and
            // option B give "P|B".
            m_editMapLabel.put("Mode",mEnumXmlPre+"|"+m_selectors[mClickPos]);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", SET_NAME,
                    m_editMapLabel, new String[]{"Mode"});
            // The icon is stopped right after sending, so no loading indicator is shown while
            // waiting for the SetChMode reply.
            changeState(0);
        }
    }
}
