/*
 * Fetches the battle scores of the current round for one game. A KOSecureRequest to the open
 * server is set up with the game's app key and the user's token. It carries the game id, the user
 * id and the round id held by EventManager, and is sent as a GET. RoundResultCallback turns
 * request errors and failed responses into onFailure and a successful response into onSucceed.
 * Cancellation reaches no listener.
 */
package cn.elreza.ko.api;

import android.content.Context;

import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.BattleScore;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KOSecureRequest;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;

public class RoundResultManager {

    private static final Logger LOGGER = Logger.getLogger(RoundResultManager.class);

    /**
     * The holder class delays creating the instance until getInstance is first called.
     */
    private static final class InstanceHolder {
        private static RoundResultManager instance = new RoundResultManager();
    }

    public static RoundResultManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Keeps no state. A null game sends nothing and calls no listener.
     */
    public static void fetchRoundResult(Context context, Game game, RoundResultManager.RoundResultListener listener) {
        if (game != null) {
            KOSecureRequest request = new KOSecureRequest(ServerConfigsManager.getServerConfigs().openServer, "/rocket/wc6", "getRoundResult");
            request.config(game.getAppKey(), UserAccountManager.getAccountDirectory().getLoginUserToken());
            request.put("gameID", String.valueOf(game.getID()), true);
            request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId(), true);
            request.put("roundID", EventManager.getInstance().roundId, true);
            request.buildRequestParams2Json = false;
            ResultWorker<BattleScore[]> worker = new ResultWorker<>();

            worker.doGetRequest(context, request, BattleScore[].class, new RoundResultManager.RoundResultCallback(listener));
        }
    }

    /**
     * On failure the listener gets no error code or message.
     */
    public interface RoundResultListener {
        void onFailure();

        void onSucceed(BattleScore[] battleScores);
    }

    /**
     * Static, so it holds no link to the manager. The listener may be null.
     */
    private static final class RoundResultCallback extends SimpleRequestCallback<BattleScore[]> {
        private RoundResultListener listener;

        public RoundResultCallback(RoundResultListener listener) {
            this.listener = listener;
        }

        @Override // cn.elreza.ko.net.SimpleRequestCallback
        public final void onRequestCancelled() {
            super.onRequestCancelled();
        }

        @Override // cn.elreza.ko.net.SimpleRequestCallback
        public final void onRequestError(int code, String message) {
            super.onRequestError(code, message);
            if (this.listener != null) {
                this.listener.onFailure();
            }
        }

        @Override // cn.elreza.ko.net.SimpleRequestCallback
        public final void onResponseFailure(Response<BattleScore[]> response) {
            new StringBuilder("onResponseFailure errorCode : ").append(response.code).append(" errorMsg : ").append(response.message);
            super.onResponseFailure(response);
            if (this.listener != null) {
                this.listener.onFailure();
            }
        }

        /**
         * Passes response.data straight through, so onSucceed can receive null.
         */
        @Override
        public final void onResponseSucceed(Response<BattleScore[]> response) {
            new StringBuilder("onResponseSucceed ").append(response.dataJson);
            if (this.listener != null) {
                this.listener.onSucceed(response.data);
            }
        }
    }
}
