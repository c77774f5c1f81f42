/*
 * Keeps the header's title and right-hand buttons in step with the page the pager has selected.
 */
package com.norvania.dianju.sdk.other;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final AdListPage owner;

    PageChangeListener(AdListPage contentPage) {
        this.owner = contentPage;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        WallHeaderView header = (WallHeaderView) owner.findViewById(6);
        if (position == 0) {
            header.showFeatured();
            header.showEdit();
        } else if (position == 1) {
            header.showDownload();
            owner.downloadPage.stopEditing();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
