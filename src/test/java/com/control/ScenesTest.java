/*
 * Tests the hub's scene screen: listing scenes, running one, adding one with a device action,
 * saving a scene's timer, and editing and deleting a trigger. Each screen opened for a result is
 * built from the intent the shadow recorded. Its result is handed back with receiveResult, because
 * the test, not the system, moves between screens. After a scene runs, device state is read as
 * text from the SmartDeviceManage singleton.
 */
package com.control;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalia.MaDeviceConfigActivity;
import com.ixlalia.PeerApp;
import com.ixlalia.R;
import com.ixlalia.SmartDevicesTest;
import com.miviza.SmartHub;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.xml.XmlDevice;

/** F5: the hub's scenes (MaSceneControlActivity, opened with the hub's IT_DID): list, run, add with an action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class ScenesTest {

	/**
	 * Polls up to 60 times with a 50 ms idle and rebuilds the names each pass, as the adapter may
	 * be set or replaced meanwhile. Each name ends with a semicolon, so two scenes give "Good
	 * morning;Leave home;". The last text is returned even on a timeout, so the caller's
	 * assertEquals shows what the list held.
	 */
	static String scenes(MaSceneControlActivity screen, String expected) throws InterruptedException {
		String names = "";
		for (int t = 0; t < 60 && !names.equals(expected); t++) {
			PeerApp.idle(50);
			ListView list = (ListView) screen.findViewById(R.id.lv_scene);
			names = "";
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				names += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText() + ";";
			}
		}
		return names;
	}

	@SuppressWarnings("unchecked")
	static String pushed(int devNo, String field) {
		HashMap<String, Object> dev = (HashMap<String, Object>) SmartDeviceManage.getSingleton().getDevMap().get(String.valueOf(devNo));
		// Unlike the int reader in ControlScreensTest, getStrResult returns the field as text, so
		// callers compare against strings such as "1".
		return XmlDevice.getStrResult((String) ((List<HashMap<String, Object>>) dev.get("Sn")).get(0).get(field));
	}

	static <T extends Activity> T started(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the queue; a test that also needs it for
		// receiveResult must peek it before calling started.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void scenesRunAndANewSceneIsSaved() throws Exception {
		Intent smart = SmartHub.smartControl();
		MaDeviceConfigActivity devices = Robolectric.buildActivity(MaDeviceConfigActivity.class, smart).setup().get();
		// The device list is loaded and its area-1 names waited for before the scene screen
		// starts; the timer test, which reads no device state, skips this.
		SmartDevicesTest.names(devices, SmartDevicesTest.AREA_1);
		MaSceneControlActivity screen = Robolectric.buildActivity(MaSceneControlActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaSceneControlActivity.class).putExtra("IT_DID", smart.getStringExtra("IT_DID"))).setup().get();
		assertEquals("Good morning;Leave home;", scenes(screen, "Good morning;Leave home;"));

		// Running "Good morning" opens the curtain and turns the hall light on.
		ListView list = (ListView) screen.findViewById(R.id.lv_scene);
		// Position 0 is "Good morning"; performItemClick is given the row view the adapter builds
		// on the spot.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		PeerApp.idle(1500);
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		assertEquals("curtain_open", pushed(3, "Fun"));
		assertEquals("1", pushed(1, "OnOffStatus"));

		// A new scene from the menu, with one action picked on the action screen.
		screen.findViewById(R.id.btn_menu).performClick();
		((ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_edit_area_listview)).performItemClick(null, 1, 1);
		// Peeked before started consumes the intent, because receiveResult later needs the very
		// intent the scene screen started with.
		Intent addIntent = Shadows.shadowOf(screen).peekNextStartedActivityForResult().intent;
		MaSceneSetActionActivity add = started(screen, MaSceneSetActionActivity.class);
		((EditText) add.findViewById(R.id.edit_sence_name)).setText("Movie night");
		add.findViewById(R.id.btn_add_scene_content).performClick();
		Intent selectIntent = Shadows.shadowOf(add).peekNextStartedActivityForResult().intent;
		MaSceneSelectActionActivity select = started(add, MaSceneSelectActionActivity.class);
		ListAdapter rows = ((ListView) select.findViewById(R.id.lv_device)).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, null);
			// Rows without an icon are skipped; for the "Hall light" row, assertShown checks the
			// row as laid out, then the click goes to the row built here.
			if (row.findViewById(R.id.iv_icon) != null && ((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals("Hall light")) {
				PeerApp.assertShown(PeerApp.shownRow((ListView) select.findViewById(R.id.lv_device), i).findViewById(R.id.layout_icon));
				row.findViewById(R.id.layout_icon).performClick();
			}
		}
		PeerApp.idle(1000);
		AdapterView<?> actions = (AdapterView<?>) select.findViewById(R.id.gv_action);
		actions.performItemClick(null, 1, 1); // "off"
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(select).getResultCode());
		// The select screen's result goes to the add screen by hand, with the intent peeked
		// earlier so the request matches.
		Shadows.shadowOf(add).receiveResult(selectIntent, Activity.RESULT_OK, Shadows.shadowOf(select).getResultIntent());
		add.findViewById(R.id.btn_save).performClick();
		PeerApp.idle(1000);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
		Shadows.shadowOf(screen).receiveResult(addIntent, Activity.RESULT_OK, Shadows.shadowOf(add).getResultIntent());
		assertEquals("Good morning;Leave home;Movie night;", scenes(screen, "Good morning;Leave home;Movie night;"));

		// Running it turns the hall light off again.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// Position 2 is the new scene, after the two the hub had; the assertion expects
		// OnOffStatus "2" on device 1, where "Good morning" had left "1".
		PeerApp.idle(1500);
		assertEquals("2", pushed(1, "OnOffStatus"));
	}

	@Test
	public void timerIsSavedAndTriggersListedAndDeleted() throws Exception {
		Intent smart = SmartHub.smartControl();
		MaSceneControlActivity screen = Robolectric.buildActivity(MaSceneControlActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaSceneControlActivity.class).putExtra("IT_DID", smart.getStringExtra("IT_DID"))).setup().get();
		scenes(screen, "Good morning;Leave home;");

		// The timer of "Good morning" from the long-press menu: loaded, then saved.
		ListView list = (ListView) screen.findViewById(R.id.lv_scene);
		// The long-press listener is called directly with no view at position 0; its menu is the
		// screen's lv_list, whose item 1 opens the timer screen.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((ListView) screen.findViewById(R.id.lv_list)).performItemClick(null, 1, 1);
		MaSceneSetTimerActivity timer = started(screen, MaSceneSetTimerActivity.class);
		PeerApp.idle(1000);
		// Clearing toasts after the timer has loaded means the "Done" checked below comes only
		// from the save.
		ShadowToast.reset();
		timer.findViewById(R.id.btn_save).performClick();
		PeerApp.idle(1000);
		assertEquals("Done", ShadowToast.getTextOfLatestToast());

		// The trigger list from the menu; its one trigger is deleted.
		screen.findViewById(R.id.btn_menu).performClick();
		((ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_edit_area_listview)).performItemClick(null, 2, 2);
		MaSceneTriggerListActivity triggers = started(screen, MaSceneTriggerListActivity.class);
		ListView rows = (ListView) triggers.findViewById(R.id.lv_scene);
		// Waits up to 40 passes of 50 ms for the trigger list to fill.
		for (int t = 0; t < 40 && rows.getAdapter().getCount() == 0; t++) {
			PeerApp.idle(50);
		}
		assertEquals("Door contact", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_name)).getText().toString());

		// Editing it: its sensor comes preselected, another scene is picked and saved.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		((ListView) triggers.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
		Intent editIntent = Shadows.shadowOf(triggers).peekNextStartedActivityForResult().intent;
		MaSceneEditTrigger edit = started(triggers, MaSceneEditTrigger.class);
		PeerApp.idle(1000);
		ListView sceneRows = (ListView) edit.findViewById(R.id.lv_scene);
		sceneRows.performItemClick(null, 0, 0);
		edit.findViewById(R.id.btn_save).performClick();
		PeerApp.idle(1000);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
		// The edit screen's result is handed to the trigger list, and the idle lets the list
		// handle it before the delete.
		Shadows.shadowOf(triggers).receiveResult(editIntent, Activity.RESULT_OK, Shadows.shadowOf(edit).getResultIntent());
		PeerApp.idle(1000);

		// Item 1 of the long-press menu starts the delete, and btn_custom_dialog_negative is the
		// button that confirms it in this dialog.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		((ListView) triggers.findViewById(R.id.lv_list)).performItemClick(null, 1, 1);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_negative).performClick();
		PeerApp.idle(1500);
		assertEquals(0, rows.getAdapter().getCount());
	}
}
