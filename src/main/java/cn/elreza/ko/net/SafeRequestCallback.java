/*
 * Wraps a KOResponseCallback so that each callback method forwards to it only while it is still
 * reachable elsewhere; once it has been garbage collected, every call becomes a no-op.
 */
package cn.elreza.ko.net;

import java.lang.ref.WeakReference;

public class SafeRequestCallback implements KOResponseCallback {
    /**
     * Held weakly, so this wrapper alone does not keep the callback, or anything it references,
     * from being collected.
     */
    private final WeakReference<KOResponseCallback> mWrf;

    public SafeRequestCallback(KOResponseCallback callback) {
        mWrf = new WeakReference<>(callback);
    }

    @Override
    public void afterResponseEnd() {
        // Read once into a local so a strong reference lasts through both the check and the call;
        // calling get a second time could return null.
        KOResponseCallback callback = mWrf.get();
        if (callback == null) return;
        callback.afterResponseEnd();
    }

    @Override
    public void beforeRequestStart() {
        KOResponseCallback callback = mWrf.get();
        if (callback == null) return;
        callback.beforeRequestStart();
    }

    @Override
    public void onLoading(long count, long current) {
        KOResponseCallback callback = mWrf.get();
        if (callback == null) return;
        callback.onLoading(count, current);
    }

    @Override
    public void onRequestCancelled() {
        KOResponseCallback callback = mWrf.get();
        if (callback == null) return;
        callback.onRequestCancelled();
    }

    @Override
    public void onRequestError(int requestCode, String errorMsg) {
        KOResponseCallback callback = mWrf.get();
        if (callback == null) return;
        callback.onRequestError(requestCode, errorMsg);
    }

    @Override
    public void onResponseFailure(Object response) {
        KOResponseCallback callback = mWrf.get();
        if (callback == null) return;
        callback.onResponseFailure(response);
    }

    @Override
    public void onResponseSucceed(Object response) {
        KOResponseCallback callback = mWrf.get();
        if (callback == null) return;
        callback.onResponseSucceed(response);
    }
}
