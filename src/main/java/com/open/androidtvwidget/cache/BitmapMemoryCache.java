/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by string; the cache is built on the
 * first getInstance() call, and callers read, add and remove entries through that one instance.
 */
package com.open.androidtvwidget.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存图片缓存（进程内单例，最多占最大内存的 1/8）
 */
public class BitmapMemoryCache {

    private static BitmapMemoryCache mInstance;

    private final LruCache<String, Bitmap> mMemoryCache;

    private BitmapMemoryCache() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Sizes are counted in KB on both sides: with a 256 MB heap limit, maxMemory is 262144 KB,
        // and the cache holds up to 32768 KB of bitmaps before it evicts the least recently used.
        int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static BitmapMemoryCache getInstance() {
        if (mInstance == null) {
            mInstance = new BitmapMemoryCache();
        }
        return mInstance;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An entry already stored under the key is kept rather than replaced.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public void removeImageCache(String key) {
        mMemoryCache.remove(key);
    }
}
