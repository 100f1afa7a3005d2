/*
 * Listens for the close-system-dialogs broadcast and, only when its "reason" extra is "homekey",
 * posts a notification that reopens MaIndexActivity when tapped and is kept from clear-all by
 * FLAG_NO_CLEAR.
 */
package com.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalia.MaIndexActivity;
import com.ixlalia.R;
import com.tech.util.LogUtil;

/**
 * Shows a "running" notification when the Home key closes the system dialogs
 *
 */
public class BackRunReceiver extends BroadcastReceiver {
	private final String SYSTEM_DIALOG_REASON_KEY;
	private final String SYSTEM_DIALOG_REASON_HOME_KEY;

	public BackRunReceiver() {
		SYSTEM_DIALOG_REASON_KEY = "reason";
		SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		LogUtil.d("BackRunReceiver()");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d("onReceive()");
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// Broadcasts with no reason, or with any other reason, post nothing.
			if(reason != null){
				if(reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)){
					Intent intentNext = new Intent(context,MaIndexActivity.class);   
					// SINGLE_TOP reuses MaIndexActivity if it is already on top instead of
					// stacking a new copy.
					intentNext.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent pIntent = PendingIntent.getActivity(context, 0, intentNext, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					Notification notify = new Notification();
					notify.flags |= Notification.FLAG_NO_CLEAR;
					notify.icon = R.drawable.ic_launcher;
					notify.when = System.currentTimeMillis();
					// The Notification fields set above are carried into a builder, which adds the
					// title, the text and the tap intent.
					notify = Notification.Builder.recoverBuilder(context, notify).setContentTitle(context.getString(R.string.all_running)) 
							.setContentText(context.getString(R.string.all_enter)).setContentIntent(pIntent).build();
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// A fixed id, so each Home press replaces the existing notification rather
					// than adding another.
					int smartMonitorId = 32768;
					manager.notify(smartMonitorId, notify);
				}
			}
		}
	}

}
