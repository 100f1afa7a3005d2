/*
 * Shows an alarm popup over the lock screen and, once the alarming device logs in, moves on to
 * MaMainTabActivity. onCreate reads the alarm details from IT_ALARM_INFO, as XML when IT_ACTION is
 * ACTION_ALARM_XML and as JSON otherwise, into fields with empty or zero defaults. It then
 * registers m_handler with the NetManageAll singleton and requests the device's login; a Login
 * reply with Err "00" opens the main tab screen and may post a notification built from those
 * fields. The cancel button clears MaApplication's alarming flag and closes the popup.
 */
package com.ixlalia;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.miviza.MaMainTabActivity;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.PushAlertNotify;
import com.tech.struct.StructDocument;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class MaPopVideoActivity extends MaBaseActivity 
{
	private boolean m_bIsDestroy;
	private String m_strDid;
	/**
	 * Alarm details filled by onCreate and handed to PushAlertNotify after login; any the alarm
	 * data lacks keep these defaults.
	 */
	String m_strZoneName = "";
	String m_strCid = "";
	String m_strTime = "";
	int m_s32DevType = 0;
	String m_strDevName = "";
	String m_strAreaName = "";
	int m_s32Zone;
	String m_strAlarmName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Marks the app as alarming while this popup runs; in this class only the cancel button
		// clears it.
		MaApplication.setIsAlarming(true);
		setContentView(R.layout.activity_ma_pop_video);
		LogUtil.d("onCreate()");

		Intent itTemp = getIntent();
		// IT_DID is the fallback device ID; a Did or d key in the alarm data replaces it.
		m_strDid = itTemp.getStringExtra("IT_DID");
		m_bIsDestroy = itTemp.getBooleanExtra("IT_DESTROY", true);
		// IT_ACTION must be present; any value other than ACTION_ALARM_XML takes the JSON path.
		if(itTemp.getStringExtra("IT_ACTION").equals("ACTION_ALARM_XML")){
			String strXml = itTemp.getStringExtra("IT_ALARM_INFO");
			byte[] data = strXml.getBytes();  
		    InputStream inStream = new ByteArrayInputStream(data);
	        Document docRoot = XmlDevice.parseInStreamToDoc(inStream);
            // Each key overwrites its default only when parseThird found it.
            HashMap <String, String> hmRoot = XmlDevice.parseThird(docRoot);
        	if(hmRoot.containsKey("Name")){
        		m_strAlarmName = XmlDevice.getLabelResult(hmRoot.get("Name"));
        	}
        	if(hmRoot.containsKey("DevName")){
        		m_strDevName = XmlDevice.getLabelResult(hmRoot.get("DevName"));
        	}
        	if(hmRoot.containsKey("AreaName")){
        		m_strAreaName = XmlDevice.getLabelResult(hmRoot.get("AreaName"));
        	}
        	if(hmRoot.containsKey("Did")){
        		m_strDid = XmlDevice.getLabelResult(hmRoot.get("Did"));
        	}
        	if(hmRoot.containsKey("Cid")){
        		m_strCid = XmlDevice.getLabelResult(hmRoot.get("Cid"));
        	}
        	if(hmRoot.containsKey("Zone")){
        		m_s32Zone = XmlDevice.getS32Value(hmRoot.get("Zone"));
        	}
        	if(hmRoot.containsKey("ZoneName")){
        		m_strZoneName = XmlDevice.getLabelResult(hmRoot.get("ZoneName"));
        	}
        	// Only the XML path reformats the time through StringUtil.formatDateTime; the JSON t
        	// value is kept as sent.
        	if(hmRoot.containsKey("Time")){
        		m_strTime = XmlDevice.getLabelResult(hmRoot.get("Time"));
        		m_strTime = StringUtil.formatDateTime(m_strTime);
        	}
        	if(hmRoot.containsKey("DevType")){
        		m_s32DevType = XmlDevice.getS32Value(hmRoot.get("DevType"));
        	}
		}else{
			String strJson = itTemp.getStringExtra("IT_ALARM_INFO");
			try {
				JSONObject json = new JSONObject(strJson);
				// isNull is true for a missing key and for a JSON null, so either keeps the
				// default; after a JSONException the remaining fields keep their defaults too.
				if(!json.isNull("d")){
					m_strDid = json.getString("d");
				}
				if(!json.isNull("c")){
					m_strCid = json.getString("c");
				}
				if(!json.isNull("t")){
					m_strTime = json.getString("t");
				}
				if(!json.isNull("n")){
					m_strAlarmName = json.getString("n");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LogUtil.i("m_strDid = " + m_strDid);
		NetManageAll.getSingleton().registerHandler(m_handler);
		// The handler moves on at the device's Login answer: asked for here, since a running app
		// has its devices logged in already and nothing else would ask.
		StructP2pDevInfo stDev = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
		// With no stored device for this ID no login is requested, so the handler never reaches
		// its Login case.
		if (stDev != null) {
			NetManageAll.getSingleton().reqLogin(stDev.getDid(), stDev.getUserId(), stDev.getPsw());
		}
		ViewUtil.setViewListenerEx(this, R.id.btn_cancel, m_onClickListener);
		
		// Lets the window show over the keyguard, turns the screen on and keeps it on; the same
		// flags are added again on every resume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		}
	}

	@Override
	protected void onResume() 
	{
		LogUtil.d("onResume()");
		super.onResume();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		}
	}
	
	@Override
	public void onPause()
	{
		LogUtil.i("onPause()");
		super.onPause();
	}
	
	/**
	 * Cancel ends the alarm state and closes the popup without opening another screen.
	 */
	public final View.OnClickListener m_onClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			new Intent();
			switch(v.getId())
			{
			case R.id.btn_cancel:
				MaApplication.setIsAlarming(false);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Receives NetManageAll messages and ignores them all once m_bIsActivityFinished is set. Case
	 * 12285 only logs; case 4660 carries a StructDocument and acts only on a Login label with Err
	 * "00".
	 */
	Handler m_handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			LogUtil.e("handleMessage()");
			if(m_bIsActivityFinished)
			{
				return ;
			}

			switch (msg.what) 
			{
				case 12285:
					LogUtil.d("MsgDefined.CMD_P2P_INIT_FINISHED:\u2ffd");
					break;
				case 4660:
				{
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument.getLabel() == null || stDocument.getDocument() == null) 
					{
						break;
					}
					HashMap<String, String> hmRoot = XmlDevice
							.parseThird(stDocument.getDocument());
					if ((stDocument.getLabel() != null) && stDocument.getLabel().equals("Login"))
					{
						String strErr = XmlDevice.getLabelResult(hmRoot.get("Err"));
						if (strErr.equals("00")) 
						{
							// On success the device is looked up again to log its type, then
							// MaMainTabActivity opens. MaApplication.m_bIsAlarm is cleared before
							// pushing, so further Login replies push nothing until it is set
							// again; without the permission isGetAppPermiss checks, a toast shows
							// the floating-window text.
							StructP2pDevInfo oStructP2pDevInfo = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
							oStructP2pDevInfo.getRunFlag();
							int s32DevType = oStructP2pDevInfo.getDevType();
							LogUtil.d("s32DevType:" + s32DevType);
							Intent itTemp = new Intent();
							itTemp.setClass(MaPopVideoActivity.this, MaMainTabActivity.class);
							startActivity(itTemp);
							
							boolean bIsSuspension = MaApplication.isGetAppPermiss(MaPopVideoActivity.this);
							if(bIsSuspension)
							{
								if(MaApplication.m_bIsAlarm){
									MaApplication.m_bIsAlarm = false;
									PushAlertNotify notify = new PushAlertNotify(MaPopVideoActivity.this);
									notify.pushNotify(m_s32Zone, m_strZoneName,
											m_strCid, m_strTime, m_strDid ,
											m_s32DevType, m_strDevName,
											m_strAreaName, m_strAlarmName);
								}
							}
							else 
							{
								Toast.makeText(MaPopVideoActivity.this, R.string.alarm_Floating_window_permissions, Toast.LENGTH_LONG).show();
							}
							return;
						}
					}
					break;
				}
				default:
					break;
			}
		}
	};

}
