package com.control;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalia.MaAccountActivity;
import com.ixlalia.MaApplication;
import com.ixlalia.MaCreateActivity;
import com.ixlalia.MaLoginActivity;
import com.ixlalia.MaSplashActivity;
import com.ixlalia.PeerApp;
import com.ixlalia.R;
import com.ixlalia.SmartDevicesTest;

/** F6 (version 3): single-device login to the hub, then the slide-menu home with its areas and devices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class SlideMenuTest {

	static Intent next(Activity from) throws InterruptedException {
		for (int t = 0; t < 100; t++) {
			Intent next = Shadows.shadowOf(from).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			SmartDevicesTest.idle(50);
		}
		return null;
	}

	/** From the start as version 3: the login screen, a new account for the hub, login; the home it opens. */
	static MaMainSlideMenuActivity loginToHub() throws InterruptedException {
		MaApplication.m_s32VersionType = MaApplication.VERSION_RSD;
		MaSplashActivity splash = Robolectric.buildActivity(MaSplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent intent = next(splash);
		assertEquals(MaLoginActivity.class.getName(), intent.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<MaLoginActivity> login = Robolectric.buildActivity(MaLoginActivity.class, intent).setup();

		login.get().findViewById(R.id.btn_account).performClick();
		MaAccountActivity accounts = Robolectric.buildActivity(MaAccountActivity.class, next(login.get())).setup().get();
		accounts.findViewById(R.id.btn_create).performClick();
		MaCreateActivity create = Robolectric.buildActivity(MaCreateActivity.class, next(accounts)).setup().get();
		((EditText) create.findViewById(R.id.edt_account)).setText("Home hub");
		((EditText) create.findViewById(R.id.edt_id)).setText("admin");
		((EditText) create.findViewById(R.id.edt_psw)).setText("333333");
		((EditText) create.findViewById(R.id.edt_uid)).setText("MEIA-100003-SMHUB");
		create.findViewById(R.id.btn_save).performClick();

		login.pause().resume();
		login.get().findViewById(R.id.layout_userId).performClick();
		((ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_account)).performItemClick(null, 0, 0);
		login.get().findViewById(R.id.btn_login).performClick();
		intent = next(login.get());
		assertEquals(MaMainSlideMenuActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MaMainSlideMenuActivity.class, intent).setup().get();
	}

	@Test
	public void versionThreeLoginOpensTheHubsAreasAndDevices() throws Exception {
		MaMainSlideMenuActivity home = loginToHub();
		String areas = "";
		for (int t = 0; t < 60 && !areas.equals("Living room;Bedroom;"); t++) {
			SmartDevicesTest.idle(50);
			areas = "";
			for (GridView grid : new GridView[] { (GridView) home.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.gv_area) }) {
				for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
					areas += ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_name)).getText() + ";";
				}
			}
		}
		assertEquals("Living room;Bedroom;", areas);

		// The three-gang switch's second channel, from its row's channel grid.
		ListView devices = (ListView) home.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.area_frame_listView);
		for (int i = 0; i < devices.getAdapter().getCount(); i++) {
			android.view.View row = devices.getAdapter().getView(i, null, devices);
			if (row.findViewById(R.id.iv_icon) != null && ((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals("Three-gang switch")) {
				((GridView) ((android.view.ViewGroup) row.findViewById(R.id.layout_dev_ctrl)).getChildAt(0)).performItemClick(null, 1, 1);
			}
		}
		SmartDevicesTest.idle(1500);
		assertEquals(1, ControlScreensTest.pushed(2, 1, "OnOffStatus"));
	}

	@Test
	public void usersAreListedPageByPageAndAdded() throws Exception {
		MaMainSlideMenuActivity home = loginToHub();
		ListView menu = (ListView) home.findViewById(R.id.lv_leftmenu);
		menu.performItemClick(null, 3, 3);
		MaAccountManageActivity users = Robolectric.buildActivity(MaAccountManageActivity.class, next(home)).setup().get();
		ListView list = (ListView) users.findViewById(R.id.lv_list);
		for (int t = 0; t < 60 && list.getAdapter().getCount() < 12; t++) {
			SmartDevicesTest.idle(50);
		}
		SmartDevicesTest.idle(500);
		assertEquals(12, list.getAdapter().getCount());

		users.findViewById(R.id.btn_create).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_name)).setText("lena");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_pwd)).setText("5678");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		for (int t = 0; t < 60 && list.getAdapter().getCount() < 13; t++) {
			SmartDevicesTest.idle(50);
		}
		assertEquals(13, list.getAdapter().getCount());
	}
}
