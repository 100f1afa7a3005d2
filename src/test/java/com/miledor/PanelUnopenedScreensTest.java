/*
 * Drives the panel settings screens directly, each built from an intent carrying the extras it
 * reads. Every test first calls openPanel from PanelSettingsTest so the login and the seeded panel
 * are in place before a screen is built. The helpers rows, tap, next and toast, also from
 * PanelSettingsTest, read a list as "label=value;" text, click a row, take the screen that click
 * started, and read the latest toast. Results come back either through a result intent or through
 * what a screen reads again when it is rebuilt from the same intent.
 */
package com.miledor;

import static com.miledor.PanelSettingsTest.next;
import static com.miledor.PanelSettingsTest.openPanel;
import static com.miledor.PanelSettingsTest.rows;
import static com.miledor.PanelSettingsTest.tap;
import static com.miledor.PanelSettingsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlalia.PeerApp;
import com.ixlalia.R;
import com.miviza.SettingPanelActivity;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

/**
 * The panel screens nothing in the app opens, started with the extras they read (as the screens
 * that would open them pass them) for the seeded panel after the cloud login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class PanelUnopenedScreensTest {
	/**
	 * Device id passed as IT_DID to the centre and wireless screens.
	 */
	static final String PANEL = "MEIA-100001-PANEL";

	/** Centre menu: its rows open the panel's own screens, and the panel answers a reboot. */
	@Test
	public void centreMenuOpensPanelScreensAndReboots() throws Exception {
		// The returned activity only serves as the Context for the next intent.
		SettingPanelActivity panel = openPanel();
		Intent intent = new Intent(panel, SettingCenterActivity.class).putExtra("IT_DID", PANEL);
		SettingCenterActivity centre = Robolectric.buildActivity(SettingCenterActivity.class, intent).setup().get();
		// Menu rows carry no value, so each one reads "label=" with nothing after the equals sign.
		String menu = "Monitoring center=;Manage Password=;Factory Default=;Reboot Test=;";
		assertEquals(menu, rows(centre, R.id.lv_setting_system, menu));
		// Row 0 is "Monitoring center"; next must then yield the SettingCenterNetActivity that
		// this tap started.
		tap(centre, R.id.lv_setting_system, 0);
		SettingCenterNetActivity net = next(centre, SettingCenterNetActivity.class);
		String serv = "Report to centre=off;Centre IP address=10.0.0.20;Centre port=7000;Centre account=1234;Heartbeat interval (s)=60;";
		assertEquals(serv, rows(net, R.id.lv_setting_system, serv));

		// The screen shows nothing of the answer: its handler is watched for the panel's reply.
		final String[] reply = new String[1];
		// The handler is swapped by reflection before the tap at row 3, so the panel's reply
		// reaches the test instead of the screen's own handler.
		java.lang.reflect.Field handler = SettingCenterActivity.class.getDeclaredField("m_handler");
		handler.setAccessible(true);
		handler.set(centre, new Handler(msg -> {
			StructDocument doc = (StructDocument) msg.obj;
			// The reply is the document label plus the result of its Err field; "Reboot 00" means
			// label "Reboot" with Err result "00".
			reply[0] = doc.getLabel() + " " + XmlDevice.getLabelResult(XmlDevice.parseThird(doc.getDocument()).get("Err"));
			return true;
		}));
		// Row 3 is "Reboot Test", which sends the reboot to the panel.
		tap(centre, R.id.lv_setting_system, 3);
		// Polls up to 100 times, 50 ms apart (about 5 s), and idles the main looper so the posted
		// message runs the handler; the loop stops as soon as reply[0] is set.
		for (int t = 0; t < 100 && reply[0] == null; t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Reboot 00", reply[0]);
	}

	/** Wireless menu: its one row opens the panel's wireless device status. */
	@Test
	public void wirelessMenuOpensPanelDeviceStatus() throws Exception {
		SettingPanelActivity panel = openPanel();
		Intent intent = new Intent(panel, SettingWirelessActivity.class).putExtra("IT_DID", PANEL);
		SettingWirelessActivity wireless = Robolectric.buildActivity(SettingWirelessActivity.class, intent).setup().get();
		// The menu has a single row with no value.
		assertEquals("Wireless device status=;", rows(wireless, R.id.lv_setting_system, "Wireless device status=;"));
		tap(wireless, R.id.lv_setting_system, 0);
		SettingWirelessDeviceStatusActivity status = next(wireless, SettingWirelessDeviceStatusActivity.class);
		// The seeded wireless devices, each shown by type and index with its code.
		String seeded = "Remote control(1)=100000000000001;Door contact(1)=300000000000002;";
		assertEquals(seeded, rows(status, R.id.lv_setting_system, seeded));
	}

	/** Text editor on the panel's entry delay (S32,0,255|30): a number out of range is refused, one in range returned. */
	@Test
	public void simpleEditChecksRangeAndReturnsText() throws Exception {
		openPanel();
		// NUM_MIN and NUM_MAX give the 0..255 range that the save check enforces.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleEditActivity.class)
				.putExtra("TITLE", "Entry delay (s)").putExtra("POSITION", 0).putExtra("TXTCONTENT", "30")
				.putExtra("INPUT_REG_TYPE", 4).putExtra("NUM_MIN", 0).putExtra("NUM_MAX", 255);
		SimpleEditActivity edit = Robolectric.buildActivity(SimpleEditActivity.class, intent).setup().get();
		assertEquals("Entry delay (s)", ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
		EditText text = (EditText) edit.findViewById(R.id.edt_content);
		assertEquals("30", text.getText().toString());
		// 256 is one above NUM_MAX, so save must refuse it.
		text.setText("256");
		// Cleared so that toast() reads the toast from this click and not an earlier one.
		ShadowToast.reset();
		edit.findViewById(R.id.btn_save).performClick();
		// The range message is followed by " 0~255", built from NUM_MIN and NUM_MAX.
		assertEquals(edit.getString(R.string.all_number_range_err) + " 0~255", toast());
		// A refused value leaves the editor open for another try.
		assertFalse(edit.isFinishing());
		text.setText("45");
		edit.findViewById(R.id.btn_save).performClick();
		Intent result = Shadows.shadowOf(edit).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
		// POSITION echoes the 0 that was passed in, CONTENT is the typed "45", and EDIT_TYPE comes
		// back as 1.
		assertEquals("0 45 1", result.getIntExtra("POSITION", -1) + " " + result.getStringExtra("CONTENT") + " "
				+ result.getIntExtra("EDIT_TYPE", 0));
	}

	/**
	 * Time wheels on the panel's arm time (08:30): OK returns the time on the wheels; with the
	 * dialog closed, save keeps the wheels' time and back returns it.
	 */
	@Test
	public void timeWheelReturnsTheWheelsTime() throws Exception {
		SettingPanelActivity panel = openPanel();
		Intent intent = new Intent(panel, SimpleTimeWheelActivity.class)
				.putExtra("TITLE", panel.getString(R.string.time_defense)).putExtra("POSITION", 1).putExtra("TXTCONTENT", "08:30");
		SimpleTimeWheelActivity wheel = Robolectric.buildActivity(SimpleTimeWheelActivity.class, intent).setup().get();
		// wheels(7, 5) sets hour 7 and minute 5; CONTENT comes back zero-padded as "07:05",
		// alongside the POSITION of 1 that was passed in.
		PanelSettingsTest.wheels(7, 5);
		Intent result = Shadows.shadowOf(wheel).getResultIntent();
		assertEquals("1 07:05", result.getIntExtra("POSITION", -1) + " " + result.getStringExtra("CONTENT"));

		// A fresh screen from the same intent opens its dialog again on 08:30.
		wheel = Robolectric.buildActivity(SimpleTimeWheelActivity.class, intent).setup().get();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((com.custom.time.WheelView) dialog.findViewById(R.id.hour)).setCurrentValue(19);
		((com.custom.time.WheelView) dialog.findViewById(R.id.min)).setCurrentValue(45);
		// Back closes the dialog without OK, yet save followed by back must still return the 19:45
		// left on the wheels.
		dialog.onBackPressed();
		wheel.findViewById(R.id.btn_save).performClick();
		wheel.findViewById(R.id.btn_back).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(wheel).getResultCode());
		assertEquals("19:45", Shadows.shadowOf(wheel).getResultIntent().getStringExtra("CONTENT"));
	}

	/**
	 * The phone's Wi-Fi scan lists the networks in range; the one picked goes back to the camera's
	 * Wi-Fi screen in place of its SSID list, is saved and read back (the camera's: the panels keep no SSID list).
	 */
	@Test
	public void phoneScanPicksSsidForDeviceWifi() throws Exception {
		SettingPanelActivity panel = openPanel();
		// Two scan results, "HomeNet" and "Office", that the picker should list in this order.
		java.util.List<ScanResult> scan = new java.util.ArrayList<>();
		for (String ssid : new String[] {"HomeNet", "Office"}) {
			ScanResult r = new ScanResult();
			r.SSID = ssid;
			scan.add(r);
		}
		// Installed on the shadow WifiManager before the screens are built, so the picker reads
		// them.
		Shadows.shadowOf((WifiManager) panel.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(scan);
		// The camera's id, since the Wi-Fi screen's save and read-back apply to a camera.
		Intent intent = new Intent(panel, SettingDeviceWifiActivity.class).putExtra("IT_DID", "MEIA-100002-IPCAM");
		SettingDeviceWifiActivity wifi = Robolectric.buildActivity(SettingDeviceWifiActivity.class, intent).setup().get();
		String seeded = "Wi-Fi network=HomeNet;Wi-Fi password=homenet123;Security=WPA2PSK;DHCP=on;";
		assertEquals(seeded, rows(wifi, R.id.lv_setting_system, seeded));
		android.widget.AbsListView list = (android.widget.AbsListView) wifi.findViewById(R.id.lv_setting_system);
		// The arrow on row 0 ("Wi-Fi network") starts the picker.
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_next).performClick();
		Intent picker = Shadows.shadowOf(wifi).getNextStartedActivity();
		// The started intent is retargeted so the test builds it as MaSearchWifiSsidActivity,
		// whatever class it names.
		Intent asPicker = new Intent(picker).setClass(wifi, MaSearchWifiSsidActivity.class);
		MaSearchWifiSsidActivity search = Robolectric.buildActivity(MaSearchWifiSsidActivity.class, asPicker).setup().get();
		assertEquals("HomeNet=;Office=;", rows(search, R.id.lv_setting_system, "HomeNet=;Office=;"));
		// Row 1 is "Office".
		tap(search, R.id.lv_setting_system, 1);
		// Hands the picker's result to the Wi-Fi screen as the answer to the picker request it
		// started.
		Shadows.shadowOf(wifi).receiveResult(picker, Activity.RESULT_OK, Shadows.shadowOf(search).getResultIntent());
		ShadowToast.reset();
		// btn_menu saves the settings; success is shown as a toast.
		wifi.findViewById(R.id.btn_menu).performClick();
		assertEquals(wifi.getString(R.string.all_ctrl_success), toast());

		// A new screen from the same intent reads the settings back.
		wifi = Robolectric.buildActivity(SettingDeviceWifiActivity.class, intent).setup().get();
		// replace is case-sensitive, so only the network changes; the password "homenet123" stays
		// as it was.
		String saved = seeded.replace("HomeNet", "Office");
		assertEquals(saved, rows(wifi, R.id.lv_setting_system, saved));
	}
}
