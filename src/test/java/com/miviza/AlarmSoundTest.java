/*
 * Checks that an alarm sound picked from the phone's audio library is stored and then played. A
 * ContentProvider under the authority "media" stands in for the library and returns one row
 * holding the tone's path, and ShadowMediaPlayer is told that path has 1000 ms of media. After the
 * cloud login the test goes from alarm settings to the sound screen, picks the first list item and
 * then the first popup item, and checks the label. It then checks the stored path once the screen
 * has paused and stopped, and finally the data source the static player receives.
 */
package com.miviza;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalia.MaApplication;
import com.ixlalia.MaSettingAlarmActivity;
import com.ixlalia.MaSettingAlarmSoundActivity;
import com.ixlalia.PeerApp;
import com.ixlalia.R;
import com.tech.custom.PopupListView;
import com.tech.util.SystemResourceUtil;

/** E2: the alarm sound chosen from the phone's audio library is kept and played on an alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class AlarmSoundTest {

	/** The phone's audio library (MediaStore, the host's): one tone. */
	public static class AudioLibrary extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; it must be set before
		 * setupContentProvider so that query returns it.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns follow the caller's projection, and addRow needs exactly six values, so
			// the query must ask for six columns with the file path last.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 1, "tone.wav", "Tone", 1000, "Test", path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void chosenSoundIsKeptAndPlayedOnAlarm() throws Exception {
		MaApplication app = (MaApplication) MaApplication.getContext();
		// A path under the app's files directory; the media player shadow is told what it holds at
		// 257.
		AudioLibrary.path = new File(app.getFilesDir(), "tone.wav").getPath();
		Robolectric.setupContentProvider(AudioLibrary.class, "media");
		// MediaInfo(1000, 0) means a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AudioLibrary.path), new ShadowMediaPlayer.MediaInfo(1000, 0));

		CloudLoginTest.login("demo@example.com", "demo1234");
		CloudLoginTest.waitForStart(5000);
		MaSettingAlarmActivity settings = Robolectric.buildActivity(MaSettingAlarmActivity.class).setup().get();
		ListView rows = (ListView) settings.findViewById(R.id.lv_setting_system);
		// Row 0 of the alarm settings opens the sound screen.
		rows.performItemClick(null, 0, 0);
		Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
		ActivityController<MaSettingAlarmSoundActivity> controller = Robolectric.buildActivity(MaSettingAlarmSoundActivity.class, next).setup();
		MaSettingAlarmSoundActivity sound = controller.get();
		((ListView) sound.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
		((PopupListView) sound.findViewById(R.id.layout_popup)).getListView().performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.alarm_sound_name) + ":" + AudioLibrary.path,
				((TextView) sound.findViewById(R.id.tv_select_music)).getText().toString());
		// The stored path is checked only after pause and stop, when the choice has been kept.
		controller.pause().stop();
		assertEquals(AudioLibrary.path, SystemResourceUtil.getAlarmSoundPath());

		SystemResourceUtil.startPlayAlarmSound();
		// The player is a static field, hence get(null) below.
		Field player = SystemResourceUtil.class.getDeclaredField("m_mediaPlay");
		player.setAccessible(true);
		assertEquals(DataSource.toDataSource(AudioLibrary.path), Shadows.shadowOf((MediaPlayer) player.get(null)).getDataSource());
		// Stops the playback started at 274.
		SystemResourceUtil.stopPlaySound();
	}
}
