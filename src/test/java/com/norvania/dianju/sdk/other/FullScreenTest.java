/*
 * Covers the full-screen ad path: setUp calls showFullAd, captures the activity intent it starts
 * and the AdInfo serialized in it, and each test reopens DianJuActivity in fullscreen or browser
 * mode with that ad. open sets the wifi state before creating the page and then reports its window
 * as shown, since the layout follows wifi and the countdown runs only while shown. Reports are
 * counted from the server's list after mark, so earlier events are ignored, and countdown checks
 * read the main looper's last scheduled task time.
 */
package com.norvania.dianju.sdk.other;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvania.dianju.sdk.DianJuActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {
	private static final String KEY = "com.norvania.dianju.intent.action.key", EXTRA = "com.norvania.dianju.extra.adDetailInfo";
	private Application app;
	private AdInfo ad;
	private Intent shown;
	/**
	 * Size of the server's report list before setUp; count reads only later entries.
	 */
	private int mark;

	/** The host's part: showFullAd, which prepares the ad and starts the full-screen page. */
	@Before
	public void setUp() throws Exception {
		app = TestEnv.startSdk();
		mark = TestEnv.server.reports().size();
		AdRequestManager.getInstance().showFullAd(app);
		// Polls until showFullAd has started an activity, keeping its intent.
		TestEnv.waitFor(() -> (shown = shadowOf(app).getNextStartedActivity()) != null);
		ad = (AdInfo) shown.getSerializableExtra(EXTRA);
		// One full-ad request has been reported by the end of setUp.
		awaitReports(EventType.REQUSET_FULL_AD, 1);
	}

	private ActivityController<DianJuActivity> open(String action, boolean wifi) {
		return open(new Intent(app, DianJuActivity.class).putExtra(KEY, "com.norvania.dianju.intent.action." + action).putExtra(EXTRA, ad), wifi);
	}

	private ActivityController<DianJuActivity> open(Intent intent, boolean wifi) {
		// Set before setup so the page sees this state when it builds its layout.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(wifi ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		ActivityController<DianJuActivity> c = Robolectric.buildActivity(DianJuActivity.class, intent).setup();
		showWindow(c.get().getWindow().getDecorView(), true);
		return c;
	}

	/** What the window manager does when the page's window is shown or hidden. */
	private static void showWindow(View view, boolean visible) {
		// Dispatching visibility and idling the looper lets the page start or pause its countdown
		// at once.
		view.getViewRootImpl().dispatchAppVisibility(visible);
		shadowOf(getMainLooper()).idle();
	}

	private static FullScreenAdView page(ActivityController<DianJuActivity> c) {
		return (FullScreenAdView) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The reports of that event sent since setUp, for this test's ad. */
	private int count(EventType type) {
		int n = 0;
		for (String r : TestEnv.server.reports().subList(mark, TestEnv.server.reports().size())) {
			// Parses each report's JSON and counts those whose eventType equals the code.
			JsonObject o = JsonParser.parseString(r).getAsJsonObject();
			n += o.get("eventType").getAsInt() == type.code ? 1 : 0;
		}
		return n;
	}

	private void awaitReports(final EventType type, final int n) throws Exception {
		TestEnv.waitFor(() -> count(type) >= n);
	}

	private static Bitmap image(View view) {
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	@Test
	public void showFullAdOpensThePageWithTheAdsPictureAndIcon() throws Exception {
		assertEquals("com.norvania.dianju.intent.action.fullscreen", shown.getStringExtra(KEY));
		// FLAG_ACTIVITY_NEW_TASK is required because showFullAd starts the page from the
		// application context.
		assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		ActivityController<DianJuActivity> c = open(shown, true);
		DianJuActivity a = c.get();
		// The picture in the switcher's current view decodes to 320 by 480, and the icon is 72
		// wide.
		Bitmap picture = image(((ViewSwitcher) a.findViewById(107)).getCurrentView());
		assertEquals(320, picture.getWidth());
		assertEquals(480, picture.getHeight());
		assertEquals(72, image(a.findViewById(103)).getWidth());
		assertEquals("Lantern Puzzle", ((TextView) a.findViewById(104)).getText().toString());

		// With the server gone, showFullAd starts no page.
		TestEnv.startSdkWithServerGone();
		AdRequestManager.getInstance().showFullAd(app);
		TestEnv.awaitRequests();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void fullScreenOnWifiShowsPopupCardAndCloseReportsOpenTime() throws Exception {
		ActivityController<DianJuActivity> c = open("fullscreen", true);
		DianJuActivity a = c.get();
		// On wifi view 100 is shown and 101 hidden, the reverse of the non-wifi layout.
		assertEquals(View.VISIBLE, a.findViewById(100).getVisibility());
		assertEquals(View.GONE, a.findViewById(101).getVisibility());
		assertEquals("Lantern Puzzle", ((TextView) a.findViewById(104)).getText().toString());
		assertEquals("版本：2.0.1", ((TextView) a.findViewById(105)).getText().toString());
		assertEquals("Can you light them all?", ((TextView) a.findViewById(106)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(109).getVisibility());
		assertNotNull(((ImageView) ((ViewSwitcher) a.findViewById(107)).getCurrentView()).getDrawable());
		assertEquals("FREE", ((TextView) ((ViewGroup) a.findViewById(112)).getChildAt(0)).getText().toString());
		// Display is reported after opening, and open exactly once.
		awaitReports(EventType.FULLSCREEN_DISPLAY, 1);
		assertEquals(1, count(EventType.FULLSCREEN_OPEN));

		// Closing finishes the activity; the closed report follows the destroy.
		a.findViewById(113).performClick();
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
		awaitReports(EventType.FULLSCREEN_CLOSED, 1);
	}

	@Test
	public void layoutFollowsWifiAndActionType() throws Exception {
		// Without wifi the page shows 101 with button 111 and puts the sign at the parent's left.
		FullScreenAdView v = page(open("fullscreen", false));
		assertEquals(View.GONE, v.findViewById(100).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(101).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(111).getVisibility());
		RelativeLayout.LayoutParams sign = (RelativeLayout.LayoutParams) v.findViewById(112).getLayoutParams();
		assertEquals(RelativeLayout.TRUE, sign.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);

		ad.actionType = 2;
		assertEquals(View.GONE, page(open("fullscreen", false)).findViewById(111).getVisibility());
		// A null popup title hides views 109 and 106 and sets the container's bottom padding to 83
		// dp.
		ad.popupTitle = null;
		v = page(open("fullscreen", true));
		assertEquals(View.GONE, v.findViewById(109).getVisibility());
		assertEquals(View.GONE, v.findViewById(106).getVisibility());
		assertEquals(DisplayUtils.dpToPx(app, 83), v.container.getPaddingBottom());
	}

	@Test
	public void tapOnImageOpensBrowserAndDownloadAsksNextAdSoon() throws Exception {
		// With actionType 2, tapping view 108 opens the browser page for the same ad, f201, and
		// reports a click.
		ad.actionType = 2;
		ActivityController<DianJuActivity> c = open("fullscreen", false);
		FullScreenAdView v = page(c);
		v.findViewById(108).performClick();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals("com.norvania.dianju.intent.action.browser", next.getStringExtra(KEY));
		assertEquals("f201", ((AdInfo) next.getSerializableExtra(EXTRA)).adId);
		awaitReports(EventType.FULLSCREEN_CLICK, 1);

		// Button 111 starts the download; 100 ms later the display ends and a second full ad is
		// requested.
		v.findViewById(111).performClick();
		assertNotNull(DownloadManager.getInstance().findDownloadingAdByUrl(ad.appDownloadUrl));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		awaitReports(EventType.FULLSCREEN_DISPLAY_END, 1);
		awaitReports(EventType.REQUSET_FULL_AD, 2);
	}

	@Test
	public void tapWithActionType1OnlyPulsesThatDownloadButton() throws Exception {
		// Without actionType 2, a tap on the picture in either layout only animates that layout's
		// download button, starts nothing and reports no click.
		for (boolean wifi : new boolean[] { true, false }) {
			ActivityController<DianJuActivity> c = open("fullscreen", wifi);
			FullScreenAdView v = page(c);
			View button = v.findViewById(wifi ? 110 : 111);
			assertNull(button.getAnimation());
			v.findViewById(wifi ? 107 : 108).performClick();
			assertNotNull(button.getAnimation());
			assertNull(shadowOf(c.get()).getNextStartedActivity());
		}
		assertEquals(0, count(EventType.FULLSCREEN_CLICK));
	}

	@Test
	public void countdownEndShowsTheNextAdAndUsesItsDuration() throws Exception {
		FullScreenAdView v = page(open("fullscreen", true));
		ViewSwitcher switcher = (ViewSwitcher) v.findViewById(107);
		// The first countdown is 15000 ms; 100 ms past it the display ends, the switcher moves to
		// child 1 and the next ad is displayed.
		assertEquals(15000, pending(), 100);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(15100));
		awaitReports(EventType.FULLSCREEN_DISPLAY_END, 1);
		TestEnv.waitFor(() -> switcher.getDisplayedChild() == 1);
		awaitReports(EventType.FULLSCREEN_DISPLAY, 2);
		// One fetch and one resource download for that next ad.
		assertEquals(1, count(EventType.FETCH_FULL_AD));
		assertEquals(1, count(EventType.FULL_AD_RES_DOWNLOAD));
		// f201 asks for 60 s until the next one.
		assertEquals(60000, pending(), 100);
	}

	/** Milliseconds until the last task on the main looper. */
	private static long pending() {
		// The tests read this as the time left on the countdown.
		return shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	@Test
	public void hidingPausesCountdownAndShowingResumesWithTheTimeLeft() throws Exception {
		FullScreenAdView v = page(open("fullscreen", true));
		assertEquals(15000, pending(), 100);
		// The ad counts as shown 4 s ago, so hiding leaves 15000 - 4000 = 11000 ms.
		v.lastShowTime = System.currentTimeMillis() - 4000;
		showWindow(v, false);
		// The 2 s while hidden do not count: showing again schedules the saved 11000 ms.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(pending() > 0); // the countdown is not pending while hidden
		showWindow(v, true);
		assertEquals(11000, pending(), 100);
		// Another 3 s shown leaves 11000 - 3000 = 8000 ms.
		v.lastShowTime = System.currentTimeMillis() - 3000;
		showWindow(v, false);
		showWindow(v, true);
		assertEquals(8000, pending(), 100);
		// 20 s exceeds the 8000 ms left.
		v.lastShowTime = System.currentTimeMillis() - 20000;
		showWindow(v, false);
		showWindow(v, true); // nothing left: the next ad is asked for at once
		awaitReports(EventType.FULLSCREEN_DISPLAY_END, 1);
	}

	@Test
	public void browserShowsTheAdsClickUrl() throws Exception {
		WebView web = (WebView) ((ViewGroup) open("browser", true).get().findViewById(android.R.id.content)).getChildAt(0);
		// The browser page's WebView, the content frame's first child, loads the ad's clickUrl.
		assertEquals(ad.clickUrl, shadowOf(web).getLastLoadedUrl());
	}
}
