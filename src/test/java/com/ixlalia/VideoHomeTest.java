/*
 * Tests the video home reached through SingleLoginTest.loginSaved when the app runs as version
 * type 2. home logs in with a saved account, asserts that the video home opens and builds it; each
 * test starts from there. The tests arm the device and use the live view's snapshot, recording and
 * talkback. They also save and dial an emergency contact, walk the settings hub with its infrared
 * and camera setup, and follow the ongoing notification back to the home. Most steps idle or wait
 * on CloudLoginTest.waitForStart before asserting.
 */
package com.ixlalia;

import com.miviza.CloudLoginTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;

/** J3 (v2): the video home after the single-device login, its live views and its settings hub. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VideoHomeTest.V2App.class)
public class VideoHomeTest {

	/** The app run as version type 2. */
	public static class V2App extends PeerApp {
		@Override
		protected int versionType() {
			// This variant's login leads to MaIndexVideoActivity, as home asserts, rather than to
			// the panel home.
			return MaApplication.VERSION_KOREA;
		}
	}


	static MaIndexVideoActivity home() throws Exception {
		Intent it = SingleLoginTest.loginSaved("MEIA-100003-SMHUB", "admin", "333333");
		assertEquals(MaIndexVideoActivity.class.getName(), it.getComponent().getClassName());
		MaIndexVideoActivity home = Robolectric.buildActivity(MaIndexVideoActivity.class, it).setup().get();
		// Idling 300 ms after setup lets the home's first replies arrive before tests read its
		// views.
		PeerApp.idle(300);
		return home;
	}

	static int count(String dir, String suffix) {
		// A missing or unreadable directory makes listFiles return null, which counts as 0 files.
		java.io.File[] files = new java.io.File(dir).listFiles();
		int n = 0;
		for (int i = 0; files != null && i < files.length; i++) {
			n += files[i].getName().endsWith(suffix) ? 1 : 0;
		}
		return n;
	}

	/** The home arms the device, then its live view takes a snapshot and a recording and switches to the quad view. */
	@Test
	public void homeArmsAndShowsLiveVideo() throws Exception {
		MaIndexVideoActivity home = home();
		String armed = IndexHomeTest.text(R.string.index_status) + IndexHomeTest.text(R.string.all_system_arm);
		// After btn_leaveDefense, the status must read the index_status label followed by
		// all_system_arm.
		assertEquals(armed, IndexHomeTest.after(home, R.id.btn_leaveDefense, armed));

		PeerApp.assertShown(home.findViewById(R.id.layout_module_real));
		home.findViewById(R.id.layout_module_real).performClick();
		PeerApp.idle(1500);
		PeerApp.assertShown(home.findViewById(R.id.layout_shot));
		home.findViewById(R.id.layout_shot).performClick();
		PeerApp.assertShown(home.findViewById(R.id.layout_record));
		home.findViewById(R.id.layout_record).performClick();
		PeerApp.idle(200);
		// Record is clicked twice, with idles in between, to start and then stop recording, so
		// exactly one .264 file must exist next to the single .jpg snapshot.
		home.findViewById(R.id.layout_record).performClick();
		PeerApp.idle(200);
		assertEquals(1, count(MaApplication.getPicPath(), ".jpg"));
		assertEquals(1, count(MaApplication.getLocalVideoPath(), ".264"));
		// Toasts are reset so the poll below cannot match a talkback toast from earlier.
		org.robolectric.shadows.ShadowToast.reset();
		PeerApp.assertShown(home.findViewById(R.id.layout_talkback));
		home.findViewById(R.id.layout_talkback).performClick();
		String on = IndexHomeTest.text(R.string.talkback_open_success);
		// Waits up to 100 idles of 50 ms for the talkback_open_success toast.
		for (int t = 0; t < 100 && !on.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); t++) {
			PeerApp.idle(50);
		}
		assertEquals(on, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.btn_mode).performClick();
		PeerApp.idle(300);
		// btn_mode must swap the multi-view fragment into layout_fragment; back must then return
		// the main frame to MaIndexFragment.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layout_fragment) instanceof MaRealIndexMultiFragMent);
		home.findViewById(R.id.btn_back).performClick();
		PeerApp.idle(300);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layout_index_video_main_fragment) instanceof MaIndexFragment);
	}

	/** An emergency contact saved from the call list is then dialled from it. */
	@Test
	public void emergencyContactIsSavedAndCalled() throws Exception {
		MaIndexVideoActivity home = home();
		home.findViewById(R.id.layout_module_real).performClick();
		PeerApp.idle(300);
		PeerApp.assertShown(home.findViewById(R.id.layout_call));
		home.findViewById(R.id.layout_call).performClick();
		// Row 2 of the call list must be visible as laid out before its adapter-built view is
		// clicked.
		PeerApp.assertShown(PeerApp.shownRow((android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_list), 2).findViewById(R.id.layout_tel));
		contactRow(2).findViewById(R.id.layout_tel).performClick();
		android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) edit.findViewById(R.id.edt_name)).setText("Neighbour");
		((android.widget.EditText) edit.findViewById(R.id.edt_tel)).setText("5550100");
		edit.findViewById(R.id.btn_save).performClick();
		// contactRow builds the row again, so this second click sees the saved contact and dials
		// it.
		contactRow(2).findViewById(R.id.layout_tel).performClick();
		Intent call = CloudLoginTest.waitForStart(100);
		// With a number saved, the row's tel area starts an ACTION_CALL to tel:5550100.
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:5550100", call.getDataString());
	}

	static android.view.View contactRow(int i) {
		// Builds row i of lv_list in the latest dialog through its adapter, as a new view on each
		// call.
		android.widget.ListView list = (android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
		return list.getAdapter().getView(i, null, list);
	}

	/** Door bell and settings hub: infrared switch stored on the device, IPC one-key config, back home. */
	@Test
	public void settingsHubSetsInfraredAndConfiguresCameras() throws Exception {
		MaIndexVideoActivity home = home();
		PeerApp.assertShown(home.findViewById(R.id.layout_module_doorbell));
		home.findViewById(R.id.layout_module_doorbell).performClick();
		MaDoorBellActivity bell = Robolectric.buildActivity(MaDoorBellActivity.class, CloudLoginTest.waitForStart(100)).setup().get();
		bell.findViewById(R.id.btn_talkBack).performClick();
		bell.findViewById(R.id.btn_back).performClick();
		// Back from the door bell screen must finish it, leaving the home in front for the
		// settings button.
		assertTrue(bell.isFinishing());
		home.findViewById(R.id.btn_setting).performClick();
		MaSettingKeroaActivity hub = Robolectric.buildActivity(MaSettingKeroaActivity.class, CloudLoginTest.waitForStart(100)).setup().get();
		// rows and opens are parallel arrays: each settings row must start the class at the same
		// index.
		int[] rows = {R.id.layout_alarmLog, R.id.layout_net, R.id.layout_alarm};
		Class<?>[] opens = {MaLogMainTabActivity.class, MaSettingNetActivity.class, com.miviza.SettingPanelActivity.class};
		for (int i = 0; i < rows.length; i++) {
			PeerApp.assertShown(hub.findViewById(rows[i]));
			hub.findViewById(rows[i]).performClick();
			assertEquals(opens[i].getName(), CloudLoginTest.waitForStart(100).getComponent().getClassName());
		}

		PeerApp.assertShown(hub.findViewById(R.id.layout_infraredSetting));
		hub.findViewById(R.id.layout_infraredSetting).performClick();
		MaInfraredSettingActivity ir = Robolectric.buildActivity(MaInfraredSettingActivity.class, CloudLoginTest.waitForStart(100)).setup().get();
		PeerApp.idle(300);
		com.android.SlipButton on = (com.android.SlipButton) ir.findViewById(R.id.sbtn_infraredEnable);
		assertFalse(on.isSelect());
		// onTouch is called directly, with a down at x 1 and an up at x 1000, to switch infrared
		// on.
		on.onTouch(on, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		on.onTouch(on, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1000, 1, 0));
		PeerApp.idle(300);
		assertEquals(IndexHomeTest.text(R.string.all_ctrl_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// A second screen built from a fresh intent must read the switch back as selected, so the
		// state was stored and not just held by the first screen.
		MaInfraredSettingActivity again = Robolectric.buildActivity(MaInfraredSettingActivity.class,
				new Intent(hub, MaInfraredSettingActivity.class)).setup().get();
		PeerApp.idle(300);
		assertTrue(((com.android.SlipButton) again.findViewById(R.id.sbtn_infraredEnable)).isSelect());

		PeerApp.assertShown(hub.findViewById(R.id.layout_ipcOneKeyConfig));
		hub.findViewById(R.id.layout_ipcOneKeyConfig).performClick();
		MaIpcOneKeyConfigActivity config = Robolectric.buildActivity(MaIpcOneKeyConfigActivity.class, CloudLoginTest.waitForStart(100)).setup().get();
		// The toast is reset so the assert below can only match the one-key config's reply.
		org.robolectric.shadows.ShadowToast.reset();
		config.findViewById(R.id.btn_config).performClick();
		PeerApp.idle(300);
		assertEquals(IndexHomeTest.text(R.string.all_ctrl_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		hub.findViewById(R.id.btn_back).performClick();
		// Back from the settings hub must start the video home again.
		assertEquals(MaIndexVideoActivity.class.getName(), CloudLoginTest.waitForStart(100).getComponent().getClassName());
	}

	/** The home's ongoing notification leads back to it; with the home gone it logs in again with the saved account. */
	@Test
	public void ongoingNotificationReturnsOrLogsInAgain() throws Exception {
		home();
		android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// The content intent of notification 32768 is unwrapped to the intent it would launch.
		Intent link = org.robolectric.Shadows.shadowOf(org.robolectric.Shadows.shadowOf(nm).getNotification(32768).contentIntent).getSavedIntent();
		Robolectric.buildActivity(MaLoginActivity.class, link).setup();
		// While the home exists, the login screen given that intent forwards straight to the video
		// home.
		assertEquals(MaIndexVideoActivity.class.getName(), CloudLoginTest.waitForStart(100).getComponent().getClassName());

		// Clearing the index context makes the home count as gone, so the login must run again
		// with the saved account.
		MaApplication.setIndexActivityContext(null);
		Robolectric.buildActivity(MaLoginActivity.class, link).setup();
		Intent again = CloudLoginTest.waitForStart(5000);
		assertEquals(MaIndexVideoActivity.class.getName(), again.getComponent().getClassName());
		// The relogin intent must carry PUSH_LOGIN_TYPE 3; 0 is only the default used when the
		// extra is absent.
		assertEquals(3, again.getIntExtra("PUSH_LOGIN_TYPE", 0));
	}
}
