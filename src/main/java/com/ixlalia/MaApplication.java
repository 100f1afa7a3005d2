/*
 * Application subclass that serves as the process-wide hub for a security-monitoring client.
 * Static fields and SharedPreferences accessors hold the server address, login data, push tokens
 * and UI flags. onCreate sets m_context first, and every static accessor dereferences it, so none
 * of them may run before onCreate. In the main process, onCreate loads the stored server choice,
 * registers the broadcast receiver and initializes push according to m_s32PushMode. Alarm
 * broadcasts are parsed from XML or JSON. Arm, disarm and stay codes become a status-bar
 * notification plus a device status update. Other codes open a popup activity and, when overlay
 * permission is granted, a system-alert dialog with sound and screen unlock.
 */
package com.ixlalia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.buid.AppBuildConfig;
import com.control.MaMainSlideMenuActivity;
import com.database.AlarmDefined;
import com.database.MaDataBase;
import com.google.FcmPush;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.util.LogUtils;
import com.miviza.MaMainTabActivity;
import com.seldeto.manage.NetManageAll;
import com.service.GeTuiProcessService;
import com.service.GeTuiService;
import com.service.PollingUtils;
import com.service.PushService;
import com.tech.struct.StructAccountInfo;
import com.tech.util.LogUtil;
import com.tech.util.StringUtil;
import com.tech.util.SystemResourceUtil;
import com.tech.xml.XmlDevice;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state is static so that activities and services can reach it without a reference. The
 * receiver, the handler and the dialog-building methods stay instance members because they need
 * the Application as a Context.
 */
public class MaApplication extends Application {

	/* push mode */
	public static final int PUSH_MODE_MEIAN	= 0;
	/**
	 * Push provider selectors compared by initPush, destroyPushService and setupPushService; each
	 * method runs exactly one provider branch for the current value.
	 */
	public static final int PUSH_MODE_GETUI	= 1;
	public static final int PUSH_MODE_XINGE = 2;
	public static final int PUSH_MODE_FCM = 3;
	public static final int PUSH_MODE_JIGUANG = 5;
	/**
	 * Chosen push mode, FCM by default; setPushMode only changes this field and does not re-run
	 * initPush, so a change after onCreate affects only later destroy or setup calls.
	 */
	public static int m_s32PushMode = PUSH_MODE_FCM;

	/**
	 * Build variants; m_s32VersionType picks the notification target activity, the alarm dialog
	 * style, the title colour and which push server address getPushServerIp returns.
	 */
	public static final int VERSION_NORMAL = 0;
	public static final int VERSION_MULTI_DEV = 1;
	public static final int VERSION_KOREA 	= 2;
	public static final int VERSION_RSD 	= 3;
	public static final int VERSION_SDLY	= 4;
	/**
	 * Defaults to VERSION_MULTI_DEV, so getPushServerIp returns the registration address and
	 * notifyMessage opens MaMainTabActivity unless this field is changed.
	 */
	public static int m_s32VersionType = VERSION_MULTI_DEV;
	/**
	 * -1 means no door-bell channel has been set through setDoorBellCh.
	 */
	public static int m_s32DoorBellCh = -1;

	/**
	 * Registration endpoints come in two host/port pairs; saveServerInfo and onCreate pick one
	 * pair by the China flag and copy it into m_strRegIp and m_s32RegPort.
	 */
	public static final String REG_CHINA_SERVER_IP = "reg.example"; 	//DNS域名
	public static final int REG_CHINA_SERVER_PORT = 7000;
	public static final String REG_FOREIGN_SERVER_IP = "203.0.113.10"; 	// 国外
	public static final int REG_FOREIGN_SERVER_PORT = 18080;

	public static final String DEFALUT_AD_SITE = "http://ad.example/appweb/json.txt";
	/**
	 * Returned by getPushServerIp only for versions other than VERSION_MULTI_DEV; the port getter
	 * always returns PUSH_SINGLE_SERVER_PORT.
	 */
	public static final String PUSH_SINGLE_SERVER_IP = "203.0.113.20";
	public static final int PUSH_SINGLE_SERVER_PORT = 18080;

	public static final boolean IS_CAN_SHOW_TOAST = false;
	public static final boolean IS_DOUBLE_PUSH = true;
	public static final boolean IS_CONFIG_IP_SWITCH_DIALOG = true;	// 是否可以切换登录服务器
	public static final boolean IS_OPEN_PROTECTION_FORTIFIED_VOICE = false;	// 开启【启动新保护】后的声音提示
	public static final boolean IS_CONFIG_OPEN_GUIDE_VIEW_PAGER = false; // 是否配置引导轮播图
	public static final boolean IS_CONFIG_POP_VIDEO = false; // 是否配置接警后自动打开视频

	public static final String STR_ALL_PACAGE_NAME = "com.ixlalia";

	/**
	 * Broadcast actions matched in m_broadcastReceiver; both alarm actions carry the event text in
	 * the IT_ALARM_INFO extra, as XML for one and compact JSON for the other.
	 */
	public static final String ACTION_ALARM_XML		= "ACTION_ALARM_XML";
	public static final String ACTION_ALARM_JSON	= "ACTION_ALARM_JSON";
	public static final String ACTION_SETTING_PARAM = "ACTION_SETTING_PARAM";

	/**
	 * Intent extra keys; the IT_PUSH_* group is filled by setupPushService for PushService, and
	 * IT_DID is set by getDefalutIntent.
	 */
	public static final String IT_DESTROY					= "IT_DESTROY";
	public static final String IT_ALARM_INFO		    	= "IT_ALARM_INFO";
	public static final String IT_PUSH_ACCOUNT				= "IT_PUSH_ACCOUNT";
	public static final String IT_PUSH_PSW					= "IT_PUSH_PSW";
	public static final String IT_PUSH_ADDRESS				= "IT_PUSH_ADDRESS";
	public static final String IT_PUSH_PORT					= "IT_PUSH_PORT";
	public static final String IT_PUSH_ENABLE				= "IT_PUSH_ENABLE";
	public static final String IT_PUSH_TYPE					= "IT_PUSH_TYPE";
	public static final String IT_DID	    	  			= "IT_DID";
	public static final String IT_UUID						= "IT_UUID";
	public static final String IT_ACTION					= "IT_ACTION";

	/**
	 * Keys in the one preferences file named by getPreferencesName; each getter supplies its own
	 * default ("" or 0) when a key is missing.
	 */
	public static final String SP_REG_IP 					= "SP_REG_IP";
	public static final String SP_REG_PORT 					= "SP_REG_PORT";
	public static final String SP_PUSH_ADDRESS				= "SP_PUSH_ADDRESS";
	public static final String SP_PUSH_PORT					= "SP_PUSH_PORT";
	public static final String SP_PUSH_ENABLE				= "SP_PUSH_ENABLE";
	public static final String SP_ALARM_SWITCH              = "SP_ALARM_SWITCH";
	/**
	 * Stored as a string rather than a boolean; isAppCreated treats only the exact value "true" as
	 * set.
	 */
	public static final String SP_IS_APP_CREATED            = "SP_IS_APP_CREATED";
	public static final String SP_DID         				= "SP_DID";
	public static final String SP_P2P_ADDRESS         		= "SP_P2P_ADDRESS";
	public static final String SP_P2P_FLAG         			= "SP_P2P_FLAG";
	public static final String SP_LOGIN_ACCOUNT         	= "SP_LOGIN_ACCOUNT";
	public static final String SP_LOGIN_PSW         	  	= "SP_LOGIN_PSW";
	public static final String SP_UUID         				= "SP_UUID";
	public static final String SP_JI_GUANG_TOKEN         	= "SP_JI_GUANG_TOKEN";
	public static final String SP_IS_APP_LOGIN         		= "SP_IS_APP_LOGIN";
	public static final String SP_GE_TUI_TOKEN         	= "SP_GE_TUI_TOKEN";
	public static final String SP_XIN_GE_TOKEN         		= "SP_XIN_GE_TOKEN";
	public static final String SP_FCM_TOKEN         		= "SP_FCM_TOKEN";
	public static final String SP_IS_CHINA         			= "SP_IS_CHINA";
	public static final String SP_PEM         				= "SP_PEM";
	public static final String TAG = "SmartMonitor";
	
	public static final int ALARM_SOUND = R.raw.alarm;
	/**
	 * NOTIFICATION_APP_ID is the id notifyMessage posts under, so each new status notification
	 * replaces the previous one instead of stacking.
	 */
	public static final int NOTIFICATION_ALARM_ID = 0xff10;
	public static final int NOTIFICATION_APP_ID = 0x8000;

	public static final String DEFAULT_P2P_FOUS_SERVER_FLAG = "FOUS";
	public static final String DEFAULT_P2P_FOUS_SERVER_ADDR = "EFGHFDBPKPILGIJGEGHMFCEMHMNGHANPHPFPBKDFAMJJLPKLDLAPCNPFGLLMIMLGAINCKBDKPGNJBMCJIB";	
	
	public static final String DEFAULT_P2P_MEIA_SERVER_FLAG = "MEIA";
	public static final String DEFAULT_P2P_MEIA_SERVER_ADDR = "EBGAEDBDKKJEHBJBEEGEEMEMHJMPGPNLGEENAJCGBPINKELACDBDDNOHHFKMJOKNBKNHLLCAPGNPAFDGIGMKICBFNKOBBJ";

	public static final String DEFAULT_LOCAL_ACCOUNT	  	 	  	 = "admin";

	/**
	 * In-memory copy of the alarm switch; onCreate loads it with a default of true, and
	 * saveAlarmSwitch updates both it and the preference. It gates notifyMessage and the alarm
	 * popup.
	 */
	public static boolean m_bIsEnableAlarm;
	/**
	 * Both lists are created only in the main process's onCreate; addKeepActivity adds an activity
	 * to both, and the exitActivityList overloads and removeKeepActivity compare entries by
	 * toString.
	 */
	public static List<Activity> m_activityList;
	public static List<Activity> m_activityKeepList;
	public static Context m_context;
	/**
	 * List view inside the normal alarm dialog; popupAlarmNormal swaps its adapter while the
	 * dialog is still showing, so the open dialog shows the latest event.
	 */
	public static ListView m_lviewAlarmInfo;
	public static StructAccountInfo m_stAccountInfo;
	/**
	 * Single shared alarm dialog; the popup methods reuse it while it is showing and create a new
	 * one only when it is null or dismissed.
	 */
	public static Dialog m_winDialog;

	public static boolean m_bIsRegisterWithPhone 	 	 	  = true;
	public static boolean m_bIsConfigSpecialIo  	 	 	  = true;
	public static boolean m_bIsAlarmActivity 		 	 	  = false;
	/**
	 * Set back to true by m_handler whenever any message arrives, including the one DelayThread
	 * sends.
	 */
	public static boolean m_bIsNeedSound					 		  = true;
	public static boolean m_bIsAlarming					     		  = false;
	public static boolean m_bIsPtzMirror						  = true;
	public static boolean m_bIsChina								  = false;
	/**
	 * Kept current by the SCREEN_ON and SCREEN_OFF branches of the receiver, so it is only
	 * meaningful in the process that registered the receiver.
	 */
	public static boolean m_bIsScreenOff							  = false;
	public static Activity m_indexActivityContext					  = null;
	/**
	 * Empty and 0 until onCreate or saveServerInfo fills them from preferences or from the
	 * China/foreign constants.
	 */
	public static String m_strRegIp								  = "";
	public static int m_s32RegPort								  = 0;
	public static boolean m_bIsAlarm								  = true;
	
	/**
	 * Raised at the end of main-process onCreate; readers clear it through setNeedSync.
	 */
	public static boolean m_bIsNeedSync									  = false;

	/**
	 * 0 until main-process onCreate picks the yellow or standard navigation colour by version
	 * type.
	 */
	public static int m_s32HeadTitleBgColor = 0;

	/**
	 * Created while the Application is constructed, so it is bound to that thread's looper. It
	 * re-enables alarm sound for any message; returning false lets the default handleMessage run
	 * as well.
	 */
	Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			m_bIsNeedSound = true;
			return false;
		}
	});
	/**
	 * Sleeps one second off the main thread and then posts to m_handler, so m_bIsNeedSound becomes
	 * true again about a second after start. If the sleep is interrupted, the trace is printed and
	 * the message is still sent.
	 */
	private class DelayThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			m_handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Initializes the provider selected by getPushMode and stores its token as the common push id
	 * (SP_UUID). For FCM and JiGuang, the id stored is whatever token is already in preferences,
	 * or "" if none has been saved yet. The MEIAN mode only logs here; its own service starts
	 * later in setupPushService.
	 */
	public static void initPush()
	{
		if(getPushMode() == PUSH_MODE_FCM)
		{
			LogUtil.d("Init fcm push");
			FcmPush.init(m_context);
			saveUuid(getFcmToken());
			LogUtil.d("Init fcm push id =" + getFcmToken());
		}
		else if(getPushMode() == PUSH_MODE_GETUI)
		{
			LogUtil.d("Init ge tui push");
			PushManager.getInstance().initialize(m_context, GeTuiProcessService.class);
			PushManager.getInstance().registerPushIntentService(m_context, GeTuiService.class);
			// Getui push is initialized but left off; setupPushService turns it on with
			// turnOnPush, and destroyPushService stops the service.
			PushManager.getInstance().turnOffPush(m_context);
			// The Getui client id is saved under both the provider key and the common push id key.
			String strGeTuiToken = PushManager.getInstance().getClientid(m_context);
			saveUuid(strGeTuiToken);
			saveGeTuiToken(strGeTuiToken);
		}
		else if(getPushMode() == PUSH_MODE_XINGE)
		{
			LogUtil.i("Init xin ge push");
			XGPushConfig.enableDebug(m_context, false);
			// Registration is asynchronous. onSuccess saves the token to the XinGe key and to
			// SP_UUID, overwriting the earlier value that the following saveUuid writes from
			// preferences.
			XGPushManager.registerPush(m_context, "APP", new XGIOperateCallback() {
				@Override
				public void onSuccess(Object o, int i) {
					LogUtil.i("XinGe onSuccess() : " + o);
					String strXinGe = (String) o;
					saveXinGeToken(strXinGe);
					saveUuid(strXinGe);
				}
				@Override
				public void onFail(Object o, int i, String s) {
					LogUtil.e("XinGe onFail() : " + o + ", s32ErrCode = " + i + ", strMsg = " + s);
				}
			});
			XGPushManager.enableService(m_context, true);
			// Runs before the callback may fire, so on the first run this stores the previously
			// saved XinGe token or "".
			saveUuid(getXinGeToken());
			LogUtil.d("PUSH_MODE_XINGE id =" + getXinGeToken());
		}
		else if(getPushMode() == PUSH_MODE_JIGUANG)
		{
			LogUtil.i("Init jiguang push");
			JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
			JPushInterface.init(m_context);
			saveUuid(getJiGuangToken());
			LogUtil.d("PUSH_MODE_JIGUANG id =" + getJiGuangToken());
		}
		else
		{
			LogUtil.d("Init meian push");
		}
	}

	public static void setNeedSync(boolean bIsNeedSync)
	{
		m_bIsNeedSync = bIsNeedSync;
	}

	public static boolean isNeedSync()
	{
		return m_bIsNeedSync;
	}

	public static int getHeadTitleBgColor
	/**
	 * 获取标题栏背景颜色
	 * @return
	 */
	(){
		return m_s32HeadTitleBgColor;
	}

	public static boolean isReleaseVersion
	/**
	 * 是否发布版本
     * @return true、release_version
	 */
	(){
    	// Reads the build flag; isDebugMode returns its negation, so exactly one of the two is
    	// true.
    	return AppBuildConfig.isReleaseVersion;
    }
    
    public static boolean isDebugMode
    /**
     * 是否debug模式
     * @return true、debug_version
     */
    (){
    	return !AppBuildConfig.isReleaseVersion;
    }
    
    public static int getVersionType
    /**
     * 获取版本类型
     * @return VERSION_NORMAL、VERSION_MULTI_DEV、VERSION_KOREA、VERSION_RSD、VERSION_SDLY
     */
    (){
        return m_s32VersionType;
    }

	public static int getPushMode
	/**
	 * 获取推送方式
	 * @return PUSH_MODE_MEIAN、PUSH_MODE_GETUI、PUSH_MODE_XINGE、PUSH_MODE_FCM、PUSH_MODE_JIGUANG
	 */
	(){
		return m_s32PushMode;
	}

	public static void setPushMode
	/**
	 * 设置推送方式
	 * @param s32PushMode PUSH_MODE_MEIAN、PUSH_MODE_GETUI、PUSH_MODE_XINGE、PUSH_MODE_FCM、PUSH_MODE_JIGUANG
	 */
	(int s32PushMode){
		m_s32PushMode = s32PushMode;
	}

    public static int getDoorBellCh
    /**
     * 获取可视门铃通道
     * @return int
     */
    (){
        return m_s32DoorBellCh;
    }

    public static void setDoorBellCh
    /**
     * 设置可视门铃通道
     * @param s32DoorBellCh
     */
    (int s32DoorBellCh){
        m_s32DoorBellCh = s32DoorBellCh;
    }
	
    public static Context getContext
    /**
     * 获取上下文环境
     * @return Context
     */
    (){
    	return m_context;
    }
    
    public static String getPreferencesName
    /**
     * 获取SharedPreferences
     * @return String 配置文件名称
     */
    (){
		// The package name is used as the preferences file name, so every accessor below shares
		// one file. MODE_MULTI_PROCESS is passed throughout so that other processes re-read it.
		return m_context.getPackageName();
    }
    
    public static int getPushServerPort
    /**
     * 获取推送服务器端口
     * @return int port 服务器端口
     */
    (){
    	return PUSH_SINGLE_SERVER_PORT;
    }
    
    public static String getPushServerIp
    /**
     * 获取推送服务器Ip
     * @return String ip 服务器ip
     */
    (){
		// In the multi-device version, pushes go to the same host as registration; for example,
		// after saveServerInfo(false) this returns the foreign registration address.
		if (getVersionType() == VERSION_MULTI_DEV) {
			return m_strRegIp;
		} else {
			return PUSH_SINGLE_SERVER_IP;
		}
    }
    
    public static String getRegServerIp
    /**
     * 获取注册服务器Ip
     * @return String 注册服务器ip
     */
    (){
    	return m_strRegIp;
    }
    
    public static int getRegServerPort
    /**
     * 获取注册服务器端口
     * @return int 注册服务器端口
     */
    (){
    	return m_s32RegPort;
    }

	/**
	 * Persists the China flag, IP and port with a synchronous commit and mirrors them into the
	 * statics, so the getters change without a restart. For example, true selects the China host
	 * with port 7000, and false selects the foreign host with port 18080.
	 */
	public static void saveServerInfo(boolean bIsChina){
    	SharedPreferences info;
		info = m_context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor et = info.edit();

		// 服务器地址
		if (bIsChina)
		{
			et.putBoolean(MaApplication.SP_IS_CHINA, bIsChina);
			et.putString(MaApplication.SP_REG_IP, MaApplication.REG_CHINA_SERVER_IP);
			et.putInt(MaApplication.SP_REG_PORT, MaApplication.REG_CHINA_SERVER_PORT);
			m_strRegIp = MaApplication.REG_CHINA_SERVER_IP;
			m_s32RegPort = MaApplication.REG_CHINA_SERVER_PORT;
		}
		else
		{
			et.putBoolean(MaApplication.SP_IS_CHINA, bIsChina);
			et.putString(MaApplication.SP_REG_IP, MaApplication.REG_FOREIGN_SERVER_IP);
			et.putInt(MaApplication.SP_REG_PORT, MaApplication.REG_FOREIGN_SERVER_PORT);
			m_strRegIp = MaApplication.REG_FOREIGN_SERVER_IP;
			m_s32RegPort = MaApplication.REG_FOREIGN_SERVER_PORT;
		}

		m_bIsChina = bIsChina;
		et.commit();
    }
    
	public static boolean isAlarm
	/**
	 * 获取报警开关状态
	 * @return true、开启 false、关闭
	 */
	(){
		return m_bIsEnableAlarm;
	}
	
    public static boolean isAlarmActivity
    /**
     * 获取是否报警界面
     * @return true、报警界面 false、非报警界面
     */
    (){
    	return m_bIsAlarmActivity;
    }

    public static boolean isPtzMirror
    /**
     * 获取是否镜像
     * @return true、是 false、不是
     */
    (){
    	return m_bIsPtzMirror;
    }

    public static boolean isConfigSpecialIo
    /**
     * 是否配置自定义的IO信息
     * @return true、配置 false、未配置
     */
    (){
    	return m_bIsConfigSpecialIo ;
    }
    
    public static boolean isRegisterWithPhone
    /**
     * 当前注册方式是否通过手机号注册
     * @return true、手机号注册 false、其他
     */
    (){
        return m_bIsRegisterWithPhone ;
    }

    public static boolean isChina
    /**
     * 是否中国
     * @return
     */
    (){
        return m_bIsChina ;
    }

    /**
     * 设置是否中国
     * @param bIsChina
     */
    public static void setIsChina
    (boolean bIsChina){
        m_bIsChina = bIsChina;
    }

	public static void setIsAlarmActivity
	/**
	 * 设置是否是报警界面
	 * @param bIsFlag true、是报警界面 false、不是报警界面
	 */
	(boolean bIsFlag){
		m_bIsAlarmActivity = bIsFlag;
	}

	/**
	 * Commits the preference before updating m_bIsEnableAlarm; the in-memory gate and the stored
	 * switch then agree for the next onCreate.
	 */
	public static void saveAlarmSwitch
	/**
	 * 保存报警开关
	 * @param context Context
	 * @param bIsFlag true、开启 false、关闭
	 */
	(Context context, boolean bIsFlag){
        SharedPreferences info;
        info = context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor et = info.edit();
		et.putBoolean(SP_ALARM_SWITCH, bIsFlag);
		et.commit();
		m_bIsEnableAlarm = bIsFlag;
	}
	
	/**
	 * Writes only from the main process; calls from any other process are silently ignored.
	 */
	public static void saveIsAppCreated
	/**
	 * 保存APP启动标志位
	 * @param context Context
	 * @param strValue "true"、已启动
	 */
	(Context context, String strValue ){
		if (isMainProcess()) {
			SharedPreferences info;
			info = context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor et = info.edit();
			et.putString(SP_IS_APP_CREATED, strValue);
			et.commit();
		}
	}
	
	/**
	 * Reads preferences on every call, so a value committed by another process is seen; returns
	 * false when the key was never written.
	 */
	public static boolean isAppLogin
	/**
	 * 是否登录
	 * @return true、是 false、否
	 */
	(){
		boolean bIsFlag = false;
        SharedPreferences info;
        info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        bIsFlag = info.getBoolean(SP_IS_APP_LOGIN, false);
		return bIsFlag;
	}
	
	public static void saveIsAppLogin
	/**
	 * 保存是否登录标志
	 * @param bIsFlag true、登录 false、未登录
	 */
	(boolean bIsFlag){
    	SharedPreferences info;
        info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor et = info.edit();
		et.putBoolean(SP_IS_APP_LOGIN, bIsFlag);
		et.commit();
	}
	
	/**
	 * Returns true only for the exact string "true"; a missing key yields "", and values such as
	 * "TRUE" also give false.
	 */
	public static boolean isAppCreated
	/**
	 * APP是否启动
	 * @return
	 */
	(){
		boolean bIsFlag = false;
        SharedPreferences info;
        info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        String strValue = info.getString(SP_IS_APP_CREATED, "");
        if( strValue != null && strValue.equals("true")){
        	bIsFlag = true;
        }
		return bIsFlag;
	}
	
	public static void saveLoginDid
	/**
	 * 保存设备ID
	 * @param strValue
	 */
	(String strValue){
    	SharedPreferences info;
        info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor et = info.edit();
        et.putString(SP_DID, strValue);
        et.commit();
	}
	
	public static String getLoginDid
	/**
	 * 获取设备ID
	 * @return
	 */
	(){
		// Returns "" when no device id has been saved.
		String strInfo = "";
        SharedPreferences info;
        info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        strInfo = info.getString(SP_DID, "");
		return strInfo;
	}
	
    public static void saveP2pAddress
    /**
     * 保存P2P地址
     * @param strValue
     */
    (String strValue){
		SharedPreferences info;
		info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor et = info.edit();
		et.putString(SP_P2P_ADDRESS, strValue);
		et.commit();
    }
    
    public static String getP2pAddress
    /**
     * 获取P2P地址
     * @return String
     */
    (){
		SharedPreferences info;
		info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return info.getString(SP_P2P_ADDRESS, "");
    }

    public static void saveP2pFlag
    /**
     * 保存P2P标识
     * @param strValue
     */
    (String strValue){
		SharedPreferences info;
		info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor et = info.edit();
		et.putString(SP_P2P_FLAG, strValue);
		et.commit();
    }

	public static String getP2pFlag
	/**
	 * 获取P2P标识
	 * @return String
	 */
	(){
		SharedPreferences info;
		info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return info.getString(SP_P2P_FLAG, "");
	}
    
    public static void savePushAddress
    /**
     * 保存推送地址
     * @param strValue
     */
    (String strValue){
    	SharedPreferences info;
        info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor et = info.edit();
        et.putString(SP_PUSH_ADDRESS, strValue);
        et.commit();
    }
    
    public static String getPushAddress
    /**
     * 获取推送地址
     * @return String
     */
    (){
		String strValue = "";
        SharedPreferences info;
        info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        strValue = info.getString(SP_PUSH_ADDRESS, "");
        return strValue;
    }
    
    public static void savePushPort
    /**
     * 保存推送端口
     * @param s32Value
     */
    (int s32Value){
    	SharedPreferences info;
        info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor et = info.edit();
        et.putInt(SP_PUSH_PORT, s32Value);
        et.commit();
    }
    
    /**
     * Returns 0 when no push port has been saved; setupPushService passes this value to
     * PushService as it stands.
     */
    public static int getPushPort
    /**
     * 获取推送端口
     * @return int
     */
    (){
    	int s32Port = 0;
        SharedPreferences info;
        info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        s32Port = info.getInt(SP_PUSH_PORT, 0);
        return s32Port;
    }
    
    public static void saveLoginAccount
    /**
     * 保存登录帐号
     * @param strValue
     */
    (String strValue){
    	SharedPreferences info;
        info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor et = info.edit();
        et.putString(SP_LOGIN_ACCOUNT, strValue);
        et.commit();
    }
    
    public static String getLoginAccount
    /**
     * 获取登录帐号
     * @return String
     */
    (){
    	String strValue = "";
        SharedPreferences info;
        info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        strValue = info.getString(SP_LOGIN_ACCOUNT, "");
        return strValue;
    }
    
    public static void saveLoginPsw
    /**
     * 保存登录密码
     * @param strValue
     */
    (String strValue){
    	SharedPreferences info;
        info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor et = info.edit();
        et.putString(SP_LOGIN_PSW, strValue);
        et.commit();
    }
    
    public static String getLoginPsw
    /**
     * 获取登录密码
     * @return String
     */
    (){
    	String strValue = "";
        SharedPreferences info;
        info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        strValue = info.getString(SP_LOGIN_PSW, "");
        return strValue;
    }
    
    /**
     * SP_UUID is shared by all push modes, so the last provider to save a token wins; initPush and
     * the XinGe callback both write it.
     */
    public static void saveUuid
    /**
     * 保存推送标识符
     * @param strValue
     */
    (String strValue){
		SharedPreferences info;
		info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor et = info.edit();
		et.putString(SP_UUID, strValue);
		et.commit();
    }
    
    public static String getUuid
    /**
     * 获取推送标识符
     * @return String
     */
    (){
		String strValue = "";
		SharedPreferences info;
		info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		strValue = info.getString(SP_UUID, "");
		return strValue;
    }
    
    public static String getJiGuangToken
    /**
     * 获取极光推的token
     * @return
     */
    (){
		String strValue = "";
		SharedPreferences info;
		info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		strValue = info.getString(SP_JI_GUANG_TOKEN, "");
		return strValue;
    }
    
    public static void saveJiGuangToken
    /**
     * 保存极光推的token
     * @param strValue
     */
    (String strValue){
		SharedPreferences info;
		info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor et = info.edit();
		et.putString(SP_JI_GUANG_TOKEN, strValue);
		et.commit();
    }
    
    public static String getGeTuiToken
    /**
     * 获取个推的token
     * @return
     */
    (){
		String strValue = "";
		SharedPreferences info;
		info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		strValue = info.getString(SP_GE_TUI_TOKEN, "");
		return strValue;
    }
    
    public static void saveGeTuiToken
    /**
     * 保存个推的token
     * @param strValue
     */
    (String strValue){
		SharedPreferences info;
		info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor et = info.edit();
		et.putString(SP_GE_TUI_TOKEN, strValue);
		et.commit();
    }
	
	public static String getXinGeToken
	/**
	 * 获取信鸽的token
	 * @return
	 */
	(){
		String strValue = "";
		SharedPreferences info;
		info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		strValue = info.getString(SP_XIN_GE_TOKEN, "");
		return strValue;
	}
	
	public static void saveXinGeToken
	/**
	 * 保存信鸽的token
	 * @param strValue
	 */
	(String strValue){
		SharedPreferences info;
		info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor et = info.edit();
		et.putString(SP_XIN_GE_TOKEN, strValue);
		et.commit();
	}

	public static String getFcmToken
	/**
	 * 获取FCM的token
	 * @return
	 */
	(){
		String strValue = "";
		SharedPreferences info;
		info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		strValue = info.getString(SP_FCM_TOKEN, "");
		return strValue;
	}

	public static void saveFcmToken
	/**
	 * 保存FCM的token
	 * @param strValue
	 */
	(String strValue){
		SharedPreferences info;
		info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor et = info.edit();
		et.putString(SP_FCM_TOKEN, strValue);
		et.commit();
	}

	public static String getPem
	/**
	 * 获取PEM
	 * @return
	 */
	(){
		String strValue = "";
		SharedPreferences info;
		info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		strValue = info.getString(SP_PEM, "");
		return strValue;
	}

	public static void savePem
	/**
	 * 保存PEM
	 * @param strValue
	 */
	(String strValue){
		SharedPreferences info;
		info = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor et = info.edit();
		et.putString(SP_PEM, strValue);
		et.commit();
	}
	
    @Override
    public void onCreate
    () {
        // m_context must be assigned before isMainProcess, which reads it. Secondary processes
        // only get the log prefix and context, so their activity lists stay null and no receiver
        // or push is set up there.
        super.onCreate();
        LogUtil.setCustomTagPrefix(MaApplication.TAG);
        LogUtil.d("onCreate()");
        m_context = getApplicationContext();
        if( isMainProcess() ){
        	m_activityList = new ArrayList<Activity>();
        	m_activityKeepList = new ArrayList<Activity>();

			// 获取服务器类别
			SharedPreferences info = getSharedPreferences(getPreferencesName(), MODE_MULTI_PROCESS);
			// The alarm switch defaults to enabled on a fresh install.
			m_bIsEnableAlarm = info.getBoolean(MaApplication.SP_ALARM_SWITCH, true);
			// The fallback is the current static value, false at start, so a fresh install selects
			// the foreign registration server.
			m_bIsChina = info.getBoolean(MaApplication.SP_IS_CHINA, m_bIsChina);
			if (m_bIsChina)
			{
				// A stored IP and port take precedence; the pair's constants are used only when
				// the keys are absent.
				m_strRegIp = info.getString(MaApplication.SP_REG_IP, MaApplication.REG_CHINA_SERVER_IP);
				m_s32RegPort = info.getInt(MaApplication.SP_REG_PORT, MaApplication.REG_CHINA_SERVER_PORT);
			}
			else
			{
				m_strRegIp = info.getString(MaApplication.SP_REG_IP, MaApplication.REG_FOREIGN_SERVER_IP);
				m_s32RegPort = info.getInt(MaApplication.SP_REG_PORT, MaApplication.REG_FOREIGN_SERVER_PORT);
			}

	        // Registered only in the main process, so alarm broadcasts and screen on/off updates
	        // are handled there alone.
	        registerBoradcastReceiver();	// 注册广播接收器
			SystemResourceUtil.initAlarmSettings();
	        SystemResourceUtil.initSystemScreenLockResources();
	        if (m_s32VersionType == VERSION_RSD){ // RSD版本使用黄色标题栏
	        	m_s32HeadTitleBgColor = getResources().getColor(R.color.nav_bg_yellow);
	        } else {
	        	m_s32HeadTitleBgColor = getResources().getColor(R.color.nav_bg);
	        }
			// Runs after m_context and the server fields are set, since the provider init reads
			// and writes preferences through m_context.
			initPush();
			m_bIsNeedSync = true;
        }
    }
	
	/**
	 * Stops the provider for the current mode: the MEIAN service, Getui's stopService, XinGe
	 * unregister plus disable, or JiGuang stopPush; FCM has no provider-specific step. The second
	 * block stops PushService and its polling for every mode other than MEIAN, so PushService is
	 * stopped in every mode.
	 */
	public static void destroyPushService(){
        if( getPushMode() == PUSH_MODE_MEIAN ){
            SharedPreferences info = m_context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor et = info.edit();
            et.putBoolean(SP_PUSH_ENABLE, false);
            et.commit();
            Intent it = new Intent(getContext(), PushService.class);
            it.putExtra(IT_PUSH_ENABLE, false);
            // Cancels the polling that setupPushService registered for PushService, then stops the
            // running service.
            PollingUtils.stopPollingService(getContext(), PushService.class, "");
            getContext().stopService(it);
        } else if(PUSH_MODE_GETUI == getPushMode()) {
		    PushManager.getInstance().stopService(m_context);
        } else if(PUSH_MODE_XINGE == getPushMode()){
			// Unregisters before disabling the service, the reverse of initPush, which registers
			// and then enables.
			XGPushManager.unregisterPush(m_context);
			XGPushManager.enableService(m_context, false);
        } else if(PUSH_MODE_JIGUANG == getPushMode()){
			JPushInterface.stopPush(m_context);
        }
        if(getPushMode() != PUSH_MODE_MEIAN) {
	            SharedPreferences info = m_context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_MULTI_PROCESS);
	            SharedPreferences.Editor et = info.edit();
	            et.putBoolean(SP_PUSH_ENABLE, false);
	            et.commit();
	            Intent itPush = new Intent(getContext(), PushService.class);
	            itPush.putExtra(IT_PUSH_ENABLE, false);
				PollingUtils.stopPollingService(getContext(), PushService.class, "");
				getContext().stopService(itPush);
        }
	}

    /**
     * Starts PushService only if the running-service list does not already contain it. The intent
     * extras come from stored preferences, so the login account, password, push address and port
     * must be saved before this call. The provider-specific step runs first: Getui turnOnPush or
     * JiGuang resumePush. The second block repeats the PushService start for modes other than
     * MEIAN, so PushService is started in every mode.
     */
    public static void setupPushService(String strPushIp, int s32PushPort){
        if( getPushMode() == PUSH_MODE_MEIAN ){
            boolean bIsServiceRunning = false;
            SharedPreferences info = m_context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor et = info.edit();
            et.putBoolean(SP_PUSH_ENABLE, false);
            et.commit();
            ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE removes the cap on how many running services are listed, so the
            // class-name match sees them all.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.service.PushService".equals(service.service.getClassName())) {
                    bIsServiceRunning = true;
                }
            }
            if (!bIsServiceRunning) {
                Intent intent = new Intent(getContext(), PushService.class);
                // These extras are read from preferences at call time, not from this method's
                // arguments.
                intent.putExtra(IT_PUSH_ACCOUNT, getLoginAccount());    // 登录帐号
                intent.putExtra(IT_PUSH_PSW, getLoginPsw());            // 登录密码
                intent.putExtra(IT_PUSH_ADDRESS, getPushAddress());     // 推送地址
                intent.putExtra(IT_PUSH_PORT, getPushPort());           // 推送端口
                intent.putExtra(IT_PUSH_TYPE, m_s32VersionType);   		// 推送版本类型
                intent.putExtra(IT_PUSH_ENABLE, true);               	// 是否开启推送
                m_context.startService(intent);
                // Registers periodic polling of PushService with an interval of 60 in
                // PollingUtils' units, using the same intent as the immediate start.
                PollingUtils.startPollingService(getContext(), intent, 60, PushService.class);
            } else {
                LogUtil.d("bIsServiceRunning running");
            }
        } else if(PUSH_MODE_GETUI == getPushMode()) {
            // Reverses the turnOffPush done in initPush.
            PushManager.getInstance().turnOnPush(m_context);
        } else if(MaApplication.PUSH_MODE_XINGE == getPushMode()){
		} else if(PUSH_MODE_JIGUANG == getPushMode()){
            JPushInterface.resumePush(m_context);
        }
        if(getPushMode() != PUSH_MODE_MEIAN){
            SharedPreferences info = m_context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor et = info.edit();
            et.putBoolean(SP_PUSH_ENABLE, false);
            et.commit();

            boolean bIsServiceRunning = false;
            ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.service.PushService".equals(service.service.getClassName())) {
                    // This check also requires the service to belong to this package, unlike the
                    // MEIAN branch, which matches on the class name only.
                    if (m_context.getPackageName().equals(service.service.getPackageName())) {
                        bIsServiceRunning = true;
                    }
                }
            }
            if (!bIsServiceRunning) {
                Intent intent = new Intent(getContext(), PushService.class);
                intent.putExtra(IT_PUSH_ACCOUNT, getLoginAccount());    // 登录帐号
                intent.putExtra(IT_PUSH_PSW, getLoginPsw());            // 登录密码
                intent.putExtra(IT_PUSH_ADDRESS, getPushAddress());     // 推送地址
                intent.putExtra(IT_PUSH_PORT, getPushPort());           // 推送端口
                intent.putExtra(IT_PUSH_TYPE, m_s32VersionType);   		// 推送版本类型
                intent.putExtra(IT_PUSH_ENABLE, true);               	// 是否开启推送
                m_context.startService(intent);
                PollingUtils.startPollingService(getContext(), intent, 60, PushService.class);
            } else {
                LogUtil.d("bIsServiceRunning running");
            }
        }
	}
	
    @Override
    public void onTerminate() {
        LogUtil.d("onTerminate()");
        super.onTerminate();
    }

	/**
	 * 注册广播，用于接收各种信息
	 */
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if (strAction.equals(MaApplication.ACTION_ALARM_XML)
					|| strAction.equals(MaApplication.ACTION_ALARM_JSON)) {
				/**
				 * 报警信息广播处理
				 */
				if (isMainProcess()) {
					processNotifyMainThread(intent, strAction);
				}
			} else if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
				Log.i(MaApplication.TAG, "Screen on...");
				m_bIsScreenOff = false;
			} else if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
				Log.i(MaApplication.TAG, "Screen off...");
				m_bIsScreenOff = true;
			} else if(strAction.equals(MaApplication.ACTION_SETTING_PARAM)) {
				processSetParam(intent);
			}
		}
	};

	public void registerBoradcastReceiver() { // 广播接收器
		IntentFilter intentFilter = new IntentFilter();
		// Each action added here needs a matching branch in onReceive; any other action reaching
		// the receiver is ignored there.
		intentFilter.addAction(ACTION_ALARM_XML);
		intentFilter.addAction(ACTION_ALARM_JSON);
		intentFilter.addAction(ACTION_SETTING_PARAM);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		// Only senders holding the app's signature permission (its own processes, and the system's
		// screen broadcasts) reach the receiver.
		registerReceiver(m_broadcastReceiver, intentFilter, getPackageName() + ".permission.ALARM", null);
	}
	
	private void processSetParam(Intent intent) {
		String strSettingWhat = intent.getStringExtra("SETTING_WHAT");
		if(strSettingWhat == null)
			return;
		isMainProcess();
	}

	/**
	 * 处理报警通知
	 */
	private void processNotifyMainThread(Intent intent, String strAction) {
		// Every field starts as "", so a tag missing from the XML or JSON leaves an empty string
		// rather than null.
		String strAlarmName = "";
		String strDevName = "";
		String strAreaName = "";
		String strDid = "";
		String strCid = "";		// 报警类型 如 1401
		String strZone = "";
		String strZoneName = "";
		String strCh = "";
		String strTime = "";	// 上报的时间 yyyymmddhhmmss
		String strDevType = "";
		String strSpecIO = "";
		String strOperator = "";
		
		// The XML payload is turned into bytes with the platform default charset, parsed into a
		// tag-to-value map, and each field is copied only when its tag is present.
		if (strAction.equals(MaApplication.ACTION_ALARM_XML)) {
			String strInfos = intent.getStringExtra(MaApplication.IT_ALARM_INFO);
			byte[] by = strInfos.getBytes();
			InputStream input = new ByteArrayInputStream(by);
			HashMap<String, String> lableMap = XmlDevice.parseThird(XmlDevice.parseInStreamToDoc(input));
			//获取报警设备名称
			if (lableMap.containsKey("Name"))
			{
				strAlarmName = XmlDevice.getLabelResult(lableMap.get("Name"));
			}
			//获取报警设备名称
			if (lableMap.containsKey("DevName"))
			{
				strDevName = XmlDevice.getLabelResult(lableMap.get("DevName"));
			}
			//获取报警区域名称
			if (lableMap.containsKey("AreaName"))
			{
				strAreaName = XmlDevice.getLabelResult(lableMap.get("AreaName"));
			}
			//获取设备ID
			if (lableMap.containsKey("Did"))
			{
				strDid = XmlDevice.getLabelResult(lableMap.get("Did"));
			}
			//获取报警类型
			if (lableMap.containsKey("Cid"))
			{
				strCid = XmlDevice.getLabelResult(lableMap.get("Cid"));
			}
			//获取防区
			if (lableMap.containsKey("Zone"))
			{
				strZone = XmlDevice.getLabelResult(lableMap.get("Zone"));
			}
			//获取防区名称
			if (lableMap.containsKey("ZoneName"))
			{
				strZoneName = XmlDevice.getLabelResult(lableMap.get("ZoneName"));
			}
			//获取通道号
			if (lableMap.containsKey("Ch"))
			{
				strCh = XmlDevice.getLabelResult(lableMap.get("Ch"));
			}
			//获取时间
			if (lableMap.containsKey("Time"))
			{
				// The XML time is reformatted with StringUtil.formatDateTime as it is read; the
				// JSON time keeps its raw form at this point.
				strTime = StringUtil.formatDateTime(XmlDevice.getLabelResult(lableMap.get("Time")));
			}
			//获取设备类型
			if (lableMap.containsKey("DevType"))
			{
				strDevType = XmlDevice.getLabelResult(lableMap.get("DevType"));
			}
			//获取可变事件类型
			if (lableMap.containsKey("OptType"))
			{
				strSpecIO = XmlDevice.getLabelResult(lableMap.get("OptType"));
			}
			//获取操作者
			if (lableMap.containsKey("Operator"))
			{
				strOperator = XmlDevice.getLabelResult(lableMap.get("Operator"));
			}
		} else {
			// The JSON form uses short keys: d is the device id, c the event code, t the time and
			// n the name. isNull is also true for absent keys. A JSONException keeps the fields
			// read before it, and a missing c leaves strCid as "".
			String strInfos = intent.getStringExtra(MaApplication.IT_ALARM_INFO);
			JSONObject json;
			try {
				json = new JSONObject(strInfos);
				//获取设备ID
				if (!json.isNull("d"))
				{
					strDid = json.getString("d");
				}
				//获取报警类型
				if (!json.isNull("c"))
				{
					strCid = json.getString("c");
				}
				//获取报警时间
				if (!json.isNull("t"))
				{
					strTime = json.getString("t");
				}
				//获取报警设备名称
				if (!json.isNull("n"))
				{
					strAlarmName = json.getString("n");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//  无效报警信息
		if(strCid == null || strCid.length() != 4){
			return;
		}
		
		// -1 marks a field that failed to parse; for example, "" throws NumberFormatException and
		// stays -1. The JSON path never fills channel, zone or device type, so they are always -1
		// there.
		int s32Ch	 = -1;
		int s32Zone  = -1;
		int s32DevType  = -1;
		try {
			s32Ch = Integer.parseInt(strCh);
		} catch (NumberFormatException e) {}
		try {
			s32Zone = Integer.parseInt(strZone);
		} catch (NumberFormatException e) {}
		try {
			s32DevType = Integer.parseInt(strDevType);
		} catch (NumberFormatException e) {}
		
		// Arm, disarm and stay events become a status notification instead of a popup. The code
		// maps 3441 to status 2, 1401 to 1 and 3401 to 0, matching the encoding noted on
		// s32Status.
		if (strCid.equals("3441") || strCid.equals("1401") || strCid.equals("3401")){
			String strMainInfo = null;
			String strInfo = null;
			String strFullInfo = null;
			String strDeviceDesc = null;
			int s32Status = 1;	// 1、撤防 0、布防 2、留守
			// For SDLY builds, a device type of 8 is described as the wireless remote label plus
			// the zone number, e.g. zone 3 gives that label followed by "3". Otherwise the
			// operator text is used, which is "" when the XML had no Operator tag and always ""
			// for JSON.
			if(MaApplication.getVersionType() == VERSION_SDLY && s32DevType == 8) {
				strDeviceDesc = getString(R.string.wireless_remote_id) + String.valueOf(s32Zone);
			} else if(strOperator != null){
				strDeviceDesc = strOperator;
			} else{
				strDeviceDesc = "";
			}
			
			strTime = StringUtil.formatDateTime(strTime);
			
			if(strCid.equals("3441")){
				strMainInfo = getString(R.string.alarm_3441);
				strInfo	    = getString(R.string.alarm_3441);
				strFullInfo	= strTime + " " + strDeviceDesc + " " + getString(R.string.all_system_stay);
				s32Status = 2;
			} else if (strCid.equals("1401")){
				strMainInfo  = getString(R.string.alarm_1401);
				strInfo		 = getString(R.string.alarm_1401);
				strFullInfo	= strTime + " " + strDeviceDesc + " " + getString(R.string.all_system_disarm);
				s32Status = 1;
			} else if (strCid.equals("3401")){
				strMainInfo  = getString(R.string.alarm_3401);
				strInfo		 = getString(R.string.alarm_3401);
				strFullInfo	= strTime + " " +	strDeviceDesc + " " + getString(R.string.all_system_arm);
				s32Status = 0;
			}
			// The notification is suppressed when the alarm switch is off or the build is
			// VERSION_KOREA. The device status update below runs regardless of either condition.
			if (m_bIsEnableAlarm && MaApplication.getVersionType() != VERSION_KOREA
					&& isMainProcess()){
				notifyMessage(strMainInfo, strInfo, strFullInfo, strCid, strAlarmName);
			}
			// The status is pushed into NetManageAll only when its getManageAll() returns nonzero;
			// both the global status and the entry for strDid are updated.
			if(NetManageAll.getSingleton().getManageAll() != 0) {
				NetManageAll.getSingleton().setDevStatus(s32Status);
				NetManageAll.getSingleton().updateDevStatus(strDid, s32Status);
			}
		} else{
			// 报警事件，弹出报警界面
			if(m_bIsEnableAlarm && isMainProcess()){
                LogUtil.d("Go MaAlarmPopupActivity");
                Intent intent2 =new Intent(this, MaAlarmPopupActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);

				boolean isSuspension = isGetAppPermiss(this);
				LogUtils.i("bIsSuspension:" + isSuspension);

				String model = Build.MODEL;
				// Takes the first four characters of the model, or the whole model when it is
				// shorter; the result is only logged.
				String sub = model.length() >= 4 ? model.substring(0,4) : model;
				LogUtils.i("strModel: " + sub);

				if(isSuspension) {
					pushNotify(s32Zone, strZoneName, strCid, strTime, strDid, s32DevType,
						strDevName, strAreaName, strAlarmName);
				}else {

					Toast.makeText(this,getString(R.string.alarm_Floating_window_permissions),Toast.LENGTH_LONG).show();
				}
            }
		}

	}

	/**
	 * Builds a PendingIntent that opens MaPopVideoActivity in a new task, carrying the device id
	 * under IT_DID; the request code and flags are both 0.
	 */
	public PendingIntent getDefalutIntent(String strDid)
	{
		Intent it=new Intent(this, MaPopVideoActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra(IT_DID,strDid);
        PendingIntent pIntent = PendingIntent.getActivity(this,0,it,0);
		return pIntent;
	}

	/**
	 * Calls AppOpsManager.checkOp(int, int, String) through reflection with the caller's uid and
	 * package. The result is true only for MODE_ALLOWED; a missing service or any exception gives
	 * false. Outside a binder call, Binder.getCallingUid returns this process's own uid.
	 */
	public static boolean isGetAppPermiss(Context context) {
		boolean isGranted = false;
		try {
			Object object = context.getSystemService(Context.APP_OPS_SERVICE);
			if (object == null) {
				return false;
			}
			Class localClass = object.getClass();
			Class[] arrayOfClass = new Class[3];
			arrayOfClass[0] = Integer.TYPE;
			arrayOfClass[1] = Integer.TYPE;
			arrayOfClass[2] = String.class;
			// getMethod throws NoSuchMethodException rather than returning null when the method is
			// absent, and that exception reaches the catch, which returns false.
			Method method = localClass.getMethod("checkOp", arrayOfClass);
			if (method == null) {
				return false;
			}
			// 24: 悬浮窗权限
			Object[] arrayOfObject1 = new Object[3];
			arrayOfObject1[0] = Integer.valueOf(24);
			arrayOfObject1[1] = Binder.getCallingUid();
			arrayOfObject1[2] = context.getPackageName();
			int m = (Integer) method.invoke(object, arrayOfObject1);
			isGranted = (m == AppOpsManager.MODE_ALLOWED);
		} catch (Exception e) {
			return false;
		}
		return isGranted;
	}

	/**
	 * 弹出报警对话框（韩国版）
	 * @param s32Zone 防区ID
	 * @param strZoneName 防区名称
	 * @param strCid 事件类型
	 * @param strAlarmTime 报警时间
	 * @return -1: 不弹框，0: 弹框
	 */
	private int popupAlarmForKo(int s32Zone, String strZoneName, String strCid, String strAlarmTime, String strAlarmName)
	{
		// Maps the event code to a string resource. If the lookup throws, for example when a
		// missing entry fails to unbox into int, the generic alarm_wrong text is used instead.
		int s32AlarmInformation = 0;
        try {
			s32AlarmInformation = AlarmDefined.ALARM.get(strCid);
		} catch (Exception e) {
			e.printStackTrace();
			s32AlarmInformation = R.string.alarm_wrong;
			LogUtil.d("No this type strAlarmNum = " + strCid);
		}

		// The 1100, 1101, 1110, 1120 and 1131 to 1134 codes get the info dialog. Dismissing it
		// stops the sound and opens the login screen through the scheme URI with isAlarm=true.
		if (strCid.equals("1100") || strCid.equals("1101") || strCid.equals("1110") || strCid.equals("1120") ||
				strCid.equals("1131") || strCid.equals("1132") || strCid.equals("1133") || strCid.equals("1134"))
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	        final View view = inflater.inflate(R.layout.dialog_alarm_info, null);
	        Button btnOk = (Button) view.findViewById(R.id.btn_ok);  
	        TextView tvZoneName = (TextView) view.findViewById(R.id.tv_zone);
	        TextView tvAlarmDetail = (TextView) view.findViewById(R.id.info_tips);
	        btnOk.setOnClickListener(new View.OnClickListener() {  
		        @Override
			    public void onClick(View v) {  
			        m_winDialog.dismiss();  
			    }  
			});

	        tvAlarmDetail.setText(getString(R.string.alarm_status) + getString(s32AlarmInformation) + "\r\n" + getString(R.string.dialog_alarm_info_tip1));
			if (strZoneName != null && !strZoneName.equals("")) {
				tvZoneName.setText(strZoneName);
			} else {
				tvZoneName.setText(String.valueOf(s32Zone));
			}

			// A dialog that is already showing is reused and only its content is replaced, so a
			// burst of events updates one window instead of stacking several.
			if(m_winDialog == null || !m_winDialog.isShowing())
				m_winDialog = new Dialog(this, R.style.DialogBase);
			m_winDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SystemResourceUtil.stopPlaySound();
					// 跳转到登录界面
                    Uri uri = Uri.parse("smartmonitor://com.ixlalia.MaLoginActivity?action=auto&isAlarm=true");
                    Intent it = new Intent("com.ixlalia.schemeurl.MaLoginActivity");
                    it.setData(uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
				}
			});
			m_winDialog.setContentView(view);
		} else if (strCid.equals("1916")) {
		    // 跳转到门铃界面
			Uri uri = Uri.parse("smartmonitor://com.ixlalia.MaDoorBellActivity?action=auto&isAlarm=true");
			// The door-bell event opens its screen through an implicit scheme intent. Returning -1
			// tells pushNotify to show no dialog and play no sound.
			Intent it = new Intent("com.ixlalia.schemeurl.MaDoorBellActivity");
			it.setData(uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
			return -1;
		} else {
			// Any other code is shown only if its limit row has the enable column equal to 1 and
			// the current time is inside the row's start and end range. No row leaves the code at
			// 0, so the method returns -1.
			Cursor cursor = SystemResourceUtil.getAlarmLimit(strCid);
			int s32RequestCode = 0;
			String startTime = null;
			String endTime = null;
			if(cursor != null && cursor.moveToNext()) {
				startTime = cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_START_TIME));
				endTime = cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_END_TIME));
				s32RequestCode = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_ENABLE));
			}
			// The cursor is closed whether or not a row was read.
			if (cursor != null) {
				cursor.close();
			}
			if (s32RequestCode != 1 || StringUtil.isAtTimeRange(startTime, endTime) == false)
			{
				return -1;
			}

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.dialog_alarm_warning, null);
			Button btnOk = (Button) view.findViewById(R.id.btn_ok);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView tvAlarmDetail = (TextView) view.findViewById(R.id.info_tips);
			Button btnCall = (Button) view.findViewById(R.id.btn_call);
			tvTitle.setText(getString(s32AlarmInformation));
			if(strZoneName != null && !strZoneName.equals("")) {
				// Code 1384 uses the battery text instead of the mapped event text, both with and
				// without a zone name.
				if(strCid.equals("1384")) {
					tvAlarmDetail.setText(strZoneName + " " + getString(R.string.dialog_alarm_info_battery));
				} else {
					tvAlarmDetail.setText(strZoneName + " " + getString(s32AlarmInformation));
				}
			} else {
				if(strCid.equals("1384")) {
					// Without a zone name, the zone number follows the alarm_zone label, e.g. zone
					// 5 gives that label, then "5", then the event text.
					tvAlarmDetail.setText(getString(R.string.alarm_zone) + String.valueOf(s32Zone) + " " + getString(R.string.dialog_alarm_info_battery));
				} else {
					tvAlarmDetail.setText(getString(R.string.alarm_zone) + String.valueOf(s32Zone) + " " + getString(s32AlarmInformation));
				}
			}
			// OK opens the login screen without the isAlarm flag, while the call button only
			// dismisses; both stop the sound explicitly as well as through the dismiss listener.
			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_winDialog.dismiss();
					SystemResourceUtil.stopPlaySound();
                    Uri uri = Uri.parse("smartmonitor://com.ixlalia.MaLoginActivity?action=auto");
					Intent it = new Intent("com.ixlalia.schemeurl.MaLoginActivity");
					it.setData(uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
				}
			});
			btnCall.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_winDialog.dismiss();
					SystemResourceUtil.stopPlaySound();
				}
			});
			if(m_winDialog == null || !m_winDialog.isShowing())
				m_winDialog = new Dialog(this, R.style.DialogBase);
			m_winDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dlg) {
					SystemResourceUtil.stopPlaySound();
				}
			});
			// The view is attached but not shown here; pushNotify shows it through
			// createAlarmDialog when the dialog is not already visible.
			m_winDialog.setContentView(view);
		}
		return 0;
	}
	
	/**
	 * 弹出报警对话框（普通版）
	 * @param s32Zone 防区ID
	 * @param strZoneName 防区名称
	 * @param strCid 事件类型
	 * @param strAlarmTime 报警时间
	 * @return 0: 弹框
	 */
	@SuppressWarnings("deprecation")
	private int popupAlarmNormal(int s32Zone, String strZoneName, String strCid, String strAlarmTime, String strDid, int s32DevType,
								 String strDevName, String strAreaName, String strAlarmName)
	{
		// The first event builds a new dialog and list. While that dialog is showing, later events
		// only replace the list adapter, so it shows the newest event's details. This method
		// always returns 0.
		if(m_winDialog == null || !m_winDialog.isShowing()) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.dialog_alarm_info_normal, null);
			Button btnOk = (Button) view.findViewById(R.id.done_button);
			m_lviewAlarmInfo = (ListView) view.findViewById(R.id.lv_list);
			ArrayAdapter<String> arrayAdapter = addAlarmInfoToAdapter(s32Zone, strZoneName, strCid, strAlarmTime,
					strDid, s32DevType, strDevName, strAreaName, strAlarmName);
			m_lviewAlarmInfo.setAdapter(arrayAdapter);

			// The dialog is created with the Application as its Context, which is why
			// createAlarmDialog sets a system-alert window type before showing it.
			m_winDialog = new Dialog(this, R.style.DialogBase);
			m_winDialog.setContentView(view);
			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					LogUtil.d("popupAlarmNormal onClick() ok");
					m_winDialog.dismiss();
				}
			});
			m_winDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dlg) {
					Log.i(MaApplication.TAG, "popupAlarmNormal onDismiss()");
					SystemResourceUtil.stopPlaySound();
				}
			});
		} else {
			ArrayAdapter<String> arrayAdapter = addAlarmInfoToAdapter(s32Zone, strZoneName, strCid, strAlarmTime,
					strDid, s32DevType, strDevName, strAreaName, strAlarmName);
			m_lviewAlarmInfo.setAdapter(arrayAdapter);
		}
		return 0;
	}
	
	/**
	 * Builds the detail lines: name, device id, then version-specific lines, time and status text.
	 * For non-RSD builds, zone 3 with name "Door" becomes the alarm_zone label + "Door(3)", an
	 * empty name gives label + "(3)", and device type 8 uses the remote label instead.
	 */
	private ArrayAdapter<String> addAlarmInfoToAdapter(int s32Zone, String strZoneName, String strCid, String strAlarmTime,
													   String strDid, int s32DevType, String strDevName, String strAreaName, String strAlarmName) {
		List<String> infos = new ArrayList<String>();
		infos.add(getString(R.string.select_facility_name) + strAlarmName);
		infos.add(getString(R.string.select_name) + strDid);
		if(getVersionType() == VERSION_RSD) {
			if (strAreaName != null) {
				infos.add(getString(R.string.select_area) + strAreaName);
			}
			String strDevTypeName = "";
			// RSD builds look up the device type name by index. An index past the end of the array
			// uses its last entry, and -1 (unparsed) adds no type line.
			String[] strDeviceName = getResources().getStringArray(R.array.DeviceText); // 获取防区类型名称
			if (s32DevType != -1) {
				if (s32DevType < strDeviceName.length) {
					strDevTypeName = strDeviceName[s32DevType];
				} else {
					strDevTypeName = strDeviceName[strDeviceName.length - 1];
				}
			}
			if (strDevTypeName != null && !strDevTypeName.equals("")) {
				infos.add(getString(R.string.all_type) + strDevTypeName);
			}
			if (strDevName != null) {
				infos.add(getString(R.string.device_name) + strDevName);
			}
		} else {
			String strZone = "";
			if (s32DevType == 8) {			// 遥控器
				strZone = getString(R.string.wireless_remote_id) + String.valueOf(s32Zone);
			} else {
				if (strZoneName != null && !strZoneName.equals("")) {
					strZone = getString(R.string.alarm_zone) + strZoneName + "(" + String.valueOf(s32Zone) + ")";
				} else {
					strZone = getString(R.string.alarm_zone) + "(" + String.valueOf(s32Zone) + ")";
				}
			}

			infos.add(strZone);
			if (strDevName != null) {
				infos.add(getString(R.string.device_name) + strDevName);
			}
		}
		infos.add(getString(R.string.alarm_time) + strAlarmTime);
		int s32AlarmInformation = 0;
        try {
			// Same resource lookup as the Korean dialog: if it throws, the status line shows
			// alarm_wrong.
			s32AlarmInformation = AlarmDefined.ALARM.get(strCid);
		} catch (Exception e) {
			e.printStackTrace();
			s32AlarmInformation = R.string.alarm_wrong;
			LogUtil.d("No this type strAlarmNum = " + strCid);
		}
		infos.add(getString(R.string.alarm_status) + getString(s32AlarmInformation));
		// getView is overridden only to force black text on the default list item layout.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, infos) {
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setTextColor(Color.BLACK);
				return view;
			}
		};
		return arrayAdapter;
	}

	private void createAlarmDialog() {
		// 弹出报警框
		m_winDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dlg) {
			}
		});
		
		if (getVersionType() != VERSION_KOREA) {
			m_winDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dlg) {
					LogUtil.d("createAlarmDialog() onDismiss()");
					SystemResourceUtil.stopPlaySound();
				}
			});
		}
		// TYPE_SYSTEM_ALERT lets a dialog built on the Application context appear above other
		// apps. It relies on the overlay permission that processNotifyMainThread checks before
		// calling pushNotify.
		m_winDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		m_winDialog.show();
	}
	
    /**
     * Synchronized on the Application instance, so concurrent alarm events fill and show the
     * shared dialog one at a time. A result of -1 from the popup means nothing is shown and no
     * sound is played; otherwise sound starts and screen unlock is requested on every event, even
     * when the dialog is already open.
     */
    private synchronized int pushNotify(int s32Zone, String strZoneName, String strCid, String strAlarmTime, String strDid, int s32DevType,
										String strDevName, String strAreaName, String strAlarmName) {
		if(strCid == null || strCid.length() != 4)
			return -1;

    	if(getVersionType() == MaApplication.VERSION_KOREA) {
			int s32Result = popupAlarmForKo(s32Zone, strZoneName, strCid, strAlarmTime, strAlarmName);
			if (s32Result == -1) {
				return -1;
			}
		} else {
			int s32Result = popupAlarmNormal(s32Zone, strZoneName, strCid, strAlarmTime, strDid, s32DevType,
					strDevName, strAreaName, strAlarmName);
			if (s32Result == -1) {
				return -1;
			}
		}

		// Showing is skipped when the dialog is already visible, because its content was updated
		// in place by the popup method.
		if(m_winDialog == null || !m_winDialog.isShowing()) {
			createAlarmDialog();
		}
		// 开启系统声音提示
		SystemResourceUtil.startPlayAlarmSound();
		SystemResourceUtil.reqScreenUnlock();
		return 0;
    }

    /**
     * 在通知栏里增加通知
     * @param strTickerText
     * @param strTitle
     * @param strContent
     */
    public synchronized void notifyMessage(String strTickerText, String strTitle, String strContent, String strCid, String strAlarmName) {
		// A null sound URI means the notification itself plays no sound; a short toast with the
		// same text appears as well.
		Uri urlSound =  null;
		Intent it = new Intent();
		String strTmp = "";
		if (strAlarmName != null) {
            strTmp = strAlarmName;
        }
		Toast.makeText(this, strTickerText + " " + strTmp, Toast.LENGTH_SHORT).show();

        int s32VerType = getVersionType();
		// The tap target depends on the build: the index video screen for Korea, the slide menu
		// for RSD, the tab screen for multi-device, and the plain index activity otherwise.
		if (s32VerType == VERSION_KOREA) {
			it.setClass(getContext(), MaIndexVideoActivity.class);
		} else if (s32VerType == VERSION_RSD){
			it.setClass(getContext(), MaMainSlideMenuActivity.class);
		} else if (s32VerType == VERSION_MULTI_DEV){
			it.setClass(getContext(), MaMainTabActivity.class);
		} else {
            it.setClass(getContext(), MaIndexActivity.class);
		}
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras on each notification.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

			String strFullInfo	= strTickerText + " " + strTmp;

			NotificationCompat.Builder notification = new NotificationCompat.Builder(this);

			notification.setSmallIcon(R.drawable.icon);
		notification.setContentTitle(strFullInfo);
		notification.setContentText(getString(R.string.alarm_alarm_enter_application));

		notification.setWhen(System.currentTimeMillis());

		notification.setContentIntent(pIntent);

			notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
			notification.setAutoCancel(true);
			notification.setOngoing(false);
			notification.setSound(urlSound);
			// Posted under a fixed id, so a newer status notification replaces the older one;
			// auto-cancel removes it when tapped.
			nm.notify(NOTIFICATION_APP_ID, notification.build());
    }

	/**
	 * 判断程序是否在前台
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean isAppOnForeground
	() {
		// True only when a process whose name equals the package name, i.e. the main process, has
		// IMPORTANCE_FOREGROUND. A null process list gives false.
		boolean bIsRunning = false;
		ActivityManager activityManager = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);

		String strPackageName = m_context.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return bIsRunning;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(strPackageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				bIsRunning = true;
				break;
			}
		}
		return bIsRunning;
	}

	/**
	 * 判断当前手机是否处于锁屏状态
	 * @return
	 */
	public static boolean isScreenLocked
	() {
		KeyguardManager keyguardManager = (KeyguardManager) m_context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	public static void setIndexActivityContext
	/**
	 * 设置主页对象，用于操作设备，传递数据
	 * @param activity
	 */
	(Activity activity) {
        // Passing null while an index activity is registered finishes that activity before
        // clearing the reference.
        if( m_indexActivityContext != null && activity == null ){
            m_indexActivityContext.finish();
        }
		m_indexActivityContext = activity;
	}

	public static boolean isIndexActivityCreated
	/**
	 * 主页是否已创建
	 * @return true、已创建 false、未创建
	 */
	() {
		return (m_indexActivityContext == null) ? false : true;
	}

	public static void exitActivityList
	/**
	 * 退出activity队列中所有非主界面的activity对象
	 */
	(){
		// Finishes and removes every entry whose toString differs from the index activity's. The
		// --i re-checks the same index after the list shifts. When no index activity is set, the
		// condition fails for every entry and nothing is finished.
		for (int i = 0; i < m_activityList.size(); i++) {
			if(m_activityList.get(i) != null && m_indexActivityContext != null &&
					m_indexActivityContext.toString() != null && m_activityList.get(i).toString() != null
					&& m_indexActivityContext.toString().equals(m_activityList.get(i).toString()) == false){
				m_activityList.get(i).finish();
				m_activityList.remove(i);
				--i;
			}
		}
	}

	public static StructAccountInfo getStAccountInfo
	/**
	 * 获取当前账号信息数据
	 * @return StructAccountInfo、账号信息
	 */
	() {
		return m_stAccountInfo;
	}

	public static void setAccountInfo
	/**
	 * 设置当前账号信息数据
	 * @param stAccountInfo
	 */
	(StructAccountInfo stAccountInfo) {
		m_stAccountInfo = stAccountInfo;
	}

	public static boolean getIsAlarming
	/**
	 * 是否正在报警
	 * @return true、是 false、不是
	 */
	() {
		return m_bIsAlarming;
	}

	public static void setIsAlarming
	/**
	 * 设置是否是报警状态
	 * @param bIsFlag true、是 false、不是
	 */
	(boolean bIsFlag) {
		m_bIsAlarming = bIsFlag;
	}

	public static boolean isMainProcess
	/**
	 * 是否主进程
	 * @return true、是 false、不是
	 */
	(){
		String strPkgName = m_context.getPackageName();
        String strProcessName = getCurProcessName(m_context);
        // A process is secondary if its name contains the package name plus ":"; e.g.
        // "com.ixlalia:push" gives false and "com.ixlalia" gives true. An unknown name also counts
        // as not main.
        if (strProcessName == null || -1 != strProcessName.indexOf(strPkgName + ":")) {
            return false;
        }
        return true;
    }

	public static String getCurProcessName
	/**
	 * 获取当前进程名称
	 * @param context 上下文
	 * @return
	 */
	(Context context) {
        // Finds this process's name by matching its pid in the running-process list; returns null
        // when no entry matches.
        int s32Pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == s32Pid) {
                return appProcess.processName;
            }
        }
        return null;
	}

	public static String getRootPath
	/**
	 * 获取根路径
	 * @return
	 */
	(){
		String strRootPath;
		// Uses a SmartMonitor folder on external storage when it is mounted; otherwise it uses the
		// app's internal files directory. The folder is created if missing, and the mkdirs result
		// is not checked.
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ){

			strRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartMonitor";
		} else {
			strRootPath = getApkDataFilePath();
		}
        File d = new File(strRootPath);

        // 创建根目录
        if(!d.exists()) d.mkdirs();
        return strRootPath;
	}

	public static String getPicPath
	/**
	 * 获取图片路径
	 * @return
	 */
	(){
		// The Picture, Local, Tmp and Logs getters each append a subfolder to getRootPath and
		// create it on demand, so callers always receive an existing-or-just-created path string.
		String strPicPath = getRootPath() + "/Picture";
        File d = new File(strPicPath);

        // 创建Picture目录
        if(!d.exists()) d.mkdirs();
        return strPicPath;
	}

	public static String getLocalVideoPath
	/**
	 * 本地视频目录
	 * @return
	 */
	(){
		String strVideoPath = getRootPath() + "/Local";
        File d = new File(strVideoPath);

        // 创建视频目录
        if(!d.exists()) d.mkdirs();
        return strVideoPath;
	}

	public static String getApkDataFilePath
	/**
	 * 获取本程序的data目录
	 * @return String
	 */
	(){
		return m_context.getFilesDir().toString();
	}
	
	public static String getTmpPath
	/**
	 * 获取临时文件夹路径
	 * @return
	 */
	(){
		String strPicPath = getRootPath() + "/Tmp";
        File d = new File(strPicPath);

        // 创建Tmp目录
        if(!d.exists()) d.mkdirs();
        return strPicPath;
	}

	public static String getLogsPath
	/**
	 * 获取日志文件夹路径
	 * @return
	 */
	(){
		String strPicPath = getRootPath() + "/Logs";
        File d = new File(strPicPath);

        // 创建Log目录
        if(!d.exists()) d.mkdirs();
        return strPicPath;
	}

	public static void addKeepActivity
	/**
	 * 添加需要保留的activity
	 * @param activity
	 */
	(Activity activity){
		// The keep list is skipped if it was never created. m_activityList is written
		// unconditionally, so this must run in the main process after onCreate.
		if( m_activityKeepList != null ){
			m_activityKeepList.add(activity);
		}
		m_activityList.add(activity);
	}

	public static void exitActivityList
	/**
	 * 退出ActivityList
	 * @param bIsIncludeIndex    true、包含主界面 false、不包含主界面
	 */
	(boolean bIsIncludeIndex){
		// With false, every activity not found in the keep list (matched by toString) is finished
		// and removed, and the --i keeps the index aligned after removal. Kept activities stay in
		// both lists.
		if( bIsIncludeIndex == false) {
			for (int i = 0; i < m_activityList.size(); i++) {
				boolean bIsRemove = true;
				for(int j=0; j<m_activityKeepList.size(); j++){
					if(m_activityList.get(i) != null && m_activityKeepList.get(j) != null && 
							m_activityKeepList.get(j).toString() != null && m_activityList.get(i).toString() != null && 
							m_activityKeepList.get(j).toString().equals(m_activityList.get(i).toString())){
						bIsRemove = false;
					}
				}
				if( bIsRemove ){
					if(m_activityList.get(i) != null)
						m_activityList.get(i).finish();
					m_activityList.remove(i);
					--i;
				}
			}
		} else {
            // With true, the loop always works on index 0, because the --i and ++i cancel out. It
            // finishes and removes entries until the list is empty; the keep list itself is left
            // unchanged.
            for (int i = 0; m_activityList.size() > 0;) {
                if (m_activityList.get(i) != null)
                    m_activityList.get(i).finish();
                m_activityList.remove(i);
                --i;++i;
            }
        }
	}

	public static void removeKeepActivity
	/**
	 * 移除保留的activity
	 * @param activity 要移除的activity
	 * @param bIsFlag true、结束并清空全部保留的activity false、只移除指定的activity
	 */
	(Activity activity, boolean bIsFlag){
		// true finishes every kept activity and clears the keep list. false finishes and drops
		// only the entry matching the given activity by toString. Neither branch touches
		// m_activityList.
		if( bIsFlag ){
			if( m_activityKeepList != null ){
				for(int i=0; i<m_activityKeepList.size(); i++){
					if(m_activityKeepList.get(i) != null){
						m_activityKeepList.get(i).finish();
					}
				}
				m_activityKeepList.clear();
			}
		} else {
			if( activity != null && m_activityKeepList != null ){
				for( int i=0; i<m_activityKeepList.size(); i++){
					if(m_activityKeepList.get(i) != null && m_activityKeepList.get(i).toString() != null
							&& activity.toString() != null && m_activityKeepList.get(i).toString().equals(activity.toString()) ){
						if(activity != null)
							activity.finish();
						m_activityKeepList.remove(i);
					}
				}
			}
		}
	}

	private String getRunningActivityName(){
        ActivityManager activityManager=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        String runningActivity=activityManager.getRunningTasks(1).get(0).topActivity.getClass().getSimpleName();
        return runningActivity;
    }

	public static String getAppPackageName
	/**
	 * 获取应用包名
	 * @return String
	 */
	(){
		// Returns the same value as getPreferencesName: the package name taken from m_context.
		return m_context.getPackageName();
	}
}
