/*
 * Lets views follow download records: DownloadManager calls these on the main thread when a record
 * changes or is removed, and after loadAds has checked which packages are installed.
 */
package com.norvania.dianju.sdk.other;

import java.util.List;

/**
 * 下载记录变化的监听器，由 DownloadManager 在主线程通知。
 */
public interface AdStateListener {
	/** 记录的状态或进度变了 */
	void onAdStateChanged(AdInfo ad);

	/** 记录被删除 */
	void onAdRemoved(AdInfo ad);

	void onRefresh();

	/** loadAds 的结果：全部记录，以及其中已安装的 */
	void onAdListsLoaded(List<AdInfo> records, List<AdInfo> installed);
}
