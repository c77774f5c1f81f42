/*
 * Feeds a gallery one PicturePreviewLayout per screenshot address, reusing a recycled page when
 * the gallery offers one.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 应用截图画廊的适配器，每页一张截图
 */
class BannerGalleryAdapter extends BaseAdapter {

    /**
     * Holds the array as given; the count always follows its length.
     */
    private final String[] paths;

    BannerGalleryAdapter(String[] paths) {
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public Object getItem(int position) {
        return paths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every recycled page was made here; loadPicture runs on every bind, so a
        // reused page shows the picture for its new position.
        PicturePreviewLayout page = (PicturePreviewLayout) convertView;
        if (page == null) {
            page = new PicturePreviewLayout(parent.getContext());
        }
        page.loadPicture(paths[position]);
        return page;
    }
}
