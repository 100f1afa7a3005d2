/*
 * Shows and edits the alarm centre network parameters of one device by exchanging Get and Set
 * documents through NetManageAll. onCreate picks the device id, binds an empty parameter list,
 * sends a GetServPara request and starts the loading animation. The reply reaches m_handler, which
 * on success fills m_mapLabel and the rows from the label and option arrays, then enables editing.
 * Edits return through onActivityResult or the adapter callback and are written into m_mapLabel,
 * which Save sends as a SetServPara request; the Set reply is only shown as a toast. m_bIsDestroy
 * keeps the handler from touching views after onDestroy.
 */
package com.ixlalia;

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
import android.widget.TextView;

import com.miledor.MaEditParaActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaSettingCenterNetActivity extends MaBaseActivity
{
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
    /**
     * Second-level label of every request. The third label is either Set or Get, and the reply
     * handler tells the two apart by comparing the returned label with them.
     */
    private static String m_strSecondLabel = "Client";
    private static String m_strThirdLabelSet = "SetServPara";
    private static String m_strThirdLabelGet = "GetServPara";
    private List<StructXmlParam> m_listStructXmlParam;
    /**
     * m_arrayOption and m_arrayLabel are read as parallel arrays: index i gives the display name
     * and the protocol label of the same parameter.
     */
    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    private AdapterXmlParam m_adapterSetting;
    private ImageView m_ivLoadingView;
    private AnimationDrawable m_animLoad;
    private ListView m_lvSettingCenter;
    private Button m_btnSave;
    private Context m_context;
    /**
     * Stays false until a Get reply with result 00 arrives, so row clicks do nothing before
     * parameters are loaded.
     */
    private boolean m_bIsEdit = false;
    /**
     * Passed as the map of the Get request; nothing in this class adds to it, so that request
     * carries no values.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    /**
     * Null until the first successful Get reply is parsed. Until then Save does nothing, and later
     * edits are written into this map.
     */
    private HashMap<String, String> m_mapLabel;
    private String m_strDid;
    private boolean m_bIsDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        m_context = this;
        // In the multi-device build the device id comes from the launching intent's IT_DID extra;
        // otherwise the logged-in device id is used.
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
        {
            m_strDid = getIntent().getStringExtra("IT_DID");
        }
        else
        {
            m_strDid = MaApplication.getLoginDid();
        }
        setContentView(R.layout.activity_module_list_para);
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
        tvHeadTitle.setText(getString(R.string.center_net_platform));
        m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
        m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
        m_animLoad = (AnimationDrawable)m_ivLoadingView.getBackground();
        m_arrayOption = this.getResources().getStringArray(R.array.GetCenterNetAlarmOption);
        m_arrayLabel = this.getResources().getStringArray(R.array.GetCenterNetAlarmLabel);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_lvSettingCenter = (ListView)findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(MaSettingCenterNetActivity.this, m_listStructXmlParam);
        m_lvSettingCenter.setAdapter(m_adapterSetting);
        m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                if (m_bIsEdit)
                {
                    // Only rows of type 1 open the text editor. The row position is used as the
                    // request code, so onActivityResult can find the same row again.
                    if (m_listStructXmlParam.get(s32Position).getType() == 1)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getXmlOptionName());
                        intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
                        intent.setClass(MaSettingCenterNetActivity.this, MaEditParaActivity.class);
                        startActivityForResult(intent, s32Position);
                    }
                }
            }
        });
        m_adapterSetting.setCallBackListener(new CallBackListener()
        {
            public void onVideoCallBack(int nWhat, int s32Position, String bEnable)
            {
                // What 0 reports a value changed inside a row. It is stored under that row's label
                // in m_mapLabel, which is set by then because rows only exist after a successful
                // Get reply.
                switch(nWhat)
                {
                    case 0:
                        m_mapLabel.put(m_listStructXmlParam.get(s32Position).getXmlLabel(), bEnable);
                        break;
                    default:
                        break;
                }
            }
        });
        m_btnSave = (Button) findViewById(R.id.btn_menu);
        m_btnSave.setVisibility(View.INVISIBLE);
        m_btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_mapLabel != null)
                {
                    // Save sends the whole current map under SetServPara, together with the label
                    // array, and shows the loading state until a reply or timeout arrives.
                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel, m_arrayLabel);
                    changeState(1);
                }
            }
        });
        //点击后退按钮
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        // The first Get is sent as soon as the views exist; changeState(1) hides Save until the
        // reply or a timeout.
        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, m_arrayLabel);
        changeState(1);
    }

    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent)
    {
        super.onActivityResult(nRequestCode, nResultCode, intent);
        Log.d(TAG, "onActivityResult = " + nRequestCode);
        if (nResultCode == RESULT_OK)
        {
            // Only RESULT_OK is handled. The editor's PARA extra replaces both the row's shown
            // value and the map entry, so the next Save sends it.
            String strPara = intent.getExtras().getString("PARA");
            Log.d(TAG, "strPara = " + strPara);
            // nRequestCode is the row position that was passed to startActivityForResult.
            m_listStructXmlParam.get(nRequestCode).setXmlVal(strPara);
            m_mapLabel.put(m_listStructXmlParam.get(nRequestCode).getXmlLabel(), strPara);
            m_adapterSetting.notifyDataSetChanged();
        }
    }

    /**
     * State 0 stops the loading animation and shows Save; state 1 hides Save and runs the
     * animation. Any other value changes nothing.
     */
    private void changeState(int state)
    {
        switch(state)
        {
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

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            // Messages that arrive after onDestroy are dropped, so no view of a destroyed activity
            // is touched.
            if (!m_bIsDestroy)
            {
                switch(msg.what)
                {
                    // response document from the device
                    case 0x1234:
                        // Any device reply ends the loading state, whether it answers Get or Set.
                        changeState(0);
                        StructDocument stDocument = (StructDocument) msg.obj;
                        if (stDocument.getLabel() != null)
                        {
                            if (stDocument.getLabel().equals(m_strThirdLabelGet))
                            {
                                // parseThird turns the reply document into label-to-value pairs;
                                // its Err entry holds the result code checked below.
                                HashMap<String, String> mapReply = XmlDevice.parseThird(stDocument.getDocument());
                                // Rows are rebuilt only when the result is "00". Otherwise the old
                                // rows and m_mapLabel stay, but Save is still shown below.
                                if (XmlDevice.getLabelResult(mapReply.get("Err")) != null && XmlDevice.getLabelResult(mapReply.get("Err")).equals("00"))
                                {
                                    m_mapLabel = mapReply;
                                    m_listStructXmlParam.clear();
                                    // Rows follow the order of m_arrayLabel and skip labels that
                                    // are missing from the reply or have null values, so row
                                    // positions can differ from array indices. Each row stores its
                                    // own label, and the edit paths use that label to update the
                                    // map.
                                    for (int i = 0; i < m_arrayLabel.length; ++i)
                                    {
                                        if (m_mapLabel.containsKey(m_arrayLabel[i]))
                                        {
                                            if (m_mapLabel.get(m_arrayLabel[i]) != null)
                                            {
                                                StructXmlParam structEditItem = new StructXmlParam();
                                                structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                                structEditItem.setXmlOptionName(m_arrayOption[i]);
                                                structEditItem.setXmlLabel(m_arrayLabel[i]);
                                                m_listStructXmlParam.add(structEditItem);
                                            }
                                        }
                                    }
                                    m_adapterSetting.notifyDataSetChanged();
                                    m_bIsEdit = true;
                                }
                                m_btnSave.setVisibility(View.VISIBLE);
                            }
                            else if (stDocument.getLabel().equals(m_strThirdLabelSet))
                            {
                                // A Set reply only shows its result as a toast; the rows and the
                                // map stay as they are.
                                XmlDevice.showXmlResultToastTips(stDocument);
                            }
                        }
                        break;
                    // network timeout
                    case 0x2FFF:
                        // On timeout the loading state ends and a toast is shown; no request is
                        // sent again.
                        changeState(0);
                        UiUtil.showToastTips(R.string.all_network_timeout);
                        break;
                    default:
                        Log.e(TAG, "CMD = " + msg.what);
                        break;
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    @Override
    protected void onDestroy()
    {
        // Set before super.onDestroy, so the handler ignores any reply that arrives from then on.
        m_bIsDestroy = true;
        super.onDestroy();
    }
}
