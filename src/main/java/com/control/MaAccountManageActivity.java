/*
 * Shows the user accounts of one device in a list and lets the operator add, edit, enable or
 * disable, and delete them. Each operation builds its fields in one shared label map and sends
 * them under the Client section through NetManageAll.ReqSimpleSet, then shows a wait dialog. The
 * reply comes back to m_handler, which routes it by the reply's label. A UserList reply goes to
 * processGetUserList, which keeps requesting pages by Offset until Total entries have arrived and
 * then refreshes the adapter. Add, edit and delete replies trigger a fresh list request from
 * offset zero on success, or a failure toast otherwise.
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.miviza.MaSaveDeviceActivity;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.MaBaseActivity;
import com.ixlalia.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PopupView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaAccountManageActivity extends MaBaseActivity
{
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

    private Context                   m_context                = null;
    /**
     * Device id that every request is addressed to; it is set in onCreate before the first request
     * goes out.
     */
    private String                    m_strDid                 = null;

    private ListView                  m_lvList                 = null;

    private AdapterXmlParam           m_adapterSetting         = null;

    /**
     * Rows handed to the adapter. Only entries carrying a UserNo end up here, and both
     * m_s32ItemSelectIndex and the adapter callback's positions index into this list.
     */
    private List<StructXmlParam>      m_listStructXmlParam     = null;
    /**
     * Accumulates every parsed UserList entry across pages, together with the Total and Offset of
     * the last page received.
     */
    private StructMuxList             m_stMuxList              = new StructMuxList();

    /**
     * Third-level labels sent under m_strSecondLabel; the handler compares each reply's label
     * against the same strings to choose its branch, so changing one changes both the request and
     * the routing.
     */
    private static String             m_strThirdLabelGet       = "UserList";
    private static String             m_strSecondLabel         = "Client";
    private static String             m_strAddUserLabel        = "UserAdd";
    private static String             m_strEditUserLabel       = "UserEdit";
    private static String             m_strDelUserLabel        = "UserDel";
    private LoadingDialog             m_dialogWait             = null;

    /**
     * Single request map reused by every req method; each clears it first, so a request carries
     * only the labels put in by that call.
     */
    private HashMap<String, String>   m_editMapLabel           = new HashMap<String, String>();

    /**
     * UserNo of the row that the edit or delete dialog was opened for. It is read when the dialog
     * is built and sent when the dialog is confirmed.
     */
    private int                       m_s32UserNo              = 0;
    private View                      m_viewMask               = null;
    private PopupView                 m_popupView              = null;
    private LinearLayout              m_layoutPopup            = null;
    private ListView                  m_popupListView          = null;
    /**
     * Position of the last long-clicked row; both dialogs use it to find the user in
     * m_listStructXmlParam.
     */
    private int                       m_s32ItemSelectIndex     = 0;
    private Dialog                    m_winDialog              = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_context = this;

        Intent intent = getIntent();

        // In the multi-device build the device id comes from the launching intent's IT_DID extra;
        // otherwise the device the app logged into is used.
        if (MaApplication.getVersionType() == MaApplication.VERSION_MULTI_DEV)
        {
            m_strDid = intent.getStringExtra("IT_DID");
        }
        else
        {
            m_strDid = MaApplication.getLoginDid();
        }

        setContentView(R.layout.activity_ma_account_manage);

        m_lvList = (ListView) findViewById(R.id.lv_list);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
        // The adapter reports a toggled enable switch as nWhat 0 with the row position and a value
        // string. "BOL|T" means enabled and anything else means disabled, and the row's UserNo
        // value is forwarded exactly as stored.
        m_adapterSetting.setCallBackListener(new CallBackListener()
        {
            @Override
            public void onVideoCallBack(int nWhat, int s32Position, String bEnable)
            {
                switch (nWhat)
                {
                case 0:
                {
                    // The position is checked against the current row count before indexing,
                    // because a reload can shrink the list.
                    if (s32Position < m_listStructXmlParam.size())
                    {
                        HashMap<String, String> m_mapLabel = m_listStructXmlParam.get(s32Position).getMapLabel();

                        if (m_mapLabel.containsKey("UserNo") && m_mapLabel.get("UserNo") != null)
                        {
                            reqEditDevUserEnable(m_mapLabel.get("UserNo"), bEnable.equals("BOL|T"));
                        }
                    }
                    break;
                }
                }
            }
        });

        m_lvList.setAdapter(m_adapterSetting);

        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                if (s32Position < m_stMuxList.getLabelData().size())
                {
                    Intent intent = new Intent();
                    intent.setClass(m_context, MaSaveDeviceActivity.class);
                    HashMap<String, String> map = m_stMuxList.getLabelData().get(s32Position);
                }
            }
        });

        // A long click toggles the Edit/Delete/Cancel popup and remembers the row, so a later
        // popup choice acts on that row.
        m_lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                if (m_popupView.isShow())
                {
                    m_popupView.dismiss();
                }
                else
                {
                    m_popupView.show();
                }

                // The index is stored even when this click closes the popup, so it always holds
                // the last row long-clicked.
                m_s32ItemSelectIndex = s32Position;

                return true;
            }
        });

        ButtonUtil.setButtonListener(this, R.id.btn_back, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_create, m_onClickListener);

        // The wait dialog must exist before reqUserList runs, because that method shows it.
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));

        // Sends the first list request. Its reply arrives through m_handler after onCreate has
        // returned, by which time initPopupView has built the popup that the long-click listener
        // uses.
        reqUserList();

        initPopupView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        LogUtil.d("onResume()");
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int viewId = v.getId();

            Intent intent = new Intent();

            switch (viewId)
            {
            case R.id.btn_back:
            {
                // The handler registration with NetManageAll is cleared first. The inherited
                // finished flag is then set, and the activity closes with a slide-out animation.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            }
            case R.id.btn_create:
            {
                // Mode 0 opens the dialog in add mode, with no row or UserNo involved.
                dialogEditDevice(0);
                break;
            }
            // Tapping the mask behind an open popup closes it.
            case R.id.view_mask:
            {
                if (m_popupView.isShow())
                {
                    m_popupView.dismiss();
                }
                break;
            }
            }
        }
    };

    /**
     * A no-argument Handler created while the activity is constructed is bound to the main
     * thread's looper, so replies are handled on the UI thread where the views are updated.
     */
    Handler m_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            int nMsgType = msg.what;

            switch (nMsgType)
            {
            // XML configuration reply from the device
            case 4660:
            {
                StructDocument stDocument = (StructDocument) msg.obj;

                // Replies without a document or label are ignored, and the wait dialog stays open.
                if (stDocument == null || stDocument.getLabel() == null)
                {
                    break;
                }

                // Any labelled reply closes the wait dialog, including one whose label matches
                // none of the branches below.
                if (m_dialogWait != null && m_dialogWait.isShowing())
                {
                    m_dialogWait.dismiss();
                }

                if (stDocument.getLabel().equals(m_strThirdLabelGet))
                {
                    processGetUserList(stDocument);
                }
                else if (stDocument.getLabel().equals(m_strAddUserLabel))
                {
                    HashMap<String, String> m_mapLabel = null;
                    // The reply's fields are parsed into a map. An Err result of "00" counts as
                    // success and triggers a full reload from offset 0; any other result,
                    // including a missing one, shows a failure toast.
                    m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());

                    if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00"))
                    {
                        reqUserList();
                    }
                    else
                    {
                        UiUtil.showToastTips(R.string.all_add_fail);
                    }
                }
                else if (stDocument.getLabel().equals(m_strEditUserLabel))
                {
                    // Edit replies, including those sent by the enable switch, use the same Err
                    // check but show the control-failure message.
                    HashMap<String, String> m_mapLabel = null;
                    m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());

                    if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00"))
                    {
                        reqUserList();
                    }
                    else
                    {
                        UiUtil.showToastTips(R.string.all_ctrl_fail);
                    }
                }
                else if (stDocument.getLabel().equals(m_strDelUserLabel))
                {
                    // Delete replies follow the same success and failure pattern as edits.
                    HashMap<String, String> m_mapLabel = null;
                    m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());

                    if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00"))
                    {
                        reqUserList();
                    }
                    else
                    {
                        UiUtil.showToastTips(R.string.all_ctrl_fail);
                    }
                }
                break;
            }
            }

        }

    };

    /**
     * Rebuilds the rows from a UserList reply. The adapter gets only entries that carry a UserNo,
     * while m_stMuxList keeps every parsed entry. List positions index the adapter's rows.
     */
    private void processGetUserList(StructDocument stDocument)
    {

        // Entries are read from under the Client label. A null result returns at once, leaving the
        // rows, m_stMuxList and the paging state as they were.
        StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(stDocument.getDocument(), m_strSecondLabel, "UserList");

        if (stMutilList == null)
        {
            return;
        }

        StructXmlParam structEditItem = null;
        HashMap<String, String> m_mapLabel = null;

        // A follow-up page (Offset > 0) is appended to the rows of the pages before it.
        if (stMutilList.getOffset() == 0)
        {
            m_listStructXmlParam.clear();
        }
        for (int i = 0; i < stMutilList.getLabelData().size(); i++)
        {
            m_mapLabel = stMutilList.getLabelData().get(i);
            structEditItem = new StructXmlParam();

            // Entries without a usable UserNo are left out of the displayed rows; they still reach
            // m_stMuxList below.
            if (m_mapLabel.containsKey("UserNo") && m_mapLabel.get("UserNo") != null)
            {
                structEditItem.setType(28);
                structEditItem.setMapLabel(m_mapLabel);

                m_listStructXmlParam.add(structEditItem);
            }
        }

        // m_stMuxList follows the same rule as the rows: it is reset only for a first page and
        // appended to for later pages.
        if (stMutilList.getOffset() == 0)
        {
            m_stMuxList.getLabelData().clear();
        }
        m_stMuxList.getLabelData().addAll(stMutilList.getLabelData());
        m_stMuxList.setTotal(stMutilList.getTotal());
        m_stMuxList.setOffset(stMutilList.getOffset());

        // Worked example: with Total 25 and 10 entries per page, offset 0 gives 10, which is below
        // 25, so offset 10 is requested. That page gives 20, so offset 20 is requested. A final
        // page of 5 gives 25, which is not below 25, so the adapter is refreshed once with all
        // rows.
        int s32NextItemNum = stMutilList.getLabelData().size() + stMutilList.getOffset();

        if (s32NextItemNum < stMutilList.getTotal())
        {
            m_editMapLabel.clear();
            // The follow-up request reuses the shared map and carries only Offset. It goes to the
            // same handler, so its reply comes back into this method as the next page.
            m_editMapLabel.put("Offset", "S32,0,65535|" + s32NextItemNum);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, new String[] { "Offset" });
        }
        else
        {
            // The adapter is updated only after the last page, so the visible list does not change
            // while paging is in progress.
            m_adapterSetting.updateData(m_listStructXmlParam);
        }

    }

    /**
     * EditMode 1 edits the long-clicked user, 0 adds a new one. Any other value builds the add
     * layout, and confirming it sends nothing.
     */
    private void dialogEditDevice(final int EditMode)
    {
        MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);

        View dialogDevice = inflater.inflate(R.layout.dialog_dev_user_edit, null);

        final EditText edtName = (EditText) dialogDevice.findViewById(R.id.edt_name);
        final EditText edtPwd = (EditText) dialogDevice.findViewById(R.id.edt_pwd);
        final CheckBox cb_active = (CheckBox) dialogDevice.findViewById(R.id.cb_active);

        final EditText edt_new_pwd = (EditText) dialogDevice.findViewById(R.id.edt_new_pwd);
        final LinearLayout layout_new_pwd = (LinearLayout) dialogDevice.findViewById(R.id.layout_new_pwd);
        final TextView tv_pwd = (TextView) dialogDevice.findViewById(R.id.tv_pwd);

        String strName = "";

        // In edit mode the password label reads as the old password, and the fields are pre-filled
        // from the selected row. The UserNo is captured into m_s32UserNo now, not at confirm time.
        if (EditMode == 1)
        {
            tv_pwd.setText(getString(R.string.old_pwd));

            // If the stored index no longer fits the list, the dialog opens empty and m_s32UserNo
            // keeps whatever value it held before.
            if (m_s32ItemSelectIndex < m_listStructXmlParam.size())
            {
                Intent intent = new Intent();
                intent.setClass(m_context, MaSaveDeviceActivity.class);

                HashMap<String, String> m_mapLabel = m_listStructXmlParam.get(m_s32ItemSelectIndex).getMapLabel();
                if (m_mapLabel.containsKey("UserNo") && m_mapLabel.get("UserNo") != null)
                {
                    m_s32UserNo = XmlDevice.getS32Value(m_mapLabel.get("UserNo"));
                }

                if (m_mapLabel.containsKey("UserId") && m_mapLabel.get("UserId") != null)
                {
                    strName = XmlDevice.getStrResult(m_mapLabel.get("UserId"));
                    edtName.setText(strName);
                }

                if (m_mapLabel.containsKey("UserStatus") && m_mapLabel.get("UserStatus") != null)
                {
                    // Only a status value of 1 ticks the box; otherwise the box keeps the state
                    // the layout gives it.
                    if (XmlDevice.getS32Value(m_mapLabel.get("UserStatus")) == 1)
                    {
                        cb_active.setChecked(true);
                    }
                }

            }

        }
        else
        {
            // Add mode hides the new-password row; the single password field is sent as UserPwd.
            layout_new_pwd.setVisibility(View.GONE);

        }

        builder.setTitle(R.string.all_input);
        builder.setView(dialogDevice);
        builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int s32WhichButton)
            {
                // Fields are trimmed before sending; an empty field goes out as an empty value
                // with a length of 0.
                dialog.cancel();
                String strName = edtName.getText().toString().trim();

                String strPwd = edtPwd.getText().toString().trim();

                String strNewPwd = edt_new_pwd.getText().toString().trim();
                boolean isCheck = cb_active.isChecked();

                if (EditMode == 0)
                {
                    reqAddDevUser(strName, strPwd, isCheck);
                }
                else if (EditMode == 1)
                {
                    reqEditDevUser(m_s32UserNo, strName, strPwd, strNewPwd, isCheck);
                }
            }
        });

        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int s32WhichButton)
            {
                dialog.cancel();
            }
        });

        builder.create().show();

    }

    /**
     * Asks for confirmation before deleting the selected row's user. The UserNo and displayed
     * UserId are resolved when the dialog opens.
     */
    private void dialogDelDevUser()
    {
        MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);

        String name = "";

        if (m_s32ItemSelectIndex < m_listStructXmlParam.size())
        {
            Intent intent = new Intent();
            intent.setClass(m_context, MaSaveDeviceActivity.class);

            HashMap<String, String> m_mapLabel = m_listStructXmlParam.get(m_s32ItemSelectIndex).getMapLabel();
            if (m_mapLabel.containsKey("UserNo") && m_mapLabel.get("UserNo") != null)
            {
                m_s32UserNo = XmlDevice.getS32Value(m_mapLabel.get("UserNo"));
            }

            if (m_mapLabel.containsKey("UserId") && m_mapLabel.get("UserId") != null)
            {
                name = XmlDevice.getStrResult(m_mapLabel.get("UserId"));
            }

        }

        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.create_id) + " " + name);
        // The positive button is labelled Cancel and only closes the dialog. The negative button
        // carries the confirm label and sends the delete for m_s32UserNo.
        builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int s32WhichButton)
            {
                dialog.cancel();
            }
        });

        builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int s32WhichButton)
            {
                dialog.cancel();
                reqDeleteDevUser(m_s32UserNo);
            }
        });

        builder.create().show();
    }

    /**
     * Always starts at offset 0 and asks for Total, Offset and Ln. processGetUserList therefore
     * treats the reply as a first page and clears the existing rows.
     */
    private void reqUserList()
    {
        if (m_editMapLabel != null)
        {
            m_editMapLabel.clear();
            m_editMapLabel.put("Offset", "S32,0,65535|" + 0);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, new String[] { "Total", "Offset", "Ln" });
        }
        // The wait dialog is shown after the request is queued and is closed by m_handler when a
        // labelled reply arrives.
        m_dialogWait.show();

    }

    private void reqAddDevUser(String userName, String pwd, boolean isActive)
    {
        if (m_editMapLabel != null)
        {
            m_editMapLabel.clear();

            if (userName != null)
            {
                // Text values are encoded as type, byte length, a bar, then the text; for example
                // "admin" becomes "STR,5|admin". The length counts bytes in the default charset,
                // so non-ASCII text gives a larger number than its character count.
                m_editMapLabel.put("UserId", "STR," + userName.getBytes().length + "|" + userName);
            }
            else
            {
                m_editMapLabel.put("UserId", "STR,0|");
            }

            if (pwd != null)
            {
                m_editMapLabel.put("UserPwd", "PWD," + pwd.getBytes().length + "|" + pwd);
            }
            else
            {
                m_editMapLabel.put("UserPwd", "PWD,0|");
            }

            // The checkbox maps to a typed status value: active is 1 and inactive is 0.
            if (isActive)
            {
                m_editMapLabel.put("UserStatus", "TYP,Active|1");
            }
            else
            {
                m_editMapLabel.put("UserStatus", "TYP,Inactive|0");
            }

            // The label list is taken from the UserAddLabel resource array rather than passed as
            // an inline array as in the list and delete requests.
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strAddUserLabel, m_editMapLabel, R.array.UserAddLabel);
        }
        m_dialogWait.show();

    }

    private void reqEditDevUser(int userNo, String userName, String pwd, String newPwd, boolean isActive)
    {
        if (m_editMapLabel != null)
        {
            m_editMapLabel.clear();
            // The UserNo goes out as a typed S32 value; for example user 3 becomes "S32,0,16|3".
            m_editMapLabel.put("UserNo", "S32,0,16|" + userNo);

            if (userName != null)
            {
                m_editMapLabel.put("UserId", "STR," + userName.getBytes().length + "|" + userName);
            }
            else
            {
                m_editMapLabel.put("UserId", "STR,0|");
            }

            // OldPwd is whatever was typed in the first password box, and NewPwd comes from the
            // second box that only edit mode shows.
            if (pwd != null)
            {
                m_editMapLabel.put("OldPwd", "PWD," + pwd.getBytes().length + "|" + pwd);
            }
            else
            {
                m_editMapLabel.put("OldPwd", "PWD,0|");
            }

            if (newPwd != null)
            {
                m_editMapLabel.put("NewPwd", "PWD," + newPwd.getBytes().length + "|" + newPwd);
            }
            else
            {
                m_editMapLabel.put("NewPwd", "PWD,0|");
            }

            if (isActive)
            {
                m_editMapLabel.put("UserStatus", "TYP,Active|1");
            }
            else
            {
                m_editMapLabel.put("UserStatus", "TYP,Inactive|0");
            }

            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strEditUserLabel, m_editMapLabel, R.array.UserEditLabel);
        }
        m_dialogWait.show();

    }

    /**
     * Called by the adapter's enable switch. The UserNo string comes straight from the parsed
     * reply, so it is put in without re-encoding. Only UserNo and UserStatus are set, sent with
     * the same edit label array as a full edit.
     */
    private void reqEditDevUserEnable(String xmlUserNo, boolean isActive)
    {
        if (m_editMapLabel != null)
        {
            m_editMapLabel.clear();

            m_editMapLabel.put("UserNo", xmlUserNo);

            if (isActive)
            {
                m_editMapLabel.put("UserStatus", "TYP,Active|1");
            }
            else
            {
                m_editMapLabel.put("UserStatus", "TYP,Inactive|0");
            }

            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strEditUserLabel, m_editMapLabel, R.array.UserEditLabel);
        }
        m_dialogWait.show();

    }

    private void reqDeleteDevUser(int userNo)
    {
        if (m_editMapLabel != null)
        {
            m_editMapLabel.clear();
            // A delete carries only the UserNo, using the same encoding as an edit.
            m_editMapLabel.put("UserNo", "S32,0,16|" + userNo);

            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strDelUserLabel, m_editMapLabel, new String[] { "UserNo" });
        }
        m_dialogWait.show();

    }

    /**
     * Builds the popup inside layout_popup and wires the mask. The popup rows are added in the
     * order edit, delete, cancel, and the item listener's positions 0, 1 and 2 depend on that
     * order.
     */
    private void initPopupView()
    {

        m_viewMask = findViewById(R.id.view_mask);

        m_layoutPopup = (LinearLayout) findViewById(R.id.layout_popup);

        m_popupView = new PopupView(this, R.layout.popup_listview);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        m_popupView.setLayoutParams(layoutParams);

        m_layoutPopup.addView(m_popupView);

        ViewUtil.setViewListener(this, R.id.view_mask, m_onClickListener);

        m_popupListView = (ListView) m_popupView.getView().findViewById(R.id.lv_list);

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        // first row
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", getString(R.string.all_edit));
        list.add(map);

        // second row
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("name", getString(R.string.all_del));
        list.add(map2);

        // third row
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("name", getString(R.string.all_cancel));
        list.add(map3);

        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.item_simple_text, new String[] { "name" }, new int[] { R.id.tv_name });

        m_popupListView.setAdapter(adapter);

        m_popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                // The popup closes before any choice is handled, which also hides the mask through
                // the status listener.
                m_popupView.dismiss();

                Intent intent = new Intent();
                switch (s32Position)
                {
                case 0:
                {
                    dialogEditDevice(1);
                    break;
                }
                case 1:
                {
                    dialogDelDevUser();
                    break;
                }
                case 2:
                {
                    break;
                }
                default:
                    break;
                }
            }

        });

        // The mask's visibility follows the popup, so while the popup is open a tap outside it
        // reaches the mask's click handler and closes the popup.
        m_popupView.setOnStatusListener(new PopupView.onStatusListener()
        {

            @Override
            public void onShow()
            {
                m_viewMask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDismiss()
            {
                m_viewMask.setVisibility(View.GONE);
            }
        });

    }

}
