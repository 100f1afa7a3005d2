/*
 * Shows read-only version information for one device. onCreate picks the device id and loads two
 * parallel string arrays: labels to look up, and their display names. It then sets a non-editable
 * adapter, sends a "Client"/"GetVersion" request and starts the loading animation. m_handler
 * parses the reply into a label map; when its Err result is "00", it rebuilds the list with one
 * row per label present. A timeout stops the animation and shows a toast.
 */
package com.miledor;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingAboutVersionActivity extends MaBaseActivity {

    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

    private boolean m_bIsDestroy = false;

    private String m_strDid;

    /**
     * Compared with each incoming document's label to pick out the version reply.
     */
    private static String m_strThirdLabelGet = "GetVersion";

    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

    private Context m_context;

    MaSimpleEditAdapter m_simpleTextAdapter;

    /**
     * Label-to-value map parsed from the latest version reply.
     */
    private HashMap<String, String> m_mapLabel;

    /**
     * Display names, index-aligned with m_arrayLabel, so it must be at least as long as that
     * array.
     */
    private String m_arrayOption[];

    /**
     * Reply labels to show, in display order.
     */
    private String m_arrayLabel[];

    private AdapterXmlParam m_adapterSetting;

    private List<StructXmlParam> m_listStructXmlParam;

    private ListView m_lvAboutVersion;

    private ImageView m_ivLoadingView;

    private AnimationDrawable m_animLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            m_strDid = getIntent().getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }

        setContentView(R.layout.activity_module_list_para);
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);

        tvHeadTitle.setText(getString(R.string.all_know));

        m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
        m_ivLoadingView.setBackgroundResource(R.anim.loading_anim);
        m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();

        m_arrayOption = getResources().getStringArray(R.array.GetVersionOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetVersionLabel);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();

        m_lvAboutVersion = (ListView) findViewById(R.id.lv_setting_system);

        m_adapterSetting = new AdapterXmlParam(SettingAboutVersionActivity.this, m_listStructXmlParam);

        // Rows are display-only and show full, untruncated text.
        m_adapterSetting.setContentEditMode(false);
        m_adapterSetting.setTextDisplayFull(true);

        m_lvAboutVersion.setAdapter(m_adapterSetting);

        findViewById(R.id.btn_save).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the manager's registered handler and sets the finished flag, so later
                // replies are ignored.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                SettingAboutVersionActivity.this.finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        // Passes the label array resource, the same one loaded into m_arrayLabel, instead of a key
        // list.
        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetVersion", m_editMapLabel,
                R.array.GetVersionLabel);
        changeState(1);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {

            Log.d(TAG, "m_handler 0x" + Integer.toHexString(message.what));
            if (m_bIsActivityFinished) {
                return false;
            }

            switch (message.what) {
                case 4660:

                    // The animation stops on any reply, even one whose label does not match.
                    changeState(0);

                    StructDocument stDocument = (StructDocument) message.obj;

                    if (stDocument.getLabel() != null) {

                        if (stDocument.getLabel().equals(m_strThirdLabelGet)) {

                            m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            // The list is rebuilt only when the Err result is "00"; otherwise the
                            // previous rows stay.
                            if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
                                    && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
                                m_listStructXmlParam.clear();
                                for (int i = 0; i < m_arrayLabel.length; i++) {
                                    // Missing labels are skipped, so the remaining rows keep label
                                    // order and each pairs with the name at its index.
                                    if (!m_mapLabel.containsKey(m_arrayLabel[i])
                                            || m_mapLabel.get(m_arrayLabel[i]) == null) {
                                        continue;
                                    }
                                    StructXmlParam structEditItem = new StructXmlParam();
                                    structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                    structEditItem.setXmlOptionName(m_arrayOption[i]);
                                    m_listStructXmlParam.add(structEditItem);
                                }

                                m_adapterSetting.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Timeout ends the loading state but leaves the list as it was.
                case 12287:
                    changeState(0);
                    Toast.makeText(SettingAboutVersionActivity.this, getString(R.string.all_network_timeout),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;

        }
    });

    /**
     * 1 shows and starts the loading animation, 0 stops and hides it, and any other value does
     * nothing.
     */
    private void changeState(int s32Type) {
        switch (s32Type) {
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

}
