/*
 * Plays the host app for the tests against one StubAdServer that is shared by every test in the
 * run. startSdk first lets the last test's requests finish, then nulls the SDK singletons so the
 * next getInstance calls build fresh ones, writes the manifest meta-data and calls init. waitFor
 * drives the main looper while polling, and Capture records which callback a request ended in.
 */
package com.norvania.dianju.sdk.other;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.norvania.dianju.stub.StubAdServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Test helper: the host app's part (meta-data, permissions, init) against one stand-in server. */
final class TestEnv {
	/**
	 * Started on first use and never stopped, so its report list keeps growing across tests.
	 */
	static StubAdServer server;

	static Application startSdk() throws Exception {
		return startSdk(null, null);
	}

	/** Sets the host's meta-data (a null url means the stand-in's), grants the permissions, calls init. */
	static Application startSdk(String serverUrl, String encryptKey) throws Exception {
		if (server == null) {
			server = new StubAdServer();
			server.start();
		}
		if (BaseManager.callbackHandler != null) {
			// The last test's requests answer into its own singletons, not into this test's new ones.
			awaitRequests();
		}
		// Each listed class must have a static field named instance, or getDeclaredField throws
		// and the test fails before init.
		for (Class<?> c : new Class<?>[] { SdkSettings.class, DownloadManager.class, AdCacheStore.class,
				MemoryCache.class, ImageLoader.class, ReportManager.class, AdRequestManager.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		BaseManager.callbackHandler = null;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_NETWORK_STATE",
				"android.permission.ACCESS_WIFI_STATE", "android.permission.INTERNET");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("test-device");
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		Bundle meta = new Bundle();
		meta.putString("DIANJU_APP_ID", "app-1");
		meta.putString("DIANJU_APP_KEY", "key-1");
		meta.putString("DIANJU_SERVER_URL", serverUrl == null ? server.url() : serverUrl);
		meta.putString("DIANJU_ENCRYPT_KEY", encryptKey);
		info.applicationInfo.metaData = meta;
		AdRequestManager.getInstance().init(app);
		// A server url given by the caller may have no one listening, so waiting for a client id
		// there would only run into the timeout.
		if (serverUrl == null) {
			waitFor(() -> SdkSettings.getInstance().getClientId() != null);
		}
		return app;
	}

	/** Starts the SDK, with a client id, against a server that is gone. */
	static Application startSdkWithServerGone() throws Exception {
		// Starting and then stopping a server yields a url on which nothing listens.
		StubAdServer closed = new StubAdServer();
		closed.start();
		closed.stop();
		Application app = startSdk(closed.url(), null);
		SdkSettings.getInstance().setClientId("c");
		return app;
	}

	/** Waits until the requests in flight have answered, and delivers their answers. */
	static void awaitRequests() throws Exception {
		// The names are taken once, so the wait checks exactly the workers that were queued at
		// this moment.
		List<String> running = new ArrayList<String>();
		for (WorkerThread worker : BaseManager.callbackHandler.taskQueue) {
			running.add(worker.getName());
		}
		waitFor(() -> running.stream().allMatch(name -> TaskScheduler.getInstance().findTask(name) == null));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		// After the 10 s deadline one last check decides, and a false result fails the test with
		// "timed out".
		assertTrue("timed out", condition.call());
	}

	/** An ApiCallback that keeps what reached it. */
	static class Capture<T> extends ApiCallback<T> {
		T data;
		ErrorInfo error;
		Exception exception;
		boolean done;

		@Override
		public void onSuccess(T data, RequestInfo result, Object args) {
			this.data = data;
			done = true;
		}

		@Override
		public void onError(T data, RequestInfo result, ErrorInfo errorCode) {
			error = errorCode;
			done = true;
		}

		@Override
		public void onException(Exception e) {
			exception = e;
			done = true;
		}

		/**
		 * done is set by whichever callback runs first; idling the main looper inside waitFor runs
		 * callbacks posted there.
		 */
		Capture<T> await() throws Exception {
			waitFor(() -> done);
			return this;
		}
	}
}
