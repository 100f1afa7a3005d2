/*
 * Loads a device's list of timed start and end times through the "GetArmTimer" request and shows
 * each entry as one list row. Tapping a row opens a two-step hour and minute wheel dialog, first
 * for the start time and then for the end time. After the second step, or from the stop button, it
 * sends the row back with "SetArmTimer". All replies and timeouts reach one Handler, which pages
 * through the list until the reported total is reached and routes set replies to a result toast.
 * The selected row index, the saving flag and the loading animation are shared between the dialog,
 * the request builder and the handler.
 */
package com.miledor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Description:定时布撤防设置</p>
 *
 */
public class SettingTimeDefenseEnActivity extends MaBaseActivity {
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

    private ListView m_lvSettingTimeDefense;

    private AnimationDrawable m_animLoad;
    private ImageView m_ivLoadingView;
    private Button m_btnSave;

    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_simpleTextAdapter;
    /**
     * Collects the raw label maps of every page received, together with the last page's total and
     * offset.
     */
    private StructMuxList mMutlHashMapList;

    private static String m_strSecondLabel = "Client";
    private static String GET_NAME = "GetArmTimer";
    private static String m_strThirdLabelSet = "SetArmTimer";
    /**
     * Device ID that every request targets. It is chosen once in onCreate from the intent extra or
     * from the login, depending on the application's version type.
     */
    private String m_strDid;

    /**
     * Parameter map for get requests. It is cleared and refilled before each request, so no keys
     * from the first request carry over to follow-up pages.
     */
    private HashMap<String, String> m_editMapLabel;
    /**
     * Key names from a string resource that the set request passes as the labels to send.
     */
    private String[] m_arraySendLabel;
    /**
     * Row being edited. It is written on item click, then read by both dialog steps and by
     * setReqSimple, so the list must not be reordered while a dialog is open.
     */
    private int mSelectPosition;

    private WheelUtil m_wheelUtil;
    private Dialog m_winDialog;
    /**
     * True from the moment a set request is sent until its reply or a timeout arrives. While it is
     * true, confirming the end time does not send a second request.
     */
    private boolean m_isSaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Intent intent = getIntent();
        m_editMapLabel = new HashMap<String, String>();
        m_bIsNeedTrouble = true;
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            m_strDid = intent.getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }
        setContentView(R.layout.activity_module_list_para);
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title_public);
        tvHeadTitle.setText(getString(R.string.time_defensing));

        m_lvSettingTimeDefense = (ListView) findViewById(R.id.lv_setting_system);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
        m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
        m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
        m_arraySendLabel = getResources().getStringArray(R.array.SetDefenseLabel);
        mMutlHashMapList = new StructMuxList();
        m_simpleTextAdapter = new AdapterXmlParam(this, m_listStructXmlParam);
        m_lvSettingTimeDefense.setAdapter(m_simpleTextAdapter);
        m_lvSettingTimeDefense.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectPosition = position;
                // Type 1 starts the chain at the start time. showUserDialog reopens itself with
                // type 2 for the end time.
                showUserDialog(m_listStructXmlParam.get(position).getTitle(), 1);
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
        // The menu button stays hidden because saving is started from the dialog instead.
        m_btnSave.setVisibility(View.INVISIBLE);

        m_editMapLabel.clear();
        // The first request asks for offset 0 and lists four keys. Follow-up pages, sent from
        // processGetDefenseTime, send only "Offset".
        m_editMapLabel.put("Offset", "S32,0,65535|0");
        m_editMapLabel.put("Week", "TYP,ALL|0");
        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, GET_NAME, m_editMapLabel,
                new String[]{"Offset", "Week", "Ln", "Total"});

        // The loading icon stays visible until the first reply or a timeout calls changeState(0).
        changeState(1);
        m_isSaving = false;

    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            // Once the back button sets the finished flag, late replies are dropped and no views
            // are touched.
            if (!m_bIsActivityFinished) {
                switch (msg.what) {
                    // This message code carries a StructDocument. Its label tells a list reply
                    // ("GetArmTimer") apart from a save reply ("SetArmTimer"). Any other label is
                    // ignored.
                    case 4660:
                        changeState(0);
                        StructDocument stDocument = (StructDocument) msg.obj;
                        if (stDocument != null) {
                            if (stDocument.getLabel() != null) {
                                Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());

                                if (stDocument.getLabel() != null && stDocument.getLabel().equals(GET_NAME)) {
                                    processGetDefenseTime(stDocument);
                                } else if (stDocument.getLabel() != null && stDocument.getLabel().equals(m_strThirdLabelSet)) {
                                    m_isSaving = false;
                                    XmlDevice.showXmlResultToastTips(stDocument);
                                }
                            }
                        }
                        break;
                    // On a timeout the spinner is hidden and the saving flag is released, so the
                    // user can try the save again.
                    case 12287:
                        changeState(0);
                        m_isSaving = false;
                        UiUtil.showToastTips(R.string.all_network_timeout);
                        break;
                    default:
                        Log.e(TAG, "CMD = " + msg.what);
                        break;
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Turns one page of the list reply into rows of type 20, each holding the start value as
     * content and the end value as content2. It then requests the next page or, after the last
     * page, refreshes the adapter.
     */
    private void processGetDefenseTime(StructDocument document) {
        StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(document.getDocument(), m_strSecondLabel,
                GET_NAME);
        if (stMutilList != null) {
            for (int i = 0; i < stMutilList.getLabelData().size(); i++) {
                HashMap<String, String> m_mapLabel = stMutilList.getLabelData().get(i);
                StructXmlParam structEditItem = new StructXmlParam();
                structEditItem.setType(20);
                structEditItem.setTitle(getString(R.string.time_defense));
                if (m_mapLabel.containsKey("DefStart") && m_mapLabel.get("DefStart") != null) {
                    structEditItem.setContent(m_mapLabel.get("DefStart"));
                    structEditItem.setXmlLabel("DefStart");
                }
                structEditItem.setTitle2(getString(R.string.time_undefense));
                if (m_mapLabel.containsKey("DefEnd") && m_mapLabel.get("DefEnd") != null) {
                    structEditItem.setContent2(m_mapLabel.get("DefEnd"));
                    structEditItem.setXmlLabel("DefEnd");
                }
                m_listStructXmlParam.add(structEditItem);
            }
            mMutlHashMapList.getLabelData().addAll(stMutilList.getLabelData());
            mMutlHashMapList.setTotal(stMutilList.getTotal());
            mMutlHashMapList.setOffset(stMutilList.getOffset());
            // Example: offset 0 with 8 entries and total 20 gives 8, so offset 8 is requested.
            // Offset 8 with 8 entries gives 16. Offset 16 with 4 entries gives 20, which is not
            // below 20, so the list is displayed. Follow-up pages are fetched after changeState(0)
            // has already hidden the spinner.
            int nextOffset = stMutilList.getLabelData().size() + stMutilList.getOffset();
            if (nextOffset < stMutilList.getTotal()) {
                m_editMapLabel.clear();
                m_editMapLabel.put("Offset", "S32,0,65535|" + nextOffset);
                NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, GET_NAME,
                        m_editMapLabel, new String[]{"Offset"});
            } else {
                // Rows from earlier pages are already in the list but are shown only once this
                // last page arrives.
                m_simpleTextAdapter.updateData(m_listStructXmlParam);
            }
        }
    }

    /**
     * type 1 edits the row's content (start time) and type 2 edits content2 (end time). The stored
     * value must contain a "|" followed by "HH:MM", or the split and parse below throw. Example:
     * "HMA,5|07:30" sets the wheels to 7 and 30.
     */
    private void showUserDialog(String strTitle, final int type) {
        LayoutInflater inflate = getLayoutInflater();
        View view = inflate.inflate(R.layout.dialog_hour_minute, null);

        TextView textView = (TextView) view.findViewById(R.id.tv_channel);
        textView.setText(strTitle);
        m_wheelUtil = new WheelUtil(view);

        String[] str = (type == 2 ? m_listStructXmlParam.get(mSelectPosition).getContent2()
                : m_listStructXmlParam.get(mSelectPosition).getContent()).split("\\|");
        String[] strs = str[1].split("\\:");
        int nHouret = Integer.parseInt(strs[0]);
        int nMin = Integer.parseInt(strs[1]);
        m_wheelUtil.setCurrentHour(nHouret);
        m_wheelUtil.setCurrentMinute(nMin);
        m_wheelUtil.initHourMinute();

        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the next one may open, so only one dialog is on
                // screen at a time.
                m_winDialog.dismiss();
                int nHour = m_wheelUtil.gethours();
                int nMin = m_wheelUtil.getmins();
                // Zero padding keeps the "HH:MM" shape that showUserDialog parses next time. For
                // example, 9 and 5 become "HMA,5|09:05".
                String txtContent = String.format("HMA,5|%02d:%02d", nHour, nMin);
                if (type == 1) {
                    m_listStructXmlParam.get(mSelectPosition).setContent(txtContent);
                    // The start time is stored locally only. Nothing is sent until the end time is
                    // confirmed.
                    showUserDialog(m_listStructXmlParam.get(mSelectPosition).getTitle2(), 2);
                } else if (type == 2) {
                    m_listStructXmlParam.get(mSelectPosition).setContent2(txtContent);
                    // The end time is stored before setReqSimple runs, because setReqSimple reads
                    // both values from this row.
                    m_simpleTextAdapter.notifyDataSetChanged();

                    if (!m_isSaving) {
                        setReqSimple("BOL|T");
                    }
                }
            }
        });
        Button btnStopTime = (Button) view.findViewById(R.id.btn_stop_time);
        btnStopTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
                // Sends the row's current start and end values with "BOL|F". This path does not
                // check m_isSaving, and a start time confirmed in step 1 is already stored and
                // goes out with it.
                setReqSimple("BOL|F");
            }
        });

        Button btnNo = (Button) view.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
            }
        });

        m_winDialog = new Dialog(this, R.style.myDialogTheme);
        m_winDialog.setContentView(view);
        m_winDialog.show();

    }

    /**
     * Builds the set request for the selected row. "Pos" carries the row index, "DefStart" and
     * "DefEnd" carry the row's two values, and "Week" is fixed. "En" is added only for the two
     * exact strings, so any other argument sends no "En" key. The spinner and saving flag are then
     * set; the handler clears them on the reply or on a timeout.
     */
    protected void setReqSimple(String en) {
        HashMap<String, String> m_mapLabel = new HashMap<String, String>();
        m_mapLabel.put("Pos", "S32,0,255|" + mSelectPosition);
        m_mapLabel.put("DefStart", m_listStructXmlParam.get(mSelectPosition).getContent());
        m_mapLabel.put("DefEnd", m_listStructXmlParam.get(mSelectPosition).getContent2());
        m_mapLabel.put("Week", "TYP,ALL|0");
        if (en.equals("BOL|T")) {
            m_mapLabel.put("En", "BOL|T");
        } else if (en.equals("BOL|F")) {
            m_mapLabel.put("En", "BOL|F");
        }

        NetManageAll.getSingleton()
                .ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel, m_arraySendLabel);
        changeState(1);
        m_isSaving = true;
    }

    /**
     * 0 stops and hides the loading animation, 1 shows and starts it, and any other value does
     * nothing.
     */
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

}
