/*
 * Stand-in for xUtils3 (org.xutils; not served here): org.xutils.http.app.RedirectHandler. Given
 * the redirect response, returns the request to make next (null: don't follow).
 */
package org.xutils.http.app;

import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

public interface RedirectHandler {
    RequestParams getRedirectParams(UriRequest request);
}
