/*
 * Lets the user choose a remote type from an icon grid for the device and area numbers passed in
 * the intent. Tapping the first grid item fills a label map with TV remote fields. It then sends
 * an AddDev request through the shared NetManageAll singleton and shows a wait dialog. The reply
 * arrives in m_handler, which closes the wait dialog and either finishes on an Err result of "00"
 * or shows a failure toast. Tapping the second item opens a brand selection dialog, and the back
 * button unregisters the network handler and finishes with a slide animation.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterIconText;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaDevRemoteSecletTypeActivity extends MaBaseActivity {
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    private Context m_context;
    private String m_strDid;
    private Dialog m_winDialog;
    private int mDevNo;
    private int mAreaNo;
    private String[] mAddDeviceLabel;
    /**
     * Reused for every AddDev request and cleared before each fill, so no keys from an earlier
     * request are carried into the next one.
     */
    private HashMap<String, String> mMapLabel = new HashMap<String, String>();
    private LoadingDialog m_dialogWait = null;

    private GridView mGvDevType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.m_context = this;
        // Multi-device builds take the target device id from the "IT_DID" extra; other builds use
        // the id of the device that is logged in.
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            m_strDid = getIntent().getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }
        setContentView(R.layout.activity_select_remote_type);

        mGvDevType = (GridView) findViewById(R.id.gv_dev);
        // A ColorDrawable of colour 0 is fully transparent, which hides the pressed highlight on
        // grid items.
        mGvDevType.setSelector(new ColorDrawable(0));
        AdapterIconText adapter = new AdapterIconText(m_context, R.array.RemoteTypeText, R.array.RemoteTypeIcon);
        mGvDevType.setAdapter(adapter);

        mGvDevType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        if (mMapLabel != null) {
                            mMapLabel.clear();
                            // Each value is a field spec before the bar with the actual value
                            // after it; for example, mDevNo 7 gives "S32,0,65535|7".
                            mMapLabel.put("IrDevNo", "S32,0,65535|" + mDevNo);
                            mMapLabel.put("WlType", "TYP,IR_CONTROL|3");
                            mMapLabel.put("DevType", "TYP,IR_REMOTE|24");
                            mMapLabel.put("DevSubType", "TYP,TV|0");
                            mMapLabel.put("Name", "STR,2|TV");
                            mMapLabel.put("AreaNo", "S32,0,2147483648|" + mAreaNo);

                            // mAddDeviceLabel is loaded further down in onCreate, but a click can
                            // only arrive after onCreate returns, so it is already set here.
                            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AddDev",
                                    mMapLabel, mAddDeviceLabel);
                            // The wait dialog stays up until m_handler receives a reply message.
                            m_dialogWait.show();
                        }
                        break;
                    case 1:
                        showSelectBrandDialog();
                        break;

                    default:
                        break;
                }


            }
        });


        ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
        // Label list passed with each AddDev request alongside mMapLabel.
        mAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);

        Intent intent = getIntent();
        // A default of -1 marks a missing extra; both numbers must be present or the activity
        // finishes straight away without creating the wait dialog.
        mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
        mAreaNo = intent.getIntExtra("AREA_NUMBER", -1);

        if (mDevNo != -1 && mAreaNo != -1) {
            // Stops a touch outside the window from finishing the activity.
            this.setFinishOnTouchOutside(false);
            m_dialogWait = new LoadingDialog(this);
            m_dialogWait.setText(getString(R.string.all_please_wait));

        } else {
            finish();
        }
    }

    private void showSelectBrandDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_listview_selection, null);

        // 标题
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        Button btnClose = (Button) view.findViewById(R.id.btn_cancel);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
            }
        });
        tvTitle.setText(getString(R.string.title_select_brand));

        m_winDialog = new Dialog(m_context, R.style.DialogBase);
        m_winDialog.setContentView(view);
        // The dialog can then only be closed with its cancel button.
        m_winDialog.setCanceledOnTouchOutside(false);
        m_winDialog.show();

    }

    // 界面点击事件监听
    View.OnClickListener m_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int btnId = v.getId();
            switch (btnId) {
                case R.id.btn_back:
                    NetManageAll.getSingleton().registerHandler(null);
                    m_bIsActivityFinished = true;
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;


                default:
                    break;
            }
        }
    };
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Logs every message code in hex before it is dispatched.
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            switch (msg.what) {
                // reply document received from the server
                case 4660:
                    // The wait dialog is dismissed for any reply document, even one whose label is
                    // not AddDev.
                    if (m_dialogWait != null && m_dialogWait.isShowing()) {
                        m_dialogWait.dismiss();
                    }

                    StructDocument structdoc = (StructDocument) msg.obj;
                    if (structdoc.getLabel() != null && structdoc.getLabel().equals("AddDev")) {
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(structdoc.getDocument());
                        // Success requires the parsed Err result to be non-null and equal to "00".
                        // Any other value, including null, shows a failure toast and keeps the
                        // screen open so the user can try again.
                        if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00") == true) {
                            UiUtil.showToastTips(R.string.all_ctrl_success);
                            finish();
                        } else {
                            UiUtil.showToastTips(R.string.all_ctrl_fail);
                        }

                    }
                    break;
                default:
                    break;
            }


            // Returning false lets the Handler run its own handleMessage after this callback.
            return false;
        }
    });

}
