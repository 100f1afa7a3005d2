package com.ixlalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
		@Override
		protected int versionType() {
			return MaApplication.VERSION_NORMAL;
		}
	}

	static Intent next(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) return next;
		}
		return null;
	}

	/** From the start, the login with an account kept in the book; the screen it opens. */
	static Intent loginSaved(String did, String user, String psw) throws Exception {
		com.tech.struct.StructAccountInfo account = new com.tech.struct.StructAccountInfo();
		account.setAccount(did);
		account.setId(user);
		account.setPsw(psw);
		account.setType(4);
		account.setUid(did);
		new com.database.MaDataBase(RuntimeEnvironment.getApplication()).insertAccountData(account);
		Robolectric.buildActivity(MaSplashActivity.class).setup();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class, next(100)).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		return next(5000);
	}

	/** From the start (splash, login, account book) a new quick account whose id the LAN search fills. */
	static ActivityController<MaLoginActivity> addAccountBySearch(String did, String user, String psw) throws Exception {
		Robolectric.buildActivity(MaSplashActivity.class).setup();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent it = next(100);
		assertEquals(MaLoginActivity.class.getName(), it.getComponent().getClassName());
		ActivityController<MaLoginActivity> login = Robolectric.buildActivity(MaLoginActivity.class, it).setup();

		login.get().findViewById(R.id.btn_account).performClick();
		login.pause().stop();
		MaAccountActivity book = Robolectric.buildActivity(MaAccountActivity.class, next(100)).setup().get();
		book.findViewById(R.id.btn_create).performClick();
		MaCreateActivity create = Robolectric.buildActivity(MaCreateActivity.class, next(100)).setup().get();
		create.findViewById(R.id.layout_search_dev).performClick();
		ListView found = (ListView) create.findViewById(R.id.lv_list);
		for (int t = 0; t < 100 && found.getAdapter().getCount() < 3; t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		for (int i = 0; i < found.getAdapter().getCount(); i++) {
			if (did.equals(((TextView) found.getAdapter().getView(i, null, found).findViewById(R.id.tv_did)).getText().toString())) {
				found.performItemClick(null, i, i);
			}
		}
		assertEquals(did, ((EditText) create.findViewById(R.id.edt_uid)).getText().toString());
		((EditText) create.findViewById(R.id.edt_id)).setText(user);
		((EditText) create.findViewById(R.id.edt_psw)).setText(psw);
		create.findViewById(R.id.btn_save).performClick();
		login.restart().start().resume();
		return login;
	}

	/** A new user adds the panel's account with a mistyped password, is refused, mends it in the book, logs in. */
	@Test
	public void accountFoundByLanSearchLogsInToPanelHome() throws Exception {
		ActivityController<MaLoginActivity> login = addAccountBySearch("MEIA-100003-SMHUB", "admin", "wrong");
		login.get().findViewById(R.id.btn_login).performClick();
		assertNull(next(1500));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());

		login.get().findViewById(R.id.btn_account).performClick();
		login.pause().stop();
		MaAccountActivity book = Robolectric.buildActivity(MaAccountActivity.class, next(100)).setup().get();
		ListView accounts = (ListView) book.findViewById(R.id.lv_account);
		accounts.performItemClick(null, accounts.getCount() - 1, 0);
		MaCreateActivity edit = Robolectric.buildActivity(MaCreateActivity.class, next(100)).setup().get();
		assertEquals("MEIA-100003-SMHUB", ((EditText) edit.findViewById(R.id.edt_uid)).getText().toString());
		((EditText) edit.findViewById(R.id.edt_psw)).setText("333333");
		edit.findViewById(R.id.btn_save).performClick();
		login.restart().start().resume();

		login.get().findViewById(R.id.btn_login).performClick();
		Intent home = next(5000);
		assertEquals(MaIndexActivity.class.getName(), home.getComponent().getClassName());
	}
}
