/*
 * Stand-in for xUtils3 (org.xutils; not served here): org.xutils.http.request.UriRequest, the
 * request that got a response. Only the member the project calls: a response header.
 */
package org.xutils.http.request;

import java.net.HttpURLConnection;

public class UriRequest {
    private final HttpURLConnection connection;

    public UriRequest(HttpURLConnection connection) {
        this.connection = connection;
    }

    public String getResponseHeader(String name) {
        return connection.getHeaderField(name);
    }
}
