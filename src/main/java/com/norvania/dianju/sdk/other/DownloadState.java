/*
 * Maps an ad's numeric state to the label on its action button; the declaration order must match
 * the AdInfo.state numbers.
 */
package com.norvania.dianju.sdk.other;

/**
 * 广告状态对应的按钮文字，序号即 AdInfo.state
 */
public enum DownloadState {
    NONE("下载"), PAUSED("继续"), DOWNLOADING("暂停"), DOWNLOADED("安装"), FAILED("重试"), INSTALLED("打开");

    public final String label;

    DownloadState(String label) {
        this.label = label;
    }

    /** Unknown states give NONE. */
    public static DownloadState fromState(int state) {
        DownloadState[] all = values();
        // For example, 3 gives DOWNLOADED, while -1 or 6 give NONE.
        return state >= 0 && state < all.length ? all[state] : NONE;
    }
}
