/*
 * Builds two-state button backgrounds from a pressed and a normal drawable, either passed in or
 * loaded from assets.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 按下/普通两态的图片
 */
public class StateDrawables {

    /**
     * Both images are assets loaded with ResourceLoader.
     */
    public static StateListDrawable fromAssets(Context context, String pressedName, String normalName) {
        // A missing asset comes back from ResourceLoader as null and is passed on as it is.
        return create(ResourceLoader.loadDrawable(context, pressedName),
                ResourceLoader.loadDrawable(context, normalName));
    }

    /**
     * pressed while pressed, normal in every other state. A null drawable is left out.
     */
    public static StateListDrawable create(Drawable pressed, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
        // The empty state set matches every state, so it has to come after the pressed entry;
        // StateListDrawable uses the first match, and the reverse order would never show the
        // pressed image.
        drawable.addState(new int[0], normal);
        return drawable;
    }
}
