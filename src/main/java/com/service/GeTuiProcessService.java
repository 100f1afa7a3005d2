package com.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tech.util.LogUtil;

/**
 * 个推推送服务进程: the service the GeTui SDK is initialised with
 * (PushManager.initialize in MaApplication). It only keeps the push process alive; GeTui events
 * reach GeTuiService.
 */
public class GeTuiProcessService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d("GeTuiProcessService onCreate()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		LogUtil.d("GeTuiProcessService onDestroy()");
		super.onDestroy();
	}
}
