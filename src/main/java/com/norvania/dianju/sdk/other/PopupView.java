/*
 * Draws the popup card of a full-screen ad: an icon, the app name, the version, an optional popup
 * title, a ViewSwitcher holding the ad image, and an optional download bar. All content is read
 * from the owner's adDetail. refresh redraws the visible image in place, while showNext draws into
 * the switcher's hidden child and then flips to it. The children are positioned by RelativeLayout
 * rules that point at sibling ids 102 to 110, so those ids must stay stable. Clicks on the
 * download button and on the image go to the owning FullScreenAdView, and bindContent adjusts the
 * owner's container padding whenever sections are hidden.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

class PopupView extends RelativeLayout {
    private ImageView iconView;
    ImageView downloadButton;

    /**
     * Its children are cast to ImageView in refresh and showNext, so the switcher supplied by the
     * owner's createSwitcher must hold image views.
     */
    ViewSwitcher switcher;
    private TextView titleView;
    private TextView versionView;
    private TextView popupTitleView;
    private RelativeLayout downloadLayout;
    /**
     * Supplies adDetail, the layout-param helpers and the switcher, and receives clicks from the
     * download button and the image.
     */
    final FullScreenAdView owner;

    PopupView(final FullScreenAdView owner, Context context) {
        super(context);
        this.owner = owner;

        initViews();
    }

    void refresh() {
        // Does nothing while the popup is hidden. It rebinds text and icon, then replaces the
        // current image only when an ad bitmap exists; otherwise the previous image stays.
        if (getVisibility() == View.VISIBLE) {
            bindContent();

            ImageView ad = (ImageView) switcher.getCurrentView();
            if (owner.adDetail.adBitmap != null) {
                Bitmap bm = BitmapUtil.process(owner.adDetail.adBitmap, BitmapUtil.DEFAULT_RADIUS);
                ad.setImageBitmap(bm);
            }
        }
    }

    void showNext() {
        // The image is loaded into the switcher's off-screen child before showNext, so the new
        // image is already in place when the transition runs.
        if (getVisibility() == View.VISIBLE) {
            bindContent();

            ImageView ad = (ImageView) switcher.getNextView();
            Bitmap bm = BitmapUtil.process(owner.adDetail.adBitmap, BitmapUtil.DEFAULT_RADIUS);
            ad.setImageBitmap(bm);

            switcher.showNext();
        }
    }

    private void bindContent() {
        // Height in dp of the sections hidden below, given back to the container as bottom padding
        int delta = 0;
        // Clears the three text views first, so that a field missing from this ad does not keep
        // the previous ad's text.
        titleView.setText("");
        versionView.setText("");
        popupTitleView.setText("");

        if (!TextUtils.isEmpty(owner.adDetail.appName)) {
            titleView.setText(owner.adDetail.appName);
        }

        if (!TextUtils.isEmpty(owner.adDetail.appVersion)) {
            // Prefixes the version with a fixed label string.
            versionView.setText(new StringBuilder("\u7248\u672c\uff1a").append(owner.adDetail.appVersion).toString());
        }

        // A missing popup title collapses its row and adds 28 dp to delta.
        if (!TextUtils.isEmpty(owner.adDetail.popupTitle)) {
            popupTitleView.setVisibility(View.VISIBLE);
            popupTitleView.setText(owner.adDetail.popupTitle);
        } else {
            popupTitleView.setVisibility(View.GONE);
            delta += 28;
        }

        // Falls back to the bundled default icon when no icon bitmap is loaded, so an earlier ad's
        // icon never lingers.
        if (owner.adDetail.iconBitmap != null) {
            Bitmap bm = BitmapUtil.process(owner.adDetail.iconBitmap, BitmapUtil.DEFAULT_RADIUS);
            iconView.setImageBitmap(bm);
        } else {
            Drawable icon = ResourceLoader.loadDrawable(getContext(), "dianju_icon_default.png");
            iconView.setImageDrawable(icon);
        }

        // Only actionType 1 shows the download bar; any other value hides it and adds 55 dp. For
        // example, no popup title plus actionType 2 gives 28 + 55 = 83, so the container gets 83
        // dp of bottom padding.
        if (1 == owner.adDetail.actionType.intValue()) {
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
            delta += 55;
        } 
        // Padding is set on every bind, so a later ad that shows both sections resets it to 0.
        owner.container.setPadding(0, 0, 0, DisplayUtils.dpToPx(getContext(), delta)); 
    }

    private void initViews() {
        // Id 100 and the owner's margin params are set on the popup itself; the background is an
        // asset image, and 8 dp of padding keeps the children off its edges.
        setId(100);
        setLayoutParams(owner.createMarginParams());
        setBackgroundDrawable(ResourceLoader.loadDrawable(getContext(), "dianju_fullscreen_main_bg.png"));
        int padding = DisplayUtils.dpToPx(getContext(), 8f);
        setPadding(padding, padding, padding, padding);

        addView(createIconLayout());
        titleView = createTitleView();
        addView(titleView);
        versionView = createVersionView();
        addView(versionView);
        popupTitleView = createPopupTitleView();
        addView(popupTitleView);
        downloadLayout = createDownloadLayout();
        addView(downloadLayout);
        switcher = createSwitcher();
        addView(switcher);
    }

    private RelativeLayout createIconLayout() {
        RelativeLayout iconLayout = new RelativeLayout(getContext());
        iconLayout.setId(102);
        // The icon box is 72 by 72 and the icon inside it is 62 by 62 and centred, which leaves a
        // border of (72 - 62) / 2 = 5 on each side where the box background shows.
        RelativeLayout.LayoutParams params = owner.createLayoutParams(72, 72);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconLayout.setLayoutParams(params);
        iconLayout.setGravity(Gravity.CENTER);
        iconLayout.setBackgroundDrawable(ResourceLoader.loadDrawable(getContext(), "dianju_fullscreen_icon_bg.png"));

        iconView = createIconView();
        iconLayout.addView(iconView);
        return iconLayout;
    }

    private ImageView createIconView() {
        ImageView iconView = new ImageView(getContext());
        iconView.setId(103);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params = owner.createLayoutParams(62, 62);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconView.setLayoutParams(params);
        return iconView;
    }

    private TextView createTitleView() {
        TextView textView = new TextView(getContext());
        // The title sits to the right of the icon box (102), 8 dp across and 5 dp down, on a
        // single line.
        textView.setId(104);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DisplayUtils.dpToPx(getContext(), 8f);
        params.topMargin = DisplayUtils.dpToPx(getContext(), 5f);
        params.addRule(RelativeLayout.RIGHT_OF, 102);
        textView.setLayoutParams(params);
        textView.setTextSize(19);
        textView.setTextColor(TextColors.titleColor());
        textView.setSingleLine();
        return textView;
    }

    private TextView createVersionView() {
        TextView textView = new TextView(getContext());
        // The version sits under the title, aligned to the title's left edge (104).
        textView.setId(105);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtils.dpToPx(getContext(), 5f);
        params.addRule(RelativeLayout.BELOW, 104);
        params.addRule(RelativeLayout.ALIGN_LEFT, 104);
        textView.setLayoutParams(params);
        textView.setTextSize(16);
        textView.setTextColor(TextColors.versionColor());
        textView.setSingleLine();
        return textView;
    }

    private TextView createPopupTitleView() {
        TextView textView = new TextView(getContext());
        // The popup title is placed below the icon box at the left edge, so its row spans beneath
        // both the icon and the text beside it.
        textView.setId(106);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtils.dpToPx(getContext(), 5f);
        params.addRule(RelativeLayout.BELOW, 102);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textView.setLayoutParams(params);
        textView.setTextSize(17);
        textView.setTextColor(TextColors.popupTitleColor());
        textView.setSingleLine();
        return textView;
    }

    private RelativeLayout createDownloadLayout() {
        RelativeLayout layout = new RelativeLayout(getContext());
        // The download bar is 50 dp tall, pinned to the bottom of the popup, with 5 dp of padding
        // around the button; bindContent hides it unless actionType is 1.
        layout.setId(109);
        int height = DisplayUtils.dpToPx(getContext(), 50f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.topMargin = DisplayUtils.dpToPx(getContext(), 5f);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dpToPx(getContext(), 5f);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundDrawable(ResourceLoader.loadDrawable(getContext(), "dianju_fullscreen_download_bg.png"));

        downloadButton = createDownloadButton();
        layout.addView(downloadButton);

        return layout;
    }

    private ImageView createDownloadButton() {
        // The button fills the bar, uses pressed and normal images from assets, and sends clicks
        // to the owner.
        ImageView button = new ImageView(getContext());
        button.setId(110);
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        button.setLayoutParams(params);

        button.setImageDrawable(StateDrawables.fromAssets(getContext(), "dianju_fullscreen_vertical_download_pressed.png", "dianju_fullscreen_vertical_download_normal.png"));

        button.setOnClickListener(owner);
        return button;
    }

    private ViewSwitcher createSwitcher() {
        // The switcher fills the space between the popup title (106) and the download bar (109);
        // taps on the image are also sent to the owner.
        ViewSwitcher switcher = owner.createSwitcher();
        switcher.setId(107);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = DisplayUtils.dpToPx(getContext(), 5f);
        params.addRule(RelativeLayout.ABOVE, 109);
        params.addRule(RelativeLayout.BELOW, 106);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        switcher.setLayoutParams(params);
        switcher.setOnClickListener(owner);
        return switcher;
    }
}
