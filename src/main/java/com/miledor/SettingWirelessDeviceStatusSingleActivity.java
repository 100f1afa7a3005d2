/*
 * Shows a read-only status list for one wireless device, picked by a position passed in the
 * launching intent. onCreate resolves the device id, builds a non-editing adapter and sends one
 * "GetDevSta" request under "Client" with ZoneNum set to that position. It then starts the loading
 * animation. Replies arrive on m_handler. A matching reply whose Err result is "00" rebuilds the
 * rows by pairing each reply label with the display option at the same index. A timeout stops the
 * animation and shows a toast.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingWirelessDeviceStatusSingleActivity extends MaBaseActivity {
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    private Context m_context;
    private String m_strDid;
    private boolean m_bIsDestroy = false;
    private ListView m_lvAboutVersion;

    /**
     * The second label is sent with the request, and the third label is also compared with each
     * reply's label so that only this activity's reply fills the list.
     */
    private static String m_strSecondLabel = "Client";
    private static String m_strThirdLabelGet = "GetDevSta";

    private List<StructXmlParam> m_listStructXmlParam; //用于传参修改值
    private AdapterXmlParam m_adapterSetting;
    private String[] m_arrayLabel, m_arrayOption;

    private ImageView m_ivLoadingView;
    private AnimationDrawable m_animLoad;

    private String[] m_devTypes;

    private int m_position;

    /**
     * Cleared and refilled before each request; the text after the '|' is the number being sent,
     * here the zone position.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>(); // 作为ReqSet参数

    /**
     * Stays null until the first "GetDevSta" reply is parsed; it is then replaced by each later
     * matching reply.
     */
    private HashMap<String, String> m_mapLabel = null;

    MaSimpleEditAdapter m_simpleTextAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_context = this;
        // In multi-device builds the device id must come from the IT_DID extra, otherwise the
        // logged-in device is used.
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            Intent intent = getIntent();
            m_strDid = intent.getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }
        setContentView(R.layout.activity_module_list_para);
        TextView tvHeadTitle = findViewById(R.id.tv_title);
        Intent intent = getIntent();

        // POSITION defaults to 0 when the extra is missing, so such a launch asks about zone 0;
        // position 3 is sent as "S32,0,65535|3".
        m_position = intent.getIntExtra("POSITION", 0);
        String strTitle = intent.getStringExtra("TITLE");
        tvHeadTitle.setText(strTitle);

        m_ivLoadingView = findViewById(R.id.loading_icon);
        m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
        m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();

        // The handler reads m_arrayOption and m_arrayLabel by the same index, so the two arrays
        // must keep the same order and m_arrayOption needs at least as many entries as
        // m_arrayLabel.
        m_arrayOption = getResources().getStringArray(R.array.GetWirelessStatusOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetWirelessStatusDisplayLabel);
        m_devTypes = getResources().getStringArray(R.array.WirelessDevType);

        m_listStructXmlParam = new ArrayList<StructXmlParam>();

        m_lvAboutVersion = findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
        m_adapterSetting.setContentEditMode(false);
        m_adapterSetting.setIsNumberPage(true);

        m_lvAboutVersion.setAdapter(m_adapterSetting);

        // INVISIBLE rather than GONE keeps the header layout unchanged while offering no save
        // action.
        findViewById(R.id.btn_save).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network handler is unregistered and m_bIsActivityFinished is set before
                // finishing, so m_handler drops any reply that still arrives.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
            }
        });

        m_editMapLabel.clear();
        m_editMapLabel.put(
                "ZoneNum",
                "S32,0,65535|" + m_position);
        // Replies come back to m_handler as what 4660 with a StructDocument, or 4660's counterpart
        // 12287 on timeout; the last argument names the label resource for the request.
        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet,
                m_editMapLabel, R.array.GetWirelessStatusLabel);

        // The spinner runs until the handler sees a 4660 or 12287 message, and both cases call
        // changeState(0).
        changeState(1);
    }

    // 切换相应的状态
    private void changeState(int type) {
        // Only 0 (stop and hide) and 1 (show and start) are handled; any other value leaves the
        // spinner as it is.
        switch (type) {
            case 0:
                m_animLoad.stop();
                m_ivLoadingView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                m_ivLoadingView.setVisibility(View.VISIBLE);
                m_animLoad.start();
                break;
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));

            if (m_bIsActivityFinished)
                return false;

            switch (msg.what) {
                case 4660:
                    // The spinner stops for any 4660 reply, even one whose label does not match
                    // and leaves the list untouched.
                    changeState(0);
                    StructDocument stDocument = (StructDocument) msg.obj;
                    if (stDocument.getLabel() != null) {
                        if (stDocument.getLabel().equals(m_strThirdLabelGet)) {
                            m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            // The rows are rebuilt only when the Err result is non-null and equals
                            // "00"; any other result keeps the previous rows.
                            if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
                                    && XmlDevice.getLabelResult(m_mapLabel.get("Err"))
                                            .equals("00")) {
                                // Clearing first means a repeated reply replaces the rows instead
                                // of appending duplicates.
                                m_listStructXmlParam.clear();
                                StructXmlParam structEditItem = null;
                                for (int i = 0; i < m_arrayLabel.length; i++) {
                                    // Labels absent from the reply or mapped to null get no row,
                                    // so the row count can be smaller than m_arrayLabel and rows
                                    // keep its order.
                                    if (m_mapLabel.containsKey(m_arrayLabel[i])) {
                                        if (m_mapLabel.get(m_arrayLabel[i]) == null) {
                                            continue;
                                        }
                                        structEditItem = new StructXmlParam();
                                        structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                        structEditItem.setXmlOptionName(m_arrayOption[i]);
                                        structEditItem.setXmlLabel(m_arrayLabel[i]);
                                        // DevType gets the WirelessDevType names so that the
                                        // adapter can show a name instead of the raw value.
                                        if (m_arrayLabel[i].equals("DevType")) {
                                            structEditItem.setSelectorNames(m_devTypes);
                                        }
                                        if (m_arrayLabel[i].equals("Voltage")) {
                                            // Voltage is flagged for a scale of 10 in the adapter,
                                            // so the raw reply value is stored unchanged.
                                            structEditItem.setIsNumScale(true);
                                            structEditItem.setNumScale(10);
                                        }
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
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        m_bIsDestroy = true;
        super.onDestroy();
    }
}
