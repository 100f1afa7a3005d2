/*
 * Lists a device's zones by name and fetches them in pages. onCreate sends "GetZone" with Offset
 * 0. Each reply passes through m_handler into processZone, which adds a row for every entry with a
 * Name, stores every entry's map in mMutlHashMapList, and chains follow-up requests at the next
 * offset for up to five more pages. Later pages are fetched when the list is pulled up in onLoad.
 * m_isLoading blocks overlapping requests. Tapping a row opens the single-zone editor with that
 * row's map, and its result replaces the map and refreshes the shown name.
 */
package com.miledor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.pullableview.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingZoneAreaActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    private Context m_context;
    private LoadingDialog m_dialogWait = null;
    private String m_strDid;
    private boolean m_bIsDestroy = false;
    private PullableLoadMoreListView m_lvSettingZone;

    /**
     * True while a "GetZone" request is outstanding; it is set on every send and cleared when a
     * chain of pages ends or a request times out.
     */
    private boolean m_isLoading;

    private static String m_strSecondLabel = "Client";
    private static String m_strThirdLabelGet = "GetZone";

    private List<StructXmlParam> m_listStructXmlParam; // 用于传参修改值
    private AdapterXmlParam m_simpleTextAdapter;

    private String[] m_zoneTypeLocal;

    private Button m_btnSave;

    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>(); // 作为ReqSet参数

    private int m_zoneNameMaxLen;

    /**
     * Holds the raw map of every fetched entry in fetch order, plus the total and offset of the
     * last reply. The click handler and onActivityResult use the row index as the map index, which
     * matches only while every entry has a Name.
     */
    private StructMuxList mMutlHashMapList = new StructMuxList();

    /**
     * Counts the chained follow-up requests since the last user-started fetch; it is reset to 0
     * whenever onCreate or onLoad sends a request.
     */
    private int m_reqCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_context = this;
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            Intent intent = getIntent();
            m_strDid = intent.getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }
        setContentView(R.layout.activity_setting_pullable_list);
        TextView tvHeadTitle = findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.setting_zone));

        m_lvSettingZone = findViewById(R.id.lv_list);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();

        m_zoneTypeLocal = getResources().getStringArray(R.array.ZoneType);

        m_simpleTextAdapter = new AdapterXmlParam(this, m_listStructXmlParam);
        m_lvSettingZone.setAdapter(m_simpleTextAdapter);

        m_lvSettingZone.setOnLoadListener(this);
        m_lvSettingZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                Intent intent = new Intent();
                intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getXmlOptionName());
                intent.putExtra("POSITION", s32Position);
                // The stored HashMap is passed as Serializable, so the editor gets its own copy
                // through the intent.
                intent.putExtra("HM_DATA", (Serializable) mMutlHashMapList.getLabelData().get(s32Position));
                intent.setClass(SettingZoneAreaActivity.this, SettingZoneAreaSingleActivity.class);
                intent.putExtra("IT_DID", m_strDid);
                // Using the row position as the request code lets onActivityResult find the row to
                // refresh.
                startActivityForResult(intent, s32Position);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                SettingZoneAreaActivity.this.finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_save);
        m_btnSave.setVisibility(View.INVISIBLE);

        m_editMapLabel.clear();
        // The first page always starts at offset 0; later offsets come from processZone or onLoad.
        m_editMapLabel.put("Offset", "S32,0,65535|0");
        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet,
                m_editMapLabel, new String[]{"Offset"});
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));

        // Marking the initial request as in flight stops an early pull-up in onLoad from sending a
        // second request for the same page.
        m_isLoading = true;
        m_reqCnt = 0;
    }

    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
        super.onActivityResult(nRequestCode, nResultCode, intent);
        if (nResultCode == Activity.RESULT_OK) {
            // The map slot comes from the returned POSITION, falling back to the request code,
            // while the name row below always uses the request code.
            int pos = intent.getIntExtra("POSITION", nRequestCode);
            @SuppressWarnings("unchecked")
            HashMap<String, String> mapLabel = (HashMap<String, String>) intent
                    .getSerializableExtra("HM_DATA");
            // A cancelled result or a result without HM_DATA leaves both the stored map and the
            // row unchanged.
            if (mapLabel != null) {
                mMutlHashMapList.getLabelData().set(pos, mapLabel);

                if (mapLabel.containsKey("Name")) {
                    m_listStructXmlParam.get(nRequestCode).setXmlVal(mapLabel.get("Name"));
                }
                m_simpleTextAdapter.notifyDataSetChanged();
            }
        }
    }


    // 上拉加载更多时调用的监听器
    @Override
    public void onLoad(PullableLoadMoreListView pullableListView) {
        // The check is posted with a 1 ms delay to the current thread's looper, so it runs on a
        // later message-loop pass and not inside the list's callback.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The next offset is the number of maps already stored; with 20 stored and a total
                // of 35, the request asks for offset 20.
                int nextOffset = mMutlHashMapList.getLabelData().size();
                if (!m_isLoading && nextOffset < mMutlHashMapList.getTotal()) {
                    m_editMapLabel.clear();
                    m_editMapLabel.put("Offset", "S32,0,65535|" + nextOffset);
                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet,
                            m_editMapLabel, new String[]{"Offset"});
                    m_isLoading = true;
                    m_reqCnt = 0;
                } else {
                    // While a request is still pending, the list only gets changeState(1) and the
                    // pending reply finishes the loading; otherwise loading is ended at once
                    // because nothing more can be fetched.
                    if (m_isLoading){
                        m_lvSettingZone.changeState(1);
                    }else{
                        m_lvSettingZone.finishLoading();
                        m_isLoading = false;
                    }
                }
            }

        }.sendEmptyMessageDelayed(0, 1);
    }

    @Override
    protected void onDestroy() {
        m_bIsDestroy = true;
        super.onDestroy();
    }

    private void processZone(StructDocument stDocument) {
        StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), m_strSecondLabel,
                "GetZone");

        if (stMutilList != null) {
            for (int i = 0; i < stMutilList.getList().size(); i++) {
                HashMap<String, String> m_mapLabel = stMutilList.getList().get(i);
                // Entries without a Name get no row, but their map is still stored below. A null
                // Name is shown as an empty row.
                if (m_mapLabel.containsKey("Name")) {
                    String strName = m_mapLabel.get("Name");
                    if (strName == null) {
                        strName = "";
                    }

                    StructXmlParam structEditItem = new StructXmlParam();
                    structEditItem.setXmlVal(strName);
                    structEditItem.setXmlOptionName(getString(R.string.zone_id)
                            + String.valueOf(mMutlHashMapList.getLabelData().size() + 1 + i) + ":");
                    structEditItem.setXmlLabel("Name");
                    m_listStructXmlParam.add(structEditItem);
                }
            }

            // Every entry is stored, including those that got no row, so getLabelData().size()
            // counts fetched entries, not rows.
            mMutlHashMapList.getLabelData().addAll(stMutilList.getList());

            mMutlHashMapList.setTotal(stMutilList.getTotal());
            mMutlHashMapList.setOffset(stMutilList.getOffset());

            // The next offset uses the reply's own offset; an offset of 20 with 10 entries and a
            // total of 35 gives 30, which is requested if the chain limit allows.
            int nextOffset = stMutilList.getList().size() + stMutilList.getOffset();
            // 连续请求最多5次，其余留给上拉加载
            if (m_reqCnt < 5 && nextOffset < stMutilList.getTotal()) {
                // m_isLoading stays true during the chain so onLoad cannot start a parallel fetch,
                // and the adapter is not refreshed until the chain stops.
                m_editMapLabel.clear();
                m_editMapLabel.put("Offset", "S32,0,65535|" + nextOffset);
                NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet,
                        m_editMapLabel, new String[]{"Offset"});
                m_reqCnt++;
                m_isLoading = true;
            } else {
                // The adapter is refreshed once per finished chain with the whole accumulated row
                // list.
                m_simpleTextAdapter.updateData(m_listStructXmlParam);
                m_lvSettingZone.finishLoading();
                m_isLoading = false;

                // Loading is marked complete only when the stored count exactly equals the
                // reported total.
                if (mMutlHashMapList.getTotal() == mMutlHashMapList.getLabelData().size()) {
                    m_lvSettingZone.finishAllLoading();
                }
            }

        } else {
            // A reply that cannot be parsed as a list ends all further loading.
            m_lvSettingZone.finishAllLoading();
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("deprecation")
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));

            // This handler checks m_bIsDestroy, set in onDestroy, so replies are still processed
            // after the back button until the activity is destroyed.
            if (m_bIsDestroy) {
                return false;
            }
            StructDocument stDocument = null;

            switch (msg.what) {
                case 4660:
                    stDocument = (StructDocument) msg.obj;
                    if (stDocument.getLabel() != null) {
                        Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());

                        // "GetZone" replies feed the list, "SetZone" replies only show their
                        // result toast, and any other label just dismisses the wait dialog.
                        if (stDocument.getLabel().equals("GetZone")) {
                            if (m_dialogWait != null) {
                                m_dialogWait.dismiss();
                            }
                            processZone(stDocument);

                        } else if (stDocument.getLabel().equals("SetZone")) {
                            XmlDevice.showXmlResultToastTips(stDocument);
                        } else {
                            if (m_dialogWait != null) {
                                m_dialogWait.dismiss();
                            }
                        }
                    }
                    break;
                case 12287:
                    // 超时
                    m_isLoading = false;
                    m_lvSettingZone.changeState(0);
                    Toast.makeText(  SettingZoneAreaActivity.this,
                    getString(R.string.all_network_timeout),
                    Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Message codes other than a reply or a timeout are only logged.
                    Log.e(TAG, "CMD = " + msg.what);
                    break;
            }
            return false;
        }
    });

}
