package com.miledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixlalia.PeerApp;
import com.ixlalia.R;
import com.miviza.LoginSteps;
import com.miviza.MaDeviceActivity;
import com.miviza.MaSingleSettingActivity;
import com.miviza.SettingPanelActivity;
import com.tech.custom.GestureLockViewGroup;

/** D1-D8: the alarm panel's settings, reached from the device list, against the peer stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class PanelSettingsTest {

	/** Logs in with the seeded account, then device list -> the panel's settings -> panel row. */
	static SettingPanelActivity openPanel() throws Exception {
		LoginSteps.login("demo@example.com", "demo1234");
		LoginSteps.waitForStart(5000);
		MaDeviceActivity devices = Robolectric.buildActivity(MaDeviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaDeviceActivity.class)).setup().get();
		String online = "Alarm panel=Disarmed;IP camera=Disarmed;Smart-home hub=Disarmed;";
		assertEquals(online, LoginSteps.deviceRows(devices, online));
		AbsListView list = (AbsListView) devices.findViewById(R.id.lv_device);
		ListAdapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		adapter.getView(0, null, list).findViewById(R.id.layout_setting).performClick();
		MaSingleSettingActivity single = next(devices, MaSingleSettingActivity.class);
		single.findViewById(R.id.layout_miledor).performClick();
		return next(single, SettingPanelActivity.class);
	}

	/** Builds the screen that {@code from} started last, which must be a {@code cls}. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps row {@code pos} of the screen's list (drawn first, as the list draws it). */
	static void tap(Activity screen, int listId, int pos) {
		AbsListView list = (AbsListView) screen.findViewById(listId);
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos, pos);
	}

	/** The list's rows as "title=content;", polled until they read {@code expected}. */
	static String rows(Activity screen, int listId, String expected) throws InterruptedException {
		AbsListView list = (AbsListView) screen.findViewById(listId);
		String rows = "";
		for (int t = 0; t < 100 && !rows.equals(expected); t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			rows = "";
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				TextView title = (TextView) row.findViewById(R.id.tv_title);
				TextView content = (TextView) row.findViewById(R.id.tv_content);
				com.android.SlipButton slip = (com.android.SlipButton) row.findViewById(R.id.sbtn_zone_bypass);
				if (slip != null) {
					rows += ((TextView) row.findViewById(R.id.tv_item_title)).getText() + "=" + (slip.isSelect() ? "on" : "off") + ";";
				} else {
					rows += (title == null ? "" : title.getText()) + "="
							+ (content == null || content.getVisibility() != View.VISIBLE ? "" : content.getText()) + ";";
				}
			}
		}
		return rows;
	}

	/** Polls until a toast shows, and returns its text. */
	static String toast() throws InterruptedException {
		for (int t = 0; t < 100 && ShadowToast.getTextOfLatestToast() == null; t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types {@code text} into the parameter editor the screen opened and saves it back to the screen. */
	static Activity edit(Activity screen, String text) {
		Intent opened = Shadows.shadowOf(screen).getNextStartedActivity();
		MaEditParaActivity editor = Robolectric.buildActivity(MaEditParaActivity.class, opened).setup().get();
		((EditText) editor.findViewById(R.id.edt_content)).setText(text);
		editor.findViewById(R.id.btn_menu).performClick();
		if (editor.isFinishing()) {
			Shadows.shadowOf(screen).receiveResult(opened, Shadows.shadowOf(editor).getResultCode(),
					Shadows.shadowOf(editor).getResultIntent());
		}
		return editor;
	}

	/** Slides a switch on or off, as a finger does. */
	static void slide(com.android.SlipButton slip, boolean on) {
		long t = SystemClock.uptimeMillis();
		slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, on ? 1000 : 0, 1, 0));
	}

	/** Draws a gesture through the blocks (1-9, row by row from the top left). */
	static void draw(GestureLockViewGroup lock, int... blocks) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < blocks.length; i++) {
			View block = lock.getChildAt(blocks[i] - 1);
			float x = (block.getLeft() + block.getRight()) / 2f, y = (block.getTop() + block.getBottom()) / 2f;
			lock.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** D1: the first gesture is drawn twice and kept; then only it opens the settings grid. */
	@Test
	public void gestureLockKeepsPatternAndOpensGrid() throws Exception {
		SettingPanelActivity panel = openPanel();
		Intent lockIntent = new Intent(panel, SettingGesturePasswordActivity.class).putExtra("IT_DID", "MEIA-100001-PANEL");
		SettingGesturePasswordActivity lock = Robolectric.buildActivity(SettingGesturePasswordActivity.class, lockIntent).setup().get();
		ShadowLooper.idleMainLooper();
		GestureLockViewGroup view = (GestureLockViewGroup) lock.findViewById(R.id.id_gestureLockViewGroup);
		draw(view, 1, 2, 3, 6);
		draw(view, 1, 2, 3, 6);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		MainGridViewSettingActivity grid = next(lock, MainGridViewSettingActivity.class);
		tap(grid, R.id.gv_setting, 1);
		SettingSystemActivity system = next(grid, SettingSystemActivity.class);
		assertEquals("Language=English;Entry delay (s)=30;Exit delay (s)=60;Siren time (min)=5;Remote controls=;Key tone=on;",
				rows(system, R.id.lv_setting_system, "Language=English;Entry delay (s)=30;Exit delay (s)=60;Siren time (min)=5;Remote controls=;Key tone=on;"));

		lock = Robolectric.buildActivity(SettingGesturePasswordActivity.class, lockIntent).setup().get();
		ShadowLooper.idleMainLooper();
		view = (GestureLockViewGroup) lock.findViewById(R.id.id_gestureLockViewGroup);
		while (Shadows.shadowOf(lock).getNextStartedActivity() != null) {
			// screens started before this one
		}
		draw(view, 1, 2, 3);
		assertEquals(lock.getString(R.string.setting_title_gesture_err), ((TextView) lock.findViewById(R.id.tv_tips)).getText().toString());
		assertNull(Shadows.shadowOf(lock).getNextStartedActivity());
		draw(view, 1, 2, 3, 6);
		next(lock, MainGridViewSettingActivity.class);
	}

	/**
	 * D2 from the panel row: the system parameters are read, an S32 value outside its range is
	 * refused by the editor, one inside it and a list choice are saved and read back.
	 */
	@Test
	public void panelSystemParametersSaveAndReadBack() throws Exception {
		SettingPanelActivity panel = openPanel();
		tap(panel, R.id.lv_setting_system, 0);
		SettingSysActivity sys = next(panel, SettingSysActivity.class);
		String seeded = "Entry delay (s)=30;Exit delay (s)=60;Siren time (min)=5;Arm and disarm tone=on;Phone line cut=Silent report;";
		assertEquals(seeded, rows(sys, R.id.lv_setting_system, seeded));

		tap(sys, R.id.lv_setting_system, 0);
		Activity editor = edit(sys, "256");
		assertEquals(false, editor.isFinishing());
		tap(sys, R.id.lv_setting_system, 0);
		edit(sys, "45");
		tap(sys, R.id.lv_setting_system, 4);
		Intent pick = Shadows.shadowOf(sys).getNextStartedActivity();
		SettingSimpleListActivity list = Robolectric.buildActivity(SettingSimpleListActivity.class, pick).setup().get();
		tap(list, R.id.lv_setting_system, 2);
		Shadows.shadowOf(sys).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(list).getResultIntent());
		ShadowToast.reset();
		sys.findViewById(R.id.btn_menu).performClick();
		assertEquals(sys.getString(R.string.all_ctrl_success), toast());

		tap(panel, R.id.lv_setting_system, 0);
		sys = next(panel, SettingSysActivity.class);
		String saved = "Entry delay (s)=45;Exit delay (s)=60;Siren time (min)=5;Arm and disarm tone=on;Phone line cut=Sound the siren;";
		assertEquals(saved, rows(sys, R.id.lv_setting_system, saved));
	}

	/** BIT: the bit editor shows the stored mask as switches and saves the switches as a mask. */
	@Test
	public void remoteControlBitsSaveAsMask() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleBitSettingActivity.class)
				.putExtra("TITLE", "Remote controls").putExtra("BIT_LENGTH", 4).putExtra("PRE_NAME", "Remote ")
				.putExtra("PARA", "BIT,0,0|5");
		SimpleBitSettingActivity bits = Robolectric.buildActivity(SimpleBitSettingActivity.class, intent).setup().get();
		AbsListView list = (AbsListView) bits.findViewById(R.id.lv_setting_system);
		String on = "";
		for (int i = 0; i < 4; i++) {
			on += ((com.miledor.struct.StructEditItem) list.getAdapter().getItem(i)).isBtnEnable() ? "1" : "0";
		}
		assertEquals("1010", on);
		slide((com.android.SlipButton) list.getAdapter().getView(1, null, list).findViewById(R.id.sbtn_zone_bypass), true);
		bits.findViewById(R.id.btn_save).performClick();
		assertEquals("BIT,0,0|7", Shadows.shadowOf(bits).getResultIntent().getStringExtra("PARA"));
	}
}
