/*
 * Drives the alarm panel's settings screens under Robolectric. Each test reaches a settings screen
 * either from the device list (openPanel) or through the gesture lock and the settings grid
 * (openGrid, unlock). It reads the screen's rows, changes values through the editor, picker,
 * switch and dialog helpers, saves, then reopens the screen to check what is read back. Screens
 * are not launched by the framework: next() takes an intent a screen recorded as started and
 * builds that activity by hand, and results are handed back with receiveResult. rows(), toast()
 * and dialog() poll with sleeps and looper idling because replies arrive later.
 * ShadowToast.reset() comes before each action whose success toast is checked, so toast() cannot
 * return an older toast.
 */
package com.miledor;

import com.miviza.CloudLoginTest;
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
		// The login and the wait for start come before the device list is built, because that list
		// is expected to show the account's three devices at once.
		CloudLoginTest.login("demo@example.com", "demo1234");
		CloudLoginTest.waitForStart(5000);
		MaDeviceActivity devices = Robolectric.buildActivity(MaDeviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaDeviceActivity.class)).setup().get();
		// The expected text uses the same "name=status;" form that deviceRows returns. It is
		// passed in so the call can compare it against the list and return the text it last read.
		String online = "Alarm panel=Disarmed;IP camera=Disarmed;Smart-home hub=Disarmed;";
		assertEquals(online, CloudLoginTest.deviceRows(devices, online));
		AbsListView list = (AbsListView) devices.findViewById(R.id.lv_device);
		// The device list's adapter is cast to a header wrapper here. Unwrapping it makes position
		// 0 the first device row rather than a header.
		ListAdapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Checks that the settings button is visible on the row actually laid out on screen, so
		// the click below is one a user could make.
		PeerApp.assertShown(PeerApp.shownRow((android.widget.ListView) list, 0).findViewById(R.id.layout_setting));
		// The click goes to a row freshly built by the adapter. It carries the same click listener
		// the adapter sets on the shown row.
		adapter.getView(0, null, list).findViewById(R.id.layout_setting).performClick();
		MaSingleSettingActivity single = next(devices, MaSingleSettingActivity.class);
		PeerApp.assertShown(single.findViewById(R.id.layout_miledor));
		single.findViewById(R.id.layout_miledor).performClick();
		return next(single, SettingPanelActivity.class);
	}

	/** Builds the screen that {@code from} started last, which must be a {@code cls}. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns from the shadow's record, so each
		// started screen can be taken only once.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		// Comparing class names makes a wrong screen fail here with both names, not later at a
		// cast.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() runs the create, start, resume and visible steps, so views exist and are laid
		// out before the test touches them.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps row {@code pos} of the screen's list (drawn first, as the list draws it). */
	public static void tap(Activity screen, int listId, int pos) {
		// Unlike rows(), this does not unwrap a header adapter. On a list with headers, pos
		// therefore counts the header rows too.
		AbsListView list = (AbsListView) screen.findViewById(listId);
		// The row is built fresh with no view to reuse. performItemClick then passes it together
		// with pos as both position and id, the way a listener would receive a real tap.
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos, pos);
	}

	/** The list's rows as "title=content;", polled until they read {@code expected}. */
	public static String rows(Activity screen, int listId, String expected) throws InterruptedException {
		AbsListView list = (AbsListView) screen.findViewById(listId);
		// The text starts empty and the loop runs only while it differs from expected. A call that
		// expects "" therefore returns at once without reading the list.
		String rows = "";
		// The loop makes at most 100 passes of 50 ms sleep plus looper idling, about five seconds.
		// If time runs out, the last text read is returned, so the caller's assertEquals shows
		// what the list held.
		for (int t = 0; t < 100 && !rows.equals(expected); t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.MILLISECONDS); // lists lay out on frames
			rows = "";
			// The adapter is fetched again on each pass. A header wrapper is unwrapped, so only
			// data rows are read.
			ListAdapter adapter = list.getAdapter() instanceof android.widget.HeaderViewListAdapter
					? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				// A fresh row from getView reflects the adapter's current data rather than
				// whatever is still drawn on screen.
				View row = adapter.getView(i, null, list);
				TextView title = (TextView) row.findViewById(R.id.tv_title);
				TextView content = (TextView) row.findViewById(R.id.tv_content);
				com.android.SlipButton slip = (com.android.SlipButton) row.findViewById(R.id.sbtn_zone_bypass);
				// Three row layouts are read. A name/code row gives "name=code;". A switch row
				// gives "title=on;" or "title=off;". Any other row gives "title=content;", with
				// ",title2=content2" added before the semicolon when a second pair is present.
				if (row.findViewById(R.id.tv_name) != null) {
					rows += ((TextView) row.findViewById(R.id.tv_name)).getText() + "=" + ((TextView) row.findViewById(R.id.tv_code)).getText() + ";";
				} else if (slip != null) {
					// A switch row's value is the switch's selected state as "on" or "off", not
					// any text it shows.
					rows += ((TextView) row.findViewById(R.id.tv_item_title)).getText() + "=" + (slip.isSelect() ? "on" : "off") + ";";
				} else {
					// A missing or hidden content view counts as empty text. That is how a row
					// such as "Remote controls=;" can be read even though the row has a value
					// behind it.
					rows += (title == null ? "" : title.getText()) + "="
							+ (content == null || content.getVisibility() != View.VISIBLE ? "" : content.getText());
					TextView title2 = (TextView) row.findViewById(R.id.tv_title2);
					TextView content2 = (TextView) row.findViewById(R.id.tv_content2);
					// A second title is read together with its content. A timer row, for example,
					// comes out as "arm=08:30,disarm=18:00;".
					rows += (title2 == null ? "" : "," + title2.getText() + "=" + content2.getText()) + ";";
				}
			}
		}
		return rows;
	}

	/** Polls until a toast shows, and returns its text. */
	public static String toast() throws InterruptedException {
		// Polls up to 100 times at 50 ms, idling the main looper each time. It returns null if no
		// toast ever appears, or at once if a toast from before the last reset is still recorded.
		for (int t = 0; t < 100 && ShadowToast.getTextOfLatestToast() == null; t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types {@code text} into the parameter editor the screen opened and saves it back to the screen. */
	public static Activity edit(Activity screen, String text) {
		// The editor is built from the intent the screen just started, so a row must be tapped
		// before this call.
		Intent opened = Shadows.shadowOf(screen).getNextStartedActivity();
		MaEditParaActivity editor = Robolectric.buildActivity(MaEditParaActivity.class, opened).setup().get();
		((EditText) editor.findViewById(R.id.edt_content)).setText(text);
		// btn_menu is the editor's save button. The editor finishes only when it accepts the text.
		editor.findViewById(R.id.btn_menu).performClick();
		// The result is passed back only when the editor finished. A refused value leaves the
		// screen unchanged, and the returned editor lets callers assert that isFinishing() is
		// false, as the "256" and "123456789" cases do.
		if (editor.isFinishing()) {
			Shadows.shadowOf(screen).receiveResult(opened, Shadows.shadowOf(editor).getResultCode(),
					Shadows.shadowOf(editor).getResultIntent());
		}
		return editor;
	}

	/** Slides a switch on or off, as a finger does. */
	static void slide(com.android.SlipButton slip, boolean on) {
		// Both events share one timestamp. Only the UP event's x coordinate differs: 1000 for on,
		// 0 for off, after a DOWN at (1,1).
		long t = SystemClock.uptimeMillis();
		slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, on ? 1000 : 0, 1, 0));
	}

	/** Draws a gesture through the blocks (1-9, row by row from the top left). */
	public static void draw(GestureLockViewGroup lock, int... blocks) {
		// Block numbers count from 1, so block 5 is child index 4. Each point is that child's
		// centre, which requires the lock to be laid out first; the callers idle the looper before
		// drawing for this reason.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < blocks.length; i++) {
			View block = lock.getChildAt(blocks[i] - 1);
			float x = (block.getLeft() + block.getRight()) / 2f, y = (block.getTop() + block.getBottom()) / 2f;
			// The first block sends ACTION_DOWN and every later block sends ACTION_MOVE. Drawing
			// 1,2,3,6 therefore sends one DOWN and three MOVEs through the centres of children 0,
			// 1, 2 and 5.
			lock.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The UP at (0,0) only ends the gesture; its position is not one of the blocks.
		lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** D1: the first gesture is drawn twice and kept; then only it opens the settings grid. */
	@Test
	public void gestureLockKeepsPatternAndOpensGrid() throws Exception {
		SettingPanelActivity panel = openPanel();
		// The lock is built directly with the panel's id in IT_DID rather than by clicking through
		// the panel screen.
		Intent lockIntent = new Intent(panel, SettingGesturePasswordActivity.class).putExtra("IT_DID", "MEIA-100001-PANEL");
		SettingGesturePasswordActivity lock = Robolectric.buildActivity(SettingGesturePasswordActivity.class, lockIntent).setup().get();
		// Idling lets the lock lay out its blocks, because draw() reads their bounds.
		ShadowLooper.idleMainLooper();
		GestureLockViewGroup view = (GestureLockViewGroup) lock.findViewById(R.id.id_gestureLockViewGroup);
		// The same pattern is drawn twice, the first time to enter it and the second to confirm
		// it.
		draw(view, 1, 2, 3, 6);
		draw(view, 1, 2, 3, 6);
		// Advances the main looper by a second so any delayed start of the grid has run before
		// next() looks for it.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		MainGridViewSettingActivity grid = next(lock, MainGridViewSettingActivity.class);
		// Grid position 1 leads to the system settings screen, as the next() call asserts.
		tap(grid, R.id.gv_setting, 1);
		SettingSystemActivity system = next(grid, SettingSystemActivity.class);
		assertEquals("Language=English;Entry delay (s)=30;Exit delay (s)=60;Siren time (min)=5;Remote controls=;Key tone=on;",
				rows(system, R.id.lv_setting_system, "Language=English;Entry delay (s)=30;Exit delay (s)=60;Siren time (min)=5;Remote controls=;Key tone=on;"));

		// A new lock built on the same intent now finds a kept pattern, so it checks a drawing
		// instead of asking for a new one.
		lock = Robolectric.buildActivity(SettingGesturePasswordActivity.class, lockIntent).setup().get();
		ShadowLooper.idleMainLooper();
		view = (GestureLockViewGroup) lock.findViewById(R.id.id_gestureLockViewGroup);
		// Drains every start still recorded, including ones from earlier screens. This way the
		// assertNull below sees only what the wrong drawing might start.
		while (Shadows.shadowOf(lock).getNextStartedActivity() != null) {
			// screens started before this one
		}
		// 1,2,3 is missing the final block of the kept 1,2,3,6, so the tip shows the error text
		// and no screen is started.
		draw(view, 1, 2, 3);
		assertEquals(lock.getString(R.string.setting_title_gesture_err), ((TextView) lock.findViewById(R.id.tv_tips)).getText().toString());
		assertNull(Shadows.shadowOf(lock).getNextStartedActivity());
		// Once a pattern is kept, one correct drawing is enough to open the grid.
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
		// Row 0 of the panel screen's list opens the system parameter screen.
		tap(panel, R.id.lv_setting_system, 0);
		SettingSysActivity sys = next(panel, SettingSysActivity.class);
		String seeded = "Entry delay (s)=30;Exit delay (s)=60;Siren time (min)=5;Arm and disarm tone=on;Phone line cut=Silent report;";
		assertEquals(seeded, rows(sys, R.id.lv_setting_system, seeded));

		// Row 0 is the entry delay. The editor refuses 256 and stays open, so nothing is passed
		// back.
		tap(sys, R.id.lv_setting_system, 0);
		Activity editor = edit(sys, "256");
		assertEquals(false, editor.isFinishing());
		tap(sys, R.id.lv_setting_system, 0);
		// 45 is accepted and handed back to the screen, but it is not sent until btn_menu is
		// clicked below.
		edit(sys, "45");
		// Row 4 opens a list picker. Choosing position 2 and handing its result back by hand with
		// RESULT_OK sets the row's choice.
		tap(sys, R.id.lv_setting_system, 4);
		Intent pick = Shadows.shadowOf(sys).getNextStartedActivity();
		SettingSimpleListActivity list = Robolectric.buildActivity(SettingSimpleListActivity.class, pick).setup().get();
		tap(list, R.id.lv_setting_system, 2);
		Shadows.shadowOf(sys).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(list).getResultIntent());
		ShadowToast.reset();
		// One btn_menu click sends both changes. The single success toast covers both.
		sys.findViewById(R.id.btn_menu).performClick();
		assertEquals(sys.getString(R.string.all_ctrl_success), toast());

		// Reopening from the same panel screen makes the values come from a fresh read, not from
		// the screen that was edited.
		tap(panel, R.id.lv_setting_system, 0);
		sys = next(panel, SettingSysActivity.class);
		String saved = "Entry delay (s)=45;Exit delay (s)=60;Siren time (min)=5;Arm and disarm tone=on;Phone line cut=Sound the siren;";
		assertEquals(saved, rows(sys, R.id.lv_setting_system, saved));
	}

	/** The switches of the bit editor the screen opened, as "1010" (item 1 first). */
	static String bits(SimpleBitSettingActivity bits) {
		// The string is built from each item's isBtnEnable() in list order, so "10100000" means
		// items 1 and 3 are on.
		AbsListView list = (AbsListView) bits.findViewById(R.id.lv_setting_system);
		String on = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			on += ((com.miledor.struct.StructEditItem) list.getAdapter().getItem(i)).isBtnEnable() ? "1" : "0";
		}
		return on;
	}

	/**
	 * BIT: the system screen's remote controls open the bit editor on the stored mask; a switch
	 * turned on is saved as the new mask and read back.
	 */
	@Test
	public void remoteControlBitsSaveAsMask() throws Exception {
		MainGridViewSettingActivity grid = openGrid();
		tap(grid, R.id.gv_setting, 1);
		SettingSystemActivity system = next(grid, SettingSystemActivity.class);
		String seeded = "Language=English;Entry delay (s)=30;Exit delay (s)=60;Siren time (min)=5;Remote controls=;Key tone=on;";
		assertEquals(seeded, rows(system, R.id.lv_setting_system, seeded));
		// Row 4 is the remote controls row. Its content is hidden, which is why its text in the
		// rows string stays empty both before and after the save.
		tap(system, R.id.lv_setting_system, 4);
		Intent opened = Shadows.shadowOf(system).getNextStartedActivity();
		SimpleBitSettingActivity bits = Robolectric.buildActivity(SimpleBitSettingActivity.class, opened).setup().get();
		// The editor opens on the stored mask. The "10100000" checked here becomes "11100000" once
		// item 2 (index 1) is turned on.
		assertEquals("10100000", bits(bits));
		AbsListView list = (AbsListView) bits.findViewById(R.id.lv_setting_system);
		slide((com.android.SlipButton) list.getAdapter().getView(1, null, list).findViewById(R.id.sbtn_zone_bypass), true);
		// btn_save in the bit editor sets its result. The test then hands that result to the
		// system screen by hand, before the system screen's own btn_save sends it.
		bits.findViewById(R.id.btn_save).performClick();
		Shadows.shadowOf(system).receiveResult(opened, Activity.RESULT_OK, Shadows.shadowOf(bits).getResultIntent());
		ShadowToast.reset();
		system.findViewById(R.id.btn_save).performClick();
		assertEquals(system.getString(R.string.all_ctrl_success), toast());

		tap(grid, R.id.gv_setting, 1);
		system = next(grid, SettingSystemActivity.class);
		// The rows string cannot show the mask, so the saved value is checked by opening the bit
		// editor again.
		assertEquals(seeded, rows(system, R.id.lv_setting_system, seeded));
		tap(system, R.id.lv_setting_system, 4);
		bits = next(system, SimpleBitSettingActivity.class);
		assertEquals("11100000", bits(bits));
	}

	/** D2 clock: a date and a time picked for the panel are sent at once and read back. */
	@Test
	public void panelClockSetsDateAndTime() throws Exception {
		MainGridViewSettingActivity grid = openGrid();
		// Grid position 8 opens the sub-function menu, whose row 0 is the panel clock.
		tap(grid, R.id.gv_setting, 8);
		SettingSubFunctionActivity more = next(grid, SettingSubFunctionActivity.class);
		tap(more, R.id.lv_setting_system, 0);
		SettingTimeActivity clock = next(more, SettingTimeActivity.class);
		String seeded = "Panel date and time=2026-01-01 08:00:00;";
		assertEquals(seeded, rows(clock, R.id.lv_setting_system, seeded));
		// Tapping the clock row opens the date picker fragment. Idling lets the fragment be added
		// before pickDate reads it.
		tap(clock, R.id.lv_setting_system, 0);
		ShadowLooper.idleMainLooper();
		android.support.v4.app.DialogFragment time = pickDate(clock);
		((android.widget.TimePicker) time.getView().findViewById(R.id.rpl_time)).setCurrentHour(18);
		((android.widget.TimePicker) time.getView().findViewById(R.id.rpl_time)).setCurrentMinute(30);
		ShadowToast.reset();
		// The time picker's OK sends date and time together. One success toast follows.
		time.getView().findViewById(R.id.btn_picker_ok).performClick();
		assertEquals(clock.getString(R.string.all_ctrl_success), toast());

		tap(more, R.id.lv_setting_system, 0);
		clock = next(more, SettingTimeActivity.class);
		String saved = "Panel date and time=2026-12-24 18:30:00;";
		assertEquals(saved, rows(clock, R.id.lv_setting_system, saved));
	}

	/** Picks 2026-12-24 in the clock's open date picker; returns the time picker it leads on to, or null. */
	private static android.support.v4.app.DialogFragment pickDate(SettingTimeActivity clock) {
		// The first fragment held by the fragment manager is taken to be the open date picker.
		android.support.v4.app.DialogFragment date = (android.support.v4.app.DialogFragment) clock.getSupportFragmentManager().getFragments().get(0);
		((android.widget.DatePicker) date.getView().findViewById(R.id.dp_date)).updateDate(2026, 11, 24);
		date.getView().findViewById(R.id.btn_picker_ok).performClick();
		// Idling lets the date picker's OK add the time picker before it is looked for.
		ShadowLooper.idleMainLooper();
		return timePicker(clock);
	}

	/** The clock's open time picker, or null. */
	private static android.support.v4.app.DialogFragment timePicker(SettingTimeActivity clock) {
		android.support.v4.app.DialogFragment time = null;
		for (android.support.v4.app.Fragment f : clock.getSupportFragmentManager().getFragments()) {
			// Every fragment is checked. The last added time picker wins, and the result stays
			// null when none is added.
			time = f instanceof com.tech.custom.datetimepicker.time.TimePickerDialog && f.isAdded() ? (android.support.v4.app.DialogFragment) f : time;
		}
		return time;
	}

	/** D2 clock: the date picker, then the time picker, each open while the phone turns, still set the picked time. */
	@Test
	public void panelClockPickersSurviveRotation() throws Exception {
		MainGridViewSettingActivity grid = openGrid();
		tap(grid, R.id.gv_setting, 8);
		SettingSubFunctionActivity more = next(grid, SettingSubFunctionActivity.class);
		tap(more, R.id.lv_setting_system, 0);
		// An ActivityController is kept, rather than only the activity, so that recreate() can
		// rebuild the screen as a configuration change does.
		org.robolectric.android.controller.ActivityController<SettingTimeActivity> turned = Robolectric.buildActivity(
				SettingTimeActivity.class, Shadows.shadowOf(more).getNextStartedActivity()).setup();
		String seeded = "Panel date and time=2026-01-01 08:00:00;";
		assertEquals(seeded, rows(turned.get(), R.id.lv_setting_system, seeded));
		tap(turned.get(), R.id.lv_setting_system, 0);
		ShadowLooper.idleMainLooper();
		// recreate() returns a new instance. The row check after it shows the rebuilt screen still
		// holds the value read before the turn, because nothing has been sent yet.
		SettingTimeActivity clock = turned.recreate().get();
		assertEquals(seeded, rows(clock, R.id.lv_setting_system, seeded));
		// pickDate works on the rebuilt screen, so the date picker must have been restored by its
		// fragment manager.
		android.support.v4.app.DialogFragment time = pickDate(clock);
		((android.widget.TimePicker) time.getView().findViewById(R.id.rpl_time)).setCurrentHour(18);
		((android.widget.TimePicker) time.getView().findViewById(R.id.rpl_time)).setCurrentMinute(30);
		// This second turn happens while the time picker is open. timePicker() then finds the
		// restored picker on the new instance.
		clock = turned.recreate().get();
		assertEquals(seeded, rows(clock, R.id.lv_setting_system, seeded));
		time = timePicker(clock);
		ShadowToast.reset();
		time.getView().findViewById(R.id.btn_picker_ok).performClick();
		assertEquals(clock.getString(R.string.all_ctrl_success), toast());

		// The clock row is tapped again on the menu, and a fresh clock screen shows the value the
		// panel now reports.
		tap(more, R.id.lv_setting_system, 0);
		clock = next(more, SettingTimeActivity.class);
		String saved = "Panel date and time=2026-12-24 18:30:00;";
		assertEquals(saved, rows(clock, R.id.lv_setting_system, saved));
	}

	/** The settings grid, behind the gesture lock (drawn for the first time) of the panel. */
	static MainGridViewSettingActivity openGrid() throws Exception {
		SettingPanelActivity panel = openPanel();
		Intent lockIntent = new Intent(panel, SettingGesturePasswordActivity.class).putExtra("IT_DID", "MEIA-100001-PANEL");
		// The lock is built directly with the panel's id, and the diagonal 1,5,9 is kept as the
		// pattern.
		return unlock(Robolectric.buildActivity(SettingGesturePasswordActivity.class, lockIntent).setup().get(), 1, 5, 9);
	}

	/** A first gesture drawn twice on the lock is kept and opens the settings grid. */
	public static MainGridViewSettingActivity unlock(SettingGesturePasswordActivity lock, int... pattern) {
		// Idling lays out the blocks before draw() reads their bounds.
		ShadowLooper.idleMainLooper();
		GestureLockViewGroup view = (GestureLockViewGroup) lock.findViewById(R.id.id_gestureLockViewGroup);
		draw(view, pattern);
		draw(view, pattern);
		// Advances the looper a second so any delayed start of the grid has run before next()
		// looks for it.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		return next(lock, MainGridViewSettingActivity.class);
	}

	/** STR: a text longer than its byte length is refused; one within it is saved and read back. */
	@Test
	public void centreAccountKeepsItsLength() throws Exception {
		MainGridViewSettingActivity grid = openGrid();
		// Grid position 0 opens the centre network screen. Its row 3 is the centre account.
		tap(grid, R.id.gv_setting, 0);
		SettingCenterNetActivity centre = next(grid, SettingCenterNetActivity.class);
		String seeded = "Report to centre=off;Centre IP address=10.0.0.20;Centre port=7000;Centre account=1234;Heartbeat interval (s)=60;";
		assertEquals(seeded, rows(centre, R.id.lv_setting_system, seeded));
		tap(centre, R.id.lv_setting_system, 3);
		// A nine-character account is refused while the seeded one has four characters; the
		// four-character 5678 below is accepted.
		assertEquals(false, edit(centre, "123456789").isFinishing());
		tap(centre, R.id.lv_setting_system, 3);
		edit(centre, "5678");
		ShadowToast.reset();
		// The accepted value is held by the screen until btn_menu sends it.
		centre.findViewById(R.id.btn_menu).performClick();
		assertEquals(centre.getString(R.string.all_ctrl_success), toast());

		tap(grid, R.id.gv_setting, 0);
		centre = next(grid, SettingCenterNetActivity.class);
		// Only the account part changes, so every other seeded row must read back as before.
		String saved = seeded.replace("account=1234", "account=5678");
		assertEquals(saved, rows(centre, R.id.lv_setting_system, saved));
	}

	/** ENU: the choice comes back as the enum's header with the chosen text, also when none was chosen. */
	@Test
	public void enumChoiceKeepsItsHeader() {
		// In PARA, the text before "|" is the enum's header and choices, and the text after it is
		// the current value.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleEnuActivity.class)
				.putExtra("TITLE", "Security").putExtra("PARA", "ENU,NONE,WEP,WPA2|WEP");
		SimpleEnuActivity enu = Robolectric.buildActivity(SimpleEnuActivity.class, intent).setup().get();
		// Position 2 is the third choice after the "ENU" tag, WPA2. The result carries the whole
		// header with the chosen text after "|".
		tap(enu, R.id.lv_setting_system, 2);
		assertEquals("ENU,NONE,WEP,WPA2|WPA2", Shadows.shadowOf(enu).getResultIntent().getStringExtra("PARA_SAVE"));

		// The same intent is reused with a current value that is not among the choices. Tapping
		// position 0 still returns the header with NONE.
		intent.putExtra("PARA", "ENU,NONE,WEP,WPA2|OPEN");
		enu = Robolectric.buildActivity(SimpleEnuActivity.class, intent).setup().get();
		tap(enu, R.id.lv_setting_system, 0);
		assertEquals("ENU,NONE,WEP,WPA2|NONE", Shadows.shadowOf(enu).getResultIntent().getStringExtra("PARA_SAVE"));
	}

	/** D3: the panel's phone numbers and dial count are read, a number and the count are saved and read back. */
	@Test
	public void panelPhoneNumbersSaveAndReadBack() throws Exception {
		SettingPanelActivity panel = openPanel();
		// Panel row 2 opens the alarm phone screen.
		tap(panel, R.id.lv_setting_system, 2);
		SettingAlarmPhoneActivity phones = next(panel, SettingAlarmPhoneActivity.class);
		String num = panel.getString(R.string.phone_telnum);
		// Each number row's title is the phone_telnum text followed by its index and a colon.
		// Empty numbers read as "=;".
		String seeded = num + "1:=13800000001;" + num + "2:=13800000002;" + num + "3:=;" + num + "4:=;Dial repeat count=3;";
		assertEquals(seeded, rows(phones, R.id.lv_setting_system, seeded));
		// Row 2 is the third number. Here each accepted edit is sent at once, which is why the
		// toast is checked right after edit() with no save click.
		tap(phones, R.id.lv_setting_system, 2);
		ShadowToast.reset();
		edit(phones, "13900000003");
		assertEquals(panel.getString(R.string.all_ctrl_success), toast());
		// Row 4 is the dial repeat count, and it is also sent as soon as the edit is accepted.
		tap(phones, R.id.lv_setting_system, 4);
		ShadowToast.reset();
		edit(phones, "5");
		assertEquals(panel.getString(R.string.all_ctrl_success), toast());

		tap(panel, R.id.lv_setting_system, 2);
		phones = next(panel, SettingAlarmPhoneActivity.class);
		String saved = seeded.replace("3:=;", "3:=13900000003;").replace("count=3", "count=5");
		assertEquals(saved, rows(phones, R.id.lv_setting_system, saved));
	}

	/** D4: how one alarm event is reported is read, changed and read back. */
	@Test
	public void alarmRouteSavesAndReadsBack() throws Exception {
		MainGridViewSettingActivity grid = openGrid();
		// Grid position 5 opens the alarm event list. Row 0 of that list is built here from the
		// intent it started.
		tap(grid, R.id.gv_setting, 5);
		SettingAlarmInfoActivity events = next(grid, SettingAlarmInfoActivity.class);
		tap(events, R.id.lv_setting_system, 0);
		Intent burglary = Shadows.shadowOf(events).getNextStartedActivity();
		SettingSingleAlarmInfoActivity route = Robolectric.buildActivity(SettingSingleAlarmInfoActivity.class, burglary).setup().get();
		String seeded = "Report to centre=on;Voice call=on;SMS=off;App notification=on;";
		assertEquals(seeded, rows(route, R.id.lv_setting_system, seeded));
		AbsListView list = (AbsListView) route.findViewById(R.id.lv_setting_system);
		// Row 2 is the SMS switch. It is turned on, and the other three rows stay as seeded.
		slide((com.android.SlipButton) list.getAdapter().getView(2, null, list).findViewById(R.id.sbtn_zone_bypass), true);
		ShadowToast.reset();
		route.findViewById(R.id.btn_save).performClick();
		assertEquals(route.getString(R.string.all_ctrl_success), toast());

		// Rebuilding the route screen from the same intent reads the route back from the panel.
		route = Robolectric.buildActivity(SettingSingleAlarmInfoActivity.class, burglary).setup().get();
		String saved = seeded.replace("SMS=off", "SMS=on");
		assertEquals(saved, rows(route, R.id.lv_setting_system, saved));
	}

	/** D6: a timed arm/disarm pair is set on the wheels, saved, and read back. */
	@Test
	public void armTimerSavesAndReadsBack() throws Exception {
		SettingPanelActivity panel = openPanel();
		// Panel row 1 opens the timer screen that uses wheel dialogs. Its rows show times without
		// seconds.
		tap(panel, R.id.lv_setting_system, 1);
		SettingTimeDefenseEnActivity timer = next(panel, SettingTimeDefenseEnActivity.class);
		String arm = panel.getString(R.string.time_defense), disarm = panel.getString(R.string.time_undefense);
		String seeded = arm + "=08:30," + disarm + "=18:00;" + arm + "=00:00," + disarm + "=00:00;";
		assertEquals(seeded, rows(timer, R.id.lv_setting_system, seeded));
		// Tapping the second pair opens the arm dialog. Its OK then leads to the disarm dialog,
		// and the success toast follows the second confirmation.
		tap(timer, R.id.lv_setting_system, 1);
		wheels(7, 5);
		wheels(19, 45);
		assertEquals(panel.getString(R.string.all_ctrl_success), toast());
		// Only the arm time of the first pair is changed; the disarm wheel starts at its 18:00.
		tap(timer, R.id.lv_setting_system, 0);
		// Only the arm wheels are turned. The OK clicked below belongs to the disarm dialog that
		// opens next.
		wheels(9, 0);
		ShadowToast.reset();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(panel.getString(R.string.all_ctrl_success), toast());

		tap(panel, R.id.lv_setting_system, 1);
		timer = next(panel, SettingTimeDefenseEnActivity.class);
		String saved = arm + "=09:00," + disarm + "=18:00;" + arm + "=07:05," + disarm + "=19:45;";
		assertEquals(saved, rows(timer, R.id.lv_setting_system, saved));
	}

	/** Turns the open hour/minute dialog's wheels and confirms it. */
	static void wheels(int hour, int min) {
		// The latest dialog is taken to be the open hour/minute dialog.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((com.custom.time.WheelView) dialog.findViewById(R.id.hour)).setCurrentValue(hour);
		((com.custom.time.WheelView) dialog.findViewById(R.id.min)).setCurrentValue(min);
		// The toast is reset just before OK, so a toast() call afterwards sees only what this
		// confirmation produced.
		ShadowToast.reset();
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	/** D5: a zone's name and type are changed, saved, and read back in the zone list. */
	@Test
	public void zoneSavesAndReadsBack() throws Exception {
		MainGridViewSettingActivity grid = openGrid();
		// Grid position 4 opens the zone menu. Its row 0 is the zone list, which uses lv_list.
		tap(grid, R.id.gv_setting, 4);
		SettingZoneActivity menu = next(grid, SettingZoneActivity.class);
		tap(menu, R.id.lv_setting_system, 0);
		SettingZoneAreaActivity zones = next(menu, SettingZoneAreaActivity.class);
		String zone = menu.getString(R.string.zone_id);
		String all = "";
		// Builds the eight expected rows as zone_id text, zone number and colon, then "=Zone n;".
		for (int i = 1; i <= 8; i++) {
			all += zone + i + ":=Zone " + i + ";";
		}
		assertEquals(all, rows(zones, R.id.lv_list, all));
		// Position 1 is zone 2. Its screen is built from the intent the list started.
		tap(zones, R.id.lv_list, 1);
		Intent opened = Shadows.shadowOf(zones).getNextStartedActivity();
		SettingZoneAreaSingleActivity single = Robolectric.buildActivity(SettingZoneAreaSingleActivity.class, opened).setup().get();
		String seeded = "Zone name=Zone 2;Zone type=Instant;Siren=on;Bypass=off;";
		assertEquals(seeded, rows(single, R.id.lv_setting_system, seeded));
		tap(single, R.id.lv_setting_system, 0);
		edit(single, "Back door");
		tap(single, R.id.lv_setting_system, 1);
		Intent pick = Shadows.shadowOf(single).getNextStartedActivity();
		SimpleListActivity types = Robolectric.buildActivity(SimpleListActivity.class, pick).setup().get();
		// Position 4 in the type list is the choice read back as "24 hours". Its result is handed
		// to the zone screen by hand, before btn_save sends everything.
		tap(types, R.id.lv_setting_system, 4);
		Shadows.shadowOf(single).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(types).getResultIntent());
		ShadowToast.reset();
		single.findViewById(R.id.btn_save).performClick();
		assertEquals(single.getString(R.string.all_ctrl_success), toast());

		tap(menu, R.id.lv_setting_system, 0);
		zones = next(menu, SettingZoneAreaActivity.class);
		// Only zone 2's name changes in the list.
		String saved = all.replace(":=Zone 2;", ":=Back door;");
		assertEquals(saved, rows(zones, R.id.lv_list, saved));
		tap(zones, R.id.lv_list, 1);
		single = next(zones, SettingZoneAreaSingleActivity.class);
		saved = "Zone name=Back door;Zone type=24 hours;Siren=on;Bypass=off;";
		assertEquals(saved, rows(single, R.id.lv_setting_system, saved));
	}

	/** Polls until the latest dialog shows a message that starts with {@code start}; returns the dialog. */
	static android.app.Dialog dialog(String start) throws InterruptedException {
		// Polls up to 100 times at 50 ms. The latest dialog must be showing and its message must
		// start with the given text, which allows longer messages that begin with a known string.
		for (int t = 0; t < 100; t++) {
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			TextView message = d == null ? null : (TextView) d.findViewById(R.id.tv_dialog_message);
			if (d != null && d.isShowing() && message != null && message.getText().toString().startsWith(start)) {
				return d;
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Failing with an AssertionError names the missing message, instead of returning null to a
		// caller that would click on it.
		throw new AssertionError("no dialog " + start);
	}

	/** D7: the wireless devices' status, then one learnt and one deleted. */
	@Test
	public void wirelessDevicesLearnAndDelete() throws Exception {
		MainGridViewSettingActivity grid = openGrid();
		// Grid position 3 opens the wireless device status list. Row 1 is the door contact, whose
		// detail screen is checked.
		tap(grid, R.id.gv_setting, 3);
		SettingWirelessDeviceStatusActivity status = next(grid, SettingWirelessDeviceStatusActivity.class);
		String seeded = "Remote control(1)=100000000000001;Door contact(1)=300000000000002;";
		assertEquals(seeded, rows(status, R.id.lv_setting_system, seeded));
		tap(status, R.id.lv_setting_system, 1);
		SettingWirelessDeviceStatusSingleActivity single = next(status, SettingWirelessDeviceStatusSingleActivity.class);
		String door = "Device type=Door contact;Device ID=300000000000002;Battery voltage (V)=2.9;Signal strength=75;";
		assertEquals(door, rows(single, R.id.lv_setting_system, door));

		// The device config screen is built directly with the panel's id and shows the same rows
		// as the status list.
		Intent intent = new Intent(grid, SettingWirelessDeviceConfigActivity.class).putExtra("IT_DID", "MEIA-100001-PANEL");
		SettingWirelessDeviceConfigActivity config = Robolectric.buildActivity(SettingWirelessDeviceConfigActivity.class, intent).setup().get();
		assertEquals(seeded, rows(config, R.id.lv_list, seeded));
		config.findViewById(R.id.btn_add).performClick();
		// btn_dialog_negative is the button the test presses to go ahead with learning. After it,
		// a third device appears in the list.
		dialog(config.getString(R.string.device_config_dialog_sure_add)).findViewById(R.id.btn_dialog_negative).performClick();
		String learnt = "Remote control(1)=100000000000001;Door contact(1)=300000000000002;Detector(1)=200000000000003;";
		assertEquals(learnt, rows(config, R.id.lv_list, learnt));

		AbsListView list = (AbsListView) config.findViewById(R.id.lv_list);
		// The long-click listener is called directly with a null view at position 0, which asks to
		// delete the first device. That device is the remote control, as the remaining rows show.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowToast.reset();
		dialog(config.getString(R.string.device_del)).findViewById(R.id.btn_dialog_negative).performClick();
		assertEquals(config.getString(R.string.all_ctrl_success), toast());
		String left = "Door contact(1)=300000000000002;Detector(1)=200000000000003;";
		assertEquals(left, rows(config, R.id.lv_list, left));
	}

	/** D8: GSM status and test mode, then a factory reset that removes the wireless devices. */
	@Test
	public void testModeAndFactoryReset() throws Exception {
		MainGridViewSettingActivity grid = openGrid();
		tap(grid, R.id.gv_setting, 8);
		SettingSubFunctionActivity more = next(grid, SettingSubFunctionActivity.class);
		// Menu row 3 opens the test functions screen. It includes one row whose title and content
		// are both empty, read as "=;".
		tap(more, R.id.lv_setting_system, 3);
		SettingTestFunctionActivity test = next(more, SettingTestFunctionActivity.class);
		String gsm = "Enter test mode=;Exit test mode=;=;GSM status=Registered;";
		assertEquals(gsm, rows(test, R.id.lv_setting_system, gsm));
		// Row 0 enters test mode once its confirmation dialog is accepted.
		tap(test, R.id.lv_setting_system, 0);
		ShadowToast.reset();
		dialog(test.getString(R.string.setting_default_enter_test)).findViewById(R.id.btn_dialog_negative).performClick();
		assertEquals(test.getString(R.string.all_ctrl_success), toast());

		tap(more, R.id.lv_setting_system, 2);
		SettingDefaultFactoryActivity factory = next(more, SettingDefaultFactoryActivity.class);
		// Factory screen row 1 clears the wireless devices. The status list afterwards is checked
		// for no rows.
		tap(factory, R.id.lv_setting_system, 1);
		ShadowToast.reset();
		dialog(factory.getString(R.string.setting_default_clear_dev)).findViewById(R.id.btn_dialog_negative).performClick();
		assertEquals(factory.getString(R.string.all_ctrl_success), toast());
		tap(grid, R.id.gv_setting, 3);
		SettingWirelessDeviceStatusActivity status = next(grid, SettingWirelessDeviceStatusActivity.class);
		assertEquals("", rows(status, R.id.lv_setting_system, ""));
	}

	/** D5: a zone group is read, enabled with a new time window, saved, and read back. */
	@Test
	public void zoneGroupSavesAndReadsBack() throws Exception {
		MainGridViewSettingActivity grid = openGrid();
		tap(grid, R.id.gv_setting, 4);
		SettingZoneActivity menu = next(grid, SettingZoneActivity.class);
		// Zone menu row 1 opens the zone groups. Their list rows show no value, so the list reads
		// the same before and after saving.
		tap(menu, R.id.lv_setting_system, 1);
		SettingZoneGroupActivity groups = next(menu, SettingZoneGroupActivity.class);
		String group = menu.getString(R.string.relation_zone);
		String all = group + "1:=;" + group + "2:=;";
		assertEquals(all, rows(groups, R.id.lv_list, all));
		tap(groups, R.id.lv_list, 1);
		SettingSingleZoneGroupActivity single = next(groups, SettingSingleZoneGroupActivity.class);
		String seeded = "Enabled=off;First zone=3;Second zone=4;Time window (s)=30;";
		assertEquals(seeded, rows(single, R.id.lv_setting_system, seeded));
		AbsListView list = (AbsListView) single.findViewById(R.id.lv_setting_system);
		// Row 0 is the enabled switch and row 3 the time window. Both changes are sent by
		// btn_save.
		slide((com.android.SlipButton) list.getAdapter().getView(0, null, list).findViewById(R.id.sbtn_zone_bypass), true);
		tap(single, R.id.lv_setting_system, 3);
		edit(single, "45");
		ShadowToast.reset();
		single.findViewById(R.id.btn_save).performClick();
		assertEquals(single.getString(R.string.all_ctrl_success), toast());

		tap(menu, R.id.lv_setting_system, 1);
		groups = next(menu, SettingZoneGroupActivity.class);
		assertEquals(all, rows(groups, R.id.lv_list, all));
		tap(groups, R.id.lv_list, 1);
		single = next(groups, SettingSingleZoneGroupActivity.class);
		String saved = "Enabled=on;First zone=3;Second zone=4;Time window (s)=45;";
		assertEquals(saved, rows(single, R.id.lv_setting_system, saved));
	}

	/** Sets the open time picker of the screen and confirms it. */
	static void picker(SettingTimeDefenseActivity screen, int hour, int min) {
		// Idling lets the picker fragment be added before the search below.
		ShadowLooper.idleMainLooper();
		android.support.v4.app.DialogFragment dialog = null;
		// The last added fragment is kept and cast to a dialog fragment. That works only while the
		// open picker is the last added fragment.
		for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
			// the picker shown again from its own OK keeps no tag: it is found as the shown fragment
			dialog = f != null && f.isAdded() ? (android.support.v4.app.DialogFragment) f : dialog;
		}
		android.widget.TimePicker time = (android.widget.TimePicker) dialog.getView().findViewById(R.id.rpl_time);
		time.setCurrentHour(hour);
		time.setCurrentMinute(min);
		ShadowToast.reset();
		// This OK is what sends a pair once both of its times are picked, as the toast checks that
		// follow the second picker() call show.
		dialog.getView().findViewById(R.id.btn_picker_ok).performClick();
	}

	/** D6 from the grid: a pair of times is picked, saved and read back; delete all clears every pair. */
	@Test
	public void timedArmingPicksAndDeletesAll() throws Exception {
		MainGridViewSettingActivity grid = openGrid();
		// Grid position 7 opens the timer screen that uses time pickers. Its rows show seconds.
		tap(grid, R.id.gv_setting, 7);
		SettingTimeDefenseActivity timer = next(grid, SettingTimeDefenseActivity.class);
		String arm = grid.getString(R.string.time_defense), disarm = grid.getString(R.string.time_undefense);
		String seeded = arm + "=22:00:00," + disarm + "=07:00:00;" + arm + "=00:00:00," + disarm + "=00:00:00;";
		assertEquals(seeded, rows(timer, R.id.lv_setting_system, seeded));
		// Tapping the second pair opens the arm picker. Its OK opens the disarm picker, and only
		// after the disarm OK is the pair sent.
		tap(timer, R.id.lv_setting_system, 1);
		picker(timer, 7, 5);
		picker(timer, 19, 45);
		assertEquals(grid.getString(R.string.all_ctrl_success), toast());

		tap(grid, R.id.gv_setting, 7);
		timer = next(grid, SettingTimeDefenseActivity.class);
		String saved = seeded.replace(arm + "=00:00:00," + disarm + "=00:00:00", arm + "=07:05:00," + disarm + "=19:45:00");
		assertEquals(saved, rows(timer, R.id.lv_setting_system, saved));
		// On this screen btn_save leads to the delete-all confirmation, whose accepted answer
		// clears every pair.
		timer.findViewById(R.id.btn_save).performClick();
		ShadowToast.reset();
		dialog(grid.getString(R.string.time_defense_delete_all)).findViewById(R.id.btn_dialog_negative).performClick();
		assertEquals(grid.getString(R.string.all_ctrl_success), toast());

		tap(grid, R.id.gv_setting, 7);
		timer = next(grid, SettingTimeDefenseActivity.class);
		// After delete all, both pairs read back as zero times.
		String cleared = arm + "=00:00:00," + disarm + "=00:00:00;" + arm + "=00:00:00," + disarm + "=00:00:00;";
		assertEquals(cleared, rows(timer, R.id.lv_setting_system, cleared));
	}

	/** D6: the phone turns while the disarm time is being picked; the pair is still saved. */
	@Test
	public void timedArmingPickSurvivesRotation() throws Exception {
		MainGridViewSettingActivity grid = openGrid();
		tap(grid, R.id.gv_setting, 7);
		// A controller is kept so that recreate() can turn the screen while a picker is open.
		org.robolectric.android.controller.ActivityController<SettingTimeDefenseActivity> turned = Robolectric.buildActivity(
				SettingTimeDefenseActivity.class, Shadows.shadowOf(grid).getNextStartedActivity()).setup();
		String arm = grid.getString(R.string.time_defense), disarm = grid.getString(R.string.time_undefense);
		String seeded = arm + "=22:00:00," + disarm + "=07:00:00;" + arm + "=00:00:00," + disarm + "=00:00:00;";
		assertEquals(seeded, rows(turned.get(), R.id.lv_setting_system, seeded));
		tap(turned.get(), R.id.lv_setting_system, 1);
		picker(turned.get(), 7, 5);
		// Turning after the arm time is picked must not send anything yet, as the seeded rows
		// checked on the rebuilt screen show.
		SettingTimeDefenseActivity timer = turned.recreate().get();
		assertEquals(seeded, rows(timer, R.id.lv_setting_system, seeded));
		// The disarm picker restored on the new instance is confirmed. That sends the pair,
		// including the arm time picked before the turn.
		picker(timer, 19, 45);
		assertEquals(grid.getString(R.string.all_ctrl_success), toast());
		// the row shows the pair sent, with the arm time picked before the turn
		String sent = seeded.replace(arm + "=00:00:00," + disarm + "=00:00:00", arm + "=07:05:00," + disarm + "=19:45:00");
		assertEquals(sent, rows(timer, R.id.lv_setting_system, sent));
	}

	/** D2 GPRS: the switch and the APN are changed, saved, and read back. */
	@Test
	public void gprsSwitchAndApnSaveAndReadBack() throws Exception {
		MainGridViewSettingActivity grid = openGrid();
		// Grid position 6 opens the GPRS screen. Row 0 is the switch and row 1 the APN.
		tap(grid, R.id.gv_setting, 6);
		SettingGprsActivity gprs = next(grid, SettingGprsActivity.class);
		String seeded = "GPRS=off;APN=internet;APN user name=gprs;APN password=gprs;";
		assertEquals(seeded, rows(gprs, R.id.lv_setting_system, seeded));
		AbsListView list = (AbsListView) gprs.findViewById(R.id.lv_setting_system);
		slide((com.android.SlipButton) list.getAdapter().getView(0, null, list).findViewById(R.id.sbtn_zone_bypass), true);
		tap(gprs, R.id.lv_setting_system, 1);
		edit(gprs, "mobile.example");
		ShadowToast.reset();
		// The switch change and the APN edit are both held until btn_menu sends them together.
		gprs.findViewById(R.id.btn_menu).performClick();
		assertEquals(gprs.getString(R.string.all_ctrl_success), toast());

		tap(grid, R.id.gv_setting, 6);
		gprs = next(grid, SettingGprsActivity.class);
		String saved = "GPRS=on;APN=mobile.example;APN user name=gprs;APN password=gprs;";
		assertEquals(saved, rows(gprs, R.id.lv_setting_system, saved));
	}
}
