package com.ixlalia;

import android.content.Context;

import standin.peer.Peer;

/**
 * Test host: starts the peer stand-in on loopback and points the app's own settings at it
 * (SP_REG_IP / SP_REG_PORT, read by MaApplication.onCreate, and the stand-ins' "seldeto.peer"),
 * then runs the manifest's Application as Android does. Tests and the start use it through
 * {@code @Config(application = PeerApp.class)}.
 */
public class PeerApp extends MaApplication {
	public static Peer peer;

	@Override
	public void onCreate() {
		// Each test is a fresh start of the app: what a new process would not keep is reset.
		endProcess(this);
		m_s32VersionType = versionType();
		m_s32PushMode = pushMode();
		m_winDialog = null;
		try {
			if (peer != null) {
				peer.stop();
			}
			peer = Peer.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// A device always has an ANDROID_ID (UuidFactory reads it); Robolectric has none by default.
		android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		System.setProperty("seldeto.peer", "127.0.0.1:" + peer.port());
		getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit()
				.putString(SP_REG_IP, "127.0.0.1").putInt(SP_REG_PORT, peer.port())
				.putString("SP_UPDATE_URL", "http://127.0.0.1:9/version.xml").commit();
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		// The test's process ends here, before the main looper is reset: replies still on their
		// way would otherwise reach the ended screens' handler in the next test.
		endProcess(this);
		peer.stop();
		super.onTerminate();
	}

	/**
	 * Ends the app's process as Android does: no screen's handler is registered any more (one
	 * NetManageAll handler is kept, and the login screen reads any Login reply as its own), and
	 * the net manager and its device list are gone.
	 */
	public static void endProcess(Context context) {
		com.seldeto.manage.NetManageAll.getSingleton().unRegisterHandler();
		com.seldeto.manage.NetProcess.exit(context);
	}

	/** Lets the app's threads and main looper run for about {@code ms} milliseconds. */
	public static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
	}

	/** Asserts that a screen's entry shows to the user before a test clicks it: laid out with a height, and a word in it. */
	public static void assertShown(android.view.View entry) {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		org.junit.Assert.assertTrue("not shown: " + entry, entry.isShown() && entry.getHeight() > 0);
		org.junit.Assert.assertTrue("no word: " + entry, hasWord(entry));
	}

	/** A list's row {@code i} (after its headers) as the list shows it: scrolled to and laid out, as a user sees it before a tap. */
	public static android.view.View shownRow(android.widget.ListView list, int i) {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		list.setSelection(list.getHeaderViewsCount() + i);
		// Lays the list out now: the looper's next frame may not be due yet on Robolectric's clock.
		list.measure(android.view.View.MeasureSpec.makeMeasureSpec(list.getWidth(), android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(list.getHeight(), android.view.View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	private static boolean hasWord(android.view.View view) {
		if (view instanceof android.widget.TextView) {
			return view.isShown() && ((android.widget.TextView) view).getText().length() > 0;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				if (hasWord(((android.view.ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The version type the app runs as; a test of another one runs a subclass that returns it. */
	protected int versionType() {
		return VERSION_MULTI_DEV;
	}

	/** The push mode the app runs in; a test of another mode runs a subclass that returns it. */
	protected int pushMode() {
		return PUSH_MODE_FCM;
	}
}
