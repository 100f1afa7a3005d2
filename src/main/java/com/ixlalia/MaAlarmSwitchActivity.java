/*
 * Settings screen with one slip toggle for alarm push, whose change is stored locally and then
 * reported to the server. onCreate seeds the toggle from MaApplication.isAlarm() and attaches
 * m_changedListener; a change saves the new state and calls reqSync. reqSync packs the account,
 * password, platform, a push-mode code (Pem), a device id (Uuid) and the PushEn flag into a
 * Reg/Sync XML request sent through NetManageAll. Replies are routed to m_handler, which ignores
 * them once the inherited m_bIsActivityFinished flag is set.
 */
package com.ixlalia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.android.SlipButton;
import com.google.FcmPush;
import com.seldeto.manage.NetManageAll;
import com.tech.other.UuidFactory;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Map;

public class MaAlarmSwitchActivity extends MaBaseActivity
{
    SlipButton.OnChangedListener m_changedListener = new SlipButton.OnChangedListener()
    {
        @Override
        public void OnChanged(View v, boolean checkState)
        {
            // Reacts only to the alarm toggle's id; any other SlipButton given this listener is
            // ignored.
            if (v.getId() == R.id.sbtn_alarmSwitch)
            {
                // For the account named exactly "admin" the change is neither saved nor sent to
                // the server.
                if (MaApplication.getLoginAccount().equals("admin") == false)
                {
                    // reqSync does not receive checkState; it builds PushEn from
                    // MaApplication.isAlarm(), so the save runs before the request is made.
                    MaApplication.saveAlarmSwitch(m_context, checkState);
                    reqSync();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_alarm_switch);

        setBaseTitle(R.string.setting_other);
        dismissView(R.id.btn_menu);
        Button backView = (Button) findViewById(R.id.btn_back);
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        SlipButton sbtnAlarmSwitch = (SlipButton) findViewById(R.id.sbtn_alarmSwitch);
        // The toggle is set before the listener is attached, so seeding the initial state cannot
        // trigger a save or a sync.
        sbtnAlarmSwitch.setCheck(MaApplication.isAlarm());
        sbtnAlarmSwitch.SetOnChangedListener(m_changedListener);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Receives replies for requests sent with this handler; anything arriving after the activity
     * is marked finished, or before the first onResume clears the flag, is dropped.
     */
    Handler m_handler = new Handler()
    {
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
                // Only message code 4660 is examined; the cast assumes msg.obj is a StructDocument
                // for that code, and a null label falls straight through to break.
                case 4660:
                {
                    StructDocument stDocument = (StructDocument) msg.obj;

                    if (stDocument.getLabel() != null)
                    {
                        if (stDocument.getLabel().equals("Sync"))
                        {

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Builds and sends the sync request. Every branch below puts both Pem and Uuid into the map;
     * only the code sent and the source of the id depend on MaApplication.getPushMode().
     */
    private void reqSync()
    {
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Account", XmlDevice.setStrXmlValue(MaApplication.getLoginAccount()));
        editMapLabel.put("Psw", XmlDevice.setPwdXmlValue(MaApplication.getLoginPsw()));
        editMapLabel.put("Type", XmlDevice.setStrXmlValue("android"));
        // FCM mode takes the id from FcmPush.getToken() and saves it with saveUuid even on
        // success, unlike the other modes, which read the already stored id. Example: a token of
        // "" has length 0, so it falls back to a device id from UuidFactory with Pem "0".
        if (MaApplication.getPushMode() == MaApplication.PUSH_MODE_FCM)
        {
            String strUuid = FcmPush.getToken();
            if (strUuid == null || !(strUuid.length() > 0))
            {
                Log.i("MaMultiLoginActivity", "Fcm push strUuid == null");
                // user meian push, uuid null.
                UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
                strUuid = uuidFactory.getDeviceUuid();
                MaApplication.saveUuid(strUuid);
                editMapLabel.put("Pem", XmlDevice.setStrXmlValue("0"));
                editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                // Besides sending Pem "0", the fallback resets the push mode to 0 and saves Pem
                // "0", so the stored mode matches what the server is told.
                MaApplication.setPushMode(0);
                MaApplication.savePem("0");
                LogUtil.i("User meian push, not uuid fcm");
            }
            else
            {
                MaApplication.saveUuid(strUuid);
                editMapLabel.put("Pem", XmlDevice.setStrXmlValue("3"));
                editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                MaApplication.savePem("3");
                LogUtil.i("User fcm push");
            }
        }
        else if (MaApplication.getPushMode() == MaApplication.PUSH_MODE_GETUI)
        {
            String strUuid = MaApplication.getUuid();
            if (strUuid != null && strUuid.length() > 0)
            {
                editMapLabel.put("Pem", XmlDevice.setStrXmlValue("1"));
                editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                MaApplication.savePem("1");
                LogUtil.i("User ge tui push");
            }
            else
            {
                Log.i("MaMultiLoginActivity", "Ge tui push strUuid == null");
                // user meian push, uuid null.
                UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
                strUuid = uuidFactory.getDeviceUuid();
                MaApplication.saveUuid(strUuid);
                editMapLabel.put("Pem", XmlDevice.setStrXmlValue("0"));
                editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                MaApplication.setPushMode(0);
                MaApplication.savePem("0");
                LogUtil.i("User meian push, not uuid getui");
            }
        }
        else if (MaApplication.getPushMode() == MaApplication.PUSH_MODE_XINGE)
        {
            String strUuid = MaApplication.getUuid();
            if (strUuid != null && strUuid.length() > 0)
            {
                editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                editMapLabel.put("Pem", XmlDevice.setStrXmlValue("2"));
                MaApplication.savePem("2");
                LogUtil.i("User xin ge push");
            }
            else
            {
                Log.i("MaMultiLoginActivity", "Xinge push strUuid == null");
                // user meian push, uuid null.
                UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
                strUuid = uuidFactory.getDeviceUuid();
                MaApplication.saveUuid(strUuid);
                editMapLabel.put("Pem", XmlDevice.setStrXmlValue("0"));
                editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                MaApplication.setPushMode(0);
                MaApplication.savePem("0");
                LogUtil.i("User meian push, not uuid xinge");
            }
        }
        else if (MaApplication.getPushMode() == MaApplication.PUSH_MODE_JIGUANG)
        {
            String strUuid = MaApplication.getUuid();
            if (strUuid != null && strUuid.length() > 0)
            {
                editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                editMapLabel.put("Pem", XmlDevice.setStrXmlValue("5"));
                MaApplication.savePem("5");
                LogUtil.i("User ji guang push");
            }
            else
            {
                Log.i("MaMultiLoginActivity", "Xinge push strUuid == null");
                // user meian push, uuid null.
                UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
                strUuid = uuidFactory.getDeviceUuid();
                MaApplication.saveUuid(strUuid);
                editMapLabel.put("Pem", XmlDevice.setStrXmlValue("0"));
                editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
                MaApplication.setPushMode(0);
                MaApplication.savePem("0");
                LogUtil.i("User meian push, not uuid xinge");
            }
        }
        else
        {
            // Any other push mode value sends a freshly derived device id with Pem "0"; unlike the
            // fallbacks above, the push mode itself is left unchanged.
            UuidFactory uuidFactory = new UuidFactory(MaApplication.getContext());
            String strUuid = uuidFactory.getDeviceUuid();
            MaApplication.saveUuid(strUuid);
            editMapLabel.put("Pem", XmlDevice.setStrXmlValue("0"));
            editMapLabel.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
            MaApplication.savePem("0");
            LogUtil.i("User meian push");
        }
        // PushEn mirrors the stored alarm switch, which the toggle listener has just saved.
        if (MaApplication.isAlarm())
        {
            editMapLabel.put("PushEn", XmlDevice.setBolXmlValue(true));
        }
        else
        {
            editMapLabel.put("PushEn", XmlDevice.setBolXmlValue(false));
        }
        // R.array.GetSyncLabel is passed with the map to build the Reg/Sync document, which is
        // converted to bytes; the reply is delivered to m_handler.
        byte[] bytesXml = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg", "Sync", editMapLabel, R.array.GetSyncLabel));
        NetManageAll.getSingleton().reqServerXml(m_handler, bytesXml);
    }
}
