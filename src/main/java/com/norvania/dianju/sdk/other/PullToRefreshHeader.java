/*
 * Draws the header of a pull-to-refresh list: a centred main label, an optional sub label, and an
 * image on the left that turns as the list is pulled and spins while loading. showPullLabel,
 * showReleaseLabel and showRefreshing switch the main label between three strings, and
 * showRefreshing also starts the spin. resetView returns the header to the pull text, stops the
 * spin and clears the rotation. setArrowRotation turns the image in proportion to the value it is
 * given. Labels are stored as strings and parsed as HTML each time they are shown, so the label
 * setters change nothing on screen until the next show call.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新头部
 * 
 */
public class PullToRefreshHeader extends FrameLayout {

	/**
	 * Holds the pull rotation of the image; resetView sets it back to identity.
	 */
	private final Matrix rotateMatrix;
	/**
	 * Started by showRefreshing and stopped by the clearAnimation call in resetView.
	 */
	private final Animation rotateAnimation;

	private final TextView labelText;
	private final TextView subLabelText;
	private final ImageView arrowImage;

	/**
	 * The pivot is the centre of the drawable in its own pixels and is used by setArrowRotation;
	 * both values stay 0 until a non-null drawable is set.
	 */
	private float arrowPivotX;
	private float arrowPivotY;
	/**
	 * Set from the mode in the constructor.
	 */
	private String pullLabel;
	private String refreshingLabel = "正在努力加载中...";
	private String releaseLabel = "释放刷新...";

	/**
	 * 构造器
	 * 
	 * @param context
	 *            Context
	 * @param mode
	 *            刷新方式
	 */
	public PullToRefreshHeader(Context context, PullMode mode) {
		super(context);

		RelativeLayout outer = new RelativeLayout(context);
		RelativeLayout.LayoutParams outerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The 10 here is in raw pixels, not dp.
		outer.setPadding(0, 10, 0, 10);
		outer.setLayoutParams(outerParams);
		addView(outer);

		LinearLayout innerLayout = new LinearLayout(context);
		innerLayout.setGravity(Gravity.CENTER);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		outer.addView(innerLayout, relativeParams);

		labelText = new TextView(context);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelParams.gravity = Gravity.CENTER;
		labelText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		innerLayout.addView(labelText, labelParams);

		subLabelText = new TextView(context);
		LinearLayout.LayoutParams subLabelParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subLabelParams.gravity = Gravity.CENTER;
		subLabelText.setTextAppearance(context,
				android.R.style.TextAppearance_Small);
		subLabelText.setVisibility(View.GONE);
		innerLayout.addView(subLabelText, subLabelParams);

		arrowImage = new ImageView(context);
		// MATRIX scale type makes the image draw through rotateMatrix, which setArrowRotation
		// changes.
		arrowImage.setScaleType(ImageView.ScaleType.MATRIX);
		rotateMatrix = new Matrix();
		arrowImage.setImageMatrix(rotateMatrix);
		int arrowWidth = DisplayUtils.dpToPx(getContext(), 20.0f);
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
				arrowWidth, arrowWidth);
		arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
		arrowParams.leftMargin = DisplayUtils.dpToPx(context, 50.0f);
		// The right margin is 20 raw pixels, while the left margin is 50 dp.
		arrowParams.rightMargin = 20;
		outer.addView(arrowImage, arrowParams);

		LinearInterpolator interpolator = new LinearInterpolator();
		// Spins counter-clockwise (360 to 0) about the arrow's centre at a constant speed, one
		// turn per 600 ms, forever, restarting each turn.
		rotateAnimation = new RotateAnimation(360.0f, 0.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setDuration(600L);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);

		// Only PULL_UP_TO_REFRESH gets the pull-up text; every other mode gets the pull-down text.
		switch (mode) {
		case PULL_UP_TO_REFRESH:
			this.pullLabel = "上拉加载.";
			break;
		default:
			this.pullLabel = "下拉刷新.";
			break;
		}

		// These go through the public setters so that the pivot is computed from the drawable.
		// resetView then shows the pull label and hides the still-empty sub label.
		setTextColor(Color.BLACK);
		setSubTextColor(-9737365);
		setLoadingDrawable(context.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
		setBackgroundColor(ButtonTextColors.getHeaderBackgroundColor());
		resetView();
	}

	/**
	 * 重置视图
	 */
	public void resetView() {
		// Labels are parsed as HTML, so markup in a label passed to a setter is rendered, and a
		// literal '<' or '&' must be escaped.
		labelText.setText(Html.fromHtml(pullLabel));
		arrowImage.setVisibility(View.VISIBLE);
		// clearAnimation stops the spin started by showRefreshing, and resetArrowMatrix undoes any
		// pull rotation.
		arrowImage.clearAnimation();
		resetArrowMatrix();
		if (TextUtils.isEmpty(subLabelText.getText()))
			subLabelText.setVisibility(View.GONE);
		else
			subLabelText.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示释放标签
	 */
	public void showReleaseLabel() {
		labelText.setText(Html.fromHtml(releaseLabel));
	}

	/**
	 * 设置Pull标签
	 * 
	 * @param pullLabel
	 *            Pull标签
	 */
	public void setPullLabel(String pullLabel) {
		// Takes effect at the next showPullLabel or resetView call.
		this.pullLabel = pullLabel;
	}

	/**
	 * 显示刷新中标签
	 */
	public void showRefreshing() {
		labelText.setText(Html.fromHtml(refreshingLabel));
		arrowImage.startAnimation(rotateAnimation);
		// The sub label is hidden while loading; resetView shows it again if it still holds text.
		subLabelText.setVisibility(View.GONE);
	}

	/**
	 * 设置刷新中标签
	 * 
	 * @param refreshingLabel
	 *            刷新中标签
	 */
	public void setRefreshingLabel(String refreshingLabel) {
		// Takes effect at the next showRefreshing call.
		this.refreshingLabel = refreshingLabel;
	}

	/**
	 * 设置释放标签
	 * 
	 * @param releaseLabel
	 *            释放标签
	 */
	public void setReleaseLabel(String releaseLabel) {
		// Takes effect at the next showReleaseLabel call.
		this.releaseLabel = releaseLabel;
	}

	/**
	 * 显示Pull标签
	 */
	public void showPullLabel() {
		labelText.setText(Html.fromHtml(pullLabel));
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param color
	 *            文字颜色
	 */
	public void setTextColor(ColorStateList color) {
		// Colours both labels; the constructor then gives the sub label its own colour through
		// setSubTextColor.
		labelText.setTextColor(color);
		subLabelText.setTextColor(color);
	}

	/**
	 * 设置箭头图片
	 * 
	 * @param imageDrawable
	 *            Drawable实例
	 */
	public void setLoadingDrawable(Drawable imageDrawable) {
		arrowImage.setImageDrawable(imageDrawable);
		if (imageDrawable != null) {
			// For example, a 40 by 20 pixel drawable gives a pivot of (20, 10); a null drawable
			// leaves the previous pivot unchanged.
			arrowPivotX = imageDrawable.getIntrinsicWidth() / 2.0f;
			arrowPivotY = imageDrawable.getIntrinsicHeight() / 2.0f;
		}
	}

	/**
	 * 设置副文字颜色
	 * 
	 * @param color
	 *            副文字颜色
	 */
	public void setSubTextColor(ColorStateList color) {
		subLabelText.setTextColor(color);
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param color
	 *            文字颜色
	 */
	public void setTextColor(int color) {
		setTextColor(ColorStateList.valueOf(color));
	}

	/**
	 * 设置副文字颜色
	 * 
	 * @param color
	 *            副文字颜色
	 */
	public void setSubTextColor(int color) {
		setSubTextColor(ColorStateList.valueOf(color));
	}

	/**
	 * 设置副标题文字
	 * 
	 * @param subHeaderText
	 *            副标题文字
	 */
	public void setSubHeaderText(CharSequence subHeaderText) {
		// Set even when empty, so resetView does not show the old text again.
		this.subLabelText.setText(subHeaderText);
		if (TextUtils.isEmpty(subHeaderText)) {
			this.subLabelText.setVisibility(View.GONE);
		} else {
			this.subLabelText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置箭头旋转动画
	 * 
	 * @param scaleOfLayout
	 *            缩放因子
	 */
	public void setArrowRotation(float scaleOfLayout) {
		// The rotation is scaleOfLayout times 90 degrees: 0 gives none, 0.5 gives 45 and 1 gives
		// 90. setRotate replaces any earlier rotation rather than adding to it.
		rotateMatrix.setRotate(scaleOfLayout * 90.0f, arrowPivotX, arrowPivotY);
		arrowImage.setImageMatrix(rotateMatrix);
	}

	/**
	 * 重置箭头相关信息
	 */
	private void resetArrowMatrix() {
		// The matrix is set on the view again so the image is redrawn without rotation.
		rotateMatrix.reset();
		arrowImage.setImageMatrix(rotateMatrix);
	}

}
