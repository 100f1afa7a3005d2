/*
 * Shows a grid of extra device types for one alarm area and, after the user confirms a name, asks
 * the panel to add that device. onCreate reads the device id and the AREA_NUM extra, and a grid
 * tap opens dialogAddDevice with the tapped position. The confirm button there builds a label map,
 * sends it with NetManageAll.ReqSimpleSet with m_handler as the reply target, and shows the wait
 * dialog. m_handler closes the wait dialog and, for an AddDev reply whose Err result is "00",
 * shows success and closes the screen. The back button sets m_bIsActivityFinished so that later
 * replies are dropped.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterIconText;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

/**
 * 询问防区添加界面
 */
public class MaAddOtherDevActivity extends MaBaseActivity {
    private final String TAG = new StringBuilder("SmartMonitor_").append(getClass().getSimpleName()).toString();
    private Context m_context;
    /**
     * Device id the requests are sent to: the IT_DID extra in multi-device builds, otherwise the
     * logged-in device id.
     */
    private String m_strDid;

    private HashMap<String, String> mMapLabel = new HashMap<String, String>();
    private LoadingDialog m_dialogWait = null;

    private Dialog mPopupDialog;
    private GridView mGvDevType;
    private AdapterIconText mAdapter;
    /**
     * Label names from R.array.AddDevLabel, passed with each add request next to the label map.
     */
    private String[] mAddDeviceLabel;
    /**
     * Area number from the AREA_NUM extra, where -1 means the extra was absent; it is sent as the
     * AreaNo label of each add request.
     */
    private int mAreaNo;
    private int mDevNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;

        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            m_strDid = getIntent().getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }

        setContentView(R.layout.activity_select_remote_type);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.all_add_device));

        mGvDevType = (GridView) findViewById(R.id.gv_dev);
        // A transparent selector, so a tapped grid cell shows no highlight.
        mGvDevType.setSelector(new ColorDrawable(0));
        // Item texts and icons come from two parallel resource arrays, and the tapped position is
        // the index dialogAddDevice uses both to prefill the name and to choose the device type.
        mAdapter = new AdapterIconText(m_context, R.array.OtherDevTypeText, R.array.OtherDevTypeIcon);
        mGvDevType.setAdapter(mAdapter);
        mGvDevType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                dialogAddDevice(s32Position);
            }
        });

        ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);

        mAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);

        mAreaNo = getIntent().getIntExtra("AREA_NUM", -1);
        // When AREA_NUM is missing the screen closes and m_dialogWait stays null, which is why the
        // confirm handler checks it before showing it.
        if (mAreaNo == -1) {
            finish();
        } else {
            m_dialogWait = new LoadingDialog(this);
            m_dialogWait.setText(getString(R.string.all_please_wait));
        }
    }

    private void showSelectBrandDialog() {
        // 获得布局
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myGroup = factory.inflate(R.layout.dialog_listview_selection, null);

        TextView tvTitle = (TextView) myGroup.findViewById(R.id.tv_title);
        ListView listView = (ListView) myGroup.findViewById(R.id.listview);

        Button btnClose = (Button) myGroup.findViewById(R.id.btn_cancel);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPopupDialog is assigned below, before show(), so it is set by the time this
                // click can run.
                mPopupDialog.dismiss();
            }
        });

        tvTitle.setText(getString(R.string.title_select_brand));

        // 创建
        mPopupDialog = new Dialog(m_context, R.style.DialogBase);
        mPopupDialog.setContentView(myGroup);
        // Only the cancel button closes this dialog; a touch outside it does nothing.
        mPopupDialog.setCanceledOnTouchOutside(false);
        // 显示
        mPopupDialog.show();
    }

    private void dialogAddDevice(final int index) {
        MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);

        // 获得布局
        LayoutInflater factory = LayoutInflater.from(this);
        View dialogDevice = factory.inflate(R.layout.dialog_device, null);
        final EditText editDevice = (EditText) dialogDevice.findViewById(R.id.edt_deviceName);

        LinearLayout layoutAutoCode = (LinearLayout) dialogDevice.findViewById(R.id.layout_autocode);
        // The auto-code and address rows of the shared device layout are hidden, so this dialog
        // asks only for a name.
        layoutAutoCode.setVisibility(View.GONE);

        View layoutAddr = dialogDevice.findViewById(R.id.layout_addr);
        layoutAddr.setVisibility(View.GONE);

        String strName = mAdapter.getItemText(index);
        // The name field starts with the grid item's own text, for example the first type's label
        // when position 0 was tapped.
        editDevice.setText(strName);

        builder.setTitle(R.string.all_input);
        builder.setView(dialogDevice);

        builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.cancel();

                String strName = editDevice.getText().toString().trim();
                // A name that is blank after trimming sends nothing and shows no message.
                if (strName == null || strName.equals("")) {
                    return;
                }

                // These defaults apply to every position other than 0 and 1. Position 0 selects
                // the curtain device type and position 1 the wireless alarm type, both with the
                // ASK_SINGLE subtype.
                String strDevType = "TYP,SWITCH|0";
                String strDevSubType = "TYP,NORMAL|0";
                switch (index) {
                    case 0:
                        strDevType = "TYP,DEVICE_CURTAIN|8";
                        strDevSubType = "TYP,ASK_SINGLE|1";
                        break;

                    case 1:
                        strDevType = "TYP,DEVICE_WL_ALARM|6";
                        strDevSubType = "TYP,ASK_SINGLE|1";
                        break;

                    default:
                        break;
                }

                HashMap<String, String> mapLabel = new HashMap<String, String>();
                // Each value follows a "kind,params|value" form, and WlType is ASK for every
                // device type.
                mapLabel.put("WlType", "TYP,ASK|0");
                mapLabel.put("DevType", strDevType);
                mapLabel.put("DevSubType", strDevSubType);

                // The length field counts bytes in the platform default charset, not characters:
                // "Lamp" becomes "STR,4|Lamp", while a name with multi-byte characters gives a
                // count larger than its character count.
                mapLabel.put("Name", "STR," + strName.getBytes().length + "|" + strName);
                // WlId is sent as an empty string with length 0.
                mapLabel.put("WlId", "STR,0|");
                // The 0..255 range is sent with the area value, so area 3 gives "S32,0,255|3".
                mapLabel.put("AreaNo", "S32,0,255|" + mAreaNo);

                // The reply is delivered to m_handler; the wait dialog is shown once the request
                // is issued and is dismissed when that reply arrives.
                NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AddDev", mapLabel, mAddDeviceLabel);
                if (m_dialogWait != null) {
                    m_dialogWait.show();
                }
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    View.OnClickListener m_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.btn_back: {
                    // Passing null detaches any handler registered with NetManageAll, and the
                    // finished flag makes m_handler ignore replies that still arrive.
                    NetManageAll.getSingleton().registerHandler(null);
                    MaAddOtherDevActivity.this.m_bIsActivityFinished = true;
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
                break;
                default:
                    break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Replies that arrive after the back button are dropped before they touch the dialog
            // or the UI.
            if (MaAddOtherDevActivity.this.m_bIsActivityFinished) {
                return false;
            }
            switch (msg.what) {
                // reply to a simple set request
                case 4660:
                    // The wait dialog closes for any reply of this kind, even one carrying a
                    // different label.
                    if (m_dialogWait != null && m_dialogWait.isShowing()) {
                        m_dialogWait.dismiss();
                    }
                    StructDocument stDocument = (StructDocument) msg.obj;
                    // Only AddDev replies are acted on, using the result map that
                    // XmlDevice.parseThird builds from the document.
                    if (stDocument.getLabel() != null && stDocument.getLabel().equals("AddDev")) {

                        HashMap<String, String> result = XmlDevice.parseThird(stDocument.getDocument());
                        // Success means an Err result of "00" and closes the screen. Any other
                        // result only shows the failure tip and leaves the screen open for another
                        // attempt.
                        if (XmlDevice.getLabelResult(result.get("Err")) != null
                                && XmlDevice.getLabelResult(result.get("Err")).equals("00")) {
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
            // Returning false also passes the message on to the Handler's own handleMessage.
            return false;
        }
    });
}
