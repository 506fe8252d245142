/*
 * Describes HTTP requests to a game server, holding request parameters in two places. Static
 * client details, set through config(), are copied into each new request's inherited body
 * parameters by initBuiltInParams(). Each instance's host, port, prefix and relative URL are
 * joined by getFullUrl() into an absolute URL, which is cached in mFullUrl. Parameters in
 * mParamsAsGET are always appended to that URL as a query string. generateJson4Params() can fold
 * the body parameters into one JSON string, encrypted when required, that replaces them. config()
 * must run before requests are built, since constructors read the static fields at that moment.
 */
package cn.elreza.ko.net;

import android.text.TextUtils;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.EncryptUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KORequest extends RequestParams {

    private static final Logger LOG = Logger.getLogger(KORequest.class);

    public static final int PORT_DEFAULT = 80;
    public static final String HOST_DEFAULT = "www.game-server.example";
    public static final String SCHEME = "http://";

    public static final String ENCODING = "UTF-8";

    /**
     * These static fields are shared by every instance and written only by the config overloads;
     * each new request copies their values at construction, so later changes do not reach existing
     * requests.
     */
    public static String channel;
    public static String deviceName;
    public static String osVersion;
    public static int pid;
    public static String userAgent;
    public static int versionCode;
    public static String versionName;

    /**
     * The shorter overloads leave the static fields they do not take (userAgent, deviceName,
     * osVersion) at whatever value they already hold.
     */
    public static void config(int pid, int versionCode, String versionName, String channel) {
        KORequest.pid = pid;
        KORequest.versionCode = versionCode;
        KORequest.versionName = versionName;
        KORequest.channel = channel;
    }

    public static void config(int pid, int versionCode, String versionName, String channel, String userAgent) {
        KORequest.pid = pid;
        KORequest.versionCode = versionCode;
        KORequest.versionName = versionName;
        KORequest.channel = channel;
        KORequest.userAgent = userAgent;
    }

    public static void config(int pid, int versionCode, String versionName, String channel, String userAgent,
                              String deviceName,
                              String osVersion) {
        KORequest.pid = pid;
        KORequest.versionCode = versionCode;
        KORequest.versionName = versionName;
        KORequest.channel = channel;
        KORequest.userAgent = userAgent;
        KORequest.deviceName = deviceName;
        KORequest.osVersion = osVersion;
    }

    /**
     * 设置到URL中的参数，适用于Get方式
     *
     * @param url      基础URL
     * @param urlParam URL中的参数
     * @return 设置参数后的URL
     */
    public static String getUrlWithGETQueryString(String url, Map<String, String> urlParam) {
        List<NameValuePair> nvps = new LinkedList<NameValuePair>();
        if (urlParam != null) {
            Set<Map.Entry<String, String>> entrySet = urlParam.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            String formatParams = URLEncodedUtils.format(nvps, ENCODING);
            if (!TextUtils.isEmpty(url)) {
                if (url.indexOf("?") == -1) {
                    url += "?" + formatParams;
                } else {
                    url += "&" + formatParams;
                }
            }
        }

        return url;
    }

    /**
     * host, port and prefix are read only while mFullUrl is empty; once getFullUrl() has cached a
     * URL, changing them has no effect on it.
     */
    public String host = HOST_DEFAULT;

    public int port = PORT_DEFAULT;

    public String prefix = "";

    public int retryTimeoutMs = -1;
    
    public int retryCount = -1;

    /**
     * 是否对请求参数加密
     */
    public boolean isParamRequireEncrypt = true;

    /**
     * 是否将请求参数转换为单一参数:Json
     */
    public boolean buildRequestParams2Json = true;

    public String mRelativeUrl;

    protected String mFullUrl;

    /**
     * Holds parameters that getFullUrl() appends to the URL, kept apart from the inherited body
     * parameters; it is created only in init(), so it is null before init() runs.
     */
    protected ConcurrentHashMap<String, String> mParamsAsGET;

    /**
     * Keeps the last unencrypted JSON built by generateJson4Params().
     */
    private String mRawParams;

    public KORequest(String relativeUrl) {
        this(relativeUrl, true);
    }

    /**
     * 构造方法
     *
     * @param host 主机
     * @param port 端口
     */
    public KORequest(String host, int port) {
        this.host = host;
        this.port = port;

        initBuiltInParams();
    }

    /**
     * 构造方法
     *
     * @param host   主机
     * @param port   端口
     * @param prefix 前缀
     */
    public KORequest(String host, int port, String prefix) {
        this.host = host;
        this.port = port;
        this.prefix = prefix;

        initBuiltInParams();
    }

    /**
     * 构造方法
     *
     * @param host        主机
     * @param port        端口
     * @param prefix      前缀
     * @param relativeUrl 相对URL地址
     */
    public KORequest(String host, int port, String prefix, String relativeUrl) {
        this.host = host;
        this.port = port;
        this.prefix = prefix;
        this.mRelativeUrl = relativeUrl;

        initBuiltInParams();
    }

    /**
     * 构造方法
     *
     * @param host        主机
     * @param prefix      前缀
     * @param relativeUrl 相对URL地址
     */
    public KORequest(String host, String prefix, String relativeUrl) {
        this.host = host;
        this.prefix = prefix;
        this.mRelativeUrl = relativeUrl;

        initBuiltInParams();
    }

    /**
     * 构造方法
     *
     * @param urlOrRelativeUrl 完整URL或相对URL地址
     * @param isRelativeUrl    是否为相对URL
     */
    public KORequest(String urlOrRelativeUrl, boolean isRelativeUrl) {
        // With a full URL, getFullUrl() uses it as given, and host, port and prefix are not
        // applied to it.
        if (isRelativeUrl) {
            this.mRelativeUrl = urlOrRelativeUrl;
        } else {
            this.mFullUrl = urlOrRelativeUrl;
        }

        initBuiltInParams();
    }

    /**
     * Only the URL-appended parameters are removed; body parameters, including the built-in ones,
     * stay.
     */
    public void clearAsGETParams() {
        mParamsAsGET.clear();
    }

    /**
     * 克隆本实例
     *
     * @return KORequest实例
     */
    @Override
    protected KORequest clone() {
        // This constructor re-adds the built-in parameters from the current static values, and the
        // copied urlParams entries below then overwrite any key they share.
        KORequest request = new KORequest(host, port, prefix, mRelativeUrl);
        request.mFullUrl = mFullUrl;
        request.buildRequestParams2Json = buildRequestParams2Json;
        request.isParamRequireEncrypt = isParamRequireEncrypt;

        Set<Map.Entry<String, String>> params = mParamsAsGET.entrySet();
        for (Map.Entry<String, String> entry : params) {
            request.mParamsAsGET.put(entry.getKey(), entry.getValue());
        }

        params = urlParams.entrySet();
        for (Map.Entry<String, String> entry : params) {
            request.urlParams.put(entry.getKey(), entry.getValue());
        }

        Set<Map.Entry<String, List<String>>> paramsWithArray = urlParamsWithArray.entrySet();
        for (Map.Entry<String, List<String>> entry : paramsWithArray) {
            List<String> value = entry.getValue();
            if (value != null) {
                // The same List object is stored rather than a copy, so both requests share it.
                // Entries with a null list are skipped.
                request.urlParamsWithArray.put(entry.getKey(), value);
            }
        }

        return request;
    }

    /**
     * 将请求参数转化为Json，转化完成，原请求参数失效，被Json参数所替代
     */
    public String generateJson4Params() {
        // Each string parameter becomes a JSON string and each list parameter becomes a JSON array
        // under its key. Example: {pid="3"} plus {ids=[a,b]} gives {"pid":"3","ids":["a","b"]}.
        JSONObject jsonObject = new JSONObject();
        try {
            Set<Map.Entry<String, String>> params = urlParams.entrySet();
            for (Map.Entry<String, String> entry : params) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }

            Set<Map.Entry<String, List<String>>> paramsWithArray = urlParamsWithArray.entrySet();
            for (Map.Entry<String, List<String>> entry : paramsWithArray) {
                List<String> value = entry.getValue();
                if (value != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (String str : value) {
                        jsonArray.put(str);
                    }

                    jsonObject.put(entry.getKey(), jsonArray);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LOG.e("Failed to put params to JSONObject.", e);
        }

        String data = jsonObject.toString();
        mRawParams = data;

        if (!TextUtils.isEmpty(data)) {
            if (isParamRequireEncrypt) {
                try {
                    data = EncryptUtils.encrypt(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.e("Failed to encrypt params in Json.", e);
                    // On an encryption failure data is emptied, so the check below keeps the
                    // original parameters and the caller receives "".
                    data = "";
                }
            }
        } else {
            data = "";
        }

        // The replacement happens only for a non-empty result, so after one successful call a
        // second call would wrap the existing "data" entry inside new JSON.
        if (!TextUtils.isEmpty(data)) {
            // 清除所有RequestParams中的参数
            urlParams.clear();
            urlParamsWithArray.clear();

            urlParams.put("data", data);
        }

        return data;
    }

    public String getFullUrl() {
        if (TextUtils.isEmpty(mFullUrl)) {
            String tempPrefix = prefix;
            if (!TextUtils.isEmpty(prefix)) {
                if (!prefix.startsWith("/")) {
                    tempPrefix = "/" + prefix;
                }
            }

            // Port 80 is left out of the URL whatever the scheme; any other port is written after
            // the host.
            String tempHost = port != PORT_DEFAULT ? host + ":" + port : host;
            if (mRelativeUrl != null) {
                if (mRelativeUrl.startsWith("/")) {
                    mFullUrl = tempHost + tempPrefix + mRelativeUrl;
                } else {
                    mFullUrl = tempHost + tempPrefix + "/" + mRelativeUrl;
                }
            } else {
                mFullUrl = tempHost + tempPrefix;
            }

            if (!mFullUrl.toLowerCase(Locale.getDefault()).startsWith(SCHEME)
                    && !mFullUrl.toLowerCase(Locale.getDefault()).startsWith("https://")) {
                mFullUrl = SCHEME + mFullUrl;
            }
        }

        // 附加GET方式的参数
        String fullUrl = mFullUrl;
        // The query string is added to a local copy each time, so the cached mFullUrl never holds
        // GET parameters and later putAsGET calls show up on the next call.
        if (mParamsAsGET != null && !mParamsAsGET.isEmpty()) {
            fullUrl = KORequest.getUrlWithGETQueryString(mFullUrl, mParamsAsGET);
        }

        return fullUrl;
    }

    protected Map<String, String> getParams() {
        return urlParams;
    }

    public String getUrlWithQueryString() {
        String fullUrl = getFullUrl();
        // The separator is chosen by whether the URL, including any GET parameters already
        // appended, contains "?", so body parameters join them with "&".
        final String param = getParamString();
        if (fullUrl.indexOf("?") == -1) {
            fullUrl += "?" + param;
        } else {
            fullUrl += "&" + param;
        }

        return fullUrl;
    }

    @Override
    protected void init() {
        super.init();
        // Creates the URL-parameter map alongside the inherited initialisation.
        mParamsAsGET = new ConcurrentHashMap<String, String>();
    }

    /**
     * 初始化内置参数
     */
    public void initBuiltInParams() {
        // Reads the static fields at call time. A request built before config() gets the defaults
        // "0" for version and pid, and unset strings for the others.
        put("version", String.valueOf(versionCode));
        put("versionName", versionName);
        put("pid", String.valueOf(pid));
        put("channel", channel);
        put("deviceName", deviceName);
        put("osVersion", osVersion);
    }

    /**
     * Each typed overload converts the value with String.valueOf and stores it through the
     * inherited String form.
     */
    public void put(String key, double value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, float value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, short value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public void putArray(String key, String... values) {
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        List<String> valueList = Arrays.asList(values);
        put(key, valueList);
    }

    /**
     * The typed putAsGET overloads store the String.valueOf text in mParamsAsGET, replacing any
     * earlier value under the same key.
     */
    public void putAsGET(String key, int value) {
        mParamsAsGET.put(key, String.valueOf(value));
    }

    public void putAsGET(String key, long value) {
        mParamsAsGET.put(key, String.valueOf(value));
    }

    public void putAsGET(String key, String value) {
        mParamsAsGET.put(key, value);
    }

    public void putAsGET(String key, boolean value) {
        mParamsAsGET.put(key, String.valueOf(value));
    }

    /**
     * The put and putAsGET forms with isSecure are for KOSecureRequest, which also signs the
     * values put with isSecure true. A plain KORequest signs nothing and stores the value as the
     * form without isSecure does.
     */
    public void put(String key, double value, boolean isSecure) {
        put(key, value);
    }

    public void put(String key, float value, boolean isSecure) {
        put(key, value);
    }

    public void put(String key, int value, boolean isSecure) {
        put(key, value);
    }

    public void put(String key, long value, boolean isSecure) {
        put(key, value);
    }

    public void put(String key, String value, boolean isSecure) {
        put(key, value);
    }

    public void put(String key, short value, boolean isSecure) {
        put(key, value);
    }

    public void put(String key, boolean value, boolean isSecure) {
        put(key, value);
    }

    public void putAsGET(String key, int value, boolean isSecure) {
        putAsGET(key, value);
    }

    public void putAsGET(String key, long value, boolean isSecure) {
        putAsGET(key, value);
    }

    public void putAsGET(String key, String value, boolean isSecure) {
        putAsGET(key, value);
    }

    public void putAsGET(String key, boolean value, boolean isSecure) {
        putAsGET(key, value);
    }

    @Override
    public String toString() {
        // getFullUrl() is called here, so printing a request also builds and caches mFullUrl if it
        // is not set yet.
        String result = "ReqUrl: " + getFullUrl();

        result += "\r\n" + super.toString();

        return result;
    }
}
