/*
 * Checks the first launch with nothing saved. The splash, given two seconds of main-looper time,
 * must start MaMultilLoginActivity, and that screen must show the name field and have a login
 * button.
 */
package com.ixlalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.View;

import com.miviza.MaMultilLoginActivity;

/** A1: with nothing saved, the launcher opens the cloud login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class StartTest {

	@Test
	public void newUserIsSentToCloudLogin() {
		Robolectric.buildActivity(MaSplashActivity.class).setup();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		// The next start is read from the application's shadow because the splash controller is
		// not kept.
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MaMultilLoginActivity.class.getName(), next.getComponent().getClassName());

		MaMultilLoginActivity login = Robolectric.buildActivity(MaMultilLoginActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.edt_name).getVisibility());
		assertNotNull(login.findViewById(R.id.btn_login));
	}
}
