/*
 * Drives DownloadManager through AppDetailView clicks and AdActionHandler, with Rec logging every
 * state change as adId:state:percentage. Tests cover a full download and a 404, pause and resume
 * from a partial .tmp file, the install and launch intents, the fallback when a launched package
 * is gone, removal, reloading records from ListStorage after a restart, package broadcasts through
 * AppStateReceiver, and ListStorage's key format. Holding DownloadManager's private stopped
 * monitor freezes a download before it writes, so a test can pause or remove it at a known point.
 */
package com.norvania.dianju.sdk.other;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.norvania.dianju.sdk.receiver.AppStateReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * SharedPreferences name that ListStorage keeps download records under; tests load it to check
	 * what was persisted.
	 */
	private static final String STORE = "dianju_download_records";
	private Application app;
	private Activity act;
	private final Rec rec = new Rec();

	@Test
	public void downloadShowsRisingPercentThenInstallAndFailureGives4() throws Exception {
		List<AdInfo> ads = start();
		AdInfo ad = ads.get(0);
		AppDetailView v = download(view(ad), 3);
		// The first event is state 2 at 0 percent.
		assertEquals("w301:2:0.0", rec.log.get(0));
		float last = 0;
		// Each event between first and last must be state 2 with a higher percentage than the one
		// before; substring(7) skips the seven characters of w301:2:.
		for (String e : rec.log.subList(1, rec.log.size() - 1)) {
			float p = Float.parseFloat(e.substring(7));
			assertTrue(e, e.startsWith("w301:2:") && p > last);
			last = p;
		}
		assertEquals("w301:3:100.0", last());
		// The last step is above 50 percent and at least five events came, so progress was
		// reported in several steps.
		assertTrue(last > 50 && rec.log.size() > 4);
		assertArrayEquals(stub(ad), Files.readAllBytes(apk(ad).toPath()));
		assertEquals("点击安装", text(v, 51));

		AdInfo bad = ads.get(1);
		// A file missing on the server ends in state 4, toasts the HTTP status and resets the
		// button text to 0.0%.
		bad.appDownloadUrl = TestEnv.server.url().replace("/api", "/files/none.apk");
		v = download(view(bad), 4);
		assertEquals("HTTP 404", ShadowToast.getTextOfLatestToast());
		assertEquals("0.0%", text(v, 51));
	}

	@Test
	public void pauseStopsAndResumeAsksForTheRest() throws Exception {
		AdInfo ad = start().get(0);
		AppDetailView v = view(ad);
		synchronized (stoppedLock()) { // holds the loop before its first write
			click(v, 51);
			assertEquals("下载中0.0%", text(v, 51));
			// Pausing before any write leaves state 1, the paused label at 0.0% and no apk.
			click(v, 67);
		}
		TestEnv.waitFor(() -> TaskScheduler.getInstance().findTask(ad.appDownloadUrl) == null);
		assertEquals(1, ad.state);
		assertEquals("暂停中0.0%", text(v, 51));
		assertFalse(apk(ad).exists());
		// Writes 20000 bytes of value 7 as the partial .tmp file; resuming must keep them and
		// fetch only the rest.
		byte[] head = new byte[20000];
		Arrays.fill(head, (byte) 7);
		try (FileOutputStream out = new FileOutputStream(new File(apk(ad) + ".tmp"))) {
			out.write(head);
		}
		rec.log.clear();
		click(v, 67);
		TestEnv.waitFor(() -> ad.state == 3);
		// The first progress after resuming is already over 20 percent because the 20000 bytes on
		// disk count.
		assertTrue(rec.log.get(1), Float.parseFloat(rec.log.get(1).substring(7)) > 20);
		// The finished file is the source with its first 20000 bytes replaced by the 7s, so the
		// head was not fetched again.
		byte[] want = stub(ad);
		System.arraycopy(head, 0, want, 0, head.length);
		assertArrayEquals(want, Files.readAllBytes(apk(ad).toPath()));
	}

	@Test
	public void installSendsTheApkAndOpenLaunchesTheApp() throws Exception {
		AdInfo ad = start().get(0);
		AppDetailView v = download(view(ad), 3);
		click(v, 51);
		// Install starts ACTION_VIEW on the apk's file URI with the package-archive MIME type.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.fromFile(apk(ad)), i.getData());
		assertEquals("application/vnd.android.package-archive", i.getType());

		// A launcher activity is registered for the package so its launch intent resolves; the
		// PACKAGE_ADDED broadcast then turns the button to open.
		ComponentName main = new ComponentName(ad.appPackageName, ad.appPackageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, f);
		broadcast(Intent.ACTION_PACKAGE_ADDED, ad.appPackageName);
		assertEquals("点击打开", text(v, 51));
		click(v, 51);
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void failedLaunchFallsBackTo3WithFileElse0() throws Exception {
		List<AdInfo> ads = start();
		AdActionHandler handler = new AdActionHandler(null);
		AdInfo a = ads.get(0), b = ads.get(1);
		// Clicking a through the handler downloads it to state 3.
		handler.onActionClick(null, act, a);
		TestEnv.waitFor(() -> a.state == 3);
		// b is set to 5 and saved with updateState, with no downloaded file.
		b.state = 5;
		dm().updateState(b);
		// Both are clicked as installed while the package manager has neither, giving the
		// uninstalled toast; a falls back to 3 because its apk exists, b to 0.
		for (AdInfo ad : ads.subList(0, 2)) {
			ad.state = 5;
			handler.onActionClick(null, act, ad);
			assertEquals("已经被你卸载了哦", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(3, a.state);
		assertEquals(0, b.state);
		assertEquals("w302:0:0.0", last());
	}

	@Test
	public void removeDeletesFileAndRecordAndTellsListeners() throws Exception {
		List<AdInfo> ads = start();
		AdInfo ad = ads.get(0), b = ads.get(1);
		AppDetailView v = download(view(ad), 3);
		// Remove deletes the apk, calls onAdRemoved and resets the ad to state 0 with the download
		// label.
		click(v, 68);
		assertFalse(apk(ad).exists());
		assertEquals("w301:removed", last());
		assertEquals("立即下载", text(v, 51));
		assertEquals(0, ad.state);
		AppDetailView w = view(b); // removed mid-download
		// Start then remove while the loop is held; afterwards no apk exists and the .tmp file is
		// empty or absent, as File.length gives 0 for both.
		synchronized (stoppedLock()) {
			click(w, 51);
			click(w, 68);
		}
		TestEnv.waitFor(() -> TaskScheduler.getInstance().findTask(b.appDownloadUrl) == null);
		assertFalse(apk(b).exists());
		assertEquals(0, new File(apk(b) + ".tmp").length());
		assertNull(dm().findHistoryAdByPackage(ad.appPackageName));
		assertNull(dm().findHistoryAdByPackage(b.appPackageName));
		assertTrue(new ListStorage().load(app, STORE, AdInfo.class).isEmpty());
	}

	@Test
	public void recordsSurviveRestartAndInstalledOnesBecome5() throws Exception {
		List<AdInfo> ads = start();
		AdInfo a = ads.get(0), b = ads.get(1);
		download(view(a), 3);
		// b is saved mid-download at state 2 and 40 percent.
		b.state = 2;
		b.percentage = 40f;
		dm().updateState(b);
		TestEnv.startSdk(); // a new process
		// Marking a's package installed before loadAds moves a to the installed list with state 5.
		PackageInfo p = new PackageInfo();
		p.packageName = a.appPackageName;
		shadowOf(app.getPackageManager()).installPackage(p);
		dm().addListener(app, rec);
		dm().loadAds(app);
		TestEnv.waitFor(() -> rec.loaded != null);
		assertEquals(2, rec.loaded.size());
		// asList(a) is compared by equals with the record reloaded from storage.
		assertEquals(Arrays.asList(a), rec.installed);
		assertEquals(5, rec.installed.get(0).state);
		assertEquals(a.appDownloadUrl, rec.installed.get(0).appDownloadUrl);
		AdInfo rb = dm().findHistoryAdByPackage(b.appPackageName);
		assertEquals(1, rb.state); // no download runs in a new process
		assertEquals(40f, rb.percentage, 0);
	}

	@Test
	public void packageBroadcastsMoveTheRecord() throws Exception {
		List<AdInfo> ads = start();
		AdInfo a = ads.get(0), b = ads.get(1);
		download(view(a), 3);
		b.state = 1;
		dm().updateState(b);
		TestEnv.startSdk(); // a new process: records from storage
		// Adding each package sets 5; removing it sends a back to 3, since its apk exists, and b
		// to 0.
		for (AdInfo ad : ads.subList(0, 2)) {
			broadcast(Intent.ACTION_PACKAGE_ADDED, ad.appPackageName);
			assertEquals(5, dm().findHistoryAdByPackage(ad.appPackageName).state);
			broadcast(Intent.ACTION_PACKAGE_REMOVED, ad.appPackageName);
		}
		assertEquals(3, dm().findHistoryAdByPackage(a.appPackageName).state);
		assertEquals(0, dm().findHistoryAdByPackage(b.appPackageName).state);
		// A package with no record leaves every stored state as it was.
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.other");
		for (AdInfo r : new ListStorage().load(app, STORE, AdInfo.class)) {
			assertEquals(r.adId.equals("w301") ? 3 : 0, r.state);
		}
	}

	@Test
	public void listStorageKeepsDeclaredValuesAndReplacesOnSave() throws Exception {
		app = TestEnv.startSdk();
		AdInfo a = new AdInfo();
		a.adId = "x";
		// 1L << 40 is beyond int range, so only a long round-trips it; 12.5 is exact in float, so
		// the delta can be 0.
		a.appSize = 1L << 40;
		a.actionType = 2;
		a.state = 4;
		a.percentage = 12.5f;
		AdInfo c = new AdInfo();
		c.adId = "y";
		ListStorage s = new ListStorage();
		assertTrue(s.save(app, "t", Arrays.asList(a, c)));
		List<AdInfo> got = s.load(app, "t", AdInfo.class);
		assertEquals(2, got.size());
		AdInfo x = got.get(got.indexOf(a));
		assertEquals(1L << 40, x.appSize);
		assertEquals(Integer.valueOf(2), x.actionType);
		assertEquals(4, x.state);
		assertEquals(12.5f, x.percentage, 0);
		assertNull(x.appDetail);
		// A second save replaces the stored list rather than merging into it.
		s.save(app, "t", Arrays.asList(c));
		assertEquals(Arrays.asList(c), s.load(app, "t", AdInfo.class));
		// Keys written directly as field:index; load skips the unknown field gone and still builds
		// the entry at index 1 with adId z.
		app.getSharedPreferences("t", 0).edit().putString("gone:1", "v").putString("adId:1", "z").commit();
		got = s.load(app, "t", AdInfo.class); // an unknown field is skipped, the object stays
		assertEquals(2, got.size());
		assertTrue(got.contains(c));
		// 1 - indexOf(c) picks the other of the two entries.
		assertEquals("z", got.get(1 - got.indexOf(c)).adId);
	}

	private List<AdInfo> start() throws Exception {
		app = TestEnv.startSdk();
		TestEnv.Capture<AdListResponse> cb = new TestEnv.Capture<AdListResponse>() {};
		AdRequestManager.getInstance().requestWallAd(app, 0, 1, cb);
		act = Robolectric.buildActivity(Activity.class).setup().get();
		dm().addListener(app, rec);
		return cb.await().data.ads;
	}

	private AppDetailView view(AdInfo ad) {
		AppDetailView v = new AppDetailView(act);
		v.bindAppInfo(ad);
		return v;
	}

	private AppDetailView download(AppDetailView v, int state) throws Exception {
		click(v, 51);
		TestEnv.waitFor(() -> v.app.state == state);
		return v;
	}

	private String last() {
		return rec.log.get(rec.log.size() - 1);
	}

	private static void click(AppDetailView v, int id) {
		v.findViewById(id).performClick();
	}

	private static DownloadManager dm() {
		return DownloadManager.getInstance();
	}

	/**
	 * Reads the private stopped field, which the tests hold as a monitor to stop the download loop
	 * before it writes.
	 */
	private Object stoppedLock() throws Exception {
		Field f = DownloadManager.class.getDeclaredField("stopped");
		f.setAccessible(true);
		return f.get(dm());
	}

	private void broadcast(String action, String pkg) {
		Intent i = new Intent(action, Uri.parse("package:" + pkg));
		i.setComponent(new ComponentName(app, AppStateReceiver.class));
		app.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File apk(AdInfo ad) {
		// Apks are stored as dianju/<adId>.apk under the app's external files directory.
		return new File(app.getExternalFilesDir(null), "dianju/" + ad.adId + ".apk");
	}

	private static byte[] stub(AdInfo ad) throws Exception {
		return Files.readAllBytes(new File("stubs/data/app_" + ad.adId + ".apk").toPath());
	}

	private static String text(AppDetailView v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static class Rec implements AdStateListener {
		final List<String> log = new ArrayList<String>();
		List<AdInfo> loaded, installed;

		/**
		 * One line per change, in the form the tests parse.
		 */
		public void onAdStateChanged(AdInfo ad) { log.add(ad.adId + ":" + ad.state + ":" + ad.percentage); }
		public void onAdRemoved(AdInfo ad) { log.add(ad.adId + ":removed"); }
		public void onRefresh() {}
		public void onAdListsLoaded(List<AdInfo> all, List<AdInfo> inst) { loaded = all; installed = inst; }
	}
}
