/*
 * Loads bitmaps by URL through three levels (an in-memory cache, the disk cache and a download)
 * and binds them to ImageView instances in the background. One shared instance from getInstance
 * holds the MemoryCache and DiskCache singletons. display hands work to a single reused
 * ImageLoadTask. That task calls back into getBitmap, then applies the result along with the
 * fade-in from createAnimation when animationEnabled is set.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class ImageLoader {

    private static ImageLoader instance;
    
    private MemoryCache memCache;
    private DiskCache diskCache;
    /**
     * Read by ImageLoadTask.onUpdate to decide whether to animate a newly set bitmap.
     */
    boolean animationEnabled = true;
    private boolean memoryCacheEnabled = true;
    
    private ImageLoadTask imageLoadTask;
    
    private ImageLoader() {
        memCache = MemoryCache.getInstance();
        diskCache = DiskCache.getInstance();
    }

    public synchronized static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void setCachePath(Context context, String path) {
        diskCache.setCachePath(context, path);
    }
    
    public void setMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        // Enabling re-fetches the same MemoryCache singleton. Disabling empties it, so no bitmaps
        // stay held while it is off.
        if (enabled) {
            memCache = MemoryCache.getInstance();
        } else {
            memCache.clear();
        }
    }
    
    public void clearMemoryCache() {
        memCache.clear();
    }
    
    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    /**
     * 阻塞读取，必须放到后台线程中调用
     */
    public Bitmap getBitmap(String url, boolean forceOnline) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Bitmap bitmap = null;
        // The memory cache is consulted only while enabled; otherwise lookups start at disk.
        if (memoryCacheEnabled) {
            bitmap = memCache.get(url);
        }
        if (bitmap == null) {
            bitmap = diskCache.loadBitmap(url);
            if (bitmap == null) {
                // Without forceOnline, a miss in both caches returns null and nothing is
                // downloaded.
                if (forceOnline) {
                    bitmap = ImageDownloader.download(url);
                    if (bitmap != null) {
                        // A downloaded bitmap is written to disk before it is cached in memory, so
                        // the next call finds it at either level.
                        diskCache.saveBitmap(url, bitmap);
                        if (memoryCacheEnabled) {
                            memCache.put(url, bitmap);
                        }
                    }
                }
            } else {
                // Disk hits are promoted into memory so later lookups skip file decoding.
                if (memoryCacheEnabled) {
                    memCache.put(url, bitmap);
                }
            }
        }

        return bitmap;
    }

    /**
     * 在后台线程读取图片，并绑定到ImageView
     */
    public void display(String url, ImageView view, boolean forceOnline) {
        if (!TextUtils.isEmpty(url)) {
            // The task is created once and reused. Each call starts a task named by the url,
            // followed by url, view, forceOnline and a null callback.
            if (imageLoadTask == null) {
                imageLoadTask = new ImageLoadTask(this);
            }
            imageLoadTask.startNamedTask(url, true, url, view, forceOnline, null);
        }
    }
    
    protected Animation createAnimation(Context context) {
        AnimationSet anim = new AnimationSet(true);
        // A 1500 ms fade-in with a decelerating curve.
        anim.setDuration(1500);
        anim.addAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }
}
