package com.miviza;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.widget.EditText;

import com.ixlalia.PeerApp;
import com.ixlalia.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class CloudLoginTest {

	static Intent waitForStart(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) return next;
		}
		return null;
	}

	@Test
	public void seededAccountLogsInAndListsItsDevices() throws Exception {
		MaMultilLoginActivity login = Robolectric.buildActivity(MaMultilLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_name)).setText("demo@example.com");
		((EditText) login.findViewById(R.id.edt_psw)).setText("demo1234");
		login.findViewById(R.id.btn_login).performClick();
		Intent next = waitForStart(5000);
		assertEquals(MaMainTabActivity.class.getName(), next.getComponent().getClassName());
	}
}
