/*
 * Loads an image from the app's assets as a BitmapDrawable and returns null instead of throwing.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 中的图片资源
 */
public class ResourceLoader {

    /**
     * The asset of that name as a BitmapDrawable; null if it is missing or not an image.
     */
    public static Drawable loadDrawable(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Passing Resources lets BitmapDrawable take its density from the display metrics.
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed on every path; a failure to close is ignored because the result
            // is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }
}
