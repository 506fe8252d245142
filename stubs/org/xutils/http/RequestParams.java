/*
 * Stand-in for xUtils3 (org.xutils; not served here): org.xutils.http.RequestParams, what to
 * request and how. Only the members the project calls, plus the getters org.xutils.HttpManager
 * reads. Parameters go into the query of a GET and into the form body of a POST.
 */
package org.xutils.http;

import org.xutils.http.app.RedirectHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class RequestParams {
    private final String uri;
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();
    private boolean autoResume = true;
    private boolean autoRename = false;
    private boolean useCookie = true;
    private boolean cancelFast = false;
    private String saveFilePath;
    private RedirectHandler redirectHandler;
    private Executor executor;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void addParameter(String name, Object value) {
        parameters.put(name, value == null ? "" : String.valueOf(value));
    }

    /** A download continues from the part already saved. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /** After a download the file takes the name the server gives (Content-Disposition). */
    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    /** Cookies the server sets are kept and sent back. */
    public void setUseCookie(boolean useCookie) {
        this.useCookie = useCookie;
    }

    /** A set path makes the request a download into that file. */
    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public void setRedirectHandler(RedirectHandler redirectHandler) {
        this.redirectHandler = redirectHandler;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    /** cancel() breaks the connection at once instead of stopping at the next read. */
    public void setCancelFast(boolean cancelFast) {
        this.cancelFast = cancelFast;
    }

    public String getUri() {
        return uri;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public boolean isUseCookie() {
        return useCookie;
    }

    public boolean isCancelFast() {
        return cancelFast;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public RedirectHandler getRedirectHandler() {
        return redirectHandler;
    }

    public Executor getExecutor() {
        return executor;
    }

    /** The parameters form-encoded (name=value&...), "" when there are none. */
    public String encodeParameters() {
        StringBuilder out = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (out.length() > 0) {
                    out.append('&');
                }
                out.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    @Override
    public String toString() {
        String query = encodeParameters();
        return query.length() == 0 ? String.valueOf(uri) : uri + (uri != null && uri.contains("?") ? "&" : "?") + query;
    }
}
