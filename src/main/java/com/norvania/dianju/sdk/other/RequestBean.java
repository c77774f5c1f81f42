/*
 * Base class of request bodies; init fills the shared device field from AppUtils.getDeviceInfo.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;

/**
 * 请求包体基类，发送前由 AdRequest.setBody 填入设备信息
 */
public abstract class RequestBean {
	public DeviceInfo device;

	public void init(Context context) {
		device = AppUtils.getDeviceInfo(context);
	}
}
