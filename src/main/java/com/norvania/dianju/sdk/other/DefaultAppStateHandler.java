/*
 * Maps an install or uninstall broadcast to the download record for that package and stores the
 * new state through DownloadManager.updateState, which saves the records and notifies listeners. A
 * package without a record, or any other action, changes nothing.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.content.Intent;

/**
 * 安装后下载记录变为 5（已安装），卸载后有安装包则为 3，否则为 0。
 */
public class DefaultAppStateHandler implements AppStateHandler {

	@Override
	public void handle(Context context, Intent intent) {
		DownloadManager manager = DownloadManager.getInstance();
		// 进程可能刚被广播拉起，记录要从存储里读
		manager.setContext(context);
		// For a package:x Uri, getSchemeSpecificPart gives the package name x.
		AdInfo ad = manager.findHistoryAdByPackage(intent.getData().getSchemeSpecificPart());
		if (ad == null) {
			return;
		}
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			ad.state = 5;
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			ad.state = manager.hasDownloadedFile(ad) ? 3 : 0;
		} else {
			return;
		}
		manager.updateState(ad);
	}
}
