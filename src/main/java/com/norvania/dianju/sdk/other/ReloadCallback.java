/*
 * Handles the reply to a full reload for AdListFragment. On a non-empty reply the adapter is
 * cleared and refilled with pinnedAds, then recentAds, then the server's ads minus any already in
 * those two lists.
 */
package com.norvania.dianju.sdk.other;

import java.util.List;

/**
 *  刷新回调
 */
class ReloadCallback extends ApiCallback<AdListResponse> {

	final AdListFragment owner;

	/**
	 * 构造器
	 * 
	 * @param owner
	 *            AdListFragment实例
	 */
	ReloadCallback(AdListFragment owner) {
		this.owner = owner;
	}

	/**
	 * 处理Exception
	 * 
	 * @param e
	 *            异常对象
	 */
	@Override
	public void onException(Exception e) {
		this.owner.handleException(e);
	}

	/**
	 * 刷新完成后执行
	 * 
	 * @param result
	 *            服务器广告数据
	 * @param requestInfo
	 *            请求相关信息
	 * @param errorInfo
	 *            错误相关信息
	 */
	@Override
	public void onError(AdListResponse result, RequestInfo requestInfo,
			ErrorInfo errorInfo) {
		this.owner.showMessage("服务器繁忙，请稍后重试..");
		this.owner.getRefreshView().onRefreshComplete();
	}

	/**
	 * 刷新完成后执行
	 * 
	 * @param result
	 *            服务器广告数据
	 * @param requestInfo
	 *            请求相关信息
	 * @param state
	 *            状态
	 */
	@Override
	public void onSuccess(AdListResponse result, RequestInfo requestInfo,
			Object state) {
		if (result != null) {
			List<AdInfo> data = result.ads;
			if ((data != null) && (data.size() > 0)) {
				this.owner
						.handleFirstAd(data.get(0));
				// Both removals come before the refill so that no ad is listed twice; the order of
				// the addAds calls sets the order on screen, with pinned ads first.
				data.removeAll(this.owner.recentAds);
				data.removeAll(this.owner.pinnedAds);
				this.owner.adapter.clearAds();
				this.owner.adapter
						.addAds(this.owner.pinnedAds);
				this.owner.adapter
						.addAds(this.owner.recentAds);
				this.owner.adapter.addAds(data);
				this.owner.adapter.notifyDataSetChanged();
				AdCacheStore.getInstance().cacheAds(data);
			} else if (this.owner.adapter.getCount() <= 0) {
				this.owner
						.showMessage("哇~你真是玩机达人，\n全部应用都被你收录了！");
			}
		} else {
			this.owner.showMessage("服务器繁忙，请稍后重试.");
		}
		// Runs after every non-null and null reply alike, as onError does, so the refresh
		// indicator stops.
		this.owner.getRefreshView().onRefreshComplete();
	}

}
