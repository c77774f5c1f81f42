/*
 * Button with a pressed and normal asset background whose text follows an ad's download state.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;

public class StateButton extends Button {

    public StateButton(Context context) {
        super(context);

        setTextSize(13);
        setGravity(Gravity.CENTER);
        setTextColor(ButtonTextColors.textColor());

        Drawable normalDrawable = ResourceLoader.loadDrawable(context, "dianju_common_button_normal.png");
        Drawable pressedDrawable = ResourceLoader.loadDrawable(context, "dianju_common_button_pressed.png");
        Drawable drawable = StateDrawables.create(pressedDrawable, normalDrawable);
        setBackgroundDrawable(drawable);
    }

    public void updateState(AdInfo ad) {
        // Maps the ad's state to a DownloadState and sets its label only when the current text
        // differs, which avoids a redundant setText on repeated updates.
        DownloadState state = DownloadState.fromState(ad.state);

        if (!TextUtils.equals(getText(), state.label)) {
            setText(state.label);
        }
    }
}
