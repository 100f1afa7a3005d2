/*
 * Robolectric tests that act as a user on a device's settings screens: log in, open the device
 * list, tap a device's settings entry, then walk into each settings screen, read its rows, change
 * one value and reopen the screen to check that the value reads back. Each new screen is built
 * from the Intent the previous screen started, taken from that activity's shadow, so open,
 * startedForResult and returnResult must follow the tap that starts it. Values are typed through
 * the shared edit screen by editTo, and results go back to the caller by hand through
 * receiveResult. Device replies come in asynchronously, so rows and waitFor run the main looper
 * every 50 ms, up to 100 times, until the rows or the latest toast read as expected. The static
 * devices field keeps the list that settings() opened, so a later step can read it again.
 */
package com.miviza;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalia.PeerApp;
import com.ixlalia.R;
import com.miledor.MaEditParaActivity;

/** C1-C5 from the device list: a device's settings menu, then each settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class DeviceSettingsTest {
	/**
	 * Row positions in the device list, passed to settings(); in ROWS, 1 is the "IP camera" row
	 * and 2 the "Smart-home hub" row (0 is the alarm panel).
	 */
	static final int CAM = 1, HUB = 2;
	/**
	 * The list as deviceRows renders it after the login; settings() asserts it before tapping, so
	 * a different seed or order fails there, not on a later screen.
	 */
	static final String ROWS = "Alarm panel=Disarmed;IP camera=Disarmed;Smart-home hub=Disarmed;";
	/** The device list settings() went through. */
	static MaDeviceActivity devices;

	interface RowText {
		/**
		 * Turns one drawn row into its text; rows() joins these with ";" so each test can compare
		 * a whole screen with one string.
		 */
		String of(View row);
	}

	/** A parameter row as "caption=value" (a switch row: its caption). */
	static final RowText VALUE = row -> row.findViewById(R.id.tv_content) == null ? text(row, R.id.tv_item_title)
			: text(row, R.id.tv_title) + "=" + text(row, R.id.tv_content);

	/** C1: the hub's channels; an IP channel set from the ONVIF search and then by hand; channel mode. */
	@Test
	public void videoChannelsOnvifSearchAndChannelMode() throws Exception {
		// Opens the settings menu of row 2, the hub.
		MaSingleSettingActivity settings = settings(HUB);
		// The entry is checked as shown before the click, because performClick fires on a view
		// whatever its visibility.
		PeerApp.assertShown(settings.findViewById(R.id.layout_video));
		settings.findViewById(R.id.layout_video).performClick();
		SettingVideoActivity video = open(settings, SettingVideoActivity.class);
		click(video, 0);
		SettingVideoChannelActivity channels = open(video, SettingVideoChannelActivity.class);
		// Number and name, plus "@ip" only when the row's next arrow is visible; in the expected
		// string only channels 3 and 4 carry an address.
		RowText ch = row -> text(row, R.id.tv_ch) + " " + text(row, R.id.tv_name)
				+ (row.findViewById(R.id.iv_next).getVisibility() == View.VISIBLE ? "@" + text(row, R.id.tv_ip) : "");
		// rows() polls until the list matches, so the assertion only fails, showing the last rows
		// read, if it never did.
		assertEquals("1 Channel 1;2 Channel 2;3 Channel 3@192.168.1.64;4 Channel 4@192.168.1.65;",
				rows(channels, "1 Channel 1;2 Channel 2;3 Channel 3@192.168.1.64;4 Channel 4@192.168.1.65;", ch));

		// Position 2 is channel 3, the first row with an address; it opens the IP channel screen
		// for a result.
		click(channels, 2);
		IntentForResult ipcStart = startedForResult(channels);
		// Built from the started intent itself, so the screen gets the extras the channel list put
		// in it.
		SettingVideoChannelIpcActivity ipc = Robolectric.buildActivity(SettingVideoChannelIpcActivity.class, ipcStart.intent).setup().get();
		// The menu button on the IP channel screen starts the ONVIF search for a result.
		ipc.findViewById(R.id.btn_menu).performClick();
		IntentForResult searchStart = startedForResult(ipc);
		SettingChOnvifSearchActivity search = Robolectric.buildActivity(SettingChOnvifSearchActivity.class, searchStart.intent).setup().get();
		assertEquals("192.168.1.70;192.168.1.71;", rows(search, "192.168.1.70;192.168.1.71;", row -> text(row, R.id.tv_ip)));
		ListView found = (ListView) search.findViewById(R.id.lv_setting_system);
		found.getAdapter().getView(1, null, found).findViewById(R.id.btn_add).performClick();
		// Hands the search's result code and intent to the IP channel screen's onActivityResult.
		returnResult(ipc, searchStart, search);
		// the IP row is then edited by hand: the search's camera data stays for the save
		rows(ipc, null, row -> text(row, R.id.tv_title));
		// The rows call before this only waits for a non-empty list, so the row exists before
		// position 2 is tapped and its edit screen filled.
		click(ipc, 2);
		editTo(ipc, "192.168.1.72");
		ListView rowsIpc = (ListView) ipc.findViewById(R.id.lv_setting_system);
		// Row 7 holds the save button; it is checked as shown, then drawn and clicked.
		PeerApp.assertShown(PeerApp.shownRow(rowsIpc, 7).findViewById(R.id.layout_button));
		rowsIpc.getAdapter().getView(7, null, rowsIpc).findViewById(R.id.layout_button).performClick();
		// The screen finishes after the save, and only then is the toast checked.
		waitFor(ipc::isFinishing);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
		returnResult(channels, ipcStart, ipc);
		assertEquals("1 Channel 1;2 Channel 2;3 Channel 3@192.168.1.72;4 Channel 4@192.168.1.65;",
				rows(channels, "1 Channel 1;2 Channel 2;3 Channel 3@192.168.1.72;4 Channel 4@192.168.1.65;", ch));

		click(video, 1);
		SettingChModeActivity mode = open(video, SettingChModeActivity.class);
		// Adds "*" to the row whose tick is visible; before the change, Hybrid is the ticked mode.
		RowText selected = row -> text(row, R.id.tv_title) + (row.findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE ? "*" : "");
		assertEquals("Analog;Hybrid*;IP;", rows(mode, "Analog;Hybrid*;IP;", selected));
		click(mode, 2);
		// The test presses btn_dialog_negative and then waits for the success toast, so on this
		// dialog that button carries the change out.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
		waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success).equals(ShadowToast.getTextOfLatestToast()));
		click(video, 1);
		// The mode screen is opened again from the video screen, so the tick comes from a fresh
		// read: IP now.
		assertEquals("Analog;Hybrid;IP*;", rows(open(video, SettingChModeActivity.class), "Analog;Hybrid;IP*;", selected));
	}

	/** C2: the hub's SIA parameters; a changed account reads back. */
	@Test
	public void siaParametersSavedReadBack() throws Exception {
		MaSingleSettingActivity settings = settings(HUB);
		PeerApp.assertShown(settings.findViewById(R.id.layout_sia_set));
		settings.findViewById(R.id.layout_sia_set).performClick();
		SettingSiaActivity sia = open(settings, SettingSiaActivity.class);
		// "SIA reporting" has no "=" part because VALUE gives only the caption for a row without
		// tv_content.
		String seeded = "SIA reporting;SIA account=1234;Receiver IP address=192.168.1.200;Receiver port=12000;"
				+ "Heartbeat interval (s)=60;Phone line cut=Silent report;";
		assertEquals(seeded, rows(sia, seeded, VALUE));
		// Row 1 is the account row.
		click(sia, 1);
		editTo(sia, "5678");
		// The menu button saves the whole screen at once.
		sia.findViewById(R.id.btn_menu).performClick();
		waitFor(() -> success().equals(ShadowToast.getTextOfLatestToast()));
		settings.findViewById(R.id.layout_sia_set).performClick();
		// "1234" occurs once in seeded, so only the account changes in the expected text.
		String saved = seeded.replace("1234", "5678");
		assertEquals(saved, rows(open(settings, SettingSiaActivity.class), saved, VALUE));
	}

	/**
	 * C2: a fish-eye door camera kept on the phone (admin login): GSM status, and the special IO
	 * password, which the device refuses (Err 01) while the old password is wrong.
	 */
	@Test
	public void doorCameraGsmAndSpecialIoPassword() throws Exception {
		// A device kept only on the phone, under the user admin, so it is listed after the admin
		// login that follows.
		com.tech.struct.StructP2pDevInfo dev = new com.tech.struct.StructP2pDevInfo();
		dev.setDid("MEIA-100005-FEYES");
		dev.setUserId("admin");
		dev.setPsw("444444");
		new com.database.MaDataBase(RuntimeEnvironment.getApplication()).insertLocalDeviceOneData(dev, com.ixlalia.MaApplication.isChina());
		CloudLoginTest.login("admin", "");
		CloudLoginTest.waitForStart(2000);
		// The device list is built directly here, since settings() would log in with the other
		// account and assert ROWS.
		MaDeviceActivity devices = Robolectric.buildActivity(MaDeviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaDeviceActivity.class)).setup().get();
		assertEquals("Door camera=Disarmed;", CloudLoginTest.deviceRows(devices, "Door camera=Disarmed;"));
		ListView list = (ListView) devices.findViewById(R.id.lv_device);
		PeerApp.assertShown(PeerApp.shownRow(list, 0).findViewById(R.id.layout_setting));
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).findViewById(R.id.layout_setting).performClick();
		// Row 0 is the only row, the door camera.
		MaSingleSettingActivity settings = open(devices, MaSingleSettingActivity.class);

		PeerApp.assertShown(settings.findViewById(R.id.layout_net));
		settings.findViewById(R.id.layout_net).performClick();
		SettingNetworkActivity network = open(settings, SettingNetworkActivity.class);
		// Row 2 of the network screen opens GSM.
		click(network, 2);
		SettingGsmActivity gsm = open(network, SettingGsmActivity.class);
		assertEquals("GSM module;Signal strength=18;Phone line cut=Off;", rows(gsm, "GSM module;Signal strength=18;Phone line cut=Off;", VALUE));
		// Row 2, phone line cut, opens a single-choice list for a result, not the edit screen.
		click(gsm, 2);
		IntentForResult started = startedForResult(gsm);
		com.miledor.SettingSimpleListActivity choice = Robolectric.buildActivity(com.miledor.SettingSimpleListActivity.class, started.intent).setup().get();
		// Position 2 in that list is what later reads back as "Sound the siren".
		click(choice, 2);
		returnResult(gsm, started, choice);
		gsm.findViewById(R.id.btn_menu).performClick();
		waitFor(() -> success().equals(ShadowToast.getTextOfLatestToast()));
		// Reopened from the network screen, so the value is read again from the device.
		click(network, 2);
		String saved = "GSM module;Signal strength=18;Phone line cut=Sound the siren;";
		assertEquals(saved, rows(open(network, SettingGsmActivity.class), saved, VALUE));

		PeerApp.assertShown(settings.findViewById(R.id.layout_miledor));
		settings.findViewById(R.id.layout_miledor).performClick();
		com.miviza.SettingPanelActivity panel = open(settings, com.miviza.SettingPanelActivity.class);
		click(panel, 4);
		// Row 4 of the panel screen opens the special IO password screen.
		SettingSpecialIoPswActivity io = open(panel, SettingSpecialIoPswActivity.class);
		// Waits only until its rows exist, before they are tapped.
		rows(io, null, VALUE);
		String[] wrongThenRight = { "111111", "123456" };
		// Rows 0, 1 and 2 take the old, new and repeated password; only the second old password is
		// accepted.
		for (String old : wrongThenRight) {
			click(io, 0);
			editTo(io, old);
			click(io, 1);
			editTo(io, "654321");
			click(io, 2);
			editTo(io, "654321");
			// Cleared so that the wait below sees only this save's toast.
			ShadowToast.reset();
			io.findViewById(R.id.btn_menu).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			// "123456" expects the success text and "111111" the failure text.
			assertEquals(RuntimeEnvironment.getApplication().getString(old.equals("123456") ? R.string.all_ctrl_success : R.string.all_ctrl_fail),
					ShadowToast.getTextOfLatestToast());
		}
	}

	/** C3: the camera's LAN address (DHCP on: confirmed), its Wi-Fi network from the SSID list, GPRS APN. */
	@Test
	public void cameraLanWifiAndGprs() throws Exception {
		// Row 1, the IP camera.
		MaSingleSettingActivity settings = settings(CAM);
		PeerApp.assertShown(settings.findViewById(R.id.layout_net));
		settings.findViewById(R.id.layout_net).performClick();
		SettingNetworkActivity network = open(settings, SettingNetworkActivity.class);
		click(network, 0);
		com.ixlalia.MaSettingNetActivity lan = open(network, com.ixlalia.MaSettingNetActivity.class);
		String seeded = "DHCP;IP address=192.168.1.20;Subnet mask=255.255.255.0;Gateway=192.168.1.1;Primary DNS=192.168.1.1;"
				+ "Secondary DNS=8.8.8.8;MAC address=00-1a-2b-3c-4d-02;";
		assertEquals(seeded, rows(lan, seeded, VALUE));
		// Row 1 is the IP address.
		click(lan, 1);
		editTo(lan, "192.168.1.25");
		lan.findViewById(R.id.btn_menu).performClick();
		// With DHCP on, the save asks for confirmation, and that button confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
		waitFor(() -> success().equals(ShadowToast.getTextOfLatestToast()));
		click(network, 0);
		String saved = seeded.replace("192.168.1.20", "192.168.1.25");
		assertEquals(saved, rows(open(network, com.ixlalia.MaSettingNetActivity.class), saved, VALUE));

		// the phone's own scan (an Android phone gives an empty list, Robolectric none)
		Shadows.shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE))
				.setScanResults(new java.util.ArrayList<android.net.wifi.ScanResult>());
		// Row 1 opens the device's Wi-Fi screen.
		click(network, 1);
		com.miledor.SettingDeviceWifiActivity wifi = open(network, com.miledor.SettingDeviceWifiActivity.class);
		assertEquals("Wi-Fi network=HomeNet;Wi-Fi password=homenet123;Security=WPA2PSK;DHCP;",
				rows(wifi, "Wi-Fi network=HomeNet;Wi-Fi password=homenet123;Security=WPA2PSK;DHCP;", VALUE));
		ListView rowsWifi = list(wifi);
		// The next arrow of row 0, not the row itself, opens the SSID list for a result.
		rowsWifi.getAdapter().getView(0, null, rowsWifi).findViewById(R.id.iv_next).performClick();
		IntentForResult started = startedForResult(wifi);
		com.miledor.MaGetWifiListActivity ssids = Robolectric.buildActivity(com.miledor.MaGetWifiListActivity.class, started.intent).setup().get();
		// Each row adds just ";", so ";;;" waits until the list has exactly three entries.
		rows(ssids, ";;;", row -> "");
		// Index 1 is the network that reads back as GuestNet, with security NONE and the password
		// kept.
		click(ssids, 1);
		returnResult(wifi, started, ssids);
		// Without the reset, the earlier success toast would still be the latest one and the wait
		// below would end at once.
		ShadowToast.reset();
		wifi.findViewById(R.id.btn_menu).performClick();
		waitFor(() -> success().equals(ShadowToast.getTextOfLatestToast()));
		click(network, 1);
		assertEquals("Wi-Fi network=GuestNet;Wi-Fi password=homenet123;Security=NONE;DHCP;",
				rows(open(network, com.miledor.SettingDeviceWifiActivity.class), "Wi-Fi network=GuestNet;Wi-Fi password=homenet123;Security=NONE;DHCP;", VALUE));

		// Row 2 opens GPRS; row 1 there is the APN.
		click(network, 2);
		com.miledor.SettingGprsActivity gprs = open(network, com.miledor.SettingGprsActivity.class);
		assertEquals("GPRS;APN=internet;APN user name=guest;APN password=guest;", rows(gprs, "GPRS;APN=internet;APN user name=guest;APN password=guest;", VALUE));
		click(gprs, 1);
		editTo(gprs, "m2m.example");
		ShadowToast.reset();
		gprs.findViewById(R.id.btn_menu).performClick();
		waitFor(() -> success().equals(ShadowToast.getTextOfLatestToast()));
		click(network, 2);
		assertEquals("GPRS;APN=m2m.example;APN user name=guest;APN password=guest;",
				rows(open(network, com.miledor.SettingGprsActivity.class), "GPRS;APN=m2m.example;APN user name=guest;APN password=guest;", VALUE));
	}

	/**
	 * C4: the camera's new name shows in the device list; its admin password changes on the device
	 * (which then takes the new one) and at the server (Reg/ListEdit: the next login gets it).
	 */
	@Test
	public void cameraNameAndAdminPassword() throws Exception {
		// Row 1, the IP camera.
		MaSingleSettingActivity settings = settings(CAM);
		PeerApp.assertShown(settings.findViewById(R.id.layout_info));
		settings.findViewById(R.id.layout_info).performClick();
		SettingDeviceInfoActivity info = open(settings, SettingDeviceInfoActivity.class);
		// Row 0 of the info screen opens the name screen.
		click(info, 0);
		SettingDevNameActivity name = open(info, SettingDevNameActivity.class);
		assertEquals("Name:=IP camera;", rows(name, "Name:=IP camera;", VALUE));
		click(name, 0);
		editTo(name, "Garden camera");
		// No save button is pressed: the success toast follows the edit result alone.
		waitFor(() -> success().equals(ShadowToast.getTextOfLatestToast()));
		String renamed = "Alarm panel=Disarmed;Garden camera=Disarmed;Smart-home hub=Disarmed;";
		// The list that settings() opened now shows the new name in the camera's row.
		assertEquals(renamed, CloudLoginTest.deviceRows(devices, renamed));

		click(info, 1);
		SettingAdminPwdActivity pwd = open(info, SettingAdminPwdActivity.class);
		// Old, new and repeated password, typed into rows 0, 1 and 2 in turn.
		String[] typed = { "222222", "secret9", "secret9" };
		for (int i = 0; i < typed.length; i++) {
			click(pwd, i);
			editTo(pwd, typed[i]);
		}
		// Clears the rename's success toast so the wait below sees only the password save.
		ShadowToast.reset();
		pwd.findViewById(R.id.btn_menu).performClick();
		waitFor(() -> success().equals(ShadowToast.getTextOfLatestToast()));
		// the device logged in again with the new password: it answers the name screen
		click(info, 0);
		assertEquals("Name:=Garden camera;", rows(open(info, SettingDevNameActivity.class), "Name:=Garden camera;", VALUE));
		// A fresh login with the seeded account fills the phone database from the server.
		CloudLoginTest.login("demo@example.com", "demo1234");
		CloudLoginTest.waitForStart(5000);
		// Built as "DID=password;" for each stored device, in the order the database returns them.
		String saved = "";
		for (java.util.HashMap<String, Object> dev : new com.database.MaDataBase(RuntimeEnvironment.getApplication()).fetchAllDeviceData()) {
			saved += dev.get(com.database.MaDataBase.KEY_SAVE_DID) + "=" + dev.get(com.database.MaDataBase.KEY_SAVE_PSW) + ";";
		}
		// Only the camera's password differs from its seed; the panel and hub keep theirs.
		assertEquals("MEIA-100001-PANEL=111111;MEIA-100002-IPCAM=secret9;MEIA-100003-SMHUB=333333;", saved);
	}

	/** C4: the hub's disks (the unformatted one formatted), P2P info, firmware check and update. */
	@Test
	public void hubDisksP2pInfoAndFirmware() throws Exception {
		// Row 2, the hub.
		MaSingleSettingActivity settings = settings(HUB);
		PeerApp.assertShown(settings.findViewById(R.id.layout_info));
		settings.findViewById(R.id.layout_info).performClick();
		SettingDeviceInfoActivity info = open(settings, SettingDeviceInfoActivity.class);
		// Row 2 of the info screen opens the disk list.
		click(info, 2);
		SettingHddActivity hdd = open(info, SettingHddActivity.class);
		// Three columns per disk: size, free space, state.
		RowText disk = row -> text(row, R.id.tv1) + " " + text(row, R.id.tv2) + " " + text(row, R.id.tv3);
		assertEquals("1000 GB 0 GB Not formatted;2000 GB 1500 GB Normal;", rows(hdd, "1000 GB 0 GB Not formatted;2000 GB 1500 GB Normal;", disk));
		ListView disks = list(hdd);
		// Long-press on disk 0, the unformatted one, called straight on the listener with no row
		// view; it asks for confirmation.
		disks.getOnItemLongClickListener().onItemLongClick(disks, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
		waitFor(() -> success().equals(ShadowToast.getTextOfLatestToast()));
		click(info, 2);
		// After formatting, disk 0 shows its full 1000 GB free and reads Normal.
		assertEquals("1000 GB 1000 GB Normal;2000 GB 1500 GB Normal;",
				rows(open(info, SettingHddActivity.class), "1000 GB 1000 GB Normal;2000 GB 1500 GB Normal;", disk));

		// Row 3 of the info screen opens the P2P device info.
		click(info, 3);
		String p2p = "Device ID=MEIA-100003-SMHUB;Model=SIA;Software version=1.5.0;Hardware version=2.0;MAC address=00-1a-2b-3c-4d-03;";
		assertEquals(p2p, rows(open(info, MaDeviceInfoActivity.class), p2p, VALUE));

		// Two firmware checks: the first expects soft_update_info and confirms the update; the
		// second, after the wait, expects soft_update_no.
		for (int id : new int[] { R.string.soft_update_info, R.string.soft_update_no }) {
			// Runs pending tasks first, so the dialog kept in shown is the latest before the tap
			// and the wait can spot a new one.
			ShadowLooper.idleMainLooper();
			android.app.Dialog shown = ShadowDialog.getLatestDialog();
			click(info, 4);
			waitFor(() -> ShadowDialog.getLatestDialog() != shown);
			assertEquals(RuntimeEnvironment.getApplication().getString(id),
					text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialog_message));
			// Only the first dialog is confirmed; the second one is just read.
			if (id == R.string.soft_update_info) {
				ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
				waitFor(() -> success().equals(ShadowToast.getTextOfLatestToast()));
				Thread.sleep(2100); // the screen takes one check every two seconds
			}
		}
	}

	/** C5: the hub's centre (CMS) reporting; a changed centre account reads back. */
	@Test
	public void centreReportingSavedReadBack() throws Exception {
		// Row 2, the hub.
		MaSingleSettingActivity settings = settings(HUB);
		PeerApp.assertShown(settings.findViewById(R.id.layout_miledor));
		settings.findViewById(R.id.layout_miledor).performClick();
		SettingPanelActivity panel = open(settings, SettingPanelActivity.class);
		// Row 3 of the panel screen opens centre reporting; row 3 there is the account.
		click(panel, 3);
		com.ixlalia.MaSettingCenterNetActivity centre = open(panel, com.ixlalia.MaSettingCenterNetActivity.class);
		String seeded = "Report to centre;Centre IP address=192.168.1.210;Centre port=7001;Centre account=000001;Heartbeat interval (s)=30;";
		assertEquals(seeded, rows(centre, seeded, VALUE));
		click(centre, 3);
		editTo(centre, "000002");
		centre.findViewById(R.id.btn_menu).performClick();
		waitFor(() -> success().equals(ShadowToast.getTextOfLatestToast()));
		click(panel, 3);
		// "000001" occurs once (the port reads 7001), so only the account changes.
		String saved = seeded.replace("000001", "000002");
		assertEquals(saved, rows(open(panel, com.ixlalia.MaSettingCenterNetActivity.class), saved, VALUE));
	}

	// ---------------------------------------------------------------- steps a user takes

	/** Logs in with the seeded account and opens the settings menu of the device in this row of the list. */
	static MaSingleSettingActivity settings(int row) throws Exception {
		// waitForStart returns the intent of the screen started after login, and the main tab is
		// built from it.
		CloudLoginTest.login("demo@example.com", "demo1234");
		Intent next = CloudLoginTest.waitForStart(5000);
		Robolectric.buildActivity(MaMainTabActivity.class, next).setup();
		devices = Robolectric.buildActivity(MaDeviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaDeviceActivity.class)).setup().get();
		// The list must match ROWS before any row is tapped, so every row index below refers to
		// that order.
		assertEquals(ROWS, CloudLoginTest.deviceRows(devices, ROWS));
		ListView list = (ListView) devices.findViewById(R.id.lv_device);
		// The list has a header wrapper; the inner adapter takes positions without the header
		// offset.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		PeerApp.assertShown(PeerApp.shownRow(list, row).findViewById(R.id.layout_setting));
		adapter.getView(row, null, list).findViewById(R.id.layout_setting).performClick();
		return open(devices, MaSingleSettingActivity.class);
	}

	/** The screen {@code from} just started, built as Android would. */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Runs pending main-thread work so that the start call has been recorded.
		ShadowLooper.idleMainLooper();
		// Taking the intent off the queue means each started screen can be opened only once.
		Intent it = Shadows.shadowOf(from).getNextStartedActivity();
		// Fails at once if the tap started some other screen.
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/**
	 * Returns the record of the last screen started for a result, with its intent and request
	 * code, for returnResult to use.
	 */
	static IntentForResult startedForResult(Activity from) {
		ShadowLooper.idleMainLooper();
		// A start for a result is also queued as a plain start; this entry is dropped so a later
		// open() does not pick it up.
		Shadows.shadowOf(from).getNextStartedActivity();
		return Shadows.shadowOf(from).getNextStartedActivityForResult();
	}

	static void returnResult(Activity to, IntentForResult started, Activity finished) {
		// Passes the finished screen's result code and intent to the caller as if Android had
		// delivered them.
		Shadows.shadowOf(to).receiveResult(started.intent, Shadows.shadowOf(finished).getResultCode(),
				Shadows.shadowOf(finished).getResultIntent());
	}

	/** Types a value into the edit screen {@code parent} just opened for a result, saves it and hands it back. */
	static void editTo(Activity parent, String value) {
		IntentForResult started = startedForResult(parent);
		// The edit screen is built from the caller's intent, so it receives whatever the caller
		// put in that intent.
		MaEditParaActivity edit = Robolectric.buildActivity(MaEditParaActivity.class, started.intent).setup().get();
		((EditText) edit.findViewById(R.id.edt_content)).setText(value);
		// The menu button saves the edit screen and sets its result, which the next line hands
		// back.
		edit.findViewById(R.id.btn_menu).performClick();
		returnResult(parent, started, edit);
	}

	/** The screen's list of rows. */
	static ListView list(Activity a) {
		// Settings screens use lv_setting_system; the others fall back to lv_list.
		View v = a.findViewById(R.id.lv_setting_system);
		return (ListView) (v != null ? v : a.findViewById(R.id.lv_list));
	}

	/** Taps a row of the screen's list (after drawing the rows, as the screen would). */
	static void click(Activity a, int position) {
		ListView list = list(a);
		// Draws the row first, as the screen would, before the click.
		list.getAdapter().getView(position, null, list);
		// Clicks with no row view and id 0; only the position matters to the screen.
		list.performItemClick(null, position, 0);
	}

	/** The rows of the screen's list as "text;", polled until they read {@code expected} (any rows if null). */
	static String rows(Activity a, String expected, RowText f) throws InterruptedException {
		ListView list = list(a);
		String rows = "";
		// At most 100 passes of 50 ms, about 5 s; with null, it stops at the first non-empty list.
		// Whatever was read last is returned, even if it does not match.
		for (int t = 0; t < 100 && (expected == null ? rows.isEmpty() : !rows.equals(expected)); t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			// Rebuilt on each pass, because the adapter may have changed while the looper ran.
			rows = "";
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				rows += f.of(list.getAdapter().getView(i, null, list)) + ";";
			}
		}
		return rows;
	}

	static String success() {
		return RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success);
	}

	static String text(View row, int id) {
		View v = row.findViewById(id);
		// "?" when the view is missing or not a TextView, so a wrong layout shows up in the
		// assertion text.
		return v instanceof TextView ? ((TextView) v).getText().toString() : "?";
	}

	interface Check {
		boolean done();
	}

	static void waitFor(Check check) throws InterruptedException {
		// Checks before sleeping, so a condition already true costs no wait; after 100 tries it
		// returns quietly and the caller's assertion reports the failure.
		for (int t = 0; t < 100 && !check.done(); t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}
}
