/*
 * Click handler for the bottom bar's right-hand button (id 68): it removes the app's download
 * through DownloadManager, then clears the detail view's progress and buttons.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final AppDetailView detailView;

    ActionClickListener(AppDetailView appDetailView) {
        this.detailView = appDetailView;
    }

    @Override
    public void onClick(View v) {
        DownloadManager.getInstance()
                .removeDownload(detailView.getContext(), detailView.app);
        detailView.resetState();
    }

}
