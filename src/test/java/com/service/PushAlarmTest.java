/*
 * Robolectric tests that log in, open the device tab and then mostly deliver a zone alarm from one
 * panel by one route: the app's own push service (raised on PeerApp.peer), GeTui, XinGe, JPush,
 * FCM, or a push service restarted at boot. The helpers share the application's ShadowApplication,
 * whose started-activity and started-service queues lose each entry as it is read, so
 * loginToDevices runs first and leaves the activity queue empty. With appProcessGone the tests
 * expect notifications or MaPopVideoActivity; without it they expect MaAlarmPopupActivity. The
 * nested PeerApp subclasses pick the push mode per test through @Config.
 */
package com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.ixlalia.MaAlarmPopupActivity;
import com.ixlalia.MaApplication;
import com.ixlalia.MaPopVideoActivity;
import com.ixlalia.PeerApp;
import com.ixlalia.R;
import com.miviza.MaDeviceActivity;
import com.miviza.MaMainTabActivity;
import com.miviza.MaMultilLoginActivity;

/** H1-H3: alarms reaching the logged-in app through its own push server, the push SDKs and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class PushAlarmTest {
	/**
	 * Device id that alarmJson and deliverFcm put in the "d" field, that tripZone raises alarms
	 * from, and that popVideoAlarm expects back as IT_DID.
	 */
	static final String PANEL = "MEIA-100001-PANEL";

	public static class OwnServerApp extends PeerApp {
		@Override
		protected int pushMode() {
			return PUSH_MODE_MEIAN;
		}
	}

	public static class GeTuiApp extends PeerApp {
		@Override
		protected int pushMode() {
			return PUSH_MODE_GETUI;
		}
	}

	public static class XinGeApp extends PeerApp {
		@Override
		protected int pushMode() {
			return PUSH_MODE_XINGE;
		}
	}

	public static class JPushApp extends PeerApp {
		@Override
		protected int pushMode() {
			return PUSH_MODE_JIGUANG;
		}
	}

	/** Robolectric plays no audio: every sound the app plays is taken as a short playable one. */
	@Before
	public void playableSounds() {
		// Duration 500 ms and preparation delay 0, returned for every data source by this
		// provider, so the shadow player has media info for any sound the app sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** Logs in with the seeded account and opens the device tab, which sets up the push service. */
	static ShadowApplication loginToDevices() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// setup() takes the activity through create, start and resume, so its views exist before
		// the fields are filled in.
		MaMultilLoginActivity login = Robolectric.buildActivity(MaMultilLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_name)).setText("demo@example.com");
		((EditText) login.findViewById(R.id.edt_psw)).setText("demo1234");
		// Login finishes off the main thread, so the next screen only shows up in the
		// started-activity queue some polls later.
		login.findViewById(R.id.btn_login).performClick();
		ShadowApplication shadow = Shadows.shadowOf(app);
		Intent next = null;
		// Up to 100 polls of 50 ms (5 s); each idles the main looper so posted handler work runs,
		// and the loop stops at the first started activity.
		for (int t = 0; t < 100 && next == null; t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = shadow.getNextStartedActivity();
		}
		assertEquals(MaMainTabActivity.class.getName(), next.getComponent().getClassName());
		// The tab activity is built from the started intent itself, so any extras the login put on
		// it reach it.
		Robolectric.buildActivity(MaMainTabActivity.class, next).setup();
		Robolectric.buildActivity(MaDeviceActivity.class, new Intent(app, MaDeviceActivity.class).putExtra("admin", (String) null)).setup();
		// The devices' login answers reach the login screen too, which starts the tabs again: wait
		// until no screen has been started for a second.
		for (int quiet = 0, t = 0; quiet < 20 && t < 200; t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			// Any started screen resets quiet to 0, and reading it removes it, so the caller's own
			// polling sees only screens started afterwards.
			quiet = shadow.getNextStartedActivity() == null ? quiet + 1 : 0;
		}
		// The started-service queue is not read here, so the push service intent the device tab
		// started is still there for getNextStartedService.
		return shadow;
	}

	/** The push service as Android runs it for the intent the app (or its polling) starts it with. */
	static void runPushService(Intent intent) throws InterruptedException {
		// The intent must name PushService, so a different first-started service fails here
		// instead of being run.
		assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
		// Runs onCreate then onStartCommand (flags 0, start id 1) on the test thread, as for a
		// first start by the system.
		Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
	}

	/** The panel's zone 3 trips until the push server reaches the app's push connection. */
	static void tripZone(String cid) throws InterruptedException {
		// raiseAlarm returns how many push connections it reached; 0 means the service has not
		// connected yet, so it retries every 50 ms for up to 5 s and then requires exactly 1.
		int reached = 0;
		for (int t = 0; t < 100 && reached == 0; t++) {
			Thread.sleep(50);
			reached = PeerApp.peer.raiseAlarm(PANEL, cid, 3);
		}
		assertEquals(1, reached);
	}

	/** The next activity the app starts, polled while the main looper runs. */
	static Intent nextStarted(ShadowApplication shadow) throws InterruptedException {
		// Gives null if nothing starts within 100 polls of 50 ms; repeatedAlarmIdIsDropped relies
		// on that null.
		Intent next = null;
		for (int t = 0; t < 100 && next == null; t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = shadow.getNextStartedActivity();
		}
		return next;
	}

	/** The app's own process has gone: only the push component's process is left running. */
	static void appProcessGone() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The only listed process is "<package>:pushservice" with the test's pid, so a search for
		// a process named just the package finds none.
		Shadows.shadowOf(am).setProcesses(Collections.singletonList(
				new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":pushservice", android.os.Process.myPid(), null)));
	}

	/** An alarm as the push SDKs carry it: alarm id, DID, CID, time and device name. */
	static String alarmJson(String aid, String cid) {
		// Values are joined in without escaping, so aid and cid must not contain quotes or
		// backslashes.
		return "{\"aid\":\"" + aid + "\",\"d\":\"" + PANEL + "\",\"c\":\"" + cid
				+ "\",\"t\":\"2026.12.16.05.30.00\",\"n\":\"Alarm panel\"}";
	}

	/**
	 * The notification last posted under this id, or null if none was; alarm, running and push-SDK
	 * notifications all use id 32768 here, the XinGe case MaApplication.NOTIFICATION_APP_ID.
	 */
	static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return Shadows.shadowOf(nm).getNotification(id);
	}

	/** Checks the popup MaPopVideoActivity is started for the panel's alarm; returns the payload it carries. */
	static String popVideoAlarm(Intent popup, String action) {
		assertEquals(MaPopVideoActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals(PANEL, popup.getStringExtra("IT_DID"));
		// IT_DESTROY must be true, and IT_ACTION tells the payload kind: ACTION_ALARM_XML for the
		// own server's XML, ACTION_ALARM_JSON for the push SDKs' JSON.
		assertTrue(popup.getBooleanExtra("IT_DESTROY", false));
		assertEquals(action, popup.getStringExtra("IT_ACTION"));
		return popup.getStringExtra("IT_ALARM_INFO");
	}

	@Test
	@Config(application = OwnServerApp.class)
	public void ownServerAlarmPopsUpInRunningApp() throws Exception {
		ShadowApplication shadow = loginToDevices();
		// The push service must be run by hand from the intent the device tab started; until then
		// tripZone reaches no connection.
		runPushService(shadow.getNextStartedService());

		tripZone("1130");
		Intent popup = nextStarted(shadow);
		// The popup intent is only recorded, not built, so the showing dialog below is one the app
		// opened by itself; getLatestDialog gives the last one shown in the process.
		assertEquals(MaAlarmPopupActivity.class.getName(), popup.getComponent().getClassName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
	}

	@Test
	@Config(application = OwnServerApp.class)
	public void ownServerAlarmsWhenAppIsGone() throws Exception {
		ShadowApplication shadow = loginToDevices();
		runPushService(shadow.getNextStartedService());
		// Called after the push service runs, so the connection stays up while the process list
		// says the app is gone.
		appProcessGone();
		Application app = RuntimeEnvironment.getApplication();

		tripZone("3401");
		Notification n = null;
		// The notification is posted asynchronously after the alarm arrives, so it is polled for
		// up to 5 s like a started activity.
		for (int t = 0; t < 100 && n == null; t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			n = notification(32768);
		}
		// Title is the string for the alarm's CID followed by a space and the device name ("Alarm
		// panel").
		assertEquals(app.getString(R.string.alarm_3401) + " Alarm panel", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.alarm_battery1, String.valueOf(n.sound));

		tripZone("1130");
		// The same process state but CID 1130 gives a video popup instead of a notification,
		// carrying the device's XML with the CID as "STR,4|1130".
		assertTrue(popVideoAlarm(nextStarted(shadow), "ACTION_ALARM_XML").contains("<Cid>STR,4|1130</Cid>"));
	}

	@Test
	@Config(application = GeTuiApp.class)
	public void geTuiArmNotifiesWithItsSoundWhenAppIsGone() throws Exception {
		loginToDevices();
		appProcessGone();
		// The GeTui service is built and called directly, and the notification is read straight
		// after the call with no polling, so it has to be posted synchronously.
		GeTuiService service = Robolectric.buildService(GeTuiService.class).create().get();
		Application app = RuntimeEnvironment.getApplication();
		service.onReceiveMessageData(app, new com.igexin.sdk.message.GTTransmitMessage("app", "task1", "msg1",
				app.getPackageName(), "cid", alarmJson("g1", "3401").getBytes("UTF-8")));

		Notification n = notification(32768);
		assertEquals(app.getString(R.string.alarm_3401) + " Alarm panel", n.extras.getString(Notification.EXTRA_TITLE));
		// Through GeTui the same CID 3401 plays setting_push_high rather than the own server's
		// alarm_battery1.
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.setting_push_high, String.valueOf(n.sound));
	}

	@Test
	@Config(application = XinGeApp.class)
	public void xinGeDisarmReachesRunningApp() throws Exception {
		loginToDevices();
		new XinGeReceiver().onTextMessage(RuntimeEnvironment.getApplication(),
				new com.tencent.android.tpush.XGPushTextMessage(alarmJson("x1", "1401")));
		// One idle of the main looper is enough here: no polling follows before the notification
		// is read.
		ShadowLooper.idleMainLooper();

		Notification n = notification(MaApplication.NOTIFICATION_APP_ID);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alarm_1401) + " Alarm panel",
				n.extras.getString(Notification.EXTRA_TITLE));
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric's package manager reads the app's manifest, so this checks that
		// XinGeReceiver is the first receiver for the XinGe push action in the app's own package;
		// get(0) needs at least one.
		assertEquals(XinGeReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(new Intent(
				"com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
	}

	@Test
	@Config(application = JPushApp.class)
	public void jPushAlarmOpensPopupVideoWhenAppIsGone() throws Exception {
		ShadowApplication shadow = loginToDevices();
		appProcessGone();
		String json = alarmJson("j1", "1130");
		// The message goes out as an app broadcast, so it reaches whatever receiver the manifest
		// declares for this action.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(cn.jpush.android.api.JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_MESSAGE, json));

		// The JSON must arrive unchanged as IT_ALARM_INFO.
		assertEquals(json, popVideoAlarm(nextStarted(shadow), "ACTION_ALARM_JSON"));
	}

	@Test
	public void bootStartsPushServiceWithSavedSettings() throws Exception {
		ShadowApplication shadow = loginToDevices();
		Application app = RuntimeEnvironment.getApplication();
		// A restart: the polling the device tab set up and the service it started are gone.
		PollingUtils.stopPollingService(app, PushService.class, "");
		// Empty body: each call removes one started service intent until the queue is empty, so
		// only the service started from the boot path is found below.
		while (shadow.getNextStartedService() != null) { }

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the boot receiver, which is expected to schedule the alarm read on the next lines.
		ShadowLooper.idleMainLooper();
		org.robolectric.shadows.ShadowAlarmManager alarms = Shadows.shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Firing the earliest scheduled alarm sends its pending intent, which puts the push
		// service start in the queue that runPushService then reads.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		runPushService(shadow.getNextStartedService());

		tripZone("1130");
		// The in-app popup after the restart shows that the service started from boot reconnects
		// with the settings saved at login.
		assertEquals(MaAlarmPopupActivity.class.getName(), nextStarted(shadow).getComponent().getClassName());
	}

	@Test
	public void homeKeyLeavesRunningNotification() throws Exception {
		loginToDevices();
		Application app = RuntimeEnvironment.getApplication();
		// "reason" = "homekey" is the extra the platform sends with this action when Home is
		// pressed.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		ShadowLooper.idleMainLooper();

		Notification n = notification(32768);
		assertEquals(app.getString(R.string.all_running), n.extras.getString(Notification.EXTRA_TITLE));
		// FLAG_NO_CLEAR keeps the running notification from being cleared by the user.
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
	}

	/** An FCM data message as Firebase hands it to the app's messaging service. */
	static void deliverFcm(String aid, String cid) {
		// A new service instance per call, so duplicate alarm ids must be remembered outside the
		// instance for repeatedAlarmIdIsDropped to pass.
		com.google.FcmMessagingService service = Robolectric.buildService(com.google.FcmMessagingService.class).create().get();
		// Same keys as alarmJson apart from "t", which FCM messages here do not carry.
		service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("sender@fcm.googleapis.com")
				.addData("aid", aid).addData("d", PANEL).addData("c", cid).addData("n", "Alarm panel").build());
	}

	@Test
	public void fcmAlarmOpensPopupVideoWhenAppIsGone() throws Exception {
		ShadowApplication shadow = loginToDevices();
		appProcessGone();
		deliverFcm("f1", "1130");

		assertTrue(popVideoAlarm(nextStarted(shadow), "ACTION_ALARM_JSON").contains("\"c\":\"1130\""));

		Application app = RuntimeEnvironment.getApplication();
		// Checks that the manifest makes FcmMessagingService the first service for the Firebase
		// messaging action in the app's package.
		assertEquals(com.google.FcmMessagingService.class.getName(), app.getPackageManager().queryIntentServices(new Intent(
				"com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).get(0).serviceInfo.name);
		// Each later message replaces the notification under id 32768: CID 1401 gives
		// setting_push_quite, 3401 gives setting_push_high.
		deliverFcm("f4", "1401");
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.setting_push_quite, String.valueOf(notification(32768).sound));
		deliverFcm("f5", "3401");
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.setting_push_high, String.valueOf(notification(32768).sound));
	}

	@Test
	public void repeatedAlarmIdIsDropped() throws Exception {
		ShadowApplication shadow = loginToDevices();
		// The app is still running here, so an FCM alarm gives the in-app popup, not the video
		// popup.
		deliverFcm("f2", "1130");
		assertEquals(MaAlarmPopupActivity.class.getName(), nextStarted(shadow).getComponent().getClassName());

		// Same aid "f2" again: nothing may start within the 5 s nextStarted waits.
		deliverFcm("f2", "1130");
		assertNull(nextStarted(shadow));
		// A new aid with the same CID pops up again, so duplicates are keyed on the alarm id, not
		// the CID.
		deliverFcm("f3", "1130");
		assertEquals(MaAlarmPopupActivity.class.getName(), nextStarted(shadow).getComponent().getClassName());
	}
}
