package com.norvania.dianju.sdk.other;

/**
 * Countdown task. runTask does no work. When the scheduled task completes, it reports how
 * long the current ad was shown and asks the server for the next ad.
 */
class AdRequestTask extends BackgroundTask {

    final FullScreenAdView adView;

    AdRequestTask(FullScreenAdView adView) {
        this.adView = adView;
    }

    @Override
    public Object runTask(Object... args) {
        return null;
    }

    @Override
    public void onResult(Object result, String tag) {
        if(adView.adDetail != null){
            int intervalTime = (int) (System.currentTimeMillis() - adView.lastShowTime);
            ReportData reportData = new ReportData(EventType.FULLSCREEN_DISPLAY_END.code, adView.adDetail.taskId, adView.adDetail.adId);
            // A negative span, for example after a clock change, is sent as 0.
            reportData.duration = intervalTime < 0 ? 0 : intervalTime;
            ReportManager.getInstance().send(adView.getContext(), reportData);
        }
        loadNextAd();
    }

    synchronized private void loadNextAd() {
        // 向服务器提交请求,请求全屏广告数据
        AdRequestManager.getInstance().requestFullAd(adView.getContext(), new AdRequestCallback(this));
    }
}
