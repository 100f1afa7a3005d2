/*
 * Handles incoming Firebase data messages for alarms by reading the "aid" key and acting only when
 * MaDataBase.isInsertAlarmId returns true for a non-empty id. If isDestroyActivity reports no
 * running process named like the package, processInfo runs: the three state codes in "c" raise a
 * status notification and a toast, and any other code opens MaPopVideoActivity with a sound.
 * Otherwise newAlarmEvent broadcasts the data as JSON inside the app's own package. The static
 * m_context is set in onCreate and used by onMessageReceived and the toast handler.
 */
package com.google;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.database.MaDataBase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.miviza.MaMainTabActivity;
import com.ixlalia.MaApplication;
import com.ixlalia.MaPopVideoActivity;
import com.ixlalia.R;
import com.tech.util.LogUtil;
import com.tech.util.SystemResourceUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class FcmMessagingService extends FirebaseMessagingService {
    /**
     * These are the Message.what values processInfo sends to m_handler: code "3401" sends FCM_ARM,
     * "1401" sends FCM_DISARM and "3441" sends FCM_STAY.
     */
    private final int     FCM_ARM         = 1;    /* 布防 */
    private final int     FCM_DISARM      = 2;    /* 撤防 */
    private final int     FCM_STAY        = 3;    /* 留守 */
    
    /**
     * Static, so it is shared by every instance of the service. onCreate overwrites it from
     * FcmPush.context, and all context use in this class depends on that value.
     */
    private static Context m_context    = null;
    
    /**
     * Notification id for notifyMessage, raised by one after each post, so its notifications get
     * ids 0, 1, 2 and do not replace each other. Being static, the count persists while the
     * process lives.
     */
    private static int m_s32StatusCode = 0;
    /**
     * Built with no Looper argument, so it binds to the thread that constructs the service.
     * processInfo posts to it so the Toast is shown on that thread and not on the thread running
     * onMessageReceived.
     */
    Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.d("message = " + msg.what);
            // msg.obj must be a String; msg.what is only logged.
            Toast.makeText(m_context, (String) msg.obj, Toast.LENGTH_SHORT).show();
        }
    };
    
    public void onCreate() {
        super.onCreate();
        m_context = FcmPush.context;
    }
    
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.d("onMessageReceived()");
        // Starts as "" so that a message without an "aid" key fails the length check below and is
        // ignored.
        String strAid = "";
        Map<String, String> allMap = remoteMessage.getData();
        if(allMap.containsKey("aid")){
            strAid = allMap.get("aid");
        }
        
        if(strAid.length() > 0){
            MaDataBase dataBase = new MaDataBase(m_context);
            // A false result is logged as an id that already exists, and the message is dropped.
            if(dataBase.isInsertAlarmId(strAid)){
                // A true result leads to system notifications or a new activity. A false result
                // means the app's process is listed, and the data is only broadcast to its UI.
                boolean isDestroy = isDestroyActivity(m_context);
                if(isDestroy){
                    processInfo(remoteMessage, m_context);
                }else{
                    newAlarmEvent(remoteMessage);
                }
            }else{
                LogUtil.i("No insert alarm id, becase is exist");
            }
        }
    }
    
    /** 推送状态栏消息提示 **/
    private void notifyMessage(RemoteMessage remoteMessage) {
        // Builds a plain notification whose ticker and title come from "n" and whose text comes
        // from "d". A tap opens an Intent aimed at m_context's own class.
        NotificationManager notificationManager = (NotificationManager) m_context.getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(m_context);
        Intent intent = new Intent(m_context, m_context.getClass());
        
        PendingIntent contentIndent = PendingIntent.getActivity(m_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setTicker(remoteMessage.getData().get("n"));
        builder.setContentTitle(remoteMessage.getData().get("n"));
        builder.setContentText(remoteMessage.getData().get("d"));
        
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIndent);
        
        // Posts under the current counter value, so each call adds a notification and does not
        // replace the last one.
        notificationManager.notify(m_s32StatusCode, builder.getNotification());
        
        m_s32StatusCode++;
    }
    
    /**
     * Returns true only if getRunningAppProcesses lists no process whose name equals the package
     * name exactly; a null list gives false. For example, with package "a.b" and a listed process
     * "a.b", the result is false.
     */
    public boolean isDestroyActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String strPackageName = context.getPackageName();
        
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            LogUtil.e("appProcesses == null");
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(strPackageName)) {
                return false;
            }
        }
        return true;
    }
    
    public void processInfo(RemoteMessage remoteMessage, Context context) {
        LogUtil.d("processInfo()");
        // Each field stays "" when its key is missing, so a message without "c" falls through to
        // the last branch.
        String strDid     = "";
        String strCid     = "";
        String strTime    = "";
        String strName    = "";
        
        Map<String, String> allMap = remoteMessage.getData();
        if (allMap.containsKey("d")) {
            strDid = allMap.get("d");
        }
        if (allMap.containsKey("c")) {
            strCid = allMap.get("c");
        }
        if (allMap.containsKey("t")) {
            strTime = allMap.get("t");
        }
        if (allMap.containsKey("n")) {
            strName = allMap.get("n");
        }
        LogUtil.i("strCid:" + strCid);
        if (strCid.equals("3441")) {             /* 留守 */
            String strTitle = context.getString(R.string.alarm_3441);
            // The alert sound is an android.resource URI made of the package name and a resource
            // id, and stateNotification uses it as the notification sound.
            Uri alert = Uri.parse("android.resource://" + context.getPackageName() + "/2131099654");
            stateNotification(context, strTitle, alert, strName);
            
            // The toast text is the title, a space and the "n" value.
            Message message = new Message();
            message.what = FCM_STAY;
            message.obj = strTitle + " " + strName;
            m_handler.sendMessage(message);
            
        }else if (strCid.equals("1401")) {       /* 撤防 */
            String strTitle = context.getString(R.string.alarm_1401);
            Uri alert = Uri.parse("android.resource://" + context.getPackageName() + "/2131099652");
            stateNotification(context, strTitle, alert, strName); 
            
            Message message = new Message();
            message.what = FCM_DISARM;
            message.obj = strTitle + " " + strName;
            m_handler.sendMessage(message);
            
        }else if (strCid.equals("3401")) {       /* 布防 */
            String strTitle = context.getString(R.string.alarm_3401);
            Uri alert = Uri.parse("android.resource://" + context.getPackageName() + "/2131099649");
            stateNotification(context, strTitle, alert, strName); 
            
            Message message = new Message();
            message.what = FCM_ARM;
            message.obj =  strTitle + " " + strName;
            m_handler.sendMessage(message);
            
        }else {
            // FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an Activity. The
            // full data map goes along as JSON in IT_ALARM_INFO.
            Intent intent = new Intent(context, MaPopVideoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("IT_DID", strDid);                /* 设备ID */
            intent.putExtra("IT_DESTROY", true);              /* 是否销毁 */
            intent.putExtra("IT_ACTION", "ACTION_ALARM_JSON");
            intent.putExtra("IT_ALARM_INFO", simpleMapToJsonStr(remoteMessage.getData()));
            context.startActivity(intent);                    /** 启动弹框界面(直接播放界面) **/
            
            /** 声音提示 **/
            SystemResourceUtil.startPlayAlarmReminderSound();
        }
    }
    
    /**
     * Uses the fixed id 32768, so each state notification replaces the one before it. A tap opens
     * MaMainTabActivity.
     */
    private void stateNotification(Context context, String strTitle, Uri alert, String strName) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent intent = new Intent(context, MaMainTabActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        builder.setContentTitle(strTitle + " " + strName)
               .setContentText(context.getString(R.string.alarm_alarm_enter_application))
               .setContentIntent(pendingIntent).setWhen(System.currentTimeMillis())
               .setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true)
               .setOngoing(false).setSound(alert).setSmallIcon(R.drawable.icon);

        notificationManager.notify(32768, builder.build());
    }
    
    /**
     * Returns "" for a null or empty map. Otherwise it writes each entry as "key":"value" in
     * key-set order, then cuts the trailing comma. For example, {c=1401} becomes {"c":"1401"}.
     * Every value is written as a JSON string.
     */
    public String simpleMapToJsonStr(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        String rs = "{";
        Set<?> set = map.keySet();
        for (Object s : set) {
            rs += "\"" + s + "\":\"" + map.get(s) + "\",";
        }
        rs = rs.substring(0, rs.length() - 1);
        rs += "}";
        return rs;
    }
    
    /**
     * Sends the "ACTION_ALARM_JSON" broadcast with IT_ALARM_INFO. setPackage limits delivery to
     * receivers in this app's package.
     */
    public void newAlarmEvent(RemoteMessage remoteMessage){
        LogUtil.d("newAlarmEvent()");
        Intent intent = new Intent("ACTION_ALARM_JSON");
        intent.putExtra("IT_ALARM_INFO", simpleMapToJsonStr(remoteMessage.getData()));
        intent.setPackage(MaApplication.getContext().getPackageName());
        MaApplication.getContext().sendBroadcast(intent);
    }
}
