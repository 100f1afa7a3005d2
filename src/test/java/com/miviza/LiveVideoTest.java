package com.miviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlalia.MaApplication;
import com.ixlalia.PeerApp;
import com.ixlalia.R;
import com.view.RealView;

import java.io.File;

/** G1: live video of the camera's channel from the device list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class LiveVideoTest {
	static final String CAM = "MEIA-100002-IPCAM";

	/** Logs the seeded account in and waits until the device list shows the devices online. */
	static void loginToDeviceList() throws InterruptedException {
		CloudLoginTest.login("demo@example.com", "demo1234");
		Intent next = CloudLoginTest.waitForStart(5000);
		Robolectric.buildActivity(MaMainTabActivity.class, next).setup();
		MaDeviceActivity devices = Robolectric.buildActivity(MaDeviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaDeviceActivity.class)).setup().get();
		String expected = "Alarm panel=Disarmed;IP camera=Disarmed;Smart-home hub=Disarmed;";
		assertEquals(expected, CloudLoginTest.deviceRows(devices, expected));
	}


	static int count(String dir, String suffix) {
		File[] files = new File(dir).listFiles();
		int n = 0;
		for (int i = 0; files != null && i < files.length; i++) {
			n += files[i].getName().endsWith(suffix) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void cameraPlaysAndTakesSnapshotAndRecording() throws Exception {
		loginToDeviceList();
		MaVideoManageMultiDevActivity video = Robolectric.buildActivity(MaVideoManageMultiDevActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaVideoManageMultiDevActivity.class).putExtra("IT_DID", CAM))
				.setup().get();
		PeerApp.idle(1000);
		// its one channel starts on its own, as the channel selected in the single view does
		assertTrue(((RealView) shownRealView(video.getWindow().getDecorView())).isPlay());
		video.findViewById(R.id.btn_play).performClick();
		PeerApp.idle(1500);
		video.findViewById(R.id.btn_pic_screen).performClick();
		video.findViewById(R.id.btn_playback).performClick();
		PeerApp.idle(200);
		assertEquals(1, count(MaApplication.getPicPath(), ".jpg"));
		assertEquals(1, count(MaApplication.getLocalVideoPath(), ".264"));

		// listen, then talk back (which takes the sound from the live view)
		video.findViewById(R.id.btn_audio).performClick();
		assertEquals(video.getString(R.string.video_close_video),
				((TextView) video.findViewById(R.id.tv_ctrl_open_audio)).getText().toString());
		video.findViewById(R.id.btn_talk).performClick();
		PeerApp.idle(200);
		assertEquals(View.VISIBLE, video.findViewById(R.id.ll_talkback).getVisibility());
		// PTZ: the speed bar replaces the tabs
		video.findViewById(R.id.btn_mode_ptz).performClick();
		assertEquals(View.VISIBLE, video.findViewById(R.id.layout_ptz_time).getVisibility());
		assertEquals(View.GONE, video.findViewById(R.id.tab_ctrl).getVisibility());
		// a swipe to the left reaches the camera: action 1 (PTZ is mirrored by default), step 20 % of the top
		View real = shownRealView(video.getWindow().getDecorView());
		long t = SystemClock.uptimeMillis();
		real.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 90, 0));
		real.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160, 90, 0));
		real.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 90, 0));
		PeerApp.idle(500);
		assertEquals("S32,0,255|1", PeerApp.peer.stored(CAM, "Ptz", "Action"));
		assertEquals("S32,0,65535|1000", PeerApp.peer.stored(CAM, "Ptz", "Step"));
		assertEquals("S32,0,64|0", PeerApp.peer.stored(CAM, "Ptz", "Ch"));
	}

	static View shownRealView(View v) {
		if (v instanceof RealView && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shownRealView(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * A device with four channels opens in quad view; a double tap on a channel switches to the
	 * single view, which stays when the screen pauses and resumes, or stops and starts.
	 */
	@Test
	public void doubleTapSwitchesBetweenQuadAndSingleView() throws Exception {
		loginToDeviceList();
		org.robolectric.android.controller.ActivityController<MaVideoManageMultiDevActivity> screen = Robolectric.buildActivity(
				MaVideoManageMultiDevActivity.class, new Intent(RuntimeEnvironment.getApplication(), MaVideoManageMultiDevActivity.class)
						.putExtra("IT_DID", "MEIA-100003-SMHUB")).setup();
		MaVideoManageMultiDevActivity video = screen.get();
		PeerApp.idle(1000);
		assertTrue(video.getSupportFragmentManager().findFragmentById(R.id.layout_video) instanceof MaDevMultiRealFragMent);
		View play = video.findViewById(R.id.btn_play);
		play.performClick();
		play.performClick();
		PeerApp.idle(1000);
		assertTrue(video.getSupportFragmentManager().findFragmentById(R.id.layout_video) instanceof MaDevSingleRealFragMent);
		screen.pause().resume();
		PeerApp.idle(1000);
		assertTrue(video.getSupportFragmentManager().findFragmentById(R.id.layout_video) instanceof MaDevSingleRealFragMent);
		screen.pause().stop().restart().start().resume();
		PeerApp.idle(1000);
		assertTrue(video.getSupportFragmentManager().findFragmentById(R.id.layout_video) instanceof MaDevSingleRealFragMent);
	}

	/** A device the list holds no channels for opens an empty video screen, and it resumes. */
	@Test
	public void deviceWithoutChannelsOpensAndResumes() throws Exception {
		loginToDeviceList();
		MaVideoManageMultiDevActivity video = Robolectric.buildActivity(MaVideoManageMultiDevActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), MaVideoManageMultiDevActivity.class).putExtra("IT_DID", "MEIA-100099-NONE"))
				.setup().pause().resume().get();
		assertEquals(null, video.getSupportFragmentManager().findFragmentById(R.id.layout_video));
	}
}
