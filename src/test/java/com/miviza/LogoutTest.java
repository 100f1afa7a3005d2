package com.miviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixlalia.MaApplication;
import com.ixlalia.MaSplashActivity;
import com.ixlalia.PeerApp;
import com.ixlalia.R;
import com.service.PushService;

/** A6: quit on the help tab logs the FCM session out at the server and stops push. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class LogoutTest {

	@Test
	public void quitFromHelpTabLogsOutAndStopsPush() throws Exception {
		quitAfterLogin(false, 5000);
		assertTrue(PeerApp.peer.pushTokenDids("fcm-token-1").isEmpty());
		assertFalse(MaApplication.isAppLogin());
		android.app.Application app = RuntimeEnvironment.getApplication();
		assertEquals(PushService.class.getName(), Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());

		while (Shadows.shadowOf(app).getNextStartedActivity() != null) { }
		Robolectric.buildActivity(MaSplashActivity.class).setup();
		Intent next = CloudLoginTest.waitForStart(1000);
		assertEquals(MaMultilLoginActivity.class.getName(), next.getComponent().getClassName());

		// the account kept at login is offered in the drop-down, with its delete icon
		MaMultilLoginActivity login = Robolectric.buildActivity(MaMultilLoginActivity.class, next).setup().get();
		login.findViewById(R.id.iv_spinner).performClick();
		ListView accounts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_account);
		View row = PeerApp.shownRow(accounts, 0);
		assertEquals("demo@example.com", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(row.findViewById(R.id.iv_delete).isShown());
	}

	/**
	 * Cloud login with an FCM token (kept as FcmPush keeps the one Firebase hands out), then quit
	 * and confirm on the help tab (with the server gone if asked); waits up to ms for the help
	 * screen to finish.
	 */
	static void quitAfterLogin(boolean serverGone, long ms) throws Exception {
		MaApplication.saveFcmToken("fcm-token-1");
		MaMultilLoginActivity login = Robolectric.buildActivity(MaMultilLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_name)).setText("demo@example.com");
		((EditText) login.findViewById(R.id.edt_psw)).setText("demo1234");
		login.findViewById(R.id.btn_login).performClick();
		Intent tabs = CloudLoginTest.waitForStart(5000);
		assertEquals(3, PeerApp.peer.pushTokenDids("fcm-token-1").size());

		MaMainTabActivity host = Robolectric.buildActivity(MaMainTabActivity.class, tabs).setup().get();
		Activity help = tab(host, "Help");
		if (serverGone) {
			PeerApp.peer.stop();
		}
		PeerApp.assertShown(help.findViewById(R.id.layout_quit));
		help.findViewById(R.id.layout_quit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
		for (long t = 0; t < ms && !help.isFinishing(); t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(help.isFinishing()); // on a device the tab host finishes with it
	}

	/** Robolectric's TabHost starts no tab content: start the tab's activity from the intent the host gave it. */
	static Activity tab(MaMainTabActivity host, String tag) throws Exception {
		TabHost.TabSpec spec = Shadows.shadowOf((TabHost) host.findViewById(R.id.tabhost)).getSpecByTag(tag);
		Intent intent = Shadows.shadowOf(spec).getContentAsIntent();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}
}
