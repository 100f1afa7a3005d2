/*
 * Restarts the push polling service after system events. On connectivity change, boot, Bluetooth
 * state change, media mount, or power connect or disconnect, it scans the running services for
 * this package's PushService. If none is found, it schedules that service through PollingUtils
 * with an interval of 60 and an intent carrying the saved login and push settings. Broadcasts with
 * other actions do nothing.
 */
package com.service;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalia.MaApplication;

/**
 * Starts the push polling service on system events when it isn't already running
 *
 */
public class BootBroadcastReceiver extends BroadcastReceiver{
	
	
	private Context m_context = null;
	static final String ACTION_ACTION_POWER_CONNECTED = Intent.ACTION_POWER_CONNECTED;
	static final String ACTION_ACTION_POWER_DISCONNECTED = Intent.ACTION_POWER_DISCONNECTED;
	
	static final String ACTION_CONNECTIVITY_CHANGE ="android.net.conn.CONNECTIVITY_CHANGE";
	static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	static final String ACTION_MEDIA_MOUNTED = Intent.ACTION_MEDIA_MOUNTED;
	static final String ACTION_STATE_CHANGED = BluetoothAdapter.ACTION_STATE_CHANGED;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.m_context = context;
		if (intent.getAction().equals(ACTION_CONNECTIVITY_CHANGE)
				|| intent.getAction().equals(ACTION_BOOT_COMPLETED)
				|| intent.getAction().equals(ACTION_STATE_CHANGED)
				|| intent.getAction().equals(ACTION_MEDIA_MOUNTED)
				|| intent.getAction().equals(ACTION_ACTION_POWER_CONNECTED)
				|| intent.getAction().equals(ACTION_ACTION_POWER_DISCONNECTED))
		{
			boolean isServiceWork = false;
			// The service list is read through the application context from MaApplication, while
			// the package compared against comes from the broadcast's context.
			ActivityManager manager = (ActivityManager) MaApplication.getContext().getSystemService(
					Context.ACTIVITY_SERVICE);
			// The loop does not stop on a match; the flag only ever goes from false to true.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if ("com.service.PushService".equals(service.service.getClassName())
						&& (context.getPackageName().equals(service.service.getPackageName())))
					isServiceWork = true;
			}
			// Polling with interval 60 starts only when PushService isn't already running, whatever
			// the push mode. This keeps repeated broadcasts from starting it twice.
			if (!isServiceWork && MaApplication.getPushMode() == MaApplication.PUSH_MODE_MEIAN) {
				int time = 60;
				PollingUtils.startPollingService(MaApplication.getContext(), pushIntent(), time, PushService.class);
			}else if (!isServiceWork){
				int time = 60;
				PollingUtils.startPollingService(MaApplication.getContext(), pushIntent(), time, PushService.class);
			}
		}
	}

	/** The push service's intent with the saved push settings, as MaApplication.setupPushService starts it. */
	private Intent pushIntent() {
		// Built fresh on each call, so it carries the account, password, push address, port and
		// version type saved at the time of the broadcast, with push always enabled.
		Intent intent = new Intent(MaApplication.getContext(), PushService.class);
		intent.putExtra(MaApplication.IT_PUSH_ACCOUNT, MaApplication.getLoginAccount());
		intent.putExtra(MaApplication.IT_PUSH_PSW, MaApplication.getLoginPsw());
		intent.putExtra(MaApplication.IT_PUSH_ADDRESS, MaApplication.getPushAddress());
		intent.putExtra(MaApplication.IT_PUSH_PORT, MaApplication.getPushPort());
		intent.putExtra(MaApplication.IT_PUSH_TYPE, MaApplication.getVersionType());
		intent.putExtra(MaApplication.IT_PUSH_ENABLE, true);
		return intent;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_NOT_STICKY;
	}
	
}
