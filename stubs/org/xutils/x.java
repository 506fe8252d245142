/*
 * Stand-in for xUtils3 (org.xutils; not served here): the entry class org.xutils.x. Only the
 * member the project calls: http(), the HTTP client.
 */
package org.xutils;

public final class x {
    private static final HttpManager HTTP = new HttpManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }
}
