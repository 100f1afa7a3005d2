/*
 * Receives push-service callbacks and turns alarm payloads into app events. Most result callbacks
 * only log success or the error code. When a text message carries a JSON alarm with an "aid", that
 * id is recorded in MaDataBase. If the record succeeds, the alarm is broadcast to the running app
 * through newAlarmEvent, or, when isDestroyActivity finds no process named after the package, it
 * is handled directly by processInfo. processInfo posts a notification with its own sound for
 * three code values and opens MaPopVideoActivity for any other value. Tapping or clearing a
 * notification also broadcasts its content again.
 */
package com.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.database.MaDataBase;
import com.miviza.MaMainTabActivity;
import com.ixlalia.MaApplication;
import com.ixlalia.MaPopVideoActivity;
import com.ixlalia.R;
import com.tech.util.LogUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XinGeReceiver extends XGPushBaseReceiver{
	/**
	 * One shared intent, sent unchanged each time a notification is shown.
	 */
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		LogUtil.d("onNotifactionShowedResult");
		if (context == null || notifiShowedRlt == null) {
            return;
        }
		context.sendBroadcast(intent);
	}

	@Override
	public void onUnregisterResult(Context context, int s32ErrorCode) {
		LogUtil.d("onUnregisterResult()");
		if (context == null) {
            return;
        }
		String text = "";
        // The result callbacks compare against SUCCESS and otherwise add the raw error code to the
        // log text.
        if (s32ErrorCode == XGPushBaseReceiver.SUCCESS) {
            text = "onUnregisterResult success";
        } else {
            text = "onUnregisterResult fail:" + s32ErrorCode;
        }
        LogUtil.d(text);
	}

	@Override
	public void onSetTagResult(Context context, int s32ErrorCode, String tagName) {
		LogUtil.d("onSetTagResult()");
		if (context == null) {
            return;
        }
		String text = "";
        if (s32ErrorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\" setting success";
        } else {
            text = "\"" + tagName + "\" setting fail: " + s32ErrorCode;
        }
        LogUtil.d(text);
	}

	@Override
	public void onDeleteTagResult(Context context, int s32ErrorCode, String tagName) {
		LogUtil.d("onDeleteTagResult()");
		if (context == null) {
            return;
        }
		String text = "";
        if (s32ErrorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\" delete success";
        } else {
            text = "\"" + tagName + "\"delete fail:" + s32ErrorCode;
        }
        LogUtil.d(text);
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		LogUtil.d("onNotifactionClickedResult()");
		if (context == null || message == null) {
            return;
        }

        String text = "";
        // The action type only shapes the text; clicked and cleared notifications both continue to
        // the same content handling below.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击啦。。。。。

            text = "Notice open:" + message;
        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            // 通知被清除啦。。。。
            text = "Notice clear :" + message;
        }
        // Non-empty content is broadcast again as it is, without the duplicate check that
        // onTextMessage applies.
        String strCustomContent = message.getContent();
        if (strCustomContent == null || strCustomContent.length() == 0) {
			return;
		}else{
			newAlarmEvent(strCustomContent);
		}
	}

	@Override
	public void onRegisterResult(Context context, int s32ErrorCode, XGPushRegisterResult message) {
		LogUtil.d("onRegisterResult()");
		if (context == null || message == null) {
            return;
        }
		String text = "";
        if (s32ErrorCode == XGPushBaseReceiver.SUCCESS) {
            text = message + "register success";
            message.getToken();
        } else {
            text = message + "register fail:" + s32ErrorCode;
        }
        LogUtil.d(text);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		LogUtil.d("onTextMessage(): " + message.toString());
		String strCustomContent = message.getContent();
		
		if (strCustomContent == null || strCustomContent.length() == 0) {
			LogUtil.d("onTextMessage(): strCustomContent == null");
			return;
		}
		try {
			JSONObject objectAlarmInfo = new JSONObject(strCustomContent);
			// A missing or null aid leaves this as an empty string, and the length check below
			// then drops the message.
			String nAlarmId = "";
			
			if (!objectAlarmInfo.isNull("aid")) {
				nAlarmId = objectAlarmInfo.getString("aid");
			}
			if (nAlarmId.length() > 0) {
				MaDataBase dataBase = new MaDataBase(context);
				// The alarm goes on only when isInsertAlarmId returns true. A false result is only
				// logged, as an id that already exists, so a repeated push with the same aid is
				// handled once.
				if (dataBase.isInsertAlarmId(nAlarmId)) {
					// When no app process is found, the alarm is handled here; otherwise the raw
					// JSON goes to the app as a broadcast.
					if (isDestroyActivity(context)) {
						processInfo(context, objectAlarmInfo, strCustomContent);
					}else{
						newAlarmEvent(strCustomContent);
					}
				}else{
					LogUtil.i("No insert alarm id, becase is exist");
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The result starts true and turns false at the first running process whose name equals the
	 * package name. A null process list keeps it true, so the alarm is then handled as if the app
	 * were not running.
	 */
	public boolean isDestroyActivity(Context context){
		boolean isDestroyActivity = true;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);   
        String currPackageName = context.getPackageName();  
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();   
        if (appProcesses != null) {   
            for(RunningAppProcessInfo appProcess : appProcesses){   
                if(appProcess.processName.equals(currPackageName)){
                	isDestroyActivity = false;
                	break;
                }   
            } 
        }else{
        	LogUtil.e("appProcesses == null");
        }
        return isDestroyActivity;
	}
	
	public void processInfo(Context context, JSONObject objectAlarmInfo, String strCustomContent){
		LogUtil.d("processInfo()");
		String strAlarmName = "";
		String strDId = "";
		String strCId = "";
		String strEventType = "";
		// Each field stays an empty string when it is absent or JSON null. A JSONException keeps
		// whatever fields were read before it.
		try {
			if (!objectAlarmInfo.isNull("d")){
				strDId = objectAlarmInfo.getString("d");
			}
			if (!objectAlarmInfo.isNull("c")){
				strCId = objectAlarmInfo.getString("c");
			}
			if (!objectAlarmInfo.isNull("t")){
				strEventType = objectAlarmInfo.getString("t");
			}
			if (!objectAlarmInfo.isNull("n")){
				strAlarmName = objectAlarmInfo.getString("n");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Three c values each get a notification and a toast with a matching string and raw sound;
		// for example, c = "1401" uses alarm_1401 and warn_1401. Any other value, empty included,
		// starts MaPopVideoActivity with the d value and the full JSON.
		if (strCId.equals("3441")) {
			final String strAlarmKey = context.getString(R.string.alarm_3441);
			// The android.resource URI is built from the package name and the raw resource id, so
			// the notification plays the bundled sound.
			Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.warn_3441);
			StateNotification(context, strAlarmKey, uri, strAlarmName);
			Toast.makeText(context,strAlarmKey + " "+ strAlarmName, Toast.LENGTH_SHORT).show();
		}else if(strCId.equals("1401")){
			final String strAlarmKey = context.getString(R.string.alarm_1401);
			Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.warn_1401);
			StateNotification(context, strAlarmKey, uri, strAlarmName);
			Toast.makeText(context,strAlarmKey+ " " + strAlarmName, Toast.LENGTH_SHORT).show();
		}else if(strCId.equals("3401")){
			final String strAlarmKey = context.getString(R.string.alarm_3401);
			Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.warn_3401);
			StateNotification(context, strAlarmKey, uri, strAlarmName);
			Toast.makeText(context,strAlarmKey + " "+ strAlarmName, Toast.LENGTH_SHORT).show();
		}else {
			Intent it = new Intent(context, MaPopVideoActivity.class);
			// NEW_TASK is required because the activity is started from a context that is not an
			// activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("IT_DID", strDId);
			it.putExtra("IT_DESTROY", true);
			it.putExtra("IT_ACTION", "ACTION_ALARM_JSON");
			it.putExtra("IT_ALARM_INFO", strCustomContent);
			context.startActivity(it);
		}
	}
	
	private void StateNotification(Context context,String strAlarmKey,Uri uri, String strName) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		Intent activity = new Intent(context, MaMainTabActivity.class);
		// Tapping the notification opens MaMainTabActivity. With request code 0 and flags 0,
		// repeated calls match and reuse the same PendingIntent.
		PendingIntent pi = PendingIntent.getActivity(context, 0, activity, 0); 
		mBuilder.setContentTitle(strAlarmKey + " " + strName).setContentText(context.getString(R.string.alarm_alarm_enter_application)).setContentIntent(pi)
				.setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setAutoCancel(true).setOngoing(false).setSound(uri).setSmallIcon(R.drawable.icon);
		Notification notification = mBuilder.build();
		// Because the id is fixed, a newer alarm notification replaces the previous one instead of
		// stacking below it.
		notificationManager.notify(32768, notification);
	}
	
	/**
	 * This method is static and uses the application context rather than the callback's.
	 * setPackage limits delivery to receivers inside this app.
	 */
	public static void newAlarmEvent(String strCustomContent){
		Intent it = new Intent("ACTION_ALARM_JSON");
		it.putExtra("IT_ALARM_INFO", strCustomContent);
		it.setPackage(MaApplication.getContext().getPackageName());
		MaApplication.getContext().sendBroadcast(it);
	}
	

}
