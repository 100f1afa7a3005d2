/*
 * Tests adding smart devices to the hub through its search screens. It uses the hub intent from
 * SmartHub and the list helpers of SmartDevicesTest and SmartAreasTest. One test runs the RF
 * search from the device-config list and checks the rows before and after naming a device it
 * found. The other two start in the full manager, MaSmartDeviceActivity, and open the Zigbee,
 * Wi-Fi, IR-remote and other-device screens from its popup menus. Each step builds the next
 * activity from the intent the previous one started, idles so replies arrive, and asserts on list
 * rows, dialogs or the SmartDeviceManage singleton.
 */
package com.ixlalia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miviza.SmartHub;

/** F3: the smart-control list's add button searches the hub's RF band and adds what it finds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class SmartAddDeviceTest {

	/** The search rows as "name=added|new;". */
	static String rows(MaAddRfDeviceActivity add) {
		// Each row is built through adapter.getView, so the string reflects the adapter's data
		// even for rows the list has not laid out. A row counts as added when tv_added is visible.
		// Two fresh rows give "Smoke detector=new;SOS button=new;", and an empty adapter gives "".
		ListView list = (ListView) add.findViewById(R.id.lv_setting_system);
		ListAdapter adapter = list.getAdapter();
		String rows = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows += ((TextView) row.findViewById(R.id.tv_name)).getText() + "="
					+ (row.findViewById(R.id.tv_added).getVisibility() == View.VISIBLE ? "added" : "new") + ";";
		}
		return rows;
	}

	@Test
	public void rfSearchOffersNewDevicesAndAddsOne() throws Exception {
		ActivityController<MaDeviceConfigActivity> config = Robolectric.buildActivity(MaDeviceConfigActivity.class, SmartHub.smartControl()).setup();
		// names waits until the list shows AREA_1, so the menu is pressed only after the hub's
		// devices have loaded.
		SmartDevicesTest.names(config.get(), SmartDevicesTest.AREA_1);
		config.get().findViewById(R.id.btn_menu).performClick();
		// The intent is taken from the config screen's shadow rather than built here, so any
		// extras the menu passes are kept.
		Intent intent = Shadows.shadowOf(config.get()).getNextStartedActivity();
		assertEquals(MaAddRfDeviceActivity.class.getName(), intent.getComponent().getClassName());
		// The config screen is paused while the add screen is used. Resuming it after back is
		// pressed is when its list must show the new device.
		config.pause();

		MaAddRfDeviceActivity add = Robolectric.buildActivity(MaAddRfDeviceActivity.class, intent).setup().get();
		PeerApp.assertShown(add.findViewById(R.id.layout_config));
		add.findViewById(R.id.layout_config).performClick();
		// The search answers asynchronously; idling for 1000 ms lets both devices it finds reach
		// the list.
		PeerApp.idle(1000);
		assertEquals("Smoke detector=new;SOS button=new;", rows(add));

		ListView list = (ListView) add.findViewById(R.id.lv_setting_system);
		// btn_add on the first row opens the naming dialog. In this dialog the negative button
		// confirms, since the row then reads as added under the new name.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_add).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_deviceName)).setText("Kitchen smoke");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_negative).performClick();
		PeerApp.idle(1000);
		assertEquals("Kitchen smoke=added;SOS button=new;", rows(add));

		add.findViewById(R.id.btn_back).performClick();
		config.resume();
		// The config list must now show the eleven devices of AREA_1 plus the new one. The names
		// are compared in sorted form, so list order is not checked.
		String now = SmartDevicesTest.AREA_1 + "Kitchen smoke;";
		assertEquals(SmartDevicesTest.sorted(now), SmartDevicesTest.names(config.get(), now));
	}

	/** From the full manager's menu: a Zigbee search adds what it finds; the IR repeater gets a TV remote. */
	@Test
	public void zigbeeSearchAndIrRemoteFromTheManager() throws Exception {
		// Only the hub's device id is taken from SmartHub's intent; the manager is opened with a
		// new intent that carries just IT_DID.
		String did = SmartHub.smartControl().getStringExtra("IT_DID");
		MaSmartDeviceActivity screen = Robolectric.buildActivity(MaSmartDeviceActivity.class,
				new Intent(PeerApp.getContext(), MaSmartDeviceActivity.class).putExtra("IT_DID", did)).setup().get();
		// Waiting for both areas makes sure the manager has loaded before its menu is used.
		SmartAreasTest.areas(screen, "Living room;Bedroom;");
		// The popup's second entry (position 1) shows the add-device table, and the table's first
		// cell must start the Zigbee search.
		screen.findViewById(R.id.btn_menu).performClick();
		((ListView) Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_edit_area_listview)).performItemClick(null, 1, 1);
		((android.widget.AdapterView<?>) Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gv_addDeviceTable)).performItemClick(null, 0, 0);
		Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(com.control.MaSearchZigbeeDevActivity.class.getName(), intent.getComponent().getClassName());
		com.control.MaSearchZigbeeDevActivity zigbee = Robolectric.buildActivity(com.control.MaSearchZigbeeDevActivity.class, intent).setup().get();
		PeerApp.assertShown(zigbee.findViewById(R.id.layout_config));
		zigbee.findViewById(R.id.layout_config).performClick();
		PeerApp.idle(1000);
		ListView found = (ListView) zigbee.findViewById(R.id.lv_setting_system);
		// Exactly one Zigbee device must be found.
		assertEquals(1, found.getAdapter().getCount());
		found.getAdapter().getView(0, null, found).findViewById(R.id.btn_add).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_deviceName)).setText("Bath water");
		// Here the positive button confirms the name, unlike the RF dialog in the test above.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		PeerApp.idle(1000);
		assertEquals(View.VISIBLE, found.getAdapter().getView(0, null, found).findViewById(R.id.tv_added).getVisibility());
		// The manager singleton must now hold the typed name for device number 14.
		assertEquals("Bath water", com.seldeto.manage.SmartDeviceManage.getSingleton().getDeviceByNo(14).getName());

		// IR management: the repeater in the bedroom gets a TV remote.
		screen.findViewById(R.id.btn_menu).performClick();
		((ListView) Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_edit_area_listview)).performItemClick(null, 2, 2);
		// Position 2 of the same popup opens the IR device list.
		intent = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(com.control.MaDevIRListActivity.class.getName(), intent.getComponent().getClassName());
		com.control.MaDevIRListActivity ir = Robolectric.buildActivity(com.control.MaDevIRListActivity.class, intent).setup().get();
		((ListView) ir.findViewById(R.id.listview)).performItemClick(null, 1, 1); // under the "IR repeater" heading
		intent = Shadows.shadowOf(ir).getNextStartedActivity();
		// The remote-type screen must receive the hub's IT_DID from the IR list.
		assertEquals(did, intent.getStringExtra("IT_DID"));
		com.control.MaDevRemoteSecletTypeActivity type = Robolectric.buildActivity(com.control.MaDevRemoteSecletTypeActivity.class, intent).setup().get();
		((android.widget.AdapterView<?>) type.findViewById(R.id.gv_dev)).performItemClick(null, 0, 0);
		PeerApp.idle(1000);
		assertEquals(true, type.isFinishing());
		// Picking the first type finishes the screen, and device number 15 must then report type
		// 24.
		assertEquals(24, com.seldeto.manage.SmartDeviceManage.getSingleton().getDeviceByNo(15).getType());
	}

	/** The Wi-Fi search from the manager's menu, and a device of another kind added by hand from the RF search's menu. */
	@Test
	public void wifiSearchAndOtherDeviceByHand() throws Exception {
		String did = SmartHub.smartControl().getStringExtra("IT_DID");
		MaSmartDeviceActivity screen = Robolectric.buildActivity(MaSmartDeviceActivity.class,
				new Intent(PeerApp.getContext(), MaSmartDeviceActivity.class).putExtra("IT_DID", did)).setup().get();
		SmartAreasTest.areas(screen, "Living room;Bedroom;");
		screen.findViewById(R.id.btn_menu).performClick();
		((ListView) Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_edit_area_listview)).performItemClick(null, 1, 1);
		((android.widget.AdapterView<?>) Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gv_addDeviceTable)).performItemClick(null, 1, 1);
		// Position 1 of the add-device table opens the Wi-Fi search, built straight from the next
		// started intent.
		com.control.MaSearchWifiDevActivity wifi = Robolectric.buildActivity(com.control.MaSearchWifiDevActivity.class,
				Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
		// No search button is pressed on this screen; idling alone must bring its single result.
		PeerApp.idle(1000);
		ListView found = (ListView) wifi.findViewById(R.id.lv_setting_system);
		assertEquals(1, found.getAdapter().getCount());
		found.getAdapter().getView(0, null, found).findViewById(R.id.btn_add).performClick();
		// The naming dialog is confirmed without typing a name.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		PeerApp.idle(1000);
		assertEquals(View.VISIBLE, found.getAdapter().getView(0, null, found).findViewById(R.id.tv_added).getVisibility());

		// The RF search screen (opened with the hub and an area) hands its menu's "other device" on.
		com.control.MaSearchRfDevActivity rf = Robolectric.buildActivity(com.control.MaSearchRfDevActivity.class,
				new Intent(PeerApp.getContext(), com.control.MaSearchRfDevActivity.class).putExtra("IT_DID", did).putExtra("AREA_NUM", 1)).setup().get();
		rf.findViewById(R.id.btn_menu).performClick();
		((ListView) Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_edit_area_listview)).performItemClick(null, 1, 1);
		// The RF screen is opened with the hub's id and AREA_NUM 1. Position 1 of its menu must
		// start MaAddOtherDevActivity and pass the hub's IT_DID on.
		Intent intent = Shadows.shadowOf(rf).getNextStartedActivity();
		assertEquals(did, intent.getStringExtra("IT_DID"));
		com.control.MaAddOtherDevActivity other = Robolectric.buildActivity(com.control.MaAddOtherDevActivity.class, intent).setup().get();
		((android.widget.AdapterView<?>) other.findViewById(R.id.gv_dev)).performItemClick(null, 0, 0); // curtain
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_deviceName)).setText("Study curtain");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		PeerApp.idle(1000);
		// Saving the curtain under its typed name finishes the add screen.
		assertEquals(true, other.isFinishing());
	}
}
