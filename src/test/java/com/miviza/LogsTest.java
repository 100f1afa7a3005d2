package com.miviza;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.time.WheelView;
import com.ixlalia.MaLogAlarmActivity;
import com.ixlalia.MaLogMainTabActivity;
import com.ixlalia.MaLogOperationActivity;
import com.ixlalia.MaLogSystemActivity;
import com.ixlalia.PeerApp;
import com.ixlalia.R;

/** E1: the panel's logs from its settings, a day at a time, a page at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class LogsTest {

	/** Logs in with the seeded account and opens the log tabs from the device's settings. */
	static Intent logTabs(String did) throws Exception {
		CloudLoginTest.login("demo@example.com", "demo1234");
		CloudLoginTest.waitForStart(5000);
		return openLogTabs(did);
	}

	static Intent openLogTabs(String did) throws InterruptedException {
		Activity settings = Robolectric.buildActivity(MaSingleSettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaSingleSettingActivity.class).putExtra("IT_DID", did)).setup().get();
		Intent tabs = null;
		PeerApp.assertShown(settings.findViewById(R.id.layout_log));
		for (int t = 0; t < 100 && tabs == null; t++) { // the device logs in just after the account
			settings.findViewById(R.id.layout_log).performClick();
			tabs = Shadows.shadowOf(settings).getNextStartedActivity();
			Thread.sleep(tabs == null ? 50 : 0);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(MaLogMainTabActivity.class.getName(), tabs.getComponent().getClassName());
		Robolectric.buildActivity(MaLogMainTabActivity.class, tabs).setup();
		return tabs;
	}

	/** Builds a tab's screen with the intent MaLogMainTabActivity gives it. */
	static <T extends Activity> T tab(Class<T> cls, Intent tabs) throws InterruptedException {
		T screen = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)
				.putExtra("IT_DID", tabs.getStringExtra("IT_DID"))).setup().get();
		for (int t = 0; t < 6; t++) { // the first page (today's) is asked for as the list is shown
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		return screen;
	}

	/** Picks a day in the screen's date dialog. */
	static void pickDay(Activity screen, int year, int month, int day) {
		screen.findViewById(R.id.btn_menu).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.year)).setCurrentValue(year);
		((WheelView) dialog.findViewById(R.id.month)).setCurrentValue(month);
		((WheelView) dialog.findViewById(R.id.day)).setCurrentValue(day);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	/** The list's rows as "event;" once it holds {@code n} rows (waits up to 5 s). */
	static String rows(Activity screen, int n) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.lv_list);
		for (int t = 0; t < 100; t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.MILLISECONDS);
			ListAdapter adapter = list.getAdapter();
			int count = adapter.getCount() - list.getFooterViewsCount();
			if (count >= n || t == 99) {
				String rows = "";
				for (int i = 0; i < count; i++) {
					rows += ((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_content)).getText() + ";";
				}
				return rows;
			}
		}
		return null;
	}

	@Test
	public void alarmLogOfADayLoadsPageByPageAsTheListIsScrolled() throws Exception {
		MaLogAlarmActivity alarms = tab(MaLogAlarmActivity.class, logTabs("MEIA-100001-PANEL"));
		pickDay(alarms, 2026, 12, 1);
		String first = rows(alarms, 20);
		assertEquals(20, first.split(";").length);
		assertEquals("Event: Burglary", first.split(";")[0]);
		ListView list = (ListView) alarms.findViewById(R.id.lv_list);
		for (int i = 0; i < 30; i++) { // the user scrolls to the end of the list
			list.scrollListBy(list.getHeight() / 2);
		}
		assertEquals(23, rows(alarms, 23).split(";").length);
	}

	@Test
	public void systemLogShowsTheEventsOfTheDay() throws Exception {
		MaLogSystemActivity system = tab(MaLogSystemActivity.class, logTabs("MEIA-100001-PANEL"));
		pickDay(system, 2026, 12, 1);
		assertEquals("Power on;AC power lost;AC power restored;", rows(system, 3));
	}

	/** Arming from the device list (B3) shows in today's operation log. */
	@Test
	public void operationLogShowsArmingFromTheDeviceList() throws Exception {
		MaDeviceActivity devices = DeviceJobsTest.deviceTab("demo@example.com", "demo1234").get();
		CloudLoginTest.deviceRows(devices, DeviceJobsTest.SEEDED);
		DeviceJobsTest.row(devices, 0).findViewById(R.id.btn_arm).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.id_menulayout)).getChildAt(3).performClick();
		String armed = DeviceJobsTest.SEEDED.replace("Alarm panel=Disarmed", "Alarm panel=Armed");
		assertEquals(armed, CloudLoginTest.deviceRows(devices, armed));
		MaLogOperationActivity operations = tab(MaLogOperationActivity.class, openLogTabs("MEIA-100001-PANEL"));
		assertEquals("admin  Armed;", rows(operations, 1));
	}

	/** A device error answer (the camera keeps no log) shows the failure. */
	@Test
	public void deviceErrorShowsFailure() throws Exception {
		MaLogAlarmActivity alarms = tab(MaLogAlarmActivity.class, logTabs("MEIA-100002-IPCAM"));
		assertEquals(alarms.getString(R.string.device_refresh_fail), ShadowToast.getTextOfLatestToast());
	}
}
