/*
 * Full-screen ad screen hosted in an Activity. setAdDetail shows the first ad, reports open and
 * display events, and picks the picture layout on Wi-Fi or the content layout, both under a close
 * button and a badge. A task tagged com.norvania.fullscreen.task drives rotation: AdRequestTask
 * reports the display time and requests another ad. AdRequestCallback then stores it and calls
 * onAdDisplayed and restartCountdown. The countdown runs only while window and view are visible,
 * and resumes with the time left after the window is hidden.
 */
package com.norvania.dianju.sdk.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norvania.dianju.sdk.DianJuActivity;

public class FullScreenAdView extends RelativeLayout implements OnClickListener {

    private Activity activity;

    private FullScreenContentLayout contentLayout;

    private PopupView pictureLayout;

    private ImageView closeButton;

    private RelativeLayout signLayout;

    private TextView signText;

    /**
     * Latest window visibility; startCountdown also needs the view's own visibility to be VISIBLE
     * before it posts.
     */
    private int visibility;

    /**
     * Start of the current visible span; AdRequestTask subtracts it to report display time, and it
     * is reset on each show and each new ad.
     */
    long lastShowTime;

    private AdRequestTask taskExecutor;

    /**
     * Delay before the next ad request; lowered by elapsedMillis on each resume and replaced
     * through setCountdown.
     */
    private int countdownMillis = 15000;

    /**
     * Milliseconds the window stayed visible before it was last hidden.
     */
    private int elapsedMillis;

    /**
     * Package-visible so FullScreenContentLayout can clear its padding.
     */
    RelativeLayout container;

    AdInfo adDetail;

    /**
     * Set in showAd; onClose reports the time since then.
     */
    private long openTime;

    public FullScreenAdView(Activity activity) {
        super(activity);
        this.activity = activity;
        taskExecutor = new AdRequestTask(this);
        initViews();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        this.visibility = visibility;

        if (VISIBLE == visibility) {
            lastShowTime = System.currentTimeMillis();
            // Example: a 15000 ms countdown that was visible for 6000 ms and then hidden resumes
            // at 9000 ms; a larger elapsed time clamps the delay to 0.
            countdownMillis -= elapsedMillis;
            countdownMillis = countdownMillis <= 0 ? 0 : countdownMillis;
            startCountdown(countdownMillis);
        } else {
            elapsedMillis = (int) (System.currentTimeMillis() - lastShowTime);
            cancelTasks();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the content image (108) goes to onAdClick with the content download button;
            // 113 is the close button.
            case 107:
                onAdClick(pictureLayout.downloadButton);
                break;
            case 108:
                onAdClick(contentLayout.downloadButton);
                break;
            case 110:
            case FullScreenContentLayout.ID_DOWNLOAD_BTN_HORIZONTAL:
                onDownloadClicked();
                break;
            case 113:
                if(activity != null){
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * detail must be non-null, because showAd dereferences it at once.
     */
    public void setAdDetail(AdInfo detail) {
        this.adDetail = detail;
        showAd();
    }

    public void onClose(){
        // Cancelling first stops the countdown from requesting another ad after closing.
        cancelTasks();
        int intervalTime = (int) (System.currentTimeMillis() - openTime);
        ReportData reportData = new ReportData(EventType.FULLSCREEN_CLOSED.code);
        reportData.duration = intervalTime < 0 ? 0 : intervalTime;
        ReportManager.getInstance().send(getContext(), reportData);
    }

    public void start() {
        // Layout visibility must be chosen first, because contentLayout.showAd does nothing while
        // its layout is hidden.
        applyNetworkLayout();
        contentLayout.showAd();
        pictureLayout.refresh();
    }

    private void runTask(int time) {
        // Replaces any pending countdown and, unlike startCountdown, posts without checking
        // visibility.
        taskExecutor.cancelTasks("com.norvania.fullscreen.task");
        taskExecutor.postDelayedTask(time, "com.norvania.fullscreen.task");
    }

    private void showAd() {
        // Only adBitMapSize bytes are decoded; with no bytes, the existing adBitmap is kept.
        if (adDetail.adBitMapBytes != null) {
            adDetail.adBitmap = BitmapFactory.decodeByteArray(adDetail.adBitMapBytes, 0, adDetail.adBitMapSize);
        }

        adDetail.iconBitmap = ImageLoader.getInstance().getBitmap(adDetail.appIconUrl, false);

        // 统计
        ReportData openData = new ReportData(EventType.FULLSCREEN_OPEN.code);
        ReportManager.getInstance().send(getContext(), openData);
        ReportData reportData = new ReportData(EventType.FULLSCREEN_DISPLAY.code, adDetail.taskId, adDetail.adId);
        ReportManager.getInstance().send(getContext(), reportData);
        // The countdown is not started here; onWindowVisibilityChanged starts it when the window
        // becomes visible.
        openTime = System.currentTimeMillis();

        start();
        playEntryAnimation();
    }

    private void applyNetworkLayout() {
        // Only one of the two layouts is shown, and the badge moves right for the picture layout
        // and left for the content layout.
        boolean isWifi = AppUtils.isWifi(getContext());
        if (isWifi) {
            layoutSignRight();
            contentLayout.setVisibility(GONE);
            pictureLayout.setVisibility(VISIBLE);
        } else {
            layoutSignLeft();
            pictureLayout.setVisibility(GONE);
            contentLayout.setVisibility(VISIBLE);
        }
    }

    private void onDownloadClicked() {
        ClickHandler.getInstance().handleClick(getContext(), adDetail);
        // The next ad is requested 100 ms after a download click, after AdRequestTask's
        // end-of-display report.
        runTask(100);
    }

    private void onAdClick(ImageView view) {
        if (adDetail != null) {
            // For actionType 1, clearAnimation lets every tap restart the hint on the given view;
            // other types open the ad through DianJuActivity.
            if (1 == adDetail.actionType.intValue()) {
                Animation animation = AnimationFactory.createHintAnimation();
                view.clearAnimation();
                view.startAnimation(animation);
            } else {
                openBrowser(getContext());
            }
        }
    }

    private void playEntryAnimation() {
        Animation animation = AnimationFactory.createEntryAnimation();
        startAnimation(animation);
    }

    final void restartCountdown() {
        // AdRequestCallback calls this after every response, using the delay it stored.
        startCountdown(countdownMillis);
    }

    private void startCountdown(int time) {
        // Cancelling first leaves at most one countdown pending; while hidden nothing is posted
        // until onWindowVisibilityChanged resumes it.
        taskExecutor.cancelTasks("com.norvania.fullscreen.task");
        if (visibility == VISIBLE && getVisibility() == VISIBLE) {
            taskExecutor.postDelayedTask(time, "com.norvania.fullscreen.task");
        }
    }

    private void cancelTasks() {
        taskExecutor.cancelTasks("com.norvania.fullscreen.task");
    }

    final void onAdDisplayed() {
        // Resetting lastShowTime makes the next end-of-display report measure only this ad;
        // contentLayout skips its switch while hidden.
        ReportData reportData = new ReportData(EventType.FULLSCREEN_DISPLAY.code, adDetail.taskId, adDetail.adId);
        ReportManager.getInstance().send(getContext(), reportData);

        lastShowTime = System.currentTimeMillis();

        pictureLayout.showNext();
        contentLayout.showNextAd();
    }

    final void setCountdown(int millis) {
        // A negative value falls back to 15000 ms; 0 is kept and gives a zero delay.
        countdownMillis = millis >= 0 ? millis : 15000;
    }

    private void openBrowser(Context context) {
        if (adDetail != null) {
            // The ad goes to DianJuActivity as an extra, and the click is reported after the
            // activity is started.
            Intent intent = new Intent(context, DianJuActivity.class);
            intent.putExtra("com.norvania.dianju.intent.action.key", "com.norvania.dianju.intent.action.browser");
            intent.putExtra("com.norvania.dianju.extra.adDetailInfo", adDetail);
            context.startActivity(intent);

            ReportData reportData = new ReportData(EventType.FULLSCREEN_CLICK.code, adDetail.taskId, adDetail.adId);
            ReportManager.getInstance().send(context, reportData);
        }
    }

    private void initViews() {
        // 创建背景区域
        container = new RelativeLayout(getContext());
        LayoutParams containerParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        container.setGravity(Gravity.CENTER);
        container.setLayoutParams(containerParams);
        // Children draw in the order they are added, so the close button and badge sit above both
        // layouts.
        addView(container);

        // 创建图片显示界面
        pictureLayout = new PopupView(this, getContext());
        container.addView(pictureLayout);

        // 创建广告显示界面
        contentLayout = new FullScreenContentLayout(this, getContext());
        container.addView(contentLayout);

        // 创建关闭按钮
        closeButton = createCloseButton();
        container.addView(closeButton);

        // 创建标记图标
        signLayout = createSignLayout();
        container.addView(signLayout);
        // signText exists only after createSignLayout, so the label is set last;
        // applyNetworkLayout gives the badge its position later.
        signText.setText("FREE");
    }

    private ImageView createCloseButton() {
        ImageView closeButton = new ImageView(getContext());
        closeButton.setId(113);
        closeButton.setScaleType(ScaleType.FIT_XY);
        Drawable drawable = StateDrawables.fromAssets(getContext(), "dianju_fullscreen_close_pressed.png", "dianju_fullscreen_close_normal.png");
        closeButton.setImageDrawable(drawable);
        int size = DisplayUtils.dpToPx(getContext(), 36f);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButton.setLayoutParams(lp);
        closeButton.setOnClickListener(this);
        return closeButton;
    }

    private RelativeLayout createSignLayout() {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setId(112);
        relativeLayout.setBackgroundDrawable(ResourceLoader.loadDrawable(getContext(), "dianju_fullscreen_sign_bg.png"));

        signText = createSignText();
        relativeLayout.addView(signText);

        return relativeLayout;
    }

    private TextView createSignText() {
        TextView textView = new TextView(getContext());

        LayoutParams lp = createLayoutParams(LayoutParams.WRAP_CONTENT, 24);
        // createLayoutParams scales both values as dp, which would turn WRAP_CONTENT into a size.
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setLayoutParams(lp);

        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setTextColor(TextColors.getSignTextColor());
        textView.setTextSize(12f);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        return textView;
    }

    private void layoutSignRight() {
        // The 42 dp right margin keeps the 42x40 dp badge clear of the 36 dp close button in the
        // same corner.
        LayoutParams lp = createLayoutParams(42, 40);
        lp.topMargin = DisplayUtils.dpToPx(getContext(), 10);
        lp.rightMargin = DisplayUtils.dpToPx(getContext(), 42);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        signLayout.setLayoutParams(lp);
    }

    private void layoutSignLeft() {
        LayoutParams lp = createLayoutParams(42, 40);
        lp.topMargin = DisplayUtils.dpToPx(getContext(), 15);
        lp.leftMargin = DisplayUtils.dpToPx(getContext(), 30);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        signLayout.setLayoutParams(lp);
    }

    final RelativeLayout.LayoutParams createMarginParams() {
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // FullScreenContentLayout uses this to sit 10 dp inside the container on each side.
        int margin = DisplayUtils.dpToPx(getContext(), 10);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.topMargin = margin;
        lp.bottomMargin = margin;
        return lp;
    }

    /**
     * Both arguments are treated as dp and converted to pixels: 42 becomes dpToPx(42).
     */
    final RelativeLayout.LayoutParams createLayoutParams(int widthDp, int heightDp) {
        int width = DisplayUtils.dpToPx(getContext(), widthDp);
        int height = DisplayUtils.dpToPx(getContext(), heightDp);
        LayoutParams lp = new LayoutParams(width, height);
        return lp;
    }

    final ViewSwitcher createSwitcher() {
        // The two children take turns: one is shown while the other is loaded through getNextView
        // before showNext animates the change.
        ViewSwitcher switcher = new ViewSwitcher(getContext());
        switcher.setInAnimation(AnimationFactory.createInAnimation(getContext()));
        switcher.setOutAnimation(AnimationFactory.createOutAnimation(getContext()));
        switcher.addView(createSwitcherChild());
        switcher.addView(createSwitcherChild());
        return switcher;
    }

    private View createSwitcherChild() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ScaleType.FIT_XY);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        imageView.setLayoutParams(lp);
        return imageView;
    }

}
