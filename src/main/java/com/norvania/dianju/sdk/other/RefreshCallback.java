/*
 * Handles the reply to a request for more ads for AdListFragment. New ads are appended after those
 * already listed, with any found in recentAds left out and the rest cached. Both success and error
 * tell the refresh view that the refresh is complete.
 */
package com.norvania.dianju.sdk.other;

import java.util.List;

/**
 * 刷新回调
 * 
 */
class RefreshCallback extends ApiCallback<AdListResponse> {

	final AdListFragment owner;

	/**
	 * 构造器
	 * 
	 * @param owner
	 *            AdListFragment实例
	 */
	RefreshCallback(AdListFragment owner) {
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
	 *            请求信息
	 * @param errorInfo
	 *            错误信息
	 */
	@Override
	public void onError(AdListResponse result, RequestInfo requestInfo,
			ErrorInfo errorInfo) {
		this.owner.getRefreshView().onRefreshComplete();
	}

	/**
	 * 刷新完成后执行
	 * 
	 * @param result
	 *            服务器广告数据
	 * @param requestInfo
	 *            请求信息
	 * @param state
	 *            状态
	 */
	@Override
	public void onSuccess(AdListResponse result, RequestInfo requestInfo,
			Object state) {
		if (result != null) {
			List<AdInfo> data = result.ads;
			// The count from before the append; comparing it afterwards shows 'no more' both when
			// the server sent nothing and when every ad it sent was already in recentAds.
			int count = this.owner.adapter.getCount();
			if ((data != null) && (data.size() > 0)) {
				this.owner
						.handleFirstAd(data.get(0));
				// removeAll relies on AdInfo.equals and changes the reply's own list, after
				// handleFirstAd has already received its first ad.
				data.removeAll(this.owner.recentAds);
				this.owner.adapter
						.addAds(data);
				this.owner.adapter.notifyDataSetChanged();
				AdCacheStore.getInstance().cacheAds(data);
			}
			int added = this.owner.adapter.getCount() - count;
			if (added <= 0)
				this.owner.showMessage("没有更多了哦");
		} else {
			this.owner.showMessage("服务器繁忙，请稍后重试");
		}
		this.owner.getRefreshView().onRefreshComplete();
	}

}
