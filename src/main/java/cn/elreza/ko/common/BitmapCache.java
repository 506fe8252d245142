/*
 * Holds a single process-wide LRU cache of bitmaps keyed by string, with sizes counted in bytes.
 */
package cn.elreza.ko.common;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 从文件解码的图片的内存缓存，按图片占用的字节数计算大小，最多占用可用内存的 1/8
 */
public class BitmapCache {

    private static BitmapCache instance;

    public final LruCache<String, Bitmap> lruCache;

    private BitmapCache() {
        // Example: a 256 MB heap limit gives a 32 MB cache. The min clamps huge heaps to the int
        // range that LruCache needs.
        int maxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        lruCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts bytes so the entry sizes match the byte budget passed to the constructor.
                return value.getByteCount();
            }
        };
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }
}
