/*
 * Actions triggered by the wall header's buttons, one method per button, implemented by
 * HeaderListener.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;

public interface HeaderActions {
    void onBack();

    void onDownloadTab(View downloadButton);

    void onEditClick(View editButton);

    void onFinishClick(View finishButton);
}
