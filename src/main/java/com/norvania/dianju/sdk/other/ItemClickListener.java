/*
 * Forwards a tap on an ad row to the row's callback as onItemClick, with the ad last bound to that
 * row.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;

/**
 * 广告点击事件
 *
 */
class ItemClickListener implements View.OnClickListener {

	final AdItemView item;

	/**
	 * 构造器
	 */
	ItemClickListener(AdItemView item) {
		this.item = item;
	}
	

	/**
	 * 回调
	 * @param v 点击View实例
	 */
	@Override
	public void onClick(View v) {
		this.item.actionListener.onItemClick(this.item.appInfo);
	}
}
