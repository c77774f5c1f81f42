/*
 * Horizontal picture strip for an ad that moves exactly one item per swipe. bindPictures splits a
 * comma-separated URL list into the adapter and sizes an optional PageIndicator.
 * GallerySelectionListener then moves the highlighted dot on each selection change.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class BannerGallery extends Gallery{

    PageIndicator indicator;

    public BannerGallery(final Context context) {
        super(context);
        setOnItemSelectedListener(new GallerySelectionListener(this));
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event2, float velocityX, float velocityY) {
        // 每次滑动只翻一页
        int keyCode;
        // A rightward fling maps to a left key press, which is the previous item; velocity is
        // ignored, so a long swipe still moves one page.
        if (isMovingRight(event, event2)) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(keyCode, null);
        return true;
    }

    private boolean isMovingRight(MotionEvent event, MotionEvent event2) {
        if (event2.getX() > event.getX()) {
            return true;
        }
        return false;
    }

    private float downX = 0;
    private float downY = 0;

    // 纯竖直方向的移动不处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }

        if (action == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();

            // Only a move with exactly the press's x is dropped: down at (100,50) then (100,80)
            // returns false, while (101,80) still reaches the Gallery.
            if (x == downX && (y < downY || y > downY)) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }


    public void bindPictures(AdInfo detail) {
        // split drops trailing empty entries, so "a,b," gives two pictures; the indicator must be
        // set beforehand to get its dots.
        String[] paths = detail.appPictureUrls.split(",");
        if (indicator != null) {
            indicator.setIndicatorNumber(paths.length);
        }
        BannerGalleryAdapter adapter = new BannerGalleryAdapter(paths);
        setAdapter(adapter);
    }

    public void setIndicator(PageIndicator indicator) {
        this.indicator = indicator;
    }
}
