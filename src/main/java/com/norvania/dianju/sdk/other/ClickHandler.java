/*
 * Lazily created singleton that turns a download-button click into DownloadManager.beginDownload,
 * which also stores the context for later file and storage use.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;

/**
 * 广告下载按钮的点击：开始下载。
 */
public class ClickHandler {
	private static ClickHandler instance;

	private ClickHandler() {}

	public static synchronized ClickHandler getInstance() {
		if (instance == null) {
			instance = new ClickHandler();
		}
		return instance;
	}

	public void handleClick(Context context, AdInfo ad) {
		DownloadManager.getInstance().beginDownload(ad, context);
	}
}
