package com.norvania.dianju.sdk.other;

import android.graphics.Bitmap;

/**
 * 图片加载后的回调接口
 * 
 */
public interface ImageCallback {
    /**
     * 图片加载回调接口
     * @param bitmap 加载后图片
     * @param url 加载的url
     */
    void onImageLoaded(Bitmap bitmap, String url);
}
