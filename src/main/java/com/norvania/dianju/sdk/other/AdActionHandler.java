/*
 * Turns taps on an ad row into actions for its AdListFragment: a row tap opens the ad's detail
 * through the fragment's controller, and a button tap picks a download-manager call from the ad's
 * state.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.view.View;

/**
 * 广告动作事件处理对象
 */
class AdActionHandler implements AdActionCallback {

	final AdListFragment owner;

	/**
	 * 构造器
	 * 
	 * @param owner
	 *            AdListFragment实例
	 */
	AdActionHandler(AdListFragment owner) {
		this.owner = owner;
	}

	/**
	 * 处理广告项点击动作
	 * 
	 * @param ad
	 *            广告实例
	 */
	@Override
	public void onItemClick(AdInfo ad) {
		this.owner.controller.openDetail(ad);
	}

	/**
	 * 处理广告项内按钮触发动作
	 * 
	 * @param v
	 *            View实例
	 * @param context
	 *            Context实例
	 * @param ad
	 *            广告实例
	 */
	@Override
	public void onActionClick(View v, Context context, AdInfo ad) {
		// State 2 pauses, 3 installs and 5 launches the app; every other value, 0 and 4 included,
		// begins a download.
		switch (ad.state) {
		case 2:
			DownloadManager.getInstance().pauseDownload(context, ad);
			break;
		case 3:
			DownloadManager.getInstance().install(context, ad);
			break;
		case 5:
			try {
				AppUtils.launchApp(context, ad.appPackageName);
			} catch (Exception e) {
				AppUtils.showToast(context, "已经被你卸载了哦");
				// When the launch throws, the state drops to 3 if the downloaded file is still
				// there and to 0 if not, so the next tap installs or downloads again.
				if (DownloadManager.getInstance().hasDownloadedFile(ad))
					ad.state = 3;
				else
					ad.state = 0;
				DownloadManager.getInstance().updateState(ad);
			}
			break;
		default:
			DownloadManager.getInstance().beginDownload(ad, context);
			break;
		}
	}

}
