package com.norvania.dianju.sdk.other;

import android.view.View;

/**
 * 广告项按钮点击事件
 *
 */
class ItemButtonClickListener implements View.OnClickListener {

	final AdItemView item;

	/**
	 * 构造器
	 * @param item 广告项
	 */
	ItemButtonClickListener(AdItemView item) {
		this.item = item;
	}
	
	/**
	 * 回调
	 * @param v 按钮View实例
	 */
	@Override
	public void onClick(View v) {
		// Passes the button's own context and whichever ad the item has bound when the click
		// happens.
		this.item.actionListener.onActionClick(v, v.getContext(),
				this.item.appInfo);
	}
}
