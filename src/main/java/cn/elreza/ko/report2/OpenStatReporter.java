/*
 * Buffers statistics events as JSON on disk and posts them in batches to a statistics server.
 * Callers queue event maps with onEvent, while a ReportWriter on its own thread drains the list
 * handed to its constructor into a per-day cache file under the app cache directory. Each event is
 * written as JSON followed by a comma, and once the file reaches minFileSize bytes the whole file
 * goes to doReport and is then deleted. CacheFlusher posts and deletes any cache file whose name
 * lacks today's date. ReportCallback only logs the outcome of each request.
 */
package cn.elreza.ko.report2;

import android.content.Context;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.KOResponseCallback;
import cn.elreza.ko.net.Response;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @desc 向统计服务器传递一些日志
 */
public class OpenStatReporter {
    private static final Logger logger = Logger.getLogger(OpenStatReporter.class);
    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance publish a
     * fully constructed object to other threads.
     */
    private static volatile OpenStatReporter instance = null;
    /**
     * Stays null until the first onEvent call creates it, so readers must handle null.
     */
    public volatile List<Map<String, String>> pendingEvents;
    public ReportWriter writer;
    public volatile String reportUrl = "http://openstat.example/wc4/eventStatReportM.do";
    /**
     * Size threshold in bytes for uploading today's cache file: with 5000, a 4990-byte file keeps
     * growing and a 5010-byte file is posted on the writer's next pass.
     */
    private static volatile int minFileSize = 5000;

    private OpenStatReporter() {
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both passed the outer check from creating two instances.
     */
    public static OpenStatReporter getInstance() {
        if (instance == null) {
            synchronized (OpenStatReporter.class) {
                if (instance == null) {
                    instance = new OpenStatReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 将缓存的数据包装成JSON数组后上报
     */
    private void doReport(Context context, byte[] cache, KOResponseCallback callback) {
        // Turns the writer's comma-terminated records into a JSON array, e.g. bytes
        // {"a":"1"},{"b":"2"}, become [{"a":"1"},{"b":"2"}], and an empty cache becomes [].
        StringBuilder message = new StringBuilder("[");
        try {
            message.append(new String(cache, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // If the bytes cannot be decoded, the callback gets error code -1 and nothing is sent.
            callback.onRequestError(-1, e.getMessage());
            return;
        }
        // Only the last comma is removed, which is the separator the writer appends after the
        // final event.
        if (message.lastIndexOf(",") != -1) {
            message.deleteCharAt(message.lastIndexOf(","));
        }
        message.append("]");
        logger.v("doReport :" + message.toString());
        // The array is sent unencrypted as the single "message" parameter, not as a JSON body.
        KORequest request = new KORequest(reportUrl, false);
        request.isParamRequireEncrypt = false;
        request.buildRequestParams2Json = false;
        request.put("message", message.toString());
        KORequestWorker<String> worker = new KORequestWorker<String>();
        worker.isResponseEncrypted = false;
        // The response is read as a String, and the given callback receives the result.
        worker.doPostRequest(context, request, String.class, callback);
    }

    /**
     * 添加一条待上报的事件
     *
     * @param event 需要上报的消息
     */
    public void onEvent(Map<String, String> event) {
        // Created on demand so events can be queued before any list exists.
        if (pendingEvents == null) {
            pendingEvents = new LinkedList<Map<String, String>>();
        }
        pendingEvents.add(event);
    }


    /**
     * Runs a polling loop for as long as ready is false, then appends whatever is still queued and
     * closes its streams.
     */
    public static final class ReportWriter implements Runnable {
        private Context appContext;
        private ReportCallback callback;
        private volatile List<Map<String, String>> pendingReports;
        /**
         * The constructor sets this to false, so run keeps looping until another thread sets it
         * back to true.
         */
        public volatile boolean ready = true;

        public ReportWriter(Context context, List<Map<String, String>> pendingReports) {
            ready = false;
            // Keeps the application context, so this long-running task does not hold a
            // shorter-lived context.
            appContext = context.getApplicationContext();
            callback = new ReportCallback();
            this.pendingReports = pendingReports;
        }

        @Override
        public final void run() {
            // Same directory that CacheFlusher scans for older files.
            File reportCacheDir = new File(appContext.getCacheDir().getAbsolutePath() + "/KoReportCache");
            boolean isDirReady = true;
            if (!reportCacheDir.exists()) {
                isDirReady = reportCacheDir.mkdirs();
            }

            // If the directory cannot be created, the writer exits without consuming any events.
            if (!isDirReady) {
                return;
            }

            // The file name (yyyy_MM_dd.txt) is computed once, so a run that crosses midnight
            // keeps writing to the file named when it started.
            String dateStr = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            File cacheFile = new File(reportCacheDir, dateStr + ".txt");
            logger.v(cacheFile.getAbsolutePath());
            boolean cacheFileExists = false;
            try {
                if (!cacheFile.exists()) {
                    cacheFileExists = cacheFile.createNewFile();
                } else {
                    cacheFileExists = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!cacheFileExists) {
                return;
            }

            Gson gson = new Gson();
            FileInputStream cacheFileReader = null;
            FileOutputStream cacheFileWriter = null;

            try {
                // A reader positioned at the start of the file and an append-mode writer share the
                // same file; the reader is used only when the whole file is uploaded.
                cacheFileReader = new FileInputStream(cacheFile);
                cacheFileWriter = new FileOutputStream(cacheFile, true);

                while (!this.ready) {
                    boolean fileExists;
                    // With nothing queued, the loop polls every 3 seconds; an interrupt only
                    // shortens that sleep and the loop continues.
                    if (pendingReports == null || pendingReports.size() <= 0) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    } else {
                        logger.v("File length" + cacheFile.length());
                        // The size check runs before each write, so a file is uploaded only after
                        // it has already reached the threshold.
                        if (cacheFile.length() >= minFileSize) {
                            logger.v("Fuck!");
                            // The buffer is sized to the current file length and filled with one
                            // read from the reader's position.
                            byte[] cache = new byte[(int) cacheFile.length()];
                            try {
                                cacheFileReader.read(cache);
                                // The file is deleted as soon as doReport returns; the callback
                                // result does not affect this.
                                OpenStatReporter.getInstance().doReport(appContext, cache, callback);
                                cacheFile.delete();
                                logger.v("File delete");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        fileExists = cacheFile.exists();
                    }

                    // the cache file was reported and deleted, start a new one
                    if (!fileExists) {
                        try {
                            cacheFileReader.close();
                            cacheFileWriter.close();
                            cacheFile.createNewFile();
                            cacheFileReader = new FileInputStream(cacheFile);
                            cacheFileWriter = new FileOutputStream(cacheFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    String event;
                    if (pendingReports.get(0) == null) {
                        continue;
                    }
                    // Each pass serializes only the head event, so queued events are written one
                    // per iteration in order.
                    event = gson.toJson(pendingReports.get(0));
                    logger.v(event);
                    try {
                        cacheFileWriter.write(event.getBytes("UTF-8"));
                        cacheFileWriter.write(",".getBytes("UTF-8"));
                        // The event is dequeued only after both the JSON and the comma are
                        // written, so a failed write leaves it queued for the next pass.
                        pendingReports.remove(0);
                    } catch (FileNotFoundException e) {
                        try {
                            cacheFileWriter.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                        // On a write failure the writer is reopened in append mode, and the loop
                        // retries the same head event.
                        cacheFileWriter = new FileOutputStream(cacheFile, true);
                    } catch (IOException e) {
                        try {
                            cacheFileWriter.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                        cacheFileWriter = new FileOutputStream(cacheFile, true);
                    }
                }

                // stopped: write the remaining events to the cache file
                if (pendingReports != null && pendingReports.size() > 0) {
                    for (Map<String, String> event : pendingReports) {
                        String eventJsonStr = gson.toJson(event);
                        try {
                            cacheFileWriter.write(eventJsonStr.getBytes("UTF-8"));
                            cacheFileWriter.write(",".getBytes("UTF-8"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed here on every exit path after they have been opened.
                if (cacheFileReader != null) {
                    try {
                        cacheFileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (cacheFileWriter != null) {
                    try {
                        cacheFileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 用于处理非当天的缓存日志，直接上报
     */
    public static final class CacheFlusher implements Runnable {
        private Context appContext;
        private ReportCallback callback;
        private File cacheDir;

        /**
         * Builds the same KoReportCache path that ReportWriter writes to.
         */
        public CacheFlusher(Context context) {
            appContext = context.getApplicationContext();
            callback = new ReportCallback();
            cacheDir = new File(context.getCacheDir().getAbsolutePath() + "/KoReportCache");
        }

        @Override
        public final void run() {
            // When no cache directory exists, nothing has been buffered, so there is nothing to
            // flush.
            if (cacheDir == null || !cacheDir.exists()) {
                return;
            }
            // Any file whose name does not contain today's date counts as old; today's file is
            // left for ReportWriter, which may still be appending to it.
            String dateStr = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            File[] oldFiles = cacheDir.listFiles();
            if (oldFiles == null || oldFiles.length <= 0) {
                return;
            }

            FileInputStream oldCacheInput;
            for (File oldFile : oldFiles) {
                if (!oldFile.getName().contains(dateStr)) {
                    logger.v("Find old cache :" + oldFile.getName());
                    oldCacheInput = null;
                    try {
                        oldCacheInput = new FileInputStream(oldFile);
                        // Each old file is read whole in one read, posted through doReport, and
                        // deleted, one file at a time.
                        byte[] cache = new byte[(int) oldFile.length()];
                        oldCacheInput.read(cache);
                        OpenStatReporter.getInstance().doReport(appContext, cache, callback);
                        oldFile.delete();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (oldCacheInput != null) {
                            try {
                                oldCacheInput.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each ReportWriter and CacheFlusher creates its own instance; every callback method only
     * writes a log line.
     */
    private static final class ReportCallback implements KOResponseCallback {
        @Override
        public final void beforeRequestStart() {
            logger.v("beforeRequestStart");
        }

        @Override
        public final void afterResponseEnd() {
            logger.v("afterResponseEnd");
        }

        @Override
        public final void onResponseSucceed(Object o) {
            logger.v("onResponseSucceed");
        }

        @Override
        public final void onRequestError(int i, String s) {
            logger.v("onRequestError i:" + i + " s:" + s);
        }

        @Override
        public final void onLoading(long count, long current) {
            logger.v("onLoading");
        }

        @Override
        public final void onRequestCancelled() {
            logger.v("onRequestCancelled");
        }

        @Override
        public final void onResponseFailure(Object o) {
            // Casts the failure payload to Response to log its code and message.
            Response response = (Response) o;
            logger.v("onResponseFailure " + response.code);
            logger.v("onResponseFailure " + response.message);
        }
    }
}
