/*
 * Shows and changes the name of the device in m_strDid. onCreate sends GetDevName, and a
 * successful reply rebuilds the list as a single Name row. Tapping that row opens
 * MaEditParaActivity with the row's title and value, using the row position as the request code.
 * On RESULT_OK, onActivityResult updates the row and sends SetDevName; a reply with Err "00"
 * writes the returned name into the cached P2P device info and shows a success toast. Each request
 * starts the loading animation, and any labelled reply or a 12287 message stops it.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.MaEditParaActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructP2pDevInfo;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingDevNameActivity extends MaBaseActivity {

    /**
     * Each label picks the request sent and lets m_handler tell the two replies apart.
     */
    private static String m_strThirdLabelSet = "SetDevName";
    private static String m_strThirdLabelGet = "GetDevName";

    private AdapterXmlParam m_adapterSetting;
    // 显示对应的名字
    private List<StructXmlParam> m_listStructXmlParam;
    private ListView m_listView;
    private LinearLayout m_headView;

    /**
     * Scratch map shared by both requests and cleared before each one.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    private Context m_context;
    private String m_strDid;

    private AnimationDrawable m_frameAnim;
    private LinearLayout m_llLoadingFrameAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Intent intent = getIntent();
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            // Multi-device builds read the device id from the IT_DID extra, others use the
            // logged-in device.
            m_strDid = intent.getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }
        m_context = this;
        setContentView(R.layout.activity_module_list_para);

        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
        tvHeadTitle.setText(getString(R.string.set_dev_name));

        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_listView = (ListView) findViewById(R.id.lv_setting_system);

        m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
        // The row is not edited in place; changes go through MaEditParaActivity instead.
        m_adapterSetting.setContentEditMode(false);
        m_listView.setAdapter(m_adapterSetting);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
                intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
                intent.setClass(m_context, MaEditParaActivity.class);
                // The position becomes the request code so onActivityResult can find the row,
                // which is 0 for the single Name row.
                startActivityForResult(intent, position);
            }
        }
        );

        findViewById(R.id.btn_menu).setVisibility(View.INVISIBLE);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NetManageAll.getSingleton().registerHandler(null);
                // Set so that replies arriving after leaving are dropped by m_handler.
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        m_llLoadingFrameAnim = (LinearLayout) findViewById(R.id.ll_frame_anim);
        ImageView m_ivFrame = (ImageView) findViewById(R.id.iv_frame);
        // reqGetDevName is called below, after these frames exist, so that its startLoadingAnim
        // call can start them.
        m_frameAnim = new AnimationDrawable();
        m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
        m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
        m_frameAnim.setOneShot(false);
        m_ivFrame.setBackgroundDrawable(m_frameAnim);
        m_ivFrame.setVisibility(View.VISIBLE);
        reqGetDevName();
    }

    protected void startLoadingAnim() {
        if (m_frameAnim != null && !m_frameAnim.isRunning()) {
            m_frameAnim.start();
            m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
        }
    }

    protected void stopLoadingAnim() {
        if (m_frameAnim != null && m_frameAnim.isRunning()) {
            m_frameAnim.stop();
            m_llLoadingFrameAnim.setVisibility(View.GONE);
        }
    }

    private void reqGetDevName() {
        if (m_editMapLabel != null) {
            // The get request leaves the map empty; only the key array names Name.
            m_editMapLabel.clear();

            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet, m_editMapLabel,
                    new String[] {
                        "Name"
                    });
            startLoadingAnim();
        }
    }

    private void reqSetDevName(String strName) {
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            // The set request sends the single Name value passed in.
            m_editMapLabel.put("Name", strName);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelSet, m_editMapLabel,
                    new String[] {
                        "Name"
                    });
            startLoadingAnim();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            // PARA_SAVE is what gets sent to the device, while PARA is what the row shows; both
            // come from the editor's result extras.
            String strParaSave = data.getExtras().getString("PARA_SAVE");
            String strPara = data.getExtras().getString("PARA");
            (m_listStructXmlParam.get(requestCode)).setXmlVal(strPara); // 改成输入的
            // The row shows the new value before the device replies; a failed reply only shows a
            // toast and leaves the edited value in the row.
            reqSetDevName(strParaSave);
            m_adapterSetting.notifyDataSetChanged();
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            if (!m_bIsActivityFinished) {
                switch (msg.what) {
                    case 4660:
                        // Messages with what 4660 carry a StructDocument; a null document or label
                        // is skipped without stopping the animation.
                        StructDocument stDocument = (StructDocument) msg.obj;

                        if (null == stDocument || stDocument.getLabel() == null) {
                            break;
                        }
                        // Stops for any labelled reply, including labels neither branch below
                        // handles.
                        stopLoadingAnim();

                        if (stDocument.getLabel().equals(m_strThirdLabelSet)) {
                            HashMap<String, String> m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            // Success needs the Err result to be "00"; anything else, including a
                            // null result, shows the failure toast.
                            if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
                                    && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {

                                if (m_mapLabel.containsKey("Name") && m_mapLabel.get("Name") != null) {
                                    // The echoed Name is passed through getLabelResult here, while
                                    // the get branch stores the raw Name value in the row.
                                    String strName = XmlDevice.getLabelResult(m_mapLabel.get("Name"));
                                    StructP2pDevInfo stDevice = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
                                    // Updates the cached device info for m_strDid so other screens
                                    // using it see the new name.
                                    stDevice.setName(strName);
                                }
                                UiUtil.showToastTips(R.string.all_ctrl_success);

                            } else {
                                UiUtil.showToastTips(R.string.all_ctrl_fail);
                            }

                        } else if (stDocument.getLabel().equals(m_strThirdLabelGet)) {
                            HashMap<String, String> m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null) {
                                if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
                                        && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {

                                    // Rows are cleared only on a successful reply, so a failed get
                                    // leaves the previous rows shown.
                                    m_listStructXmlParam.clear();

                                    // 数据从服务器获取
                                    if (m_mapLabel.containsKey("Name") && m_mapLabel.get("Name") != null) {
                                        StructXmlParam structEditItem = new StructXmlParam();
                                        structEditItem.setXmlVal(m_mapLabel.get("Name"));
                                        structEditItem.setXmlOptionName(getString(R.string.all_name) + ":");
                                        structEditItem.setXmlLabel("Name");
                                        m_listStructXmlParam.add(structEditItem);
                                    }

                                    m_adapterSetting.notifyDataSetChanged();

                                }
                            }
                        }
                        break;

                    // Stops the animation and shows a timeout toast; the request is not sent
                    // again.
                    case 12287:
                        stopLoadingAnim();
                        UiUtil.showToastTips(R.string.all_network_timeout);
                        break;

                }
            }
            return false;
        }
    });

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation so it does not keep running while the screen is not visible.
        stopLoadingAnim();
    }

}
