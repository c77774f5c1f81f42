/*
 * Binds a list of AdInfo to AdItemView rows and rebinds a row on every getView. Callers change ads
 * through addAds, setItemList, replaceAd and removeAd and then call notifyDataSetChanged
 * themselves; none of these methods notifies. Every lookup goes by AdInfo equality, which compares
 * adId.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告列表适配器: AdItemView rows over a list of ads. Used by the featured list and the download page.
 */
public class DownloadAdapter extends BaseAdapter {

    /** The listed ads, in row order. */
    final List<AdInfo> ads = new ArrayList<AdInfo>();

    /** While set, every row's button reads 删除 (the download page's edit mode). */
    boolean editing;

    private final AdActionCallback callback;

    /**
     * @param callback
     *            given to every row it creates
     */
    public DownloadAdapter(AdActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds the ads whose app is not installed (its download record at state 5).
     */
    public void addAds(List<AdInfo> list) {
        for (AdInfo ad : list) {
            // Looks up by package name, so an ad is skipped whenever any record for its package is
            // at state 5; an ad with no record is always listed.
            AdInfo record = DownloadManager.getInstance().findHistoryAdByPackage(ad.appPackageName);
            if (record == null || record.state != 5)
                ads.add(ad);
        }
    }

    public void clearAds() {
        ads.clear();
    }

    /**
     * Shows the download records. installed is not used here: the records carry their own state.
     */
    public void setItemList(List<AdInfo> records, List<AdInfo> installed) {
        // Replaces the whole list with the records, in their stored order.
        ads.clear();
        ads.addAll(records);
    }

    /**
     * Puts ad in place of the listed ad with the same id.
     * 
     * @return false when no such ad is listed
     */
    boolean replaceAd(AdInfo ad) {
        int index = ads.indexOf(ad);
        if (index < 0)
            return false;
        // Only the first match is replaced; if the same adId is listed twice, the later row keeps
        // the old object.
        ads.set(index, ad);
        return true;
    }

    boolean removeAd(AdInfo ad) {
        // Removes only the first ad with the same adId and returns false when none is listed.
        return ads.remove(ad);
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object getItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows come only from this adapter, so a recycled view is always an AdItemView, and
        // bindData fills it again completely.
        AdItemView row = (AdItemView) convertView;
        if (row == null)
            row = new AdItemView(parent.getContext(), callback);
        row.bindData(ads.get(position));
        // The row's action button has id 5; bindData puts its state label back after editing.
        if (editing)
            ((Button) row.findViewById(5)).setText("删除");
        return row;
    }
}
