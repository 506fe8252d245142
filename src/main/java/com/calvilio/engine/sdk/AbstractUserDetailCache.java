/*
 * Holds up to 50 user details in an LRU cache keyed by user ID. A missing detail part is fetched
 * on demand through the subclass's queryDetails, and the answer comes either from the cache or
 * through the caller's listener.
 */
package com.calvilio.engine.sdk;

import com.calvilio.engine.sdk.bean.AbstractUserDetail;
import android.util.LruCache;

/**
 * 基本的缓存对象抽象
 */
public abstract class AbstractUserDetailCache<T extends AbstractUserDetail<?, ?>> {

    /**
     * Each entry counts as size one, so adding a 51st user evicts the least recently used entry;
     * get calls also refresh an entry's recency.
     */
    protected LruCache<Integer, T> cache = new LruCache<Integer, T>(50);

    protected DetailCallback<T> callback = new DetailCallback<T>() {

        @Override
        public void onSuccess(T detail) {
            cache.put(detail.mUserID, detail);
        }

        @Override
        public void onFailure(int errno, String msg) {
        }
    };

    protected abstract void queryDetails(DetailCallback<T> entity, int... userIds);

    public T getDetail(int userId) {
        return cache.get(userId);
    }

    /**
     * 缓存中有该用户但缺少详情时向服务器请求数据
     *
     * @param listener listener为null时不做处理
     * @param userId   用户ID
     */
    public void requestDetail(DetailCallback<T> listener, int userId) {
        T detail = cache.get(userId);
        if (listener == null)
            return;

        // A user who is not in the cache gets no query and no callback at all.
        if (detail != null) {
            if (detail.detail != null) {
                listener.onSuccess(detail);
                return;
            }
            queryDetails(listener, userId);
        }
    }

    public interface DetailCallback<T> {
        void onSuccess(T detail);

        void onFailure(int errCode, String msg);
    }

}
