/*
 * Click handler for toggle 58: it calls showCollapsed, which swaps in the uncapped intro copy and
 * toggle 60.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;

class ExpandClickListener implements View.OnClickListener {

    final AppDetailView detailView;

    ExpandClickListener(AppDetailView appDetailView) {
        this.detailView = appDetailView;
    }

    @Override
    public void onClick(View v) {
        detailView.showCollapsed();
    }

}
