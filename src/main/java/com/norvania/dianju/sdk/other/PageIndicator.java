/*
 * Row of dots marking the current page. setIndicatorNumber grows or shrinks the row to a given
 * count and selects the first dot. setSelection swaps the selected and unselected drawables
 * between two dots. The drawables default to plain red and blue.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

public class PageIndicator extends LinearLayout {

    /**
     * May point past the last dot after removals; getChildAt then returns null, and the checks in
     * setSelection skip it.
     */
    private int selectedIndex = 0;
    /**
     * 选中状态的图片
     **/
    private Drawable selectedDrawable;

    /**
     * 未选中状态的图片
     **/
    private Drawable unselectedDrawable;

    /**
     * item之间的空隙
     **/
    private int itemMargin = 10;

    /**
     * 默认直径
     **/
    private int diameter = 20;

    public PageIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * 设置总的指示器的数量
     */
    public void setIndicatorNumber(int count) {
        // Each call adds or removes one dot and recurses until the count matches; 2 dots and count
        // 5 take three extra calls. Then every dot is reset.
        int childCount = getChildCount();
        if (childCount == count) {
            for (int i = 0; i < childCount; i++) {
                ImageView imageView = (ImageView) getChildAt(i);
                imageView.setImageDrawable(getUnselectedDrawable());
            }
            requestLayout();
            // With no dots there is nothing to select.
            if (count > 0) {
                setSelection(0);
            }
            return;
        }

        if (getChildCount() > count) {
            View view = getChildAt(childCount - 1);
            removeView(view);
        } else {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ScaleType.FIT_XY);
            // diameter and itemMargin are raw pixels and affect only dots created from now on.
            LayoutParams p = new LayoutParams(diameter, diameter);
            p.leftMargin = itemMargin;
            p.rightMargin = itemMargin;
            p.gravity = Gravity.CENTER;
            addView(imageView,p);
        }
        setIndicatorNumber(count);
    }

    public void setSelection(int position) {
        // An out-of-range position throws instead of being clamped.
        if (position < 0 || position >= getChildCount()) {
            throw new IllegalArgumentException("seletion must be>= 0 and < count");
        }

        ImageView previousIv = (ImageView) getChildAt(selectedIndex);
        if (previousIv != null) {
            previousIv.setImageDrawable(getUnselectedDrawable());
        }

        ImageView currentIv = (ImageView) getChildAt(position);
        if (currentIv != null) {
            currentIv.setImageDrawable(getSelectedDrawable());
        }

        selectedIndex = position;
    }

    public void setSelectedDrawable(Drawable selectedDrawable) {
        // A new drawable reaches existing dots only on the next setSelection or
        // setIndicatorNumber.
        this.selectedDrawable = selectedDrawable;
    }

    public Drawable getSelectedDrawable() {
        if (this.selectedDrawable == null) {
            selectedDrawable = new ColorDrawable(Color.RED);
        }
        return selectedDrawable;
    }


    public void setUnSelectedDrawable(Drawable unselectedDrawable) {
        this.unselectedDrawable = unselectedDrawable;
    }

    public Drawable getUnselectedDrawable() {
        if (this.unselectedDrawable == null) {
            unselectedDrawable = new ColorDrawable(Color.BLUE);
        }
        return unselectedDrawable;
    }

    public void setDiameter(int diameter) {
        this.diameter = diameter;
    }

    public void setItemMargin(int margin) {
        this.itemMargin = margin;
    }
}
