/*
 * Click handler for the header's edit button; it forwards the clicked view to
 * HeaderActions.onEditClick, which does the actual work.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;

class EditClickListener implements View.OnClickListener {
    final WallHeaderView header;
    private final HeaderActions actions;

    EditClickListener(WallHeaderView contentHeader, HeaderActions actions) {
        this.header = contentHeader;
        this.actions = actions;
    }

    @Override
    public void onClick(View v) {
        actions.onEditClick(v);
    }
}
