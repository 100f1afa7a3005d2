/*
 * Tests area and device editing in the full smart-home manager, MaSmartDeviceActivity, opened with
 * only the hub's IT_DID. Static helpers read the area grid and the device list by building each
 * adapter row, and drive the long-press menu. SmartAddDeviceTest reuses areas. The test adds,
 * renames and deletes an area, then renames a bedroom device and checks that the long-pressed row
 * was the one edited.
 */
package com.ixlalia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miviza.SmartHub;

/** F4: the full smart-home manager (MaSmartDeviceActivity, opened with the hub's IT_DID): areas and their devices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class SmartAreasTest {

	/** The area grid's names, polled until they read {@code expected}. */
	static String areas(MaSmartDeviceActivity screen, String expected) throws InterruptedException {
		// Polls up to 60 times, idling 50 ms each, and rebuilds the name string from the grid
		// until it equals expected. The last string read is returned either way, so a caller's
		// assertEquals shows what the grid actually held. A null adapter, as before loading,
		// counts as no areas.
		String areas = "";
		for (int t = 0; t < 60 && !areas.equals(expected); t++) {
			PeerApp.idle(50);
			GridView grid = (GridView) screen.findViewById(R.id.gv_area);
			areas = "";
			for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
				areas += ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_name)).getText() + ";";
			}
		}
		return areas;
	}

	/** The devices listed for the selected area. */
	static String devices(MaSmartDeviceActivity screen) {
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.lv_device)).getAdapter();
		String names = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows without iv_icon, such as headers, add nothing. The names are returned sorted
			// through SmartDevicesTest.sorted.
			View row = adapter.getView(i, null, null);
			names += row.findViewById(R.id.iv_icon) == null ? "" : ((TextView) row.findViewById(R.id.tv_name)).getText() + ";";
		}
		return SmartDevicesTest.sorted(names);
	}

	/**
	 * Calls the grid's long-click listener directly with a null view and pos as both position and
	 * id; the menu helper then picks an entry.
	 */
	static void longPressArea(MaSmartDeviceActivity screen, int pos) {
		GridView grid = (GridView) screen.findViewById(R.id.gv_area);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, pos, pos);
	}

	/**
	 * Clicks entry pos of lv_list, the menu the long presses open. In this test, 0 edits a name
	 * and 1 deletes.
	 */
	static void menu(MaSmartDeviceActivity screen, int pos) {
		((ListView) screen.findViewById(R.id.lv_list)).performItemClick(null, pos, pos);
	}

	@Test
	public void areasAddEditDeleteAndTheRightDeviceIsEdited() throws Exception {
		String did = SmartHub.smartControl().getStringExtra("IT_DID");
		MaSmartDeviceActivity screen = Robolectric.buildActivity(MaSmartDeviceActivity.class,
				new Intent(PeerApp.getContext(), MaSmartDeviceActivity.class).putExtra("IT_DID", did)).setup().get();
		assertEquals("Living room;Bedroom;", areas(screen, "Living room;Bedroom;"));

		// Add an area from the top-right menu: first entry, then an area type, then its name.
		screen.findViewById(R.id.btn_menu).performClick();
		((ListView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_edit_area_listview)).performItemClick(null, 0, 0);
		((AdapterView<?>) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gv_addAreaTable)).performItemClick(null, 2, 2);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_areaName)).setText("Kitchen");
		// Confirming saves "Kitchen" with the third area type, and it must appear last in the
		// grid.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		assertEquals("Living room;Bedroom;Kitchen;", areas(screen, "Living room;Bedroom;Kitchen;"));

		// Position 2 is now the Kitchen area, and menu entry 0 renames it.
		longPressArea(screen, 2);
		menu(screen, 0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_areaName)).setText("Study");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		assertEquals("Living room;Bedroom;Study;", areas(screen, "Living room;Bedroom;Study;"));

		longPressArea(screen, 2);
		menu(screen, 1);
		// In the delete dialog the negative button is the confirming one, since the area
		// disappears.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_negative).performClick();
		assertEquals("Living room;Bedroom;", areas(screen, "Living room;Bedroom;"));

		// In the bedroom, the long-pressed device is the one edited (the list has header rows).
		GridView grid = (GridView) screen.findViewById(R.id.gv_area);
		// Selecting the bedroom (position 1) switches the device list to its devices.
		grid.performItemClick(null, 1, 1);
		assertEquals("Door contact;IR repeater;", devices(screen));
		ListAdapter rows = ((ListView) screen.findViewById(R.id.lv_device)).getAdapter();
		// The row is found by name rather than by index because header rows shift the positions;
		// its layout_smart_device is then long-pressed.
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, null);
			if (row.findViewById(R.id.iv_icon) != null && ((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals("Door contact")) {
				row.findViewById(R.id.layout_smart_device).performLongClick();
			}
		}
		menu(screen, 0);
		EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_areaName);
		// A dialog prefilled with "Door contact" shows that the long-pressed device was chosen,
		// not one at a neighbouring index.
		assertEquals("Door contact", name.getText().toString());
		name.setText("Back door");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		// Idling 1500 ms lets the rename reach the list before it is read.
		PeerApp.idle(1500);
		assertEquals("Back door;IR repeater;", devices(screen));
	}
}
