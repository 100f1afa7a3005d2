/*
 * Runs a background service that keeps a push connection open through a native PushCore handle and
 * turns each pushed XML message into an alarm, a notification or a move to another server. onStart
 * takes the server address, port, account, password and version type either from the start intent,
 * saving them to shared preferences, or from those preferences when the intent is null.
 * startServConnect then opens the handle, gives it network info and a registration XML, and starts
 * it. The native side calls XPCallBack, which posts the text to m_handler so that parsing runs on
 * the handler's thread. m_s64AlivePush is the shared state: zero means no handle is open, and
 * onStart connects only while it is zero.
 */
package com.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.database.MaDataBase;
import com.lidroid.xutils.util.LogUtils;
import com.miviza.MaMainTabActivity;
import com.seldeto.api.PushCore;
import com.ixlalia.MaApplication;
import com.ixlalia.MaIndexActivity;
import com.ixlalia.MaPopVideoActivity;
import com.ixlalia.R;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.StringUtil;
import com.tech.util.SystemResourceUtil;
import com.tech.xml.XmlDevList;
import com.tech.xml.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class PushService extends Service {
	/**
	 * Native handle from PushCore.XPOpenHandle. onStart checks for 0 so that a repeated start does
	 * not open a second handle, and stopServConnect sets it back to 0.
	 */
	private long	m_s64AlivePush	= 0;
	private String	m_strServerIp;
	private int		m_s32ServerPort;
	private StructNetInfo	m_stNetInfo;
	/**
	 * When this is 1, startServConnect registers with the account and password. Any other value
	 * makes it register with the Did of the first saved device.
	 */
	private int		m_s32VersionType	= 0;
	
	/**
	 * Keys in the preferences file named after the package. onStart writes them, and both the
	 * null-intent restart and startServConnect read them back.
	 */
	public static final String		SP_PUSH_SERVER_ADDRESS	= "SP_PUSH_SERVER_ADDRESS";
	public static final String		SP_PUSH_SERVER_PORT		= "SP_PUSH_SERVER_PORT";
	public static final String		SP_PUSH_VERSION_TYPE    = "SP_PUSH_VERSION_TYPE";
	public static final String		SP_PUSH_SERVER_ACCOUNT	= "SP_PUSH_SERVER_ACCOUNT";
	public static final String		SP_PUSH_SERVER_PSW		= "SP_PUSH_SERVER_PSW";
	
	/**
	 * Set only from the IT_PUSH_ENABLE extra, which defaults to false.
	 */
	private boolean 	m_bIsEnable 			= false;
	private String		m_strAccount;
	private String		m_strPsw;

	@Override
	public void onCreate() {
		LogUtil.d("onCreate()");
		
	}

	@Override
	public void onStart(Intent intent, int startId)  {		
		// A null intent means the service was restarted without a start request, so the settings
		// come only from what an earlier start saved.
		if (intent == null) {
			LogUtil.i("onStart() intent == null");
			if(m_s64AlivePush == 0) {
				SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
				m_strServerIp = sp.getString(SP_PUSH_SERVER_ADDRESS, "");
				m_s32ServerPort	= sp.getInt(SP_PUSH_SERVER_PORT, 0);
				m_s32VersionType = sp.getInt(SP_PUSH_VERSION_TYPE,0);
				m_strAccount = sp.getString(SP_PUSH_SERVER_ACCOUNT, "");
				m_strPsw = sp.getString(SP_PUSH_SERVER_PSW, "");
				if(m_strServerIp != null)
					startServConnect(m_strServerIp, m_s32ServerPort);
				else
					LogUtil.d("m_strServerIp == null");
			}
			else {
				LogUtil.i("PushService running");
			}			
		} else {
			// Settings are read only while no handle is open. Later starts leave the running
			// connection and its settings unchanged.
			if(m_s64AlivePush == 0) {
				m_strAccount = intent.getStringExtra("IT_PUSH_ACCOUNT");
				m_strPsw = intent.getStringExtra("IT_PUSH_PSW");
				m_strServerIp = intent.getStringExtra("IT_PUSH_ADDRESS");
				m_s32ServerPort	= intent.getIntExtra("IT_PUSH_PORT", 0);
				m_bIsEnable		= intent.getBooleanExtra("IT_PUSH_ENABLE", false);
				m_s32VersionType = intent.getIntExtra("IT_PUSH_TYPE", 0);
				LogUtil.i("m_strAccount = " + m_strAccount);
				// The password is masked in the log. A missing extra is logged as null.
				LogUtil.i("m_strPsw = " + (m_strPsw == null ? null : "***"));
				LogUtil.i("m_strServerIp = " + m_strServerIp);
				LogUtil.i("m_s32ServerPort = " + m_s32ServerPort);
				LogUtil.i("m_bIsEnable = " + m_bIsEnable);
				
				// When IT_PUSH_ENABLE is missing or false, the whole process ends, not just this
				// service.
				if(!m_bIsEnable)
					System.exit(0);
				else {
					SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
					// Settings are saved only when the intent carried an address. Otherwise all
					// five values are reloaded from the last save, so an intent without
					// IT_PUSH_ADDRESS reuses the previous server.
					if(m_strServerIp != null){
						SharedPreferences.Editor ed =sp.edit();
						ed.putString(SP_PUSH_SERVER_ACCOUNT, m_strAccount);
						ed.putString(SP_PUSH_SERVER_PSW, m_strPsw);
						ed.putString(SP_PUSH_SERVER_ADDRESS, m_strServerIp);
						ed.putInt(SP_PUSH_SERVER_PORT, m_s32ServerPort);
						ed.putInt(SP_PUSH_VERSION_TYPE, m_s32VersionType);
						ed.commit();
					}						
					else {
						m_strAccount = sp.getString(SP_PUSH_SERVER_ACCOUNT, "");
						m_strPsw = sp.getString(SP_PUSH_SERVER_PSW, "");
						m_strServerIp = sp.getString(SP_PUSH_SERVER_ADDRESS, "");
						m_s32ServerPort	= sp.getInt(SP_PUSH_SERVER_PORT, 0);
						m_s32VersionType = sp.getInt(SP_PUSH_VERSION_TYPE, 0);
					}

					// On the reload path the address comes from preferences with default "", so it
					// is non-null there and the connect call is always attempted.
					if(m_strServerIp!= null) {
						show("Push service startServConnect");
						startServConnect(m_strServerIp, m_s32ServerPort);
					}
					else
						LogUtil.d("strIp == null");
				}
			}				
			else
				LogUtil.i("onStart() m_s64AlivePush != 0");
		}
	}

	
	private void show(String str) {
	}
	
	private void reconnectNewServ(String strIp, int s32Port) {
		// startServConnect overwrites m_s64AlivePush without closing it, so a caller must run
		// stopServConnect first. The handler does this before calling here.
		startServConnect(strIp, s32Port);		
	}
	
	private void startServConnect(String strIp, int s32Port) {
		// The steps run in this order: open the handle, register this object for callbacks, set
		// the network info, set the registration XML, and only then start the run with XPStartRun.
		m_stNetInfo = new StructNetInfo();
		m_stNetInfo.setDomain(strIp);
		m_stNetInfo.setPort(s32Port);
		m_s64AlivePush = PushCore.XPOpenHandle();
		PushCore.XPSetCallBack(m_s64AlivePush, this);
		try {
			ByteArrayOutputStream outNet = m_stNetInfo.getByteArrayOutputStream();
			// If serializing the net info throws IOException, the stack trace is printed and the
			// connection setup still continues to registration and XPStartRun.
			PushCore.XPSetNetInfo(m_s64AlivePush, outNet.toByteArray(), outNet.size());
		}catch(IOException e){
			 e.printStackTrace();  
		}
		if(m_s32VersionType == 1){
			// The account and password are read from preferences, not from m_strAccount/m_strPsw,
			// so the values sent are the last ones saved.
			SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			String account = sp.getString(SP_PUSH_SERVER_ACCOUNT, "");
			String psw = sp.getString(SP_PUSH_SERVER_PSW, "");
			HashMap<String, String> info = new HashMap<String, String>();
			info.put("Account",XmlDevice.setStrXmlValue(account));
			info.put("Psw",XmlDevice.setPwdXmlValue(psw));
			byte[] bSetXmlData = XmlDevice.setSimplePara("Reg", "Push", info, null);
			PushCore.XPSetXmlInfo(m_s64AlivePush, bSetXmlData, bSetXmlData.length);
		}else{
			// Register with the first device of the saved device list
			Document doc = XmlDevList.readDevListXmlFile();
			List<StructP2pDevInfo> listSearchInfo = XmlDevList.parseDevList(doc);
			// With no saved device list or an empty one, no registration XML is set and the handle
			// is started without it.
			if(listSearchInfo != null && listSearchInfo.size() > 0){
				HashMap<String, String> info = new HashMap<String, String>();
				info.put("Did",XmlDevice.setStrXmlValue(listSearchInfo.get(0).getDid()));
				byte[] bSetXmlData = XmlDevice.setSimplePara("Reg", "Alive", info, null);
				PushCore.XPSetXmlInfo(m_s64AlivePush, bSetXmlData, bSetXmlData.length);
			}
		}
		
		
		PushCore.XPStartRun(m_s64AlivePush);
	}
	
	private void stopServConnect() {
		// Does nothing when no handle is open. Resetting to 0 lets a later onStart or reconnect
		// open a fresh one.
		if(m_s64AlivePush != 0) {
			PushCore.XPStopRun(m_s64AlivePush);
			PushCore.XPCloseHandle(m_s64AlivePush);
			m_s64AlivePush = 0;
		}
	}
	
	// Called from native code; hands the received XML over to the handler
	public void XPCallBack(byte[] pcchXPHandle) {	
		// The bytes are decoded with the platform default charset. All parsing is passed to
		// m_handler under code 4660, the only code its switch handles.
		LogUtil.d("XPCallBack data = " + pcchXPHandle.length);
		String strXmlResopnse = new String(pcchXPHandle);
		Message message=new Message();
		message.what = 4660;
		message.obj = strXmlResopnse;
		// m_handler is set by a field initializer, so it is already non-null by the time callbacks
		// arrive.
		if (m_handler != null)
			m_handler.sendMessage(message);
					
		LogUtil.d("XPCallback finish");
	}

	@Override
	public void onDestroy() {
		LogUtil.d("onDestroy()");
		// Clears both posted notification ids. 32768 is the id used by stateNotification and by
		// showNotifiManager.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(32768);
		notificationManager.cancel(65296);
		// The handle is stopped and closed but not zeroed, because the next line ends the process.
		if(m_s64AlivePush != 0) {
			PushCore.XPStopRun(m_s64AlivePush);
			PushCore.XPCloseHandle(m_s64AlivePush);
		}
		System.exit(0);		
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
		
	private void showNotifiManager(){
		String ns = Context.NOTIFICATION_SERVICE;  
        NotificationManager mNotificationManager = (NotificationManager)getSystemService(ns);  
        // Builds a legacy Notification, then uses Notification.Builder.recoverBuilder to add the
        // title, text and tap action. Tapping it opens MaIndexActivity.
        int icon = R.drawable.ic_launcher;          
        CharSequence tickerText = "New Message";  
        long when = System.currentTimeMillis();          
        Notification notification = new Notification();
        notification.icon = icon;  
        notification.tickerText = tickerText;  
        notification.defaults |= Notification.DEFAULT_SOUND;  
        notification.flags = Notification.FLAG_AUTO_CANCEL;  
        notification.when = when;    
        CharSequence contentTitle = getResources().getString(R.string.app_name);  
        CharSequence contentText = "You have new message!";        
        Intent notificationIntent = new Intent(this, MaIndexActivity.class);  
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);  
        notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();  
        // 0x8000 equals 32768, so this notification replaces an alarm from stateNotification and
        // is cleared by onDestroy.
        final int NEW_MESSAGE_ID = 0x8000;
        mNotificationManager.notify(NEW_MESSAGE_ID, notification);
	}
	
	// True when no process of this package is running
	public boolean isDestroyActivity(){  
		// A null process list gives false, so the handler then broadcasts the alarm instead of
		// handling it here.
		boolean isReturn = false;
		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);  
		String strPackageName = getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
		if(appProcesses != null) {
			isReturn = true;
			for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
				// Only an exact process name match counts, so processes named with a ":suffix"
				// after the package are not treated as the app.
				if(appProcess.processName.equals(strPackageName)) {
					isReturn = false;
					break;
				}
			}
		}else {
			isReturn = false;
			LogUtil.e("appProcesses == null");
		}
		return isReturn;  
	}

    public void processInfo(Document doc, String strXml){
        // Each value keeps its default when its label is absent: "" for most, and null for Did and
        // Cid.
        String strDevName = "", strAreaName = "", strDID = null, strCID = null, strZone = "", strZoneName = "", strCh = "", strTime = "", strDevType = "", strOptType = "", strOperator = "", strName = "";
        LogUtil.d("processInfo()");
        // The labels are taken from the third level of the document, keyed by tag name.
        // getLabelResult pulls the value from each entry.
        HashMap<String, String> listLabel = XmlDevice.parseThird(doc);

        if(listLabel.containsKey("DevName"))
            strDevName = XmlDevice.getLabelResult(listLabel.get("DevName"));
        if(listLabel.containsKey("AreaName"))
            strAreaName = XmlDevice.getLabelResult(listLabel.get("AreaName"));
        if(listLabel.containsKey("Did"))
            strDID = XmlDevice.getLabelResult(listLabel.get("Did"));
        if(listLabel.containsKey("Cid"))
            strCID = XmlDevice.getLabelResult(listLabel.get("Cid"));
        if(listLabel.containsKey("Zone"))
            strZone = XmlDevice.getLabelResult(listLabel.get("Zone"));
        if(listLabel.containsKey("ZoneName"))
            strZoneName = XmlDevice.getLabelResult(listLabel.get("ZoneName"));
        if(listLabel.containsKey("Ch"))
            strCh = XmlDevice.getLabelResult(listLabel.get("Ch"));
        if(listLabel.containsKey("Time"))
            strTime = StringUtil.formatDateTime(XmlDevice.getLabelResult(listLabel.get("Time")));


        // Calling equals on the constant keeps a null Cid safe. A null Cid falls through to the
        // popup branch.
        if("3441".equals(strCID)) {
            // Each of the three known Cid values picks its own string and raw sound resource. It
            // shows a notification and a short toast instead of opening a screen.
            String strTickerText = getString(R.string.alarm_3441);
            Uri statePromptSound = Uri.parse("android.resource://" + getPackageName() +"/" + R.raw.alarm_lossalarm);
            stateNotification(strTickerText, statePromptSound, strDevName);
            Toast.makeText(getApplicationContext(),strTickerText + " " + strDevName,Toast.LENGTH_SHORT).show();

        }else if("1401".equals(strCID)){
            String strTickerText = getString(R.string.alarm_1401);
            Uri statePromptSound = Uri.parse("android.resource://" + getPackageName() +"/" + R.raw.alarm_cr1);
            stateNotification(strTickerText, statePromptSound, strDevName);
            Toast.makeText(getApplicationContext(),strTickerText + " " + strDevName,Toast.LENGTH_SHORT).show();

        }else if("3401".equals(strCID)){
            String strTickerText = getString(R.string.alarm_3401);
            Uri statePromptSound = Uri.parse("android.resource://" + getPackageName() +"/" + R.raw.alarm_battery1);
            stateNotification(strTickerText, statePromptSound, strDevName);
            Toast.makeText(getApplicationContext(),strTickerText + " " + strDevName,Toast.LENGTH_SHORT).show();

        }else {
            // These labels are read only for the popup branch.
            if(listLabel.containsKey("DevType"))
                strDevType = XmlDevice.getLabelResult(listLabel.get("DevType"));
            if(listLabel.containsKey("OptType"))
                strOptType = XmlDevice.getLabelResult(listLabel.get("OptType"));
            if(listLabel.containsKey("Operator"))
                strOperator = XmlDevice.getLabelResult(listLabel.get("Operator"));
            Intent intent = new Intent(this, MaPopVideoActivity.class);
            // NEW_TASK is needed because the activity is started from a Service context, not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // IT_DID may be null when the push had no Did label. The full raw XML goes along as
            // IT_ALARM_INFO.
            intent.putExtra("IT_DID", strDID);
            intent.putExtra("IT_DESTROY", true);
            intent.putExtra("IT_ACTION", "ACTION_ALARM_XML");
            intent.putExtra("IT_ALARM_INFO", strXml);
            LogUtils.i("strName:"+strName);
            startActivity(intent);
            // The alarm sound and the global m_bIsAlarm flag are set after the popup is launched.
            SystemResourceUtil.startPlayAlarmReminderSound();
            MaApplication.m_bIsAlarm	= true;
        }
    }
	
	private void stateNotification(String strTickerText, Uri  statePromptSound, String strDevName){
		// Every alarm uses the fixed id 32768, so a new alarm replaces the last one instead of
		// stacking.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
            NotificationCompat.Builder builder =new NotificationCompat.Builder(getApplicationContext());  
            Intent intent = new Intent(this, MaMainTabActivity.class);
            // With request code 0 and flags 0, the same PendingIntent to MaMainTabActivity is
            // reused for each alarm.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,   
                intent,0);  
            builder.setContentTitle(strTickerText + " " + strDevName).setContentText(getString(R.string.alarm_alarm_enter_application))   
                .setContentIntent(pendingIntent).setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true).setOngoing(false).setSound(statePromptSound).setSmallIcon(R.drawable.icon);   

            notificationManager.notify(32768, builder.build()); 
	}
	
	public static void newAlarmEvent(String strXml) {
		// setPackage limits delivery to receivers inside this app. The action matches the
		// IT_ACTION that the popup receives.
		Intent intent = new Intent("ACTION_ALARM_XML");
		intent.putExtra("IT_ALARM_INFO", strXml);
		intent.setPackage(MaApplication.getContext().getPackageName());
		MaApplication.getContext().sendBroadcast(intent);
	}
	
	/**
	 * Built during field initialization of the service, so it uses the looper of the thread that
	 * creates the service.
	 */
	private Handler m_handler=new Handler(new Handler.Callback() {		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 4660:
				// The XML is rebuilt from the String that XPCallBack decoded and is parsed into a
				// DOM. The last entry from getXmlLabel decides the message type.
				InputStream inputStream = new ByteArrayInputStream(((String)msg.obj).getBytes());
				Document doc = XmlDevice.parseInStreamToDoc(inputStream);
				String tags[] = XmlDevice.getXmlLabel(doc);
				// A missing, empty or null-ended tag list drops the message after logging.
				if(tags == null || tags.length == 0 || tags[tags.length - 1] == null) {
					LogUtil.e("Invalid push data");
					break;
				}
				String strLastTag = tags[tags.length - 1];
				if(strLastTag.equals("Info")) {
					// A missing or empty alarm id is ignored without logging.
					String strAlarmId = XmlDevice.getAlarmId(doc);
					if(strAlarmId != null && strAlarmId.length() > 0) {
						MaDataBase dataBase = new MaDataBase(PushService.this);
						// The alarm is handled only when isInsertAlarmId accepts the id. Otherwise
						// it is logged as already existing, so the same alarm pushed twice is
						// handled once.
						if(dataBase.isInsertAlarmId(strAlarmId)) {
							// If no app process is found, the service handles the alarm itself.
							// Otherwise the XML is broadcast for the app to handle.
							if(isDestroyActivity()) {
								processInfo(doc, (String)msg.obj);
							}else {
								PushService.newAlarmEvent((String)msg.obj);
							}
						}else {
							LogUtil.i("No insert alarm id, becase is exist");
						}
					}	
				}else if(strLastTag.equals("Reg")) {
					// The server may redirect to another address
					HashMap<String, String> listLabelRes = XmlDevice.parseThird(doc);
					// The port keeps MaApplication's default when the label is absent or not a
					// number. For example, "8000" gives 8000, while "x" throws
					// NumberFormatException and keeps the default.
					int s32Port = MaApplication.getPushServerPort();
					String strIp = "";
					if(listLabelRes.containsKey("Port")) {
						try {
							s32Port = Integer.parseInt(XmlDevice.getLabelResult((listLabelRes.get("Port"))));
						} catch (NumberFormatException e) {
							LogUtil.e("Invalid port");
						}
					}
					if(listLabelRes.containsKey("Ip"))
						strIp = XmlDevice.getLabelResult(listLabelRes.get("Ip"));
					// A move happens only for a non-empty Ip that differs from the current one.
					// The same Ip with a new port does nothing. The old handle is closed before
					// the fields change and the new one opens.
					if(strIp != null && m_strServerIp != null && !m_strServerIp.equals(strIp) && !strIp.equals("")) {
						stopServConnect();
						m_strServerIp = strIp;
						m_s32ServerPort = s32Port;
						reconnectNewServ(strIp, s32Port);
					}
				}else if(strLastTag.equals("Reg")) {
					HashMap<String, String> listLabelRes = XmlDevice.parseThird(doc);
					int s32Port = MaApplication.getPushServerPort();
					String strIp = "";
					if(listLabelRes.containsKey("Port")) {
						try {
							s32Port = Integer.parseInt(XmlDevice.getLabelResult((listLabelRes.get("Port"))));
						} catch (NumberFormatException e) {
							LogUtil.e("Invalid port");
						}
					}
					if(listLabelRes.containsKey("Ip"))
						strIp = XmlDevice.getLabelResult(listLabelRes.get("Ip"));
					if(strIp != null && m_strServerIp != null && !m_strServerIp.equals(strIp) && !strIp.equals("")) {
						stopServConnect();
						m_strServerIp = strIp;
						m_s32ServerPort = s32Port;
						reconnectNewServ(strIp, s32Port);
					}
				}
				break;
			default:{
				LogUtil.e("Cmd = " + msg.what);
				}
			}
			// Returning false lets the Handler's own handleMessage run afterward as well.
			return false;
		}
	});
}
