/*
 * Downloads one file over HTTP on a worker thread, tracking progress in a shared DownloadEvent
 * record and persisting it through saveTask, which subclasses implement along with the file
 * location, verification and final rename. run opens the URL and, if neither elapsed time nor
 * total size is recorded yet, probes the server with a GET (handleResponse) to learn the length
 * and a version stamp. It then calls executeDownload, which appends to the temp file through
 * copyStream using a Range request, then verifies and renames it. Callers on other threads steer
 * the loop only by setting the volatile status field; checkControl turns that into a DownloadError
 * 299 at safe points. All failures travel as DownloadError codes that run maps to a final status.
 */
package cn.elreza.ko.download.task;

import android.text.TextUtils;

import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.FileSystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下载任务的抽象实现
 */

public abstract class AbstractDownloadTask implements DownloadTask {
    private static final Logger logger = Logger.getLogger(AbstractDownloadTask.class);
    // 任务信息, 持久化对象
    private final cn.elreza.ko.download.task2.DownloadTask taskInfo;
    private final DownloadTask.TaskCallback listener; // 任务事件回调接口
    private final DownloadEvent state; // 任务状态
    /**
     * Control status written by other threads through cancel/pause/markPaused/resetToIdle and read
     * by checkControl; it is separate from state.status, which the isXxx queries read.
     */
    private volatile int status = 100; // 默认任务的状态
    /**
     * startTime marks the start of the current measuring interval; elapsed holds milliseconds
     * accumulated in earlier intervals, so total time is elapsed plus now minus startTime.
     */
    private volatile long startTime, elapsed; // 下载的开始时间和已经下载的时间
    /**
     * Set by markRunning before the manager submits the task and cleared when run exits, so the
     * manager does not submit the same task twice.
     */
    private volatile boolean running = false; // 下载线程是否已经开始了

    public AbstractDownloadTask(cn.elreza.ko.download.task2.DownloadTask taskInfo, DownloadTask.TaskCallback listener) {
        this.taskInfo = taskInfo;
        this.listener = listener;
        // Restores timing and status from the stored record so a resumed task continues its
        // counters instead of starting at zero.
        state = this.taskInfo.getRecord();
        startTime = taskInfo.offset;
        elapsed = taskInfo.startPos;
        status = state.status;
        running = false;
    }

    @Override
    public final void cancel() {
        // Unlike pause, cancel also pushes 105 into the shared record at once, so isCanceled is
        // true even before the worker reaches checkControl.
        status = 105;
        notifyStatus(status);
    }

    @Override
    public final void pause() {
        // Only the control field changes; the worker sees it at its next checkControl, which
        // writes it to the record, saves and aborts.
        status = 104;
    }

    @Override
    public final void markPaused() {
        status = 106;
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    @Override
    public final void markRunning() {
        running = true;
    }

    @Override
    public final void resetToIdle() {
        status = 100;
        notifyStatus(status);
    }

    @Override
    public final boolean isPausing() {
        return status == 104;
    }

    @Override
    public final boolean isDownloading() {
        return state.status == 101;
    }

    @Override
    public final boolean isPaused() {
        return state.status == 104;
    }

    @Override
    public final boolean isWaiting() {
        return state.status == 106;
    }

    @Override
    public final boolean isCanceled() {
        return state.status == 105;
    }

    @Override
    public final boolean isFailed() {
        return state.status == 107;
    }

    @Override
    public final boolean isFinished() {
        return state.status == 103;
    }

    @Override
    public final int getPriority() {
        return taskInfo.priority;
    }

    @Override
    public final cn.elreza.ko.download.task2.DownloadTask getTaskInfo() {
        return taskInfo;
    }

    @Override
    public final DownloadEvent getState() {
        return this.state;
    }

    // 任务人口,启动下载连接
    @Override
    public void run() {
        try {
            checkControl();
            URL url = buildUrl(); // 根据 downloadUrl 构建一个 URL
            long now = System.currentTimeMillis();
            // offset keeps the time of the very first start; later runs leave it untouched because
            // startTime is then non-zero.
            if (startTime == 0) {
                taskInfo.offset = now;
            }
            startTime = now;

            status = 101;
            // Seeds the version stamp with the current time; handleResponse compares it to the
            // Last-Modified value to decide whether bytes already on disk still belong to the same
            // file.
            taskInfo.size = now;
            notifyStatus(status);
            saveTask(taskInfo); // 任务开始下载了, 需要保存一下
            checkControl();
            listener.postEvent(state);

            // Only an unprobed task (no elapsed time and no known total size) sends the probe
            // request; resumed tasks skip straight to the download.
            if (elapsed == 0 && taskInfo.getRecord().totalSize == 0) {
                // Network IO failures retry every 5 seconds without limit; the loop ends only on a
                // good response, a non-IO DownloadError, or checkControl throwing on pause or
                // cancel.
                while (true) {
                    // 这里可以保证如果出现网络异常,一直在这里运行,直到用户做了取消和暂停操作
                    notifyStatus(101);
                    saveTask(taskInfo); // 任务开始下载了, 需要保存一下
                    checkControl();
                    listener.postEvent(state);
                    DownloadError ioError = null;
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setInstanceFollowRedirects(false);
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.setRequestMethod("GET");
                        String userAgent = KOApplicationImpl.getInstance().getVersionTag();
                        connection.setRequestProperty("User-Agent", userAgent);
                        // A 206 reply means the server accepts ranges, so handleResponse may keep
                        // already downloaded bytes; a 200 reply always resets the downloaded size
                        // to zero.
                        connection.setRequestProperty("Range", "bytes=0-");
                        int responseCode = connection.getResponseCode();

                        if (responseCode == 200) {
                            handleResponse(connection, false);
                        } else if (responseCode == 206) {
                            handleResponse(connection, true);
                        } else {
                            throw new DownloadError(202, "UnSupported response code:" + responseCode);
                        }
                    } catch (ProtocolException e) {
                        throw new DownloadError(202, "Protocol error", e);
                    } catch (IOException e) {
                        ioError = new DownloadError(203, "IO error", e);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    if (ioError != null) {
                        if (ioError.code == 203) {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        throw ioError;
                    } else {
                        break;
                    }
                }
            }

            now = System.currentTimeMillis();
            // Closes the current timing interval into elapsed before the body transfer, e.g. 2000
            // ms stored plus 1500 ms since startTime gives 3500.
            elapsed += now - startTime; // 累计下载耗时
            startTime = now;
            taskInfo.startPos = elapsed;
            saveTask(taskInfo);
            checkControl();
            listener.postEvent(state);
            // The storage check needs the total size learned from the probe or restored from the
            // record.
            checkStorage(taskInfo.file, state.totalSize);
            executeDownload(url);
        } catch (DownloadError error) {
            // Maps the error code to the final status: network errors park the task as waiting
            // (106) so it can be resumed, checksum failures get 113, control aborts keep the
            // requested status, and everything else becomes failed (107).
            switch (error.code) {
                case 203: // 网络问题
                    status = 106;
                    break;
                case 212: // 文件校验错误
                    status = 113;
                    break;
                case 299: // 用户终止
                    // For a pause or cancel, status already holds the requested value, so it is
                    // copied into the record before isCanceled reads it.
                    notifyStatus(status);
                    if (isCanceled()) {
                        running = false;
                        // A canceled task exits without saving or posting; cancel already posted
                        // nothing, and the manager removes canceled tasks when it receives their
                        // event.
                        return;
                    }
                    state.error = null;
                    break;
                default:
                    status = 107;
                    break;
            }
            notifyStatus(status);
            // Set after notifyStatus because notifyStatus clears state.error.
            state.error = error;
            saveTask(taskInfo);
            listener.postEvent(state);
        }
        running = false;
    }

    private void executeDownload(URL url) {
        DownloadError err = null;
        // Each pass restarts from the temp file's length, so a retry after a network error appends
        // to the bytes already written rather than starting over.
        while (true) {
            notifyStatus(101);
            saveTask(taskInfo); // 任务开始下载了, 需要保存一下
            checkControl();
            listener.postEvent(state);
            try {
                // When the file is already complete, no request is sent and the pass goes straight
                // to verification and renaming.
                if (state.downloadedSize < state.totalSize) {
                    File tmpFile = getSaveFile(taskInfo);
                    InputStream stream = null;
                    OutputStream output = null;
                    HttpURLConnection connection = null;
                    try {
                        long start = tmpFile.length();
                        state.setDownloadedSize(start);
                        connection = (HttpURLConnection) new URL(taskInfo.fileName).openConnection();
                        connection.setConnectTimeout(20000);
                        connection.setReadTimeout(10000);
                        String userAgent = KOApplicationImpl.getInstance().getVersionTag();
                        connection.setRequestProperty("User-Agent", userAgent);
                        connection.setRequestProperty("Range", "bytes=" + start + "-");
                        stream = connection.getInputStream();
                        // Append mode together with the Range header starting at the file length
                        // keeps the local file and the server offset aligned.
                        output = new FileOutputStream(tmpFile, true);
                        copyStream(stream, output);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        throw new DownloadError(201, "url is not legal,absDownloadTask");
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new DownloadError(203, "IO error", e);
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                File dstFile = getSaveFile(taskInfo);
                if (!verifyFile(dstFile, taskInfo.md5)) {
                    // A mismatching file is deleted so the next attempt downloads it from byte
                    // zero.
                    dstFile.delete();
                    throw new DownloadError(212, "Download File is Inconsistent ");
                }
                if (!renameToFinal(dstFile)) {
                    throw new DownloadError(204, "Download File rename fail");
                }

                status = 103;
                notifyStatus(status);
                long now = System.currentTimeMillis();
                // Total download time is the earlier elapsed time plus the last interval, and
                // finishedTime reports that duration rather than a clock time.
                taskInfo.startPos = now - startTime + elapsed;
                saveTask(taskInfo);
                state.finishedTime = taskInfo.startPos;
                listener.postEvent(state);
                err = null;
            } catch (DownloadError e) {
                err = e;
            }
            if (err == null) {
                break;
            } else {
                // Network errors wait 5 seconds and retry indefinitely; a pause or cancel during
                // the wait is caught by checkControl at the top of the next pass.
                if (err.code == 203) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Other errors end the loop unless the control status is still idle (100), in
                // which case the loop makes another attempt.
                if (status != 100) {
                    throw err;
                }
            }
        }
    }

    protected abstract boolean verifyFile(File dstFile, String expectedSha1);

    protected abstract boolean renameToFinal(File file);

    protected abstract File getSaveFile(cn.elreza.ko.download.task2.DownloadTask info);

    protected abstract void saveTask(cn.elreza.ko.download.task2.DownloadTask info);

    private void handleResponse(HttpURLConnection connection, boolean resumed) {
        String lengthHeader = connection.getHeaderField("Content-Length");
        long length = 0;
        // Empty, "0" and "-1" headers are treated as missing and fall back to getContentLength,
        // which yields -1 when the length is unknown and then fails the length check.
        if (!TextUtils.isEmpty(lengthHeader) && !"0".equals(lengthHeader) && !"-1".equals(lengthHeader)) {
            length = Long.parseLong(lengthHeader);
        } else {
            length = connection.getContentLength();
        }
        // Stored before validation, so the record can hold 0 or a negative value when the 202
        // error below is thrown.
        state.totalSize = length;
        long verstion = taskInfo.size; // 版本号, 下载情况是不一样
        String responseLastModifiedHeader = connection.getHeaderField("Last-Modified"); // 解析服务器返回的版本信息
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        if (!TextUtils.isEmpty(responseLastModifiedHeader)) {
            try {
                Date date = df.parse(responseLastModifiedHeader);
                df.applyPattern("yyyyMMddHHmmss");
                // Turns the header date into a 14-digit number in yyyyMMddHHmmss form so it can be
                // compared with the stored version as a long.
                verstion = Long.parseLong(df.format(date));
            } catch (ParseException e) {
                // 日期格式不正确时沿用原版本号,不退出
            }
        }
        File tempFile = getSaveFile(taskInfo);
        // 非续传、版本不同或文件不存在时,认为是不同的文件,需要重新下载
        if (!resumed || verstion != taskInfo.size || !tempFile.exists()) {
            // 重新下载文件
            state.setDownloadedSize(0);
        }
        // Stored even when the length check below fails.
        taskInfo.size = verstion; // 版本更新
        if (length <= 0) {
            throw new DownloadError(202, "length <= 0");
        }
        checkStorage(taskInfo.file, length);
    }

    private void copyStream(InputStream in, OutputStream out) {
        byte[] buffer = new byte[1024 * 16];
        int len;
        long lasttime = 0;
        long datasize = 0;
        // Space is checked only for the bytes still to come, e.g. total 10 MB with 4 MB on disk
        // checks for 6 MB.
        long total = state.totalSize - state.downloadedSize;
        checkStorage(taskInfo.file, total);
        while (true) {
            // Runs before every read, so a pause or cancel takes effect within one 16 KB buffer.
            checkControl();// 当任务暂停状态为true的时候,中断程序
            try {
                len = in.read(buffer);
            } catch (IOException e) {
                throw new DownloadError(203, "Http inputStream read error", e);
            }

            try {
                if (len != -1) {
                    out.write(buffer, 0, len);
                    state.setDownloadedSize(state.downloadedSize + len);
                    datasize += len;
                }
                long now = System.currentTimeMillis();
                // 每秒最多通知一次进度,读完时必定通知
                if (now - lasttime < 1000 && len != -1) {
                    continue;
                }
                lasttime = now;
                long totalTime = now - startTime;
                taskInfo.startPos = totalTime + elapsed;
                // re-set the current task status
                notifyStatus(101); // 通知下载中
                // speed holds bytes received since the previous report, roughly bytes per second
                // given the one-second throttle.
                state.speed = datasize;
                saveTask(taskInfo);
                datasize = 0;
                if (len != -1) {
                    // Skipped after the last read so a pause arriving at the very end does not
                    // abort a finished transfer.
                    checkControl();
                }
                listener.postEvent(state);
                if (len == -1) {
                    break;
                }
            } catch (IOException e) {
                throw new DownloadError(204, "Fail write buffer to file", e);
            }
        }
    }

    /**
     * 检查存储空间: 一是检查目录是否可以写入, 二是检查可用空间是否大于所需大小的1.2倍
     * 
     * @param parent
     *            保存的父路径
     * @param total
     *            总共的尺寸
     * @return 空间足够时返回 true
     */
    private static boolean checkStorage(final File parent, final long total) {
        String path = parent.getPath();
        if (!FileSystemUtils.isDirCanWrite(path)) { // 文件目录是否可写
            logger.w("absTask checkSpace can't write " + path);
            throw new DownloadError(209, "storage can not write");
        }
        // Requires usable space strictly above 1.2 times the size, e.g. 100 MB needs more than 120
        // MB. The method returns true or throws 208 or 209; it never returns false.
        double length = total * 1.2;
        long space = FileSystemBasicUtils.getUsableSpace(path);
        if (length < space) {
            return true; // 可用空间必须大于要下载文件1.2倍
        }
        throw new DownloadError(208, "storage space not enough");
    }

    private URL buildUrl() {
        try {
            return new URL(taskInfo.fileName);
        } catch (MalformedURLException e) {
            throw new DownloadError(200, "Bad url.", e);
        }
    }

    private void notifyStatus(int status) {
        // Lifts the control status from idle to downloading when the record already says
        // downloading, so a later checkControl does not treat the idle value as a request.
        if (this.status == 100 && state.status == 101) {
            this.status = 101;
        }
        state.setStatus(status);
        state.error = null;
    }

    private void checkControl() {
        if (status == 105) {
            throw new DownloadError(299, "DownloadTask canceled!");
        }
        // Both the pausing value (104) and the waiting value (106) stop the transfer; the status
        // is first written to the record and saved, so the stored state reflects the stop.
        if (isPausing() || status == 106) {
            notifyStatus(status);
            saveTask(taskInfo); // 任务暂停了,清除错误标识并保存状态
            throw new DownloadError(299, "DownloadTask paused!");
        }
    }

}
