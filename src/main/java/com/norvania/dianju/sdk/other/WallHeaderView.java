/*
 * Builds the wall's title bar: a centred ViewSwitcher with two titles, a back button at the left,
 * and download, edit and finish buttons that share the same spot at the right edge. The buttons
 * and the switcher are found again by id (12 download, 32 edit, 33 finish, 20 switcher), and the
 * show methods toggle their visibility. Each click goes through a small listener object that
 * forwards to HeaderActions. The switcher moves between the featured title (id 21) and the
 * download title (id 22) with a vertical slide.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class WallHeaderView extends RelativeLayout {

    public WallHeaderView(Context context, HeaderActions listener) {
        super(context);

        // All content lives in one inner layout that is centred inside this view.
        RelativeLayout layout = createHeaderLayout(listener, context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(layout, params);
    }

    private RelativeLayout createHeaderLayout(final HeaderActions listener, Context context) {
        RelativeLayout headerLayout = new RelativeLayout(getContext());
        // 8 dp of horizontal and 10 dp of vertical padding surround the header content.
        headerLayout.setPadding(DisplayUtils.dpToPx(context, 8f), DisplayUtils.dpToPx(context, 10f), DisplayUtils.dpToPx(context, 8f), DisplayUtils.dpToPx(context, 10f));
        headerLayout.setBackgroundDrawable(ResourceLoader.loadDrawable(context, "dianju_header_back.png"));

        View switcher = createTitleSwitcher(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        headerLayout.addView(switcher, params);

        View leftButton = createLeftButton(listener, context);
        headerLayout.addView(leftButton, createLeftParams());

        View finishButton = createFinishButton(listener, context);
        headerLayout.addView(finishButton, createFinishParams());

        View editButton = createEditButton(listener, context);
        headerLayout.addView(editButton, createEditParams());

        // Children added later are drawn on top, so the download button, added last, covers edit
        // and finish at the shared right-edge spot while it is visible.
        View downloadButton = createDownloadButton(listener, context);
        headerLayout.addView(downloadButton, createDownloadParams());

        return headerLayout;
    }

    private View createTitleSwitcher(Context context) {
        // The featured title is added first, so the switcher starts on id 21; switchTo compares
        // against these ids to tell which title is showing.
        ViewSwitcher switcher = new ViewSwitcher(context);
        switcher.setId(20);
        int featuredId = 21;
        int downloadId = 22;
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        v.setId(featuredId);
        v.setText("精品推荐");
        v.setTextColor(Color.WHITE);
        v.setTextSize(22);
        switcher.addView(v, p);

        v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        v.setText("下载管理");
        v.setId(downloadId);
        v.setTextColor(Color.WHITE);
        v.setTextSize(22);
        switcher.addView(v, p);

        // The incoming title slides down from one parent height above, and the outgoing title
        // slides down and out below, each over 1500 ms.
        TranslateAnimation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0);
        inAnim.setDuration(1500);
        switcher.setInAnimation(inAnim);
        TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
        outAnim.setDuration(1500);
        switcher.setOutAnimation(outAnim);

        return switcher;
    }

    /**
     * Back button whose click reaches HeaderActions.onBack through LeftClickListener.
     */
    private View createLeftButton(final HeaderActions listener, Context context) {
        ImageView button = new ImageView(context);
        button.setId(13);
        StateListDrawable drawable = StateDrawables.fromAssets(context, "dianju_wall_header_left_back_pressed.png", "dianju_wall_header_left_back_normal.png");
        button.setImageDrawable(drawable);
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setOnClickListener(new LeftClickListener(this, listener));
        return button;
    }

    private RelativeLayout.LayoutParams createLeftParams() {
        // The back button is 58 by 35 dp, vertically centred at the left edge.
        int width = DisplayUtils.dpToPx(getContext(), 58f);
        int height = DisplayUtils.dpToPx(getContext(), 35f);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, height);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        return imageParams;
    }

    /**
     * Its click goes through DownloadTabClickListener together with the header actions.
     */
    private View createDownloadButton(final HeaderActions listener, Context context) {
        StateListDrawable drawable = StateDrawables.fromAssets(context, "dianju_wall_header_right_download_manage_pressed.png", "dianju_wall_header_right_download_manage_normal.png"); 
        ImageView button = new ImageView(context);
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setImageDrawable(drawable);
        button.setId(12);
        button.setOnClickListener(new DownloadTabClickListener(this, listener));
        return button;
    }

    private RelativeLayout.LayoutParams createDownloadParams() {
        // The download button is 70 by 35 dp at the right edge, wider than the 58 dp edit and
        // finish buttons that sit at the same edge.
        int width = DisplayUtils.dpToPx(getContext(), 70f);
        int height = DisplayUtils.dpToPx(getContext(), 35f);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, height);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        return imageParams;
    }

    /**
     * Edit button with id 32; showEdit and showFinish toggle it against the finish button.
     */
    private View createEditButton(final HeaderActions listener, Context context) {
        StateListDrawable drawable = StateDrawables.fromAssets(context, "dianju_wall_header_right_edit_pressed.png", "dianju_wall_header_right_edit_normal.png");
        ImageView button = new ImageView(context);
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setImageDrawable(drawable);
        button.setId(32);
        button.setOnClickListener(new EditClickListener(this, listener));
        return button;
    }

    private RelativeLayout.LayoutParams createEditParams() {
        int width = DisplayUtils.dpToPx(getContext(), 58f);
        int height = DisplayUtils.dpToPx(getContext(), 35f);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, height);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        return imageParams;
    }

    /**
     * Finish button with id 33; it occupies the same right-edge spot as edit.
     */
    private View createFinishButton(final HeaderActions listener, Context context) {
        StateListDrawable drawable = StateDrawables.fromAssets(context, "dianju_wall_header_right_finish_pressed.png", "dianju_wall_header_right_finish_normal.png");
        ImageView button = new ImageView(context);
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setImageDrawable(drawable);
        button.setId(33);
        button.setOnClickListener(new FinishClickListener(this, listener));
        return button;
    }

    private RelativeLayout.LayoutParams createFinishParams() {
        int width = DisplayUtils.dpToPx(getContext(), 58f);
        int height = DisplayUtils.dpToPx(getContext(), 35f);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, height);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        return imageParams;
    }

    public void showFeatured() {
        // Switches the title to featured and makes the download button visible again above edit
        // and finish.
        switchTo(21);

        View downloadBtn = findViewById(12);
        downloadBtn.setVisibility(View.VISIBLE);
    }

    public void showDownload() {
        // Hides the download button, which exposes edit or finish in the same spot, before
        // switching to the download title.
        View downloadBtn = findViewById(12);
        downloadBtn.setVisibility(View.GONE);

        switchTo(22);
    }

    public void switchTo(int id) {
        // The switcher has two children, so showNext when the current title's id differs always
        // lands on the other title. For example, showing 21 and asked for 22 flips to 22, while
        // asked for 21 nothing changes. A switcher with no current view is left untouched.
        ViewSwitcher switcher = (ViewSwitcher) findViewById(20);
        View currentView = switcher.getCurrentView();
        if (currentView != null) {
            if (id != currentView.getId()) {
                switcher.showNext();
            }
        }
    }

    public void showFinish() {
        // Edit and finish are mutually exclusive; showEdit below applies the reverse.
        View editButton = findViewById(32);
        editButton.setVisibility(View.GONE);

        View finishButton = findViewById(33);
        finishButton.setVisibility(View.VISIBLE);
    }

    public void showEdit() {
        View editButton = findViewById(32);
        editButton.setVisibility(View.VISIBLE);

        View finishButton = findViewById(33);
        finishButton.setVisibility(View.GONE);
    }
}
