/*
 * Builds and posts the store's HTTP requests for a game: the resource slogans and the goods list,
 * each through a KORequestWorker with its own cache settings. Both fetch methods are static and
 * add the login user's ID and token, pid, channel and game ID to a POST with isParamRequireEncrypt
 * turned off. WeakStoreCallback sits between a request and a caller's ExchangeInfo[] callback and
 * forwards each event only while that callback can still be reached.
 */
package cn.elreza.ko.mobile.mail;

import android.content.Context;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.vo.ExchangeInfo;
import cn.elreza.ko.mobile.vo.GoodsInfo;
import cn.elreza.ko.mobile.vo.SloganList;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.tv.app.AppInfo2;
import cn.elreza.ko.util.AppUtils;

import java.lang.ref.WeakReference;

public class StoreApi {
    private static final Logger logger = Logger.getLogger(StoreApi.class);
    /**
     * Set by getInstance from a non-null context. The fetch methods read the channel from here,
     * not from their own context argument, so it holds whatever getInstance last stored, or null
     * if it never ran with a context.
     */
    public static Context appContext = null;

    /**
     * The holder class is loaded on the first call to getInstance, so the instance is created
     * lazily and only once, under the JVM's class-initialization locking.
     */
    private static final class InstanceHolder {
        private static StoreApi instance = new StoreApi();
    }

    public static StoreApi getInstance(Context context) {
        if (context != null) appContext = context.getApplicationContext();
        return InstanceHolder.instance;
    }

    //缓存1个小时
    public static void fetchStoreResources(Context context, int gameId, SimpleRequestCallback<SloganList> callback) {
        // The lifetime is in milliseconds, 3600000 = 60 * 60 * 1000; the first argument is the
        // cache mode, as the variable name in fetchGoodsList shows.
        KORequestWorker<SloganList> mResultWorker = new KORequestWorker<SloganList>(2, 3600000L);
        mResultWorker.isResponseEncrypted = false;
        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/mix/store/res.do";

        KORequest theRequest = new KORequest(url, false);
        theRequest.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        theRequest.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        UserAccountManager.getAccountDirectory().getLoginUserToken();
        theRequest.put("pid", AppInfo2.getInstance().getPid());
        theRequest.put("channel", AppUtils.getKOChannel(appContext));
        theRequest.put("gameID", gameId);
        theRequest.isParamRequireEncrypt = false;
        mResultWorker.doPostRequest(context, theRequest, SloganList.class, callback);
    }

    //商品列表
    public static void fetchGoodsList(Context context, int gameId, boolean isRefresh, SimpleRequestCallback<GoodsInfo[]> callback) {
        // A refresh passes mode 2, the same mode the resource request always uses; otherwise it
        // passes mode 0, with a 600000 ms (ten-minute) lifetime.
        int cacheMode = isRefresh ? 2 : 0;
        KORequestWorker<GoodsInfo[]> mResultWorker = new KORequestWorker<GoodsInfo[]>(cacheMode, 600000L);
        mResultWorker.isResponseEncrypted = false;
        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/mix/store/goods/list.do";


        KORequest theRequest = new KORequest(url, false);
        theRequest.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        theRequest.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        UserAccountManager.getAccountDirectory().getLoginUserToken();
        theRequest.put("pid", AppInfo2.getInstance().getPid());
        theRequest.put("channel", AppUtils.getKOChannel(appContext));
        theRequest.put("gameID", gameId);
        theRequest.isParamRequireEncrypt = false;
        mResultWorker.doPostRequest(context, theRequest, GoodsInfo[].class, callback);
    }


    /**
     * Holds the caller's callback weakly, so a pending request does not keep it alive. Once it has
     * been collected, every event is dropped.
     */
    public static final class WeakStoreCallback extends SimpleRequestCallback {
        /**
         * The StoreApi is held weakly too, so this callback keeps neither object alive.
         */
        WeakReference<StoreApi> ownerRef = null;
        private WeakReference<SimpleRequestCallback<ExchangeInfo[]>> callbackRef;

        public WeakStoreCallback(StoreApi owner, SimpleRequestCallback<ExchangeInfo[]> callback) {
            super();
            this.ownerRef = new WeakReference<StoreApi>(owner);
            this.callbackRef = new WeakReference<SimpleRequestCallback<ExchangeInfo[]>>(callback);
        }

        /**
         * Returns the caller's callback, or null once it has been garbage collected; every
         * override checks for null before forwarding.
         */
        private SimpleRequestCallback<ExchangeInfo[]> getCallback() {
            SimpleRequestCallback<ExchangeInfo[]> cb = callbackRef.get();
            if (cb == null) {
                return null;
            } else {
                return cb;
            }
        }

        /**
         * Each lifecycle override runs the base class behavior first and then forwards the same
         * arguments.
         */
        @Override
        public final void afterResponseEnd() {
            super.afterResponseEnd();
            SimpleRequestCallback<ExchangeInfo[]> cb = getCallback();
            if (cb != null) {
                cb.afterResponseEnd();
            }
        }

        @Override
        public final void beforeRequestStart() {
            super.beforeRequestStart();
            SimpleRequestCallback<ExchangeInfo[]> cb = getCallback();
            if (cb != null) {
                cb.beforeRequestStart();
            }
        }

        @Override
        public final void onLoading(long count, long current) {
            super.onLoading(count, current);
            SimpleRequestCallback<ExchangeInfo[]> cb = getCallback();
            if (cb != null) {
                cb.onLoading(count, current);
            }
        }

        @Override
        public final void onRequestCancelled() {
            super.onRequestCancelled();
            SimpleRequestCallback<ExchangeInfo[]> cb = getCallback();
            if (cb != null) {
                cb.onRequestCancelled();
            }
        }

        @Override
        public final void onRequestError(int erroCode, String msg) {
            super.onRequestError(erroCode, msg);
            SimpleRequestCallback<ExchangeInfo[]> cb = getCallback();
            if (cb != null) {
                cb.onRequestError(erroCode, msg);
            }
        }

        @Override
        public final void onResponseFailure(Response data) {
            super.onResponseFailure(data);
            SimpleRequestCallback<ExchangeInfo[]> cb = getCallback();
            if (cb != null) {
                cb.onResponseFailure(data);
            }
        }

        @Override
        public final void onResponseSucceed(Object data) {
            // Unlike the other overrides, this one skips the base implementation; the reply is
            // cast and passed on as the same Response object.
            Response<ExchangeInfo[]> serverData = (Response<ExchangeInfo[]>) data;
            SimpleRequestCallback<ExchangeInfo[]> cb = getCallback();
            if (cb != null) {
                cb.onResponseSucceed(serverData);
            }
        }
    }
}
