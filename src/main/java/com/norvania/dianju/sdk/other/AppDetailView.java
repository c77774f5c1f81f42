/*
 * Builds an app detail screen entirely in code: a header with a back button and title, a scrolling
 * body with icon, name, version, intro text and screenshots, and a bottom bar with pause, download
 * and action buttons. Children get fixed numeric ids, and both the RelativeLayout rules and later
 * findViewById lookups depend on them. loadAppDetail fills the screen from AdCacheStore and, when
 * the cached description is missing, from a request whose AppDetailCallback calls bindAppInfo or
 * showLoadError. The listener registered in the constructor stays with DownloadManager until
 * onDetailClosed removes it.
 */
package com.norvania.dianju.sdk.other;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class AppDetailView extends RelativeLayout {

    /**
     * Null until the first bindAppInfo, which stores the passed object itself. State written here
     * is therefore seen by anyone else holding that AdInfo.
     */
    AdInfo                      app;
    /**
     * Kept in a field because bindAppInfo, resetState and AppDetailListener update it directly.
     * The pause and action buttons are found by ids 67 and 68 instead.
     */
    DownloadButton              downloadButton;
    /**
     * Held so onDetailClosed can unregister this same instance.
     */
    private AdStateListener     listener;

    public AppDetailView(Context context) {
        super(context);
        applyBackground(context);
        // Views must exist before the next call looks up id 50. With app still null, that call
        // hides every bottom bar child.
        buildViews(context);
        updateBottomBarVisibility();
        registerListener();
    }

    private void registerListener() {
        listener = new AppDetailListener(this);
        // Must be balanced by onDetailClosed, the only place that removes this listener.
        DownloadManager.getInstance().addListener(this.getContext(), listener);
    }

    private void applyBackground(Context context) {
        setBackgroundColor(ThemeColors.backgroundColor());
    }

    private void buildViews(Context context) {
        // The header (62) and bottom bar (50) are the anchors for the body's BELOW and ABOVE
        // rules.
        addView(createHeader(context), createHeaderParams(context));
        addView(createBottomBar(context), createBottomBarParams(context));
        addView(createContentView(context), createContentParams(context));
    }

    /**
     * Back only finishes when the view was created with an Activity context; with any other
     * context it does nothing.
     */
    public void onBackPressed() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    private View createHeader(Context context) {
        RelativeLayout header = new RelativeLayout(context);
        // Id 62 is the anchor for the BELOW rule in createContentParams.
        header.setId(62);
        header.setPadding(DisplayUtils.dpToPx(context, 8),
                DisplayUtils.dpToPx(context, 10),
                DisplayUtils.dpToPx(context, 8),
                DisplayUtils.dpToPx(context, 10));
        header.setBackgroundDrawable(ResourceLoader
                .loadDrawable(context,
                        "dianju_header_back.png"));

        header.addView(createBackButton(context), createBackButtonParams(context));

        header.addView(createTitleView(context), createTitleParams(context));
        return header;
    }

    private View createBackButton(Context context) {
        ImageView backButton = new ImageView(context);
        backButton.setId(63);
        backButton.setImageDrawable(StateDrawables.fromAssets(context,
                "dianju_wall_header_left_back_pressed.png",
                "dianju_wall_header_left_back_normal.png"));
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);

        backButton.setOnClickListener(new BackClickListener(this));
        return backButton;
    }

    private LayoutParams createBackButtonParams(Context context) {
        int width = DisplayUtils.dpToPx(context, 58);
        int height = DisplayUtils.dpToPx(context, 35);
        LayoutParams params = new LayoutParams(width, height);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(CENTER_VERTICAL);
        return params;
    }

    private View createTitleView(Context context) {
        TextView title = new TextView(context);
        title.setText("应用详情");
        title.setTextColor(ThemeColors.headerTitleTextColor());
        title.setTextSize(22);
        return title;
    }

    private LayoutParams createTitleParams(Context context) {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        return params;
    }

    private RelativeLayout.LayoutParams createHeaderParams(Context context) {
        // The header has a fixed 55 dp height and full width, and is pinned to the top.
        int height = DisplayUtils.dpToPx(context, 55);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                height);
        headerParams.addRule(ALIGN_PARENT_TOP);
        return headerParams;
    }

    private View createContentView(Context context) {
        // The body scrolls. Its LinearLayout stacks the info row, intro, screenshots and page
        // indicator in that order.
        ScrollView scrollView = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(createAppInfoRow(context), new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        content.addView(createIntroSection(context), new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        content.addView(createScreenshotSection(context), new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        content.addView(createIndicatorView(context), new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        scrollView.addView(content, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        return scrollView;

    }

    /**
     * Name, version and update time are placed relative to the icon (52) and to each other by id.
     * Changing an id here means changing those rules too.
     */
    private View createAppInfoRow(Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setPadding(DisplayUtils.dpToPx(context, 15), DisplayUtils.dpToPx(context, 15),
                DisplayUtils.dpToPx(context, 15), DisplayUtils.dpToPx(context, 15));

        layout.addView(createIconView(context), createIconParams(context));
        layout.addView(createNameView(context), createNameParams(context));
        layout.addView(createVersionView(context), createVersionParams(context));
        layout.addView(createUpdateTimeView(context), createUpdateTimeParams(context));

        return layout;
    }

    private View createIconView(Context context) {
        ImageView icon = new ImageView(context);
        // Id 52 anchors the name's RIGHT_OF rule and is looked up by bindAppInfo to load the icon.
        icon.setId(52);
        icon.setImageDrawable(ResourceLoader.loadDrawable(context,
                "dianju_icon_default.png"));
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return icon;
    }

    private LayoutParams createIconParams(Context context) {
        int width = DisplayUtils.dpToPx(context, 100);
        int height = DisplayUtils.dpToPx(context, 100);
        LayoutParams params = new LayoutParams(width, height);
        return params;
    }

    private View createNameView(Context context) {
        TextView name = new TextView(context);
        name.setId(53);
        // This placeholder stays until bindAppInfo sees a non-empty appName.
        name.setText("获取应用名中...");
        name.setTextColor(ThemeColors.appNameTextColor());
        name.setTextSize(20);
        return name;
    }

    private LayoutParams createNameParams(Context context) {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The name sits 20 dp to the right of the 100 dp icon.
        params.addRule(RelativeLayout.RIGHT_OF, 52);
        params.leftMargin = DisplayUtils.dpToPx(context, 20);
        return params;
    }

    private View createVersionView(Context context) {

        TextView version = new TextView(context);
        version.setId(54);
        version.setTextColor(ThemeColors.versionTextColor());
        version.setTextSize(15);
        version.setText("获取版本中...");

        return version;
    }

    private LayoutParams createVersionParams(Context context) {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The version sits under the name, left-aligned with it. bindAppInfo replaces its
        // placeholder with the version and size line.
        params.addRule(ALIGN_LEFT, 53);
        params.addRule(BELOW, 53);
        return params;
    }

    private View createUpdateTimeView(Context context) {
        TextView updateTime = new TextView(context);
        updateTime.setTextColor(ThemeColors.updateTimeTextColor());
        updateTime.setId(55);
        updateTime.setTextSize(15);
        // This text is never replaced; bindAppInfo hides view 55 on every bind.
        updateTime.setText("获取更新时间...");

        return updateTime;
    }

    private LayoutParams createUpdateTimeParams(Context context) {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_LEFT, 53);
        params.addRule(BELOW, 54);

        return params;
    }

    /**
     * Holds two copies of the description under title 56: copy 57 is capped at three lines with
     * toggle 58, and copy 59 is uncapped with toggle 60. showExpanded and showCollapsed keep
     * exactly one pair visible.
     */
    private View createIntroSection(Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setPadding(DisplayUtils.dpToPx(context, 15),
                0,
                DisplayUtils.dpToPx(context, 15),
                0);
        layout.addView(createIntroTitle(context), createIntroTitleParams(context));
        layout.addView(createIntroText(context), createIntroTextParams(context));
        layout.addView(createExpandButton(context), createExpandParams(context));
        layout.addView(createCollapsedText(context), createCollapsedTextParams(context));
        layout.addView(createCollapseButton(context), createCollapseParams(context));
        return layout;

    }

    private View createIntroTitle(Context context) {
        TextView introTitle = new TextView(context);
        introTitle.setId(56);
        introTitle.setTextColor(ThemeColors.introTitleTextColor());
        introTitle.setText("应用介绍");
        introTitle.setTextSize(19);
        return introTitle;
    }

    private LayoutParams createIntroTitleParams(Context context) {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        return params;
    }

    private View createIntroText(Context context) {
        TextView introText = new TextView(context);
        // The three-line cap is what distinguishes this copy (57) from the uncapped copy 59.
        introText.setMaxLines(3);
        introText.setTextColor(ThemeColors.introTextColor());
        introText.setId(57);
        introText.setVisibility(View.VISIBLE);
        return introText;
    }

    private LayoutParams createIntroTextParams(Context context) {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.rightMargin = DisplayUtils.dpToPx(context, 5);
        params.topMargin = DisplayUtils.dpToPx(context, 5);
        params.addRule(RelativeLayout.BELOW, 56);
        return params;
    }

    private View createExpandButton(Context context) {

        TextView expandButton = new TextView(context);
        expandButton.setOnClickListener(new ExpandClickListener(this));
        expandButton.setTextSize(15);
        expandButton.setId(58);
        expandButton.setTextColor(ThemeColors.toggleTextColor());
        expandButton.setText("+展开");
        // Hidden until bindAppInfo gets a non-empty appDetail and calls showExpanded.
        expandButton.setVisibility(View.GONE);

        return expandButton;
    }

    private LayoutParams createExpandParams(Context context) {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.BELOW, 57);
        params.topMargin = DisplayUtils.dpToPx(context, 5);
        params.rightMargin = DisplayUtils.dpToPx(context, 5);
        return params;
    }

    private View createCollapsedText(Context context) {
        TextView collapsedText = new TextView(context);
        collapsedText.setTextColor(ThemeColors.introTextColor());
        collapsedText.setId(59);
        // Starts hidden and is shown only by showCollapsed.
        collapsedText.setVisibility(View.GONE);
        return collapsedText;
    }

    private LayoutParams createCollapsedTextParams(Context context) {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Uses the same anchor as 57, so both copies take the same spot and visibility alone
        // decides which one is seen.
        params.addRule(RelativeLayout.BELOW, 56);
        params.rightMargin = DisplayUtils.dpToPx(context, 5);
        params.topMargin = DisplayUtils.dpToPx(context, 5);
        return params;
    }

    private View createCollapseButton(Context context) {
        TextView collapseButton = new TextView(context);
        collapseButton.setVisibility(View.GONE);
        collapseButton.setId(60);
        collapseButton.setText("-收起");
        collapseButton.setTextColor(ThemeColors.toggleTextColor());
        collapseButton.setTextSize(15);
        collapseButton.setOnClickListener(new CollapseClickListener(this));
        return collapseButton;
    }

    private LayoutParams createCollapseParams(Context context) {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtils.dpToPx(context, 5);
        params.addRule(ALIGN_PARENT_RIGHT);
        // Placed under the uncapped copy 59.
        params.addRule(BELOW, 59);
        params.rightMargin = DisplayUtils.dpToPx(context, 5);
        return params;
    }

    private View createScreenshotSection(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(DisplayUtils.dpToPx(context, 15), DisplayUtils.dpToPx(context, 15),
                DisplayUtils.dpToPx(context, 15), 0);
        layout.addView(createScreenshotTitle(context), new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // The gallery height is fixed at 300 dp; its width follows the parent.
        int height = DisplayUtils.dpToPx(context, 300);
        layout.addView(createGallery(context), new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                height));

        return layout;
    }

    private View createIndicatorView(Context context) {
        PageIndicator indicator = new PageIndicator(context);
        // Id 66 lets bindAppInfo hand this indicator to the gallery.
        indicator.setId(66);
        // If either load throws, the trace is printed and no setter after the failure runs.
        // Diameter and margin are still applied.
        try {
            Drawable selected = ResourceLoader.loadDrawable(context,
                    "dianju_detail_indicator_selected.png");
            Drawable unSelected = ResourceLoader.loadDrawable(context,
                    "dianju_detail_indicator_unselected.png");
            indicator.setSelectedDrawable(selected);
            indicator.setUnSelectedDrawable(unSelected);
        } catch (Exception e) {
            e.printStackTrace();
        }
        indicator.setDiameter(DisplayUtils.dpToPx(context, 15));
        indicator.setItemMargin(DisplayUtils.dpToPx(context, 1));

        return indicator;
    }

    private View createScreenshotTitle(Context context) {
        TextView screenshotTitle = new TextView(context);
        screenshotTitle.setTextColor(ThemeColors.screenshotTitleTextColor());
        screenshotTitle.setId(61);
        screenshotTitle.setText("应用截图");
        screenshotTitle.setTextSize(19);
        return screenshotTitle;
    }

    private View createGallery(Context context) {
        BannerGallery gallery = new BannerGallery(context);
        // bindAppInfo finds the gallery by id 64 to bind screenshots.
        gallery.setId(64);

        return gallery;
    }

    private RelativeLayout.LayoutParams createContentParams(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Together the two rules stretch the body between header 62 and bottom bar 50 rather than
        // over them.
        params.addRule(RelativeLayout.ABOVE, 50);
        params.addRule(RelativeLayout.BELOW, 62);
        return params;
    }

    private View createBottomBar(Context context) {
        RelativeLayout bottomBar = new RelativeLayout(context);
        // Id 50 is looked up by updateBottomBarVisibility and showLoadError, and it anchors the
        // body's ABOVE rule.
        bottomBar.setId(50);
        bottomBar.setPadding(DisplayUtils.dpToPx(context, 8),
                DisplayUtils.dpToPx(context, 5),
                DisplayUtils.dpToPx(context, 8),
                DisplayUtils.dpToPx(context, 5));
        bottomBar.setBackgroundColor(ThemeColors.bottomBarColor());
        bottomBar.addView(createDownloadButton(context), createDownloadParams(context));
        bottomBar.addView(createPauseButton(context), createPauseParams(context));
        bottomBar.addView(createActionButton(context), createActionParams(context));
        return bottomBar;
    }

    private RelativeLayout.LayoutParams createBottomBarParams(Context context) {
        int height = DisplayUtils.dpToPx(context, 50);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return params;
    }

    private View createDownloadButton(Context context) {
        // The button is stored in the field as well as given id 51.
        downloadButton = new DownloadButton(context);
        downloadButton.setId(51);
        downloadButton.setOnClickListener(new DownloadClickListener(this));
        return downloadButton;
    }

    /**
     * MATCH_PARENT is narrowed by LEFT_OF 68 and RIGHT_OF 67. The button therefore fills the gap
     * between the 40 dp pause and action buttons, with 15 dp margins on each side.
     */
    private LayoutParams createDownloadParams(Context context) {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.leftMargin = DisplayUtils.dpToPx(context, 15);
        params.rightMargin = DisplayUtils.dpToPx(context, 15);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.LEFT_OF, 68);
        params.addRule(RelativeLayout.RIGHT_OF, 67);
        return params;
    }

    private View createPauseButton(Context context) {
        PauseButton pauseButton = new PauseButton(context);
        pauseButton.setId(67);
        pauseButton.setOnClickListener(new PauseClickListener(this));

        return pauseButton;
    }

    private View createActionButton(Context context) {
        ActionButton actionButton = new ActionButton(context);
        actionButton.setId(68);
        actionButton.setOnClickListener(new ActionClickListener(this));
        return actionButton;
    }

    /**
     * Zeroes progress and state on the bound app when there is one, then resets all three bar
     * buttons regardless. The bar is built in the constructor, so the lookups always find the
     * buttons.
     */
    final void resetState() {
        if (app != null) {
            app.percentage = 0;
            app.state = 0;
        }
        downloadButton.reset();
        ((ActionButton) findViewById(68)).reset();
        ((PauseButton) findViewById(67)).reset();
    }

    private LayoutParams createActionParams(Context context) {
        int width = DisplayUtils.dpToPx(context, 40);
        LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        return params;
    }

    private LayoutParams createPauseParams(Context context) {
        int width = DisplayUtils.dpToPx(context, 40);
        LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        return params;
    }

    /**
     * Toggles each child of the bar, not the bar itself: all children are visible once app is
     * bound and gone while it is null. A bar hidden by showLoadError stays hidden after a later
     * bind.
     */
    private void updateBottomBarVisibility() {
        ViewGroup bottomBar = (ViewGroup) findViewById(50);
        int count = bottomBar.getChildCount();
        if (this.app != null) {
            for (int i = 0; i < count; i ++) {
                bottomBar.getChildAt(i).setVisibility(View.VISIBLE);

            }
        } else {

            for (int i = 0; i < count; i ++) {
                bottomBar.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the given app to DownloadManager. Progress comes back later through
     * AppDetailListener.
     */
    void startDownload(AdInfo app) {
        DownloadManager.getInstance().beginDownload(app, this.getContext());
    }

    /**
     * Hides the three-line copy 57 and toggle 58, and shows the uncapped copy 59 with toggle 60.
     * ExpandClickListener calls this.
     */
    protected void showCollapsed() {
        findViewById(58).setVisibility(View.GONE);
        findViewById(57).setVisibility(View.GONE);
        findViewById(60).setVisibility(View.VISIBLE);
        findViewById(59).setVisibility(View.VISIBLE);
    }

    /**
     * The inverse of showCollapsed. It is used by bindAppInfo and CollapseClickListener.
     */
    protected void showExpanded() {
        findViewById(58).setVisibility(View.VISIBLE);
        findViewById(57).setVisibility(View.VISIBLE);
        findViewById(60).setVisibility(View.GONE);
        findViewById(59).setVisibility(View.GONE);
    }

    /**
     * A cached ad is bound at once. The network is asked only when there is no cached ad or its
     * appDetail is empty. Example: a cached ad with empty appDetail and a non-empty URL binds now,
     * and the fetched fields are merged later through bindAppInfo's second branch. With no cache
     * and no URL, the error toast shows.
     */
    public void loadAppDetail(String appId, String appDetailUrl) {
        AdInfo ad = AdCacheStore.getInstance().findCachedAd(appId);
        if (ad != null) {
            bindAppInfo(ad);
        }

        if (ad == null || TextUtils.isEmpty(ad.appDetail)) {
            if (!TextUtils.isEmpty(appDetailUrl)) {
                fetchAppDetail(appDetailUrl);
            } else {
                showLoadError();
            }
        }

        // Sent before any fetch completes, so when nothing was cached the open report carries no
        // adId or taskId.
        reportOpen();
    }

    /**
     * Hides the whole bottom bar so no button can act on missing data. The body keeps whatever
     * placeholders or cached data it already shows.
     */
    final void showLoadError() {
        Toast.makeText(getContext(), "获取应用详情失败", Toast.LENGTH_SHORT).show();
        findViewById(50).setVisibility(View.GONE);
    }

    private void fetchAppDetail(String appDetailUrl) {
        AdRequestManager.getInstance().requestAdDetail(this.getContext(), appDetailUrl,
                new AppDetailCallback(this));
    }

    /**
     * The only place the DownloadManager listener is removed, so it must be called when the screen
     * closes.
     */
    public void onDetailClosed(long openTime) {
        AdCacheStore.getInstance().saveAd(app);
        DownloadManager.getInstance().removeListener(getContext(), listener);
        reportClose(openTime);

    }

    private void reportClose(long openTime) {
        ReportData reportData = new ReportData(EventType.APP_DETAIL_CLOSE.code);
        if (app != null) {
            reportData.adId = app.adId;
            reportData.taskId = app.taskId;
            // Milliseconds since openTime, narrowed to int. Example: openTime 1000 and a current
            // time of 4500 give 3500.
            reportData.duration = (int) (System.currentTimeMillis() - openTime);
        }
        ReportManager.getInstance().send(getContext(), reportData);
    }

    private void reportOpen() {
        ReportData reportData = new ReportData(EventType.APP_DETAIL_OPEN.code);
        if (app != null) {
            reportData.adId = app.adId;
            reportData.taskId = app.taskId;
        }
        ReportManager.getInstance().send(getContext(), reportData);
    }

    /**
     * Requires a non-null ad, which AppDetailCallback checks. The first bind adopts ad itself;
     * later binds copy only detail, developer, pictures, version, size and a non-null package
     * name. Name, icon and download URL therefore come from the first bind. State is then
     * refreshed from DownloadManager and every view is repainted.
     */
    public void bindAppInfo(AdInfo ad) {
        if (this.app == null) {
            this.app = ad;
        } else {
            // A missing package name keeps the old one, while the other copied fields overwrite
            // even with null.
            if (ad.appPackageName != null) {
                this.app.appPackageName = ad.appPackageName;
            }
            this.app.appDetail = ad.appDetail;
            this.app.appDeveloper = ad.appDeveloper;
            this.app.appPictureUrls = ad.appPictureUrls;
            this.app.appVersion = ad.appVersion;
            this.app.appSize = ad.appSize;
        }

        AdInfo downloadingAd = DownloadManager.getInstance().findDownloadingAdByUrl(
                app.appDownloadUrl);
        if (downloadingAd != null) {
            app.state = downloadingAd.state;
            app.percentage = downloadingAd.percentage;
        }

        // Checked after the downloading lookup, so when both match, the history entry's state and
        // percentage win.
        AdInfo historyAd = DownloadManager.getInstance().findHistoryAdByPackage(this.app.appPackageName);
        if (historyAd != null) {
            app.state = historyAd.state;
            app.percentage = historyAd.percentage;
        }

        updateBottomBarVisibility();
        if (!TextUtils.isEmpty(this.app.appIconUrl)) {
            ImageView icon = (ImageView) findViewById(52);
            // The tag remembers the last requested icon URL, so rebinding the same URL does not
            // reload the image.
            if (icon.getTag() == null
                    || !TextUtils.equals(icon.getTag().toString(), this.app.appIconUrl)) {
                ImageLoader.getInstance().display(this.app.appIconUrl, icon, true);
                icon.setTag(this.app.appIconUrl);
            }
        }

        if (!TextUtils.isEmpty(this.app.appName)) {
            ((TextView) findViewById(53)).setText(this.app.appName);
        }

        if (!TextUtils.isEmpty(this.app.appDetail)) {
            ((TextView) findViewById(57)).setText(this.app.appDetail);
            ((TextView) findViewById(59)).setText(this.app.appDetail);
            // Starts with the three-line copy and its toggle showing.
            showExpanded();
        }

        TextView version = (TextView) findViewById(54);
        String size = DisplayUtils.formatSize(this.app.appSize);
        String ver = this.app.appVersion;
        // Example: version "2.1" and a non-empty size S give "版本:2.1  |  S". An empty version
        // gives "  |  S", and when both are empty the text is blank.
        String content = "";
        if (!TextUtils.isEmpty(ver)) {
            content = content + "版本" + ":";
            content += ver;
        }
        if (!TextUtils.isEmpty(size)) {
            content += "  |  ";
            content += size;
        }

        version.setText(content);

        if (!TextUtils.isEmpty(this.app.appPictureUrls)) {
            BannerGallery gallery = (BannerGallery) findViewById(64);

            // The indicator is attached before bindPictures, so the gallery already has it when
            // pictures are set.
            gallery.setIndicator((PageIndicator) findViewById(66));
            gallery.bindPictures(this.app);
        }

        // The update time view is hidden on every bind.
        findViewById(55).setVisibility(View.GONE);

        // The buttons repaint from the merged state; the bar's children were made visible above.
        downloadButton.updateState(this.app);
        ((ActionButton) findViewById(68)).updateState(this.app);
        ((PauseButton) findViewById(67)).updateState(this.app);
    }
}
