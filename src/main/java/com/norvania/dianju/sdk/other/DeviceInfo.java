/*
 * One lazily created, process-wide object of device fields, which stay null or 0 until filled.
 * getDeviceId reads from AppUtils on every call rather than from a field.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;

/**
 * 设备信息，由 AppUtils.getDeviceInfo 填写
 */
public class DeviceInfo {
	private static DeviceInfo instance;

	public String operatorName;
	public String manufacturer;
	public int sdkVersion;
	public String resolution;
	public String density;
	public String installNonMarketApps;
	public String phoneNumber;
	public String countryIso;
	public String simSerialNumber;
	public String subscriberId;
	public String osVersion;
	public String language;
	public int deviceType;

	public static synchronized DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	public String getDeviceId(Context context) {
		return AppUtils.getDeviceId(context);
	}
}
