/*
 * Handles taps on the left bottom bar button, in line with PauseButton's images. State 2 pauses
 * the download, state 1 calls beginDownload again, and other states do nothing.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;

class PauseClickListener implements View.OnClickListener {

    final AppDetailView detailView;

    PauseClickListener(AppDetailView appDetailView) {
        this.detailView = appDetailView;
    }

    @Override
    public void onClick(View view) {
        // The state is read at tap time, so detailView.app must already be bound.
        switch (detailView.app.state) {
            case 2:
                DownloadManager.getInstance().pauseDownload(detailView.getContext(), detailView.app);
                break;

            case 1:
                DownloadManager.getInstance()
                        .beginDownload(detailView.app, detailView.getContext());
                break;

            default:
                break;
        }

    }

}
