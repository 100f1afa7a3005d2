/*
 * Tests the hub's devices in MaDeviceConfigActivity, opened through SmartHub.smartControl, and
 * provides list helpers that other smart tests reuse. names polls the device list, row and
 * shownRow find a device's row by name, touch sends raw touch events, and sorted normalises name
 * lists so comparisons ignore order. The test switches the hall light, renames it and deletes it.
 * It checks the list, the toast and SmartDeviceManage's device map.
 */
package com.ixlalia;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miviza.SmartHub;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.xml.XmlDevice;

/** F1: the hub's areas and devices from the device list's smart-control button: on/off, edit, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class SmartDevicesTest {

	/** The device rows' names in name order, polled until they read {@code expected}. */
	public static String names(MaDeviceConfigActivity screen, String expected) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart, comparing sorted forms so order does not matter.
		// Rows without iv_icon, such as headers, are skipped. The sorted names last read are
		// returned, so a failed wait still shows the actual list.
		String names = "";
		for (int t = 0; t < 100 && !sorted(names).equals(sorted(expected)); t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			names = "";
			ListAdapter adapter = ((ListView) screen.findViewById(R.id.lv_device)).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View name = adapter.getView(i, null, null).findViewById(R.id.tv_name);
				names += adapter.getView(i, null, null).findViewById(R.id.iv_icon) == null ? "" : ((TextView) name).getText() + ";";
			}
		}
		return sorted(names);
	}

	/** The row of the named device, as the list shows it. */
	public static View row(MaDeviceConfigActivity screen, String name) {
		// Returns the first adapter-built row whose name matches, or null. It is a fresh getView
		// result, so clicks on it reach whatever listeners getView attached.
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.lv_device)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, null);
			if (row.findViewById(R.id.iv_icon) != null && ((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(name)) {
				return row;
			}
		}
		return null;
	}

	/** The named device's row as the screen shows it (see {@link PeerApp#shownRow(ListView, int)}). */
	public static View shownRow(MaDeviceConfigActivity screen, String name) {
		// Same search as row, but returns PeerApp.shownRow for the matching index, for callers
		// that need the row as the list itself shows it.
		ListView list = (ListView) screen.findViewById(R.id.lv_device);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, null);
			if (row.findViewById(R.id.iv_icon) != null && ((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(name)) {
				return PeerApp.shownRow(list, i);
			}
		}
		return null;
	}

	public static void touch(View v, int action, float x) {
		// Down time and event time are both the current uptime. Only x varies between callers; y
		// is fixed at 1 and the meta state at 0.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 1, 0));
	}


	/**
	 * The eleven device names the list must show for the hub, each followed by ";". Tests compare
	 * them through sorted.
	 */
	public static final String AREA_1 = "Hall light;Three-gang switch;Curtain;Gas sensor;Siren;Thermometer;Door lock;Colour light;White light;TV;Air conditioner;";

	@SuppressWarnings("unchecked")
	@Test
	public void hubDevicesSwitchEditAndDelete() throws Exception {
		Intent intent = SmartHub.smartControl();
		assertEquals(MaDeviceConfigActivity.class.getName(), intent.getComponent().getClassName());
		MaDeviceConfigActivity screen = Robolectric.buildActivity(MaDeviceConfigActivity.class, intent).setup().get();
		assertEquals(sorted(AREA_1), names(screen, AREA_1));

		// The hall light's switch: the hub keeps the state and pushes it back.
		View slip = row(screen, "Hall light").findViewById(R.id.sbtn_ctrl);
		touch(slip, MotionEvent.ACTION_DOWN, 1);
		// Pressing at x 1 and releasing at x 1000 drags across the slip button to switch it.
		touch(slip, MotionEvent.ACTION_UP, 1000);
		PeerApp.idle(1000);
		assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
		// The first map in the "Sn" list of device-map entry "1" holds OnOffStatus, which must
		// read 1 after the switch.
		List<HashMap<String, Object>> sn = (List<HashMap<String, Object>>) ((HashMap<String, Object>) SmartDeviceManage.getSingleton().getDevMap().get("1")).get("Sn");
		assertEquals(1, XmlDevice.getS32Value((String) sn.get(0).get("OnOffStatus")));

		// Edit the name from the long-press menu.
		row(screen, "Hall light").findViewById(R.id.layout_smart_device).performLongClick();
		ListView menu = (ListView) screen.findViewById(R.id.lv_list);
		menu.performItemClick(null, 0, 0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_areaName)).setText("Porch light");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		String renamed = AREA_1.replace("Hall light", "Porch light");
		assertEquals(sorted(renamed), names(screen, renamed));

		// Delete it.
		row(screen, "Porch light").findViewById(R.id.layout_smart_device).performLongClick();
		// The same lv_list menu is reused; entry 1 deletes, and the dialog's negative button
		// confirms.
		menu.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_negative).performClick();
		assertEquals(sorted(AREA_1.replace("Hall light;", "")), names(screen, AREA_1.replace("Hall light;", "")));
	}

	/**
	 * Splits on ";", sorts and rejoins with a trailing ";", so "b;a;" becomes "a;b;". Empty input
	 * gives ";" because split returns one empty string.
	 */
	public static String sorted(String names) {
		String[] a = names.split(";");
		java.util.Arrays.sort(a);
		return String.join(";", a) + ";";
	}
}
