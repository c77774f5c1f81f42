/*
 * Handles the server's reply to a full-screen ad request from AdRequestTask. onParse writes the
 * first returned ad into the owning FullScreenAdView, loads its images and chooses the delay
 * before the next request. onSuccess then switches the view to that ad if its picture loaded.
 * Success, error and exception all restart the countdown, so requests keep repeating.
 */
package com.norvania.dianju.sdk.other;

class AdRequestCallback extends ApiCallback<AdListResponse> {

    final AdRequestTask task;

    AdRequestCallback(AdRequestTask task) {
        this.task = task;
    }

    /**
     * restartCountdown reuses the delay stored earlier, either by onParse or by the 15000 ms
     * fallback just above.
     */
    @Override
    public void onSuccess(AdListResponse response, RequestInfo requestInfo, Object data) {

        // 显示下一条
        if (task.adView.adDetail != null && task.adView.adDetail.adBitmap != null) {
            task.adView.onAdDisplayed();
        } else {
            task.adView.setCountdown(15000);
        }
        task.adView.restartCountdown();
    }

    @Override
    public Object onParse(AdListResponse response, RequestInfo requestInfo) {
        // 服务器返回了有效内容
        if (response != null && !response.ads.isEmpty()) {
            // Only the first ad in the list is used, and it replaces the view's current ad.
            task.adView.adDetail = response.ads.remove(0);

            // 上报获取广告
            ReportData reportData = new ReportData(EventType.FETCH_FULL_AD.code, task.adView.adDetail.taskId, task.adView.adDetail.adId);
            ReportManager.getInstance().send(task.adView.getContext(), reportData);

            // The delay set after these loads comes from nextRequestAdDuration in seconds, so 30
            // becomes 30000 ms; a negative product falls back to 15000 in setCountdown.
            task.adView.adDetail.iconBitmap = ImageLoader.getInstance().getBitmap(task.adView.adDetail.appIconUrl, true);
            task.adView.adDetail.adBitmap = ImageLoader.getInstance().getBitmap(task.adView.adDetail.fullScreenUrl, true);

            // 按广告轮播周期设置任务执行时间间隔
            task.adView.setCountdown(task.adView.adDetail.nextRequestAdDuration*1000);

            // 获取广告图片成功
            if(task.adView.adDetail.adBitmap != null){
                reportData = new ReportData(EventType.FULL_AD_RES_DOWNLOAD.code, task.adView.adDetail.taskId, task.adView.adDetail.adId);
                ReportManager.getInstance().send(task.adView.getContext(), reportData);
            }
        } else {
            task.adView.setCountdown(15000);
        }
        return null;
    }

    @Override
    public void onError(AdListResponse response, RequestInfo requestInfo, ErrorInfo errorInfo) {
        // Errors fall back to the default 15000 ms delay, so another request is tried later.
        task.adView.setCountdown(15000);
        task.adView.restartCountdown();
    }

    @Override
    public void onException(Exception e) {
        task.adView.setCountdown(15000);
        task.adView.restartCountdown();
    }
}
