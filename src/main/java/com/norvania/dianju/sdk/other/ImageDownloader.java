/*
 * Fetches an image over HTTP and decodes it into a Bitmap, blocking the calling thread.
 */
package com.norvania.dianju.sdk.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络下载图片，阻塞调用，须在后台线程执行
 */
public class ImageDownloader {

    /**
     * HTTP GET of the url decoded as a bitmap; null on any failure.
     */
    public static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // A connect timeout of 15 s and a read timeout of 30 s throw, and the catch turns that
            // into null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            InputStream in = conn.getInputStream();
            try {
                // decodeStream can itself return null for data that is not an image.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            // The connection is released on every path, including a successful return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
