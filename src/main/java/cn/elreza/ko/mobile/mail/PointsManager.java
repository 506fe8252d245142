/*
 * Requests a rank board for the logged-in user and keeps the last result in the shared instance.
 * The parameters are built as JSON, Base64-encoded into RequestBody.Message, and the whole body,
 * with type 8 and command 312, is posted as JSON to "/points". PointsCallback forwards each
 * request event to the caller's callback. On success it first caches the RankBoardInfo and
 * refreshes the display of every entry. Any exception while building the request is caught and
 * printed, and the caller's callback then receives nothing.
 */
package cn.elreza.ko.mobile.mail;

import android.content.Context;

import cn.elreza.ko.bnet.request.Base64ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.vo.MatchRequest;
import cn.elreza.ko.mobile.vo.RankBoardInfo;
import cn.elreza.ko.mobile.vo.RequestBody;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.EncryptUtils;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public final class PointsManager {

    /** 日志 */
    private static final Logger logger = Logger.getLogger(StoreApi.class);

    /**
     * Holds the last board received while a caller's callback was still reachable. It is not
     * cleared when a request fails.
     */
    RankBoardInfo pointsInfo;

    /**
     * The holder class is initialised on the first getInstance call, which gives lazy, thread-safe
     * creation without locking.
     */
    private static final class InstanceHolder {
        static PointsManager INSTANCE = new PointsManager();
    }

    public static PointsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final void requestPoints(Context context, int boardId, int dest, SimpleRequestCallback<RankBoardInfo> callback) {
        try {
            MatchRequest parmas = new MatchRequest(UserAccountManager.getAccountDirectory().getLoginUserId(), boardId, dest);
            String paramJson = new Gson().toJson(parmas);

            RequestBody body = new RequestBody();
            // Only the MatchRequest JSON is Base64-encoded. The outer fields travel as plain JSON
            // in the body built below.
            body.Message = EncryptUtils.encodeBase64((paramJson.getBytes()));
            body.Type = 8;
            body.cmd_id = 312;
            body.version = AppUtils.getVersionCode(context);
            body.user_id = UserAccountManager.getAccountDirectory().getLoginUserId();

            Base64ResultWorker worker = new Base64ResultWorker();
            worker.isResponseEncrypted = false;

            final String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/points";
            KORequest korr = new KORequest(url, false);
            korr.isParamRequireEncrypt = false;
            // The body JSON is passed as the raw post content, and the response is decoded as a
            // RankBoardInfo.
            worker.doPostRequest(context, korr, RankBoardInfo.class, new Gson().toJson(body), new PointsCallback(this, callback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final class PointsCallback extends SimpleRequestCallback {

        WeakReference<PointsManager> managerRef = null;
        private WeakReference<SimpleRequestCallback<RankBoardInfo>> callbackRef;
        /**
         * This strong reference keeps the caller's callback reachable as long as this
         * PointsCallback is, so callbackRef is not cleared while the request is pending.
         */
        private final SimpleRequestCallback<RankBoardInfo> callbackHolder;

        private PointsCallback(PointsManager manager, SimpleRequestCallback<RankBoardInfo> callback) {
            managerRef = new WeakReference<>(manager);
            callbackRef = new WeakReference<>(callback);
            callbackHolder = callback;
        }

        /**
         * Returns null only once the weak reference has been cleared. Every forwarding method then
         * skips the caller.
         */
        private SimpleRequestCallback<RankBoardInfo> getCallback() {
            SimpleRequestCallback<RankBoardInfo> callback = callbackRef.get();
            if (callback == null) {
                return null;
            }
            return callback;
        }

        @Override
        public void beforeRequestStart() {
            super.beforeRequestStart();
            SimpleRequestCallback<RankBoardInfo> callback = getCallback();
            if (callback != null) {
                callback.beforeRequestStart();
            }
        }

        @Override
        public void afterResponseEnd() {
            super.afterResponseEnd();
            SimpleRequestCallback<RankBoardInfo> callback = getCallback();
            if (callback != null) {
                callback.afterResponseEnd();
            }
        }

        @Override
        public void onLoading(long frameTime, long totalPages) {
            super.onLoading(frameTime, totalPages);
            logger.info("onLoading " + frameTime + " " + totalPages);
            SimpleRequestCallback<RankBoardInfo> callback = getCallback();
            if (callback != null) {
                callback.onLoading(frameTime, totalPages);
            }
        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            SimpleRequestCallback<RankBoardInfo> callback = getCallback();
            if (callback != null) {
                callback.onRequestCancelled();
            }
        }

        @Override
        public void onRequestError(int errorCode, String errorMsg) {
            super.onRequestError(errorCode, errorMsg);
            logger.info("onRequestError " + errorCode + " " + errorMsg);
            SimpleRequestCallback<RankBoardInfo> callback = getCallback();
            if (callback != null) {
                callback.onRequestError(errorCode, errorMsg);
            }
        }

        @Override
        public void onResponseFailure(Response errorResponse) {
            super.onResponseFailure(errorResponse);
            logger.info("onResponseFailure " + errorResponse);
            SimpleRequestCallback<RankBoardInfo> callback = getCallback();
            if (callback != null) {
                callback.onResponseFailure(errorResponse);
            }
        }

        @Override
        public void onResponseSucceed(Response output) {
            // super is not called here, unlike in the other methods. Caching and refreshing happen
            // only when a caller callback is reachable.
            SimpleRequestCallback<RankBoardInfo> callback = getCallback();
            logger.info("onResponseSucceed " + output);
            if (callback != null) {
                if (output.data != null) {
                    // The result is stored on the singleton, not on the instance referenced by
                    // managerRef. Each rank entry and myRank are refreshed before the caller sees
                    // them.
                    PointsManager.getInstance().pointsInfo = (RankBoardInfo) output.data;
                    for (RankBoardInfo.BoardEntry boardEntry : ((RankBoardInfo) output.data).rankList) {
                        boardEntry.refreshDisplay();
                    }
                    if (((RankBoardInfo) output.data).myRank != null) {
                        ((RankBoardInfo) output.data).myRank.refreshDisplay();
                    }
                }
                // Called even when data is null, so the caller must handle an empty result.
                callback.onResponseSucceed(output);
            }
        }
    }
}
