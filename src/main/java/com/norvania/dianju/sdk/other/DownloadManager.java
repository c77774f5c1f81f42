/*
 * Keeps one download record per adId, stores all records through ListStorage, runs at most one
 * HTTP download loop per URL on a worker thread, and tells AdStateListener objects about changes.
 * Main-thread methods resolve the caller's AdInfo to the stored record with track, change it, copy
 * the state back with syncBack, then save and notify. The worker shares only the stopped and
 * running sets with them, under the stopped lock. Progress and results return through onUpdate and
 * onResult, which find the record again by URL.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 下载管理：下载记录（每个广告一个 AdInfo 对象，ListStorage 保存）、断点续传、安装与状态通知。
 * 除 Downloader.runTask 外都在主线程调用，监听器也在主线程被通知。
 */
public class DownloadManager {
	/**
	 * Name under which ListStorage keeps the records; records saved under another name are not
	 * found.
	 */
	private static final String STORE_TAG = "dianju_download_records";
	/**
	 * Marks the installed-package check. runTask and onResult tell it apart from a download by
	 * this value in args[0] or in the tag.
	 */
	private static final String LOAD_TAG = "dianju_load_ads";
	private static DownloadManager instance;

	private final List<AdStateListener> listeners = new ArrayList<AdStateListener>();
	/** 被暂停或删除的下载地址，下载循环看到后停止；它也是 running 的锁 */
	private final Set<String> stopped = new HashSet<String>();
	/** 下载循环已启动且尚未结束的地址，保证同一地址只有一个循环 */
	private final Set<String> running = new HashSet<String>();
	private List<AdInfo> records;
	/**
	 * Set once from the first context and kept, so files and storage use the application context
	 * after any activity is gone.
	 */
	private Context appContext;
	private Downloader downloader;
	private String sessionSuffix;

	private DownloadManager() {}

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * Every public entry calls this first, because getRecords, save and getFile all read
	 * appContext; a later context never replaces the first.
	 */
	void setContext(Context context) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
	}

	public void addListener(Context context, AdStateListener listener) {
		setContext(context);
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(Context context, AdStateListener listener) {
		listeners.remove(listener);
	}

	/** 在主线程建好执行下载、转发进度的后台任务 */
	public void registerListener() {
		// Made on the first download or load and kept for the process.
		if (downloader == null) {
			downloader = new Downloader();
		}
	}

	public String getSessionSuffix() {
		if (sessionSuffix == null) {
			// Eight random characters made once per process and returned unchanged afterwards.
			sessionSuffix = AppUtils.generateRandomString(8, true);
		}
		return sessionSuffix;
	}

	public void beginDownload(AdInfo ad, Context context) {
		setContext(context);
		AdInfo record = track(ad);
		// The record is marked downloading (2), saved and announced before any loop starts, so
		// rows show the new state at once.
		record.state = 2;
		record.errorMessage = null;
		syncBack(record, ad);
		updateState(record);
		registerListener();
		String url = record.appDownloadUrl;
		// Under the lock, an earlier pause is cancelled first. If the URL is still in running, the
		// old loop has not seen the stop yet and simply continues, so a quick pause followed by a
		// resume never starts two loops on one file.
		synchronized (stopped) {
			stopped.remove(url);
			if (!running.add(url)) {
				return; // 循环还在跑，继续下载即可
			}
		}
		// runTask receives the URL, the part file and the apk file as its arguments, and onResult
		// finds the record by the URL tag; the loop writes .apk.tmp and renames it to .apk when
		// finished.
		downloader.startTask(url, url, getFile(record, ".apk.tmp"), getFile(record, ".apk"));
	}

	public void pauseDownload(Context context, AdInfo ad) {
		setContext(context);
		AdInfo record = track(ad);
		// This only asks the loop to stop; the .apk.tmp file stays, so a later beginDownload
		// resumes with a Range request. A stopped loop returns FALSE, which onResult ignores, so
		// the state 1 set here remains.
		stop(record.appDownloadUrl);
		record.state = 1;
		syncBack(record, ad);
		updateState(record);
	}

	public void install(Context context, AdInfo ad) {
		setContext(context);
		// The path uses adId, or the package name when adId is null, the same as the download
		// used.
		AppUtils.installApk(context, getFile(ad, ".apk").getAbsolutePath());
	}

	public void removeDownload(Context context, AdInfo ad) {
		setContext(context);
		AdInfo record = track(ad);
		// The stop is requested before the files are deleted, and the loop checks for it before
		// every write.
		stop(record.appDownloadUrl);
		getFile(record, ".apk.tmp").delete();
		getFile(record, ".apk").delete();
		record.state = 0;
		record.percentage = 0;
		record.errorMessage = null;
		syncBack(record, ad);
		// The record leaves the list and storage. A loop that ends later finds no record by URL in
		// onResult and changes nothing.
		records.remove(record);
		save();
		// Iterates over a copy, so a listener may add or remove listeners while it is being told.
		for (AdStateListener l : new ArrayList<AdStateListener>(listeners)) {
			l.onAdRemoved(record);
		}
	}

	/** 以 ad 的状态更新记录，保存全部记录并通知监听器 */
	public void updateState(AdInfo ad) {
		// An untracked ad becomes the record itself; otherwise the record takes ad's state and,
		// through track, ad's other non-null fields.
		AdInfo record = track(ad);
		record.state = ad.state;
		syncBack(record, ad);
		save();
		notifyChanged(record);
	}

	public boolean hasDownloadedFile(AdInfo ad) {
		return getFile(ad, ".apk").exists();
	}

	/** 后台查出已安装的包，结果在主线程标成 5 并通知 onAdListsLoaded */
	public void loadAds(Context context) {
		setContext(context);
		ArrayList<String> packages = new ArrayList<String>();
		// Reading the records here loads them from storage on first use; the worker then asks
		// PackageManager about each package.
		for (AdInfo record : getRecords()) {
			packages.add(record.appPackageName);
		}
		registerListener();
		downloader.startNamedTask(LOAD_TAG, false, LOAD_TAG, appContext, packages);
	}

	public AdInfo findDownloadingAdByUrl(String url) {
		// Returns the first record with that URL; if two ads share one URL, only the first record
		// receives the loop's progress and result.
		for (AdInfo record : getRecords()) {
			if (TextUtils.equals(record.appDownloadUrl, url)) {
				return record;
			}
		}
		return null;
	}

	public AdInfo findHistoryAdByPackage(String pkg) {
		for (AdInfo record : getRecords()) {
			// A null pkg matches no record.
			if (record.appPackageName != null && record.appPackageName.equals(pkg)) {
				return record;
			}
		}
		return null;
	}

	private List<AdInfo> getRecords() {
		if (records == null) {
			// Loads lazily on the first call in a process; appContext must already be set.
			records = new ListStorage().load(appContext, STORE_TAG, AdInfo.class);
			// 新进程里没有正在运行的下载
			for (AdInfo record : records) {
				if (record.state == 2) {
					// An interrupted download therefore shows as paused (1) and resumes from its
					// .apk.tmp on the next beginDownload.
					record.state = 1;
				}
			}
		}
		return records;
	}

	/** 返回该广告唯一的记录对象；调用方给的是另一个对象时，用它的信息更新记录（下载状态除外） */
	private AdInfo track(AdInfo ad) {
		// indexOf compares adId, so a fresh copy of a tracked ad from a new server answer finds
		// the stored record.
		int i = getRecords().indexOf(ad);
		if (i < 0) {
			// An untracked ad is stored as the record itself, so the caller and the list share one
			// object; nothing is written until save runs.
			records.add(ad);
			return ad;
		}
		AdInfo record = records.get(i);
		if (record != ad) {
			try {
				// Copies every non-static field except the three download-state fields, and only
				// non-null values, so newer server text and URLs replace the stored ones while a
				// null never erases stored data. Primitive fields such as appSize are boxed and
				// never null, so they are always copied.
				for (Field f : AdInfo.class.getDeclaredFields()) {
					String name = f.getName();
					if (Modifier.isStatic(f.getModifiers()) || name.equals("state")
							|| name.equals("percentage") || name.equals("errorMessage")) {
						continue;
					}
					f.setAccessible(true);
					Object value = f.get(ad);
					if (value != null) {
						f.set(record, value);
					}
				}
			} catch (IllegalAccessException e) {
				Logger.logException(this, e);
			}
		}
		return record;
	}

	/** 调用方的对象跟上记录的下载状态（界面持有的是它们自己的对象） */
	private void syncBack(AdInfo record, AdInfo ad) {
		ad.state = record.state;
		ad.percentage = record.percentage;
		ad.errorMessage = record.errorMessage;
	}

	private void stop(String url) {
		synchronized (stopped) {
			stopped.add(url);
		}
	}

	/** 工作线程调用：循环已结束（done）或该地址被要求停止时，登记循环结束并返回 true */
	private boolean endLoop(String url, boolean done) {
		synchronized (stopped) {
			// done is true when the loop ends by itself; running is cleared even without a stop,
			// so the next beginDownload starts a fresh loop.
			if (done || stopped.contains(url)) {
				running.remove(url);
				return true;
			}
			return false;
		}
	}

	private void save() {
		new ListStorage().save(appContext, STORE_TAG, getRecords());
	}

	private void notifyChanged(AdInfo record) {
		for (AdStateListener l : new ArrayList<AdStateListener>(listeners)) {
			l.onAdStateChanged(record);
		}
	}

	private File getFile(AdInfo ad, String suffix) {
		// getExternalFilesDir returns null when external storage is unavailable, and internal
		// storage is used instead.
		File dir = appContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = appContext.getFilesDir();
		}
		// For adId 123 the files are dir/dianju/123.apk.tmp and dir/dianju/123.apk.
		String name = ad.adId != null ? ad.adId : ad.appPackageName;
		return new File(dir, "dianju/" + name + suffix);
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {}
	}

	/**
	 * 下载任务：runTask 在工作线程执行，参数 (url, 临时文件, apk 文件) 或 (LOAD_TAG, context, 包名列表)。
	 * 结果 TRUE 完成，FALSE 被停止，String 失败原因，Set 已安装的包名。
	 */
	private class Downloader extends BackgroundTask {
		@Override
		public Object runTask(Object... args) {
			if (LOAD_TAG.equals(args[0])) {
				return findInstalled((Context) args[1], (List<?>) args[2]);
			}
			String url = (String) args[0];
			File part = (File) args[1];
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			boolean ended = false;
			try {
				part.getParentFile().mkdirs();
				// done starts at the part file's size. After a paused run of 40000 bytes, the
				// request asks for bytes=40000- so the server sends only the rest.
				long done = part.length();
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = conn.getResponseCode();
				// A 200 answer means the full file is coming, so done is reset to 0 and the part
				// file is opened without append and overwritten from the start.
				if (code == HttpURLConnection.HTTP_OK) {
					done = 0; // 服务器从头发送
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				long length = conn.getContentLength();
				// Content-Length counts only the bytes sent now, so the bytes already on disk are
				// added: 40000 plus 60000 gives 100000. An unknown length gives -1, and no
				// progress is sent.
				long total = length < 0 ? -1 : done + length;
				in = conn.getInputStream();
				out = new FileOutputStream(part, done > 0);
				byte[] buffer = new byte[8192];
				int n;
				int lastPercent = -1;
				while ((n = in.read(buffer)) != -1) {
					// Checked after each read and before its write, so a stop takes effect within
					// one buffer. When ended is true, endLoop has already cleared running, and
					// finally skips it.
					if (ended = endLoop(url, false)) {
						return Boolean.FALSE;
					}
					out.write(buffer, 0, n);
					done += n;
					// 整数百分比变化时才转发进度
					if (total > 0 && (int) (done * 100 / total) != lastPercent) {
						lastPercent = (int) (done * 100 / total);
						sendMessage(url, done * 100f / total);
					}
				}
				// Closed before renaming so every byte is flushed; the second close in finally
				// does nothing.
				out.close();
				if (!part.renameTo((File) args[2])) {
					throw new IOException("rename failed: " + part);
				}
				return Boolean.TRUE;
			} catch (Exception e) {
				// Any failure, whether a network error, an HTTP status other than 200 or 206, or a
				// failed rename, becomes a String result that onResult turns into state 4 with
				// this message.
				return e.getMessage() != null ? e.getMessage() : e.toString();
			} finally {
				if (!ended) {
					// Clears running on every exit except the stop branch, where endLoop has
					// already done it.
					endLoop(url, true);
				}
				close(out);
				close(in);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		private Set<String> findInstalled(Context context, List<?> packages) {
			Set<String> installed = new HashSet<String>();
			PackageManager pm = context.getPackageManager();
			for (Object pkg : packages) {
				try {
					if (pkg != null) {
						// getPackageInfo throws NameNotFoundException for a package that is not
						// installed, so only installed names reach the set; null entries are
						// skipped.
						pm.getPackageInfo((String) pkg, 0);
						installed.add((String) pkg);
					}
				} catch (PackageManager.NameNotFoundException e) {}
			}
			return installed;
		}

		@Override
		public void onUpdate(Object... objects) {
			AdInfo record = findDownloadingAdByUrl((String) objects[0]);
			// Progress applies only while the record is downloading, so a late update after a
			// pause or removal changes nothing.
			if (record != null && record.state == 2) {
				// Progress is only announced, never saved, so the stored percentage is the value
				// at the last updateState.
				record.percentage = (Float) objects[1];
				notifyChanged(record);
			}
		}

		@Override
		public void onResult(Object result, String tag) {
			if (LOAD_TAG.equals(tag)) {
				onInstalledFound((Set<?>) result);
				return;
			}
			AdInfo record = findDownloadingAdByUrl(tag);
			if (record == null) {
				return; // 已删除
			}
			// FALSE, from a stopped loop, matches neither branch and leaves the state that
			// pauseDownload or removeDownload set.
			if (Boolean.TRUE.equals(result)) {
				record.state = 3;
				record.percentage = 100;
				updateState(record);
			} else if (result instanceof String) {
				record.state = 4;
				record.errorMessage = (String) result;
				updateState(record);
			}
		}
	}

	private void onInstalledFound(Set<?> packages) {
		List<AdInfo> installed = new ArrayList<AdInfo>();
		boolean changed = false;
		for (AdInfo record : getRecords()) {
			if (record.appPackageName != null && packages.contains(record.appPackageName)) {
				// Counts as a change only when the record was not already at 5, so storage is
				// written only when a state actually moved.
				changed |= record.state != 5;
				record.state = 5;
				installed.add(record);
			}
		}
		if (changed) {
			save();
		}
		// Listeners get a copy of all records. Records whose package is no longer installed keep
		// their stored state, since nothing here lowers a 5.
		List<AdInfo> all = new ArrayList<AdInfo>(records);
		for (AdStateListener l : new ArrayList<AdStateListener>(listeners)) {
			l.onAdListsLoaded(all, installed);
		}
	}
}
