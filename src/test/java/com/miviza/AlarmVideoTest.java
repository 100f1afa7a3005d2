package com.miviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;

import com.ixlalia.MaPopVideoActivity;
import com.ixlalia.PeerApp;
import com.ixlalia.R;
import com.view.RealView;

/** G2: the alarm live video and the push popup of a running app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class AlarmVideoTest {

	@Test
	public void alarmVideoPlaysChannelOneAndBackOpensTheTabs() throws Exception {
		// Robolectric's media player plays a sound only when told what the sound holds
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		LiveVideoTest.loginToDeviceList();
		MaAlarmVideoManageMultiDevActivity alarm = Robolectric.buildActivity(MaAlarmVideoManageMultiDevActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaAlarmVideoManageMultiDevActivity.class)
						.putExtra("IT_DID", LiveVideoTest.CAM).putExtra("IT_DESTROY", true)).setup().get();
		// channel 1 starts a second after the screen shows
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		PeerApp.idle(1000);
		assertTrue(((RealView) FishEyeTest.find(alarm.getWindow().getDecorView(), RealView.class)).isPlay());
		alarm.findViewById(R.id.btn_menu).performClick(); // silence
		alarm.findViewById(R.id.btn_back).performClick();
		Intent next = Shadows.shadowOf(alarm).getNextStartedActivity();
		assertEquals(MaMainTabActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The popup of a running app moves on to the main tabs at the camera's Login answer. */
	@Test
	public void pushPopupOfRunningAppOpensTheTabs() throws Exception {
		LiveVideoTest.loginToDeviceList();
		Activity popup = Robolectric.buildActivity(MaPopVideoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaPopVideoActivity.class)
						.putExtra("IT_DID", LiveVideoTest.CAM).putExtra("IT_DESTROY", true)
						.putExtra("IT_ACTION", "ACTION_ALARM_JSON")
						.putExtra("IT_ALARM_INFO", "{\"d\":\"" + LiveVideoTest.CAM + "\",\"c\":\"1130\",\"t\":\"2026-01-02 03:04:05\",\"n\":\"IP camera\"}"))
				.setup().get();
		Intent next = null;
		for (int t = 0; t < 60 && next == null; t++) {
			PeerApp.idle(50);
			next = Shadows.shadowOf(popup).getNextStartedActivity();
		}
		assertEquals(MaMainTabActivity.class.getName(), next.getComponent().getClassName());
	}
}
