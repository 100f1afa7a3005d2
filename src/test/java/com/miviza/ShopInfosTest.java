/*
 * Tests the shop/info tab against a local web server. Its address is written into the app's shared
 * preferences before each test, and the server is stopped after each test. The list test logs in
 * and loads the entries. It checks that a tap opens nothing, then pulls to refresh and counts the
 * server's requests. A failing address must show the timeout image, and the web page test checks
 * the WebView's loaded URL. rows turns the list into text and pull acts out a drag gesture; both
 * run the main looper while requests finish.
 */
package com.miviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlalia.PeerApp;
import com.ixlalia.R;

import java.util.concurrent.TimeUnit;

import standin.web.Web;

/** I1: the shop/info tab lists the ad server's entries with their pictures; the shop web page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeerApp.class)
public class ShopInfosTest {
	/**
	 * Started anew before each test, so served counts reflect only that test's requests.
	 */
	private Web web;

	@Before
	public void startWeb() throws Exception {
		// The preference is written to the file named after the package, under the key the shop
		// screen reads its list address from.
		web = Web.start(0);
		// The shop list's address is the app's own setting, pointed here at the stand-in.
		RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE)
				.edit().putString("SP_SHOP_URL", web.url("/appweb/json.txt")).commit();
	}

	@After
	public void stopWeb() {
		web.stop();
	}

	@Test
	public void shopTabListsEntriesWithPicturesAndRefreshes() throws Exception {
		CloudLoginTest.login("demo@example.com", "demo1234");
		Intent next = CloudLoginTest.waitForStart(5000);
		Robolectric.buildActivity(MaMainTabActivity.class, next).setup();
		MaShopInfosActivity shop = Robolectric.buildActivity(MaShopInfosActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaShopInfosActivity.class)).setup().get();
		ListView list = (ListView) shop.findViewById(R.id.lv_list);
		String expected = "Outdoor camera/Weatherproof camera for the garden/200;Door sensor/Wireless sensor for doors and windows/40;";
		assertEquals(expected, rows(list, expected));
		// The loading animation is hidden once the entries are shown.
		assertEquals(View.GONE, shop.findViewById(R.id.ll_frame_anim).getVisibility());

		// An entry opens nothing: the list has no item listener.
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// Drains the intents left by login and setup, so the null check below sees only what the
		// tap starts.
		while (app.getNextStartedActivity() != null) { }
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertNull(app.getNextStartedActivity());

		// Pull to refresh asks the server again and lists the same entries.
		int asked = web.served("/appweb/json.txt");
		// The count taken first lets the wait below detect the new request that the pull causes.
		pull((SwipeRefreshLayout) shop.findViewById(R.id.swipe_container));
		for (int t = 0; t < 100 && web.served("/appweb/json.txt") == asked; t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Exactly one more request: one pull, one fetch.
		assertEquals(asked + 1, web.served("/appweb/json.txt"));
		assertEquals(expected, rows(list, expected));
	}

	@Test
	public void failedRequestStopsTheLoaderAndShowsTheTimeout() throws Exception {
		// Replaces the address set in startWeb with another path on the same server, for which the
		// test expects the request to fail.
		RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE)
				.edit().putString("SP_SHOP_URL", web.url("/appweb/missing.txt")).commit();
		MaShopInfosActivity shop = Robolectric.buildActivity(MaShopInfosActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaShopInfosActivity.class)).setup().get();
		View timeout = shop.findViewById(R.id.iv_request_timeout);
		for (int t = 0; t < 100 && timeout.getVisibility() != View.VISIBLE; t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.VISIBLE, timeout.getVisibility());
		// A failed request hides the loader as well as showing the timeout image.
		assertEquals(View.GONE, shop.findViewById(R.id.ll_frame_anim).getVisibility());
	}

	@Test
	public void shopWebPageLoadsTheAddressItIsGiven() {
		String url = web.url("/appweb/json.txt");
		MaShopWebActivity page = Robolectric.buildActivity(MaShopWebActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MaShopWebActivity.class).putExtra("URL", url)).setup().get();
		WebView view = (WebView) page.findViewById(R.id.wv_web);
		assertEquals(View.VISIBLE, view.getVisibility());
		// The page takes its address from the URL extra.
		assertEquals(url, Shadows.shadowOf(view).getLastLoadedUrl());
	}

	/** The rows as "title/description/red of the picture;", polled until they read {@code expected}. */
	static String rows(ListView list, String expected) throws InterruptedException {
		String rows = "";
		for (int t = 0; t < 100 && !rows.equals(expected); t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			// ListView creates child rows only when measured and laid out, so each round lays it
			// out at 480 by 800; without this, getChildCount stays 0. Only rows that fit that
			// height are read.
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			// Rebuilt each round, so a stale reading never matches.
			rows = "";
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				Drawable pic = ((ImageView) row.findViewById(R.id.iv_image)).getDrawable();
				Bitmap bitmap = pic instanceof BitmapDrawable ? ((BitmapDrawable) pic).getBitmap() : null;
				// The third field is the red byte of the centre pixel. For a pixel 0xFFC81E1E,
				// shifting right by 16 and masking with 0xff gives 0xC8, which is 200. A drawable
				// that is not a BitmapDrawable gives a dash.
				rows += ((TextView) row.findViewById(R.id.tv_title)).getText() + "/"
						+ ((TextView) row.findViewById(R.id.tv_adver_content)).getText() + "/"
						+ (bitmap == null ? "-" : String.valueOf((bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) >> 16) & 0xff)) + ";";
			}
		}
		// Returns the last reading even when it never matched, so the caller's assertEquals shows
		// what was seen.
		return rows;
	}

	/** Drags down from the top of the list, as a user pulls it, and lets the spinner settle. */
	static void pull(SwipeRefreshLayout swipe) throws InterruptedException {
		// Real view animations are needed for the spinner's release animation. The setting is
		// static, so it is switched off again at the end.
		ShadowView.setUseRealViewAnimations(true);
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Moves down in 20 px steps to y 990, a long drag from the touch at y 10.
		for (int y = 30; y <= 1000; y += 20) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 100, 1000, 0));
		// The spinner's view animation hands the pull on to the listener when it ends; it runs as
		// the screen draws, at the frame's drawing time.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int t = 0; t < 20; t++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// The drawing time is written into the view's private attach info, so each draw sees
			// the clock the looper advanced. Twenty rounds of 100 ms give the animation about 2 s
			// to finish.
			ReflectionHelpers.setField(ReflectionHelpers.getField(swipe, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			swipe.getRootView().draw(canvas);
		}
		ShadowView.setUseRealViewAnimations(false);
	}
}
