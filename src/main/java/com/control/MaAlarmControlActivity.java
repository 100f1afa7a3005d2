/*
 * Shows the panel's current arm state and lets the user choose away arm, stay arm or disarm.
 * onResume registers m_handler with NetManageAll and reads the cached state from getDevStatus, and
 * each button click sends a SetAlarmStatus request with a single DevStatus label. m_handler takes
 * the new state from a successful SetAlarmStatus reply or, on a CurrentStatus message, from
 * getDevStatus again, and showStatus redraws the text and icon from m_s32DevStatus. The alarm-log
 * row opens MaLogsActivity. The back button detaches the handler and marks the screen finished so
 * later replies are ignored.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

public class MaAlarmControlActivity extends MaBaseActivity {
    private final String TAG = new StringBuilder("SmartMonitor_").append(
                    getClass().getSimpleName()).toString();
    private Context m_context;


    private TextView mTvStatus;
    private ImageView mIvCurrentStatus;

    /**
     * These status codes are shared by the button mapping, the DevStatus label values and
     * showStatus; they match the numbers after the "|" in the labels that m_listener builds.
     */
    private static int STUTAS_ARM = 0x00;
    private static int STUTAS_DISARM = 0x01;
    private static int STUTAS_STAY_ARM = 0x02;
    private static int STUTAS_CLEAR_ALARM = 0x03;

    /**
     * Reused for every request and cleared first, so only the DevStatus label of the latest click
     * is sent.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

    /**
     * Last known panel state, one of the codes above, set by onResume or by a reply in m_handler.
     */
    private int m_s32DevStatus;
    private String m_strDid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            m_strDid = getIntent().getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }

        setContentView(R.layout.activity_ma_alarm_control);

        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mIvCurrentStatus = (ImageView) findViewById(R.id.iv_status);

        ButtonUtil.setButtonListenerEx(this, R.id.btn_leaveDefense, m_listener);
        ButtonUtil.setButtonListenerEx(this, R.id.btn_stayDefense, m_listener);
        ButtonUtil.setButtonListenerEx(this, R.id.btn_cancelDefense, m_listener);

        ButtonUtil.setButtonListenerEx(this, R.id.btn_back, mClicklistener);
        ViewUtil.setViewListener(this, R.id.layout_alarmLog, mClicklistener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetManageAll.getSingleton().registerHandler(m_handler);
        // Reading the state on every resume refreshes the screen after returning from another one,
        // such as the log screen.
        m_s32DevStatus = NetManageAll.getSingleton().getDevStatus();
        showStatus();
    }

    View.OnClickListener m_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Any id not listed in the switch keeps 0, which sends ARM.
            int s32Status = 0;

            switch (id) {
                case R.id.btn_leaveDefense:
                    s32Status = STUTAS_ARM;
                    break;
                case R.id.btn_stayDefense:
                    s32Status = STUTAS_STAY_ARM;
                    break;
                case R.id.btn_cancelDefense:
                    s32Status = STUTAS_DISARM;
                    break;
                default:
                    break;
            }

            Animation testAnim = AnimationUtils.loadAnimation(
                    MaAlarmControlActivity.this, R.anim.fade_into);
            // The fade only gives feedback on the tapped button; the shown state changes only once
            // a reply arrives.
            view.startAnimation(testAnim);
            m_editMapLabel.clear();
            // Codes map to labels: 0 gives "TYP,ARM|0", 1 gives "TYP,DISARM|1", 2 gives
            // "TYP,STAY|2" and 3 gives "TYP,CLEAR|3". The three buttons produce 0, 2 and 1.
            if (s32Status == 0) {
                m_editMapLabel.put("DevStatus", "TYP,ARM|0");
            } else if (s32Status == 1) {
                m_editMapLabel.put("DevStatus", "TYP,DISARM|1");
            } else if (s32Status == 2) {
                m_editMapLabel.put("DevStatus", "TYP,STAY|2");
            } else if (s32Status == 3) {
                m_editMapLabel.put("DevStatus", "TYP,CLEAR|3");
            }
            // The reply is handled in m_handler under the SetAlarmStatus label.
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
                    "Client", "SetAlarmStatus", m_editMapLabel,
                    new String[]{"DevStatus"});
        }
    };

    View.OnClickListener mClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_back: {
                    // Passing null detaches the handler that onResume registered, and the finished
                    // flag makes m_handler ignore replies still in flight.
                    NetManageAll.getSingleton().registerHandler(null);
                    MaAlarmControlActivity.this.m_bIsActivityFinished = true;
                    finish();
                    overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_right_out);
                }
                break;

                case R.id.layout_alarmLog: {
                    Intent it = new Intent(m_context,MaLogsActivity.class);
                    startActivity(it);
                    // The log screen opens on top of this one, and onResume re-reads the state
                    // when it closes.
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive after the back button are dropped before any UI update.
            if (MaAlarmControlActivity.this.m_bIsActivityFinished) {
                return false;
            }
            switch (msg.what) {
                // reply to a simple set request
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    if (stDocument.getLabel() != null) {
                        if (stDocument.getLabel().equals("SetAlarmStatus")) {
                            HashMap<String, String> result = XmlDevice
                                    .parseThird(stDocument.getDocument());
                            // The state is taken only when Err is "00" and the reply carries
                            // DevStatus; otherwise the screen keeps its previous state and shows
                            // no message.
                            if (XmlDevice.getLabelResult(result.get("Err")) != null
                                    && XmlDevice.getLabelResult(result.get("Err"))
                                    .equals("00")
                                    && result.containsKey("DevStatus")) {
                                String strArm = XmlDevice.getLabelResult(result
                                        .get("DevStatus"));
                                // The label result is read as a decimal code, so "2" sets stay arm
                                // and showStatus then shows the stay text and icon.
                                m_s32DevStatus = Integer.parseInt(strArm);
                                showStatus();
                            }
                        } else if (stDocument.getLabel().equals("CurrentStatus")) {
                            // No state is read from a CurrentStatus document; the value comes from
                            // NetManageAll's cached status instead.
                            m_s32DevStatus = NetManageAll.getSingleton()
                                    .getDevStatus();
                            showStatus();
                        }
                    }
                    break;

                default:
                    // Message codes other than the reply case are only logged.
                    Log.e(TAG, "CMD = " + msg.what);
                    break;
            }
            return false;
        }
    });

    private void showStatus() {
        // Each shown state is the index_status text followed by the state name. A value outside
        // 0..2, such as 3, leaves the previous text and icon in place.
        if (m_s32DevStatus == STUTAS_ARM) {
            mTvStatus.setText(new StringBuilder().append(getString(R.string.index_status))
                    .append(getString(R.string.all_system_arm)).toString());
            mIvCurrentStatus.setImageResource(R.drawable.control_arm_big);
        } else if (m_s32DevStatus == STUTAS_DISARM) {
            mTvStatus.setText(new StringBuilder()
                    .append(getString(R.string.index_status))
                    .append(getString(R.string.all_system_disarm)).toString());
            mIvCurrentStatus.setImageResource(R.drawable.control_disarm_big);
        } else if (m_s32DevStatus == STUTAS_STAY_ARM) {
            mTvStatus.setText(new StringBuilder()
                    .append(getString(R.string.index_status))
                    .append(getString(R.string.all_system_stay)).toString());
            mIvCurrentStatus.setImageResource(R.drawable.control_stay_big);
        }
    }
}
