/*
 * Tests the hub's device control screens. Each test loads the smart-control device list, taps a
 * device icon to start its control screen and works that screen's buttons or seek bar. It then
 * reads back what the hub reported for the device from the SmartDeviceManage singleton's device
 * map. The hub's status pushes fill that map, so every read follows a PeerApp.idle.
 */
package com.control;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlalia.MaDeviceConfigActivity;
import com.ixlalia.PeerApp;
import com.ixlalia.R;
import com.ixlalia.SmartDevicesTest;
import com.miviza.SmartHub;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.xml.XmlDevice;

/** F2: the hub's device control screens, opened from the device icons of the smart-control list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class ControlScreensTest {

	/**
	 * Built from the intent SmartHub.smartControl() gives, and returned only after
	 * SmartDevicesTest.names has run for AREA_1, so the rows the other helpers look for exist.
	 */
	static MaDeviceConfigActivity devices() throws InterruptedException {
		MaDeviceConfigActivity screen = Robolectric.buildActivity(MaDeviceConfigActivity.class, SmartHub.smartControl()).setup().get();
		SmartDevicesTest.names(screen, SmartDevicesTest.AREA_1);
		return screen;
	}

	/** Taps the named device's icon and starts the control screen it opens. */
	static <T extends Activity> T open(MaDeviceConfigActivity screen, String name, Class<T> cls) throws InterruptedException {
		// PeerApp.assertShown is applied to the icon of the row as laid out on screen; the click
		// then goes to the row built for the same name.
		PeerApp.assertShown(SmartDevicesTest.shownRow(screen, name).findViewById(R.id.layout_icon));
		SmartDevicesTest.row(screen, name).findViewById(R.id.layout_icon).performClick();
		// getNextStartedActivity takes the intent off the queue, so each call consumes the start
		// its own tap caused, and the control screen gets that very intent with its extras.
		Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T control = Robolectric.buildActivity(cls, intent).setup().get();
		PeerApp.idle(1000);
		return control;
	}

	/** The state field of the device's first endpoint as the hub's last UpdateDevStatus push left it. */
	static int pushed(int devNo, String field) {
		return pushed(devNo, 0, field);
	}

	/** The state field of one endpoint of the device as the hub's last UpdateDevStatus push left it. */
	@SuppressWarnings("unchecked")
	static int pushed(int devNo, int endpoint, String field) {
		// The map is keyed by the device number as a string, and its Sn entry lists one field map
		// per endpoint; a device or endpoint that is not there ends in an exception, not a failed
		// assertion.
		HashMap<String, Object> dev = (HashMap<String, Object>) SmartDeviceManage.getSingleton().getDevMap().get(String.valueOf(devNo));
		// getS32Value turns the stored field text into its int value.
		return XmlDevice.getS32Value((String) ((List<HashMap<String, Object>>) dev.get("Sn")).get(endpoint).get(field));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void curtainThermometerAndColourLightChangeTheHubsState() throws Exception {
		MaDeviceConfigActivity screen = devices();
		// The thermometer row shows hundredths with their leading zero.
		View temp = SmartDevicesTest.row(screen, "Thermometer");
		assertEquals("Current temperature: 23.05 °C", ((TextView) ((android.view.ViewGroup) temp.findViewById(R.id.layout_ctrl)).getChildAt(0)).getText().toString());

		MaDevCurtainActivity curtain = open(screen, "Curtain", MaDevCurtainActivity.class);
		curtain.findViewById(R.id.btn_open).performClick();
		PeerApp.idle(1000);
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		// Device 3 is the curtain; its Fun field is read as text with getStrResult, because pushed
		// only returns ints.
		HashMap<String, Object> dev = (HashMap<String, Object>) SmartDeviceManage.getSingleton().getDevMap().get("3");
		assertEquals("curtain_open", XmlDevice.getStrResult((String) ((List<HashMap<String, Object>>) dev.get("Sn")).get(0).get("Fun")));

		MaDevTempActivity thermometer = open(screen, "Thermometer", MaDevTempActivity.class);
		assertEquals("Current temperature: 23.05 °C", ((TextView) thermometer.findViewById(R.id.tv_status)).getText().toString());

		MaDevLedActivity led = open(screen, "Colour light", MaDevLedActivity.class);
		led.findViewById(R.id.btn_open).performClick();
		PeerApp.idle(1000);
		assertEquals(1, pushed(8, "OnOffStatus"));
		((SeekBar) led.findViewById(R.id.sb_light)).setProgress(50);
		PeerApp.idle(1000);
		// The assertion expects a seek bar progress of 50 to reach the hub as moveToLevel 127.
		assertEquals(127, pushed(8, "moveToLevel"));
	}

	@Test
	public void thermometerShowsTheSignBelowOneDegreeOfFrost() throws Exception {
		MaDeviceConfigActivity screen = devices();
		// The hub's thermometer now reads -0.50 °C (kept in hundredths).
		HashMap<String, String> ctrl = new HashMap<String, String>();
		ctrl.put("Index", "S32,0,255|0");
		ctrl.put("DevNo", "S32,0,255|6");
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("Fun", "STR,16|CurTemptrue");
		// -50 hundredths has a whole part of 0, so the expected text "-0.50 °C" below checks that
		// the minus sign is kept when the whole part alone would carry none.
		value.put("StatusInt", "S32,-4000,12500|-50");
		List<HashMap<String, String>> values = new ArrayList<HashMap<String, String>>();
		values.add(value);
		org.w3c.dom.Document doc = XmlDevice.createThreeNodeWithPara("Home", "CtrlDev", ctrl, new String[] { "Index", "DevNo" });
		XmlDevice.addXmlNodeWithList(doc, "CtrlDev", values, R.array.CtrlDevValueLabel);
		// Addressed with the device screen's IT_DID and answered on the main looper, so the idle
		// that follows lets the hub's push reach the device map.
		NetManageAll.getSingleton().sendDocXmlRequest(new Handler(Looper.getMainLooper()), screen.getIntent().getStringExtra("IT_DID"), doc);
		PeerApp.idle(1000);
		assertEquals(-50, pushed(6, "CurTemptrue"));

		MaDevTempActivity thermometer = open(screen, "Thermometer", MaDevTempActivity.class);
		assertEquals("Current temperature: -0.50 °C", ((TextView) thermometer.findViewById(R.id.tv_status)).getText().toString());
	}

	@Test
	public void remotesSirenAndLockSendTheirCommands() throws Exception {
		MaDeviceConfigActivity screen = devices();
		MaDevRmAirConditioningAcitvity ac = open(screen, "Air conditioner", MaDevRmAirConditioningAcitvity.class);
		ac.findViewById(R.id.temp_up).performClick();
		PeerApp.idle(1000);
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		assertEquals(3, pushed(12, "StatusInt"));

		MaDevWirelessAlarmActivity siren = open(screen, "Siren", MaDevWirelessAlarmActivity.class);
		siren.findViewById(R.id.btn_code).performClick();
		PeerApp.idle(1000);
		assertEquals(3, pushed(5, "WarmStatus"));

		// The lock opens only with its password.
		MaDevDoorActivity lock = open(screen, "Door lock", MaDevDoorActivity.class);
		lock.findViewById(R.id.btn_open).performClick();
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_areaName)).setText("000000");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		PeerApp.idle(1000);
		assertEquals(0, pushed(7, "LockStatus"));
		lock.findViewById(R.id.btn_open).performClick();
		// The first dialog, confirmed with the text typed above, left the status at 0; this one is
		// confirmed without typing, and the assertion expects LockStatus 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		PeerApp.idle(1000);
		assertEquals(1, pushed(7, "LockStatus"));

		MaDevRemoteTvActivity tv = open(screen, "TV", MaDevRemoteTvActivity.class);
		tv.findViewById(R.id.vol_add).performClick();
		PeerApp.idle(1000);
		assertEquals("Done", ShadowToast.getTextOfLatestToast());

		// An unlearnt key offers learning: learn, test, save; then it works.
		tv.findViewById(R.id.mute).performClick();
		for (int step = 0; step < 3; step++) {
			PeerApp.idle(1000);
			// Each of the three dialogs is answered with btn_dialog_negative, the button that goes
			// on in them, after an idle that lets it appear.
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
		}
		PeerApp.idle(1000);
		// Clearing toasts here means the "Done" checked next can only come from the second press
		// of mute.
		ShadowToast.reset();
		tv.findViewById(R.id.mute).performClick();
		PeerApp.idle(1000);
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
	}
}
