/*
 * Cycles a view's background through drawables every frameInterval ms. Messages go to a
 * FrameHandler, which draws a frame and reposts itself while running is true. stop clears the flag
 * and any pending messages.
 */
package com.norvania.dianju.sdk.other;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 动画帧播放器
 *
 */
public class FrameAnimator {

    View view;

    Drawable[] frames;

    /**
     * Kept across stop, so start resumes from the frame after the last one drawn.
     */
    int frameIndex;

    long frameInterval = 100;

    boolean running;

    Handler handler = new FrameHandler(this);

    public FrameAnimator(View view, Drawable... drawables) {
        this.view = view;
        this.frames = drawables;
    }

    public void start() {
        if (!running) {
            running = true;
            // The running guard and this removal keep only one message chain alive.
            handler.removeMessages(0);
            handler.sendMessage(createMessage(frameIndex));
        }
    }

    final Message createMessage(int index) {
        Message message = new Message();
        message.what = 0;
        message.arg1 = index;
        return message;
    }

    public void stop() {
        running = false;
        handler.removeMessages(0);
    }
}
