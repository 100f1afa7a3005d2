/*
 * Stand-in for com.igexin.sdk.GTIntentService (GeTui push SDK, served by no registry): the base
 * of the app's service that receives GeTui events. Only the members the app overrides. Nothing
 * calls them by itself: the host delivers an event by calling one on the service.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

	public abstract void onReceiveServicePid(Context context, int pid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

	public abstract void onReceiveClientId(Context context, String clientId);

	public abstract void onReceiveOnlineState(Context context, boolean online);

	public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
