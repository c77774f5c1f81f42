/*
 * UI tests that open DianJuActivity in wall mode against the stub server and read what the rows
 * show. rows() forces a layout of the ListView so its row views exist and reads three TextViews
 * from each. Page views are found by id 7 for the featured list and 8 for downloads, and header
 * buttons by ids such as 12, 13, 32 and 33. reports() decodes the reports the server got after
 * openWall began.
 */
package com.norvania.dianju.sdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norvania.dianju.sdk.DianJuActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallTest {
	private ActivityController<DianJuActivity> controller;
	private DianJuActivity activity;
	/**
	 * The shared server keeps reports from earlier tests, so reports() skips everything before
	 * this index.
	 */
	private int reportsBefore;
	private long openedAt;

	private void openWall() throws Exception {
		openWall(4);
	}

	private void openWall(int rows) throws Exception {
		TestEnv.startSdk();
		reportsBefore = TestEnv.server.reports().size();
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("com.norvania.dianju.intent.action.key",
				"com.norvania.dianju.intent.action.wall");
		controller = Robolectric.buildActivity(DianJuActivity.class, intent).setup();
		activity = controller.get();
		openedAt = System.currentTimeMillis();
		// Four rows is the stub's full wall page; a test that hides an installed app waits for
		// three.
		TestEnv.waitFor(() -> rows(7).size() == rows);
	}

	/** The texts of the list's AdItemView rows on page 7 (featured) or 8 (downloads): name|status|button. */
	private List<String> rows(int pageId) {
		ListView list = list(pageId);
		// A ListView makes row views only during layout and only as many as fit, so a 480 by 2000
		// layout gives each of these short lists a child for every row.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			AdItemView row = (AdItemView) list.getChildAt(i);
			texts.add(text(row, 3) + "|" + text(row, 4) + "|" + text(row, 5));
		}
		return texts;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The reports of that event type the server got since the wall was opened. */
	private List<ReportData> reports(int eventType) {
		List<ReportData> found = new ArrayList<ReportData>();
		List<String> all = TestEnv.server.reports();
		for (String json : all.subList(reportsBefore, all.size())) {
			ReportData report = new JsonHelper().fromJson(json, ReportData.class);
			if (report.eventType == eventType) {
				found.add(report);
			}
		}
		return found;
	}

	private ListView list(int pageId) {
		View page = activity.findViewById(pageId);
		// The featured list sits inside a pull-to-refresh view, while the download page holds its
		// list as its first child.
		return pageId == 7 ? (ListView) ((AdListFragment) page).getRefreshView().getRefreshableView()
				: (ListView) ((DownloadPage) page).getChildAt(0);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void wallThroughActivityShowsFirstPageOfWallAds() throws Exception {
		openWall();
		List<String> rows = rows(7);
		// Row format: the app name, then "版本:" with the version, two spaces, a bar, two spaces and
		// the size as DisplayUtils formats it, then the 下载 button text.
		assertEquals("Quillfox Reader|版本:3.4  |  " + DisplayUtils.formatSize(90349) + "|下载", rows.get(0));
		assertTrue(rows.get(1).startsWith("Pebblecount Budget|版本:1.0.5  |  "));
		assertTrue(rows.get(2).startsWith("Orchard Run|版本:4.1.2  |  "));
		assertTrue(rows.get(3).endsWith("|下载"));
	}

	@Test
	public void pullUpPastTheLastPageAddsNothingAndReloadPinsDownloads() throws Exception {
		openWall();
		AdListFragment featured = (AdListFragment) activity.findViewById(7);
		List<String> firstPage = rows(7);
		// The four ads already shown are the whole list, so pulling up must add no row and only
		// show the toast.
		featured.onPullUpRefresh();
		TestEnv.waitFor(() -> "没有更多了哦".equals(toast()));
		assertEquals(firstPage, rows(7));
		// A pending download record is listed first by a reload, and only once.
		list(7).getChildAt(2).findViewById(5).performClick();
		TestEnv.waitFor(() -> rows(7).get(2).endsWith("|安装"));
		featured.onPullDownRefresh();
		// Before the reload the rows are Quillfox, Pebblecount, Orchard Run and the fourth ad;
		// afterwards Orchard Run leads, Quillfox and Pebblecount move down one, and the fourth ad
		// keeps index 3.
		TestEnv.waitFor(() -> rows(7).get(0).startsWith("Orchard Run|"));
		List<String> rows = rows(7);
		assertEquals(4, rows.size());
		assertEquals(firstPage.get(0), rows.get(1));
		assertEquals(firstPage.get(3), rows.get(3));
	}

	@Test
	public void recordsLoadedAfterTheFirstPageShowInTheirRows() throws Exception {
		openWall();
		AdListFragment featured = (AdListFragment) activity.findViewById(7);
		List<AdInfo> records = new ArrayList<AdInfo>();
		for (int state : new int[] { 3, 4 }) {
			AdInfo shown = featured.adapter.ads.get(records.size());
			// The JSON round trip copies the shown ad, so setting state changes only the record,
			// and state 3 must show 安装 while state 4 shows 重试.
			AdInfo record = new JsonHelper().fromJson(new JsonHelper().toJson(shown), AdInfo.class);
			record.state = state;
			records.add(record);
		}
		featured.controller.onAdListsLoaded(records, new ArrayList<AdInfo>());
		List<String> rows = rows(7);
		assertTrue(rows.get(0), rows.get(0).startsWith("Quillfox Reader|") && rows.get(0).endsWith("|安装"));
		assertTrue(rows.get(1), rows.get(1).endsWith("|重试"));
	}

	@Test
	public void installedAppStaysOutOfTheListAfterAPullDown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AdInfo record = new AdInfo();
		record.adId = "w301";
		record.appPackageName = "com.stubapps.quillfox";
		record.state = 3;
		// The record and the installed package both exist before the SDK starts, so Quillfox is
		// left out from the first load and the wall opens with three rows.
		new ListStorage().save(app, "dianju_download_records", Arrays.asList(record));
		PackageInfo installed = new PackageInfo();
		installed.packageName = record.appPackageName;
		shadowOf(app.getPackageManager()).installPackage(installed);
		openWall(3);
		AdListFragment featured = (AdListFragment) activity.findViewById(7);
		featured.adapter.clearAds();
		featured.refresh();
		featured.onPullDownRefresh();
		TestEnv.waitFor(() -> rows(7).size() > 0);
		List<String> rows = rows(7);
		assertEquals(3, rows.size());
		assertFalse(rows.toString(), rows.toString().contains("Quillfox"));
	}

	@Test
	public void serverErrorsKeepTheListAndSayWhy() throws Exception {
		openWall();
		AdListFragment featured = (AdListFragment) activity.findViewById(7);
		// An unknown client id makes the stub server answer with an error, which must end in the
		// busy toast while the four rows stay.
		SdkSettings.getInstance().setClientId("unknown");
		featured.onPullDownRefresh();
		TestEnv.waitFor(() -> "服务器繁忙，请稍后重试..".equals(toast()));
		assertEquals(4, rows(7).size());

		// After a restart against a stopped server, a pull-up fails on the connection and must
		// give the network toast, again keeping the rows.
		TestEnv.startSdkWithServerGone();
		featured.onPullUpRefresh();
		TestEnv.waitFor(() -> "网络连接失败，请稍后重试".equals(toast()));
		assertEquals(4, rows(7).size());
	}

	@Test
	public void headerButtonsDrivePagerAndBackClosesWallWithReports() throws Exception {
		openWall();
		ViewPager pager = (ViewPager) activity.findViewById(10);
		ViewSwitcher titles = (ViewSwitcher) activity.findViewById(20);
		TestEnv.waitFor(() -> reports(EventType.WALL_OPEN.code).size() == 1);

		// Button 12 moves the pager to page 1 and the title switcher to view 22; 32 enters edit
		// mode and 33 leaves it.
		click(12);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(22, titles.getCurrentView().getId());
		assertEquals(View.GONE, activity.findViewById(12).getVisibility());
		click(32);
		assertEquals(View.GONE, activity.findViewById(32).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(33).getVisibility());
		click(33);
		assertEquals(View.VISIBLE, activity.findViewById(32).getVisibility());
		assertEquals(View.GONE, activity.findViewById(33).getVisibility());

		click(32);
		// Button 13 on the downloads page returns to page 0 and also ends edit mode; only a second
		// 13 on page 0 finishes the activity.
		click(13);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(21, titles.getCurrentView().getId());
		assertEquals(View.VISIBLE, activity.findViewById(12).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(32).getVisibility());
		assertEquals(View.GONE, activity.findViewById(33).getVisibility());
		assertFalse(activity.isFinishing());

		click(13);
		assertTrue(activity.isFinishing());
		// Finishing alone sends no WALL_CLOSED report; it appears after destroy, with a duration
		// at least the time measured before destroy and under 10 s more.
		assertEquals(0, reports(EventType.WALL_CLOSED.code).size());
		long openFor = System.currentTimeMillis() - openedAt;
		controller.pause().stop().destroy();
		TestEnv.waitFor(() -> reports(EventType.WALL_CLOSED.code).size() == 1);
		int duration = reports(EventType.WALL_CLOSED.code).get(0).duration;
		assertTrue(duration + " ms", duration >= openFor && duration < openFor + 10000);
	}

	@Test
	public void pullHeaderTurnsItsArrowAndAClearedSubTextStaysHidden() {
		PullToRefreshHeader header = new PullToRefreshHeader(RuntimeEnvironment.getApplication(), PullMode.PULL_DOWN_TO_REFRESH);
		header.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, 0));
		header.layout(0, 0, 480, header.getMeasuredHeight());
		ViewGroup outer = (ViewGroup) header.getChildAt(0);
		ImageView arrow = (ImageView) outer.getChildAt(1);
		// A rotation of 2 turns the arrow's image matrix away from identity, and resetView must
		// bring it back.
		header.setArrowRotation(2f);
		assertFalse(arrow.getImageMatrix().isIdentity());
		header.resetView();
		assertTrue(arrow.getImageMatrix().isIdentity());
		header.setSubHeaderText("sub");
		header.setSubHeaderText("");
		header.resetView();
		assertEquals(View.GONE, ((ViewGroup) outer.getChildAt(0)).getChildAt(1).getVisibility());
	}

	@Test
	public void rowProgressBarTakesEachNewWidth() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressBarView bar = new ProgressBarView(a);
		a.setContentView(bar);
		bar.setProgress(20);
		ShadowLooper.idleMainLooper();
		bar.setProgress(50);
		ShadowLooper.idleMainLooper();
		// At 50 % the inner bar (child 1) must be half the outer width, for example 240 of 480,
		// showing the second setProgress was applied and not the first.
		assertEquals(bar.getWidth() / 2, bar.getChildAt(1).getWidth());
	}

	@Test
	public void editModeButtonRemovesTheDownloadRecord() throws Exception {
		openWall();
		list(7).getChildAt(0).findViewById(5).performClick();
		list(7).getChildAt(1).findViewById(5).performClick();
		click(12);
		TestEnv.waitFor(() -> rows(8).size() == 2 && rows(8).get(0).endsWith("|安装") && rows(8).get(1).endsWith("|安装"));
		click(32);
		// In edit mode the download rows' button reads 删除, and clicking it drops the record at
		// once, both from the list and from DownloadManager.
		assertEquals("删除", text(list(8).getChildAt(0), 5));
		list(8).getChildAt(0).findViewById(5).performClick();
		List<String> rows = rows(8);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("Pebblecount Budget|") && rows.get(0).endsWith("|删除"));
		assertNull(DownloadManager.getInstance().findHistoryAdByPackage("com.stubapps.quillfox"));
		click(33);
		assertTrue(rows(8).get(0).endsWith("|安装"));
		// Leaving edit mode by going back to the list and returning also ends editing.
		click(32);
		click(13);
		click(12);
		assertTrue(rows(8).get(0).endsWith("|安装"));
	}
}
