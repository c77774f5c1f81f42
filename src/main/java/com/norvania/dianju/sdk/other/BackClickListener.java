/*
 * Click handler for the header's back image. It delegates to AppDetailView.onBackPressed, which
 * finishes the hosting Activity when there is one.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    private final AppDetailView detailView;

    BackClickListener(AppDetailView appDetailView) {
        this.detailView = appDetailView;
    }

    @Override
    public void onClick(View v) {
        detailView.onBackPressed();

    }

}
