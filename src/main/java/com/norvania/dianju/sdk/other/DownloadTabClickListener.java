/*
 * Adapts a View click to HeaderActions.onDownloadTab and passes the clicked view along. The header
 * field is stored, but onClick never reads it.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;

/**
 * Forwards clicks on the header's download button to actions.onDownloadTab.
 */
class DownloadTabClickListener implements View.OnClickListener {
    final WallHeaderView header;
    private final HeaderActions actions;

    DownloadTabClickListener(WallHeaderView contentHeader, HeaderActions actions) {
        this.header = contentHeader;
        this.actions = actions;
    }

    @Override
    public void onClick(View v) {
        actions.onDownloadTab(v);
    }
}
