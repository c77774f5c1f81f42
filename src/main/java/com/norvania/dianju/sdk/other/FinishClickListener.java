/*
 * Click handler for the header's finish button; it forwards the clicked view to
 * HeaderActions.onFinishClick, which does the actual work.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final WallHeaderView header;
    private final HeaderActions actions;

    FinishClickListener(WallHeaderView contentHeader, HeaderActions actions) {
        this.header = contentHeader;
        this.actions = actions;
    }

    @Override
    public void onClick(View v) {
        actions.onFinishClick(v);
    }
}
