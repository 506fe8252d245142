/*
 * Sends a KORequest through a Volley queue as a POST or GET, may answer it from a local cache
 * first, and turns the reply into a Response whose data Gson builds from the result class.
 * doRequest stores the callback, result class, method and body in fields, signs a KOSecureRequest
 * and registers the worker with a KORequestWorkerAttachable context. It then chooses by
 * mCachePolicy between resolveViaCache and resolveViaNetwork. Network replies reach the inner
 * ResponseHandler, which URL-decodes, decrypts and parses them through buildResultData, then calls
 * the callback. The handler may save the reply to the cache, and it ends by clearing the callback,
 * setting isFinished and detaching. One worker holds one request's state at a time, so a new
 * doRequest replaces the fields of any running one.
 */
package cn.elreza.ko.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.elreza.android.volley.AjaxCallBack;
import cn.elreza.android.volley.StringUtil;
import cn.elreza.android.volley.VolleyUtil;
import cn.elreza.android.volley.toolbox.StringPostRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KODouble;
import cn.elreza.ko.net.type.KOFloat;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.net.type.KOLong;
import cn.elreza.ko.util.EncryptUtils;

import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求器
 * 
 * @param <RESULT>
 */
public class KORequestWorker<RESULT> {

    public static final Logger LOG = Logger
            .getLogger(KORequestWorker.class);
    /* 框架内部错误 */
    public static final int UNKNOW_ERROR = -0x00FFFFFF;
    /* 未联网 */
    public static final int NO_NETWORK = -0x00000001;
    /* 连接服务器错误 */
    public static final int CONNECTION_SERVER_ERROR = -0x00000002;
    /* 参数错误 */
    public static final int PARAMETER_ERROR = -0x00000003;
    /* JSON解析错误 */
    public static final int PARSE_JSON_ERROR = -0x00000004;
    /* 响应结果错误 */
    public static final int RESPONSE_ERROR = -0x00000005;
    /* 请求主机错误 */
    public static final int HOST_ERROR = -0x00000006;
    /* 解析流错误 */
    public static final int PARSE_STREAM_ERROR = -0x00000007;
    /* 找不到网址 */
    public static final int URL_NOT_FOUND = -0x00000008;
    /* 请求超时 */
    public static final int REQ_TIME_OUT = -0x00000009;
    /* 响应解密失败 */
    public static final int RESP_DECODE_ERROR = -0x0000000A;

    /**
     * These are this class's own method codes; the Volley constructors below take 1 for POST and 0
     * for GET, so the two sets must not be mixed.
     */
    public static final int REQ_METHOD_POST = 0;
    public static final int REQ_METHOD_GET = 1;

    public static final int RESP_DATA_FORMAT_JSON = 1;
    public static final int RESP_DATA_FORMAT_XML = 2;
    public static final int RESP_DATA_FORMAT_TEXT = 3;

    /**
     * onFailure compares the error message with this text, so a failure reported only by message
     * still maps to HOST_ERROR.
     */
    public static final String CAN_T_RESOLVE_HOST = "can't resolve host";

    /**
     * A 400 on a POST with no body triggers the delayed retry in onFailure.
     */
    public static final int RESP_STATUS_CODE_400 = 400;
    public static final int RESP_STATUS_CODE_404 = 404;

    /**
     * This is the Gson target type for the reply's data field; it is set to null when a request
     * ends from the cache or with no network.
     */
    protected Class<RESULT> mResultClazz;
    /**
     * Set by each doRequest and set to null once the request ends, so later handler events no
     * longer reach it.
     */
    private KOResponseCallback<Response<RESULT>> mResponseCallback;
    /**
     * This is the request as sent, after signing and JSON building; buildResultData reads its
     * mRelativeUrl, so parsing needs doRequest to have run first.
     */
    public KORequest mRequest;
    /**
     * This clone is taken before signing, so the 400 retry starts again from unsigned params.
     */
    private KORequest mOriginalRequest;
    private boolean isCancelled = false;
    private WeakReference<Context> mContextRef;
    /**
     * It starts as true, so a worker that never ran does not report itself as running.
     */
    private boolean isFinished = true;
    /**
     * onFailure reads these two fields to decide whether a 400 may be retried.
     */
    private int mReqMethod;
    private String mPost;

    /**
     * These fields are static, so the JSON field names buildResultData reads are shared by every
     * worker, and changing one affects all of them.
     */
    public static String mRespJsonFieldNameResult = "status";
    public static String mRespJsonFieldNameData = "data";
    public static String mRespJsonFieldNameMsg = "message";
    public static String mRespJsonFieldNameCode = "code";
    
    /**
     * 是否解密 <br/>
     * 服务器对返回结果进行加密 KORequestWorker 缺省对返回结果进行解密
     */
    public boolean isResponseEncrypted = true;

    /**
     * 是否需要解码请求结果
     */
    public boolean isResponseNeedDecoded = true;

    /**
     * Json 字符串 => Entity 实体 <br/>
     * 支持 int 解析容错
     */
    protected GsonBuilder mGsonBuilder;

    /**
     * A single handler instance acts as both the success listener and the error listener of every
     * Volley request this worker sends.
     */
    private AjaxCallBack mResponseHandler = new ResponseHandler();

    public static int appVersionCode;
    /**
     * With 0 the cache is neither read nor written. With 3 it is not read, but successful replies
     * are still saved. Any other value reads the cache first, and 2 also sets the expiry time
     * before the read.
     */
    private int mCachePolicy = 0;
    /**
     * Passed to NetRequestCacheManager only under cache policy 2.
     */
    private long mCacheExpiredTime;

    /**
     * Delegates with true, so the defaults are cache policy 0 and encrypted replies.
     */
    public KORequestWorker() {
        this(true);
    }

    /**
     * The cache-policy constructors leave isResponseEncrypted at its default of true.
     */
    public KORequestWorker(int cachePolicy) {
        mCachePolicy = cachePolicy;
        mCacheExpiredTime = 0;
        init();
    }

    public KORequestWorker(int cachePolicy, long expired) {
        mCachePolicy = cachePolicy;
        mCacheExpiredTime = expired;
        init();
    }

    /**
     * Sets only the decryption flag; the cache policy stays 0.
     */
    public KORequestWorker(boolean encrpyt) {
        isResponseEncrypted = encrpyt;
        init();
    }

    /**
     * Only a context that implements KORequestWorkerAttachable is told about the worker; any other
     * context is ignored.
     */
    private void attachToActivity() {// 依附到实现 KORequestWorkerAttachable 的对象之上
        if (mContextRef != null && mContextRef.get() != null
                && mContextRef.get() instanceof KORequestWorkerAttachable) {

            KORequestWorkerAttachable activity = (KORequestWorkerAttachable) mContextRef
                    .get();
            if (activity != null) {
                activity.addRequestWorker2WatchList(this);
            }
        }
    }

    /**
     * The weak reference is cleared only for an attachable context; for other contexts mContextRef
     * keeps pointing at it.
     */
    private void detachFromActivity() {

        if (mContextRef != null && mContextRef.get() != null
                && mContextRef.get() instanceof KORequestWorkerAttachable) {
            KORequestWorkerAttachable activity = (KORequestWorkerAttachable) mContextRef
                    .get();
            if (activity != null) {
                activity.removeRequestWorkerFromWatchList(this);
            }
            mContextRef.clear();
        }
    }

    /**
     * Every constructor calls this. The adapters let Gson read the KOInteger, KOLong, KOFloat and
     * KODouble wrapper types found in result classes.
     */
    private void init() {
        mGsonBuilder = new GsonBuilder();
        mGsonBuilder.registerTypeAdapter(KOInteger.class,
                new JsonIntegerDeserializer());
        mGsonBuilder.registerTypeAdapter(KOLong.class,
                new JsonLongDeserializer());
        mGsonBuilder.registerTypeAdapter(KOFloat.class,
                new JsonFloatDeserializer());
        mGsonBuilder.registerTypeAdapter(KODouble.class,
                new JsonDoubleDeserializer());
    }

    /**
     * The cache holds the body as received after URL decoding, so only decryption is redone here,
     * and a decryption failure counts as no cache. A found entry is handed to the callback at
     * once, marked fromLocalCache. It returns null when the cache is empty, cannot be decrypted or
     * is not valid JSON, and doRequest then treats that as no cache.
     */
    private Response<RESULT> resolveViaCache(KORequest request) {
        Response<RESULT> result = null;
        if (request != null) {
            String cacheJson = NetRequestCacheManager.getCache(request);
            if (isResponseEncrypted) {
                try {
                    cacheJson = EncryptUtils.decrypt(cacheJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.e("Failed to decrypt from cache for "
                            + request.getFullUrl(), e);
                    cacheJson = null;
                }
            }
            // TextUtils.isEmpty also covers the null left by a failed decryption.
            if (!TextUtils.isEmpty(cacheJson)) {
                try {
                    result = buildResultData(cacheJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mResponseCallback != null) {
                    if (result != null) {
                        result.fromLocalCache = true;
                        // Status 0 means success here, the same rule onSuccess uses.
                        if (result.status == 0) {
                            mResponseCallback.onResponseSucceed(result);
                        } else {
                            mResponseCallback.onResponseFailure(result);
                        }
                    } else {
                        mResponseCallback.onRequestError(PARSE_JSON_ERROR,
                                "Invalid json format, failed to convert!");
                    }
                }
                // Detaches whenever a cache entry was found, even when doRequest goes on to the
                // network because the entry has expired.
                detachFromActivity();
            }
        }
        return result;
    }

    /**
     * Three variants are built: a POST with a JSON body (StringPostRequest) when inpost is not
     * empty, a POST with form params otherwise, or a GET with the params in the query string. All
     * three report to mResponseHandler. doRequest checks the network only when the cache is empty,
     * so the check here also covers an expired cache entry.
     */
    private void resolveViaNetwork(final Context context,
            final KORequest request, final int reqMethod, final String inpost) {
        if (NetWorkManager.getInstance().hasNetwork()) {
            String fullUrl = request.getFullUrl();
            StringBuilder sb = new StringBuilder();
            sb.append("method:").append(reqMethod).append(";fullUrl:")
                    .append(fullUrl).append(";userAgent:")
                    .append(KORequest.userAgent);
            if (reqMethod == REQ_METHOD_POST) {
                StringRequest stringRequest = null;
                if (!TextUtils.isEmpty(inpost)) {
                    // 1 = POST
                    stringRequest = new StringPostRequest(1,
                            StringUtil.preUrl(fullUrl), mResponseHandler,
                            mResponseHandler) {
                        // This stays empty until putPostPars runs just after construction; while
                        // it is empty, getBody and getBodyContentType fall back to the superclass.
                        private String requestBody = "";

                        @Override
                        public byte[] getBody() {
                            byte[] result = null;
                            // If the encoding is unsupported, result stays null and the superclass
                            // body is sent instead.
                            if (!TextUtils.isEmpty(requestBody)) {
                                try {
                                    result = requestBody
                                            .getBytes(getParamsEncoding());
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (result == null) {
                                result = super.getBody();
                            }
                            return result;
                        }

                        @Override
                        public String getBodyContentType() {
                            if (!TextUtils.isEmpty(requestBody)) {
                                // The JSON content type is sent only when a raw body is set.
                                return "application/json; charset="
                                        + getParamsEncoding();
                            } else {
                                return super.getBodyContentType();
                            }
                        }

                        @Override
                        public Map<String, String> getHeaders() {
                            // Only User-Agent is returned, so any other header from the superclass
                            // is dropped. The value is the superclass agent, if any, with "/" and
                            // KORequest.userAgent appended, or else KORequest.userAgent alone.
                            String userAgent = super.getHeaders().get(
                                    "User-Agent");
                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("User-Agent", userAgent == null
                                    ? KORequest.userAgent
                                    : userAgent + "/" + KORequest.userAgent);
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            // The request's params map is returned as it is.
                            Map<String, String> params = request.getParams();
                            for (String key : params.keySet()) {
                                new StringBuilder().append(key).append(" ")
                                          .append(params.get(key));
                            }
                            return params;
                        }

                        @Override
                        public void putPostPars(String postPars) {
                            // The superclass keeps the body too, but getBody and the content type
                            // are driven by requestBody.
                            super.putPostPars(postPars);
                            requestBody = postPars;
                        }

                    };
                    ((StringPostRequest) stringRequest).putPostPars(inpost);
                } else {
                    // 1 = POST
                    stringRequest = new StringRequest(1,
                            StringUtil.preUrl(fullUrl), mResponseHandler,
                            mResponseHandler) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // This uses the same User-Agent merge as the JSON POST above, and here
                            // too only that header is sent.
                            String userAgent = super.getHeaders().get(
                                    "User-Agent");
                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("User-Agent", userAgent == null
                                    ? KORequest.userAgent
                                    : userAgent + "/" + KORequest.userAgent);
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = request.getParams();
                            for (String key : params.keySet()) {
                                new StringBuilder().append(key).append(" ")
                                           .append(params.get(key));
                            }
                            return params;
                        }
                    };
                }

                // Volley's own HTTP cache is turned off, so caching happens only through
                // NetRequestCacheManager.
                stringRequest.setShouldCache(false);
                // The KORequest object itself is the Volley tag.
                stringRequest.setTag(request);
                // A negative retryCount or retryTimeoutMs keeps the Volley default. retryCount
                // sets how many retries count as already used, while the maximum stays
                // DEFAULT_MAX_RETRIES, so a retryCount at or above that maximum leaves no retries.
                if (request.retryCount >= 0 || request.retryTimeoutMs >= 0) {
                    KORetryPolicy retryPolicy = new KORetryPolicy(
                            stringRequest.getRetryPolicy());
                    if (request.retryCount >= 0) {
                        retryPolicy.setCurrentRetryCount(request.retryCount);
                    }
                    if (request.retryTimeoutMs >= 0) {
                        retryPolicy.setCurrentTimeout(request.retryTimeoutMs);
                    }
                    stringRequest.setRetryPolicy(retryPolicy);
                }
                VolleyUtil.getQueue(context, KORequest.userAgent).add(
                        stringRequest);

            } else {// GET 请求 (0 = GET)
                // In Volley, 0 means GET. The params are appended to the URL and no form body is
                // sent; unlike the POST path, the URL does not go through StringUtil.preUrl.
                StringRequest stringRequest = new StringRequest(0,
                        KORequest.getUrlWithGETQueryString(fullUrl,
                                request.getParams()), mResponseHandler,
                        mResponseHandler) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        String userAgent = super.getHeaders().get("User-Agent");
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("User-Agent", userAgent == null
                                ? KORequest.userAgent
                                : userAgent + "/" + KORequest.userAgent);
                        return headers;
                    }

                };

                // Same tag, cache and retry setup as the POST path.
                stringRequest.setTag(request);
                stringRequest.setShouldCache(false);
                if (request.retryCount >= 0 || request.retryTimeoutMs >= 0) {
                    KORetryPolicy retryPolicy = new KORetryPolicy(
                            stringRequest.getRetryPolicy());
                    if (request.retryCount >= 0) {
                        retryPolicy.setCurrentRetryCount(request.retryCount);
                    }
                    if (request.retryTimeoutMs >= 0) {
                        retryPolicy.setCurrentTimeout(request.retryTimeoutMs);
                    }
                    stringRequest.setRetryPolicy(retryPolicy);
                }
                VolleyUtil.getQueue(context, KORequest.userAgent).add(
                        stringRequest);

            }
        } else {
            // The callback is set to null after afterResponseEnd, so nothing more reaches it for
            // this request.
            if (mResponseCallback != null) {
                mResponseCallback.onRequestError(NO_NETWORK,
                        "No network connected.");
                mResponseCallback.afterResponseEnd();
                mResponseCallback = null;
            }
            isFinished = true;
            detachFromActivity();
        }
    }

    /**
     * Except on the 400 retry path, each outcome ends the request the same way: afterResponseEnd,
     * the callback set to null, isFinished set and the worker detached.
     */
    private class ResponseHandler extends AjaxCallBack {

        public ResponseHandler() {
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String errorMsg) {
            LOG.e(errorMsg, t);
            LOG.e(mRequest.toString());
            // Stays UNKNOW_ERROR when nothing below matches, for example an HTTP 500.
            int resultCode = UNKNOW_ERROR;

            // The timeout check comes first, so a timeout is never reported as a host error.
            if (t instanceof SocketTimeoutException) {
                resultCode = REQ_TIME_OUT;
            } else if (t instanceof UnknownHostException
                    || CAN_T_RESOLVE_HOST.equals(errorMsg)) {
                resultCode = HOST_ERROR;
            } else if (t instanceof HttpResponseException
                    && ((HttpResponseException) t).getStatusCode() == RESP_STATUS_CODE_400
                    && mReqMethod == REQ_METHOD_POST && TextUtils.isEmpty(mPost)) {// 重试
                // A 400 is retried after 200 ms from mOriginalRequest, the clone taken before
                // signing, so the retry is signed afresh from the unsigned params. doRequestDelay
                // always sends POST with no body, so only such a request is retried. No count limits
                // this: each new 400 schedules another try and keeps the callback. With no context
                // left it falls through as UNKNOW_ERROR.
                if (mContextRef.get() != null) {
                    LOG.w("Encouter 400 error, retry 200 ms later.");
                    doRequestDelay(mContextRef.get(), mOriginalRequest,
                            mResultClazz, mResponseCallback, 200);
                    return;
                }
            }
            if (mResponseCallback != null) {
                mResponseCallback.onRequestError(resultCode, errorMsg);
                mResponseCallback.afterResponseEnd();
                mResponseCallback = null;
            }

            // Runs even when no callback is left, so isRequestRunning becomes false.
            isFinished = true;
            detachFromActivity();
        }

        @Override
        public void onStart() {
            if (mResponseCallback != null) {
                mResponseCallback.beforeRequestStart();
            }
        }

        /**
         * The body goes through URL decoding, when needUrlDecodeResponse allows it, then
         * decryption, when isResponseEncrypted is set, then buildResultData. Any exception in
         * these steps, JSON errors included, is reported as RESP_DECODE_ERROR. If no callback is
         * left at that point, the code falls through with a null response and simply finishes.
         */
        @Override
        public void onSuccess(String t) {

            Response<RESULT> response = null;
            String fromCacheResponse = null;
            try {
                // URL decoding happens before the body is kept for caching, which is why
                // resolveViaCache only decrypts.
                fromCacheResponse = t;
                if (needUrlDecodeResponse()) {
                    fromCacheResponse = URLDecoder.decode(t, "UTF-8");
                }
                String decrypted = fromCacheResponse;
                if (isResponseEncrypted) {
                    decrypted = EncryptUtils
                            .decrypt(fromCacheResponse);
                }
                response = buildResultData(decrypted);
            } catch (Exception e) {
                LOG.e("KOResponseHandler.onSuccess.error ", e);

                if (mResponseCallback != null) {
                    mResponseCallback.onRequestError(RESP_DECODE_ERROR,
                            e.getMessage());
                    mResponseCallback.afterResponseEnd();
                    mResponseCallback = null;
                    isFinished = true;
                    detachFromActivity();
                    return;
                }
            }

            if (mResponseCallback != null) {
                if (response != null) {
                    // Only replies with status 0 are cached; failure replies and parse errors are
                    // not.
                    if (response.status == 0) {
                        mResponseCallback.onResponseSucceed(response);
                        // Any nonzero policy saves, including policy 3, which never reads the
                        // cache.
                        if (mCachePolicy != 0) {
                            try {
                                // The cache keeps the still encrypted body; resolveViaCache decrypts it
                                NetRequestCacheManager.save(mRequest,
                                        fromCacheResponse);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LOG.ee("Failed to save cache: %s",
                                        e.getMessage());
                            }

                        }
                    } else {
                        mResponseCallback.onResponseFailure(response);
                    }
                } else {
                    mResponseCallback.onRequestError(PARSE_JSON_ERROR,
                            "Invalid json format, failed to convert!");
                }

                // Checked again because a callback method above may have called cancelRequest,
                // which sets the callback to null.
                if (mResponseCallback != null) {
                    mResponseCallback.afterResponseEnd();
                }
                mResponseCallback = null;
            }
            isFinished = true;
            detachFromActivity();
        }
    }

    /**
     * The opt* getters give defaults for missing fields: status and code become 0 and message and
     * data become empty strings, so a reply with no status field counts as success. For example,
     * {"data":{"id":1}} yields status 0, message "" and data parsed from "{\"id\":1}" into
     * mResultClazz. It returns null for an empty or null string and throws JSONException when the
     * text is not a JSON object.
     */
    protected Response<RESULT> buildResultData(String json) throws JSONException {
        Response<RESULT> response = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject respObj = new JSONObject(json);
            String dataStr = respObj.optString(mRespJsonFieldNameData);
            int status = respObj.optInt(mRespJsonFieldNameResult);
            String msg = respObj.optString(mRespJsonFieldNameMsg);
            response = new Response<RESULT>(status, msg, dataStr);
            response.rawJson = json;
            response.code = respObj.optInt(mRespJsonFieldNameCode);
            Object[] obj = { mRequest.mRelativeUrl, json };
            // With an empty data string, response.data keeps its default value.
            if (!TextUtils.isEmpty(dataStr) && mGsonBuilder != null) {
                response.data = mGsonBuilder.create().fromJson(dataStr,
                        mResultClazz);
            }
        }
        return response;
    }

    /**
     * Setting the callback to null alone stops any later result from being delivered, and
     * isRequestRunning turns false.
     */
    public void cancelRequest(Context context) {
        isCancelled = true;
        mResponseCallback = null;
        VolleyUtil.getQueue(context).cancelAll(context);
    }

    /**
     * All the convenience overloads lead to the six-argument doRequest; a null body means form
     * params for a POST.
     */
    public void doGetRequest(Context context, KORequest request,
            Class<RESULT> resultClazz,
            KOResponseCallback<Response<RESULT>> callback) {
        doRequest(context, request, resultClazz, REQ_METHOD_GET,
                null, callback);
    }

    public void doPostRequest(Context context, KORequest request,
            Class<RESULT> resultClazz,
            KOResponseCallback<Response<RESULT>> callback) {
        doRequest(context, request, resultClazz, REQ_METHOD_POST,
                null, callback);
    }

    public void doPostRequest(Context context, KORequest request,
            Class<RESULT> resultClazz, String inpost,
            KOResponseCallback<Response<RESULT>> callback) {
        doRequest(context, request, resultClazz, REQ_METHOD_POST, inpost,
                callback);
    }

    public void doRequest(Context context, KORequest request,
            Class<RESULT> resultClazz, int reqMethod,
            KOResponseCallback<Response<RESULT>> callback) {
        doRequest(context, request, resultClazz, reqMethod,
                null, callback);
    }

    /**
     * A null request returns at once without calling the callback. For example, under policy 1
     * with a fresh cache entry, the callback gets the cached result inside resolveViaCache and
     * then only afterResponseEnd. With an expired entry, the cached result is delivered first and
     * the network reply follows.
     */
    public void doRequest(Context context, KORequest request,
            Class<RESULT> clazz, int reqMethod, String post,
            KOResponseCallback<Response<RESULT>> callback) {

        if (request == null) {
            return;
        }

        mResponseCallback = callback;
        mResultClazz = clazz;
        isCancelled = false;
        isFinished = false;
        mReqMethod = reqMethod;
        mPost = post;

        mRequest = request;
        // The clone must come before generateSecureSign, which adds the sign param to mRequest.
        mOriginalRequest = request.clone();
        if (mRequest instanceof KOSecureRequest) {
            KOSecureRequest secureRequest = (KOSecureRequest) mRequest;
            secureRequest.generateSecureSign();
        }
        if (mRequest.buildRequestParams2Json) {
            mRequest.generateJson4Params();
        }
        Object[] obj = { mRequest };

        // A weak reference keeps the worker from holding the context alive.
        mContextRef = new WeakReference<Context>(context);
        attachToActivity();// 添加依赖当前对象的生命周期
        Response<RESULT> localCacheData = null;
        // The expiry time is set before the cache is read, so the read uses it.
        if (mCachePolicy == 2) {
            NetRequestCacheManager.configCacheExpireTime(mCacheExpiredTime);
        }
        // Policies 0 and 3 never read the local cache
        if (mCachePolicy != 0 && mCachePolicy != 3) {
            localCacheData = resolveViaCache(mRequest);
        }

        // Under policies 0 and 3 localCacheData is always null, so this branch handles every
        // offline request for them.
        if (localCacheData == null && !NetWorkManager.getInstance().hasNetwork()) {
            if (mResponseCallback != null) {
                mResponseCallback.onRequestError(NO_NETWORK,
                        "No network and nothing found in the cached.");
                mResponseCallback.afterResponseEnd();
            }
            mResponseCallback = null;
            mResultClazz = null;
            isFinished = true;
            detachFromActivity();
        } else if (mCachePolicy != 0
                && mCachePolicy != 3) {
            if (localCacheData == null
                    || NetRequestCacheManager.isCacheExpired(request, mCachePolicy)) {
                // 请求网络
                resolveViaNetwork(context, mRequest, reqMethod, post);
            } else {
                // Returns cache directly.
                if (mResponseCallback != null) {
                    // The cached result was already delivered in resolveViaCache, so only the end
                    // event is left.
                    mResponseCallback.afterResponseEnd();
                }
                mResponseCallback = null;
                mResultClazz = null;
                isFinished = true;
                detachFromActivity();
            }
        } else {
            // Policies 0 and 3 always go to the network.
            resolveViaNetwork(context, mRequest, reqMethod, post);
        }
    }

    @Deprecated
    public void doRequest(Context context, KORequest request,
            Class<RESULT> resultClazz,
            KOResponseCallback<Response<RESULT>> callback) {
        // Same as doPostRequest with no body.
        doRequest(context, request, resultClazz, REQ_METHOD_POST,
                null, callback);
    }

    /**
     * 延时请求
     */
    public void doRequestDelay(final Context context,
            final KORequest request, final Class<RESULT> resultClazz,
            final KOResponseCallback<Response<RESULT>> callback,
            final long delay) {
        // On the main thread, a Handler made there posts the call after the delay. Elsewhere, a
        // new thread sleeps and then calls doRequest on that thread. The retry is always a POST
        // with no body, whatever method the request first used. If the sleep is interrupted, the
        // request is not sent.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KORequestWorker.this.doRequest(context, request,
                            resultClazz, KORequestWorker.REQ_METHOD_POST,
                            null, callback);
                }
            }, delay);

        } else {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(delay);
                        KORequestWorker.this.doRequest(context, request,
                                resultClazz, KORequestWorker.REQ_METHOD_POST,
                                null, callback);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }

    }

    public boolean isRequestRunning() {
        // True from doRequest until the request ends or cancelRequest runs.
        return !isCancelled && !isFinished;
    }

    /**
     * 默认为 true ，有些服务器的数据在返回时没有进行相应的编码
     */
    public boolean needUrlDecodeResponse() {
        // Subclasses can return false for servers that do not URL-encode replies; URLDecoder also
        // turns '+' into a space, so leaving decoding on would change such bodies.
        return true;
    }

    @Override
    public String toString() {
        // Without a request, it falls back to Object's default text.
        if (mRequest != null) {
            return String.format("req: %s, isRunning: %s", mRequest.getFullUrl(),
                    isRequestRunning());
        } else {
            return super.toString();
        }
    }

}
