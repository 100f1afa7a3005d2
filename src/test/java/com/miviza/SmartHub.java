package com.miviza;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalia.R;

/** Test access for the smart-home tests: the seeded user's way from login to the hub's smart control. */
public class SmartHub {
	/** Logs in with the seeded account and presses the hub row's smart-control button; the intent it starts. */
	public static Intent smartControl() throws InterruptedException {
		CloudLoginTest.login("demo@example.com", "demo1234");
		Robolectric.buildActivity(MaMainTabActivity.class, CloudLoginTest.waitForStart(5000)).setup();
		MaDeviceActivity devices = Robolectric.buildActivity(MaDeviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaDeviceActivity.class).putExtra("admin", (String) null)).setup().get();
		CloudLoginTest.deviceRows(devices, "Alarm panel=Disarmed;IP camera=Disarmed;Smart-home hub=Disarmed;");
		ListView list = (ListView) devices.findViewById(R.id.lv_device);
		ListAdapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tv_did)).getText().toString().equals("Smart-home hub")) {
				row.findViewById(R.id.btn_dev_ctrl).performClick();
			}
		}
		return Shadows.shadowOf(devices).getNextStartedActivity();
	}
}
