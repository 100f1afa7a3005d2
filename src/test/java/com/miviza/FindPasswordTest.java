/*
 * Walks through password recovery from the login screen's find button, first by e-mail and then by
 * a phone code, and also checks that a code request for an unknown number is refused.
 * MaApplication.setIsChina is set before the login screen is built, because the screen the find
 * button starts depends on it. The helpers from RegisterAccountTest do the screen work: they open
 * the started screen, fill fields, poll with waitFor, return to the login screen, read text and
 * log in. In the phone case the code has to be requested first, then the form filled, then the
 * change confirmed.
 */
package com.miviza;

import static com.miviza.RegisterAccountTest.back;
import static com.miviza.RegisterAccountTest.fill;
import static com.miviza.RegisterAccountTest.logIn;
import static com.miviza.RegisterAccountTest.open;
import static com.miviza.RegisterAccountTest.text;
import static com.miviza.RegisterAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.ixlalia.MaApplication;
import com.ixlalia.PeerApp;
import com.ixlalia.R;

/** A5: recover a password by e-mail, or by phone code and log in with the new password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class FindPasswordTest {

	@Test
	public void recoverByEmail() throws Exception {
		// False here makes the find button start the e-mail recovery screen, which open() expects.
		MaApplication.setIsChina(false);
		ActivityController<MaMultilLoginActivity> login = Robolectric.buildActivity(MaMultilLoginActivity.class).setup();
		final MaMultiFindPwdActivity find = open(login, R.id.btn_find, MaMultiFindPwdActivity.class);
		fill(find, R.id.edt_name, "demo@example.com");
		find.findViewById(R.id.btn_sure).performClick();
		final String sent = find.getString(R.string.tips_send_email_to) + " demo@example.com";
		// The send finishes after the click returns, so the test polls for the toast before it
		// asserts on it.
		waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(sent, ShadowToast.getTextOfLatestToast());
		// A code has to be recorded against the address that was entered.
		assertNotNull(PeerApp.peer.lastCode("demo@example.com"));
	}

	@Test
	public void recoverByPhoneCodeThenLogIn() throws Exception {
		// True makes the find button start the phone-code screen instead of the e-mail one.
		MaApplication.setIsChina(true);
		ActivityController<MaMultilLoginActivity> login = Robolectric.buildActivity(MaMultilLoginActivity.class).setup();
		final MaMultiFindPwdPhoneActivity find = open(login, R.id.btn_find, MaMultiFindPwdPhoneActivity.class);
		fill(find, R.id.edt_name, "13800138000");
		find.findViewById(R.id.btn_code).performClick();
		// The success toast is awaited before the code is read back from PeerApp.peer, so the code
		// field gets the one just issued.
		waitFor(() -> find.getString(R.string.tips_code_success).equals(ShadowToast.getTextOfLatestToast()));
		fill(find, R.id.edt_pwd, "fresh789");
		fill(find, R.id.edt_pwdAgain, "fresh789");
		fill(find, R.id.edt_code, PeerApp.peer.lastCode("13800138000"));
		find.findViewById(R.id.btn_modify).performClick();
		// The finishing screen shows that the change was accepted; only after that does back()
		// return to the login screen.
		waitFor(() -> find.isFinishing());
		back(login, find);
		// The login screen's password field holds the new password on return, and logIn then signs
		// in with it.
		assertEquals("fresh789", text(login.get(), R.id.edt_psw));
		logIn(login.get());
	}

	@Test
	public void codeForUnknownPhoneIsRefused() throws Exception {
		// The phone screen is built directly here, without the login screen and with whatever
		// region flag is already set.
		final MaMultiFindPwdPhoneActivity find = Robolectric.buildActivity(MaMultiFindPwdPhoneActivity.class).setup().get();
		fill(find, R.id.edt_name, "13700000000");
		find.findViewById(R.id.btn_code).performClick();
		waitFor(() -> find.getString(R.string.all_ctrl_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(find.getString(R.string.all_ctrl_fail), ShadowToast.getTextOfLatestToast());
		// After a refusal the code button stays enabled, so another request can be made.
		assertTrue(find.findViewById(R.id.btn_code).isEnabled());
	}
}
