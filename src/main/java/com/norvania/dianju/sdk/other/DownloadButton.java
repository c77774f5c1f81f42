/*
 * Download button whose label, clickability and background animation follow an ad's download
 * state. While downloading, FrameAnimator cycles three asset frames as the background, and reset
 * restores the initial download label.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Button;

/**
 * 下载按钮
 *
 */
public class DownloadButton extends Button {

    private FrameAnimator animator;

    public DownloadButton(Context context) {
        super(context);
        Drawable frame1 = ResourceLoader.loadDrawable(context, "dianju_detail_bar_progress_1.png");
        Drawable frame2 = ResourceLoader.loadDrawable(context, "dianju_detail_bar_progress_2.png");
        Drawable frame3 = ResourceLoader.loadDrawable(context, "dianju_detail_bar_progress_3.png");

        // The first frame is both the static background and the first animation frame; stop()
        // leaves whichever frame was drawn last.
        setBackgroundDrawable(frame1);

        animator = new FrameAnimator(this, frame1, frame2, frame3);

        setText("立即下载");
        setTextColor(Color.WHITE);
        setTextSize(18.f);
        setGravity(Gravity.CENTER);
    }

    /**
     * Maps ad.state to label, clickability and animation: 0 download, 1 paused, 2 downloading,
     * 3 install, 4 error toast, 5 open. Only state 2 animates.
     */
    public void updateState(AdInfo ad) {
        switch (ad.state) {
            case 0:
                setClickable(true);
                animator.stop();
                setText("立即下载");
                break;
            case 1:
                setClickable(false);
                animator.stop();
                // One decimal is printed, so 42.36 shows as 42.4%.
                setText(String.format("暂停中%1$.1f%%", ad.percentage));
                break;
            case 2:
                setClickable(false);
                setText(String.format("下载中%1$.1f%%", ad.percentage));
                animator.start();
                break;
            case 3:
                setClickable(true);
                animator.stop();
                setText("点击安装");
                break;
            case 4:
                setClickable(true);
                animator.stop();
                // A toast with the error message appears on every call in state 4, and the label
                // falls back to the bare percentage.
                AppUtils.showToast(getContext(),ad.errorMessage);
                setText(String.format("%1$.1f%%", ad.percentage));
                break;
            case 5:
                setClickable(true);
                animator.stop();
                setText("点击打开");
                break;
            // Unknown states only stop the animation; text and clickability stay as they were.
            default:
                animator.stop();
                break;
        }
    }

    /**
     * Gives the same result as state 0 without needing an AdInfo.
     */
    public void reset() {
        setText("立即下载");
        animator.stop();
        setClickable(true);
    }
}
