/*
 * Runs the app as version type 3 and walks from the splash screen through account creation and
 * login to the slide-menu home. Every test gets there through loginToHub. Each test then drives
 * one part: the area grid and device rows, a device the hub offers after pairing, the user list,
 * arming and the event log, firmware update and reset, and the web page. Screens are started from
 * the intents the shadows recorded, found with next. Hub state is checked with PeerApp.peer.stored
 * or the device map.
 */
package com.control;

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

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.ixlalia.MaAccountActivity;
import com.ixlalia.MaApplication;
import com.ixlalia.MaCreateActivity;
import com.ixlalia.MaLoginActivity;
import com.ixlalia.MaSplashActivity;
import com.ixlalia.PeerApp;
import com.ixlalia.R;
import com.ixlalia.SmartDevicesTest;
import com.brarevo.activity.MaSettingRsdActivity;
import com.custom.time.WheelView;
import org.robolectric.shadows.ShadowToast;

/** F6 (version 3): single-device login to the hub, then the slide-menu home with its areas and devices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SlideMenuTest.V3App.class)
public class SlideMenuTest {

	/** The app run as version type 3 (RSD). */
	public static class V3App extends PeerApp {
		/**
		 * The Config annotation names this subclass, so every test here runs with versionType
		 * returning MaApplication.VERSION_RSD.
		 */
		@Override
		protected int versionType() {
			return MaApplication.VERSION_RSD;
		}
	}

	/**
	 * Polls up to 100 times with PeerApp.idle(50) between, because a screen may start the next one
	 * only after a delay or a hub reply; a timeout returns null and fails the caller at its next
	 * use of the intent.
	 */
	static Intent next(Activity from) throws InterruptedException {
		for (int t = 0; t < 100; t++) {
			Intent next = Shadows.shadowOf(from).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			PeerApp.idle(50);
		}
		return null;
	}

	/** From the start as version 3: the login screen, a new account for the hub, login; the home it opens. */
	static MaMainSlideMenuActivity loginToHub() throws InterruptedException {
		MaSplashActivity splash = Robolectric.buildActivity(MaSplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent intent = next(splash);
		assertEquals(MaLoginActivity.class.getName(), intent.getComponent().getClassName());
		// The controller is kept, not only the activity, because the login screen is paused and
		// resumed below.
		org.robolectric.android.controller.ActivityController<MaLoginActivity> login = Robolectric.buildActivity(MaLoginActivity.class, intent).setup();

		login.get().findViewById(R.id.btn_account).performClick();
		MaAccountActivity accounts = Robolectric.buildActivity(MaAccountActivity.class, next(login.get())).setup().get();
		accounts.findViewById(R.id.btn_create).performClick();
		// Each screen is built from the intent the previous click started, so the order of clicks
		// here is the order of screens.
		MaCreateActivity create = Robolectric.buildActivity(MaCreateActivity.class, next(accounts)).setup().get();
		((EditText) create.findViewById(R.id.edt_account)).setText("Home hub");
		((EditText) create.findViewById(R.id.edt_id)).setText("admin");
		((EditText) create.findViewById(R.id.edt_psw)).setText("333333");
		((EditText) create.findViewById(R.id.edt_uid)).setText("MEIA-100003-SMHUB");
		create.findViewById(R.id.btn_save).performClick();

		// Pausing and resuming the login screen after the account was saved lets its resume run
		// with the new account present before the account picker opens.
		login.pause().resume();
		PeerApp.assertShown(login.get().findViewById(R.id.layout_userId));
		login.get().findViewById(R.id.layout_userId).performClick();
		((ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_account)).performItemClick(null, 0, 0);
		login.get().findViewById(R.id.btn_login).performClick();
		intent = next(login.get());
		assertEquals(MaMainSlideMenuActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MaMainSlideMenuActivity.class, intent).setup().get();
	}

	@Test
	public void versionThreeLoginOpensTheHubsAreasAndDevices() throws Exception {
		MaMainSlideMenuActivity home = loginToHub();
		String areas = "";
		// The area grid is in fragment 1 of the home; its names are rebuilt on each of up to 60
		// passes until they read "Living room;Bedroom;".
		for (int t = 0; t < 60 && !areas.equals("Living room;Bedroom;"); t++) {
			PeerApp.idle(50);
			areas = "";
			for (GridView grid : new GridView[] { (GridView) home.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.gv_area) }) {
				for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
					areas += ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_name)).getText() + ";";
				}
			}
		}
		assertEquals("Living room;Bedroom;", areas);

		// The three-gang switch's second channel, from its row's channel grid.
		ListView devices = (ListView) home.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.area_frame_listView);
		for (int i = 0; i < devices.getAdapter().getCount(); i++) {
			android.view.View row = devices.getAdapter().getView(i, null, devices);
			// Only a row with an icon and the name "Three-gang switch" is used; the first child of
			// its layout_dev_ctrl is the channel grid, and position 1 is the second channel.
			if (row.findViewById(R.id.iv_icon) != null && ((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals("Three-gang switch")) {
				((GridView) ((android.view.ViewGroup) row.findViewById(R.id.layout_dev_ctrl)).getChildAt(0)).performItemClick(null, 1, 1);
			}
		}
		PeerApp.idle(1500);
		assertEquals(1, ControlScreensTest.pushed(2, 1, "OnOffStatus"));
	}

	/** A device paired at the hub is offered by a NewDev push to the home the user last used; named, it joins the area. */
	@Test
	public void deviceThePairedHubOffersIsAddedToTheArea() throws Exception {
		MaMainSlideMenuActivity home = loginToHub();
		android.view.View area = home.getSupportFragmentManager().getFragments().get(1).getView();
		ListView devices = (ListView) area.findViewById(R.id.area_frame_listView);
		// The adapter may still be null right after login, so up to 60 passes wait for it to be
		// set.
		for (int t = 0; t < 60 && devices.getAdapter() == null; t++) {
			PeerApp.idle(50);
		}
		// The home talks to the hub (a switch channel), so the hub's next push reaches it.
		for (int i = 0; i < devices.getAdapter().getCount(); i++) {
			android.view.View row = devices.getAdapter().getView(i, null, devices);
			if (row.findViewById(R.id.iv_icon) != null && ((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals("Three-gang switch")) {
				((GridView) ((android.view.ViewGroup) row.findViewById(R.id.layout_dev_ctrl)).getChildAt(0)).performItemClick(null, 0, 0);
			}
		}
		PeerApp.idle(1000);
		// pairFound makes the hub offer a newly paired device, and the dialog holding
		// edt_deviceName is waited for before it is filled in.
		PeerApp.peer.pairFound("MEIA-100003-SMHUB", 0);
		for (int t = 0; t < 60 && ShadowDialog.getLatestDialog().findViewById(R.id.edt_deviceName) == null; t++) {
			PeerApp.idle(50);
		}
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_deviceName)).setText("Kitchen smoke");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		String names = "";
		// Names are joined between semicolons with a leading one, so contains(";Kitchen smoke;")
		// matches only a whole name; a row without tv_name adds an empty slot, as in ";Hall
		// light;;Kitchen smoke;".
		for (int t = 0; t < 60 && !names.contains(";Kitchen smoke;"); t++) {
			PeerApp.idle(50);
			names = ";";
			for (int i = 0; i < devices.getAdapter().getCount(); i++) {
				TextView name = (TextView) devices.getAdapter().getView(i, null, devices).findViewById(R.id.tv_name);
				names += (name == null ? "" : name.getText()) + ";";
			}
		}
		assertEquals(true, names.contains(";Kitchen smoke;"));
	}

	@Test
	public void usersAreListedPageByPageAndAdded() throws Exception {
		MaMainSlideMenuActivity home = loginToHub();
		ListView menu = (ListView) home.findViewById(R.id.lv_leftmenu);
		menu.performItemClick(null, 3, 3);
		MaAccountManageActivity users = Robolectric.buildActivity(MaAccountManageActivity.class, next(home)).setup().get();
		ListView list = (ListView) users.findViewById(R.id.lv_list);
		for (int t = 0; t < 60 && list.getAdapter().getCount() < 12; t++) {
			PeerApp.idle(50);
		}
		// Once 12 rows are there, half a second more of idle lets any further page arrive, so the
		// check for exactly 12 would see it.
		PeerApp.idle(500);
		assertEquals(12, list.getAdapter().getCount());

		users.findViewById(R.id.btn_create).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_name)).setText("lena");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_pwd)).setText("5678");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		for (int t = 0; t < 60 && list.getAdapter().getCount() < 13; t++) {
			PeerApp.idle(50);
		}
		assertEquals(13, list.getAdapter().getCount());
	}

	/** Arms the hub from the home's arm/disarm screen: the hub keeps the state and the screen shows it. */
	static MaAlarmControlActivity arm(MaMainSlideMenuActivity home) throws InterruptedException {
		((ListView) home.findViewById(R.id.lv_leftmenu)).performItemClick(null, 2, 2);
		MaAlarmControlActivity alarm = Robolectric.buildActivity(MaAlarmControlActivity.class, next(home)).setup().get();
		// Polls up to 60 times until the status ends with "Armed"; endsWith is case sensitive, so
		// "Status: Disarmed" does not stop it. The screen is returned even on a timeout.
		alarm.findViewById(R.id.btn_leaveDefense).performClick();
		TextView status = (TextView) alarm.findViewById(R.id.tv_status);
		for (int t = 0; t < 60 && !status.getText().toString().endsWith("Armed"); t++) {
			PeerApp.idle(50);
		}
		return alarm;
	}

	@Test
	public void armingFromTheHomeIsKeptByTheHubAndShown() throws Exception {
		MaAlarmControlActivity alarm = arm(loginToHub());
		assertEquals("Status: Armed", ((TextView) alarm.findViewById(R.id.tv_status)).getText().toString());
		assertEquals("S32,0,3|0", PeerApp.peer.stored("MEIA-100003-SMHUB", "Login", "DevStatus"));
	}

	/** The log of the alarm screen lists today's arming; the date picker shows the hub's events of an earlier day. */
	@Test
	public void eventLogListsTheArmingAndAnEarlierDay() throws Exception {
		MaAlarmControlActivity alarm = arm(loginToHub());
		PeerApp.assertShown(alarm.findViewById(R.id.layout_alarmLog));
		alarm.findViewById(R.id.layout_alarmLog).performClick();
		MaLogsActivity logs = Robolectric.buildActivity(MaLogsActivity.class, next(alarm)).setup().get();
		ListView list = (ListView) logs.findViewById(R.id.lv_list);
		// Once loaded, today's log must hold exactly one row, the arming done by arm, with two
		// spaces before the event.
		assertEquals("admin  Armed", logRows(list, 1));

		logs.findViewById(R.id.btn_menu).performClick();
		// btn_menu opens the picker as a dialog whose year, month and day wheels are set directly.
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentValue(2026);
		((WheelView) picker.findViewById(R.id.month)).setCurrentValue(12);
		((WheelView) picker.findViewById(R.id.day)).setCurrentValue(1);
		picker.findViewById(R.id.btn_ok).performClick();
		// The same list is reused: after btn_ok it must hold three rows for the picked day, in
		// list order.
		assertEquals("Event: Perimeter alarm;anna  Disarmed;Power on", logRows(list, 3));
	}

	/** The event texts of a log list, once it holds n rows (the clock moves on: the list asks a moment after it shows). */
	private static String logRows(ListView list, int n) throws InterruptedException {
		// Footer rows are not counted. Each pass sleeps 50 ms of real time, then runs 5 ms of
		// main-looper time, so clock-based and posted work both move on.
		for (int t = 0; t < 60 && list.getAdapter().getCount() - list.getFooterViewsCount() < n; t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		String rows = "";
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// Rows are joined with a semicolon between them and none at the end, unlike the scene
			// and area helpers.
			rows += (i == 0 ? "" : ";") + ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_content)).getText();
		}
		return rows;
	}

	/** Settings: the hub offers newer firmware, the user confirms and the hub updates to it; then a reset. */
	@Test
	public void settingsUpdateTheHubsFirmware() throws Exception {
		MaMainSlideMenuActivity home = loginToHub();
		((ListView) home.findViewById(R.id.lv_leftmenu)).performItemClick(null, 4, 4);
		MaSettingRsdActivity settings = Robolectric.buildActivity(MaSettingRsdActivity.class, next(home)).setup().get();
		PeerApp.assertShown(settings.findViewById(R.id.layout_hw_update));
		settings.findViewById(R.id.layout_hw_update).performClick();
		for (int t = 0; t < 60 && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message) == null; t++) {
			PeerApp.idle(50);
		}
		assertEquals("A new version is available. Update now?",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message)).getText().toString());
		// btn_dialog_negative accepts the update in this dialog; the test then waits for any toast
		// before checking the stored Version.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
		for (int t = 0; t < 60 && ShadowToast.getTextOfLatestToast() == null; t++) {
			PeerApp.idle(50);
		}
		assertEquals("S32,0,65535|160", PeerApp.peer.stored("MEIA-100003-SMHUB", "Login", "Version"));

		// Reset: the hub goes back to its defaults and forgets its wireless devices.
		PeerApp.assertShown(settings.findViewById(R.id.layout_reset));
		settings.findViewById(R.id.layout_reset).performClick();
		// The negative button confirms again; the hub's stored DevList is polled until empty and
		// must end as an empty string.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
		for (int t = 0; t < 60 && !PeerApp.peer.stored("MEIA-100003-SMHUB", "Home", "DevList").isEmpty(); t++) {
			PeerApp.idle(50);
		}
		assertEquals("", PeerApp.peer.stored("MEIA-100003-SMHUB", "Home", "DevList"));
	}

	@Test
	public void webPageOpensFromTheMenu() throws Exception {
		MaMainSlideMenuActivity home = loginToHub();
		((ListView) home.findViewById(R.id.lv_leftmenu)).performItemClick(null, 6, 6);
		// Position 6 of the left menu starts this screen, and the URL its WebView last loaded is
		// compared.
		MaWebActivity web = Robolectric.buildActivity(MaWebActivity.class, next(home)).setup().get();
		assertEquals("http://www.smarthome.example/", Shadows.shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
	}
}
