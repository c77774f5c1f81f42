/*
 * Preview panel holding one centered 200x300 dp image. The image shows a placeholder asset until
 * loadPicture passes a URL to ImageLoader. loadPicture finds the image again by its id 65.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

/**
 * 预览图片的视图
 *
 */
class PicturePreviewLayout extends RelativeLayout {

    public PicturePreviewLayout(Context context) {
        super(context);
        applyPadding(context);
        addView(createPictureView(context), createLayoutParams(context));
    }

    private void applyPadding(Context context) {
        int margin = DisplayUtils.dpToPx(context, 50f);
        int marginTop = DisplayUtils.dpToPx(context, 10f);
        setPadding(margin, marginTop, margin, 0);
    }

    /**
     * Static, so it needs only a Context; the id set here is the one loadPicture looks up.
     */
    public static View createPictureView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ScaleType.FIT_XY);
        imageView.setImageDrawable(ResourceLoader.loadDrawable(context, "dianju_picture_default.png"));
        imageView.setId(65);
        return imageView;
    }

    private LayoutParams createLayoutParams(Context context) {
        int width = DisplayUtils.dpToPx(context, 200f);
        int height = DisplayUtils.dpToPx(context, 300f);
        LayoutParams p = new LayoutParams(width, height);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        return p;
    }

    public void loadPicture(final String picUrl) {
        // Depends on the constructor having added the view from createPictureView, which carries
        // id 65.
        ImageView pictureView = (ImageView) findViewById(65);
        ImageLoader.getInstance().display(picUrl, pictureView,true);
    }
}
