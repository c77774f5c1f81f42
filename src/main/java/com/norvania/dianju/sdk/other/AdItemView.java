/*
 * Builds one row of the ad list as a RelativeLayout and refreshes it from an AdInfo. The
 * constructor creates an icon, a title, a status line, a background image, the action button and a
 * progress bar, each placed by integer ids set on the views, and then wires taps to the
 * AdActionCallback it is given. bindData stores the ad in appInfo, which both click listeners read
 * to tell the callback which ad was tapped. It then reloads the icon only when the URL has changed
 * and switches the status line, progress bar and button to match the ad's state.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 广告项视图
 * 
 */
public class AdItemView extends RelativeLayout {

	/**
	 * Set by the constructor; ItemClickListener and ItemButtonClickListener call it on each tap.
	 */
	AdActionCallback actionListener;
	/**
	 * The ad last passed to bindData, and null until bindData is first called.
	 */
	AdInfo appInfo;

	private ImageView iconView;
	private TextView titleView;
	private TextView statusText;
	private StateButton actionButton;
	private ProgressBarView progressBar;

	/**
	 * 构造器
	 * 
	 * @param context
	 *            Context实例
	 * @param actionListener
	 *            事件监听器
	 */
	public AdItemView(Context context, AdActionCallback actionListener) {
		super(context);
		this.actionListener = actionListener;
		// The order matters: bindListeners runs last because it finds the button by id 5, which
		// exists only after buildViews has added it.
		setupLayout(context);
		buildViews(context);
		bindListeners();
	}

	/**
	 * 设置布局信息
	 * 
	 * @param context
	 *            Context实例
	 */
	private void setupLayout(Context context) {
		setBackgroundDrawable(ResourceLoader.loadDrawable(context,
				"dianju_wall_promotion_item_background_normal.png"));
		setPadding(DisplayUtils.dpToPx(context, 15.0f),
				DisplayUtils.dpToPx(context, 8.0f),
				DisplayUtils.dpToPx(context, 10.0f),
				DisplayUtils.dpToPx(context, 8.0f));
	}

	/**
	 * 创建显示项视图
	 * 
	 * @param context
	 *            Context实例
	 */
	private void buildViews(Context context) {
		// The layout rules below name sibling views by the ids 2, 3, 4, 5 and 9 given in the
		// create methods, so changing an id means changing every rule that names it.
		this.iconView = createIconView(context);
		addView(this.iconView, createIconParams(context));
		this.titleView = createTitleView(context);
		addView(this.titleView, createTitleParams(context));
		this.statusText = createStatusView(context);
		addView(this.statusText, createStatusParams(context));
		ImageView buttonBackground = createBackgroundView(context);
		addView(buttonBackground, createBackgroundParams(context));
		this.actionButton = createActionButton(context);
		addView(this.actionButton, createActionButtonParams(context));
		View progress = createProgressView(context);
		addView(progress, createProgressParams(context));
	}

	/**
	 * 创建应用图标视图
	 * 
	 * @param context
	 *            Context实例
	 * @return ImageView实例
	 */
	private ImageView createIconView(Context context) {
		ImageView icon = new ImageView(context);
		// Id 2 is the anchor for the title's RIGHT_OF rule.
		icon.setId(2);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return icon;
	}

	/**
	 * 创建图标布局参数
	 * 
	 * @param context
	 *            Context实例
	 * @return LayoutParams实例
	 */
	private RelativeLayout.LayoutParams createIconParams(Context context) {
		int iconWidth = DisplayUtils.dpToPx(context, 42.0f);
		int iconHeight = DisplayUtils.dpToPx(context, 42.0f);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				iconWidth, iconHeight);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		return iconParams;
	}

	private TextView createTitleView(Context context) {
		TextView title = new TextView(context);
		title.setId(3);
		title.setTextSize(17.0f);
		title.setTextColor(ButtonTextColors.getPrimaryTextColor());
		return title;
	}

	private RelativeLayout.LayoutParams createTitleParams(Context context) {
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The title sits at the top, to the right of the icon (id 2), with a 10 dp gap.
		titleParams.addRule(RelativeLayout.RIGHT_OF,
				2);
		int offset = DisplayUtils.dpToPx(context, 10.0f);
		titleParams.leftMargin = offset;
		return titleParams;
	}

	private TextView createStatusView(Context context) {
		TextView status = new TextView(context);
		status.setId(4);
		status.setTextSize(12.0f);
		status.setTextColor(ButtonTextColors.getSecondaryTextColor());
		return status;
	}

	private RelativeLayout.LayoutParams createStatusParams(Context context) {
		RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The status line sits under the title (id 3), starts at the title's left edge and ends
		// before the button background (id 9).
		statusParams
				.addRule(RelativeLayout.BELOW, 3);
		statusParams.addRule(RelativeLayout.ALIGN_LEFT,
				3);
		statusParams.topMargin = DisplayUtils.dpToPx(context, 2.0f);
		statusParams.addRule(RelativeLayout.LEFT_OF, 9);
		return statusParams;
	}

	private ImageView createBackgroundView(Context context) {
		ImageView background = new ImageView(context);
		background.setId(9);
		background.setScaleType(ImageView.ScaleType.FIT_XY);
		return background;
	}

	private RelativeLayout.LayoutParams createBackgroundParams(Context context) {
		RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int offset = DisplayUtils.dpToPx(context, 10.0f);
		bgParams.rightMargin = offset;
		bgParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The background image sits left of the action button (id 5), vertically centred, with a
		// 10 dp gap to it.
		bgParams.addRule(RelativeLayout.LEFT_OF,
				5);
		return bgParams;
	}

	private StateButton createActionButton(Context context) {
		StateButton button = new StateButton(context);
		button.setId(5);
		return button;
	}

	private RelativeLayout.LayoutParams createActionButtonParams(Context context) {
		// The button is 62 by 35 dp, pinned to the right edge and centred vertically.
		int btnWidth = DisplayUtils.dpToPx(context, 62.0f);
		int btnHeight = DisplayUtils.dpToPx(context, 35.0f);
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				btnWidth, btnHeight);
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		return btnParams;
	}

	private View createProgressView(Context context) {
		this.progressBar = new ProgressBarView(context);
		Drawable background = null;
		Drawable progressDrawable = null;
		// If either load throws, the stack trace is printed and the bar gets whichever drawables
		// loaded, possibly null.
		try {
			background = ResourceLoader.loadDrawable(context,
					"dianju_wall_download_progress_background.9.png");
			progressDrawable = ResourceLoader.loadDrawable(context,
					"dianju_wall_download_progress_foreground_blue.9.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.progressBar.setProgressDrawable(background, progressDrawable);
		// bindData shows the bar for every state except 3, 5 and 0.
		this.progressBar.setVisibility(View.GONE);
		return this.progressBar;
	}

	private RelativeLayout.LayoutParams createProgressParams(Context context) {
		RelativeLayout.LayoutParams pBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The bar runs from the title's left edge to the button background and sits under the
		// status line (id 4), with 3 dp above and below; the ALIGN_LEFT and LEFT_OF rules limit
		// its MATCH_PARENT width.
		pBarParams.addRule(RelativeLayout.ALIGN_LEFT,
				3);
		pBarParams.addRule(RelativeLayout.BELOW, 4);
		pBarParams.bottomMargin = DisplayUtils.dpToPx(context, 3.0f);
		pBarParams.topMargin = DisplayUtils.dpToPx(context, 3.0f);
		pBarParams.addRule(RelativeLayout.LEFT_OF, 9);
		return pBarParams;
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		// Id 5 is the action button; a tap anywhere else on the row goes to the row's own
		// listener.
		this.findViewById(5).setOnClickListener(
				new ItemButtonClickListener(this));
		this.setOnClickListener(new ItemClickListener(this));
	}

	/**
	 * 绑定数据
	 * 
	 * @param info
	 *            广告实例
	 */
	public void bindData(AdInfo info) {
		this.appInfo = info;
		// The icon's tag holds the URL it last showed, so rebinding the same ad keeps the image,
		// while a new URL shows the default icon until ImageLoader delivers the real one.
		if (!TextUtils.equals((String) this.iconView.getTag(),
				this.appInfo.appIconUrl)) {
			iconView.setImageDrawable(ResourceLoader.loadDrawable(getContext(),
					"dianju_icon_default.png"));
			ImageLoader.getInstance().display(this.appInfo.appIconUrl, this.iconView, true);
			iconView.setTag(this.appInfo.appIconUrl);
		}

		// set status
		if (info.state == 4) {
			String status = DownloadState.fromState(info.state).label;
			if (!TextUtils.equals(this.statusText.getText(), status)) {
				this.statusText.setText(status);
				if (info.state == 4)
					this.statusText.append(":" + info.errorMessage);
			}
		} else {
			// For other states, version 1.2 with a non-empty size gives '版本:1.2  |  ' followed by
			// the size; an empty version leaves only the separator and the size, and if both are
			// empty the old text stays.
			String appSize = DisplayUtils.formatSize(this.appInfo.appSize);
			String appVersion = this.appInfo.appVersion;
			String textInfo = "";
			if (!TextUtils.isEmpty(appVersion))
				textInfo = textInfo + "版本:" + appVersion;
			if (!TextUtils.isEmpty(appSize))
				textInfo = textInfo + "  |  " + appSize;
			if (!TextUtils.isEmpty(textInfo))
				this.statusText.setText(textInfo);
		}

		// set progress bar
		if ((info.state != 3)
				&& (info.state != 5)
				&& (info.state != 0)) {
			// The checks avoid changing visibility on every bind.
			if (this.progressBar.getVisibility() != View.VISIBLE)
				this.progressBar.setVisibility(View.VISIBLE);
			this.progressBar.setProgress(info.percentage);
		} else {
			if (this.progressBar.getVisibility() != View.GONE)
				this.progressBar.setVisibility(View.GONE);
		}

		// set action
		this.actionButton.updateState(this.appInfo);
		this.titleView.setText(this.appInfo.appName);
	}
}
