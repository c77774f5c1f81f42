package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.view.View;

/**
 * 广告项的点击回调
 */
public interface AdActionCallback {

    /** A tap on the row itself. */
    void onItemClick(AdInfo ad);

    /** A tap on the row's action button. */
    void onActionClick(View v, Context context, AdInfo ad);
}
