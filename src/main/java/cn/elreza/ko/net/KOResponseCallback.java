package cn.elreza.ko.net;

/**
 * What KORequestWorker reports about one request. beforeRequestStart comes first; then one of
 * onRequestError (no usable reply), onResponseSucceed (status 0) or onResponseFailure (another
 * status); afterResponseEnd comes last.
 *
 * @param <T> the reply type, a Response for KORequestWorker
 */
public interface KOResponseCallback<T> {

    void beforeRequestStart();

    void afterResponseEnd();

    void onLoading(long count, long current);

    void onRequestCancelled();

    /**
     * @param errorCode one of KORequestWorker's error constants, e.g. NO_NETWORK
     */
    void onRequestError(int errorCode, String errorMessage);

    void onResponseSucceed(T response);

    void onResponseFailure(T response);
}
