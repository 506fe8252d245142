package cn.elreza.ko.net;

/**
 * A context (usually an activity) that keeps track of the requests started with it, so it can
 * cancel them when it goes away. KORequestWorker adds itself when a request starts and removes
 * itself when the request ends.
 */
public interface KORequestWorkerAttachable {

    void addRequestWorker2WatchList(KORequestWorker<?> requestWorker);

    void removeRequestWorkerFromWatchList(KORequestWorker<?> requestWorker);
}
