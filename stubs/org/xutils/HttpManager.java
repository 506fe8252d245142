/*
 * Stand-in for xUtils3 (org.xutils; not served here): the HTTP client that x.http() returns, doing
 * the requests with HttpURLConnection on the request's executor (or a shared pool) and telling the
 * callback on the main thread. Only get and post, which the project calls.
 *
 * A request with a save file path is a download: it is written to "<path>.tmp" (continued with a
 * Range request when autoResume is set and part is there), reported through
 * ProgressCallback.onLoading, then moved to the path and handed to onSuccess as a File. Other
 * requests hand the response body to onSuccess as a String. Redirects go through the request's
 * RedirectHandler when it has one. A response code of 300 or more is an error.
 */
package org.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The xUtils3 library declares org.xutils.HttpManager as an interface, which x.http() implements
 * with a separate class; this stub is a concrete final class with only get and post.
 */
public final class HttpManager {
    private static final int TIMEOUT_MILLIS = 15000;
    private static final int MAX_REDIRECTS = 10;
    private static final long LOADING_INTERVAL_MILLIS = 300;

    private final Executor defaultExecutor = new PriorityExecutor(5, true);
    private final CookieManager cookies = new CookieManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    HttpManager() {
    }

    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return request("GET", params, callback);
    }

    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return request("POST", params, callback);
    }

    private <T> Callback.Cancelable request(String method, RequestParams params, Callback.CommonCallback<T> callback) {
        HttpTask<T> task = new HttpTask<T>(method, params, callback);
        Executor executor = params.getExecutor() != null ? params.getExecutor() : defaultExecutor;
        executor.execute(task);
        return task;
    }

    private final class HttpTask<T> implements Runnable, Callback.Cancelable {
        private final String method;
        private final RequestParams params;
        private final Callback.CommonCallback<T> callback;
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;

        HttpTask(String method, RequestParams params, Callback.CommonCallback<T> callback) {
            this.method = method;
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void cancel() {
            if (cancelled) {
                return;
            }
            cancelled = true;
            HttpURLConnection c = connection;
            if (params.isCancelFast() && c != null) {
                c.disconnect();
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            try {
                if (cancelled) {
                    throw new Callback.CancelledException("cancelled before start");
                }
                // ProgressCallback.onWaiting is never called here, while xUtils3 calls it while
                // the task waits in the executor's queue.
                if (callback instanceof Callback.ProgressCallback) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ((Callback.ProgressCallback<T>) callback).onStarted();
                        }
                    });
                }
                final T result = execute();
                if (cancelled) {
                    throw new Callback.CancelledException("cancelled");
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // In xUtils3, an exception thrown by onSuccess is passed to onError with
                        // isOnCallback true; here it is not caught and leaves the main-thread
                        // Runnable, and onError always gets false.
                        callback.onSuccess(result);
                    }
                });
            } catch (final Throwable t) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (t instanceof Callback.CancelledException) {
                            callback.onCancelled((Callback.CancelledException) t);
                        } else if (cancelled) {
                            callback.onCancelled(new Callback.CancelledException(String.valueOf(t.getMessage())));
                        } else {
                            callback.onError(t, false);
                        }
                    }
                });
            } finally {
                connection = null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinished();
                    }
                });
            }
        }

        @SuppressWarnings("unchecked")
        private T execute() throws IOException {
            RequestParams current = params;
            URL base = null;
            boolean rangeRetried = false;
            for (int redirects = 0; ; ) {
                URL url = base == null ? new URL(current.getUri()) : new URL(base, current.getUri());
                File tmp = current.getSaveFilePath() == null ? null : new File(current.getSaveFilePath() + ".tmp");
                HttpURLConnection conn = open(url, current, tmp);
                int code = conn.getResponseCode();
                if (current.isUseCookie()) {
                    cookies.put(toUri(url), conn.getHeaderFields());
                }
                if (isRedirect(code) && current.getRedirectHandler() != null) {
                    if (++redirects > MAX_REDIRECTS) {
                        conn.disconnect();
                        throw new IOException("too many redirects: " + url);
                    }
                    RequestParams next = current.getRedirectHandler().getRedirectParams(new UriRequest(conn));
                    conn.disconnect();
                    if (next == null) {
                        throw new IOException("redirect not followed: " + code + " " + url);
                    }
                    base = url;
                    current = next;
                    continue;
                }
                if (code == 416 && tmp != null && tmp.exists() && !rangeRetried) {
                    // The saved part does not fit the file on the server: start over.
                    conn.disconnect();
                    tmp.delete();
                    rangeRetried = true;
                    continue;
                }
                if (code >= 300) {
                    String message = conn.getResponseMessage();
                    conn.disconnect();
                    throw new IOException("HTTP " + code + " " + message + ": " + url);
                }
                try {
                    // xUtils3 chooses how to read the response from the callback's result type
                    // (such as String, File, byte[] or a JSON object); this stub returns a File
                    // when a save path is set and a String otherwise, whatever T is.
                    if (tmp != null) {
                        return (T) download(current, conn, code, tmp);
                    }
                    return (T) readString(conn);
                } finally {
                    conn.disconnect();
                }
            }
        }

        private HttpURLConnection open(URL url, RequestParams request, File tmp) throws IOException {
            String body = request.encodeParameters();
            if ("GET".equals(method) && body.length() > 0) {
                url = new URL(url.toString() + (url.getQuery() == null ? "?" : "&") + body);
            }
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            connection = conn;
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setInstanceFollowRedirects(request.getRedirectHandler() == null);
            conn.setRequestMethod(method);
            if (request.isUseCookie()) {
                Map<String, List<String>> cookieHeaders = cookies.get(toUri(url), Collections.<String, List<String>>emptyMap());
                for (Map.Entry<String, List<String>> header : cookieHeaders.entrySet()) {
                    for (String value : header.getValue()) {
                        conn.addRequestProperty(header.getKey(), value);
                    }
                }
            }
            if (tmp != null && request.isAutoResume() && tmp.length() > 0) {
                conn.setRequestProperty("Range", "bytes=" + tmp.length() + "-");
            }
            if ("POST".equals(method)) {
                byte[] bytes = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            return conn;
        }

        private File download(RequestParams request, HttpURLConnection conn, int code, File tmp) throws IOException {
            File target = new File(request.getSaveFilePath());
            File dir = target.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("can't create " + dir);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL && request.isAutoResume() && tmp.exists();
            long current = append ? tmp.length() : 0L;
            long length = conn.getContentLengthLong();
            final long total = length < 0 ? 0L : current + length;
            final boolean progress = callback instanceof Callback.ProgressCallback;
            long lastReport = 0L;

            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp, append);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        throw new Callback.CancelledException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    long now = SystemClock.uptimeMillis();
                    if (progress && now - lastReport >= LOADING_INTERVAL_MILLIS) {
                        lastReport = now;
                        postLoading(total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (progress) {
                postLoading(total == 0L ? current : total, current);
            }
            if (target.exists() && !target.delete()) {
                throw new IOException("can't replace " + target);
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("can't move download to " + target);
            }
            if (request.isAutoRename()) {
                String name = fileNameOf(conn.getHeaderField("Content-Disposition"));
                if (name != null) {
                    File renamed = new File(target.getParentFile(), name);
                    if (!renamed.exists() && target.renameTo(renamed)) {
                        return renamed;
                    }
                }
            }
            return target;
        }

        private void postLoading(final long total, final long current) {
            post(new Runnable() {
                @Override
                public void run() {
                    ((Callback.ProgressCallback<T>) callback).onLoading(total, current, true);
                }
            });
        }

        private String readString(HttpURLConnection conn) throws IOException {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        throw new Callback.CancelledException("cancelled");
                    }
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return bytes.toString(charsetOf(conn.getContentType()));
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private static boolean isRedirect(int code) {
        return code == 301 || code == 302 || code == 303 || code == 307 || code == 308;
    }

    private static URI toUri(URL url) throws IOException {
        try {
            return url.toURI();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase(java.util.Locale.US).startsWith("charset=")) {
                    return p.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static String fileNameOf(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        }
        for (String part : contentDisposition.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(java.util.Locale.US).startsWith("filename=")) {
                String name = p.substring(9).replace("\"", "").trim();
                name = new File(name).getName();
                return name.length() == 0 ? null : name;
            }
        }
        return null;
    }
}
