/*
 * Drives the registration screens from the login screen under Robolectric, then checks that the
 * new account can log in, and that a wrong phone code or an existing name is refused. open and
 * back act out the start-for-result round trip. open keeps the request intent in a shared static
 * field and stops the login screen. back restarts the login screen and delivers the finished
 * screen's result against that same intent, so back must follow the open that started the screen.
 * waitFor polls the main looper while replies come back from other threads.
 */
package com.miviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixlalia.MaApplication;
import com.ixlalia.PeerApp;
import com.ixlalia.R;

/** A4: register by e-mail or by phone code from the login screen, then log in with the new account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class RegisterAccountTest {

	/**
	 * Polls about every 50 ms for up to 5 s (100 rounds), running queued main-thread work before
	 * each check so that posted callbacks land. It returns false on timeout instead of failing, so
	 * callers that need the outcome assert it again afterwards.
	 */
	static boolean waitFor(Callable<Boolean> done) throws Exception {
		for (int t = 0; t < 5000; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			if (done.call()) return true;
		}
		return false;
	}

	static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * The intent of the last screen that open started; back needs this exact intent so that
	 * Robolectric can match the result to the request it recorded.
	 */
	static Intent request;

	/** Clicks a login-screen button that opens a screen for a result, and builds that screen. */
	static <T extends Activity> T open(ActivityController<MaMultilLoginActivity> login, int button, Class<T> screen)
			throws Exception {
		login.get().findViewById(button).performClick();
		request = CloudLoginTest.waitForStart(1000);
		assertEquals(screen.getName(), request.getComponent().getClassName());
		// Pausing and stopping puts the login screen in the background, as when another screen
		// covers it, so that back can replay restart, result and resume in Android's order.
		login.pause().stop();
		return Robolectric.buildActivity(screen, request).setup().get();
	}

	/** Hands a finished screen's result back to the login screen as Android does, then resumes it. */
	static void back(ActivityController<MaMultilLoginActivity> login, Activity screen) {
		ShadowActivity s = Shadows.shadowOf(screen);
		// The result arrives after restart and before resume, as Android calls onActivityResult
		// before onResume.
		login.restart();
		Shadows.shadowOf(login.get()).receiveResult(request, s.getResultCode(), s.getResultIntent());
		login.resume();
	}

	/** Logs in with what the login screen shows and expects the main tabs. */
	static void logIn(MaMultilLoginActivity login) throws Exception {
		login.findViewById(R.id.btn_login).performClick();
		Intent next = CloudLoginTest.waitForStart(5000);
		assertEquals(MaMainTabActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void registerByEmailThenLogIn() throws Exception {
		// With the flag false, the register button leads to the e-mail screen; the phone test sets
		// it true, and open's class check proves that the other screen is chosen.
		MaApplication.setIsChina(false);
		ActivityController<MaMultilLoginActivity> login = Robolectric.buildActivity(MaMultilLoginActivity.class).setup();
		final MaMultiRegisterAccount reg = open(login, R.id.btn_reg, MaMultiRegisterAccount.class);
		fill(reg, R.id.edt_name, "new@example.com");
		fill(reg, R.id.edt_pwd, "new12345");
		reg.findViewById(R.id.btn_register).performClick();
		waitFor(() -> reg.isFinishing());
		// Handing back the result is what fills the login fields with the new account, as the next
		// two assertions check.
		back(login, reg);
		assertEquals("new@example.com", text(login.get(), R.id.edt_name));
		assertEquals("new12345", text(login.get(), R.id.edt_psw));
		logIn(login.get());
	}

	@Test
	public void registerByPhoneCodeThenLogIn() throws Exception {
		MaApplication.setIsChina(true);
		ActivityController<MaMultilLoginActivity> login = Robolectric.buildActivity(MaMultilLoginActivity.class).setup();
		final MaMultiRegisterPhoneActivity reg = open(login, R.id.btn_reg, MaMultiRegisterPhoneActivity.class);
		fill(reg, R.id.edt_name, "13900000001");
		reg.findViewById(R.id.btn_code).performClick();
		// The success toast means the code has been sent, so lastCode can read it for the code
		// field.
		waitFor(() -> reg.getString(R.string.tips_code_success).equals(ShadowToast.getTextOfLatestToast()));
		fill(reg, R.id.edt_pwd, "phone123");
		fill(reg, R.id.edt_pwdAgain, "phone123");
		fill(reg, R.id.edt_code, PeerApp.peer.lastCode("13900000001"));
		reg.findViewById(R.id.btn_register).performClick();
		waitFor(() -> reg.isFinishing());
		back(login, reg);
		assertEquals("13900000001", text(login.get(), R.id.edt_name));
		logIn(login.get());
	}

	@Test
	public void wrongPhoneCodeIsRefused() throws Exception {
		final MaMultiRegisterPhoneActivity reg = Robolectric.buildActivity(MaMultiRegisterPhoneActivity.class).setup().get();
		fill(reg, R.id.edt_name, "13900000002");
		reg.findViewById(R.id.btn_code).performClick();
		waitFor(() -> PeerApp.peer.lastCode("13900000002") != null);
		fill(reg, R.id.edt_pwd, "phone123");
		fill(reg, R.id.edt_pwdAgain, "phone123");
		// Picks a code that surely differs from the one sent: if the sent code is 000000 it enters
		// 111111, and for any other code it enters 000000.
		fill(reg, R.id.edt_code, PeerApp.peer.lastCode("13900000002").equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.btn_register).performClick();
		waitFor(() -> reg.getString(R.string.tips_account_exist).equals(ShadowToast.getTextOfLatestToast()));
		// Asserted again because waitFor only reports a timeout; on refusal the screen stays open.
		assertEquals(reg.getString(R.string.tips_account_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void existingAccountIsRefused() throws Exception {
		final MaMultiRegisterAccount reg = Robolectric.buildActivity(MaMultiRegisterAccount.class).setup().get();
		// The tests log in with this account, so it already exists.
		fill(reg, R.id.edt_name, "demo@example.com");
		fill(reg, R.id.edt_pwd, "other999");
		reg.findViewById(R.id.btn_register).performClick();
		waitFor(() -> reg.getString(R.string.tips_account_exist).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(reg.getString(R.string.tips_account_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
	}
}
