/*
 * Stand-in for xUtils3 (org.xutils, an HTTP/ORM utility library; not served here): the callback
 * types of org.xutils.common.Callback. Only the members the project calls or implements.
 */
package org.xutils.common;

public interface Callback {

    /** Told the outcome of a request, on the main thread; onFinished always comes last. */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    /** A CommonCallback that is also told when the transfer starts and how far it is. */
    interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {
        void onWaiting();

        void onStarted();

        void onLoading(long total, long current, boolean isDownloading);
    }

    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
