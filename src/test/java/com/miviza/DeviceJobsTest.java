package com.miviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.database.MaDataBase;
import com.ixlalia.MaApplication;
import com.ixlalia.MaInputWifiActivity;
import com.ixlalia.MaMipcaCaptureActivity;
import com.ixlalia.PeerApp;
import com.ixlalia.R;
import com.tech.struct.StructP2pDevInfo;

/** B1-B6 from the cloud login: main tabs, device list, arming, LAN search, QR + Wi-Fi add, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class DeviceJobsTest {
	static final String SEEDED = "Alarm panel=Disarmed;IP camera=Disarmed;Smart-home hub=Disarmed;";
	static final String NEW_CAM = "MEIA-100004-NEWCAM";

	/** Logs in, opens the main tabs and then the device tab with the intent MaMainTabActivity gives it. */
	static ActivityController<MaDeviceActivity> deviceTab(String account, String psw) throws Exception {
		CloudLoginTest.login(account, psw);
		Intent next = CloudLoginTest.waitForStart(5000);
		assertEquals(MaMainTabActivity.class.getName(), next.getComponent().getClassName());
		return deviceTab(next);
	}

	static ActivityController<MaDeviceActivity> deviceTab(Intent main) {
		TabHost host = (TabHost) Robolectric.buildActivity(MaMainTabActivity.class, main).setup().get().findViewById(R.id.tabhost);
		Intent tab = Shadows.shadowOf(Shadows.shadowOf(host).getSpecByTag("Device")).getContentAsIntent();
		return Robolectric.buildActivity(MaDeviceActivity.class, tab).setup();
	}

	static View row(MaDeviceActivity devices, int i) {
		ListView list = (ListView) devices.findViewById(R.id.lv_device);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	/** Comes back to the device tab from a screen it opened. */
	static MaDeviceActivity back(ActivityController<MaDeviceActivity> tab) {
		return tab.pause().resume().get();
	}

	static void until(Callable<Boolean> done) throws Exception {
		for (int t = 0; t < 100 && !done.call(); t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	/** The device tab's menu (btn_menu) item at this position, and the screen it starts. */
	static Intent addMenu(MaDeviceActivity devices, int position) {
		devices.findViewById(R.id.btn_menu).performClick();
		View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView menu = (ListView) popup.findViewById(R.id.popup_edit_area_listview);
		menu.performItemClick(menu.getChildAt(position), position, position);
		return Shadows.shadowOf(devices).getNextStartedActivity();
	}

	/** Saves a device on MaSaveDeviceActivity with this password typed in (through MaEditParaActivity). */
	static MaSaveDeviceActivity save(Intent intent, String psw) {
		MaSaveDeviceActivity save = Robolectric.buildActivity(MaSaveDeviceActivity.class, intent).setup().get();
		ListView rows = (ListView) save.findViewById(R.id.lv_setting_system);
		rows.performItemClick(null, 2, 2);
		Intent edit = Shadows.shadowOf(save).getNextStartedActivity();
		assertEquals(com.miledor.MaEditParaActivity.class.getName(), edit.getComponent().getClassName());
		Shadows.shadowOf(save).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("PARA", "STR,16|" + psw));
		save.findViewById(R.id.btn_menu).performClick();
		return save;
	}

	/** B1/B2: the three tabs with their screens; each row shows the device's name, type icon and state. */
	@Test
	public void mainTabsAndDeviceRowsWithTypeIcons() throws Exception {
		CloudLoginTest.login("demo@example.com", "demo1234");
		MaMainTabActivity main = Robolectric.buildActivity(MaMainTabActivity.class, CloudLoginTest.waitForStart(5000)).setup().get();
		TabHost host = (TabHost) main.findViewById(R.id.tabhost);
		String[] tags = { "Device", "Manage", "Help" };
		Class<?>[] screens = { MaDeviceActivity.class, MaShopInfosActivity.class, MaHelpActivity.class };
		for (int i = 0; i < tags.length; i++) {
			assertEquals(screens[i].getName(), Shadows.shadowOf(Shadows.shadowOf(host).getSpecByTag(tags[i]))
					.getContentAsIntent().getComponent().getClassName());
		}
		host.setCurrentTab(2);
		assertEquals(main.getResources().getColor(R.color.nav_bg_set), main.m_listTextView.get(2).getCurrentTextColor());
		host.setCurrentTab(0);

		MaDeviceActivity devices = Robolectric.buildActivity(MaDeviceActivity.class,
				Shadows.shadowOf(Shadows.shadowOf(host).getSpecByTag("Device")).getContentAsIntent()).setup().get();
		assertEquals(SEEDED, CloudLoginTest.deviceRows(devices, SEEDED));
		int[] icons = { R.drawable.p2p_type_panel, R.drawable.p2p_type_ipc, R.drawable.p2p_type_dvr };
		for (int i = 0; i < icons.length; i++) {
			assertEquals(icons[i], Shadows.shadowOf(row(devices, i).findViewById(R.id.layout_shotScreen).getBackground())
					.getCreatedFromResId());
		}
	}

	/** B2: a start with the saved login lists the devices, and the device tab syncs with the server (Reg/Sync). */
	@Test
	public void savedLoginStartSyncsAndListsDevices() throws Exception {
		assertEquals(SEEDED, CloudLoginTest.deviceRows(deviceTab("demo@example.com", "demo1234").get(), SEEDED));
		assertEquals(Boolean.TRUE, PeerApp.peer.pushEnabled("demo@example.com"));
		// The first start's screens handle what is still on its way before its process ends (the
		// login screen takes the devices' Login replies for its own and asks for the list again).
		PeerApp.idle(1000);
		// The alarm switch is turned off, then the app starts again as a new process would.
		MaApplication.saveAlarmSwitch(RuntimeEnvironment.getApplication(), false);
		PeerApp.endProcess(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(com.ixlalia.MaSplashActivity.class).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent main = CloudLoginTest.waitForStart(2000);
		MaApplication.setNeedSync(true); // as MaApplication.onCreate leaves it in a new process
		MaDeviceActivity devices = deviceTab(main).get();
		assertEquals(SEEDED, CloudLoginTest.deviceRows(devices, SEEDED));
		until(() -> Boolean.FALSE.equals(PeerApp.peer.pushEnabled("demo@example.com")));
	}

	/** B3: arm from the circle menu arms the panel at the peer (stored, logged) and the row shows it. */
	@Test
	public void armFromCircleMenuArmsPanelAtPeer() throws Exception {
		MaDeviceActivity devices = deviceTab("demo@example.com", "demo1234").get();
		assertEquals(SEEDED, CloudLoginTest.deviceRows(devices, SEEDED));
		row(devices, 0).findViewById(R.id.btn_arm).performClick();
		ViewGroup circle = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.id_menulayout);
		circle.getChildAt(3).performClick();

		String armed = SEEDED.replace("Alarm panel=Disarmed", "Alarm panel=Armed");
		assertEquals(armed, CloudLoginTest.deviceRows(devices, armed));
		assertEquals("S32,0,3|0", PeerApp.peer.stored("MEIA-100001-PANEL", "Login", "DevStatus"));
		String log = PeerApp.peer.stored("MEIA-100001-PANEL", "Log", "L");
		assertTrue(log, log.startsWith("TYP,CTRL|1DTA,19|") && log.endsWith("S32,0,255|0S32,0,255|0STR,5|adminSTR,11|Alarm panel"));
	}

	/** B3: a device that is not online reads Offline, and arming it shows the offline notice instead. */
	@Test
	public void offlineDeviceShowsOfflineNoticeInsteadOfArmMenu() throws Exception {
		StructP2pDevInfo ghost = new StructP2pDevInfo();
		ghost.setDid("MEIA-100009-GHOST");
		ghost.setUserId("admin");
		ghost.setPsw("999999");
		new MaDataBase(RuntimeEnvironment.getApplication()).insertLocalDeviceOneData(ghost, MaApplication.isChina());
		CloudLoginTest.login("admin", "");
		CloudLoginTest.waitForStart(2000);
		MaDeviceActivity devices = Robolectric.buildActivity(MaDeviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaDeviceActivity.class)).setup().get();
		assertEquals("MEIA-100009-GHOST=Offline;", CloudLoginTest.deviceRows(devices, "MEIA-100009-GHOST=Offline;"));

		Dialog before = ShadowDialog.getLatestDialog();
		row(devices, 0).findViewById(R.id.btn_arm).performClick();
		assertEquals(devices.getString(R.string.all_offline), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == before);
	}

	/** B4: the LAN search lists only the camera no account has, with its details; saved, it joins the list. */
	@Test
	public void lanSearchFindsNewCameraAndSaveAddsItToAccount() throws Exception {
		ActivityController<MaDeviceActivity> tab = deviceTab("demo@example.com", "demo1234");
		Intent searchIntent = addMenu(tab.get(), 0);
		final MaSearchDeviceActivity search = Robolectric.buildActivity(MaSearchDeviceActivity.class, searchIntent).setup().get();
		final ListView found = (ListView) search.findViewById(R.id.lv_list);
		until(() -> found.getAdapter().getCount() == 3); // the devices no account owns: the new camera, the door camera, the single-device panel
		int at = NEW_CAM.equals(((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.tv_did)).getText().toString()) ? 0 : 1;
		View item = found.getAdapter().getView(at, null, found);
		assertEquals(NEW_CAM, ((TextView) item.findViewById(R.id.tv_did)).getText().toString());
		item.findViewById(R.id.btn_info).performClick();
		ListView info = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals(search.getResources().getStringArray(R.array.SearchIpcInfoLabel).length, info.getAdapter().getCount());

		found.performItemClick(item, at, at);
		final MaSaveDeviceActivity save = save(Shadows.shadowOf(search).getNextStartedActivity(), "444444");
		until(() -> save.isFinishing());
		String added = SEEDED + "New camera=Disarmed;";
		assertEquals(added, CloudLoginTest.deviceRows(back(tab), added));
	}

	/** B4: back on the search screen after leaving it, the list holds no rows from before; a row found again opens the save screen. */
	@Test
	public void searchListAfterComingBackOpensTheRowsItShows() throws Exception {
		ActivityController<MaDeviceActivity> tab = deviceTab("demo@example.com", "demo1234");
		ActivityController<MaSearchDeviceActivity> search = Robolectric.buildActivity(MaSearchDeviceActivity.class, addMenu(tab.get(), 0)).setup();
		final ListView found = (ListView) search.get().findViewById(R.id.lv_list);
		until(() -> found.getCount() == 3);
		search.pause().stop().restart().start().resume();
		for (int i = 0; i < found.getCount(); i++) {
			found.performItemClick(null, i, i);
		}
		until(() -> found.getCount() == 3);
		found.performItemClick(null, 0, 0);
		assertEquals(MaSaveDeviceActivity.class.getName(), Shadows.shadowOf(search.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** B4: saving a device the account already has tells the user that adding failed. */
	@Test
	public void savingAnOwnedDeviceShowsAddFailed() throws Exception {
		deviceTab("demo@example.com", "demo1234");
		final MaSaveDeviceActivity save = save(new Intent(RuntimeEnvironment.getApplication(), MaSaveDeviceActivity.class)
				.putExtra("DID_XMLVAL", "STR,18|" + LiveVideoTest.CAM), "222222");
		until(() -> save.getString(R.string.all_add_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!save.isFinishing());
	}

	/** B4: a wrong device password adds the device to the account, but its login fails: the row reads Offline. */
	@Test
	public void wrongDevicePasswordShowsOffline() throws Exception {
		ActivityController<MaDeviceActivity> tab = deviceTab("demo@example.com", "demo1234");
		final MaSaveDeviceActivity save = save(new Intent(RuntimeEnvironment.getApplication(), MaSaveDeviceActivity.class)
				.putExtra("DID_XMLVAL", "STR,18|" + NEW_CAM), "wrong1");
		until(() -> save.isFinishing());
		String failed = SEEDED + NEW_CAM + "=Offline;";
		assertEquals(failed, CloudLoginTest.deviceRows(back(tab), failed));
	}

	/** B4: the admin account keeps a saved device on the phone, where it logs in. */
	@Test
	public void adminKeepsSavedDeviceOnPhone() throws Exception {
		CloudLoginTest.login("admin", "");
		CloudLoginTest.waitForStart(2000);
		MaSaveDeviceActivity save = save(new Intent(RuntimeEnvironment.getApplication(), MaSaveDeviceActivity.class)
				.putExtra("DID_XMLVAL", "STR,18|" + NEW_CAM), "444444");
		assertTrue(save.isFinishing());
		assertTrue(new MaDataBase(RuntimeEnvironment.getApplication()).isExistLocalDevice(NEW_CAM, MaApplication.isChina()));
		final MaDeviceActivity devices = Robolectric.buildActivity(MaDeviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaDeviceActivity.class)).setup().get();
		until(() -> {
			ListView list = (ListView) devices.findViewById(R.id.lv_device);
			for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
				if (((TextView) row(devices, i).findViewById(R.id.tv_did)).getText().toString().equals("New camera")) {
					return ((TextView) row(devices, i).findViewById(R.id.tv_online)).getText().toString().equals("Disarmed");
				}
			}
			return false;
		});
	}

	/** B4: the offline admin's LAN search (P2P flag FOUS) lists only the FOUS camera; saved, it joins the phone's list. */
	@Test
	public void adminLanSearchFindsFousCameraAndSaveAddsIt() throws Exception {
		CloudLoginTest.login("admin", "");
		ActivityController<MaDeviceActivity> tab = deviceTab(CloudLoginTest.waitForStart(2000));
		final MaSearchDeviceActivity search = Robolectric.buildActivity(MaSearchDeviceActivity.class, addMenu(tab.get(), 0)).setup().get();
		final ListView found = (ListView) search.findViewById(R.id.lv_list);
		until(() -> found.getAdapter().getCount() == 1);
		View item = found.getAdapter().getView(0, null, found);
		assertEquals("FOUS-100007-IPCAM", ((TextView) item.findViewById(R.id.tv_did)).getText().toString());
		found.performItemClick(item, 0, 0);
		final MaSaveDeviceActivity save = save(Shadows.shadowOf(search).getNextStartedActivity(), "777777");
		until(() -> save.isFinishing());
		// contains: a device an earlier test saved on the phone may be listed too
		assertTrue(CloudLoginTest.deviceRows(back(tab), "LAN camera=Disarmed;").contains("LAN camera=Disarmed;"));
	}

	/** B5: QR code, then Wi-Fi, then smart config adds the camera to the account and the list. */
	@Test
	public void qrThenWifiSmartConfigAddsCamera() throws Exception {
		// The phone is on vibrate, so the scanner plays no beep (its sound file can't be opened on this host's JVM).
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// The phone's last Wi-Fi scan saw the home network.
		Shadows.shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setScanResults(Collections.singletonList(ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2412)));
		Intent captureIntent = addMenu(deviceTab("demo@example.com", "demo1234").get(), 1);
		assertEquals("addDevice", captureIntent.getStringExtra("addDevice"));
		MaMipcaCaptureActivity capture = Robolectric.buildActivity(MaMipcaCaptureActivity.class, captureIntent).setup().get();
		// a code that is no device's, a web address, is refused with a tip
		capture.handleDecode(decodeQr("https://example.com/"), null);
		Dialog wrong = ShadowDialog.getLatestDialog();
		assertEquals(capture.getString(R.string.capture_scan_wrong), ((TextView) wrong.findViewById(R.id.tv_dialog_title)).getText().toString());
		wrong.dismiss();
		capture.handleDecode(decodeQr("{\"S\":\"" + NEW_CAM + "\",\"U\":\"admin\",\"P\":\"444444\"}"), null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();

		MaInputWifiActivity wifi = Robolectric.buildActivity(MaInputWifiActivity.class,
				Shadows.shadowOf(capture).getNextStartedActivity()).setup().get();
		((EditText) wifi.findViewById(R.id.et_ssid)).setText("HomeNet");
		((EditText) wifi.findViewById(R.id.et_psw)).setText("wifi-pass");
		wifi.findViewById(R.id.btn_sure).performClick();
		final WifiConnectActivity connect = Robolectric.buildActivity(WifiConnectActivity.class,
				Shadows.shadowOf(wifi).getNextStartedActivity()).setup().get();
		assertEquals(NEW_CAM, connect.getIntent().getStringExtra("IT_DID"));
		connect.findViewById(R.id.btn_sure).performClick();
		until(() -> connect.isFinishing());
		Intent main = Shadows.shadowOf(connect).getNextStartedActivity();
		assertEquals(MaMainTabActivity.class.getName(), main.getComponent().getClassName());
		String added = SEEDED + "New camera=Disarmed;";
		assertEquals(added, CloudLoginTest.deviceRows(deviceTab(main).get(), added));
	}

	/** A zxing Result decoded from a QR image made of this text. */
	static Result decodeQr(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels))));
	}

	/** B6: delete from the device's settings removes it from the account and the list. */
	@Test
	public void deleteFromSettingsRemovesDevice() throws Exception {
		ActivityController<MaDeviceActivity> tab = deviceTab("demo@example.com", "demo1234");
		MaDeviceActivity devices = tab.get();
		assertEquals(SEEDED, CloudLoginTest.deviceRows(devices, SEEDED));
		PeerApp.assertShown(PeerApp.shownRow((ListView) devices.findViewById(R.id.lv_device), 1).findViewById(R.id.layout_setting));
		row(devices, 1).findViewById(R.id.layout_setting).performClick();
		final MaSingleSettingActivity settings = Robolectric.buildActivity(MaSingleSettingActivity.class,
				Shadows.shadowOf(devices).getNextStartedActivity()).setup().get();
		PeerApp.assertShown(settings.findViewById(R.id.layout_del));
		settings.findViewById(R.id.layout_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
		until(() -> settings.isFinishing());
		String left = "Alarm panel=Disarmed;Smart-home hub=Disarmed;";
		assertEquals(left, CloudLoginTest.deviceRows(back(tab), left));
	}
}
