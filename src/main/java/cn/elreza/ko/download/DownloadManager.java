/*
 * Wraps the DownloadTaskManager and DownloadStore singletons. init must run before anything else
 * because it builds the task map, store, main-thread handler and executors that the static methods
 * rely on. The static methods look a task up by its id and start, pause, resume or cancel it,
 * posting a DownloadEvent through DownloadTaskManager. EventDispatcher is the runnable that hands
 * one event to every registered DownloadListener2. NetworkChangeListener and
 * StorageBroadcastReceiver pause or resume tasks when connectivity, the metered flag, or the
 * mounted volume holding a task's file changes. setMeteredAllowed keeps this class's
 * meteredAllowed and the task manager's allowMobileDownload in step.
 */
package cn.elreza.ko.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.elreza.ko.download.db.DownloadDao;
import cn.elreza.ko.download.db.DownloadDbHelper;
import cn.elreza.ko.download.db.DownloadStore;
import cn.elreza.ko.download.task.DownloadError;
import cn.elreza.ko.download.task.DownloadEvent;
import cn.elreza.ko.download.task.DownloadRequest;
import cn.elreza.ko.download.task.DownloadTask;
import cn.elreza.ko.download.task.DownloadTaskManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.NetWorkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class DownloadManager {
    private static final Logger LOG = Logger.getLogger(DownloadManager.class);
    // 同时下载的任务数
    private static final int MAX_DOWNLOAD_THREAD = 3;
    // 是否允许移动网络的开关
    private boolean meteredAllowed = true;
    private static DownloadManager instance = new DownloadManager();
    public NetworkChangeListener networkListener;
    public StorageBroadcastReceiver storageReceiver;
    /**
     * Written only by NetworkChangeListener, with the positive sum of pauseTask results from its
     * last pause-all; never reset here.
     */
    public long lastPausedSize;
    /**
     * Listeners are only ever added; addListener skips ones already present.
     */
    private Vector<DownloadListener2> listeners = new Vector<DownloadListener2>();
    public Context mContext;

    private DownloadManager() {
    }

    /**
     * 获取downloadManager实例
     *
     * @return
     */
    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * 初始化: opens the download table under dbDir, gives DownloadTaskManager its handler, task map,
     * store and executors, and registers the network and storage listeners. Events are then
     * delivered on the main thread.
     */
    public final void init(Context context, String dbDir) {
        mContext = context;
        DownloadStore store = DownloadStore.getInstance();
        // The helper must be assigned before the DAO, which is built on it; dbDir chooses where
        // the database lives.
        store.helper = DownloadDbHelper.getInstance(context, dbDir);
        store.downloadDao = new DownloadDao(store.helper);
        DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance();
        // The handler is bound to the main looper whatever thread calls init.
        downloadTaskManager.handler = new Handler(Looper.getMainLooper());
        // A fresh map is created on each call, so calling init again drops any tasks already
        // tracked.
        downloadTaskManager.taskMap = new ConcurrentHashMap<String, DownloadTask>();
        downloadTaskManager.taskDatabase = store;
        downloadTaskManager.validUrls = new ArrayList<String>();
        // Up to three tasks run at once on the priority pool, while the normal executor runs one
        // task at a time.
        downloadTaskManager.priorityExecutor = Executors.newFixedThreadPool(MAX_DOWNLOAD_THREAD);
        downloadTaskManager.normalExecutor = Executors.newSingleThreadExecutor();
        // TaskComparator is an inner class, so it is created through the task manager instance it
        // sorts for.
        downloadTaskManager.comparator = downloadTaskManager.new TaskComparator();
        networkListener = new NetworkChangeListener();
        NetWorkManager.getInstance().registerNetWorkChangeListener(networkListener);
        // The byte argument only selects the public constructor; its value is not used.
        storageReceiver = new StorageBroadcastReceiver((byte) 0);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: URI, and an IntentFilter without a data scheme would not
        // match intents that have data.
        filter.addDataScheme("file");
        context.registerReceiver(storageReceiver, filter);
    }

    /**
     * 下载任务
     *
     * @param downloadRequest
     */
    public static void requestDownload(DownloadRequest downloadRequest) {
        DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance();
        // Fields map as they stand: the request's fileName becomes the task type and its md5
        // becomes the task's file name.
        String taskType = downloadRequest.fileName;
        String url = downloadRequest.url;
        String targetDir = downloadRequest.filePath;
        long size = downloadRequest.size;
        File downloadFile = null;
        // A null or empty filePath leaves downloadFile null.
        if (!TextUtils.isEmpty(targetDir)) {
            downloadFile = new File(targetDir);
        }
        String fileName = downloadRequest.md5;
        // A task already stored for this url is reused, so a repeat request starts that record
        // instead of a new one; this task2.DownloadTask is a different type from
        // task.DownloadTask.
        cn.elreza.ko.download.task2.DownloadTask task = DownloadTaskManager.getInstance().taskDatabase.findByUrl(url);
        if (task == null) {
            task = new cn.elreza.ko.download.task2.DownloadTask(taskType, url, downloadFile, fileName, size);
        }
        downloadTaskManager.startDownload(task);
    }

    /**
     * 将下载事件分发给监听对象
     */
    public static final class EventDispatcher implements Runnable {
        // 当前事件
        private final DownloadEvent event;

        /**
         * 构造函数
         *
         * @param event
         */
        public EventDispatcher(DownloadEvent event) {
            this.event = event;
        }

        @Override
        public final void run() {
            // The runnable holds no manager reference and always delivers through the singleton.
            getInstance().notifyListeners(event);
        }
    }

    /**
     * 通知下载监听对象
     *
     * @param downloadEvent
     */
    private synchronized void notifyListeners(DownloadEvent downloadEvent) {
        // Runs under the same lock as addListener, so a listener added during dispatch waits until
        // this pass ends.
        for (DownloadListener2 downloadListener : listeners) {
            downloadListener.onEvent(downloadEvent);
        }
    }

    /**
     * 取消下载
     *
     * @param taskId
     */
    public static void cancelDownload(final String taskId) {
        DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance();
        DownloadTask task = downloadTaskManager.getTask(taskId);
        // Only an unfinished task is cancelled; otherwise a status 105 event with error 205 is
        // posted, carrying the taskId in url and a message telling a missing task from a finished
        // one.
        if (task != null && !task.isFinished()) {
            task.cancel();
            //进行发送任务
            downloadTaskManager.postEvent(task.getState().getEvent());
        } else {
            DownloadEvent event = new DownloadEvent();
            event.setStatus(105);
            event.url = taskId;
            if (task == null) {
                event.error = new DownloadError(205, "downloadtask is null");
            } else {
                event.error = new DownloadError(205, "downloadtask can not cancel");
            }
            downloadTaskManager.postEvent(event);
        }
    }

    /**
     * 按排序后的顺序恢复所有下载任务
     */
    public static void resumeSortedDownloads() {
        DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance();
        // Tasks come back in the order of the task manager's sort and are resumed one by one by
        // the id in taskInfo.fileName.
        List<Map.Entry<String, DownloadTask>> downloadTasks = downloadTaskManager.getSortedTasks();
        if (downloadTasks != null) {
            for (final Map.Entry<String, DownloadTask> entry : downloadTasks) {
                String taskId = entry.getValue().getTaskInfo().fileName;
                downloadTaskManager.resumeTask(taskId);
            }
        }
    }

    /**
     * 暂停下载
     *
     * @param taskId
     */
    public static void pauseDownload(final String taskId) {
        DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance();
        DownloadTask task = downloadTaskManager.getTask(taskId);
        if (task != null) {
            // Both branches pause and post status 104, but only the non-downloading branch also
            // saves the task state through saveTaskState.
            if (task.isDownloading()) {
                task.pause();
                DownloadEvent event = task.getState().getEvent();
                event.setStatus(104);
                downloadTaskManager.postEvent(event);
            } else {
                task.pause();
                DownloadEvent event = task.getState();
                event.setStatus(104);
                downloadTaskManager.saveTaskState(task);
                downloadTaskManager.postEvent(event.getEvent());
            }
        } else {
            // An unknown id produces a status 110 event with error 205.
            DownloadEvent event = new DownloadEvent();
            event.setStatus(110);
            event.url = taskId;
            event.error = new DownloadError(205, "downloadtask is null");
            downloadTaskManager.postEvent(event);
        }
    }

    /**
     * 暂停所有下载
     */
    public static void pauseAllDownloads() {
        DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance();
        List<Map.Entry<String, DownloadTask>> downloadTasks = downloadTaskManager.getSortedTasks();
        if (downloadTasks != null) {
            for (final Map.Entry<String, DownloadTask> entry : downloadTasks) {
                // Each task goes through pauseDownload, so every task posts its own event.
                pauseDownload(entry.getValue().getTaskInfo().fileName);
            }
        }
    }

    /**
     * 恢复所有下载
     */
    public static void resumeAllDownloads() {
        DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance();
        downloadTaskManager.resumeAllTasks();
    }

    /**
     * 恢复下载
     *
     * @param taskId
     */
    public static void resumeDownload(final String taskId) {
        DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance();
        downloadTaskManager.resumeTask(taskId);
    }

    /**
     * 获取下载状态
     *
     * @param taskId
     */
    public static DownloadEvent getDownloadState(final String taskId) {
        DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance();
        DownloadTask task = downloadTaskManager.getTask(taskId);
        DownloadEvent event = null;
        if (task != null) {
            // Returns null for an unknown id; a task that is still downloading but pausing is
            // reported as 104.
            event = task.getState().getEvent();
            if (task.isDownloading() && task.isPausing()) {
                event.setStatus(104);
            }
        }
        return event;
    }

    /**
     * 添加事件监听对象
     *
     * @param listener
     */
    public synchronized final void addListener(DownloadListener2 listener) {
        // contains uses equals, so a listener equal to one already registered is not added twice.
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 设置是否允许移动网络下载,并同步到下载任务管理器
     *
     * @param meteredAllowed
     */
    public final void setMeteredAllowed(boolean meteredAllowed) {
        this.meteredAllowed = meteredAllowed;
        DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance();
        // Nothing happens unless the value actually changes.
        if (downloadTaskManager.allowMobileDownload != meteredAllowed) {
            downloadTaskManager.allowMobileDownload = meteredAllowed;
            // (A || B) && A reduces to A, so this runs only when mobile download is being turned
            // on; switching it off pauses nothing here.
            if ((downloadTaskManager.allowMobileDownload || NetWorkManager.getInstance().isNetworkGood())
                    && downloadTaskManager.allowMobileDownload) {
                // taskMap is null until init has run; without a network no task is resumed.
                if (NetWorkManager.getInstance().hasNetwork() && downloadTaskManager.taskMap != null) {
                    for (final DownloadTask task : downloadTaskManager.taskMap.values()) {
                        downloadTaskManager.resumeTaskIfPaused(task.getTaskInfo().fileName);
                    }
                }
            }
        }
    }

    /**
     * 下载监听对象,接口对象
     */
    public static interface DownloadListener2 {
        /**
         * 下载改变事件
         *
         * @param event
         */
        public void onEvent(final DownloadEvent event);
    }

    /**
     * 网络变化的监听对象
     */
    public static final class NetworkChangeListener implements NetWorkManager.INetWorkChangeListener {

        @Override
        public final void onNetWorkChanged(int networkCode) {
            // networkCode is not used; the current state is read from NetWorkManager instead.
            DownloadManager downloadManager = getInstance();
            boolean hasNetwork = NetWorkManager.getInstance().hasNetwork();
            long size = 0;
            // Because isGoodNet already requires hasNetwork, the test below equals isGoodNet; on a
            // network where isNetworkGood is false and meteredAllowed is false, every task is
            // paused.
            boolean isGoodNet = hasNetwork
                    && (NetWorkManager.getInstance().isNetworkGood() || downloadManager.meteredAllowed);
            if (hasNetwork && isGoodNet) {
                DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance();
                downloadTaskManager.resumeAllTasks();
            } else {
                DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance();
                if (downloadTaskManager.taskMap != null && !downloadTaskManager.taskMap.isEmpty()) {
                    for (final DownloadTask task : downloadTaskManager.taskMap.values()) {
                        // Adds up the long each pauseTask call returns across all tracked tasks.
                        size += downloadTaskManager.pauseTask(task.getTaskInfo().fileName);
                    }
                }
                // Only a positive total overwrites lastPausedSize, so a pause that returns 0 keeps
                // the earlier value.
                if (size > 0) {
                    downloadManager.lastPausedSize = size;
                }
            }
        }
    }

    /**
     * 挂载接收器
     */
    public static final class StorageBroadcastReceiver extends BroadcastReceiver {

        private StorageBroadcastReceiver() {

        }

        public StorageBroadcastReceiver(byte marker) {
            this();
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The intent's data path is the volume's mount path, compared against each task's file
            // path below.
            final String volumePath = intent.getData().getPath();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance();
                if (downloadTaskManager.taskMap != null && !downloadTaskManager.taskMap.isEmpty()) {
                    for (final DownloadTask task : downloadTaskManager.taskMap.values()) {
                        String taskPath = task.getTaskInfo().file.getPath();
                        // A trailing separator is added before the prefix test, so "/mnt/usb"
                        // matches "/mnt/usb/a.apk" but not "/mnt/usb2/a.apk"; a path already
                        // ending in the separator is used as is.
                        if (taskPath.equals(volumePath) || taskPath.startsWith(
                                volumePath.endsWith(File.separator) ? volumePath : volumePath + File.separator)) {
                            downloadTaskManager.resumeTaskIfPaused(task.getTaskInfo().fileName);
                        }
                    }
                }
            } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                // On eject, matching tasks to the volume is left to pauseTasksInDir.
                DownloadTaskManager.getInstance().pauseTasksInDir(volumePath);
            }
        }
    }
}
