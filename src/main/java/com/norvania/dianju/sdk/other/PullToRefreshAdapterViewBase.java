/*
 * Adapts the pull-to-refresh layout to list views. The constructor moves the list into a
 * FrameLayout at the same child index so that an empty view can be stacked over it. The two
 * readiness checks tell the base class when a drag at the top or bottom should start a pull.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 可刷新View为 AbsListView 的下拉刷新布局: 列表放在一个 FrameLayout 里, 空提示View与列表叠放.
 */
public abstract class PullToRefreshAdapterViewBase extends PullToRefreshBase {

	private final FrameLayout refreshableViewHolder;
	private View emptyView;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
		View list = getRefreshableView();
		// Reusing the same index keeps the order of header, list and footer that the base class
		// built.
		int index = indexOfChild(list);
		removeViewAt(index);
		refreshableViewHolder = new FrameLayout(context);
		refreshableViewHolder.addView(list, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Zero height with weight 1 lets the holder fill whatever space the header and footer
		// leave, as the list did before.
		addView(refreshableViewHolder, index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/**
	 * 设置列表为空时显示的View; 它放在列表上方, 由列表控制显示与否
	 */
	public void setEmptyView(View newEmptyView) {
		// The old empty view is taken out first so that repeated calls don't pile up views in the
		// holder.
		if (emptyView != null)
			refreshableViewHolder.removeView(emptyView);
		if (newEmptyView != null)
			refreshableViewHolder.addView(newEmptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		View list = getRefreshableView();
		// Lists that implement EmptyViewSetter get the view through setEmptyViewInternal; any
		// other list must be an AdapterView for the cast below.
		if (list instanceof EmptyViewSetter)
			((EmptyViewSetter) list).setEmptyViewInternal(newEmptyView);
		else
			((AdapterView<?>) list).setEmptyView(newEmptyView);
		emptyView = newEmptyView;
	}

	/**
	 * 列表为空, 或第一项完全显示在顶部
	 */
	@Override
	protected boolean isReadyForPullDown() {
		AbsListView list = (AbsListView) getRefreshableView();
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty())
			return true;
		View first = list.getChildAt(0);
		// With paddingTop 8, a first row at top 8 allows the pull, while one at top 2 (partly
		// scrolled off) does not.
		return list.getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= list.getPaddingTop();
	}

	/**
	 * 最后一项完全显示在底部
	 */
	@Override
	protected boolean isReadyForPullUp() {
		AbsListView list = (AbsListView) getRefreshableView();
		int count = list.getCount();
		if (count == 0 || list.getLastVisiblePosition() < count - 1)
			return false;
		View last = list.getChildAt(list.getChildCount() - 1);
		// Comparing against the height minus the bottom padding requires the last row to be fully
		// visible, not only its position to be last.
		return last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
