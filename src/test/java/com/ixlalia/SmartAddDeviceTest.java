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
		SmartDevicesTest.names(config.get(), SmartDevicesTest.AREA_1);
		config.get().findViewById(R.id.btn_menu).performClick();
		Intent intent = Shadows.shadowOf(config.get()).getNextStartedActivity();
		assertEquals(MaAddRfDeviceActivity.class.getName(), intent.getComponent().getClassName());
		config.pause();

		MaAddRfDeviceActivity add = Robolectric.buildActivity(MaAddRfDeviceActivity.class, intent).setup().get();
		add.findViewById(R.id.layout_config).performClick();
		SmartDevicesTest.idle(1000);
		assertEquals("Smoke detector=new;SOS button=new;", rows(add));

		ListView list = (ListView) add.findViewById(R.id.lv_setting_system);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_add).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_deviceName)).setText("Kitchen smoke");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_negative).performClick();
		SmartDevicesTest.idle(1000);
		assertEquals("Kitchen smoke=added;SOS button=new;", rows(add));

		add.findViewById(R.id.btn_back).performClick();
		config.resume();
		String now = SmartDevicesTest.AREA_1 + "Kitchen smoke;";
		assertEquals(SmartDevicesTest.sorted(now), SmartDevicesTest.names(config.get(), now));
	}
}
