/*
 * Turns header button actions into changes on the wall page: back navigation, switching to the
 * download tab, and toggling the download page in and out of editing.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;

class HeaderListener implements HeaderActions {
    final AdListPage owner;
    private final BackListener listener;

    HeaderListener(AdListPage contentPage, BackListener listener) {
        this.owner = contentPage;
        this.listener = listener;
    }

    @Override
    public void onBack() {
        // Back on the download page (index 1) returns to the featured page instead of leaving;
        // only on any other page is the outer BackListener told.
        if (owner.pager.getCurrentItem() == 1) {
            owner.pager.setCurrentItem(0);
        } else {
            listener.onBack();
        }
    }

    @Override
    public void onDownloadTab(View downloadButton) {
        owner.pager.setCurrentItem(1);
    }

    @Override
    public void onEditClick(View editButton) {
        // Edit swaps the header button to Finish and puts the download page into editing;
        // onFinishClick below reverses both steps.
        WallHeaderView header = (WallHeaderView) owner.findViewById(6);
        header.showFinish();
        owner.downloadPage.startEditing();
    }

    @Override
    public void onFinishClick(View finishButton) {
        WallHeaderView header = (WallHeaderView) owner.findViewById(6);
        header.showEdit();
        owner.downloadPage.stopEditing();
    }
}
