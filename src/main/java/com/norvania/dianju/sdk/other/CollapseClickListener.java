/*
 * Click handler for toggle 60: it calls showExpanded, which brings back the three-line intro and
 * toggle 58.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;

class CollapseClickListener implements View.OnClickListener {

    final AppDetailView detailView;

    CollapseClickListener(AppDetailView appDetailView) {
        this.detailView = appDetailView;
    }

    @Override
    public void onClick(View v) {
        detailView.showExpanded();
    }

}
