/*
 * Schedules and cancels repeating AlarmManager alarms that start a service through a
 * PendingIntent. Both start methods fire first at the current elapsed-realtime moment, then every
 * s32Seconds seconds, waking the device. stopPollingService rebuilds a matching PendingIntent with
 * request code 0 and cancels it, so it only stops an alarm whose intent had the same component and
 * action.
 */
package com.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.tech.util.LogUtil;

public class PollingUtils
{
	/**
	 * s32Seconds * 1000 is computed as an int, so inputs up to 2147483 give a correct period; for
	 * example, 60 gives 60000 ms.
	 */
	public static void startPollingService(Context ctx, int s32Seconds, Class<?> serClass, String strAction) //开启轮询服务
	{	
		//获取警告管理器
		AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		
		//创建启动service的意图
		Intent intent = new Intent(ctx,  serClass);
		intent.setAction(strAction);//实现动作
		
		//获取pendingintent对象
		//PendingIntent即将要发生的意图(pending对象具有失效性)
		PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		long s64reTriggerTime = SystemClock.elapsedRealtime(); //开机到现在的毫秒数
		
		//启动警告器，按照一定的时间间隔周期性的调用intent（执行pendingintent）
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, s64reTriggerTime, s32Seconds * 1000, pendingIntent);	
	}
	
	/**
	 * Schedules the caller's intent as given. That intent must address a service, since the
	 * PendingIntent is built with getService.
	 */
	public static void startPollingService(Context ctx, Intent intent ,int s32Seconds, Class<?> serClass) //开启轮询服务
	{	
		LogUtil.i("startPollingService");
		
		//获取警告管理器
		AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		
		//获取pendingintent对象
		PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		//                          开机到现在的毫秒数
		long s64reTriggerTime = SystemClock.elapsedRealtime();
		
		//启动警告器，按照一定的时间间隔周期性的调用intent（执行pendingintent）
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, s64reTriggerTime, s32Seconds * 1000, pendingIntent);	
		
	}
	
	public static void stopPollingService(Context context, Class<?> serClass, String strAction) //停止轮询服务
	{	
		LogUtil.i("stopPollingService");
		
		//获取警告管理器
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		//创建启动service的意图
		Intent intent = new Intent(context, serClass);
		// A null or empty action leaves the intent without one, which matches only an alarm
		// scheduled without an action.
		if (strAction != null && !strAction.equals("")) {
			intent.setAction(strAction);//实现动作
		}
		//获取pendingintent对象
		//PendingIntent即将要发生的意图(pending对象具有失效性)
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
		manager.cancel(pendingIntent);//取消当前警告器所做的事情
	}
}
