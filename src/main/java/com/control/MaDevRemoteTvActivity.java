/*
 * A TV remote screen for the device and IR device numbers passed in the intent. Each key button is
 * mapped through mhashMap to a key index, and that index is sent as Ctrl in a CtrlDev request. If
 * the reply reports failure, the user is offered to learn that key, which starts a chain of
 * requests: IrEncode, then a prompt to test with IrEncodeTest, then a prompt to save with
 * IrEncodeSave, whose result is toasted. Each step only moves on when the previous reply has Err
 * "00" and carries a KeyValue. All requests share m_editMapLabel and the wait dialog, and every
 * reply comes back through m_handler.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaDevRemoteTvActivity extends MaBaseActivity {


    private Context m_context;
    private String m_strDid;
    private Dialog m_winDialog;

    private int mIrDevNo;
    /**
     * Holds the index of the most recently pressed key, so the learn prompt after a failed CtrlDev
     * uses whichever key was pressed last before the reply arrived.
     */
    private int mKeyIndex;
    private int mDevNo;
    /**
     * Keys are view ids converted to strings, and values are key indexes from 0 to 13.
     */
    private HashMap<String, Integer> mhashMap = new HashMap<String, Integer>();

    /**
     * Shared by all four request builders; each one clears it before filling it.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    private LoadingDialog m_dialogWait = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.m_context = this;
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV) {
            m_strDid = getIntent().getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }
        setContentView(R.layout.activity_dev_rm_tv);

        // R.id.number is registered for clicks but has no entry in mhashMap; it opens the number
        // dialog instead of sending a key.
        ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
        ViewUtil.setViewListener(this, R.id.btn_menu, m_listener);
        ViewUtil.setViewListener(this, R.id.ch_add, m_listener);
        ViewUtil.setViewListener(this, R.id.vol_add, m_listener);
        ViewUtil.setViewListener(this, R.id.ch_sub, m_listener);
        ViewUtil.setViewListener(this, R.id.vol_sub, m_listener);
        ViewUtil.setViewListener(this, R.id.back, m_listener);
        ViewUtil.setViewListener(this, R.id.menu, m_listener);
        ViewUtil.setViewListener(this, R.id.home, m_listener);
        ViewUtil.setViewListener(this, R.id.mute, m_listener);
        ViewUtil.setViewListener(this, R.id.set, m_listener);
        ViewUtil.setViewListener(this, R.id.number, m_listener);
        ViewUtil.setViewListener(this, R.id.up, m_listener);
        ViewUtil.setViewListener(this, R.id.down, m_listener);
        ViewUtil.setViewListener(this, R.id.left, m_listener);
        ViewUtil.setViewListener(this, R.id.right, m_listener);
        ViewUtil.setViewListener(this, R.id.ok, m_listener);

        // Indexes follow the listing order: ch_add 0, vol_add 1, ch_sub 2, vol_sub 3, back 4, menu
        // 5, home 6, mute 7, set 8, up 9, down 10, left 11, right 12, ok 13. Reordering these
        // lines changes the index sent for each key.
        int index = 0;
        mhashMap.put(String.valueOf(R.id.ch_add), index++);
        mhashMap.put(String.valueOf(R.id.vol_add), index++);
        mhashMap.put(String.valueOf(R.id.ch_sub), index++);
        mhashMap.put(String.valueOf(R.id.vol_sub), index++);
        mhashMap.put(String.valueOf(R.id.back), index++);
        mhashMap.put(String.valueOf(R.id.menu), index++);
        mhashMap.put(String.valueOf(R.id.home), index++);
        mhashMap.put(String.valueOf(R.id.mute), index++);
        mhashMap.put(String.valueOf(R.id.set), index++);

        mhashMap.put(String.valueOf(R.id.up), index++);
        mhashMap.put(String.valueOf(R.id.down), index++);
        mhashMap.put(String.valueOf(R.id.left), index++);
        mhashMap.put(String.valueOf(R.id.right), index++);
        mhashMap.put(String.valueOf(R.id.ok), index++);


        Intent intent = getIntent();

        // A default of -1 marks a missing extra; both numbers are needed, otherwise the activity
        // finishes without creating the wait dialog.
        mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
        mIrDevNo = intent.getIntExtra("IR_NUMBER", -1);

        if (mDevNo != -1 && mIrDevNo != -1) {
            m_dialogWait = new LoadingDialog(this);
            m_dialogWait.setText(getString(R.string.all_please_wait));
        } else {
            finish();
        }
    }

    private void showNumberDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_tv_num, null);
        Button btnClose = (Button) view.findViewById(R.id.btn_cancel);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
            }
        });

        m_winDialog = new Dialog(m_context, R.style.DialogBase);
        m_winDialog.setContentView(view);
        m_winDialog.show();

    }

    /**
     * Sends a CtrlDev request with Index fixed at 0, the device number and the key index as Ctrl.
     * For example, pressing mute with mDevNo 3 sends DevNo "S32,0,2147483648|3" and Ctrl
     * "S32,0,2147483648|7". The string array gives the label names for the request.
     */
    private void reqCtrlRm(int keyID) {
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            m_editMapLabel.put("Index", "S32,0,2147483648|0");
            m_editMapLabel.put("DevNo", "S32,0,2147483648|" + mDevNo);
            m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + keyID);


            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "CtrlDev",
                    m_editMapLabel, new String[]{"Index", "DevNo", "Ctrl"});
            // The wait dialog is dismissed by m_handler when a reply with a non-null label
            // arrives.
            m_dialogWait.show();
        }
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
                // The menu button is registered, but this case takes no action.
                case R.id.btn_menu:

                    break;
                case R.id.number:
                    showNumberDialog();
                    break;
                case R.id.up:
                case R.id.down:
                case R.id.left:
                case R.id.right:
                case R.id.ok:
                case R.id.ch_add:
                case R.id.vol_add:
                case R.id.ch_sub:
                case R.id.vol_sub:
                case R.id.back:
                case R.id.menu:
                case R.id.home:
                case R.id.mute:
                case R.id.set:
                    // Every id in this case group has an entry in mhashMap, so get returns a value
                    // and unboxing it to int succeeds.
                    mKeyIndex = mhashMap.get(String.valueOf(btnId));
                    reqCtrlRm(mKeyIndex);
                    break;

                default:
                    break;
            }
        }
    };

    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // reply document received from the server
                case 4660:
                    StructDocument structdoc = (StructDocument) msg.obj;
                    // A reply without a label is ignored completely, and the wait dialog stays
                    // open.
                    if (structdoc.getLabel() != null) {
                        if (m_dialogWait != null && m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                        // A CtrlDev reply with Err "00" shows a success toast. Any other result,
                        // including null, is treated as an unlearned key and offers to learn
                        // mKeyIndex.
                        if (structdoc.getLabel().equals("CtrlDev") == true) {
                            HashMap<String, String> m_mapLabel = XmlDevice.parseThird(structdoc.getDocument());
                            if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00") == true) {
                                UiUtil.showToastTips(R.string.all_ctrl_success);
                            } else {
                                dialogNotStudyTips(mKeyIndex);
                            }

                        } else if (structdoc.getLabel().equals("IrEncode") == true) {
                            HashMap<String, String> m_mapLabel = XmlDevice.parseThird(structdoc.getDocument());

                            if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00") == true) {
                                int keyval = -1;
                                if (m_mapLabel.containsKey("KeyValue") && m_mapLabel.get("KeyValue") != null) {
                                    keyval = XmlDevice.getStringIntValue(m_mapLabel.get("KeyValue"));
                                    dialogTestKeyTips(keyval);
                                }

                            } else {
                                UiUtil.showToastTips(R.string.all_ctrl_fail);
                            }
                        } else if (structdoc.getLabel().equals("IrEncodeTest") == true) {
                            HashMap<String, String> m_mapLabel = XmlDevice.parseThird(structdoc.getDocument());

                            if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00") == true) {
                                int keyval = -1;
                                if (m_mapLabel.containsKey("KeyValue") && m_mapLabel.get("KeyValue") != null) {
                                    keyval = XmlDevice.getStringIntValue(m_mapLabel.get("KeyValue"));
                                    dialogSaveCodeTips(keyval);
                                }

                            } else {
                                UiUtil.showToastTips(R.string.all_ctrl_fail);
                            }
                        } else if (structdoc.getLabel().equals("IrEncodeSave") == true) {
                            XmlDevice.showXmlResultToastTips(structdoc);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Asks whether to learn the key. The confirming "decided" text sits on the negative button and
     * triggers the IrEncode request, while the positive button only closes the dialog. The same
     * layout is used by the test and save prompts.
     */
    private void dialogNotStudyTips(final int keyval) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.rm_key_not_study));
        builder.setNegativeButton(R.string.all_decided,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        reqStudyKey(keyval);
                    }
                });
        builder.setPositiveButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Second prompt in the learn chain; confirming it sends IrEncodeTest with the key value from
     * the IrEncode reply.
     */
    private void dialogTestKeyTips(final int keyval) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.rm_key_test));
        builder.setNegativeButton(R.string.all_decided,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        reqTestKey(keyval);
                    }
                });
        builder.setPositiveButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Last prompt in the learn chain; confirming it sends IrEncodeSave with the key value from the
     * IrEncodeTest reply.
     */
    private void dialogSaveCodeTips(final int keyval) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.rm_key_save));
        builder.setNegativeButton(R.string.all_decided,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        reqSaveKey(keyval);
                    }
                });
        builder.setPositiveButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * The three learn-chain requests send the same three fields and differ only in the command
     * name. For example, mDevNo 3, mIrDevNo 2 and keyval 7 give DevNo "S32,0,2147483648|3",
     * IrDevNo "S32,0,2147483648|2" and KeyValue "S32,0,2147483648|7".
     */
    private void reqStudyKey(int keyval) {
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();

            m_editMapLabel.put("DevNo", "S32,0,2147483648|" + mDevNo);
            m_editMapLabel.put("IrDevNo", "S32,0,2147483648|" + mIrDevNo);
            m_editMapLabel.put("KeyValue", "S32,0,2147483648|" + keyval);


            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "IrEncode",
                    m_editMapLabel, new String[]{"DevNo", "IrDevNo", "KeyValue"});
            m_dialogWait.show();
        }
    }


    /**
     * Sends the IrEncodeTest request; its reply leads to the save prompt.
     */
    private void reqTestKey(int keyval) {
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();

            m_editMapLabel.put("DevNo", "S32,0,2147483648|" + mDevNo);
            m_editMapLabel.put("IrDevNo", "S32,0,2147483648|" + mIrDevNo);
            m_editMapLabel.put("KeyValue", "S32,0,2147483648|" + keyval);


            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "IrEncodeTest",
                    m_editMapLabel, new String[]{"DevNo", "IrDevNo", "KeyValue"});
            m_dialogWait.show();
        }
    }

    /**
     * Sends the IrEncodeSave request; its reply is shown as a toast by the handler.
     */
    private void reqSaveKey(int keyval) {
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();

            m_editMapLabel.put("DevNo", "S32,0,2147483648|" + mDevNo);
            m_editMapLabel.put("IrDevNo", "S32,0,2147483648|" + mIrDevNo);
            m_editMapLabel.put("KeyValue", "S32,0,2147483648|" + keyval);


            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "IrEncodeSave",
                    m_editMapLabel, new String[]{"DevNo", "IrDevNo", "KeyValue"});
            m_dialogWait.show();
        }
    }


}
