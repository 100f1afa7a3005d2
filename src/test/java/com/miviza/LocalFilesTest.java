/*
 * Checks the local files reached from the help tab. Recordings come from two sources: one
 * downloaded through ReplayDownloadTest's replay menu and one recorded live. The test lists them,
 * plays one, then selects all and deletes through the menu. Snapshots are taken live, shown in a
 * grid, deleted one at a time from the paged viewer, and the last one from the picture switcher.
 * All state is files in MaApplication's folders, recounted by suffix with LiveVideoTest.count
 * after each step. fromHelpTab and click are the shared steps for opening a help row's screen and
 * tapping a list item.
 */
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
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixlalia.MaApplication;
import com.ixlalia.MaImageGridViewActivity;
import com.ixlalia.MaImagePageViewActivity;
import com.ixlalia.PeerApp;
import com.ixlalia.R;
import com.view.RealView;

/** G6 from the help tab: local recordings (one made live, one downloaded) and snapshots. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class LocalFilesTest {

	/** Opens the help tab's row and returns the screen it starts. */
	static <T extends Activity> T fromHelpTab(int row, Class<T> expected) {
		// The help screen is built on its own, without a login; the row must still be shown and
		// must start the expected screen.
		MaHelpActivity help = Robolectric.buildActivity(MaHelpActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaHelpActivity.class)).setup().get();
		PeerApp.assertShown(help.findViewById(row));
		help.findViewById(row).performClick();
		// The intent is taken from the help screen's shadow, checked for its target class, then
		// used to build that screen.
		Intent next = Shadows.shadowOf(help).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	static void click(AdapterView<?> list, int position) {
		// The row view is built fresh from the adapter with no view to reuse, and the position is
		// passed as the row id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void recordingsMadeLiveAndDownloadedAreListedPlayedAndDeleted() throws Exception {
		// Replay menu entry 1 must open the download screen; the test then waits until the screen
		// shows the third DownReplayStatus text.
		SingleVideoDownloadActivity download = ReplayDownloadTest.fromReplayMenu(1, SingleVideoDownloadActivity.class);
		download.findViewById(R.id.btn_start).performClick();
		String[] status = download.getResources().getStringArray(R.array.DownReplayStatus);
		assertEquals(status[2], ReplayDownloadTest.waitForText(download, status[2]));
		MaVideoManageMultiDevActivity video = Robolectric.buildActivity(MaVideoManageMultiDevActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaVideoManageMultiDevActivity.class)
						.putExtra("IT_DID", LiveVideoTest.CAM)).setup().get();
		// Play, then after 1.5 s the playback button, leaves a second .264 file next to the
		// downloaded one, hence the count of two.
		PeerApp.idle(500);
		video.findViewById(R.id.btn_play).performClick();
		PeerApp.idle(1500);
		video.findViewById(R.id.btn_playback).performClick();
		assertEquals(2, LiveVideoTest.count(MaApplication.getLocalVideoPath(), ".264"));

		MaLocalReplayActivity local = fromHelpTab(R.id.layout_record_video, MaLocalReplayActivity.class);
		ListView files = (ListView) local.findViewById(R.id.lv_local_video);
		// The list has to show both recordings before the first is played.
		assertEquals(2, files.getAdapter().getCount());
		click(files, 0);
		PeerApp.idle(300);
		// Playing row 0 puts a RealView as the first child of layout_video, and that view must be
		// playing.
		assertTrue(((RealView) ((ViewGroup) local.findViewById(R.id.layout_video)).getChildAt(0)).isPlay());

		// menu: select all, then delete, and confirm
		ListView menu = (ListView) local.findViewById(R.id.lv_list);
		local.findViewById(R.id.btn_menu).performClick();
		// The menu is reopened before each item: item 1 first, then item 3. The dialog that
		// follows is confirmed with its negative button.
		click(menu, 1);
		local.findViewById(R.id.btn_menu).performClick();
		click(menu, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
		// The list and the folder must both be empty afterwards.
		assertEquals(0, files.getAdapter().getCount());
		assertEquals(0, LiveVideoTest.count(MaApplication.getLocalVideoPath(), ".264"));
	}

	@Test
	public void snapshotsAreShownPagedAndDeleted() throws Exception {
		LiveVideoTest.loginToDeviceList();
		MaVideoManageMultiDevActivity video = Robolectric.buildActivity(MaVideoManageMultiDevActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaVideoManageMultiDevActivity.class)
						.putExtra("IT_DID", LiveVideoTest.CAM)).setup().get();
		PeerApp.idle(500);
		video.findViewById(R.id.btn_play).performClick();
		PeerApp.idle(1500);
		video.findViewById(R.id.btn_pic_screen).performClick();
		// The 5 ms pause separates the two snapshots in time; the count that follows expects two
		// distinct .jpg files.
		Thread.sleep(5);
		video.findViewById(R.id.btn_pic_screen).performClick();
		assertEquals(2, LiveVideoTest.count(MaApplication.getPicPath(), ".jpg"));

		MaImageGridViewActivity grid = fromHelpTab(R.id.layout_shot_pictures, MaImageGridViewActivity.class);
		AdapterView<?> pictures = (AdapterView<?>) grid.findViewById(R.id.gv_image);
		assertEquals(2, pictures.getAdapter().getCount());
		// Tapping the second picture must start the paged viewer, which is built from that intent.
		click(pictures, 1);
		Intent next = Shadows.shadowOf(grid).getNextStartedActivity();
		assertEquals(MaImagePageViewActivity.class.getName(), next.getComponent().getClassName());
		MaImagePageViewActivity page = Robolectric.buildActivity(MaImagePageViewActivity.class, next).setup().get();
		PeerApp.idle(300);
		// The viewer's menu button opens a dialog; its negative button confirms the delete,
		// leaving one .jpg.
		page.findViewById(R.id.btn_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
		assertEquals(1, LiveVideoTest.count(MaApplication.getPicPath(), ".jpg"));
		page.findViewById(R.id.btn_back).performClick();
		// Robolectric does not return the viewer's result by itself, so its result code and intent
		// are handed to the grid, which then shows one picture.
		Shadows.shadowOf(grid).receiveResult(next, Shadows.shadowOf(page).getResultCode(), Shadows.shadowOf(page).getResultIntent());
		assertEquals(1, pictures.getAdapter().getCount());

		// the picture switcher (a screen nothing opens) deletes the one left
		java.util.ArrayList<String> left = new java.util.ArrayList<String>();
		// The grid's remaining item is its path; it reaches the switcher as the pathes list,
		// opened at index 0.
		left.add((String) pictures.getAdapter().getItem(0));
		com.ixlalia.MaImageSwitcherActivity switcher = Robolectric.buildActivity(com.ixlalia.MaImageSwitcherActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), com.ixlalia.MaImageSwitcherActivity.class)
						.putStringArrayListExtra("pathes", left).putExtra("index", 0)).setup().get();
		// Delete in the switcher is confirmed with the dialog's negative button as well, leaving
		// no .jpg files.
		switcher.findViewById(R.id.btn_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
		assertEquals(0, LiveVideoTest.count(MaApplication.getPicPath(), ".jpg"));
	}
}
