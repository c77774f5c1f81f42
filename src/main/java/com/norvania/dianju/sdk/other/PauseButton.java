/*
 * Bottom bar image button whose picture and clickability follow an AdInfo's state. State 2 shows
 * the pause images, state 1 the continue images, and every other state leaves an empty,
 * unclickable button. Both state drawables are built once here and reused.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class PauseButton extends ImageView {

    private Drawable pauseDrawable;
    private Drawable continueDrawable;

    public PauseButton(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        pauseDrawable = StateDrawables.fromAssets(context, "dianju_detail_bar_pause_normal.png",
                "dianju_detail_bar_pause_pressed.png");

        continueDrawable = StateDrawables.fromAssets(context, "dianju_detail_bar_continue_normal.png",
                "dianju_detail_bar_continue_pressed.png");

    }

    public void updateState(AdInfo ad) {
        // Only states 1 and 2 make the button clickable, matching the two branches in
        // PauseClickListener.
        switch (ad.state) {
            case 2:
                setImageDrawable(pauseDrawable);
                setClickable(true);
                break;
            case 1:
                setImageDrawable(continueDrawable);
                setClickable(true);
                break;
            default:
                setImageDrawable(null);
                setClickable(false);

                break;
        }

    }

    /**
     * Gives the same result as updateState with a state other than 1 or 2.
     */
    public void reset() {
        setImageDrawable(null);
        setClickable(false);

    }

}
