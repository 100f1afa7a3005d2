/*
 * Checks the help tab: each of four rows starts the screen it names, and the About screen shows
 * the version and, on a long press of its logo, a dialog with the saved UUID and certificate.
 * helpTab logs in with the seeded account through CloudLoginTest and sets up MaMainTabActivity
 * from the intent the login started. Only then does it build MaHelpActivity directly. Started
 * screens are read from the application shadow's queue of started intents.
 */
package com.miviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.ixlalia.MaAlarmSwitchActivity;
import com.ixlalia.MaApplication;
import com.ixlalia.MaImageGridViewActivity;
import com.ixlalia.MaVersionInfoActivity;
import com.ixlalia.PeerApp;
import com.ixlalia.R;

/** I2: the help tab's rows and the About screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class HelpTabTest {

	@Test
	public void helpRowsOpenTheScreensTheyName() throws Exception {
		MaHelpActivity help = helpTab();
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// rows and screens are parallel arrays of the same length; index i pairs a row with the
		// screen its click must start.
		int[] rows = { R.id.layout_record_video, R.id.layout_shot_pictures, R.id.layout_about, R.id.layout_push_switch };
		Class<?>[] screens = { MaLocalReplayActivity.class, MaImageGridViewActivity.class, MaVersionInfoActivity.class, MaAlarmSwitchActivity.class };
		for (int i = 0; i < rows.length; i++) {
			PeerApp.assertShown(help.findViewById(rows[i]));
			help.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is matched
			// against its own started screen.
			assertEquals(screens[i].getName(), app.getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aboutShowsTheVersionAndOnLongPressTheUuidAndPem() throws Exception {
		MaHelpActivity help = helpTab();
		PeerApp.assertShown(help.findViewById(R.id.layout_about));
		help.findViewById(R.id.layout_about).performClick();
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// About is built from the intent the row started, so any extras the row adds reach it.
		MaVersionInfoActivity about = Robolectric.buildActivity(MaVersionInfoActivity.class, next).setup().get();
		// The expected text is the update_version string followed directly by 1.0.0.
		assertEquals(about.getString(R.string.update_version) + "1.0.0", ((TextView) about.findViewById(R.id.tv_version_info)).getText().toString());

		about.findViewById(R.id.iv_logo).performLongClick();
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message);
		// The UUID and PEM are read from the private preferences file named after the package.
		SharedPreferences saved = about.getSharedPreferences(about.getPackageName(), Context.MODE_PRIVATE);
		// A non-empty UUID is required, so the message comparison below cannot pass on empty
		// values alone.
		assertFalse(saved.getString(MaApplication.SP_UUID, "").isEmpty());
		// Expected layout: "UUID:" plus the UUID, a newline, then the certificate label followed
		// by the PEM, with no separator.
		assertEquals("UUID:" + saved.getString(MaApplication.SP_UUID, "") + "\n" + about.getString(R.string.all_certificate_No) + saved.getString(MaApplication.SP_PEM, ""),
				message.getText().toString());
	}

	/** Logs in with the seeded account and opens the help tab as MaMainTabActivity gives it. */
	static MaHelpActivity helpTab() throws InterruptedException {
		// The login must start a screen within 5000 ms; the main tab is set up from it first, so
		// the help tab opens after the main tab has run.
		CloudLoginTest.login("demo@example.com", "demo1234");
		Intent next = CloudLoginTest.waitForStart(5000);
		Robolectric.buildActivity(MaMainTabActivity.class, next).setup();
		return Robolectric.buildActivity(MaHelpActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaHelpActivity.class)).setup().get();
	}
}
