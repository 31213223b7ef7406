/*
 * Keeps decoded bitmaps in a static LRU cache shared by the whole process, dropping the least
 * recently used ones once the size limit is reached.
 */
package com.obbeto.tnguide.helpers;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of decoded bitmaps by file name, limited to an eighth of the VM's memory.
 */
public abstract class BitmapCache {

    /**
     * The limit and the entry sizes are both in KiB: a 64 MiB heap gives 65536 / 8 = 8192 KiB.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // A 100 x 100 ARGB_8888 bitmap has 400 row bytes, so it counts as 400 * 100 / 1024 =
            // 39 KiB.
            return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
        }
    };

    public static Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    /**
     * A null key or bitmap is not cached (images still loading are added as null).
     */
    public static void add(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
