/*
 * Draws one frame per message for its FrameAnimator and schedules the next, ending the chain once
 * running is false.
 */
package com.norvania.dianju.sdk.other;

import android.os.Handler;
import android.os.Message;

class FrameHandler extends Handler {

    final FrameAnimator owner;

    FrameHandler(FrameAnimator frameAnimator) {
        this.owner = frameAnimator;
    }

    @Override
    public void handleMessage(Message msg) {
        if (owner.running) {
            // Wraps to 0 at the end, so three frames play as 0,1,2,0; at least one frame is
            // required.
            owner.frameIndex = owner.frameIndex < owner.frames.length ? owner.frameIndex : 0;
            owner.view.setBackgroundDrawable(owner.frames[owner.frameIndex]);
            owner.frameIndex += 1;
            owner.handler.sendMessageDelayed(owner.createMessage(owner.frameIndex), owner.frameInterval);
        }
    }
}
