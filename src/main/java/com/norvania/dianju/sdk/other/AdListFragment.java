/*
 * Shows the wall's ads with pull-down reload and pull-up paging, and keeps download records that
 * are not installed pinned in their rows. Requests go through AdRequestManager with ReloadCallback
 * or RefreshCallback, which fill the adapter through the package fields and call handleFirstAd to
 * advance page. DownloadManager events arrive through setItemList, addAd and removeAd. The
 * constructor starts the first load at once.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 精品推荐页: the wall ads in a list that reloads page 1 on pull-down and adds the next page on
 * pull-up. ReloadCallback and RefreshCallback fill it through the package fields.
 */
public class AdListFragment extends LinearLayout implements DualRefreshListener {

    final AdListPage controller;
    final DownloadAdapter adapter;
    /** The ads listed when a request was sent; empty for a reload. */
    List<AdInfo> recentAds = new ArrayList<AdInfo>();
    /** Download records not installed; a reload lists them first. */
    final List<AdInfo> pinnedAds = new ArrayList<AdInfo>();

    private final PullToRefreshListView refreshView;
    /** The last page loaded, and the page the request under way asks for. */
    private int page;
    private int requestedPage;

    public AdListFragment(Context context, AdListPage controller) {
        super(context);
        this.controller = controller;
        setOrientation(VERTICAL);
        // Every row the adapter creates gets this one AdActionHandler, built on this fragment.
        adapter = new DownloadAdapter(new AdActionHandler(this));
        refreshView = new PullToRefreshListView(context);
        refreshView.setMode(PullMode.BOTH);
        refreshView.setOnRefreshListener(this);
        ((ListView) refreshView.getRefreshableView()).setAdapter(adapter);
        addView(refreshView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs during construction, so the wall asks for page 1 before any pull; page stays 0
        // until handleFirstAd accepts an answer.
        onPullDownRefresh();
    }

    /**
     * Reloads page 1.
     */
    @Override
    public void onPullDownRefresh() {
        // Emptied so that handleFirstAd accepts any first ad of the reload answer, which sets page
        // to 1.
        recentAds.clear();
        requestedPage = 1;
        AdRequestManager.getInstance().requestWallAd(getContext(), 0, 1, new ReloadCallback(this));
    }

    /**
     * Asks for the page after the last one loaded.
     */
    @Override
    public void onPullUpRefresh() {
        // Takes a copy of the rows listed now. Example: with page 2 loaded, this pull asks for
        // page 3; if that answer's first ad is already listed, page stays 2 and the next pull asks
        // for 3 again.
        recentAds = new ArrayList<AdInfo>(adapter.ads);
        requestedPage = page + 1;
        AdRequestManager.getInstance().requestWallAd(getContext(), 0, requestedPage, new RefreshCallback(this));
    }

    /**
     * The download records were loaded: those not installed are pinned and shown in their rows,
     * installed apps leave the list.
     */
    public void setItemList(List<AdInfo> records, List<AdInfo> installed) {
        // Example: records A, B and C with B installed pin A and C, put them into their rows, and
        // drop B's row. All matching goes by adId.
        pinnedAds.clear();
        pinnedAds.addAll(records);
        pinnedAds.removeAll(installed);
        for (AdInfo record : pinnedAds)
            adapter.replaceAd(record);
        adapter.ads.removeAll(installed);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * A download record changed: the row holding that ad shows it, and the record is pinned while
     * it is not installed.
     */
    public void addAd(AdInfo ad) {
        // Redraws only when a row holds this ad; the pinned list is updated either way.
        if (adapter.replaceAd(ad))
            adapter.notifyDataSetChanged();
        // Removed first so an ad is never pinned twice; a record at state 5 stays out.
        pinnedAds.remove(ad);
        if (ad.state != 5)
            pinnedAds.add(ad);
    }

    /**
     * A download record was removed: it leaves the pinned ads, and its row shows it as not downloaded.
     */
    public void removeAd(AdInfo ad) {
        // The row, if any, takes the record that removeDownload has already reset to state 0.
        pinnedAds.remove(ad);
        if (adapter.replaceAd(ad))
            adapter.notifyDataSetChanged();
    }

    public void showMessage(String message) {
        AppUtils.showToast(getContext(), message);
    }

    public void handleException(Exception e) {
        showMessage("网络连接失败，请稍后重试");
        // Ends the pull animation so the list can be pulled again; page is unchanged, so a failed
        // pull-up asks for the same page next time.
        refreshView.onRefreshComplete();
    }

    /**
     * Takes the first ad of an answer: the requested page counts as loaded only when that ad is not
     * listed yet, so a page the server repeats is asked for again next time.
     */
    void handleFirstAd(AdInfo first) {
        // contains compares adId, so the same ad sent again in a new object still counts as
        // already listed.
        if (!recentAds.contains(first))
            page = requestedPage;
    }

    public PullToRefreshListView getRefreshView() {
        return refreshView;
    }
}
