/*
 * Access-ordered map of soft bitmap references. After a put takes it past 60 entries, it drops the
 * least recently used entry, first recycling that bitmap if the reference still holds one not yet
 * recycled.
 */
package com.norvania.dianju.sdk.other;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class SoftLruMap extends LinkedHashMap<String, SoftReference<Bitmap>> {
    final MemoryCache owner;

    SoftLruMap(MemoryCache owner, int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.owner =owner;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
        boolean evict= size() > 60;
        if(evict && eldest.getValue().get()!=null){
                if(!eldest.getValue().get().isRecycled()){
                    eldest.getValue().get().recycle();
                }        
        }
        return evict;
    }
}
