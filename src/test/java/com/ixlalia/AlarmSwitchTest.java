/*
 * Logs in through the multi-login screen, then opens the push switch screen from the help screen.
 * It checks that sliding the switch off and back on changes both the push flag the peer holds for
 * the account and the stored SP_ALARM_SWITCH preference. Every wait here sleeps 50 ms and then
 * idles the main looper, up to 100 times (about 5 s). This gives the app's own threads time while
 * the main-looper work they post gets run.
 */
package com.ixlalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.miviza.MaHelpActivity;
import com.miviza.MaMultilLoginActivity;

/** A6: the push switch (opened from the help tab) saves its state and syncs PushEn to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class AlarmSwitchTest {

	@Test
	public void switchSyncsPushEnableToServer() throws Exception {
		MaMultilLoginActivity login = Robolectric.buildActivity(MaMultilLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_name)).setText("demo@example.com");
		((EditText) login.findViewById(R.id.edt_psw)).setText("demo1234");
		login.findViewById(R.id.btn_login).performClick();
		// The loop stops when the login screen finishes. A timeout does not fail here; the
		// push-flag assertion below does.
		for (int t = 0; t < 100 && !login.isFinishing(); t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Boolean.TRUE, PeerApp.peer.pushEnabled("demo@example.com"));
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// Drains every activity the login started, so the next getNextStartedActivity returns the
		// one started by the push switch row.
		while (app.getNextStartedActivity() != null) { }
		MaHelpActivity help = Robolectric.buildActivity(MaHelpActivity.class).setup().get();
		PeerApp.assertShown(help.findViewById(R.id.layout_push_switch));
		help.findViewById(R.id.layout_push_switch).performClick();
		Intent next = app.getNextStartedActivity();
		MaAlarmSwitchActivity screen = Robolectric.buildActivity(MaAlarmSwitchActivity.class, next).setup().get();
		View slip = screen.findViewById(R.id.sbtn_alarmSwitch);

		// The test expects a drop at x 0 to leave the switch off and a drop at x 10000 to leave it
		// on.
		slide(slip, 0);
		assertEquals(Boolean.FALSE, serverPushEn(Boolean.FALSE));
		assertFalse(screen.getSharedPreferences(screen.getPackageName(), Context.MODE_PRIVATE)
				.getBoolean(MaApplication.SP_ALARM_SWITCH, true));
		slide(slip, 10000);
		assertEquals(Boolean.TRUE, serverPushEn(Boolean.TRUE));
	}

	/** Drags the switch's thumb from its left edge to x. */
	static void slide(View slip, float x) {
		slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		slip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 0, 0));
	}

	/**
	 * Polls until the peer's flag for the account equals wanted, or about 5 s pass, then returns
	 * the flag as it stands. A timeout therefore shows up as a mismatch in the caller's
	 * assertEquals, and a null flag never equals wanted.
	 */
	static Boolean serverPushEn(Boolean wanted) throws InterruptedException {
		for (int t = 0; t < 100 && !wanted.equals(PeerApp.peer.pushEnabled("demo@example.com")); t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return PeerApp.peer.pushEnabled("demo@example.com");
	}
}
