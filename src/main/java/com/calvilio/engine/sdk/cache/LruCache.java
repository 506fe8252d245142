package com.calvilio.engine.sdk.cache;

/**
 * SDK自带的LRU缓存：最多保存maxSize个条目，超出时丢弃最久未访问的条目。
 *
 * @param <K> 键
 * @param <V> 值
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

    /**
     * @param maxSize 最多缓存的条目数
     */
    public LruCache(int maxSize) {
        super(maxSize);
    }
}
