/*
 * Holds the process-wide set of server base addresses and decides where it comes from.
 * getServerConfigs returns the cached ServerConfig if there is one. Otherwise it parses the JSON
 * stored in shared preferences under a key for the build environment, or, failing that, builds one
 * from hard-coded hosts chosen by getServerUrl. requestServerConfigs fetches a config from the
 * environment's config address, and its callback passes a non-null reply to setServerConfigs,
 * which stores the JSON, replaces the cache and then reports a result code. The static flag
 * isFromSetting records whether the cache came from stored or fetched data, and onSettingHost
 * rewrites addresses only in that case.
 */
package cn.elreza.ko.net;

import android.content.Context;
import android.text.TextUtils;

import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.common.BuildInfo;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.SharedPreferenceUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

/**
 * 服务器配置信息管理.
 *
 */
public class ServerConfigsManager {
    public static final String GET_CONFIG_FULL_URL = "http://emres.platform.example/url_config.js";
    private static final Logger LOG = Logger.getLogger(ServerConfigsManager.class);
    /**
     * Once non-null this cache is returned without reading preferences again, so newly stored JSON
     * takes effect only through setServerConfigs or after the static state is reset.
     */
    private static ServerConfig serverConfigs;
    // true while serverConfigs came from the stored setting or the config server, not the built-in hosts
    private static boolean isFromSetting;

    public static final String GET_CONFIG_FULL_URL_TEST_CP = "http://emres.platform.example/test_url_config.js";
    public static final String GET_CONFIG_FULL_URL_TEST_DEV = "http://emres.platform.example/test_develop_url_config.js";
    public static final String GET_CONFIG_FULL_URL_TEST_INNER = "http://emres.platform.example/test_inner_url_config.js";
    public static final String JSON_NAME = "native_libs";

    // environment: 0 official, 1 test cp, 2 test inner, 3 test develop
    private static String getConfigUrl() {
        int environment = BuildInfo.getEnvironment();
        String configFullUrl;
        switch (environment) {
            // Any value other than 1, 2 or 3 falls into the default branch with 0 and gets the
            // official config address.
            case 0:
            default:
            	configFullUrl = GET_CONFIG_FULL_URL;
                break;
            case 1:
            	configFullUrl = GET_CONFIG_FULL_URL_TEST_CP;
                break;
            case 3:
            	configFullUrl = GET_CONFIG_FULL_URL_TEST_DEV;
                break;
            case 2:
                configFullUrl = GET_CONFIG_FULL_URL_TEST_INNER;
                break;
        }
        return configFullUrl;
    }

    /**
     * Three sources are tried in order: cache, stored JSON, built-in hosts. A stored config is
     * returned exactly as parsed, so a field missing from its JSON stays null; only the built-in
     * path fills fields.
     */
    public static ServerConfig getServerConfigs() {
        if (serverConfigs != null) {
            return serverConfigs;
        } else {
            // The key carries the environment, so environment 2 reads serverConfig_2 and a config
            // saved under one environment is never read under another.
            String key = "serverConfig_" + BuildInfo.getEnvironment();
            String string = SharedPreferenceUtils.getString(KOApplicationImpl.getInstance().application.getApplicationContext(), key, "");
            if (!TextUtils.isEmpty(string)) {
                // Gson throws on malformed JSON, so a corrupt stored string escapes this method
                // instead of falling back to built-in hosts.
                serverConfigs = ServerConfig.buildServerConfig(string);
            }
            // Set before the fallback, so onSettingHost rewrites addresses only when stored data
            // was actually parsed.
            isFromSetting = serverConfigs != null;
            if (serverConfigs == null) {
                serverConfigs = new ServerConfig();
                // A new ServerConfig has every field null, so each of these checks passes and
                // every listed field gets its built-in host.
                if (TextUtils.isEmpty(serverConfigs.apiHost)) {
                    serverConfigs.apiHost = getServerUrl("http://apitest.platform.example", "http://api.platform.example", "http://apitest.platform.example", "http://apitest.platform.example");
                }
                if (TextUtils.isEmpty(serverConfigs.clientServer)) {
                    serverConfigs.clientServer = getServerUrl("http://testclient.platform.example", "http://client.platform.example", "http://testclient.platform.example", "http://testclient.platform.example");
                }
                if (TextUtils.isEmpty(serverConfigs.resourceServer)) {
                    serverConfigs.resourceServer = getServerUrl("http://testemres.platform.example", "http://emres.platform.example", "http://testemres.platform.example", "http://testemres.platform.example");
                }
                if (TextUtils.isEmpty(serverConfigs.downloadServer)) {
                    serverConfigs.downloadServer = getServerUrl("http://androidtest.platform.example", "http://download.platform.example", "http://androidtest.platform.example", "http://androidtest.platform.example");
                }
                if (TextUtils.isEmpty(serverConfigs.videoServer)) {
                    serverConfigs.videoServer = getServerUrl("http://testvideo.gamecloud.example", "http://video.gamecloud.example", "http://testvideo2.gamecloud.example", "http://testvideo3.gamecloud.example");
                }
                if (TextUtils.isEmpty(serverConfigs.productServer)) {
                    serverConfigs.productServer = getServerUrl("http://testproduct.gamecloud.example", "http://product.gamecloud.example", "http://testproduct2.gamecloud.example", "http://testproduct3.gamecloud.example");
                }
                if (TextUtils.isEmpty(serverConfigs.payServer)) {
                    serverConfigs.payServer = getServerUrl("http://testpay.gamecloud.example", "http://pay.gamecloud.example", "http://testpay2.gamecloud.example", "http://testpay3.gamecloud.example");
                }
                if (TextUtils.isEmpty(serverConfigs.snsServer)) {
                    serverConfigs.snsServer = getServerUrl("http://testsns.gamecloud.example", "http://sns.gamecloud.example", "http://testsns2.gamecloud.example", "http://testsns3.gamecloud.example");
                }
                if (TextUtils.isEmpty(serverConfigs.openServer)) {
                    serverConfigs.openServer = getServerUrl("http://testopen.gamecloud.example", "http://open.gamecloud.example", "http://testopen2.gamecloud.example", "http://testopen3.gamecloud.example");
                }
                if (TextUtils.isEmpty(serverConfigs.userServer)) {
                    serverConfigs.userServer = getServerUrl("http://testuser.gamecloud.example", "http://user.gamecloud.example", "http://testuser2.gamecloud.example", "http://testuser3.gamecloud.example");
                }
                if (TextUtils.isEmpty(serverConfigs.snsKoboxServer)) {
                    serverConfigs.snsKoboxServer = getServerUrl("http://testsns.mediahub.example", "http://sns.mediahub.example", "http://testsns2.mediahub.example", "http://testsns.mediahub.example");
                }
                if (TextUtils.isEmpty(serverConfigs.openStatServer)) {
                    serverConfigs.openStatServer = getServerUrl("http://testopenstat.platform.example", "http://openstat.platform.example", "http://testopenstat.platform.example", "http://testopenstat.platform.example");
                }
                if (TextUtils.isEmpty(serverConfigs.uploadServer)) {
                    serverConfigs.uploadServer = getServerUrl("http://testupload.gamecloud.example", "http://upload.gamecloud.example", "http://testupload.gamecloud.example", "http://testupload.gamecloud.example");
                }
                // These four are fixed for every environment and build, unlike the fields above.
                serverConfigs.searchServer = "http://www.finder.example";
                serverConfigs.spareSearchServer = "http://www.altfinder.example";
                serverConfigs.searchGameServer = "http://tv.platform.example";
                serverConfigs.statServer = "http://statusup.platform.example";
                return serverConfigs;
            } else {
                return serverConfigs;
            }
        }
    }

    /**
     * Environments 0, 1 and unknown values return the test or official argument according to
     * BuildInfo.isUseTestServer. Environment 3 returns the fourth argument and environment 2 the
     * third, whatever that setting is; for example, videoServer in environment 2 gets the third of
     * its hosts.
     */
    private static String getServerUrl(String pServerUrlTest, String pServerUrlOfficial, String pServerUrlTestCp, String pServerUrlDevelop) {
        int environment = BuildInfo.getEnvironment();
        String serverUrl;
        if (BuildInfo.isUseTestServer()) {
            serverUrl = pServerUrlTest;
        } else {
            serverUrl = pServerUrlOfficial;
        }
        switch (environment) {
            case 0:
                return serverUrl;
            case 1:
                return serverUrl;
            case 3:
                return pServerUrlDevelop;
            case 2:
                return pServerUrlTestCp;
            default:
                return serverUrl;
        }
    }

    /**
     * Without a network no request is made and code 1 is reported at once, the same code the
     * callback reports when nothing sets another status. The listener may be null on both paths.
     */
    public static void requestServerConfigs(Context pContext, OnServerConfigResponseListener pOnRespListener) {
        if (NetWorkManager.getInstance().hasNetwork()) {
            KORequest req = new KORequest(getConfigUrl(), false);
            // The config file is fetched as a plain GET, with no parameter encryption and no
            // JSON-built parameters, and the unencrypted reply is parsed into ServerConfig.
            req.isParamRequireEncrypt = false;
            KORequestWorker worker = new KORequestWorker(1);
            req.buildRequestParams2Json = false;
            worker.isResponseEncrypted = false;
            worker.doGetRequest(pContext, req, ServerConfig.class, new RequestServerConfigCallback(pOnRespListener, pContext));
            return;
        }
        if (pOnRespListener != null) {
            pOnRespListener.onFinished(1);
        }
    }

    /**
     * A non-null config is written as its Gson JSON under the key getServerConfigs reads. Null
     * only clears the cache and the flag and leaves the stored JSON in place, so the next
     * getServerConfigs reloads that stored value.
     */
    public static void setServerConfigs(ServerConfig pServerConfigs, Context pContext) {
        if (pServerConfigs != null) {
            String key = "serverConfig_" + BuildInfo.getEnvironment();
            SharedPreferenceUtils.setString(pContext, key, pServerConfigs.toString());
        }
        serverConfigs = pServerConfigs;
        isFromSetting = pServerConfigs != null;
    }

    /**
     * For an address the code names outside ServerConfig: url with its scheme and host replaced by
     * settingHost, a ServerConfig field of the same kind, when the server setting is stored and
     * gives that field; else url as it is.
     *
     * @param settingHost e.g. getServerConfigs().payServer
     * @param url         the code's own address, e.g. "http://pay.example/wc4/safeExchange.do"
     */
    public static String onSettingHost(String settingHost, String url) {
        // Called for its side effect: it loads the cache and sets isFromSetting if that has not
        // happened yet.
        getServerConfigs();
        if (!isFromSetting || TextUtils.isEmpty(settingHost) || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        // Without a scheme the host is taken to start at index 0, so the first segment of url is
        // the part replaced.
        hostStart = hostStart < 0 ? 0 : hostStart + 3;
        int pathStart = hostStart;
        while (pathStart < url.length() && url.charAt(pathStart) != '/' && url.charAt(pathStart) != '?') {
            pathStart++;
        }
        // One trailing slash is removed so that joining it to a path that starts with a slash does
        // not double the slash.
        String host = settingHost.endsWith("/") ? settingHost.substring(0, settingHost.length() - 1) : settingHost;
        return host + url.substring(pathStart);
    }

    /**
     * 服务器配置信息接口请求回调.
     *
     */
    public interface OnServerConfigResponseListener {
        /**
         * 请求结束回调.
         *
         * @param pResultCode 信息配置请求结果: 0-请求成功 其他-失败
         */
        void onFinished(int pResultCode);
    }

    public static class ServerConfig {
        @SerializedName("api_url")
        public String apiHost;

        /**
         * Gson skips static fields, so these two are neither read from nor written to the JSON.
         */
        public static final transient String apiUrlPrefix = "tv";
        public static transient int apiPort = 80;
        @SerializedName("emres_url")
        public String resourceServer;
        @SerializedName("search_api")
        public String searchGameServer;
        @SerializedName("client_url")
        public String clientServer;
        @SerializedName("product_calvilio_url")
        public String productServer;
        @SerializedName("search_url")
        public String searchServer;
        @SerializedName("search2_url")
        public String spareSearchServer;
        @SerializedName("download_url")
        public String downloadServer;
        @SerializedName("video_url")
        public String videoServer;
        @SerializedName("pay_calvilio_url")
        public String payServer;

        @SerializedName("statusup_url")
        public String statServer;
        @SerializedName("sns_calvilio_url")
        public String snsServer;
        @SerializedName("open_calvilio_url")
        public String openServer;
        @SerializedName("user_calvilio_url")
        public String userServer;
        @SerializedName("sns_kobox_url")
        public String snsKoboxServer;

        @SerializedName("openstat_url")
        public String openStatServer;

        @SerializedName("upload_calvilio_url")
        public String uploadServer;

        public static ServerConfig buildServerConfig(String string) {
            // For this non-generic class the anonymous TypeToken gives the same type as
            // ServerConfig.class.
            return new Gson().fromJson(string, new TypeToken<ServerConfig>() {
            }.getType());
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }

        /**
         * True only when nine fields are non-null. videoServer, productServer, payServer,
         * statServer, snsServer, openServer, userServer and snsKoboxServer are not checked.
         */
        public boolean validate() {
            if (apiHost != null
                    && clientServer != null
                    && downloadServer != null
                    && resourceServer != null
                    && searchGameServer != null
                    && searchServer != null
                    && spareSearchServer != null
                    && openStatServer != null
                    && uploadServer != null) {
                return true;
            }
            return false;
        }
    }

    /**
     * Built with the no-argument base constructor, so the base holds no context and shows no toast
     * itself; the overrides call the static handlers with mContext instead.
     */
    static class RequestServerConfigCallback extends SimpleRequestCallback<ServerConfig> {
        private OnServerConfigResponseListener mOnRespListener;
        private Context mContext;
        private int mStatus = 1;

        public RequestServerConfigCallback(OnServerConfigResponseListener pOnRespListener, Context pContext) {
            mOnRespListener = pOnRespListener;
            mContext = pContext;
        }

        @Override
        public void afterResponseEnd() {
            // The listener gets whatever status the other callbacks have set by now: 0, the error
            // code, the response code, or the starting 1.
            if (mOnRespListener != null) {
                mOnRespListener.onFinished(mStatus);
            }
            super.afterResponseEnd();
        }

        @Override
        public void onRequestError(int errorCode, String errorMessage) {
            super.onRequestError(errorCode, errorMessage);
            handleRequestError(mContext, errorCode, errorMessage);
            mStatus = errorCode;
        }

        @Override
        public void onResponseFailure(Response<ServerConfig> response) {
            super.onResponseFailure(response);
            handleResponseError(mContext, response);
            mStatus = response.code;
        }

        @Override
        public void onResponseSucceed(Response<ServerConfig> response) {
            // A success without data leaves mStatus unchanged and stores nothing. The base method
            // is not called, so nothing is forwarded to a wrapped callback.
            if (response.data != null) {
                mStatus = 0;
                ServerConfigsManager.setServerConfigs(response.data, mContext);
                LOG.rr("ServerConfig:", response.data.toString());
            }
        }
    }
}
