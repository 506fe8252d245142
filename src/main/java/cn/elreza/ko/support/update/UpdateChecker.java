/*
 * Checks a server for a newer app version for each category id, caches the reply in preferences,
 * and downloads the new package through DownloadManager, reporting each outcome to registered
 * UpdateListener objects. One shared instance holds the context weakly, along with the current
 * category id, the download flag and the listener list. checkUpdate and downloadApk both overwrite
 * the context and category, and getCachedInfo reads the cache entry for whichever category was set
 * last. Network replies arrive in ResponseCallback, which saves newer versions and notifies
 * listeners. Download events arrive in ApkDownloadListener, which filters them by URL and clears
 * the download flag on the statuses that end a download.
 */
package cn.elreza.ko.support.update;

import android.content.Context;
import android.text.TextUtils;

import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.download.DownloadManager;
import cn.elreza.ko.download.task.DownloadError;
import cn.elreza.ko.download.task.DownloadEvent;
import cn.elreza.ko.download.task.DownloadRequest;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.KOResponseCallback;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.report.EventBuilder;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.support.prefs.SupportPrefs;
import cn.elreza.ko.support.keys.PrefKeys;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpdateChecker {
    private static final Logger LOG = Logger.getLogger(UpdateChecker.class);
    /**
     * Created lazily by getInstance under LOCK.
     */
    private static UpdateChecker instance = null;
    private static final Object LOCK = new Object();
    /**
     * One worker is reused for every check, so the response flags that checkUpdate sets on it stay
     * set for later requests.
     */
    private KORequestWorker<UpdateInfo> requestWorker = new KORequestWorker<UpdateInfo>();
    /**
     * Held weakly so the long-lived checker does not keep a context alive; once it is collected,
     * getCachedInfo returns null and saveVersionResponse writes nothing.
     */
    private WeakReference<Context> contextRef;
    /**
     * True from the moment downloadApk queues a request until ApkDownloadListener sees status 103,
     * 105, 107 or 108; while true, downloadApk returns at once and cancelDownload acts.
     */
    private boolean downloading = false;
    // 更新类别id
    private int cateId;
    // 下载器监听对象
    private DownloadManager.DownloadListener2 downloadListener;
    // 更新监听对象
    private List<UpdateListener> listeners = new ArrayList<UpdateListener>();


    /**
     * 更新监听器
     */
    public interface UpdateListener {
        
        /**
         * 检查更新成功回调
         * 
         * @param needUpdate 是否需要更新
         * @param updateInfo 更新信息实体
         */
        public void onCheckSuccess(boolean needUpdate, UpdateInfo updateInfo);
        
        /**
         * 查询新版时发生错误的回调
         * 
         * @param errorMessage 错误信息
         */
        public void onCheckFail(String errorMessage);

        /**
         * 新版本下载完成
         * 
         * @param apkFilePath apk文件路径
         */
        void onDownloadFinish(String apkFilePath);

        /**
         * 下载已经取消
         */
        void onDownloadCancel2();

        /**
         * 下载版本出现异常
         */
        void onDownloadFail(int errorCode, String errorMessage);

        /**
         * 正在下载
         */
        void onDownloading2(long totalSize, long downloadedSize, long speed);
    }

    /**
     * Private so getInstance is the only way to obtain a checker.
     */
    private UpdateChecker() {
    }

    /**
     * 获取更新检测对象实例
     * 
     * @return 实例
     */
    public static UpdateChecker getInstance() {

        // The null test and the creation happen together under LOCK, so two threads calling at
        // once cannot build two instances.
        synchronized (LOCK) {
            if (null == instance) {
                instance = new UpdateChecker();
            }
        }

        return instance;
    }

    /**
     * 检查新版本
     * 
     * @param context 上下文环境
     * @param cateId 类别id
     * @param url 请求地址
     * @param tag
     * @param domain
     */
    public final synchronized void checkUpdate(Context context, int cateId, String url, String tag,
                                               String domain) {
        // Context and category are replaced before validation, so even a rejected call points
        // later getCachedInfo and saveVersionResponse calls at this category's cache entry.
        this.contextRef = new WeakReference<Context>(context);
        this.cateId = cateId;

        // Only ids 1 through 21 are checked; any other id reports "no update" to listeners at
        // once, without touching the network or preferences.
        if (this.cateId <= 0 || this.cateId > 21) {
            notifyCheckResult(false, null);
            return; // 不检查更新
        }

        // 获取下次允许检查更新的时间
        long lastCheckTime =
            SupportPrefs.getLong(context, PrefKeys.lastCheckUpdateTimeKey.concat(String.valueOf(cateId)),
                0);

        // The stored value is the earliest time a new network check is allowed, written by
        // saveVersionResponse; it defaults to 0, so a category never checked always goes to the
        // server. Example: a stored time of now plus three days makes calls in the next three days
        // use the cached reply instead.
        if (System.currentTimeMillis() >= lastCheckTime) {
            RawRequest rawRequest = new RawRequest(url, tag, domain);

            // The logged-in user's id and token are sent as request parameters.
            rawRequest.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
            rawRequest.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());

            rawRequest.isParamRequireEncrypt = false;
            rawRequest.buildRequestParams2Json = false;

            // These flags are set on the shared worker, not on this request, so they remain in
            // effect for every later request it sends.
            requestWorker.isResponseEncrypted = false;
            requestWorker.isResponseNeedDecoded = false;

            // The reply arrives asynchronously in ResponseCallback, which holds this checker only
            // weakly.
            requestWorker.doGetRequest(context, rawRequest, UpdateInfo.class, new ResponseCallback(this));
        } else {
            // Inside the delay window the cached reply is compared with the installed version
            // again, so an app already upgraded to the cached version reports no update. Example:
            // cached versionCode 12 and installed 12 give onCheckSuccess(false, null). With
            // nothing cached, no listener is called at all.
            UpdateInfo responseBase = getCachedInfo();

            if (null != responseBase) {
                if (responseBase.versionCode.getValue() > AppUtils.getVersionCode(context)) {
                    notifyCheckResult(true, responseBase);
                } else {
                    notifyCheckResult(false, null);
                }
            }
        }
    }

    /**
     * 添加更新监听者
     * 
     * @param listener 监听者
     */
    public final synchronized void addListener(UpdateListener listener) {

        // Null and already-registered listeners are ignored, so each listener is called at most
        // once per event.
        if (null != listener && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 下载新版本
     * 
     * @param context 上下文环境
     * @param cateId 类别id
     * @param saveDir 保存目录
     */
    public final synchronized void downloadApk(Context context, int cateId, String saveDir) {
        // As in checkUpdate, context and category are replaced before any check; the accepted
        // range here is 1 through 23.
        this.contextRef = new WeakReference<Context>(context);
        this.cateId = cateId;

        // A call made while a download is running returns without effect.
        if (downloading || this.cateId <= 0 || this.cateId > 23) {
            return;
        }
        UpdateInfo info = getCachedInfo();
        // Nothing is downloaded without a cached reply that carries a package URL, so for this
        // category a network check must first have found a newer version and cached it.
        if (info == null || TextUtils.isEmpty(info.apkUrl)) {
            return;
        }
        // The file name is the text after the last slash: a URL ending in /files/app-2.apk gives
        // app-2.apk. With no slash, lastIndexOf returns -1 and the whole URL is used.
        String fileName = info.apkUrl.substring(info.apkUrl.lastIndexOf("/") + 1);
        File file = new File(saveDir, fileName);

        // Any earlier file with that name is removed, so no leftover file remains in saveDir when
        // the download is requested.
        if (file.exists()) {
            file.delete();
        }

        if (null != context) {
            if (null != info) {
                int newVer = info.versionCode.getValue();
                int oldVer = AppUtils.getVersionCode(context);

                // The cached version is compared with the installed one, so a package is fetched
                // only when it is strictly newer; otherwise the method returns without setting
                // downloading.
                if (newVer > oldVer && !TextUtils.isEmpty(info.apkUrl)) {
                    DownloadRequest request =
                            new DownloadRequest(info.apkUrl, fileName, saveDir, info.channelId, 0l);
                    request.url = info.apkUrl;
                    // One listener object is created and then reused across downloads; only its
                    // URL is swapped, and onEvent ignores events for any other URL.
                    if (downloadListener == null) {
                        downloadListener = new ApkDownloadListener(request.url);
                    } else {
                        ((ApkDownloadListener) downloadListener).url = request.url;
                    }
                    // The flag is set before the request is queued, so a repeated call made
                    // meanwhile is turned away.
                    downloading = true;
                    DownloadManager.getInstance().addListener(downloadListener);
                    // The local path is written into the cached reply without moving the
                    // next-check time (false), so status 103 can read it back through
                    // getCachedInfo().apkPath.
                    info.apkPath = new File(saveDir, fileName).getAbsolutePath();
                    saveVersionResponse(info, false);
                    DownloadManager.getInstance().requestDownload(request);
                }
            }
        }
    }

    /**
     * 取消下载
     */
    public final synchronized void cancelDownload() {
        // Cancellation is keyed by the cached package URL, the one downloadApk used for the
        // request.
        if (downloading) {
            UpdateInfo info = getCachedInfo();
            DownloadManager.getInstance().cancelDownload(info.apkUrl);
        }
    }

    /**
     * 移除更新监听者
     * 
     * @param listener
     */
    public final synchronized void removeListener(UpdateListener listener) {

        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 获取缓存的更新信息
     * 
     * @return 更新信息
     */
    public final UpdateInfo getCachedInfo() {
        // none before this process's first check or download
        Context context = contextRef != null ? contextRef.get() : null;
        // Reads the object stored under the last-update key plus the current category id in the
        // "Support" preferences; anything that is not an UpdateInfo counts as no cache.
        if (null != context) {
            Object content =
                SharedPreferenceUtils.getObject(SharedPreferenceUtils.getSharedPreferences(context,
                    "Support"),
                    PrefKeys.lastUpdateResponseKey.concat(String.valueOf(cateId)));
            if (content != null && content instanceof UpdateInfo) {
                return (UpdateInfo) content;
            }
        }

        return null;
    }

    /**
     * 保存
     * 
     * @param result 更新信息
     * @param checkUpdate 是否同时记录下次检查更新的时间
     */
    private void saveVersionResponse(UpdateInfo result, boolean checkUpdate) {
        Context context = contextRef.get();
        // Nothing is written when the result is null or the context has been collected.
        if (null != result && null != context) {
            // The reply overwrites this category's cache entry.
            SharedPreferenceUtils.setObject(SharedPreferenceUtils.getSharedPreferencesEditor(context,
                "Support"),
                PrefKeys.lastUpdateResponseKey.concat(String.valueOf(cateId)), result);

            // Only replies from a network check move the next-check time; downloadApk passes
            // false.
            if (checkUpdate) {
                // 计算延缓更新时间戳
                long checkTime = Math.max(
                    SupportPrefs.getLong(context, PrefKeys.lastCheckUpdateTimeKey.concat(String.valueOf(cateId)),
                        System.currentTimeMillis()), System.currentTimeMillis());
                // The new time is the later of now and the stored time, plus delayDays in
                // milliseconds. A delay of 0 or less adds nothing, so the next checkUpdate goes to
                // the server again. Example: delayDays 3 adds 3 × 24 × 60 × 60 × 1000 =
                // 259,200,000 ms.
                SharedPreferenceUtils.setLong(SharedPreferenceUtils.getSharedPreferencesEditor(context,
                    "Support"),
                    PrefKeys.lastCheckUpdateTimeKey.concat(String.valueOf(cateId)), checkTime
                        + ((result.delayDays.getValue() > 0) ? result.delayDays.getValue() * 24 * 60 * 60
                            * 1000L : 0L));
            }
        }
    }

    /**
     * 发现新版本或没有新版本
     *
     * @param event 是否有新版本
     * @param responseBase 判断版本比较新的要有值，否则为null
     */
    private void notifyCheckResult(boolean event, UpdateInfo responseBase) {
        // Listeners are copied first, so one that adds or removes listeners inside its callback
        // does not disturb this loop. Each call is wrapped, so one throwing listener does not stop
        // the rest.
        if (listeners.size() > 0) {
            List<UpdateListener> tmpListeners = new ArrayList<UpdateListener>();

            for (UpdateListener listener : listeners) {
                tmpListeners.add(listener);
            }

            // 发送检查成功的回调
            for (int i = 0; i < tmpListeners.size(); i++) {
                try {
                    tmpListeners.get(i).onCheckSuccess(event, responseBase);
                } catch (Exception e) {
                    LOG.w("broadcastCheckSuccess.error " + e.toString());
                }
            }

            tmpListeners.clear();
        }
    }

    /**
     * 下载监听
     */
    private final class ApkDownloadListener implements DownloadManager.DownloadListener2 {
        /**
         * Replaced by downloadApk before each new download.
         */
        private String url;

        public ApkDownloadListener(String url) {
            this.url = url;
        }

        @Override
        public final void onEvent(final DownloadEvent event) {
            String url = event.url;
            // Events for other downloads going through DownloadManager are dropped; a null url
            // drops every event.
            if (this.url == null || !this.url.equals(url)) {
                return;
            }
            UpdateChecker checker = UpdateChecker.getInstance();
            // 按下载状态码分发事件
            switch (event.status) {
                // Statuses 100 and 101 both forward the event's sizes and speed to onDownloading2.
                case 100: {
                    broadcastDownloading(checker, event.totalSize, event.downloadedSize, event.speed);
                    break;
                }

                case 101: {
                    broadcastDownloading(checker, event.totalSize, event.downloadedSize, event.speed);
                    break;
                }

                // Status 103 reads the path saved by downloadApk, notifies listeners, clears the
                // flag so another download can start, and reports a finished event with the new
                // version code.
                case 103: {
                    String filePath = checker.getCachedInfo().apkPath;
                    broadcastDownloadFinish(checker, filePath);
                    checker.downloading = false;
                    EventBuilder eventBuilder = new EventBuilder();
                    eventBuilder.setEventId("update_app_download_finished");
                    eventBuilder.put("newVersion",
                        String.valueOf(getCachedInfo().versionCode.getValue()));
                    StatsReporter.init();
                    StatsReporter.report(eventBuilder);
                    break;
                }

                // Status 105 tells listeners of the cancellation and clears the flag.
                case 105: {
                    broadcastDownloadCancel(checker);
                    checker.downloading = false;
                    break;
                }

                // Statuses 107 and 108 are handled alike: the flag is cleared before listeners
                // receive the event's error code and message.
                case 107:
                case 108: {
                    DownloadError error = event.error;
                    checker.downloading = false;
                    // 下载失败
                    broadcastDownloadFail(checker, error.code, error.message);
                    break;
                }

                // Status 112 only reports a start event; listeners are not called and the flag is
                // unchanged.
                case 112: {
                    EventBuilder eventBuilder = new EventBuilder();
                    eventBuilder.setEventId("update_app_start_download");
                    eventBuilder.put("newVersion",
                        String.valueOf(getCachedInfo().versionCode.getValue()));
                    StatsReporter.init();
                    StatsReporter.report(eventBuilder);
                    break;
                }

                // Any other status is ignored.
                default:
                    break;
            }
        }

        /**
         * 广播事件：正在下载
         *
         * @param downloadChecker
         * @param totalSize 文件总大小
         * @param downloadedSize 已下载的大小
         * @param speed 下载速度
         */
        private void broadcastDownloading(UpdateChecker downloadChecker, long totalSize,
                                          long downloadedSize, long speed) {
            // Uses the same copy-then-call pattern as notifyCheckResult, so every listener gets
            // the event even if an earlier one throws.
            if (downloadChecker.listeners.size() > 0) {
                List<UpdateListener> tmpListeners = new ArrayList<UpdateListener>();

                for (UpdateListener listener : downloadChecker.listeners) {
                    tmpListeners.add(listener);
                }

                for (int i = 0; i < tmpListeners.size(); i++) {
                    try {
                        tmpListeners.get(i).onDownloading2(totalSize, downloadedSize, speed);
                    } catch (Exception e) {
                        LOG.w("broadcastDownloading.error " + e.toString());
                    }
                }

                tmpListeners.clear();
            }
        }

        /**
         * 广播事件：下载完成
         *
         * @param downloadChecker
         * @param apkFilePath apk文件路径
         */
        private void broadcastDownloadFinish(UpdateChecker downloadChecker, String apkFilePath) {
            // The path passed here is the one downloadApk stored in the cached reply.
            if (downloadChecker.listeners.size() > 0) {
                List<UpdateListener> tmpListeners = new ArrayList<UpdateListener>();

                for (UpdateListener listener : downloadChecker.listeners) {
                    tmpListeners.add(listener);
                }

                for (int i = 0; i < tmpListeners.size(); i++) {
                    try {
                        tmpListeners.get(i).onDownloadFinish(apkFilePath);
                    } catch (Exception e) {
                        LOG.w("broadcastDownloadFinish.error " + e.toString());
                    }
                }

                tmpListeners.clear();
            }
        }

        /**
         * 广播事件：下载取消
         *
         * @param downloadChecker
         */
        private void broadcastDownloadCancel(UpdateChecker downloadChecker) {
            if (downloadChecker.listeners.size() > 0) {
                List<UpdateListener> tmpListeners = new ArrayList<UpdateListener>();

                for (UpdateListener listener : downloadChecker.listeners) {
                    tmpListeners.add(listener);
                }

                for (int i = 0; i < tmpListeners.size(); i++) {
                    try {
                        tmpListeners.get(i).onDownloadCancel2();
                    } catch (Exception e) {
                        LOG.w("broadcastDownloadCancel.error " + e.toString());
                    }
                }

                tmpListeners.clear();
            }
        }

        /**
         * 广播事件：下载失败
         *
         * @param downloadChecker
         */
        private void broadcastDownloadFail(UpdateChecker downloadChecker, int errorCode, String errorMessage) {
            // The code and message come from the DownloadError attached to the failing event.
            if (downloadChecker.listeners.size() > 0) {
                List<UpdateListener> tmpListeners = new ArrayList<UpdateListener>();

                for (UpdateListener listener : downloadChecker.listeners) {
                    tmpListeners.add(listener);
                }

                for (int i = 0; i < tmpListeners.size(); i++) {
                    try {
                        tmpListeners.get(i).onDownloadFail(errorCode, errorMessage);
                    } catch (Exception e) {
                        LOG.w("broadcastDownloadFail.error " + e.toString());
                    }
                }

                tmpListeners.clear();
            }
        }
    }

    /**
     * 检查请求响应，内部类
     */
    private static final class ResponseCallback implements KOResponseCallback {

        /**
         * Held weakly so a pending request does not keep the checker alive; once it is collected,
         * the success, error and cancel callbacks do nothing.
         */
        private WeakReference<UpdateChecker> checkerRef;

        public ResponseCallback(UpdateChecker checker) {
            this.checkerRef = new WeakReference<UpdateChecker>(checker);
        }

        /**
         * The loading, start and end hooks are not used by the update check and are left empty.
         */
        @Override
        public final void onLoading(long progress, long count) {
        }

        @Override
        public final void beforeRequestStart() {
        }

        @Override
        public final void afterResponseEnd() {
        }

        @Override
        public final void onResponseSucceed(Object obj) {
            // The worker delivers a Response whose data was parsed as UpdateInfo, the class passed
            // to doGetRequest.
            Response response = (Response) obj;
            UpdateChecker checker = checkerRef.get();
            UpdateInfo data = (UpdateInfo) response.data;

            // When the checker or its context is gone, no listener hears about the result.
            if (null != checker) {
                Context context = checker.contextRef.get();

                if (null != context) {
                    if (null != data) {
                        // Only a strictly newer version is cached and moves the next-check time;
                        // an equal or older one leaves both untouched, so the following
                        // checkUpdate asks the server again.
                        if (data.versionCode.getValue() > AppUtils.getVersionCode(context)) {
                            // 如果需要更新的消息发出
                            // 缓存数据
                            checker.saveVersionResponse(data, true);
                            checker.notifyCheckResult(true, data);
                        } else {
                            // 如果本地已经是最新版本的消息发出
                            checker.notifyCheckResult(false, null);
                        }
                    } else {
                        // 如果没有数据返回
                        checker.notifyCheckResult(false, null);
                    }
                }
            }
        }

        @Override
        public final void onResponseFailure(Object obj) {
            // The message carried by the failed Response is handed to onCheckFail.
            Response response = (Response) obj;
            broadcastCheckFail(checkerRef.get(), response.message);
        }

        @Override
        public final void onRequestError(int sessionId, String error) {
            // Transport errors and cancellations are also reported through onCheckFail, the latter
            // with a fixed message.
            UpdateChecker checker = checkerRef.get();

            if (null != checker) {
                broadcastCheckFail(checker, error);
            }
        }

        @Override
        public final void onRequestCancelled() {
            UpdateChecker checker = checkerRef.get();

            if (null != checker) {
                broadcastCheckFail(checker, "Http Request Canceled");
            }
        }

        /**
         * 广播事件：查询失败
         *
         * @param updateChecker
         * @param error 错误原因
         */
        private void broadcastCheckFail(UpdateChecker updateChecker, String error) {
            // Check failures use the same copy-then-call pattern as the other broadcasts.
            if (updateChecker.listeners.size() > 0) {
                List<UpdateListener> tmpListeners = new ArrayList<UpdateListener>();

                for (UpdateListener listener : updateChecker.listeners) {
                    tmpListeners.add(listener);
                }

                for (int i = 0; i < tmpListeners.size(); i++) {
                    try {
                        tmpListeners.get(i).onCheckFail(error);
                    } catch (Exception e) {
                        LOG.w("broadcastCheckFail.error " + e.toString());
                    }
                }

                tmpListeners.clear();
            }
        }
    }
}
