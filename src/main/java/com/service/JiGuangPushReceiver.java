/*
 * Receives JPush broadcasts and branches on the intent action. A registration id is stored through
 * MaApplication. A custom message follows the same alarm path as GeTuiService: parse the JSON,
 * require a non-empty "aid" accepted by MaDataBase.isInsertAlarmId, then either raise UI through
 * processInfo when isDestroyActivity returns true or rebroadcast the JSON with newAlarmEvent.
 * Notification, open, rich-push and connection actions are only logged. One catch around onReceive
 * absorbs every exception, so bad input is printed and the broadcast ends without further effect.
 */
package com.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.database.MaDataBase;
import com.miviza.MaMainTabActivity;
import com.ixlalia.MaApplication;
import com.ixlalia.MaPopVideoActivity;
import com.ixlalia.R;
import com.tech.util.LogUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiGuangPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every Exception below, such as a JSONException from the message text or a failure
        // reading a missing bundle, ends in the catch at the bottom, which only prints the trace.
        try {
            Bundle bundle = intent.getExtras();
            if(JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                // Stored as the JPush token on every registration; the uuid also takes this id
                // only when the push mode is PUSH_MODE_JIGUANG.
                String strRegId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                LogUtil.d("onReceive() " + strRegId);
                MaApplication.saveJiGuangToken(strRegId);
                if(MaApplication.getPushMode() == MaApplication.PUSH_MODE_JIGUANG)
                {
                    MaApplication.saveUuid(strRegId);
                }
            }
            else if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                String strJson = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                LogUtil.d("onReceive() strJson = " + strJson);

                // A message that is not a JSON object throws here and lands in the outer catch, so
                // nothing is shown.
                JSONObject jsData = new JSONObject(strJson);

                // A missing or JSON-null "aid" leaves this empty, and the length check below drops
                // the message.
                String aid = "";
                if(!jsData.isNull("aid"))
                {
                    aid = jsData.getString("aid");
                }
                if(aid.length() > 0) {

                    MaDataBase db = new MaDataBase(context);
                    // False means handling stops with a log line, so no UI or broadcast follows
                    // for that aid.
                    if(db.isInsertAlarmId(aid)) {
                        // True shows UI directly from the receiver; false broadcasts the JSON so
                        // in-app receivers handle it.
                        if(isDestroyActivity(context)) {
                            processInfo(context, jsData, strJson);
                        }
                        else {
                            newAlarmEvent(strJson);
                        }
                    }
                    else {
                        LogUtil.i("No insert alarm id, becase is exist");
                    }
                }
            }
            else if(JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                // getInt yields 0 when the extra is absent; the id is only logged.
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                LogUtil.d("onReceive() " + notifactionId);
            }
            else if(JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                LogUtil.d("onReceive() open");
            }
            else if(JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                LogUtil.d("onReceive() RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            }
            else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Defaults to false when the extra is missing.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                LogUtil.d("onReceive() " + intent.getAction() + " connected state change to " + connected);
            }
            else {
                LogUtil.d("onReceive() unhandled intent - " + intent.getAction());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    LogUtil.d("This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.d("Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Unlike the method of the same name in GeTuiService, only the main process counts. The first
     * process whose name equals the package name exactly makes the result false, so a
     * ":pushservice" process alone leaves it true, and a null list also returns true. Example:
     * [pkg:pushservice, other] returns true, while [other, pkg] returns false.
     */
    public boolean isDestroyActivity(Context context) {
        boolean bResult = true;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        String strPackageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if(infos != null) {
            for(ActivityManager.RunningAppProcessInfo appProcess : infos) {
                if(appProcess.processName.equals(strPackageName)) {
                    bResult = false;
                    break;
                }
            }
        }
        else {
            LogUtil.e("appProcesses == null");
        }

        return bResult;
    }

    /**
     * Uses the same dispatch as GeTuiService. String keys "d", "c", "t" and "n" default to empty.
     * Three "c" values post a notification with their own label and raw sound plus a toast. Any
     * other value, empty included, opens MaPopVideoActivity with the "d" value and the full JSON.
     */
    public void processInfo(Context context, JSONObject json, String strData) {
        LogUtil.d("processInfo()");

        String strCid = "";
        String strDid = "";
        String strTime = "";
        String strAlarmName = "";
        // An exception at one key leaves that key and all later keys empty.
        try {
            if(!json.isNull("d")) {
                strDid = json.getString("d");
            }

            if(!json.isNull("c")) {
                strCid = json.getString("c");
            }

            if(!json.isNull("t")) {
                strTime = json.getString("t");
            }

            if(!json.isNull("n")) {
                strAlarmName = json.getString("n");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.i("strCid:" + strCid);
        if(strCid.equals("3441")) {
            String strEventType = context.getString(R.string.alarm_3441);
            // The android.resource URI built from the package name and raw id is what setSound
            // plays.
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.setting_push_normal);
            StateNotification(context, strEventType, uri, strAlarmName);
            Toast.makeText(context, strEventType + " " + strAlarmName, Toast.LENGTH_SHORT).show();
        }
        else if(strCid.equals("1401")) {
            String strEventType = context.getString(R.string.alarm_1401);
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.setting_push_quite);
            StateNotification(context, strEventType, uri, strAlarmName);
            Toast.makeText(context, strEventType + " " + strAlarmName, Toast.LENGTH_SHORT).show();
        }
        else if(strCid.equals("3401")) {
            String strEventType = context.getString(R.string.alarm_3401);
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.setting_push_high);
            StateNotification(context, strEventType, uri, strAlarmName);
            Toast.makeText(context, strEventType + " " + strAlarmName, Toast.LENGTH_SHORT).show();
        }
        else {
            Intent i = new Intent(context, MaPopVideoActivity.class);
            // Required since a receiver context is not an activity, and starting an activity from
            // it needs a new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("IT_DID", strDid);
            i.putExtra("IT_DESTROY", true);
            i.putExtra("IT_ACTION", "ACTION_ALARM_JSON");
            i.putExtra("IT_ALARM_INFO", strData);
            context.startActivity(i);
        }
    }

    /**
     * Uses notification id 32768, the same id as GeTuiService, so an alarm from either push
     * channel replaces the one currently shown. Request code 0 with no flags lets repeated calls
     * share one PendingIntent that opens MaMainTabActivity, and auto-cancel clears it on tap.
     */
    private void StateNotification(Context context, String strEventType, Uri uri, String strName) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent notificationIntent;
        notificationIntent = new Intent(context, MaMainTabActivity.class);
        PendingIntent contentIntent;

        contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        builder.setContentTitle(strEventType + " " + strName).setContentText(context.getString(R.string.alarm_alarm_enter_application)).setContentIntent(contentIntent).setWhen(System.currentTimeMillis()).setPriority(0)
               .setAutoCancel(true).setOngoing(false).setSound(uri).setSmallIcon(R.drawable.icon);
        nm.notify(32768, builder.build());
    }

    /**
     * Uses the application context from MaApplication rather than the receiver's, and setPackage
     * limits delivery to receivers in this package. The JSON travels under IT_ALARM_INFO.
     */
    public static void newAlarmEvent(String strJson) {
        Context context = MaApplication.getContext();
        Intent i = new Intent("ACTION_ALARM_JSON");
        i.setPackage(context.getPackageName());
        i.putExtra("IT_ALARM_INFO", strJson);
        context.sendBroadcast(i);
    }
}
