package com.miviza;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ixlalia.MaApplication;
import com.ixlalia.PeerApp;

/** A6: with no answer from the server, the quit still logs out after its 15 s fallback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class LogoutFallbackTest {

	@Test
	public void quitLogsOutWhenTheServerNeverAnswers() throws Exception {
		LogoutTest.quitAfterLogin(true, 17000);
		assertFalse(MaApplication.isAppLogin());
	}
}
