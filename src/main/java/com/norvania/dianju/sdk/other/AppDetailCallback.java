/*
 * Receives the result of the detail request started by AppDetailView.fetchAppDetail. A non-null
 * AdInfo is saved to AdCacheStore and bound into the view; a null result, an error or an exception
 * each show the load error.
 */
package com.norvania.dianju.sdk.other;

class AppDetailCallback extends ApiCallback<AdInfo> {

    final AppDetailView detailView;

    AppDetailCallback(AppDetailView appDetailView) {
        this.detailView = appDetailView;
    }

    @Override
    public void onSuccess(AdInfo ad, RequestInfo requestInfo, Object obj) {
        if (ad != null) {
            AdCacheStore.getInstance().saveAd(ad);
            detailView.bindAppInfo(ad);
        } else {
            detailView.showLoadError();
        }
    }

    @Override
    public void onError(AdInfo ad, RequestInfo requestInfo, ErrorInfo errorCode) {
        detailView.showLoadError();
    }

    @Override
    public void onException(Exception e) {
        detailView.showLoadError();
    }

}
