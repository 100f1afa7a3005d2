/*
 * Checks the update prompt raised when the login screen is built. With both update addresses
 * pointed at a local web server, confirming the dialog must download the APK and hand it to the
 * installer. With the server unreachable, no dialog appears and a no-update toast shows. served
 * reads the expected bytes from the classpath next to the Web class, for the byte comparison.
 */
package com.miviza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.ixlalia.PeerApp;
import com.ixlalia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import standin.web.Web;

/** I2: the login screen's update check (UpdateManager) against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class UpdateTest {

	@Test
	public void newerVersionIsAskedDownloadedAndHandedToTheInstaller() throws Exception {
		Web web = Web.start(0);
		// The server is stopped in finally, so a failed assertion does not leave it running.
		try {
			// The update's addresses are the app's own settings, pointed here at the stand-in.
			RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE).edit()
					.putString("SP_UPDATE_URL", web.url("/download/mobil/smartmonitor_version.xml"))
					.putString("SP_UPDATE_APK_URL", web.url("/download/mobil/SmartMonitor.apk")).commit();
			// The download is saved under external storage, so storage is marked as mounted first.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			MaMultilLoginActivity login = Robolectric.buildActivity(MaMultilLoginActivity.class).setup().get();

			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(login.getString(R.string.soft_update_info), org.robolectric.Shadows.shadowOf(ask).getMessage().toString());
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

			// The installer intent must view the downloaded file, download/SmartMonitor.apk under
			// external storage, with the APK MIME type.
			Intent install = CloudLoginTest.waitForStart(5000);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			assertEquals(new File(Environment.getExternalStorageDirectory(), "download/SmartMonitor.apk"), apk);
			assertArrayEquals(served("files/download/mobil/SmartMonitor.apk"), Files.readAllBytes(apk.toPath()));
		} finally {
			web.stop();
		}
	}

	@Test
	public void unreachableUpdateServerMeansNoUpdate() {
		// PeerApp points the check at a closed port.
		MaMultilLoginActivity login = Robolectric.buildActivity(MaMultilLoginActivity.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(login.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads a resource, named relative to Web's package, into bytes 4096 at a time. read returns
	 * -1 at the end of the stream, which stops the loop.
	 */
	static byte[] served(String name) throws Exception {
		try (InputStream in = Web.class.getResourceAsStream(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
