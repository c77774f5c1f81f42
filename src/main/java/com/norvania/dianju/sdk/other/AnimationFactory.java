/*
 * Builds the full-screen ad's view animations: an entry that grows from 60 percent while fading
 * in, a pulse for the download button, and fades for swapping ad images. Every call returns a new
 * object, so callers can run them independently.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

/**
 * 全屏广告用到的动画
 */
public class AnimationFactory {

    /**
     * The full-screen page grows from the centre and fades in.
     */
    public static Animation createEntryAnimation() {
        AnimationSet set = new AnimationSet(true);
        // Pivots at half the view's width and height, so the page grows from its own centre;
        // AnimationSet(true) gives both parts one shared interpolator.
        set.addAnimation(new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(400);
        return set;
    }

    /**
     * Pulses the download button twice to draw the eye to it.
     */
    public static Animation createHintAnimation() {
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(150);
        // Three repeats in REVERSE mode give four 150 ms runs (grow, shrink, grow, shrink): two
        // pulses in 600 ms that end at normal size.
        pulse.setRepeatCount(3);
        pulse.setRepeatMode(Animation.REVERSE);
        return pulse;
    }

    /** The next ad image of a ViewSwitcher fades in. */
    public static Animation createInAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
    }

    /** The previous ad image of a ViewSwitcher fades out. */
    public static Animation createOutAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
    }
}
