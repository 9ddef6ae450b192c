package com.renvevel.aiproforremote.function;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thumbnails in memory, by key (a DVR file name or a cover key), bounded to an eighth of the heap.
 */
public class ThumbnailCache {
    private static final ThumbnailCache instance = new ThumbnailCache();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static ThumbnailCache getInstance() {
        return instance;
    }

    /** The thumbnail under key, or null (also when a user of it has recycled it). */
    public Bitmap getThumbFromCache(String key) {
        Bitmap bmp = cache.get(key);
        if (bmp != null && bmp.isRecycled()) {
            cache.remove(key);
            return null;
        }
        return bmp;
    }

    public void addThumbToCache(String key, Bitmap bmp) {
        if (key != null && bmp != null) {
            cache.put(key, bmp);
        }
    }
}
