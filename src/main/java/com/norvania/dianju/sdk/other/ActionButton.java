/*
 * Bottom-bar image button that shows the delete image and accepts clicks only while the ad's
 * download state is between 1 and 4; in every other state it is blank and unclickable.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Bottom-bar delete button: shown and clickable while a download record exists.
 */
public class ActionButton extends ImageView {

    private Drawable deleteDrawable;

    public ActionButton(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        // Built once from two asset images and reused on every updateState.
        deleteDrawable = StateDrawables.fromAssets(context, "dianju_detail_bar_delete_pressed.png",
                "dianju_detail_bar_delete_normal.png");
    }

    /**
     * States 1 to 4 (paused, downloading, downloaded, failed) show the delete image; any other
     * state hides it and turns clicks off, as ActionClickListener removes the download.
     */
    public void updateState(AdInfo ad) {
        // For example, state 0 (not downloaded) or 5 (installed) falls to reset.
        if (ad.state >= 1 && ad.state <= 4) {
            setImageDrawable(deleteDrawable);
            setClickable(true);
        } else {
            reset();
        }
    }

    public void reset() {
        setImageDrawable(null);
        setClickable(false);
    }
}
