/*
 * Holds one download job: its URL, target file, expected size and MD5, priority, resume offsets,
 * and a lazily created DownloadEvent that carries status, total size and downloaded size. Both
 * constructors route those progress values through getRecord. compareTo orders tasks so that a
 * sorted collection yields higher priority first and, within a priority, the most recently created
 * task.
 */
package cn.elreza.ko.download.task2;

import cn.elreza.ko.download.task.DownloadEvent;

import java.io.File;

public final class DownloadTask implements Comparable {
    /**
     * 下载服务的uri
     */
    public String url;
    /**
     * 文件的path
     */
    public String fileName;
    /**
     * 文件
     */
    public File file;
    /**
     * 任务的creation timestamp
     */
    public long timestamp;
    /**
     * 预期的文件大小
     */
    public long size;
    /**
     * 文件的md5
     */
    public String md5;
    /**
     * 优先级
     */
    public int priority = 1;
    public boolean resumable;
    private DownloadEvent record;
    /**
     * 下载的大小
     */
    public long offset;
    public long startPos;
    public int taskType;

    /**
     * Restores a task from stored values. nStatus, nTotalSize and nDownloadedSize go into the
     * record and the rest into fields, while priority keeps its default of 1.
     */
    public DownloadTask(int nTaskType, String nUrl, String nFileName, File nFile, long nTotalSize, long nDownloadedSize, int nStatus, long nFileSize, String nMD5, long nDownloadSize, long nStartPos, long nTimeStamp, boolean bResumable) {
        url = nUrl;
        fileName = nFileName;
        file = nFile;
        // fileName is assigned above first because getRecord copies it into the record's url
        // field.
        getRecord();
        record.setStatus(nStatus);
        record.totalSize = nTotalSize;
        record.setDownloadedSize(nDownloadedSize);
        size = nFileSize;
        md5 = nMD5;
        taskType = nTaskType;
        startPos = nStartPos;
        offset = nDownloadSize;
        timestamp = nTimeStamp;
        resumable = bResumable;
    }

    /**
     * Here priority stays at 1, and offset, startPos and size stay at 0.
     */
    public DownloadTask(String nUrl, String nFileName, File nFile, String nMD5, long nTotalSize) {
        url = nUrl;
        fileName = nFileName;
        file = nFile;
        md5 = nMD5;
        // compareTo uses the creation time set here after priority.
        timestamp = System.currentTimeMillis();
        getRecord();
        record.totalSize = nTotalSize;
    }

    /**
     * lazy方式初始化record
     */
    public final DownloadEvent getRecord() {
        if (this.record == null) {
            this.record = new DownloadEvent();
            this.record.url = this.fileName;
        }
        return this.record;
    }

    @Override
    public final int compareTo(Object obj) {
        DownloadTask downloadTask = (DownloadTask) obj;
        // Higher priority comes first, then the newer task. Equal keys or null give 0.
        if (downloadTask == null) {
            return 0;
        }
        if (priority != downloadTask.priority) {
            // Example: priority 3 against priority 1 returns -1, so the priority-3 task sorts
            // ahead.
            return priority > downloadTask.priority ? -1 : 1;
        }
        if (timestamp == downloadTask.timestamp) {
            return 0;
        }
        return timestamp > downloadTask.timestamp ? -1 : 1;
    }
}
