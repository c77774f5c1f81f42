/*
 * Click handler for the header's back button; it ignores the clicked view and calls
 * HeaderActions.onBack.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;

class LeftClickListener implements View.OnClickListener {
    final WallHeaderView header;
    private final HeaderActions actions;

    LeftClickListener(WallHeaderView contentHeader, HeaderActions actions) {
        this.header = contentHeader;
        this.actions = actions;
    }

    @Override
    public void onClick(View v) {
        actions.onBack();
    }
}
