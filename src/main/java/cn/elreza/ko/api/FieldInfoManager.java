/*
 * Holds one shared copy of a game's field configuration array and fetches it from the open server
 * when needed. requestFieldInfo looks up the game and reuses the held array when its first entry
 * belongs to the requested game, unless AppUtils.isAsPlugin() is true. Otherwise it posts a
 * request, and FieldInfoRequestCallback stores the decoded array back into the singleton before
 * passing it to the caller's FieldInfoCallback. Request errors and failure responses reach the
 * caller through onFieldInfoFailed. reset empties the held array, so the next request for a known
 * game goes to the network again.
 */
package cn.elreza.ko.api;

import android.content.Context;

import cn.elreza.ko.data.FieldConfig;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.NetRequestCacheManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.util.AppUtils;

public class FieldInfoManager {

    /**
     * The last array fetched successfully. It is volatile so that a write from the response
     * callback is seen by later callers. Only entry 0's gameId is compared with a requested id, so
     * the whole array is assumed to belong to one game.
     */
    public volatile FieldConfig[] fieldInfos;

    public int gameId;

    private static volatile FieldInfoManager instance = null;

    /**
     * Lazy creation with a double null check; the volatile instance field makes the second check
     * see an instance published by another thread.
     */
    public static FieldInfoManager getInstance() {
        if (null == instance) {
            synchronized (UserGameInfoManager.class) {
                if (null == instance) {
                    instance = new FieldInfoManager();
                }
            }
        }
        return instance;
    }

    private static final Logger logger = Logger.getLogger(FieldInfoManager.class);

    private FieldInfoManager() {
    }

    /**
     * 请求游戏配置信息
     *
     * @param context  上下文
     * @param gameId   游戏 ID
     * @param listener 游戏配置加载监听器
     */

    public void requestFieldInfo(final Context context, final int gameId, final FieldInfoCallback listener) {
        // 如果是请求同个游戏, 则不进行请求直接返回
        //获取游戏信息
        Game game = KoGameManager.getInstance().getGameById(gameId);

        // When the game is unknown, the caller gets whatever array is held, which may be null or
        // may belong to a different game.
        if (null != game) {
            //如果列表为空,或者与请求的游戏信息不一致就请求
            if (fieldInfos == null || fieldInfos.length <= 0 || fieldInfos[0].gameId.getValue() != gameId || AppUtils.isAsPlugin()) {
                // Responses may be served from the request cache by time, using the window value
                // 360000L passed here.
                KORequestWorker worker = new KORequestWorker(NetRequestCacheManager.CACHE_POLICY_BY_TIME, 360000L);
                worker.isResponseEncrypted = false;
                String url = ServerConfigsManager.getServerConfigs().openServer + "/rocket/wc6/getFieldInfo";
                KORequest klRequest = new KORequest(url, false);
                //参数
                klRequest.put("gameID", game.getID());
                // 请求参数增加游戏版本号
                klRequest.put("gameVersion", game.getVersionCode());
                klRequest.isParamRequireEncrypt=false;
                // The response is decoded as a FieldConfig array. The callback keeps only the
                // listener and writes its result into the singleton through getInstance.
                worker.doPostRequest(context, klRequest, FieldConfig[].class, new FieldInfoRequestCallback(listener));
            } else {
                listener.onFieldInfoLoaded(fieldInfos);
            }
        } else {
            //游戏不存在时直接回调当前数据
            listener.onFieldInfoLoaded(fieldInfos);
        }
    }


    public interface FieldInfoCallback {

        /**
         * 请求失败
         */
        void onFieldInfoFailed(int code, String msg);

        /**
         * 加载完成的回调
         *
         * @param fieldConfigs 游戏配置对象
         */
        void onFieldInfoLoaded(FieldConfig[] fieldConfigs);
    }


    private static final class FieldInfoRequestCallback extends SimpleRequestCallback {

        private FieldInfoCallback listener;

        public FieldInfoRequestCallback(final FieldInfoCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onResponseSucceed(Response response) {
            // The array is stored before the listener is notified. A listener that calls
            // requestFieldInfo again for the same game therefore gets the held array without
            // another request, unless running as a plugin.
            FieldInfoManager.getInstance().fieldInfos = (FieldConfig[]) response.data;
            listener.onFieldInfoLoaded((FieldConfig[]) response.data);
        }


        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
        }

        @Override
        public void onRequestError(final int errorCode, final String errorMsg) {
            super.onRequestError(errorCode, errorMsg);
            listener.onFieldInfoFailed(errorCode,errorMsg);
        }

        @Override
        public void onResponseFailure(final Response responseError) {
            super.onResponseFailure(responseError);
            listener.onFieldInfoFailed(responseError.code,responseError.message);
        }
    }


    /**
     * Clearing fieldInfos makes the first-entry check fail, so the next requestFieldInfo for a
     * known game issues a request.
     */
    public void reset(){
        fieldInfos = null;
        gameId = 0;
        gameId = 0;

    }


}
