/*
 * Runs the full host-app walk and prints each screen by gathering the visible, non-empty TextViews
 * of its view tree; its waitFor returns after 15 s without failing, and the run ends once all four
 * pages are destroyed and the server holds at least eight reports.
 */
package com.norvania.dianju.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norvania.dianju.sdk.DianJuActivity;
import com.norvania.dianju.sdk.other.AdInfo;
import com.norvania.dianju.sdk.other.AdRequestManager;
import com.norvania.dianju.sdk.other.SdkSettings;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Example host app (run under Robolectric by the README's example command): starts the stand-in ad
 * server, does what a host app does (manifest meta-data, permissions, AdRequestManager.init), then
 * opens DianJuActivity in each of its four modes and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

	@Test
	public void run() throws Exception {
		StubAdServer server = new StubAdServer();
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_NETWORK_STATE",
				"android.permission.ACCESS_WIFI_STATE", "android.permission.INTERNET",
				"android.permission.WRITE_EXTERNAL_STORAGE");
		// The host device: a phone id and a Wi-Fi connection.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("example-device");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Bundle meta = new Bundle();
		meta.putString("DIANJU_APP_ID", "example-app");
		meta.putString("DIANJU_APP_KEY", "example-key");
		meta.putString("DIANJU_SERVER_URL", server.url());
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

		AdRequestManager.getInstance().init(app);
		waitFor(() -> SdkSettings.getInstance().getClientId() != null);
		System.out.println("client id: " + SdkSettings.getInstance().getClientId());

		ActivityController<DianJuActivity> wall = open(app, "wall", null);
		ListView list = (ListView) find(wall.get().getWindow().getDecorView(), ListView.class);
		waitFor(() -> list.getAdapter().getCount() > 0);
		Adapter rows = list.getAdapter();
		System.out.println("== wall");
		for (int i = 0; i < rows.getCount(); i++) {
			System.out.println("row: " + texts(rows.getView(i, null, list)));
		}
		AdInfo first = (AdInfo) rows.getItem(0);

		Intent detail = intent(app, "detail");
		detail.putExtra("com.norvania.dianju.ad.key.app", first.appId);
		detail.putExtra("com.norvania.dianju.ad.key.ad", first.adId);
		ActivityController<DianJuActivity> detailPage = Robolectric.buildActivity(DianJuActivity.class, detail).setup();
		show("detail", detailPage.get());

		AdRequestManager.getInstance().showFullAd(app);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		ActivityController<DianJuActivity> fullScreen = Robolectric.buildActivity(DianJuActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		show("full screen", fullScreen.get());
		System.out.println("picture: " + size(fullScreen.get().findViewById(107)) + ", icon: "
				+ size(fullScreen.get().findViewById(103)));

		ActivityController<DianJuActivity> browser = open(app, "browser", first);
		WebView web = (WebView) find(browser.get().getWindow().getDecorView(), WebView.class);
		System.out.println("== browser\nurl: " + shadowOf(web).getLastLoadedUrl());

		for (ActivityController<DianJuActivity> page : new ArrayList<ActivityController<DianJuActivity>>(
				java.util.Arrays.asList(browser, fullScreen, detailPage, wall))) {
			page.pause().stop().destroy();
		}
		int expected = 8;
		waitFor(() -> server.reports().size() >= expected);
		server.stop();
	}

	private static Intent intent(Application app, String mode) {
		Intent intent = new Intent(app, DianJuActivity.class);
		intent.putExtra("com.norvania.dianju.intent.action.key", "com.norvania.dianju.intent.action." + mode);
		return intent;
	}

	private static ActivityController<DianJuActivity> open(Application app, String mode, AdInfo ad) {
		Intent intent = intent(app, mode);
		intent.putExtra("com.norvania.dianju.extra.adDetailInfo", ad);
		return Robolectric.buildActivity(DianJuActivity.class, intent).setup();
	}

	private static void show(String title, Activity activity) throws Exception {
		waitFor(() -> true);
		System.out.println("== " + title + "\n" + texts(activity.getWindow().getDecorView()));
	}

	private static String size(View view) {
		if (view instanceof ViewSwitcher) {
			view = ((ViewSwitcher) view).getCurrentView();
		}
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			return text.isEmpty() ? "" : "[" + text + "] ";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (!condition.call() && System.currentTimeMillis() < end);
	}
}
