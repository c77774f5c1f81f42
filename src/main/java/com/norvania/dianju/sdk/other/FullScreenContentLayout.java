/*
 * Ad panel used when not on Wi-Fi. A two-child image switcher shows the current ad picture after
 * BitmapUtil rounding, and a download image sits at its bottom-right for actionType 1 ads. The
 * current ad, the container and layout helpers come from the owning FullScreenAdView, which also
 * receives clicks on both children.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

class FullScreenContentLayout extends RelativeLayout {

    /**
     * Shared with FullScreenAdView.onClick, which sends it to the download handler.
     */
    final static int ID_DOWNLOAD_BTN_HORIZONTAL = 111;

    final FullScreenAdView owner;

    ViewSwitcher imageSwitcher;

    ImageView downloadButton;

    FullScreenContentLayout(FullScreenAdView owner, Context context) {
        super(context);
        this.owner = owner;
        initViews();
    }

    private void initViews() {
        setId(101);
        LayoutParams lp = owner.createMarginParams();
        setLayoutParams(lp);

        // 设置背景
        setBackgroundDrawable(ResourceLoader.loadDrawable(getContext(), "dianju_fullscreen_main_bg_horizontal.png"));

        // 设置图片显示和下载按钮的距离
        int padding = DisplayUtils.dpToPx(getContext(), 5);
        // Five dp of padding keeps the picture and the download button off the panel's background
        // edge.
        setPadding(padding, padding, padding, padding);

        // 添加图片显示的控件
        imageSwitcher = createSwitcher();
        addView(imageSwitcher);

        downloadButton = createDownloadButton();
        addView(downloadButton);

    }

    void showAd() {
        // Sets the current image with no animation, and only while visible; a missing bitmap
        // leaves the old picture in place.
        if (VISIBLE == getVisibility()) {
            updateDownloadButton();
            ImageView child = (ImageView) imageSwitcher.getCurrentView();
            if (owner.adDetail.adBitmap != null) {
                Bitmap bitmap = BitmapUtil.process(owner.adDetail.adBitmap, BitmapUtil.DEFAULT_RADIUS);
                child.setImageBitmap(bitmap);
            }
        }
    }

    private void updateDownloadButton(){
        // Clears the owner's container padding on every update.
        owner.container.setPadding(0, 0, 0, 0);
        if (1 == owner.adDetail.actionType.intValue()) {
            downloadButton.setVisibility(VISIBLE);
        } else {
            downloadButton.setVisibility(GONE);
        }
    }

    void showNextAd() {
        if (VISIBLE == getVisibility()) {
           updateDownloadButton();
            // The hidden child gets the new picture before showNext animates it in;
            // AdRequestCallback calls onAdDisplayed only once adBitmap is non-null.
            ImageView childView = (ImageView) imageSwitcher.getNextView();
            Bitmap bitmap = BitmapUtil.process(owner.adDetail.adBitmap, BitmapUtil.DEFAULT_RADIUS);
            childView.setImageBitmap(bitmap);
            imageSwitcher.showNext();
        }
    }

    private ViewSwitcher createSwitcher() {
        ViewSwitcher switcher = owner.createSwitcher();
        switcher.setId(108);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        switcher.setLayoutParams(lp);
        // Taps on the picture reach the owner as id 108.
        switcher.setOnClickListener(owner);
        return switcher;
    }

    private ImageView createDownloadButton() {
        ImageView downloadView = new ImageView(getContext());

        downloadView.setId(ID_DOWNLOAD_BTN_HORIZONTAL);
        downloadView.setScaleType(ScaleType.FIT_XY);
        // 111x78 dp, and added after the switcher, so it is drawn over the picture's bottom-right
        // corner.
        LayoutParams lp = owner.createLayoutParams(111, 78);

        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        downloadView.setLayoutParams(lp);

        Drawable back = StateDrawables.fromAssets(getContext(), "dianju_fullscreen_horizontal_download_pressed.png",
                "dianju_fullscreen_horizontal_download_normal.png");
        downloadView.setImageDrawable(back);
        downloadView.setOnClickListener(owner);
        return downloadView;
    }

}
