/*
 * Horizontal progress bar made of two image views: a full-width 10 dp background and a 9 dp
 * foreground whose width is a percentage of the view's width. The last progress value is kept so
 * that onMeasure can recompute the foreground width once the real size is known.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ProgressBarView extends RelativeLayout {
    private ImageView progressBar;
    private ImageView background;
    
    protected Drawable progressDrawable;
    private float progress;

    public ProgressBarView(Context context) {
        super(context);
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        int height = DisplayUtils.dpToPx(context, 10f);
        addView(background, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        
        progressBar = new ImageView(context);
        progressBar.setScaleType(ImageView.ScaleType.FIT_XY);
        // progressDrawable is still null at this point, so the foreground stays blank until
        // setProgressDrawable is called.
        progressBar.setImageDrawable(progressDrawable);
        height = DisplayUtils.dpToPx(context, 9f);
        LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(progressBar, params);
    }

    public void setProgressDrawable(Drawable backgroundDraw, Drawable progressDraw) {
        background.setImageDrawable(backgroundDraw);
        progressDrawable = progressDraw;
        progressBar.setImageDrawable(progressDrawable);
    }

    /**
     * Progress is a percentage. Before the first layout getWidth is 0, which gives a zero-width
     * bar; onMeasure applies the stored value again with the measured width.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        updateProgress(progress, getWidth());
    }

    private void updateProgress(double progress, float width) {
        // Below 0.1 the foreground is hidden, unless this view itself is GONE, in which case the
        // else branch runs. Otherwise, for example, progress 3 on a 300 px view is raised to 8 and
        // gives 300 * 8 / 100 = 24 px, and progress 50 gives 150 px.
        if (progress < 0.1 && getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);

            // Never draw the bar narrower than 8 percent
            double p = progress < 8 ? 8 : progress;
            int leftWidth = (int) (width * p / 100);
            LayoutParams params = (LayoutParams) progressBar.getLayoutParams();
            params.width = leftWidth;
            progressBar.requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the width from the measure spec, because getWidth may not hold the new size yet
        // while measuring.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        updateProgress(progress, width);
    }
}
