/*
 * Requests the device's wireless device list page by page with "GetAllDev" and shows each entry
 * that has a usable ID as a list row. After the last page, rows are titled from a resource array
 * indexed by device type and numbered within each type, and only then does the adapter refresh and
 * the spinner hide. Tapping a row opens a per-device screen. It passes the row's title and its
 * index within the full fetched list, so the shown row and the device's position in the reply can
 * differ.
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
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Description:无线设置 . 无线设备状态</p>
 * 
 */
public class SettingWirelessDeviceStatusActivity extends MaBaseActivity {

    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

    private ListView m_lvSettingSensor;
    private AnimationDrawable m_animLoad;
    private ImageView m_ivLoadingView;

    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterSetting;

    private Button m_btnSave;
    private Context m_context;

    private HashMap<String, String> m_editMapLabel;
    private String m_strDid;
    private static String m_strSecondLabel = "Client";
    private static String m_strThirdLabelGet = "GetAllDev";

    /**
     * Type names indexed by device type number. Types above 0 use their own entry plus a counter,
     * and type 0 uses the last entry.
     */
    private String[] m_devTypes;

    /**
     * Holds every entry fetched across all pages, including ones that get no row. Its size is
     * therefore the count of entries fetched so far, and it drives both paging and each row's
     * position.
     */
    private StructMuxList mMutlHashMapList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;
        m_editMapLabel = new HashMap<String, String>();
        mMutlHashMapList = new StructMuxList();
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            Intent intent = getIntent();
            m_strDid = intent.getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }

        setContentView(R.layout.activity_module_list_para);
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.setting_wireless));
        m_devTypes = getResources()
                .getStringArray(R.array.WirelessDevType);

        m_lvSettingSensor = (ListView) findViewById(R.id.lv_setting_system);
        m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
        m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
        m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();

        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
        m_lvSettingSensor.setAdapter(m_adapterSetting);

        m_lvSettingSensor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("TITLE", m_listStructXmlParam.get(position).getTitle());
                // POSITION is the device's index in the full reply list, which can exceed the row
                // position once entries have been skipped.
                intent.putExtra("POSITION", m_listStructXmlParam.get(position).getSelPosition());
                intent.setClass(SettingWirelessDeviceStatusActivity.this, SettingWirelessDeviceStatusSingleActivity.class);
                intent.putExtra("IT_DID", m_strDid);
                // The row position is used as the request code.
                startActivityForResult(intent, position);
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_save);
        m_btnSave.setVisibility(View.INVISIBLE);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        m_editMapLabel.clear();
        m_editMapLabel.put("Offset", "S32,0,65535|0");
        // Paging starts at offset 0. processGetDev asks for each further page until the total is
        // reached.
        NetManageAll.getSingleton()
                .ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel,
                        new String[] { "Offset" });

        changeState(1);

    }

    private void changeState(int nState) {
        switch (nState) {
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

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            if (!m_bIsActivityFinished) {
                switch (msg.what) {
                    case 4660:
                        StructDocument stDocument = (StructDocument) msg.obj;
                        // Only "GetAllDev" replies are processed. Other labels are only logged.
                        if (stDocument.getLabel() != null) {
                            Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
                            if (stDocument.getLabel().equals(m_strThirdLabelGet)) {
                                processGetDev(stDocument);
                            }
                        }
                        break;
                    case 12287:
                        UiUtil.showToastTips(R.string.all_network_timeout);
                        // A timeout hides the spinner without clearing rows already built.
                        changeState(0);
                        break;
                    default:
                        Log.e(TAG, "CMD = " + msg.what);
                        break;
                }
            }
            return false;
        }
    });

    /*
     * 解析无线设备
     */
    private void processGetDev(StructDocument stDocument) {
        // Parses one page of entries. Each entry is a label map that may hold "DevID" and
        // "DevType".
        StructMuxList stMutilList = XmlDevice.parseListDataFourLabelLn(stDocument.getDocument(),
                m_strSecondLabel, m_strThirdLabelGet);
        if (stMutilList != null) {
            // A page at offset 0 starts a new list, so both the rows and the accumulated entries
            // are cleared before appending.
            if (stMutilList.getOffset() == 0) {
                m_listStructXmlParam.clear();
                mMutlHashMapList.getLabelData().clear();
            }
            for (int i = 0; i < stMutilList.getLabelData().size(); i++) {
                HashMap<String, String> m_mapLabel = stMutilList.getLabelData().get(i);
                StructXmlParam structEditItem = new StructXmlParam();
                if (m_mapLabel.containsKey("DevID") && m_mapLabel.get("DevID") != null) {
                    String strDevId = XmlDevice.getStrResult(m_mapLabel.get("DevID"));// 无线设备ID
                    // Entries with a null ID, or with this exact fixed ID string, get no row but
                    // are still counted in mMutlHashMapList below.
                    if (strDevId != null && !strDevId.equals("000000000000000")) {
                        if (m_mapLabel.containsKey("DevType") && m_mapLabel.get("DevType") != null) {
                            int type = XmlDevice.getStringIntValue(m_mapLabel.get("DevType"));
                            structEditItem.setDevType(type);
                        }
                        structEditItem.setType(29);
                        structEditItem.setContent(strDevId);
                        // Absolute index in the reply list: the count of entries stored before
                        // this page plus i. For example, with 10 entries already stored, i = 3
                        // gives 13.
                        structEditItem.setSelPosition(mMutlHashMapList.getLabelData().size() + i);
                        m_listStructXmlParam.add(structEditItem);
                    }

                }
            }
            mMutlHashMapList.getLabelData().addAll(stMutilList.getLabelData());
            mMutlHashMapList.setTotal(stMutilList.getTotal());
            mMutlHashMapList.setOffset(stMutilList.getOffset());
            // The next offset is the count accumulated so far. Example: total 25 with pages of 10
            // requests offsets 10 and then 20, and after 25 entries the list is named and shown.
            int nextOffset = mMutlHashMapList.getLabelData().size();
            if (nextOffset < stMutilList.getTotal()) {
                m_editMapLabel.clear();
                m_editMapLabel.put("Offset", "S32,0,65535|" + nextOffset);
                NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet,
                        m_editMapLabel, new String[] { "Offset" });
            } else {

                // Naming pass: for each type index j, rows of that type are visited in list order.
                // A row whose type is outside 0 to length-1 keeps no title from this pass.
                for (int j = 0; j < m_devTypes.length; j++) {
                    String name;
                    int index = 1;
                    for (int i = 0; i < m_listStructXmlParam.size(); i++) {
                        StructXmlParam structEditItem = m_listStructXmlParam.get(i);
                        if (structEditItem.getDevType() == j) {
                            if (j > 0) {
                                // Numbering restarts at 1 for each type. For example, three rows
                                // of type 2 get m_devTypes[2] followed by "(1)", "(2)" and "(3)".
                                name = m_devTypes[j] + "(" + index + ")";
                            }else{
                                // Every type 0 row gets the same last array entry, with no
                                // counter.
                                name = m_devTypes[m_devTypes.length - 1];
                            }
                            structEditItem
                                    .setTitle(name);
                            m_listStructXmlParam.set(i, structEditItem);
                            index++;
                        }
                    }
                }
                m_adapterSetting.updateData(m_listStructXmlParam);
                // The spinner is hidden only here or on a timeout, so it stays visible while
                // follow-up pages load.
                changeState(0);
            }
        }
    }

}
