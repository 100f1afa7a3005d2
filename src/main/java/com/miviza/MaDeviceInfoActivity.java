/*
 * Shows a read-only list of device information for one device ID. onCreate picks the ID, wires the
 * list adapter to a shared list, sends one "P2pDevInfo" request through NetManageAll with
 * m_handler as the reply target, and starts the loading spinner. m_handler stops the spinner when
 * a reply or the timeout message arrives. When the reply's Err result is "00", it rebuilds the
 * shared list from the labels present in the reply and redraws it.
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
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
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能:主页右上角的关于,展示设备信息(PC/MCU)
 */
public class MaDeviceInfoActivity extends MaBaseActivity {
    private String m_strDid;
    private Context m_context;

    private ListView m_lvAboutVersion;
    /**
     * Parallel resource arrays: index i of m_arrayOption is the display text for the reply key at
     * index i of m_arrayLabel, so both must keep the same length and order.
     */
    private String m_arrayOption[], m_arrayLabel[];
    /**
     * Shared by reference with m_adapterSetting; it is cleared and refilled in place, and
     * notifyDataSetChanged makes the list redraw from it.
     */
    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterSetting;

    /**
     * Checked at the top of m_handler; while it is true, every message is dropped.
     */
    private boolean m_bIsDestroy = false;
    private ImageView m_ivLoading;
    private AnimationDrawable m_animLoad;
    private static String m_thirdLabelGet = "P2pDevInfo";
    /**
     * Only m_editMapLabel gets a map here; m_mapLabel stays null until the first "P2pDevInfo"
     * reply is parsed.
     */
    private HashMap<String, String> m_mapLabel, m_editMapLabel = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        Intent intent = getIntent();
        // Multi-device builds take the ID from the "IT_DID" intent extra; otherwise the logged-in
        // device ID is used.
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            m_strDid = intent.getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }

        setContentView(R.layout.activity_module_list_para);
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
        tvHeadTitle.setText(getString(R.string.all_know));

        m_ivLoading = (ImageView) findViewById(R.id.loading_icon);
        m_ivLoading.setBackgroundResource(R.anim.loading_anim);
        m_animLoad = (AnimationDrawable) m_ivLoading.getBackground();

        m_arrayOption = getResources().getStringArray(R.array.GetP2PDevInfoOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetP2PDevInfoLabel);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();

        m_lvAboutVersion = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
        m_adapterSetting.setContentEditMode(false);
        m_adapterSetting.setTextDisplayFull(true);
        m_lvAboutVersion.setAdapter(m_adapterSetting);

        findViewById(R.id.btn_menu).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null to registerHandler and marks the activity finished before closing
                // with a slide animation.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            // The map is emptied before the request; the reply comes back to m_handler as message
            // 4660 carrying a StructDocument labelled "P2pDevInfo".
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client",
                    m_thirdLabelGet, m_editMapLabel, R.array.GetP2PDevInfoLabel);
        }
        // The spinner stays visible until m_handler receives message 4660 or 12287.
        changeState(1);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
            if (m_bIsDestroy) {
                return false;
            }

            switch (msg.what) {
                case 4660: {
                    changeState(0);
                    StructDocument stDocument = (StructDocument) msg.obj;
                    // Replies with any other label still stop the spinner but leave the list
                    // unchanged.
                    if (stDocument.getLabel() != null && stDocument.getLabel().equals(m_thirdLabelGet)) {
                        m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                        // If Err is anything other than "00", the previous list contents stay on
                        // screen.
                        if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
                                && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {

                            m_listStructXmlParam.clear();

                            for (int i = 0; i < m_arrayLabel.length; i++) {

                                // Only keys present with a non-null value become rows. For
                                // example, if the label array is {A, B, C} and the reply holds
                                // only A and C, two rows are added, named by option entries 0 and
                                // 2.
                                if (m_mapLabel.containsKey(m_arrayLabel[i]) && null != m_mapLabel.get(m_arrayLabel[i])) {
                                    StructXmlParam structEditItem = new StructXmlParam();
                                    structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                    structEditItem.setXmlOptionName(m_arrayOption[i]);
                                    m_listStructXmlParam.add(structEditItem);
                                }
                            }
                            m_adapterSetting.notifyDataSetChanged();
                        }
                    }
                }
                break;
                case 12287:
                    changeState(0);
                    UiUtil.showToastTips(R.string.all_network_timeout);
                    break;
                default:
                    break;
            }
            // Returning false from a Handler.Callback lets the Handler's own handleMessage run as
            // well.
            return false;
        }
    });

    // 0:隐藏菊花;1:显示菊花
    private void changeState(int nState) {
        // Values other than 0 and 1 leave the spinner as it is.
        switch (nState) {
            case 0:
                m_animLoad.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                break;
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_animLoad.start();
                break;
            default:
                break;
        }
    }
}
