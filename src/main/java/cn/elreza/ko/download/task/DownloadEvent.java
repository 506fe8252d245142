package cn.elreza.ko.download.task;

/**
 * 下载事件. A task keeps one instance as its record of progress; listeners receive copies made by
 * getEvent(), so a later change of the task does not reach an event already posted.
 * <p>
 * Status: 100 idle, 101 downloading, 103 finished, 104 paused, 105 canceled, 106 waiting, 107
 * failed, 108 add failed, 109 resume failed, 110 pause failed, 112 preparing, 113 file check
 * failed.
 */
public final class DownloadEvent {

    /**
     * 任务状态
     */
    public int status = 100;
    /**
     * 下载地址, also the id of the task
     */
    public String url;
    /**
     * 文件总大小
     */
    public long totalSize;
    /**
     * 已下载的大小
     */
    public long downloadedSize;
    /**
     * 下载进度, 0 to 100
     */
    public long percentage;
    /**
     * 下载速度, bytes in about the last second
     */
    public long speed;
    /**
     * 下载总耗时 (ms), set when the download finished
     */
    public long finishedTime;
    /**
     * 错误信息, null when none
     */
    public DownloadError error;

    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * Also updates the percentage from the total size known at this moment.
     */
    public final void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
        if (totalSize > 0) {
            percentage = downloadedSize * 100 / totalSize;
        } else {
            percentage = 0;
        }
    }

    /**
     * 复制一份当前的事件
     */
    public final DownloadEvent getEvent() {
        DownloadEvent event = new DownloadEvent();
        event.status = status;
        event.url = url;
        event.totalSize = totalSize;
        event.downloadedSize = downloadedSize;
        event.percentage = percentage;
        event.speed = speed;
        event.finishedTime = finishedTime;
        event.error = error;
        return event;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("url:").append(url).append(";");
        builder.append("status:").append(status).append(";");
        builder.append("totalSize:").append(totalSize).append(";");
        builder.append("downloadedSize:").append(downloadedSize).append(";");
        builder.append("percentage:").append(percentage).append(";");
        builder.append("speed:").append(speed).append(";");
        builder.append("finishedTime:").append(finishedTime);
        if (error != null) {
            builder.append(";error:").append(error.code).append(",").append(error.message);
        }
        return builder.toString();
    }
}
