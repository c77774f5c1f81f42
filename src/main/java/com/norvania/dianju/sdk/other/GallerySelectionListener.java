/*
 * Keeps a BannerGallery's page indicator on the selected item, and ignores selections when no
 * indicator is set. A position must be below the dot count, or setSelection throws.
 */
package com.norvania.dianju.sdk.other;

import android.view.View;
import android.widget.AdapterView;

class GallerySelectionListener implements AdapterView.OnItemSelectedListener {

    final BannerGallery gallery;

    GallerySelectionListener(BannerGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (gallery.indicator != null) {
            gallery.indicator.setSelection(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
