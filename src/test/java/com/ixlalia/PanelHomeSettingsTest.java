/*
 * Goes from a seeded panel's home through a gesture unlock into the settings grid. It checks the
 * system settings rows and the wireless device list. A second test opens the phone number screen,
 * saves a number into an empty slot, and expects it back after the screen is reopened. The steps
 * use PanelSettingsTest's tap, next, unlock, rows, edit and toast helpers. rows is given the
 * expected text, and its result is compared with that same text.
 */
package com.ixlalia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.miledor.MainGridViewSettingActivity;
import com.miledor.PanelSettingsTest;
import com.miledor.SettingGesturePasswordActivity;
import com.miledor.SettingPhoneActivity;
import com.miledor.SettingSystemActivity;
import com.miledor.SettingWirelessDeviceConfigActivity;

/** D1 and D7 (v0) from the panel's home: the gesture lock before the settings grid, and the wireless devices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SingleLoginTest.V0App.class)
public class PanelHomeSettingsTest {

	@Test
	public void gestureLockOpensGridOfTheLoggedInPanel() throws Exception {
		MaIndexActivity home = Robolectric.buildActivity(MaIndexActivity.class,
				SingleLoginTest.loginSaved("MEIA-100001-PANEL", "admin", "111111")).setup().get();
		// Module 2 opens the gesture lock. Each panel has its own sequence (7, 8, 9, 6 here, 1, 5,
		// 9 below), and entering it leads to the grid.
		PanelSettingsTest.tap(home, R.id.lv_module, 2);
		MainGridViewSettingActivity grid = PanelSettingsTest.unlock(PanelSettingsTest.next(home, SettingGesturePasswordActivity.class), 7, 8, 9, 6);
		PanelSettingsTest.tap(grid, R.id.gv_setting, 1);
		SettingSystemActivity system = PanelSettingsTest.next(grid, SettingSystemActivity.class);
		String seeded = "Language=English;Entry delay (s)=30;Exit delay (s)=60;Siren time (min)=5;Remote controls=;Key tone=on;";
		assertEquals(seeded, PanelSettingsTest.rows(system, R.id.lv_setting_system, seeded));

		// Back on the same home, module 0 opens the wireless device list, so the home must still
		// respond after the grid was opened.
		PanelSettingsTest.tap(home, R.id.lv_module, 0);
		SettingWirelessDeviceConfigActivity wireless = PanelSettingsTest.next(home, SettingWirelessDeviceConfigActivity.class);
		String devices = "Remote control(1)=100000000000001;Door contact(1)=300000000000002;";
		assertEquals(devices, PanelSettingsTest.rows(wireless, R.id.lv_list, devices));
	}

	/** D3 (v0): the grid's phone screen shows the single-device panel's numbers; a saved one reads back. */
	@Test
	public void gridPhoneNumbersSaveAndReadBack() throws Exception {
		MaIndexActivity home = Robolectric.buildActivity(MaIndexActivity.class,
				SingleLoginTest.loginSaved("MEIA-100006-PANEL", "admin", "666666")).setup().get();
		PanelSettingsTest.tap(home, R.id.lv_module, 2);
		MainGridViewSettingActivity grid = PanelSettingsTest.unlock(PanelSettingsTest.next(home, SettingGesturePasswordActivity.class), 1, 5, 9);
		PanelSettingsTest.tap(grid, R.id.gv_setting, 2);
		SettingPhoneActivity phones = PanelSettingsTest.next(grid, SettingPhoneActivity.class);
		// Phone labels are the resource text numbered 1 to 4; slots 3 and 4 are seeded empty.
		String num = home.getString(R.string.phone_telnum);
		String seeded = num + "1:=13800000011;" + num + "2:=13800000012;" + num + "3:=;" + num + "4:=;Dial repeat count=3;";
		assertEquals(seeded, PanelSettingsTest.rows(phones, R.id.lv_setting_system, seeded));
		// Row index 2 is the third slot. The toast shadow is reset just before the edit, so
		// toast() returns this save's message and not an earlier one.
		PanelSettingsTest.tap(phones, R.id.lv_setting_system, 2);
		ShadowToast.reset();
		PanelSettingsTest.edit(phones, "13900000013");
		assertEquals(home.getString(R.string.all_ctrl_success), PanelSettingsTest.toast());

		PanelSettingsTest.tap(grid, R.id.gv_setting, 2);
		phones = PanelSettingsTest.next(grid, SettingPhoneActivity.class);
		// Only slot 3 changes: putting the new number into "3:=;" gives the text expected after
		// reopening.
		String saved = seeded.replace("3:=;", "3:=13900000013;");
		assertEquals(saved, PanelSettingsTest.rows(phones, R.id.lv_setting_system, saved));
	}
}
