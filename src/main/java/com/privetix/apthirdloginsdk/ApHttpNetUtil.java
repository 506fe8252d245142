/*
 * Performs GET requests on a new thread per call and delivers the body through HttpCallBackListen.
 * A static cookie field carries the session between requests: a request made with needGetCookie
 * set stores its Set-Cookie names and values, and the next request from any caller sends them once
 * and clears them.
 */
package com.privetix.apthirdloginsdk;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ApHttpNetUtil {

    /**
     * Shared by all requests and threads; holds the joined cookie pairs until one request consumes
     * them.
     */
    static String cookie;

    public static void get(final String urlStr, final boolean needGetCookie, final HttpCallBackListen listen) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(urlStr);
                    conn = (HttpURLConnection) url.openConnection();
                    // 带上上次请求保存的cookie，只使用一次
                    if (!TextUtils.isEmpty(cookie)) {
                        conn.setRequestProperty("Cookie", cookie);
                        cookie = null;
                    }
                    // Only status 200 reads the body; any other status calls onError without
                    // reading it.
                    if (conn.getResponseCode() == 200) {
                        if (needGetCookie) {
                            Map<String, List<String>> map = conn.getHeaderFields();
                            List<String> cookies = map.get("Set-Cookie");
                            if (cookies != null) {
                                Iterator<String> iterator = cookies.iterator();
                                StringBuffer sb = new StringBuffer();
                                while (iterator.hasNext()) {
                                    String cookieEntry = iterator.next();
                                    // Attributes after the first semicolon are dropped and entries
                                    // are joined with "; ", e.g. "a=1; Path=/" and "b=2" become
                                    // "a=1; b=2".
                                    int end = cookieEntry.indexOf(';');
                                    if (sb.length() > 0) {
                                        sb.append("; ");
                                    }
                                    sb.append(end >= 0 ? cookieEntry.substring(0, end) : cookieEntry);
                                }
                                cookie = sb.toString();
                            }
                        }
                        InputStream inputStream = conn.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder stringBuilder = new StringBuilder();
                        String line;
                        // Lines are appended without their line breaks, so a multi-line body
                        // arrives joined into one string.
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        reader.close();
                        if (listen != null) {
                            listen.onSuccess(stringBuilder.toString());
                        }
                    } else if (listen != null) {
                        listen.onError();
                    }
                } catch (IOException e) {
                    if (listen != null) {
                        listen.onError();
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    public interface HttpCallBackListen {
        void onSuccess(String result);

        void onError();
    }
}
