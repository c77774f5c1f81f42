/*
 * Draws a bitmap into a new ARGB_8888 bitmap of the same size through a BitmapShader, limited to a
 * rounded rectangle, so the pixels outside each corner curve stay transparent.
 */
package com.norvania.dianju.sdk.other;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 图片处理：圆角
 */
public class BitmapUtil {

    /** Corner radius in bitmap pixels. */
    public static final float DEFAULT_RADIUS = 10f;

    /**
     * A copy of the bitmap with its corners rounded by radius pixels; the source is unchanged.
     */
    public static Bitmap process(Bitmap source, float radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Example: a 100 by 60 bitmap with radius 10 keeps every pixel except the four 10-pixel
        // corner arcs; the shader maps each source pixel to the same position.
        new Canvas(output).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return output;
    }
}
