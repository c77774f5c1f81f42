/*
 * Access-ordered map of bitmaps. After a put takes it past 30 entries, it moves the least recently
 * used entry into the owner's soft tier instead of discarding it.
 */
package com.norvania.dianju.sdk.other;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Strong Map
 *
 */
class StrongLruMap extends LinkedHashMap<String, android.graphics.Bitmap> {
    final MemoryCache owner;

    StrongLruMap(MemoryCache owner, int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.owner =owner;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
        if (size() > 30) {
            // Demoting here can in turn push the soft tier past its own limit.
            owner.softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
            return true;
        }
        return false;
    }
}
