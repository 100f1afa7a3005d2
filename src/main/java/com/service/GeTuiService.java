/*
 * Handles callbacks from the GeTui push SDK and turns alarm payloads into alerts the user can see.
 * A transparent message is acknowledged with sendFeedbackMessage and decoded as JSON. It is kept
 * only when it carries a non-empty "aid" that MaDataBase.isInsertAlarmId accepts.
 * isDestroyActivity then picks the route: on true, processInfo raises a notification and toast or
 * opens MaPopVideoActivity itself; otherwise newAlarmEvent broadcasts the raw JSON to receivers
 * inside the app package. The client id is stored through MaApplication, and command results are
 * only logged. No fields are kept, so each callback works only from its arguments.
 */
package com.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.database.MaDataBase;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.miviza.MaMainTabActivity;
import com.ixlalia.MaApplication;
import com.ixlalia.MaPopVideoActivity;
import com.ixlalia.R;
import com.tech.util.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiService extends GTIntentService{
    public GeTuiService() {
        LogUtil.d("GeTuiService");
    }

    @Override
    public void onCreate() {
        LogUtil.d("onCreate()");
        super.onCreate();
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtil.d("onReceiveServicePid() s32Pid = " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        LogUtil.d("onReceiveMessageData()");
        String appid = message.getAppid();
        String taskid = message.getTaskId();
        String messageid = message.getMessageId();
        byte[] payload = message.getPayload();
        String pkg = message.getPkgName();
        String cid = message.getClientId();
        // The acknowledgement is sent before the payload is inspected, so it goes out even for
        // null, malformed or duplicate payloads. Its boolean result is only logged and never
        // changes the handling below.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        LogUtil.d("Call sendFeedbackMessage = " + (result ? "success" : "failed"));

        LogUtil.d("onReceiveMessageData -> strAppId = " + appid + "\uff0c strTaskId = " + taskid + ", strMessageId = " + messageid + ", strPkgName = " + pkg + ", strClientId = " + cid);
        // A null payload ends the callback after logging; nothing is stored or shown.
        if(payload == null) {
            LogUtil.d("Receiver payload = null");
        } else {
            String data = new String(payload);
            LogUtil.d("Receiver payload = " + data);
            try {
                JSONObject jsData = new JSONObject(data);
                // Stays empty when "aid" is absent or JSON null, and the length check below then
                // drops the message without opening the database.
                String aid = "";
                if(!jsData.isNull("aid"))
                {
                    aid = jsData.getString("aid");
                }
                if(aid.length() > 0) {

                    MaDataBase db = new MaDataBase(context);
                    // A false result ends handling with only a log line, so that message produces
                    // no notification, activity or broadcast.
                    if(db.isInsertAlarmId(aid)) {
                        // True routes to processInfo, which shows UI from this service. False
                        // hands the raw JSON to newAlarmEvent so in-app receivers of the broadcast
                        // react instead.
                        if(isDestroyActivity(context)) {
                            processInfo(context, jsData, data);
                        }
                        else {
                            newAlarmEvent(data);
                        }
                    }
                    else {
                        LogUtil.i("No insert alarm id, becase is exist");
                    }
                }

            } catch (JSONException e) {
                // Text that is not a JSON object is only printed here, and the feedback sent
                // earlier stands.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtil.d("onReceiveClientId()strClientId = " + clientid);
        // The token is stored on every call; the uuid is overwritten only when the push mode check
        // below passes.
        MaApplication.saveGeTuiToken(clientid);
        if(MaApplication.getPushMode() == MaApplication.PUSH_MODE_JIGUANG)
        {
            MaApplication.saveUuid(clientid);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtil.d("onReceiveOnlineState()" + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtil.d("onReceiveCommandResult ()" + cmdMessage);
        int nAction = cmdMessage.getAction();
        // The casts rely on the SDK sending a SetTagCmdMessage for action 10009 and a
        // FeedbackCmdMessage for 10006. Any other action is only logged above.
        if(nAction == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        }else if(nAction == 10006) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }


    /**
     * Maps the result code to a status text that is only logged. Codes not listed, such as 20007,
     * keep the initial unknown-error text, as 20005 does.
     */
    private void setTagResult(SetTagCmdMessage setTagCmdMsg){
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        String text = "设置标签失败, 未知异常";
        switch (Integer.valueOf(code)){
            case 0:
                text = "设置标签成功";
                break;
            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;
            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;
            case 20003:
                text = "设置标签失败, 标签重复";
                break;
            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;
            case 20005:
                text = "设置标签失败, 未知异常";
                break;
            case 20006:
                text = "设置标签失败, tag 为空";
                break;
            case 20008:
                text = "还未登陆成功";
                break;
            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;
            case 20010:
                text = "已存 tag 超过限制";
                break;
            default:
                break;
        }

        LogUtil.d("Settag result strSn = " + sn + ", strCode = " + code + ", strText = " + text);
    }

    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg){
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();
        LogUtil.d("onReceiveCommandResult() strAppId = " + appid + ", strTaskId = " + taskid + ", strActionId = " + actionid + ", strResult = " + result + ", strClientId = " + cid + ", s64Timestamp = " + timestamp);
    }

    /**
     * Starts from true, and a null list keeps true. Two processes named exactly the package name
     * or the package name plus ":pushservice" make it false, and so does any list of exactly two
     * entries. Example: [pkg, pkg:pushservice, other] counts 2 and returns false, while
     * [pkg:pushservice, otherA, otherB] counts 1, has three entries and returns true.
     */
    public boolean isDestroyActivity(Context context) {
        boolean bResult = true;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        String strPackageName = context.getPackageName();
        LogUtil.d("strPackageName = " + strPackageName);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if(infos != null) {
            if(infos.size() > 2) {
                LogUtil.i("appProcesses.size() = " + infos.size());
            }

            // the app counts as alive once both its main and push processes are running
            int nSize = 0;
            for(ActivityManager.RunningAppProcessInfo appProcess : infos) {
                if(appProcess.processName.equals(strPackageName) || appProcess.processName.equals(strPackageName + ":pushservice")) {
                    nSize++;
                    if(nSize == 2) {
                        bResult = false;
                        break;
                    }
                }

            }

            // This check runs after the loop, so a list of exactly two entries yields false even
            // when neither name matched.
            if(infos.size() == 2) {
                bResult = false;
            }
        }
        else {
            LogUtil.e("appProcesses == null");
        }

        return bResult;
    }

    /**
     * Reads keys "d", "c", "t" and "n" as strings, each left empty when absent or null, then
     * branches on "c". Each of three values picks its own label and raw sound, posts through
     * StateNotification and shows a toast. Every other value, including empty, starts
     * MaPopVideoActivity with the "d" value and the whole JSON text.
     */
    public void processInfo(Context context, JSONObject json, String strData) {
        LogUtil.d("processInfo()");

        String strCid = "";
        String strDid = "";
        String strTime = "";
        String strAlarmName = "";
        // A JSONException stops reading at the failing key, so later keys keep their empty
        // defaults while earlier ones are kept.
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
            // Builds an android.resource URI from the package name and raw resource id, which
            // setSound accepts as the notification sound.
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
            // Needed because the context here is a service, not an activity, and starting an
            // activity from such a context requires a new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("IT_DID", strDid);
            // The IT_ALARM_INFO key and action string match newAlarmEvent's broadcast, so the
            // payload arrives under the same key on both routes.
            i.putExtra("IT_DESTROY", true);
            i.putExtra("IT_ACTION", "ACTION_ALARM_JSON");
            i.putExtra("IT_ALARM_INFO", strData);
            context.startActivity(i);
        }
    }

    /**
     * Posts under the fixed id 32768, so each call replaces the previous alarm notification rather
     * than adding one. The content intent uses request code 0 and no flags, so repeated calls
     * reuse one matching PendingIntent that opens MaMainTabActivity, and auto-cancel removes the
     * notification when tapped.
     */
    private void StateNotification(Context context, String strEventType, Uri uri, String strName) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent notificationIntent = new Intent(context, MaMainTabActivity.class);
        PendingIntent contentIntent;

        contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        builder.setContentTitle(strEventType + " " + strName).setContentText(context.getString(R.string.alarm_alarm_enter_application)).setContentIntent(contentIntent).setWhen(System.currentTimeMillis()).setPriority(0)
                .setAutoCancel(true).setOngoing(false).setSound(uri).setSmallIcon(R.drawable.icon);
        nm.notify(32768, builder.build());
    }

    /**
     * Static, so callers need no service instance. It takes the context from MaApplication, and
     * setPackage keeps the broadcast inside this app's package.
     */
    public static void newAlarmEvent(String strJson) {
        Context context = MaApplication.getContext();
        Intent i = new Intent("ACTION_ALARM_JSON");
        i.setPackage(context.getPackageName());
        i.putExtra("IT_ALARM_INFO", strJson);
        context.sendBroadcast(i);
    }
}
