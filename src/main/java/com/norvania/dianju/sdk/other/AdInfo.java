/*
 * Carries one ad's server fields together with its local download state and progress.
 * DownloadManager keeps one such object per ad as the stored download record. Two AdInfo objects
 * are equal exactly when their adId strings match, which lets indexOf, contains and remove find a
 * record through any copy of the same ad.
 */
package com.norvania.dianju.sdk.other;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 广告信息。ListStorage 按声明的字段保存下载记录，所以这里不能有静态字段。
 */
public class AdInfo extends RequestBean implements Serializable {
	public String adId;
	public String taskId;
	public String appId;
	public String appName;
	public String appVersion;
	public long appSize;
	public String appIconUrl;
	public String appDownloadUrl;
	public String appPackageName;
	public String appDetail;
	public String appDeveloper;
	/** 逗号分隔的截图地址 */
	public String appPictureUrls;
	public String popupTitle;
	public Integer actionType;
	/** 0 未下载, 1 暂停, 2 下载中, 3 已下载, 4 失败, 5 已安装 */
	public int state;
	public float percentage;
	public String errorMessage;
	public String fullScreenUrl;
	/** 下一次请求广告的间隔（秒） */
	public int nextRequestAdDuration;
	/** 浏览器方式打开的页面 */
	public String clickUrl;
	/**
	 * Transient, so the bitmaps are left out of Java serialization, for example when the ad is
	 * passed as an Intent extra; adBitMapBytes is serialized with the other fields.
	 */
	public transient Bitmap adBitmap;
	public transient Bitmap iconBitmap;
	public byte[] adBitMapBytes;
	public int adBitMapSize;

	@Override
	public boolean equals(Object o) {
		// Two ads whose adId is null count as equal, because TextUtils.equals treats two nulls as
		// equal.
		return o instanceof AdInfo && TextUtils.equals(adId, ((AdInfo) o).adId);
	}

	@Override
	public int hashCode() {
		return adId == null ? 0 : adId.hashCode();
	}
}
