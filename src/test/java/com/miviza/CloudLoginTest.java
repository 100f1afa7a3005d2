/*
 * Covers the login screen: cloud login, a start with a saved login, the server switch, the offline
 * admin login and a wrong password. Its static helpers login, waitForStart and deviceRows are
 * reused by other test classes. login only fills in the fields and clicks; the outcome comes
 * later, so callers wait for it with waitForStart, which polls the application's started
 * activities.
 */
package com.miviza;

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

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalia.PeerApp;
import com.ixlalia.R;

/** A1-A3 from the login screen: cloud login, saved login, server switch, offline admin login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class CloudLoginTest {

	/**
	 * Every 50 ms it idles the main looper and takes the next activity started from the
	 * application, returning the first one found; it returns null after ms (5000 ms gives 100
	 * rounds). Taking an intent consumes it, so a second call will not see it again.
	 */
	public static Intent waitForStart(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) return next;
		}
		return null;
	}

	/**
	 * Returns right after the click; the login result arrives later.
	 */
	public static MaMultilLoginActivity login(String account, String psw) {
		MaMultilLoginActivity login = Robolectric.buildActivity(MaMultilLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_name)).setText(account);
		((EditText) login.findViewById(R.id.edt_psw)).setText(psw);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void seededAccountListsItsDevicesWithNamesAndStates() throws Exception {
		login("demo@example.com", "demo1234");
		Intent next = waitForStart(5000);
		assertEquals(MaMainTabActivity.class.getName(), next.getComponent().getClassName());

		// The main tabs are set up so their startup work runs before the device tab is built.
		Robolectric.buildActivity(MaMainTabActivity.class, next).setup();
		// Robolectric's TabHost does not run tab activities: the device tab is started with the
		// intent MaMainTabActivity gives it.
		MaDeviceActivity devices = Robolectric.buildActivity(MaDeviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaDeviceActivity.class).putExtra("admin", (String) null)).setup().get();
		// Rows show each device's name and state.
		String expected = "Alarm panel=Disarmed;IP camera=Disarmed;Smart-home hub=Disarmed;";
		assertEquals(expected, deviceRows(devices, expected));
	}

	/** The device tab's rows as "name=state;", polled until they read {@code expected}. */
	public static String deviceRows(MaDeviceActivity devices, String expected) throws InterruptedException {
		ListView list = (ListView) devices.findViewById(R.id.lv_device);
		String rows = "";
		// Up to 100 reads, 50 ms apart. The last read is returned even when it never matches, so
		// the caller's assertEquals shows what was on screen.
		for (int t = 0; t < 100 && !rows.equals(expected); t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			rows = "";
			// The list's adapter is a HeaderViewListAdapter, and unwrapping it counts only device
			// rows, not header or footer views.
			ListAdapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, list);
				rows += ((TextView) row.findViewById(R.id.tv_did)).getText() + "=" + ((TextView) row.findViewById(R.id.tv_online)).getText() + ";";
			}
		}
		return rows;
	}



	/** A1: with a saved login the start goes straight to the main tabs. */
	@Test
	public void savedLoginStartsOnMainTabs() throws Exception {
		login("demo@example.com", "demo1234");
		waitForStart(5000);
		// The splash starts after a login has been saved; two seconds of looper time let it move
		// on.
		Robolectric.buildActivity(com.ixlalia.MaSplashActivity.class).setup();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(MaMainTabActivity.class.getName(), waitForStart(2000).getComponent().getClassName());
	}

	/** Long press on the logo switches the saved registration server. */
	@Test
	public void serverSwitchChangesSavedServer() {
		MaMultilLoginActivity login = Robolectric.buildActivity(MaMultilLoginActivity.class).setup().get();
		// A long press on the logo opens the server choice; item 0 is picked below.
		login.findViewById(R.id.iv_logo).performLongClick();
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, 0, 0);
		assertEquals(com.ixlalia.MaApplication.REG_CHINA_SERVER_IP, login.getSharedPreferences(login.getPackageName(), 0)
				.getString(com.ixlalia.MaApplication.SP_REG_IP, null));
	}

	/** A3: the offline "admin" login shows the devices kept on the phone. */
	@Test
	public void adminLoginShowsDevicesKeptOnPhone() throws Exception {
		// A device stored only in the phone's local database, which is what the admin login lists.
		com.tech.struct.StructP2pDevInfo dev = new com.tech.struct.StructP2pDevInfo();
		dev.setDid("MEIA-100002-IPCAM");
		dev.setUserId("admin");
		dev.setPsw("222222");
		new com.database.MaDataBase(RuntimeEnvironment.getApplication()).insertLocalDeviceOneData(dev, com.ixlalia.MaApplication.isChina());
		// The admin login uses an empty password.
		login("admin", "");
		assertEquals(MaMainTabActivity.class.getName(), waitForStart(2000).getComponent().getClassName());
		MaDeviceActivity devices = Robolectric.buildActivity(MaDeviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaDeviceActivity.class)).setup().get();
		// The row shows the device's name rather than its id.
		assertEquals("IP camera=Disarmed;", deviceRows(devices, "IP camera=Disarmed;"));
	}

	@Test
	public void wrongPasswordShowsFailureAndStays() throws Exception {
		// A wrong password must start no screen within 2 s and must show the login-failed toast.
		login("demo@example.com", "wrong");
		assertNull(waitForStart(2000));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
	}
}
