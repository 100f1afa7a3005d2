/*
 * Tests the home screen reached by a saved single-device login under V0App. It covers the status
 * line, each module row's target, the arm, stay, disarm and clear commands, and the settings hub
 * for a video device and for a panel. It also covers the device list after the app goes to the
 * background and back, and a notification link while the home is open. Each next screen is found
 * by waiting for the next started intent and building it with Robolectric. Status changes are
 * polled by sleeping and idling the main looper.
 */
package com.ixlalia;

import com.miviza.CloudLoginTest;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.miviza.MaReplayTimeSeekActivity;

/** J2 (v0): the panel home after the single-device login, its modules and its settings hub. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SingleLoginTest.V0App.class)
public class IndexHomeTest {

	/**
	 * Reads a string resource through the running application; the expected status lines are built
	 * from these parts.
	 */
	static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	@Test
	public void homeShowsStateAndOpensModules() throws Exception {
		// loginSaved returns the intent the login started, and the test expects it to target the
		// home screen.
		Intent it = SingleLoginTest.loginSaved("MEIA-100003-SMHUB", "admin", "333333");
		assertEquals(MaIndexActivity.class.getName(), it.getComponent().getClassName());
		MaIndexActivity home = Robolectric.buildActivity(MaIndexActivity.class, it).setup().get();
		TextView status = (TextView) home.findViewById(R.id.tv_status);
		// Status is the prefix string followed by the state; right after login it is expected to
		// read disarmed.
		assertEquals(text(R.string.index_status) + text(R.string.all_system_disarm), status.getText().toString());

		ListView modules = (ListView) home.findViewById(R.id.lv_module);
		java.util.List<Class<? extends android.app.Activity>> opens = java.util.Arrays.asList(MaRealActivity.class,
				MaReplayTimeSeekActivity.class, MaImageGridViewActivity.class, MaDeviceConfigActivity.class, MaSettingEavsActivity.class);
		// The row count must equal the number of targets, so an added or removed module fails here
		// instead of clicking the wrong row.
		assertEquals(opens.size(), modules.getAdapter().getCount());
		for (int i = 0; i < opens.size(); i++) {
			// Each click is matched to the next started intent, and its target is set up so that
			// its creation runs as on a device.
			modules.performItemClick(null, i, i);
			Intent next = CloudLoginTest.waitForStart(100);
			assertEquals(opens.get(i).getName(), next.getComponent().getClassName());
			Robolectric.buildActivity(opens.get(i), next).setup();
		}
	}

	/** Status text after each command, polled until it reads {@code expected}. */
	static String after(android.app.Activity screen, int button, String expected) throws InterruptedException {
		// Clicks first, then polls up to 60 times at 50 ms (about 3 s). It returns whatever the
		// status reads at the end, so a timeout shows in the caller's assertEquals.
		screen.findViewById(button).performClick();
		TextView status = (TextView) screen.findViewById(R.id.tv_status);
		for (int t = 0; t < 60 && !status.getText().toString().equals(expected); t++) {
			Thread.sleep(50);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
		return status.getText().toString();
	}

	@Test
	public void armStayDisarmAndClearShowTheState() throws Exception {
		MaIndexActivity home = Robolectric.buildActivity(MaIndexActivity.class,
				SingleLoginTest.loginSaved("MEIA-100003-SMHUB", "admin", "333333")).setup().get();
		String armed = text(R.string.index_status) + text(R.string.all_system_arm);
		String stay = text(R.string.index_status) + text(R.string.all_system_stay);
		String disarmed = text(R.string.index_status) + text(R.string.all_system_disarm);
		// Order matters, because each command starts from the state the previous one left;
		// clearing the alarm is expected to keep the disarmed text.
		assertEquals(armed, after(home, R.id.btn_leaveDefense, armed));
		assertEquals(stay, after(home, R.id.btn_stayDefense, stay));
		assertEquals(disarmed, after(home, R.id.btn_cancelDefense, disarmed));
		assertEquals(disarmed, after(home, R.id.btn_clearAlarm, disarmed));
		// The net manager singleton is expected to report device status 1 after the last two
		// commands.
		assertEquals(1, com.seldeto.manage.NetManageAll.getSingleton().getDevStatus());
	}

	/** The settings hub of a device with video (DevType 0): logs, network, alarm settings, push switch, quit, back home. */
	@Test
	public void settingsHubOpensItsScreens() throws Exception {
		// The home is set up only so that the login's device state is in place; the hub is then
		// built from a plain intent.
		Robolectric.buildActivity(MaIndexActivity.class, SingleLoginTest.loginSaved("MEIA-100003-SMHUB", "admin", "333333")).setup();
		MaSettingEavsActivity hub = Robolectric.buildActivity(MaSettingEavsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaSettingEavsActivity.class)).setup().get();
		// For this device the Wi-Fi row is hidden, while the panel test below expects it shown.
		assertEquals(android.view.View.GONE, hub.findViewById(R.id.layout_wifi).getVisibility());
		// rows and opens are parallel arrays: row i must start opens[i], and the back button ends
		// at the home.
		int[] rows = {R.id.layout_alarmLog, R.id.layout_net, R.id.layout_alarm, R.id.btn_back};
		Class<?>[] opens = {MaLogMainTabActivity.class, MaSettingNetActivity.class, MaSettingAlarmActivity.class, MaIndexActivity.class};
		for (int i = 0; i < rows.length; i++) {
			PeerApp.assertShown(hub.findViewById(rows[i]));
			hub.findViewById(rows[i]).performClick();
			assertEquals(opens[i].getName(), CloudLoginTest.waitForStart(100).getComponent().getClassName());
		}

		com.android.SlipButton push = (com.android.SlipButton) hub.findViewById(R.id.sbtn_alarmSwitch);
		boolean was = MaApplication.isAlarm();
		// The up position is chosen from the current isAlarm() value so the slide always goes the
		// other way. For example, if was is true the up lands at x 0 and isAlarm() must then read
		// false.
		push.onTouch(push, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		push.onTouch(push, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, was ? 0 : 1000, 1, 0));
		assertEquals(!was, MaApplication.isAlarm());

		PeerApp.assertShown(hub.findViewById(R.id.layout_quit));
		// Quit does not leave at once; it shows an AlertDialog, whose message is checked.
		hub.findViewById(R.id.layout_quit).performClick();
		assertEquals(text(R.string.all_decided_to_quit), org.robolectric.Shadows.shadowOf(
				(android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	/** An alarm panel (DevType 2): its own modules, and its hub opens the panel's network (its seeded address) and Wi-Fi screens. */
	@Test
	public void panelHubOpensPanelNetworkScreens() throws Exception {
		// A different seeded device with its own module list and targets.
		MaIndexActivity home = Robolectric.buildActivity(MaIndexActivity.class,
				SingleLoginTest.loginSaved("MEIA-100001-PANEL", "admin", "111111")).setup().get();
		ListView modules = (ListView) home.findViewById(R.id.lv_module);
		Class<?>[] opens = {com.miledor.SettingWirelessDeviceConfigActivity.class, MaLogAlarmActivity.class,
				com.miledor.SettingGesturePasswordActivity.class, MaSettingEavsActivity.class};
		assertEquals(opens.length, modules.getAdapter().getCount());
		for (int i = 0; i < opens.length; i++) {
			modules.performItemClick(null, i, i);
			assertEquals(opens[i].getName(), CloudLoginTest.waitForStart(100).getComponent().getClassName());
		}
		MaSettingEavsActivity hub = Robolectric.buildActivity(MaSettingEavsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaSettingEavsActivity.class)).setup().get();
		PeerApp.assertShown(hub.findViewById(R.id.layout_net));
		hub.findViewById(R.id.layout_net).performClick();
		Intent net = CloudLoginTest.waitForStart(100);
		assertEquals(com.miledor.SettingDeviceNetworkActivity.class.getName(), net.getComponent().getClassName());
		// The expected rows as label=value pairs, each ending in ';'. It is also passed to rows,
		// which the test expects to return the same text.
		String seeded = "DHCP=off;IP address=192.168.1.10;Subnet mask=255.255.255.0;Gateway=192.168.1.1;Primary DNS=192.168.1.1;"
				+ "Secondary DNS=8.8.8.8;MAC address=00-1a-2b-3c-4d-01;";
		assertEquals(seeded, com.miledor.PanelSettingsTest.rows(Robolectric.buildActivity(com.miledor.SettingDeviceNetworkActivity.class, net)
				.setup().get(), R.id.lv_setting_system, seeded));
		PeerApp.assertShown(hub.findViewById(R.id.layout_wifi));
		hub.findViewById(R.id.layout_wifi).performClick();
		assertEquals(com.miledor.SettingDeviceWifiActivity.class.getName(), CloudLoginTest.waitForStart(100).getComponent().getClassName());
	}

	/**
	 * Replaces the process list that the ActivityManager shadow reports with one entry for this
	 * app, marked foreground or cached. Code that checks the app's importance then sees it in
	 * front or in the background.
	 */
	static void foreground(boolean front) {
		android.app.ActivityManager.RunningAppProcessInfo app = new android.app.ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
		app.importance = front ? android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		org.robolectric.Shadows.shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(app));
	}

	/** Back from the background the single-device login's device is in the list again (smart devices open on it). */
	@Test
	public void deviceIsBackAfterBackground() throws Exception {
		org.robolectric.android.controller.ActivityController<MaIndexActivity> home = Robolectric.buildActivity(MaIndexActivity.class,
				SingleLoginTest.loginSaved("MEIA-100003-SMHUB", "admin", "333333")).setup();
		// The app is marked background before pause and stop, and the test expects the video
		// device list to be empty afterwards.
		foreground(false);
		home.pause().stop();
		assertEquals(0, com.seldeto.manage.NetManageAll.getSingleton().getVideoListSize());
		// It is marked foreground again before restart, start and resume bring the home back.
		foreground(true);
		home.restart().start().resume();
		((ListView) home.get().findViewById(R.id.lv_module)).performItemClick(null, 3, 3);
		Robolectric.buildActivity(MaDeviceConfigActivity.class, CloudLoginTest.waitForStart(100)).setup();
		assertEquals("MEIA-100003-SMHUB", com.seldeto.manage.NetManageAll.getSingleton().getP2pDevInfo(0).getDid());
	}

	/** An alarm notification's link while the home is open goes straight back to it, without a new login. */
	@Test
	public void notificationLinkReturnsToOpenHome() throws Exception {
		Robolectric.buildActivity(MaIndexActivity.class, SingleLoginTest.loginSaved("MEIA-100003-SMHUB", "admin", "333333")).setup();
		// The home is already open while a VIEW intent carrying the auto action URI reaches the
		// login screen.
		Robolectric.buildActivity(MaLoginActivity.class, new Intent(Intent.ACTION_VIEW,
				android.net.Uri.parse("smartmonitor://com.ixlalia.MaLoginActivity?action=auto"))).setup();
		Intent back = CloudLoginTest.waitForStart(100);
		assertEquals(MaIndexActivity.class.getName(), back.getComponent().getClassName());
		// A missing extra reads as 0, so this fails unless the intent back to the home carries
		// PUSH_LOGIN_TYPE 1.
		assertEquals(1, back.getIntExtra("PUSH_LOGIN_TYPE", 0));
	}
}
