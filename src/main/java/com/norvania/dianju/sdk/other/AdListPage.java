/*
 * Builds the ad wall screen: a fixed-height header on top and a two-page ViewPager below it, with
 * the featured ad list at index 0 and the download page at index 1. On construction it registers
 * with DownloadManager, so that loaded lists, state changes and removals are pushed into both
 * pages; onClosed unregisters it. The header gets id 6, which the pager's layout rule and the
 * header lookups in HeaderListener and PageChangeListener all depend on. reset sends an open
 * report and returns to page 0, and onClosed sends a close report with the elapsed time.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvania.dianju.sdk.DianJuActivity;

import java.util.LinkedList;
import java.util.List;

public class AdListPage extends RelativeLayout implements AdStateListener {

    private AdListFragment featuredPage;
    DownloadPage downloadPage;
    ViewPager pager;

    @Override
    public void onAdListsLoaded(List<AdInfo> addLists, List<AdInfo> removeLists) {
        DownloadAdapter adapter = downloadPage.getAdapter();
        adapter.setItemList(addLists, removeLists);
        downloadPage.refresh();
        adapter.notifyDataSetChanged();

        featuredPage.setItemList(addLists, removeLists);
        featuredPage.refresh();
    }

    @Override
    public void onRefresh() {
        downloadPage.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onAdStateChanged(AdInfo info) {
        downloadPage.addAd(info);
        featuredPage.addAd(info);
    }

    @Override
    public void onAdRemoved(AdInfo info) {
        featuredPage.removeAd(info);
    }

    /**
     * The header is added first because the pager's params place it BELOW id 6. The pager is built
     * before DownloadManager is touched, so downloadPage and featuredPage are already set when
     * callbacks start to arrive through addListener.
     */
    public AdListPage(Context ctx, final BackListener listener) {
        super(ctx);

        WallHeaderView header = createHeader(listener);
        RelativeLayout.LayoutParams headerParams = createHeaderParams(ctx);
        addView(header, headerParams);

        pager = createPager(ctx);
        addView(pager, createPagerParams());

        DownloadManager.getInstance().registerListener();
        DownloadManager.getInstance().loadAds(getContext());
        DownloadManager.getInstance().addListener(getContext(), this);
    }

    /**
     * The duration is the elapsed milliseconds since startTime, narrowed to int. For example,
     * opening at 1000 and closing at 4500 reports 3500.
     */
    private void reportClosed(long startTime) {
        ReportData data = new ReportData(EventType.WALL_CLOSED.code);
        long endTime = System.currentTimeMillis();
        int time = (int) (endTime - startTime);
        data.duration = time;
        ReportManager.getInstance().send(getContext(), data);
    }

    private void reportOpened() {
        ReportData data = new ReportData(EventType.WALL_OPEN.code);
        ReportManager.getInstance().send(getContext(), data);
    }

    private WallHeaderView createHeader(final BackListener listener) {
        WallHeaderView header = new WallHeaderView(getContext(), new HeaderListener(this, listener));
        // Id 6 is what createPagerParams and the findViewById lookups in HeaderListener and
        // PageChangeListener use to reach this header.
        header.setId(6);
        return header;
    }

    private RelativeLayout.LayoutParams createHeaderParams(Context ctx) {
        // The header is 55 dp tall, spans the full width and is pinned to the top.
        int height = DisplayUtils.dpToPx(ctx, 55f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return params;
    }

    /**
     * Page order matters: index 0 is the featured list and index 1 is the download page, and
     * HeaderListener and PageChangeListener test these positions directly.
     */
    private ViewPager createPager(Context ctx) {
        ViewPager pager = new ViewPager(ctx);
        pager.setOnPageChangeListener(createPageListener());
        pager.setId(10);
        List<View> pages = new LinkedList<View>();
        featuredPage = new AdListFragment(ctx, this);
        featuredPage.setId(7);
        pages.add(featuredPage);
        downloadPage = new DownloadPage(ctx);
        downloadPage.setId(8);
        pages.add(downloadPage);
        pager.setAdapter(new PageAdapter(pages));
        return pager;
    }

    private RelativeLayout.LayoutParams createPagerParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, 6);
        return params;
    }

    private ViewPager.OnPageChangeListener createPageListener() {
        return new PageChangeListener(this);
    }

    /**
     * Sends an open report and jumps back to the featured page each time the wall is shown again.
     */
    public void reset() {
        reportOpened();
        pager.setCurrentItem(0);
    }

    /**
     * Stops DownloadManager callbacks to this page, calls trimTo(20) on the shared ad cache, and
     * reports how long the wall was open, measured from openTime.
     */
    public void onClosed(long openTime) {
        DownloadManager.getInstance().removeListener(getContext(), this);
        AdCacheStore.getInstance().trimTo(20);
        reportClosed(openTime);
    }

    /**
     * Starts DianJuActivity with the action extra set to the detail value, and passes the ad's
     * appId and adId as extras.
     */
    public void openDetail(AdInfo info) {
        Intent intent = new Intent(getContext(), DianJuActivity.class);
        intent.putExtra("com.norvania.dianju.intent.action.key", "com.norvania.dianju.intent.action.detail");
        intent.putExtra("com.norvania.dianju.ad.key.app", info.appId);
        intent.putExtra("com.norvania.dianju.ad.key.ad", info.adId);

        Context ctx = getContext();
        ctx.startActivity(intent);
    }
}
