/*
 * Keeps bitmaps by URL in two access-ordered tiers, shared through one instance. put stores into
 * the strong tier. When that tier passes 30 entries, StrongLruMap moves its eldest entry into the
 * soft tier as a SoftReference, where the garbage collector may reclaim it. get checks the strong
 * tier, then the soft tier, moving a live soft hit back into the strong tier.
 */
package com.norvania.dianju.sdk.other;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Map;

/**
 * 内存缓存管理类
 * 
 */
public class MemoryCache {
    private static MemoryCache instance;
    private Map<String, android.graphics.Bitmap> strongCache;
    Map<String, SoftReference<android.graphics.Bitmap>> softCache;
    
    public static synchronized MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    /**
     * Both tiers are emptied. Their bitmaps are not recycled: views that display() bound may still
     * draw them.
     */
    public void clear() {
        if (softCache != null) {
            softCache.clear();
        }
        if (strongCache != null) {
            strongCache.clear();
        }
    }

    private MemoryCache() {
        initCaches();
    }

    private void initCaches() {
        // softCache is built first because StrongLruMap writes into it on overflow. The 60 and 30
        // here are starting capacities; the size limits live in removeEldestEntry.
        softCache = Collections.synchronizedMap(new SoftLruMap(this, 60, 0.75f, true));
        strongCache = Collections.synchronizedMap(new StrongLruMap(this, 30, 0.75f, true));
    }

    public Bitmap get(String url) {
        // 先检查强引用Map
        Bitmap bm = strongCache.get(url);
        if (bm != null) {
            return bm;
        }
        
        // 在检查软引用Map
        SoftReference<Bitmap> ref = softCache.get(url);
        if (ref != null) {
            bm = ref.get();
            if (bm != null) {
                strongCache.put(url, bm);
                softCache.remove(url);
                return bm;
            } else {
                // A cleared reference is dropped so the soft tier keeps no dead entries.
                softCache.remove(url);
            }
        }

        return null;
    }


    public void put(String url, android.graphics.Bitmap bitmap) {
        if (bitmap == null) return;
        strongCache.put(url, bitmap);
    }    
}
