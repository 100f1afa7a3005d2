/*
 * Runs a device search on the device in m_strDid and lets the user pick one of the IP addresses it
 * reports. onvifSearch sends a start or stop Status through NetManageAll, and the replies come
 * back to m_handler. Each OnvifNewDevice reply is parsed, dropped if its IP is already listed, and
 * otherwise added both as a row in the list and as a label map in mMutlHashMapList. Tapping a row
 * sends stop and returns that IP and its map to the caller. The back button and back key also send
 * stop, and m_bIsActivityFinished makes the handler ignore replies that arrive after leaving.
 */
package com.miviza;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tech.struct.StructMuxList;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通道设置界面-Onvif搜索
 * The channel setting interface - Activity
 */
public class SettingChOnvifSearchActivity extends MaBaseActivity {

    /**
     * Used only by the debug log in m_handler.
     */
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

    private ListView m_lvSetting;
    private AdapterXmlParam m_adapterSetting;
    /**
     * Rows shown in the list, where row i matches entry i of mMutlHashMapList's label data because
     * processNewDev adds to both in the same step; backActivity depends on that match.
     */
    private List<StructXmlParam> m_listStructXmlParam = new ArrayList<StructXmlParam>();

    /**
     * IPs already listed, so a device reported twice gets only one row.
     */
    private Set<String> mIpSets = new HashSet<String>();
    private StructMuxList mMutlHashMapList = new StructMuxList();

    /**
     * Scratch map reused by each request, cleared and refilled on every onvifSearch call.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

    private String thirdLabelOnvifSearch = "OnvifSearch";

    /**
     * Taken from the IT_DID extra in multi-device builds, otherwise the logged-in device's id.
     */
    private String m_strDid;

    private LinearLayout m_llLoadingFrameAnim;

    private AnimationDrawable m_frameAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        LogUtil.d("onCreate()");
        Intent intent = getIntent();
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            m_strDid = intent.getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }

        setContentView(R.layout.activity_module_list_para);
        m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);

        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
        tvHeadTitle.setText(getString(R.string.all_device_search));

        ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);

        m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
        m_lvSetting.setAdapter(m_adapterSetting);
        // The adapter reports row events here with an event code and row position; codes other
        // than 2 are ignored.
        m_adapterSetting.setCallBackListener(new CallBackListener() {

            @Override
            public void onVideoCallBack(int nWhat, int s32Position, String bEnable) {
                switch (nWhat) {
                    case 2:
                        // onvif 列表中，某个IP 点击事件 对应的实现
                        backActivity(s32Position);
                        break;

                    default:
                        break;
                }
            }
        });
        // The search request goes out before the animation frames are built; startLoadingAnim at
        // the end of onCreate starts them once they exist.
        onvifSearch(true);

        m_llLoadingFrameAnim = (LinearLayout) findViewById(R.id.ll_frame_anim);
        ImageView m_ivFrame = (ImageView) findViewById(R.id.iv_frame);
        m_frameAnim = new AnimationDrawable();
        m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
        m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
        m_frameAnim.setOneShot(false);
        m_ivFrame.setBackgroundDrawable(m_frameAnim);
        m_ivFrame.setVisibility(View.VISIBLE);
        // Keeps looping until the first OnvifNewDevice reply or onStop.
        startLoadingAnim();
    }

    public final View.OnClickListener m_clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    NetManageAll.getSingleton().registerHandler(null);
                    // Set before the stop request so any reply still in flight is dropped by
                    // m_handler.
                    m_bIsActivityFinished = true;
                    // 点击后面搜索就不会停止
                    onvifSearch(false);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 开始动画
     */
    protected void startLoadingAnim() {
        // The isRunning check makes repeated calls harmless, and the frame layout becomes visible
        // only when the animation actually starts.
        if (m_frameAnim != null && !m_frameAnim.isRunning()) {
            m_frameAnim.start();
            m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 停止动画
     */
    protected void stopLoadingAnim() {
        if (m_frameAnim != null && m_frameAnim.isRunning()) {
            m_frameAnim.stop();
            m_llLoadingFrameAnim.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        stopLoadingAnim();
        super.onStop();
    }

    /**
     * Onvif搜索设备
     * Search device onvif
     * 
     * @param status true:开启 false:关闭
     */
    private void onvifSearch(boolean status) {
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            if (status) {
                // Start and stop differ only in this Status value; the key array passed with it
                // names the keys sent.
                m_editMapLabel.put("Status", "TYP,START|0");
            } else {
                m_editMapLabel.put("Status", "TYP,STOP|1");
            }
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", thirdLabelOnvifSearch,
                    m_editMapLabel, new String[] {
                        "Status"
                    });
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            // Once the activity is leaving, every message is ignored.
            if (!m_bIsActivityFinished) {
                switch (msg.what) {
                    // Messages with what 4660 carry a StructDocument; other codes are only logged.
                    case 4660:
                        StructDocument stDocument = (StructDocument) msg.obj;
                        if (stDocument == null || stDocument.getLabel() == null) {
                            break;
                        }
                        // Replies labelled OnvifSearch, the answer to the start or stop request,
                        // add nothing; only OnvifNewDevice documents become rows.
                        if (!stDocument.getLabel().equals("OnvifSearch")) {
                            if (stDocument.getLabel().equals("OnvifNewDevice")) {
                                // The animation stops at the first device found, while later
                                // devices are still added.
                                stopLoadingAnim();
                                processNewDev(stDocument);
                            }
                        }

                        break;
                }
            }
            return false;
        }
    });

    /**
     * 设置onvif发现的每一个设备
     * 
     * @param stDocument
     */
    private void processNewDev(StructDocument stDocument) {
        // A document that parseThird cannot turn into a map adds no row.
        HashMap<String, String> m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
        if (m_mapLabel == null) {
            return;
        }

        if (m_mapLabel != null && m_mapLabel.containsKey("Ip") && m_mapLabel.get("Ip") != null) {
            // The value from getStrResult is both the duplicate key and the text shown in the row.
            String strIp = XmlDevice.getStrResult(m_mapLabel.get("Ip"));
            if (mIpSets.contains(strIp)) {
                return;
            }

            mIpSets.add(strIp);
            StructXmlParam structEditItem = new StructXmlParam();
            structEditItem.setType(23);
            structEditItem.setContent(strIp);
            m_listStructXmlParam.add(structEditItem);
            // The parsed map is stored after the row is added, so a row and its map share the same
            // index.
            m_adapterSetting.notifyDataSetChanged();

            // 保存每次接到的数据，方便 用于点击事件
            mMutlHashMapList.getLabelData().add(m_mapLabel);
        }

    }

    // 返回到上一界面并输出所选设备的数据
    private void backActivity(int s32Position) {
        // Set first so replies to the stop request, or devices found later, are ignored.
        m_bIsActivityFinished = true;
        // 点击后面搜索就不会停止
        onvifSearch(false);

        // The same position indexes both the row list and the stored maps.
        String strIp = m_listStructXmlParam.get(s32Position).getContent();
        Intent intent = new Intent();
        // PARA carries the chosen IP behind a fixed prefix, and HM_DATA carries the device's full
        // parsed map.
        intent.putExtra("PARA", "IPA,19|" + strIp);
        intent.putExtra("HM_DATA", (Serializable) mMutlHashMapList.getLabelData().get(s32Position));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat count check sends stop once even if the key is held; super still handles the
        // key, and m_bIsActivityFinished is not set on this path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onvifSearch(false);
        }
        return super.onKeyDown(keyCode, event);
    }

}
