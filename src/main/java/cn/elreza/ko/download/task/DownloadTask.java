package cn.elreza.ko.download.task;

/**
 * 下载任务. Runs on an executor of DownloadTaskManager; the control calls (pause, cancel, ...)
 * come from other threads and take effect at the worker's next check.
 */
public interface DownloadTask extends Runnable {

    /**
     * 取消任务
     */
    void cancel();

    /**
     * 暂停任务
     */
    void pause();

    /**
     * 标记为等待, the worker stops at its next check and the task waits for a resume
     */
    void markPaused();

    /**
     * 下载线程是否已经开始了
     */
    boolean isRunning();

    void markRunning();

    /**
     * 恢复为默认状态, before the task is started or resumed
     */
    void resetToIdle();

    /**
     * 是否已请求暂停
     */
    boolean isPausing();

    boolean isDownloading();

    boolean isPaused();

    boolean isWaiting();

    boolean isCanceled();

    boolean isFailed();

    boolean isFinished();

    int getPriority();

    /**
     * 任务信息, 持久化对象
     */
    cn.elreza.ko.download.task2.DownloadTask getTaskInfo();

    /**
     * 任务状态
     */
    DownloadEvent getState();

    /**
     * 任务事件回调接口
     */
    interface TaskCallback {
        void postEvent(DownloadEvent event);
    }
}
