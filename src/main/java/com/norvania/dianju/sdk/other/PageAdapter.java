/*
 * Pager adapter over a fixed list of views that are built up front. The page count is the list
 * size, and each page object is the view itself.
 */
package com.norvania.dianju.sdk.other;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

class PageAdapter extends PagerAdapter {
    private List<View> pageViews;

    public PageAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {

        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the view object itself, so an identity comparison is enough.
        if (view == object) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the stored view to the container on every instantiation and returns that same view
        // as the page key.
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }
}
