/*
 * Runs the app as version type VERSION_KOREA and checks that turning off one alarm event code in
 * the settings stops that code's alarm dialog. The alarm helper broadcasts an alarm XML that the
 * peer builds for a fixed device and the given code, idles the main looper, and returns the title
 * of the dialog on screen. The test first sees the dialog for code 1137. It then goes from the
 * alarm settings list to the event list and the single-event screen, taps the row's switch, saves,
 * and expects no dialog.
 */
package com.ixlalia;

import com.miviza.CloudLoginTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import standin.peer.Peer;

/** E3 (v2): the per-CID alarm filter is kept in table_alarm_event_setting and the alarm handling honours it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AlarmEventFilterTest.V2App.class)
public class AlarmEventFilterTest {

	/** The app run as version type 2 (Korea). */
	public static class V2App extends PeerApp {
		@Override
		protected int versionType() {
			return MaApplication.VERSION_KOREA;
		}
	}

	/** The alarm dialog's text after the panel's alarm of this CID reaches the running app, or null if none shows. */
	static String alarm(String cid) {
		// The shadow is reset so getLatestDialog cannot return a dialog left by an earlier alarm.
		// Without the reset, a filtered code's null result could be hidden by an old dialog.
		ShadowDialog.reset();
		Peer peer = PeerApp.peer;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MaApplication.ACTION_ALARM_XML)
				.putExtra(MaApplication.IT_ALARM_INFO, peer.alarmXml("MEIA-100003-SMHUB", cid, 2)));
		// The broadcast is delivered on the main looper, so the looper must be idled before the
		// dialog is read.
		ShadowLooper.idleMainLooper();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that exists but is no longer showing counts as no alarm, the same as no dialog.
		return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void disabledCidRaisesNoAlarm() throws Exception {
		// Any media source the app prepares gets a 500 ms duration and no preparation delay, so
		// playback can start under Robolectric.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
		SingleLoginTest.loginSaved("MEIA-100003-SMHUB", "admin", "333333");
		MaSettingAlarmActivity settings = Robolectric.buildActivity(MaSettingAlarmActivity.class).setup().get();
		((ListView) settings.findViewById(R.id.lv_setting_system)).performItemClick(null, 1, 1);
		MaSettingAlarmEventActivity events = Robolectric.buildActivity(MaSettingAlarmEventActivity.class, CloudLoginTest.waitForStart(100)).setup().get();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alarm_1137), alarm("1137"));

		((ListView) events.findViewById(R.id.lv_setting_system)).performItemClick(null, 0, 0); // 1137, tamper
		MaSettingAlarmEventSingleActivity single = Robolectric.buildActivity(MaSettingAlarmEventSingleActivity.class, CloudLoginTest.waitForStart(100)).setup().get();
		ListView rows = (ListView) single.findViewById(R.id.lv_setting_system);
		// The row's view is built straight from the adapter. Its switch then gets a down and an up
		// at the same point (1,1), and the test expects that tap to turn code 1137 off.
		android.view.View slip = rows.getAdapter().getView(0, null, rows).findViewById(R.id.sbtn_zone_bypass);
		slip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		slip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0)); // slid to off
		single.findViewById(R.id.btn_save).performClick();
		assertNull(alarm("1137"));
	}
}
