/*
 * Exercises replay from a camera's live video. Picking a row of the video screen's pop-up menu
 * starts a playback or download screen for the same camera, and that screen's behaviour is then
 * checked. fromReplayMenu holds the login and menu steps shared by three tests, while the
 * file-list test builds its screen directly. waitForText polls the download screen's status text
 * until it reads an entry of the DownReplayStatus array.
 */
package com.miviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalia.MaApplication;
import com.ixlalia.PeerApp;
import com.ixlalia.R;
import com.view.RealView;

import java.io.File;

/** G4 and G5 from the live video's replay menu: playback on the time bar, download of a recording. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class ReplayDownloadTest {

	/** Logs in, opens the camera's live video and picks a row of its replay menu; returns that screen. */
	static <T extends Activity> T fromReplayMenu(int row, Class<T> expected) throws InterruptedException {
		LiveVideoTest.loginToDeviceList();
		MaVideoManageMultiDevActivity video = Robolectric.buildActivity(MaVideoManageMultiDevActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaVideoManageMultiDevActivity.class)
						.putExtra("IT_DID", LiveVideoTest.CAM)).setup().get();
		video.findViewById(R.id.btn_menu).performClick();
		ListView menu = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_edit_area_listview);
		// Position and id are both the row index. Row 0 leads to the time-bar screen and row 1 to
		// the download screen, as the callers' expected classes check.
		menu.performItemClick(null, row, row);
		// The click only records the started intent in Robolectric, so the screen is built from
		// that intent below, after checking that it carries the camera's id.
		Intent next = Shadows.shadowOf(video).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		assertEquals(LiveVideoTest.CAM, next.getStringExtra("IT_DID"));
		T screen = Robolectric.buildActivity(expected, next).setup().get();
		PeerApp.idle(1000);
		return screen;
	}

	@Test
	public void timeBarPlaysTheDaysFirstRecording() throws Exception {
		MaReplayTimeSeekActivity replay = fromReplayMenu(0, MaReplayTimeSeekActivity.class);
		replay.findViewById(R.id.btn_ctrl).performClick();
		PeerApp.idle(500);
		assertNotEquals(replay.getString(R.string.all_no_replay), ShadowToast.getTextOfLatestToast());
		// Playing is read from the first child of the video layout, which must be a RealView.
		assertTrue(((RealView) ((ViewGroup) replay.findViewById(R.id.layout_video)).getChildAt(0)).isPlay());
	}

	/** The playback file list (a screen nothing opens), started for the camera: today's files, two pages. */
	@Test
	public void fileListShowsTheDaysRecordingsAndPlaysOne() throws Exception {
		LiveVideoTest.loginToDeviceList();
		com.ixlalia.MaReplayActivity replay = Robolectric.buildActivity(com.ixlalia.MaReplayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), com.ixlalia.MaReplayActivity.class)
						.putExtra("IT_DID", LiveVideoTest.CAM)).setup().get();
		// the search dialog opens on today's date
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		ListView files = (ListView) replay.findViewById(R.id.lv_onlineFile);
		// Waits at most 60 rounds of 50 ms, about 3 s, for the file rows to arrive.
		for (int t = 0; t < 60 && files.getAdapter().getCount() < 12; t++) {
			PeerApp.idle(50);
		}
		android.widget.ListAdapter rows = files.getAdapter();
		assertEquals(12, rows.getCount() - ((android.widget.HeaderViewListAdapter) rows).getFootersCount());
		// Today's date is formatted the way the row shows it, so the expected first row is that
		// date, then the 01:00 to 01:30 slot, then CH01.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		assertEquals(today + ", 01:00~01:30, CH01",
				((TextView) rows.getView(0, null, files).findViewById(R.id.tv_name)).getText().toString());
		// Tapping the first file starts its playback, read again from the RealView in the video
		// layout.
		files.performItemClick(null, 0, 0);
		PeerApp.idle(300);
		assertTrue(((RealView) ((ViewGroup) replay.findViewById(R.id.layout_video)).getChildAt(0)).isPlay());
	}

	@Test
	public void downloadsOneMinuteAndOpensIt() throws Exception {
		SingleVideoDownloadActivity download = fromReplayMenu(1, SingleVideoDownloadActivity.class);
		download.findViewById(R.id.btn_start).performClick();
		String[] status = download.getResources().getStringArray(R.array.DownReplayStatus);
		assertEquals(status[2], waitForText(download, status[2]));
		// The saved file's name joins the camera id, _0_, today's date as yyyyMMdd and 010000,
		// then .264, so it matches the 01:00 recording the file list shows first.
		String name = LiveVideoTest.CAM + "_0_" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + "010000.264";
		assertTrue(new File(MaApplication.getLocalVideoPath(), name).isFile());

		PeerApp.assertShown(download.findViewById(R.id.layout_path));
		download.findViewById(R.id.layout_path).performClick();
		Intent local = Shadows.shadowOf(download).getNextStartedActivity();
		assertEquals(MaLocalReplayActivity.class.getName(), local.getComponent().getClassName());
		// PATH carries the bare file name, not its full path under getLocalVideoPath.
		assertEquals(name, local.getStringExtra("PATH"));
	}

	/** The button says stop as soon as the download starts, and a tap then stops it. */
	@Test
	public void stopRightAfterStartStops() throws Exception {
		SingleVideoDownloadActivity download = fromReplayMenu(1, SingleVideoDownloadActivity.class);
		download.findViewById(R.id.btn_start).performClick();
		String[] status = download.getResources().getStringArray(R.array.DownReplayStatus);
		// status[0] shows once the download has started; a second tap on the same button then
		// gives status[3], and the label goes back to all_start.
		assertEquals(status[0], waitForText(download, status[0]));
		download.findViewById(R.id.btn_start).performClick();
		assertEquals(status[3], waitForText(download, status[3]));
		assertEquals(download.getString(R.string.all_start), ((TextView) download.findViewById(R.id.btn_start)).getText().toString());
	}

	/**
	 * Polls up to 100 times through PeerApp.idle(50) and returns the text last seen rather than
	 * failing, so a mismatch shows the actual status in the caller's assertEquals.
	 */
	static String waitForText(SingleVideoDownloadActivity download, String expected) throws InterruptedException {
		TextView per = (TextView) download.findViewById(R.id.tv_per);
		for (int t = 0; t < 100 && !per.getText().toString().equals(expected); t++) {
			PeerApp.idle(50);
		}
		return per.getText().toString();
	}
}
