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
	static final String PANEL = "MEIA-100001-PANEL";

	public static class OwnServerApp extends PeerApp {
		@Override
		protected int pushMode() {
			return PUSH_MODE_MEIAN;
		}
	}

	/** Robolectric plays no audio: every sound the app plays is taken as a short playable one. */
	@Before
	public void playableSounds() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** Logs in with the seeded account and opens the device tab, which sets up the push service. */
	static ShadowApplication loginToDevices() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		MaMultilLoginActivity login = Robolectric.buildActivity(MaMultilLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_name)).setText("demo@example.com");
		((EditText) login.findViewById(R.id.edt_psw)).setText("demo1234");
		login.findViewById(R.id.btn_login).performClick();
		ShadowApplication shadow = Shadows.shadowOf(app);
		Intent next = null;
		for (int t = 0; t < 100 && next == null; t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = shadow.getNextStartedActivity();
		}
		assertEquals(MaMainTabActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(MaMainTabActivity.class, next).setup();
		Robolectric.buildActivity(MaDeviceActivity.class, new Intent(app, MaDeviceActivity.class).putExtra("admin", (String) null)).setup();
		while (shadow.getNextStartedActivity() != null) { }
		return shadow;
	}

	/** The push service as Android runs it for the intent the app (or its polling) starts it with. */
	static void runPushService(Intent intent) throws InterruptedException {
		assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
	}

	/** The panel's zone 3 trips until the push server reaches the app's push connection. */
	static void tripZone(String cid) throws InterruptedException {
		int reached = 0;
		for (int t = 0; t < 100 && reached == 0; t++) {
			Thread.sleep(50);
			reached = PeerApp.peer.raiseAlarm(PANEL, cid, 3);
		}
		assertEquals(1, reached);
	}

	/** The next activity the app starts, polled while the main looper runs. */
	static Intent nextStarted(ShadowApplication shadow) throws InterruptedException {
		Intent next = null;
		for (int t = 0; t < 100 && next == null; t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = shadow.getNextStartedActivity();
		}
		return next;
	}

	@Test
	@Config(application = OwnServerApp.class)
	public void ownServerAlarmPopsUpInRunningApp() throws Exception {
		ShadowApplication shadow = loginToDevices();
		runPushService(shadow.getNextStartedService());

		tripZone("1130");
		Intent popup = nextStarted(shadow);
		assertEquals(MaAlarmPopupActivity.class.getName(), popup.getComponent().getClassName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
	}
}
