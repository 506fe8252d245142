/*
 * Mutable snapshot of one download task's progress: a state code, the total length, the bytes
 * finished and the speed, tagged with the task's id for logging through toString.
 */
package cn.elreza.ko.download.vo;

import cn.elreza.ko.log.Logger;

/**
 * it means current download progress
 */
public class DownloadInfo {
    private static final Logger logger = Logger.getLogger(DownloadInfo.class);

    /**
     * download state
     */
    public int status;

    /**
     * content's length
     */
    public long length;

    /**
     * download progress
     */
    public long finished;

    public long downloadSpeed;

    /**
     * Set only by the constructors and read only by toString; there is no getter.
     */
    private int taskId;

    public DownloadInfo(int taskId) {
        this.taskId = taskId;
    }

    /**
     * The one-argument constructor leaves status at its default of 0.
     */
    public DownloadInfo(int taskId, int status) {
        this.status = status;
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        StringBuilder log = new StringBuilder();
        log.append("id:").append(taskId).append(";");
        log.append("status:").append(status);
        log.append("mLength:").append(length);
        log.append("mFinished:").append(finished);
        log.append("mDownloadSpeed:").append(downloadSpeed);

        return log.toString();
    }
}
