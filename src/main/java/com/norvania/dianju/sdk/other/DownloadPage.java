/*
 * Shows download records in one ListView backed by a DownloadAdapter, with a RecordActions
 * instance as the row callback. addAd updates a record's row in place or appends a new one.
 * startEditing and stopEditing set the editing flag on both the page and the adapter, which
 * switches the row button between removing a record and the usual state action. Each change ends
 * with notifyDataSetChanged so the list redraws.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 下载管理页: the list of download records, page 1 of AdListPage's pager. In edit mode a row's
 * button removes that record.
 */
public class DownloadPage extends LinearLayout {

    private final DownloadAdapter adapter;
    /**
     * A copy of adapter.editing; RecordActions reads this copy to decide what the row button does.
     */
    private boolean editing;

    public DownloadPage(Context context) {
        super(context);
        setOrientation(VERTICAL);
        adapter = new DownloadAdapter(new RecordActions());
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public DownloadAdapter getAdapter() {
        return adapter;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * A record changed: its row shows the new state, or a new record gets a row.
     */
    public void addAd(AdInfo ad) {
        // replaceAd returns false when no row matches, so only then is the record appended; adding
        // the same record again updates its row instead of adding a second one.
        if (!adapter.replaceAd(ad))
            adapter.ads.add(ad);
        adapter.notifyDataSetChanged();
    }

    public void startEditing() {
        setEditing(true);
    }

    public void stopEditing() {
        setEditing(false);
    }

    private void setEditing(boolean editing) {
        this.editing = editing;
        adapter.editing = editing;
        adapter.notifyDataSetChanged();
    }

    /**
     * Row actions: a row opens the detail page through the AdListPage that holds this page (its
     * pager's parent). The button removes the record while editing, else acts on the state as in
     * the featured list.
     */
    private class RecordActions implements AdActionCallback {

        // Only onActionClick is used, and it does not touch the owner.
        private final AdActionHandler stateActions = new AdActionHandler(null);

        /**
         * getParent().getParent() is cast to AdListPage, so this only works while the page sits in
         * a pager whose parent is an AdListPage.
         */
        @Override
        public void onItemClick(AdInfo ad) {
            ((AdListPage) getParent().getParent()).openDetail(ad);
        }

        @Override
        public void onActionClick(View v, Context context, AdInfo ad) {
            if (editing) {
                // The record is removed from DownloadManager first, and only then is its row
                // dropped from the adapter.
                DownloadManager.getInstance().removeDownload(context, ad);
                adapter.removeAd(ad);
                adapter.notifyDataSetChanged();
            } else {
                stateActions.onActionClick(v, context, ad);
            }
        }
    }
}
