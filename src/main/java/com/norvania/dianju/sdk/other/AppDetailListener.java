/*
 * Keeps the detail view in step with DownloadManager events for the bound app. A state change
 * whose download URL matches copies the state and repaints the three bottom bar buttons. Removing
 * an equal ad zeroes the state without repainting, and the other two events are ignored.
 */
package com.norvania.dianju.sdk.other;

import android.text.TextUtils;

import java.util.List;

class AppDetailListener implements AdStateListener {

    final AppDetailView detailView;

    AppDetailListener(AppDetailView appDetailView) {
        this.detailView = appDetailView;
    }

    @Override
    public void onAdStateChanged(AdInfo ad) {
        // TextUtils.equals treats two null URLs as equal. Only state is copied here, not
        // percentage.
        if (detailView.app != null &&
                TextUtils.equals(ad.appDownloadUrl, detailView.app.appDownloadUrl)) {
            detailView.app.state = ad.state;
            detailView.downloadButton.updateState(ad);
            ((ActionButton) detailView.findViewById(68)).updateState(ad);
            ((PauseButton) detailView.findViewById(67)).updateState(ad);
        }
    }

    @Override
    public void onAdRemoved(AdInfo ad) {
        if (ad.equals(detailView.app)) {
            detailView.app.state = 0;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onAdListsLoaded(List<AdInfo> records, List<AdInfo> installed) {

    }

}
