/*
 * Runs a phone-mode account registration screen: the user requests a verification code, then
 * submits name, password and code, and on success the activity returns the server-confirmed name
 * and password to its caller. Both button actions build an XML "Reg" request and start the shared
 * NetManageAll client first if getManageAll() returns 0. They then send the request through
 * reqServerXml with m_handler as the reply target. m_bIsDoingWork is cleared by the wait dialog's
 * dismiss listener, by network failures and by Account replies, and while set it stops a second
 * request from being sent. A successful code reply starts ResendHandler, which counts m_s32Time
 * down once per second on the code button.
 */
package com.miviza;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.ixlalia.MaApplication;
import com.ixlalia.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaMultiRegisterPhoneActivity extends Activity
{
    /**
     * Shown while a request is pending; dismissing it, including from m_handler, clears
     * m_bIsDoingWork through the listener set in initView.
     */
    private LoadingDialog m_dialogWait = null;
    private EditText m_etName;
    private EditText m_etPwd;
    private EditText m_etPwdAgain;
    private EditText m_etCode;
    private Button   m_btnCode;

    /**
     * Seconds left before the code button is re-enabled; ResendHandler shows and decrements it
     * each tick and restores it to 120 once it drops below zero.
     */
    private int  m_s32Time = 120;
    private ResendHandler m_resendHandler;

    /**
     * True from sending a request until its reply, a network failure or the wait dialog's
     * dismissal; while set, taps on the code and register buttons send nothing.
     */
    private boolean   m_bIsDoingWork = false;
    /**
     * Once set, m_handler drops every message, so replies arriving after back or a successful
     * registration touch no views.
     */
    private boolean   m_bIsActivityFinished = false;

    private Context   m_context;

    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.btn_back:
            {
                // Detaches any handler from the shared network client before finishing; the flag
                // below also covers messages already queued on m_handler.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
            }
            break;

            case R.id.btn_code:
            {
                String szName = m_etName.getEditableText().toString();
                // Requesting a code needs only the account name; the password fields are not
                // checked on this path.
                if (StringUtil.isTextEmpty(szName))
                {
                    UiUtil.showToastTips(getString(R.string.create_account) + " " + getString(R.string.tips_cannot_empty));
                }
                else
                {
                    if (!m_bIsDoingWork)
                    {
                        HashMap<String, String> mapLabel = new HashMap<String, String>();
                        mapLabel.clear();
                        // Mode is fixed to the phone type; the values pass through XmlDevice
                        // helpers and become labels of a Reg/CodeRegister document built with the
                        // label set from R.array.RegNewCodeLabel.
                        mapLabel.put("Name", XmlDevice.setStrXmlValue(szName));
                        mapLabel.put("Mode", "TYP,PHONE|1");

                        byte[] szSendData = null;
                        szSendData = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg",
                                "CodeRegister", mapLabel, R.array.RegNewCodeLabel));
                        // The shared client is set up against the registration server and started
                        // only when getManageAll() returns 0; otherwise the request goes out on
                        // the client as it already is.
                        if (NetManageAll.getSingleton().getManageAll() == 0)
                        {
                            StructNetInfo stNetInfo = new StructNetInfo();
                            stNetInfo.setDomain(MaApplication.getRegServerIp());
                            stNetInfo.setPort(MaApplication.getRegServerPort());

                            NetManageAll.getSingleton().init();
                            NetManageAll.getSingleton().setNetInfo(stNetInfo);
                            NetManageAll.getSingleton().startRun();
                        }

                        // The reply arrives on m_handler; the flag and dialog are set right after
                        // sending so further taps are ignored until a reply, a failure or a
                        // dismissal.
                        NetManageAll.getSingleton().reqServerXml(m_handler, szSendData);
                        m_bIsDoingWork = true;
                        m_dialogWait.show();
                    }

                }

            }
                break;

            case R.id.btn_register:
            {
                String szName = m_etName.getEditableText().toString();
                String szPwd = m_etPwd.getEditableText().toString();
                String szPwdAgain = m_etPwdAgain.getEditableText().toString();
                String szCode = m_etCode.getEditableText().toString();
                // Checks run in order name, password, code, then password match; the first failure
                // shows its own toast and sends nothing. An empty confirm field against a
                // non-empty password fails the match check.
                if (StringUtil.isTextEmpty(szName))
                {
                    UiUtil.showToastTips(getString(R.string.create_account)
                            + " "
                            + getString(R.string.tips_cannot_empty));
                }
                else if (StringUtil.isTextEmpty(szPwd))
                {
                    UiUtil.showToastTips(getString(R.string.create_psw) + " "
                            + getString(R.string.tips_cannot_empty));
                }
                else if (StringUtil.isTextEmpty(szCode))
                {
                    UiUtil.showToastTips(getString(R.string.create_code) + " "
                            + getString(R.string.tips_cannot_empty));
                }
                else
                {
                    if (!szPwd.equals(szPwdAgain))
                    {
                        UiUtil.showToastTips(getString(R.string.tips_psw_not_the_same));
                    }
                    else
                    {
                        if (!m_bIsDoingWork)
                        {
                            HashMap<String, String> mapLabel = new HashMap<String, String>();
                            mapLabel.clear();
                            mapLabel.put("Name", XmlDevice.setStrXmlValue(szName));
                            // Only the password goes through setPwdXmlValue; name and code use
                            // setStrXmlValue.
                            mapLabel.put("Psw", XmlDevice.setPwdXmlValue(szPwd));
                            mapLabel.put("Mode", "TYP,PHONE|1");
                            mapLabel.put("Code", XmlDevice.setStrXmlValue(szCode));
                            byte[] szSendData = null;
                            szSendData = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg",
                                    "Account", mapLabel, R.array.RegNewAccountLabel));
                            if (NetManageAll.getSingleton().getManageAll() == 0)
                            {
                                StructNetInfo stNetInfo = new StructNetInfo();
                                stNetInfo.setDomain(MaApplication.getRegServerIp());
                                stNetInfo.setPort(MaApplication.getRegServerPort());

                                NetManageAll.getSingleton().init();
                                NetManageAll.getSingleton().setNetInfo(stNetInfo);
                                NetManageAll.getSingleton().startRun();
                            }

                            NetManageAll.getSingleton().reqServerXml(m_handler, szSendData);
                            m_bIsDoingWork = true;
                            m_dialogWait.show();
                        }

                    }

                }
            }
                break;

            default:
                break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_ma_register_phone);
        m_context = this;
        initView();

        m_bIsActivityFinished = false;
    }

    private void initView()
    {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_public);
        tvTitle.setText(getString(R.string.all_register));
        m_etName = (EditText) findViewById(R.id.edt_name);
        m_etPwd = (EditText) findViewById(R.id.edt_pwd);
        m_etPwdAgain = (EditText) findViewById(R.id.edt_pwdAgain);
        m_etCode = (EditText) findViewById(R.id.edt_code);

        ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_register, m_onClickListener);
        m_btnCode = ButtonUtil.setButtonListenerEx(this, R.id.btn_code, m_onClickListener);
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));

        m_dialogWait.setOnDismissListener(new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                m_bIsDoingWork = false;
            }
        });
    }

    Handler m_handler = new Handler()
    {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (m_bIsActivityFinished)
            {
                return;
            }

            switch (msg.what)
            {
            // XML reply from the registration server
            case 4660:
            {
                // Every reply closes the wait dialog first, which also clears m_bIsDoingWork via
                // its dismiss listener.
                if (null != m_dialogWait && m_dialogWait.isShowing())
                {
                    m_dialogWait.dismiss();
                }

                StructDocument stDocument = (StructDocument) msg.obj;
                // Index 2 holds the third label, naming which request the reply answers and
                // choosing the Account or CodeRegister branch; any other value gets no handling
                // beyond the dialog dismissal.
                String sThirdLabel[] = XmlDevice.getXmlLabel(stDocument.getDocument());
                if (null != sThirdLabel[2])
                {

                    if (sThirdLabel[2].equals("Account"))
                    {
                        m_bIsDoingWork = false;
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument
                                .getDocument());
                        // Success needs Err to read "00"; any other or missing result shows the
                        // account-exists tip.
                        String sErrLabel = XmlDevice.getLabelResult(mapLabel.get("Err"));
                        if (null != sErrLabel && sErrLabel.equals("00"))
                        {
                            // The name and password returned to the caller come from the reply,
                            // not the typed fields; if either is absent the failure tip is shown
                            // and the screen stays open.
                            String str = XmlDevice.getStrResult(mapLabel, "Psw");
                            String sName = XmlDevice.getStrResult(mapLabel, "Name");

                            if ((null != str) && (null != sName))
                            {
                                UiUtil.showToastTips(R.string.all_ctrl_success);
                                jumpToLoginPage(sName, str);
                            }
                            else
                            {
                                UiUtil.showToastTips(R.string.all_ctrl_fail);
                            }
                        }
                        else
                        {
                            UiUtil.showToastTips(R.string.tips_account_exist);
                        }

                    }
                    else if (sThirdLabel[2].equals("CodeRegister"))
                    {
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument
                                .getDocument());
                        String sErrLabel = XmlDevice.getLabelResult(mapLabel.get("Err"));
                        // Only "00" means the code was sent and starts the resend countdown.
                        if (null != sErrLabel && sErrLabel.equals("00"))
                        {
                            Toast toast = Toast.makeText(MaMultiRegisterPhoneActivity.this,
                                    getString(R.string.tips_code_success), Toast.LENGTH_LONG);
                            toast.show();
                            // 更改获取验证码的文字
                            {
                                // A new ResendHandler starts counting from the current m_s32Time,
                                // 120 on first use; message 0 is handled at once and then every
                                // second.
                                m_resendHandler = new ResendHandler();
                                m_resendHandler.sendEmptyMessage(0);
                            }
                        }
                        else
                        {
                            UiUtil.showToastTips(R.string.all_ctrl_fail);
                        }

                    }
                }
            }
            break;

            // network failures
            case 12284:
            case 12287:
            {
                // Both failure codes take this path: close the dialog, clear the busy flag and
                // show the failure tip, so the user can retry.
                if (null != m_dialogWait && m_dialogWait.isShowing())
                {
                    m_dialogWait.dismiss();
                }
                m_bIsDoingWork = false;
                UiUtil.showToastTips(R.string.all_ctrl_fail);
            }
                break;
            default:
                break;

            }

        }

    };

    /**
     * Returns RESULT_OK with the extras NAME and PWD to the starting activity and finishes; the
     * finished flag is set first so later replies are dropped.
     */
    private void jumpToLoginPage(String userName, String password)
    {
        m_bIsDoingWork = false;
        m_bIsActivityFinished = true;

        Intent intent = new Intent();
        intent.putExtra("NAME", userName);
        intent.putExtra("PWD", password);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Drives the resend countdown on the code button. Example: from 120, ticks show 120, 119, and
     * so on down to 0, one second apart, with the button grey and disabled. The tick after 0 sees
     * -1, restores 120, shows the resend text and re-enables the button, about 121 seconds after
     * the code reply.
     */
    private class ResendHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (msg.what == 0)
            {
                if (m_s32Time >= 0)
                {
                    m_btnCode.setText(new StringBuilder(String.valueOf(m_s32Time)).append(
                            getString(R.string.tips_code_time_resend)).toString());

                    m_btnCode.setTextColor(Color.LTGRAY);
                    m_btnCode.setEnabled(false);
                    m_s32Time--;
                    m_resendHandler.sendEmptyMessageDelayed(0, 1000);
                }
                else
                {
                    m_s32Time = 120;
                    m_btnCode.setText(getString(R.string.tips_code_resend));
                    m_btnCode.setTextColor(Color.WHITE);
                    m_btnCode.setEnabled(true);
                }
            }
        }
    }

}
