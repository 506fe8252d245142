/*
 * Drives one xUtils HTTP GET download for a DownloadBean and turns the library's ProgressCallback
 * events into DownloadBean status codes. These go to two weakly held listeners: the manager, which
 * also receives the group name and the task, and the caller's where-listener. The constructor
 * fixes the key and the save path on the bean, start builds and submits the request, and stop
 * cancels it and reports the cancel itself. canceledByUser then suppresses the library's own
 * cancelled and error callbacks, so a user stop is reported once. Because both listeners are weak,
 * callbacks silently stop once a listener is no longer referenced elsewhere.
 */
package com.cx.comm.download;

import com.cx.pluginlib.helper.utils.VLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RedirectHandler;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

public class DownloadTask<T extends DownloadBean> implements Callback.ProgressCallback<File> {
    public final static String CANCELED_BY_USER = "cancelled by user";
    private String where;
    private String key;
    private Callback.Cancelable mCancelable;
    private RequestParams mRequestParams;
    private T mT;
    private WeakReference<OnDownloadListenerForManager<T>> mDownloadListenerForManagerWref;
    private WeakReference<OnDownloadListenerForWhere<T>> mDownloadListenerForWhereWref;
    private boolean canceledByUser;

    /**
     * The key is copied from the bean here, so a later change to the bean's key does not change
     * getKey. Computing the path also creates the directory.
     */
    public DownloadTask(String where, String savePath, T bean, OnDownloadListenerForWhere<T> listener) {
        this.where = where;
        key = bean.getKey();
        String path = DownloadBean.gestDownloadPath(savePath, bean);
        bean.setPath(path);
        mT = bean;
        if (listener != null) {
            mDownloadListenerForWhereWref = new WeakReference<>(listener);
        }
    }

    private void onManagerCallback(int status, String where, Object result) {
        if (mDownloadListenerForManagerWref != null
                && mDownloadListenerForManagerWref.get() != null) {
            mDownloadListenerForManagerWref.get().onManagerCallback(status, where,
                    this, mT == null ? null : mT, result);
        }
    }

    private void onWhereCallback(int status, Object result) {
        if (mDownloadListenerForWhereWref != null && mDownloadListenerForWhereWref.get() != null) {
            mDownloadListenerForWhereWref.get().onWhereCallback(status, mT == null ? null : mT, result);
        }
    }

    public String getKey() {
        return key == null ? (key = "") : key;
    }

    public void onCancelled(Callback.CancelledException e) {
        if (!canceledByUser) {
            onManagerCallback(DownloadBean.STATUS_CANCELLED, where, e);
            onWhereCallback(DownloadBean.STATUS_CANCELLED, e);
        }
    }

    public void onError(Throwable e, boolean isOnCallback) {
        if (!canceledByUser) {
            onManagerCallback(DownloadBean.STATUS_ERROR, where, e);
            onWhereCallback(DownloadBean.STATUS_ERROR, e);
        }
    }

    /**
     * Finish goes only to the manager, which uses it to unregister the task; the where-listener
     * hears only success, error or cancel.
     */
    public void onFinished() {
        onManagerCallback(DownloadBean.STATUS_FINISHED, where, null);
    }

    // Called at some interval.
    public void onLoading(long total, long current, boolean isDownloading) {
        // Writes the sizes and percentage into the shared bean before notifying, so both listeners
        // read the updated values.
        if (mT != null) {
            mT.setLength(total);
            mT.setCurrent(current);
            // With total 0, the divisor becomes current, or 1 if current is also 0. So 0 of
            // 0 gives 0 and 50 of 0 gives 100. Otherwise 250 of 1000 gives 25.
            int progress = (int) (current * 100 / (total == 0 ? (current == 0 ? 1 : current) : total));
            mT.setProgress(progress);
        }
        if (mDownloadListenerForManagerWref != null
                && mDownloadListenerForManagerWref.get() != null) {
            mDownloadListenerForManagerWref.get().onManagerCallback(
                    DownloadBean.STATUS_LOADING, where, this, mT, null);
        }
        if (mDownloadListenerForWhereWref != null && mDownloadListenerForWhereWref.get() != null) {
            mDownloadListenerForWhereWref.get().onWhereCallback(DownloadBean.STATUS_LOADING, mT, null);
        }
    }

    public void onStarted() {
    }

    @Override
    public void onSuccess(File result) {
        onManagerCallback(DownloadBean.STATUS_SUCCESS, where, result);
        onWhereCallback(DownloadBean.STATUS_SUCCESS, result);
    }

    public void onWaiting() {
        onManagerCallback(DownloadBean.STATUS_WAITING, where, null);
        onWhereCallback(DownloadBean.STATUS_WAITING, null);
    }

    /**
     * Task start.
     *
     * @param manager
     * @return If start successfully, returns true, otherwise returns false.
     */
    public boolean start(final Executor executor, OnDownloadListenerForManager<T> manager) {
        boolean requested = true;
        if (manager != null) {
            mDownloadListenerForManagerWref = new WeakReference<>(manager);
        }

        // A null bean or an empty url makes start return false and report STATUS_ERROR instead of
        // throwing.
        if (mT == null || mT.getUrl().length() == 0) {
            requested = false;
        } else {
            // Init RequestParams.
            if (mRequestParams == null) {
                // Reached only on the first start, so a later start reuses these params with the
                // same url and save path.
                mRequestParams = new RequestParams(mT.getUrl());
                VLog.i("aba", "add task, url--->" + mT.getUrl());
                mRequestParams.setAutoResume(true);// Get the Etag or Last-Modified
                // by the server and continue downloading.
                mRequestParams.setAutoRename(false);// Auto rename according to
                // the header info when downloading is
                // successful.
                mRequestParams.setUseCookie(false);// Whether to use the cache for
                // cookies set by the server.
                final String path = mT.getPath();
                mRequestParams.setSaveFilePath(path);// Save file path.
                // Follows a redirect to the Location header with the same resume, rename, cookie
                // and save-path settings. It installs itself on the new params, so chained
                // redirects are handled the same way.
                mRequestParams.setRedirectHandler(new RedirectHandler() {
                    @Override
                    public RequestParams getRedirectParams(UriRequest request) {
                        String location = request.getResponseHeader("Location");
                        RequestParams params = new RequestParams(location);
                        params.setAutoResume(true);// Continue from breakpoint
                        // transfer.
                        params.setAutoRename(false);// Auto rename according to
                        // the header info when downloading
                        // is successful.
                        params.setUseCookie(false);// Whether to use the cache for
                        // cookies set by the server.
                        params.setSaveFilePath(path);// Keep the same save file path.
                        params.setRedirectHandler(this);
                        params.setCancelFast(true);
                        return params;
                    }
                });

                if (executor != null) {
                    mRequestParams.setExecutor(executor);// 设置自定义线程池.
                }
                mRequestParams.setCancelFast(true);// 设置是否可以被立即停止.
            }

            mCancelable = x.http().get(mRequestParams, this);
            // STATUS_WAITING is reported right after the request is submitted, including when
            // submission returned no cancelable.
            onWaiting();
            if (mCancelable == null) {
                requested = false;
            }
        }
        if (!requested) {
            onError(new Throwable("maybe url is empty!"), false);
        }

        return requested;
    }

    public void stop() {
        // Acts only while a request exists and is not yet cancelled, so a second stop reports
        // nothing. The flag is set before cancel so the library's own cancel or error callbacks
        // are ignored.
        if (mCancelable != null && !mCancelable.isCancelled()) {
            canceledByUser = true;
            mCancelable.cancel();
            Callback.CancelledException cancelledException = new Callback.CancelledException(CANCELED_BY_USER);
            onManagerCallback(DownloadBean.STATUS_CANCELLED, where, cancelledException);
            onWhereCallback(DownloadBean.STATUS_CANCELLED, cancelledException);
        }
    }

    @Override
    public String toString() {
        return key + ":" + super.toString();
    }

    /**
     * Manager-side listener. It receives the status code, the group name, the task, its bean and a
     * result, which is a File on success, a Throwable on error or cancel, and null otherwise.
     */
    public interface OnDownloadListenerForManager<T extends DownloadBean> {
        void onManagerCallback(int status, String where, DownloadTask<T> downloadTask, T downloadBean, Object result);
    }

    /**
     * Caller-side listener with the same status codes and results, but without the group name or
     * the task.
     */
    public interface OnDownloadListenerForWhere<T extends DownloadBean> {
        void onWhereCallback(int status, T downloadBean, Object result);
    }
}
