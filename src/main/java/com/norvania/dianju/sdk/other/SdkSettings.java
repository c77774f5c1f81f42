/*
 * Process-wide settings singleton. load must run before the getters return anything but null or 0.
 * It reads the app ID, key, channel, encryption key and server URL from the host manifest's
 * meta-data, the host version from PackageManager, and the saved client ID from preferences.
 * setClientId updates memory and persists the value so that later loads restore it.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * SDK 配置：宿主应用 manifest 中的 meta-data、宿主版本和服务器分配的客户端 ID
 */
public class SdkSettings {
	/**
	 * Reported as the SDK's own version, independent of the host's versionName.
	 */
	private static final String SDK_VERSION = "1.0.0";
	private static final String PREFERENCE = "dianju_sdk";
	private static final String KEY_CLIENT_ID = "client_id";

	private static SdkSettings instance;

	private Context context;
	private String appId;
	private String appKey;
	private String channel;
	private String encryptKey;
	private String serverUrl;
	private String packageName;
	private String versionName;
	private int versionCode;
	private String clientId;

	public static synchronized SdkSettings getInstance() {
		if (instance == null)
			instance = new SdkSettings();
		return instance;
	}

	private SdkSettings() {
	}

	public void load(Context context) {
		// The application context is kept so that this long-lived singleton never holds an
		// Activity.
		this.context = context.getApplicationContext();
		packageName = context.getPackageName();
		appId = AppUtils.getMetaData(context, packageName, "DIANJU_APP_ID");
		appKey = AppUtils.getMetaData(context, packageName, "DIANJU_APP_KEY");
		channel = AppUtils.getMetaData(context, packageName, "DIANJU_CHANNEL");
		encryptKey = AppUtils.getMetaData(context, packageName, "DIANJU_ENCRYPT_KEY");
		serverUrl = AppUtils.getMetaData(context, packageName, "DIANJU_SERVER_URL");
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) {
			Logger.logException(this, e);
		}
		clientId = AppUtils.getPreference(context, PREFERENCE, KEY_CLIENT_ID);
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
		// Before load, context is null, so the ID is kept in memory only and is not written to
		// preferences.
		if (context != null) {
			AppUtils.putPreference(context, PREFERENCE, KEY_CLIENT_ID, clientId);
		}
	}

	public String getClientId() {
		return clientId;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getChannel() {
		return channel;
	}

	public String getEncryptKey() {
		return encryptKey;
	}

	/**
	 * RequestDispatcher posts every request to this URL; it is null until load runs.
	 */
	public String getServerUrl() {
		return serverUrl;
	}

	public String getSdkVersion() {
		return SDK_VERSION;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}
}
