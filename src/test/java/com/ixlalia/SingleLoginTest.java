/*
 * Drives the single-device login of the app run as version type 0, building each screen by hand
 * from the intent the previous screen started. Two static helpers walk the start-up path from the
 * splash to the login screen, and other tests reuse them. loginSaved writes an account straight
 * into the database and presses login. addAccountBySearch creates an account through the account
 * book, with the LAN device search filling the id. The tests cover a refused login that is mended
 * by editing the saved password, an account filled from a scanned code, a local account with a bad
 * port, and deletion by long press.
 */
package com.ixlalia;

import com.miviza.CloudLoginTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** J1 (v0): single-device login with the account book; the LAN search fills the device id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SingleLoginTest.V0App.class)
public class SingleLoginTest {

	/** The app run as version type 0 (normal). */
	public static class V0App extends PeerApp {
		/**
		 * The overridden version type is how a test picks the variant PeerApp runs. Returning
		 * VERSION_NORMAL makes every screen below take the normal branch.
		 */
		@Override
		protected int versionType() {
			return MaApplication.VERSION_NORMAL;
		}
	}

	/** From the start, the login with an account kept in the book; the screen it opens. */
	static Intent loginSaved(String did, String user, String psw) throws Exception {
		// The device id is used as both the account and the uid, and the user name is stored as
		// the id. Type 4 is the same value the QR test passes as ACCOUNT_TYPE for a new account.
		com.tech.struct.StructAccountInfo account = new com.tech.struct.StructAccountInfo();
		account.setAccount(did);
		account.setId(user);
		account.setPsw(psw);
		account.setType(4);
		account.setUid(did);
		// The account is inserted before the splash is built, so the login screen opens with it
		// already in the book and pressing login needs no typing.
		new com.database.MaDataBase(RuntimeEnvironment.getApplication()).insertAccountData(account);
		Robolectric.buildActivity(MaSplashActivity.class).setup();
		// Idling the main looper for two seconds lets the splash's posted work run and start the
		// login screen, whose intent the next line collects.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		// The login screen is built from the intent the splash started, so it gets the same extras
		// a real launch would.
		MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class, CloudLoginTest.waitForStart(100)).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		// The longer wait covers the login's asynchronous result. Callers such as
		// VideoHomeTest.home assert which screen the returned intent opens.
		return CloudLoginTest.waitForStart(5000);
	}

	/** From the start (splash, login, account book) a new quick account whose id the LAN search fills. */
	static ActivityController<MaLoginActivity> addAccountBySearch(String did, String user, String psw) throws Exception {
		Robolectric.buildActivity(MaSplashActivity.class).setup();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent it = CloudLoginTest.waitForStart(100);
		// Asserting the class here makes any change in the start-up path fail at this point rather
		// than at a missing view later.
		assertEquals(MaLoginActivity.class.getName(), it.getComponent().getClassName());
		ActivityController<MaLoginActivity> login = Robolectric.buildActivity(MaLoginActivity.class, it).setup();

		login.get().findViewById(R.id.btn_account).performClick();
		// The login screen is paused and stopped while the book and create screens are used. The
		// restart at the end brings it back before it is returned.
		login.pause().stop();
		MaAccountActivity book = Robolectric.buildActivity(MaAccountActivity.class, CloudLoginTest.waitForStart(100)).setup().get();
		book.findViewById(R.id.btn_create).performClick();
		MaCreateActivity create = Robolectric.buildActivity(MaCreateActivity.class, CloudLoginTest.waitForStart(100)).setup().get();
		PeerApp.assertShown(create.findViewById(R.id.layout_search_dev));
		create.findViewById(R.id.layout_search_dev).performClick();
		ListView found = (ListView) create.findViewById(R.id.lv_list);
		EditText uid = (EditText) create.findViewById(R.id.edt_uid);
		// Polls up to 100 times, 50 ms apart (about five seconds), until edt_uid holds did. Each
		// pass runs queued main-looper work so search results reach the list, then clicks every
		// row whose tv_did equals did, which fills the id field.
		for (int t = 0; t < 100 && !did.equals(uid.getText().toString()); t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			for (int i = 0; i < found.getAdapter().getCount(); i++) {
				TextView row = (TextView) found.getAdapter().getView(i, null, found).findViewById(R.id.tv_did);
				if (row != null && did.equals(row.getText().toString())) {
					// The row index is passed as both position and id.
					found.performItemClick(null, i, i);
				}
			}
		}
		// Fails here if the search never listed did within the polls.
		assertEquals(did, ((EditText) create.findViewById(R.id.edt_uid)).getText().toString());
		((EditText) create.findViewById(R.id.edt_id)).setText(user);
		((EditText) create.findViewById(R.id.edt_psw)).setText(psw);
		create.findViewById(R.id.btn_save).performClick();
		// Restart, start and resume bring the login screen back to the foreground, and the
		// controller is returned still resumed so callers can press its buttons.
		login.restart().start().resume();
		return login;
	}

	/** A new user adds the panel's account with a mistyped password, is refused, mends it in the book, logs in. */
	@Test
	public void accountFoundByLanSearchLogsInToPanelHome() throws Exception {
		// The password "wrong" makes the first login fail, so the test can check both the refusal
		// and the edit path.
		ActivityController<MaLoginActivity> login = addAccountBySearch("MEIA-100004-NEWCAM", "admin", "wrong");
		login.get().findViewById(R.id.btn_login).performClick();
		// No screen may start within 1500 ms: a refused login only shows the login_fail toast.
		assertNull(CloudLoginTest.waitForStart(1500));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());

		login.get().findViewById(R.id.btn_account).performClick();
		login.pause().stop();
		MaAccountActivity book = Robolectric.buildActivity(MaAccountActivity.class, CloudLoginTest.waitForStart(100)).setup().get();
		ListView accounts = (ListView) book.findViewById(R.id.lv_account);
		// The account just created is expected last in the book's list, so its position is the
		// count minus one.
		accounts.performItemClick(null, accounts.getCount() - 1, 0);
		MaCreateActivity edit = Robolectric.buildActivity(MaCreateActivity.class, CloudLoginTest.waitForStart(100)).setup().get();
		// The edit screen must load the saved uid, which shows it opened that same account.
		assertEquals("MEIA-100004-NEWCAM", ((EditText) edit.findViewById(R.id.edt_uid)).getText().toString());
		((EditText) edit.findViewById(R.id.edt_psw)).setText("444444");
		edit.findViewById(R.id.btn_save).performClick();
		// The login screen is restarted again so the second attempt runs after the mended password
		// is saved.
		login.restart().start().resume();

		login.get().findViewById(R.id.btn_login).performClick();
		Intent home = CloudLoginTest.waitForStart(5000);
		// With the corrected password, the login leads to the panel home, MaIndexActivity.
		assertEquals(MaIndexActivity.class.getName(), home.getComponent().getClassName());
	}

	/** The scanned code of a device fills a new account; a long press deletes an account from the book. */
	@Test
	public void qrCodeFillsAccountAndLongPressDeletes() throws Exception {
		// Opened directly with ACCOUNT_EDIT 0 and ACCOUNT_TYPE 4, the create screen must offer the
		// code-scan row that is checked next.
		MaCreateActivity create = Robolectric.buildActivity(MaCreateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MaCreateActivity.class).putExtra("ACCOUNT_EDIT", 0).putExtra("ACCOUNT_TYPE", 4)).setup().get();
		PeerApp.assertShown(create.findViewById(R.id.layout_code_scan));
		create.findViewById(R.id.layout_code_scan).performClick();
		// the phone is on silent, so the scanner does not beep
		((android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE))
				.setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
		MaMipcaCaptureActivity scan = Robolectric.buildActivity(MaMipcaCaptureActivity.class, CloudLoginTest.waitForStart(100)).setup().get();
		// handleDecode receives a hand-built ZXing result instead of a camera frame. The JSON's S
		// and P values must land in the uid and password fields, as the asserts below check.
		scan.handleDecode(new com.google.zxing.Result("{\"S\":\"MEIA-100002-IPCAM\",\"P\":\"222222\",\"U\":\"admin\"}",
				null, null, com.google.zxing.BarcodeFormat.QR_CODE), null);
		// Pressing the negative button of the dialog shown after decoding starts a new create
		// screen, which is collected next.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
		create = Robolectric.buildActivity(MaCreateActivity.class, CloudLoginTest.waitForStart(100)).setup().get();
		assertEquals("MEIA-100002-IPCAM", ((EditText) create.findViewById(R.id.edt_uid)).getText().toString());
		assertEquals("222222", ((EditText) create.findViewById(R.id.edt_psw)).getText().toString());
		create.findViewById(R.id.btn_save).performClick();

		// The book is built without an intent and lists the saved accounts, including the one just
		// scanned.
		MaAccountActivity book = Robolectric.buildActivity(MaAccountActivity.class).setup().get();
		ListView accounts = (ListView) book.findViewById(R.id.lv_account);
		int before = accounts.getAdapter().getCount();
		// The long-click listener is called directly on the last row, the account just saved.
		// Confirming with the positive button deletes it, so the list shrinks by one.
		accounts.getOnItemLongClickListener().onItemLongClick(accounts, null, before - 1, 0);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		assertEquals(before - 1, accounts.getAdapter().getCount());
	}

	/** A local account whose port is mistyped is still saved to the book (and deleted from it again). */
	@Test
	public void localAccountWithMistypedPortIsSaved() throws Exception {
		// The starting count is read first, so the checks below hold whatever accounts already
		// exist.
		int before = ((ListView) Robolectric.buildActivity(MaAccountActivity.class).setup().get().findViewById(R.id.lv_account)).getAdapter().getCount();
		MaCreateActivity create = Robolectric.buildActivity(MaCreateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MaCreateActivity.class).putExtra("ACCOUNT_EDIT", 0).putExtra("ACCOUNT_TYPE", 0)).setup().get();
		PeerApp.assertShown(create.findViewById(R.id.edt_port));
		((EditText) create.findViewById(R.id.edt_port)).setText("80o0");
		create.findViewById(R.id.btn_save).performClick();
		assertTrue(create.isFinishing());

		ListView accounts = (ListView) Robolectric.buildActivity(MaAccountActivity.class).setup().get().findViewById(R.id.lv_account);
		assertEquals(before + 1, accounts.getAdapter().getCount());
		// The new account appears at index before, right after the accounts that existed earlier.
		accounts.getOnItemLongClickListener().onItemLongClick(accounts, null, before, 0);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
		assertEquals(before, accounts.getAdapter().getCount());
	}
}
