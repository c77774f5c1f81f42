/*
 * Opens DianJuActivity in detail mode with app and ad ids as intent extras and checks what the
 * page shows, either from the server's ad or at once from an ad saved in AdCacheStore. Views are
 * found by numeric id, and the server's report list is read to check the open and close events
 * with their ids and duration.
 */
package com.norvania.dianju.sdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvania.dianju.sdk.DianJuActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	private static ActivityController<DianJuActivity> open(String appId, String adId) throws Exception {
		// The action extra selects the detail page; setup().visible() takes the activity to
		// resumed with its window attached.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DianJuActivity.class)
				.putExtra("com.norvania.dianju.intent.action.key", "com.norvania.dianju.intent.action.detail")
				.putExtra("com.norvania.dianju.ad.key.app", appId).putExtra("com.norvania.dianju.ad.key.ad", adId);
		return Robolectric.buildActivity(DianJuActivity.class, intent).setup().visible();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * An ad as the cache would hold it; taskId is derived from adId, for example t-w302.
	 */
	private static AdInfo cached(String adId, String appId, String name, String detail) {
		AdInfo ad = new AdInfo();
		ad.adId = adId;
		ad.taskId = "t-" + adId;
		ad.appId = appId;
		ad.appName = name;
		ad.appDetail = detail;
		return ad;
	}

	@Test
	public void detailPageShowsTheServersAd() throws Exception {
		TestEnv.startSdk();
		Activity a = open("app302", "w302").get();
		// Waits because the server fetch completes after the page is created; view 54 then joins
		// version and size.
		TestEnv.waitFor(() -> "Pebblecount Budget".equals(text(a, 53)));
		assertEquals("版本:1.0.5  |  104K", text(a, 54));
		String detail = "Drop a pebble in a jar for every expense and watch the month fill up.";
		// The collapsed and expanded description views get the same text.
		assertEquals(detail, text(a, 57));
		assertEquals(detail, text(a, 59));
		assertEquals(View.VISIBLE, a.findViewById(57).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(51).getVisibility());
		// The fetched ad is saved in the store under its app id.
		assertEquals("w302", AdCacheStore.getInstance().findCachedAd("app302").adId);
	}

	@Test
	public void cachedAdShowsAtOnceAndOnlyAMissingDescriptionIsFetched() throws Exception {
		TestEnv.startSdk();
		// Saved with a null description, so the name shows with no wait and only the description
		// is fetched.
		AdCacheStore.getInstance().saveAd(cached("w302", "app302", "Cached Name", null));
		Activity a = open("app302", "w302").get();
		assertEquals("Cached Name", text(a, 53));
		assertEquals(View.VISIBLE, a.findViewById(51).getVisibility());
		TestEnv.waitFor(() -> text(a, 57).startsWith("Drop a pebble"));
		// The later fetch does not replace the cached name.
		assertEquals("Cached Name", text(a, 53));
	}

	@Test
	public void expandAndCollapseSwapTheDescriptionCopies() throws Exception {
		TestEnv.startSdk();
		AdCacheStore.getInstance().saveAd(cached("w301", "app301", "Quillfox", "Long text"));
		Activity a = open("app301", "w301").get();
		// Clicking 58 shows the pair 59 and 60 and hides 57 and 58; clicking 60 swaps them back.
		a.findViewById(58).performClick();
		assertEquals(View.GONE, a.findViewById(57).getVisibility());
		assertEquals(View.GONE, a.findViewById(58).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(59).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(60).getVisibility());
		a.findViewById(60).performClick();
		assertEquals(View.VISIBLE, a.findViewById(57).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(58).getVisibility());
		assertEquals(View.GONE, a.findViewById(59).getVisibility());
		assertEquals(View.GONE, a.findViewById(60).getVisibility());
	}

	@Test
	public void indicatorFollowsTheGallerysSelection() throws Exception {
		TestEnv.startSdk();
		AdInfo ad = cached("w304", "app304", "Zephyr", "d");
		// Three comma-separated URLs give three gallery items and three indicator dots.
		ad.appPictureUrls = "a.png,b.png,c.png";
		AdCacheStore.getInstance().saveAd(ad);
		Activity a = open("app304", "w304").get();
		BannerGallery gallery = (BannerGallery) a.findViewById(64);
		PageIndicator indicator = (PageIndicator) a.findViewById(66);
		// Runs queued main-looper work so adapter and layout updates land before the counts are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, gallery.getCount());
		assertEquals(3, indicator.getChildCount());
		// Selecting item 1 gives dot 1 the selected drawable and leaves dot 0 unselected.
		gallery.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, gallery.getSelectedItemPosition());
		assertSame(indicator.getSelectedDrawable(), ((ImageView) indicator.getChildAt(1)).getDrawable());
		assertSame(indicator.getUnselectedDrawable(), ((ImageView) indicator.getChildAt(0)).getDrawable());
		indicator.setIndicatorNumber(0);
		assertEquals(0, indicator.getChildCount());
	}

	@Test
	public void failedLoadShowsToastAndHidesTheBar() throws Exception {
		TestEnv.startSdk();
		// No ad with id nope exists, so the load fails with a toast and view 50 is hidden.
		Activity a = open("appX", "nope").get();
		TestEnv.waitFor(() -> "获取应用详情失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(50).getVisibility());
	}

	@Test
	public void headerBackFinishesTheActivity() throws Exception {
		TestEnv.startSdk();
		Activity a = open("app302", "w302").get();
		a.findViewById(63).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void closingReportsDurationAndIds() throws Exception {
		TestEnv.startSdk();
		int before = TestEnv.server.reports().size();
		ActivityController<DianJuActivity> c = open("app302", "w302");
		Activity a = c.get();
		TestEnv.waitFor(() -> "Pebblecount Budget".equals(text(a, 53)));
		// Moving the private openTime 3500 ms back makes the close duration at least 3500; the
		// 13500 bound leaves 10 s for the test's own run.
		Field openTime = DianJuActivity.class.getDeclaredField("openTime");
		openTime.setAccessible(true);
		openTime.setLong(a, System.currentTimeMillis() - 3500);
		c.pause().stop().destroy();
		TestEnv.waitFor(() -> TestEnv.server.reports().size() == before + 2);
		List<ReportData> sent = new ArrayList<ReportData>();
		for (String json : TestEnv.server.reports().subList(before, before + 2)) {
			sent.add(new JsonHelper().fromJson(json, ReportData.class));
		}
		// Sorted by event code because the two reports may arrive in either order; the checks take
		// the open event's code to be the smaller.
		sent.sort((x, y) -> x.eventType - y.eventType);
		assertEquals(EventType.APP_DETAIL_OPEN.code, sent.get(0).eventType);
		ReportData close = sent.get(1);
		assertEquals(EventType.APP_DETAIL_CLOSE.code, close.eventType);
		assertEquals("w302", close.adId);
		// t302 comes from the server's ad, as no cached ad was saved here.
		assertEquals("t302", close.taskId);
		assertTrue(close.duration >= 3500 && close.duration < 13500);
	}
}
