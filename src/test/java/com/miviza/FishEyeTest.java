/*
 * Tests the fish-eye door camera stored on the phone: live view, door unlock, the four-view mode,
 * snapshot and recording, and the local and IVS players. adminWithDoorCamera inserts the camera
 * into the local database, logs in offline as admin and waits for its device row. Each test then
 * opens a screen with the IT_DID extra, idles PeerApp and checks that the player view is playing.
 * Snapshots and recordings are written to MaApplication's picture and local video folders and
 * counted with LiveVideoTest.count, and the local player test depends on the recording made just
 * before it. count and find walk the view tree, and unlock performs the slide gesture.
 */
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
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixlalia.MaApplication;
import com.ixlalia.PeerApp;
import com.ixlalia.R;
import com.view.FishViewEx;
import com.view.ScreenShow;

import java.util.concurrent.TimeUnit;

/** G3: the fish-eye door camera kept on the phone: live view, its modes, record and snapshot, door unlock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class FishEyeTest {
	/**
	 * The same id goes into the inserted device record and into the IT_DID extra of every screen
	 * opened here.
	 */
	static final String EYE = "MEIA-100005-FEYES";

	/**
	 * Counts depth-first, root included, the views of the given kind whose own visibility is
	 * VISIBLE. Children of a hidden view are still visited, so a visible child under a GONE parent
	 * counts. Example: a non-ScreenShow group holding four visible ScreenShow children gives
	 * 0+1+1+1+1 = 4.
	 */
	static int count(View v, Class<?> kind) {
		int n = kind.isInstance(v) && v.getVisibility() == View.VISIBLE ? 1 : 0;
		// The instanceof test in the loop condition makes a leaf view end the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			n += count(((ViewGroup) v).getChildAt(i), kind);
		}
		return n;
	}

	/** Slides the unlock bar to its end and types the door password. */
	static void unlock(MaFishEyeExActivity eye, String psw) {
		View slide = eye.findViewById(R.id.sv_lock);
		// All three events share the down time t and are 100 ms apart. The move and the up both
		// land at x = the bar's width, so the slide reaches its end.
		long t = SystemClock.uptimeMillis();
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, slide.getWidth(), 20, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, slide.getWidth(), 20, 0));
		// Runs the main looper for 2 seconds so the slide's response can reveal the password
		// panel, which is asserted next before typing.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, eye.findViewById(R.id.ll_password_anim).getVisibility());
		((EditText) eye.findViewById(R.id.et_password)).setText(psw);
	}

	/** The offline admin login with the door camera kept on the phone, up to its row in the device list. */
	static void adminWithDoorCamera() throws InterruptedException {
		// The camera record uses user admin and password 444444, and is saved under the current
		// region flag.
		com.tech.struct.StructP2pDevInfo dev = new com.tech.struct.StructP2pDevInfo();
		dev.setDid(EYE);
		dev.setUserId("admin");
		dev.setPsw("444444");
		new com.database.MaDataBase(RuntimeEnvironment.getApplication()).insertLocalDeviceOneData(dev, MaApplication.isChina());
		// The empty password is the offline admin login; waitForStart(2000) then waits for the
		// screen it starts.
		CloudLoginTest.login("admin", "");
		CloudLoginTest.waitForStart(2000);
		MaDeviceActivity devices = Robolectric.buildActivity(MaDeviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaDeviceActivity.class)).setup().get();
		// The expected row text is passed in, and the device list is checked against that single
		// door camera row.
		CloudLoginTest.deviceRows(devices, "Door camera=Disarmed;");
	}

	@Test
	public void doorCameraPlaysChangesModeRecordsAndUnlocksTheDoor() throws Exception {
		adminWithDoorCamera();

		MaFishEyeExActivity eye = Robolectric.buildActivity(MaFishEyeExActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaFishEyeExActivity.class).putExtra("IT_DID", EYE))
				.setup().get();
		// Gives the stream 1000 ms to start before isPlay is checked.
		PeerApp.idle(1000);
		// The fish-eye player is taken as the first child of layout_video.
		FishViewEx view = (FishViewEx) ((ViewGroup) eye.findViewById(R.id.layout_video)).getChildAt(0);
		assertTrue(view.isPlay());

		// the door: a wrong password fails, the right one opens it
		unlock(eye, "654321");
		PeerApp.idle(500);
		// The wrong password 654321 has to produce the failure toast. After the right one the bar
		// stays visible for the next unlock.
		assertEquals(eye.getString(R.string.all_ctrl_fail), ShadowToast.getTextOfLatestToast());
		unlock(eye, "123456");
		PeerApp.idle(500);
		assertEquals(eye.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, eye.findViewById(R.id.sv_lock).getVisibility());

		// four views of the one lens
		eye.findViewById(R.id.rb_screen_mode).performClick();
		// The looper is run so the mode panel is showing before btn_mode3 is clicked; mode 3
		// splits the lens into four ScreenShow views.
		ShadowLooper.idleMainLooper();
		eye.findViewById(R.id.btn_mode3).performClick();
		assertEquals(4, count(view, ScreenShow.class));

		eye.findViewById(R.id.rb_local_video).performClick();
		ShadowLooper.idleMainLooper();
		eye.findViewById(R.id.ibtn_shotscreen).performClick();
		eye.findViewById(R.id.ibtn_record).performClick();
		// The snapshot and the recording are counted by file suffix: exactly one .jpg and one
		// .264.
		assertEquals(1, LiveVideoTest.count(MaApplication.getPicPath(), ".jpg"));
		assertEquals(1, LiveVideoTest.count(MaApplication.getLocalVideoPath(), ".264"));

		// the local fish-eye player (a screen nothing opens) plays that recording
		String name = new java.io.File(MaApplication.getLocalVideoPath()).list()[0];
		MaLocalFishEyeActivity local = Robolectric.buildActivity(MaLocalFishEyeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaLocalFishEyeActivity.class).putExtra("PATH", name))
				.setup().get();
		PeerApp.idle(300);
		// The local player's list shows that single recording, and its player view starts playing.
		assertEquals(1, ((android.widget.ListView) local.findViewById(R.id.lv_local_video)).getAdapter().getCount());
		assertTrue(((com.view.FishView) ((ViewGroup) local.findViewById(R.id.layout_video)).getChildAt(0)).isPlay());
	}

	/** The IVS view (a screen nothing opens) of the door camera: it plays and takes a snapshot. */
	@Test
	public void ivsViewPlaysAndTakesSnapshot() throws Exception {
		adminWithDoorCamera();
		MaIvsActivity ivs = Robolectric.buildActivity(MaIvsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaIvsActivity.class).putExtra("IT_DID", EYE))
				.setup().get();
		// The main looper runs for one second first, then PeerApp idles so the stream can start.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		PeerApp.idle(1000);
		// The FishView is looked up from the decor view by type rather than by a container id.
		com.view.FishView view = (com.view.FishView) find(ivs.getWindow().getDecorView(), com.view.FishView.class);
		assertTrue(view.isPlay());
		ivs.findViewById(R.id.btn_pic_screen).performClick();
		assertEquals(1, LiveVideoTest.count(MaApplication.getPicPath(), ".jpg"));
	}

	/**
	 * Depth-first pre-order search that returns the root if it matches, otherwise the first match
	 * in child order, or null if none. Unlike count, it ignores visibility.
	 */
	static View find(View v, Class<?> kind) {
		if (kind.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), kind);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
