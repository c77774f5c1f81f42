/*
 * Handles taps on the bottom bar's middle button by branching on the bound app's state. State 5
 * launches the package, 3 installs, 0 and 4 start a download, and any other state is ignored.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {

    final AppDetailView detailView;

    DownloadClickListener(AppDetailView appDetailView) {
        this.detailView = appDetailView;
    }

    @Override
    public void onClick(View v) {
        // Needs detailView.app to be non-null. The button is visible only after a bind has found
        // app set.
        switch (detailView.app.state) {
            case 5:
                try {
                    AppUtils.launchApp(detailView.getContext(), detailView.app.appPackageName);
                } catch (Exception e) {
                    // When the launch fails, the state falls back to 3 if the downloaded file
                    // remains, else 0. The new state is then pushed through
                    // DownloadManager.updateState.
                    AppUtils.showToast(detailView.getContext(), "已经被你卸载了哦");
                    if (DownloadManager.getInstance().hasDownloadedFile(detailView.app)) {
                        detailView.app.state = 3;
                    } else {
                        detailView.app.state = 0;
                    }
                    DownloadManager.getInstance().updateState(detailView.app);
                }

                break;

            case 3:
                DownloadManager.getInstance().install(detailView.getContext(), detailView.app);
                break;

            case 0:

                detailView.startDownload(detailView.app);
                break;

            case 4:
                detailView.startDownload(detailView.app);
                break;

            default:
                break;
        }
    }

}
