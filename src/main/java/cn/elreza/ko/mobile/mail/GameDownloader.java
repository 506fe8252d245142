/*
 * Finds a game by ID and passes its download and install events on to a DownloadUi. startDownload
 * uses the locally known game or else fetches the game's details from the server; either way it
 * ends in onGameReady, with null when the fetch fails. DownloadStatusListener turns game-manager
 * events into UI progress, finish and error calls, but only for the game held in the game field.
 * The game, uiListener and statusListener fields are public state shared through the singleton.
 */
package cn.elreza.ko.mobile.mail;

import android.content.Context;

import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.entry.GameDetail;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.DownloadInfo;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.ToastUtils;

public class GameDownloader {

    private static final Logger logger = Logger.getLogger(GameDownloader.class);

    private static GameDownloader instance = null;
    public DownloadUi uiListener = null;
    public Game game = null;
    public DownloadStatusListener statusListener = null;
    private Context appContext;

    /**
     * Drops the singleton, so the next getInstance builds a new one with every field null.
     */
    public static void clearInstance() {
        instance = null;
    }

    public static GameDownloader getInstance() {
        if (instance == null) instance = new GameDownloader();
        return instance;
    }

    /**
     * uiListener is replaced on every call, so earlier callers stop getting events; the
     * application context is kept for the toasts in GameInfoCallback.
     */
    public final void startDownload(Context context, DownloadUi listener, int gameId, String callbackTag) {
        this.uiListener = listener;
        appContext = context.getApplicationContext();
        Game aGame = KoGameManager.getInstance().getGameById(gameId);
        if (aGame == null) {
            final String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/getOnlineGameInfo.do";
            RawRequest aRequest = new RawRequest(url);
            aRequest.isParamRequireEncrypt = false;
            aRequest.put("pid", 13);
            aRequest.put("channel", AppUtils.getKOChannel(context));
            aRequest.put("version", AppUtils.getVersionCode(context));
            aRequest.put("versionName", AppUtils.getVersionName(context));
            aRequest.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
            aRequest.put("gameID", gameId);
            ResultWorker<GameDetail> worker = new ResultWorker<GameDetail>();
            worker.isResponseEncrypted = false;
            worker.doPostRequest(context, aRequest, GameDetail.class, new GameInfoCallback(callbackTag));
        } else {
            // A known game is reported at once through the passed listener, which is now also
            // uiListener.
            listener.onGameReady(aGame, callbackTag);
        }
    }

    public final boolean isCurrentGame(Game aGame) {
        // Games are matched by ID, not by identity, and the result is false whenever either game
        // is null.
        return game != null && aGame != null && game.getID() == aGame.getID();
    }


    /**
     * Each handler acts only when the event's game is the current one and a UI listener is set;
     * the waiting, paused, canceled, uninstalled, zip and deleted events are ignored.
     */
    public final class DownloadStatusListener implements KoGameManager.GameStatusListener {

        private String callerTag;

        public DownloadStatusListener(String callerTag) {
            this.callerTag = callerTag;
        }

        @Override
        public final void onAddDownloadGameSuccess(Game aGame) {
            // A successful add resets the progress to 0 and marks it active.
            if (isCurrentGame(aGame) && uiListener != null) uiListener.onProgress(true, 0F);
        }

        @Override
        public final void onAddDownloadGameFailed(Game aGame, int errorCode, String erroMsg) {
            if (isCurrentGame(aGame) && uiListener != null) {
                uiListener.onProgress(false, 0F);
                uiListener.onFinished(false);
            }
        }

        @Override
        public final void onGameDownloadWaiting(Game aGame) {
        }

        @Override
        public final void onGameDownloadPaused(Game aGame, DownloadInfo downloadInfo) {
        }

        @Override
        public final void onGameDownloadCanceled(Game aGame) {
        }

        @Override
        public final void onGameDownloadFailed(Game aGame, int errorCode, String erroMsg) {
            if (isCurrentGame(aGame) && uiListener != null) uiListener.onFinished(false);
        }

        @Override
        public final void onGameDownloadFinished(Game aGame) {
            if (isCurrentGame(aGame) && uiListener != null) {
                // Download progress is scaled to 0–90, so completion shows 90 before
                // onFinished(true).
                uiListener.onProgress(true, 90);
                uiListener.onFinished(true);
            }
        }

        @Override
        public final void onGameDownloadStatusChanged(Game aGame, DownloadInfo downloadInfo) {
            if (isCurrentGame(aGame) && uiListener != null && downloadInfo != null) {
                // A length of 0 or less is skipped, so no infinite or negative progress is sent.
                if (downloadInfo.length > 0) {
                    // Example: 30 of 120 bytes finished gives 30 * 90 / 120 = 22.5.
                    float process = downloadInfo.finished * 90f / downloadInfo.length;
                    uiListener.onProgress(true, process);
                }
            }
        }

        @Override
        public final void onGameInstallSuccess(Game aGame) {
            if (isCurrentGame(aGame) && uiListener != null) {
                // A successful install is reported through onError, with success true and code 0.
                uiListener.onError(true, 0, callerTag);
            }
        }

        @Override
        public final void onGameInstallFailed(Game aGame, int erroCode, String erroMsg) {
            if (isCurrentGame(aGame) && uiListener != null) {
                // Failures with a code of 0 or below are not passed to the UI.
                if (erroCode > 0) uiListener.onError(false, erroCode, callerTag);
            }
        }

        @Override
        public final void onGameUninstalled(Game aGame) {

        }

        @Override
        public final void onZipStatusChanged(int gameID, int status, long total, long progress, String message) {
        }

        @Override
        public final void onGameDeleted(Game aGame) {

        }
    }

    public interface DownloadUi {
        void onFinished(boolean success);

        void onProgress(boolean active, float progress);

        void onError(boolean success, int error, String callerTag);

        void onGameReady(Game game, String callerTag);

        void onReset();
    }

    public interface ActionCallback {
        void onStart();

        void onStop();
    }

    /**
     * Reports the fetched game, or null after a request error, a failure or an empty reply.
     * uiListener is read when the reply arrives, so it is whichever listener startDownload set
     * last.
     */
    private final class GameInfoCallback extends SimpleRequestCallback {

        private String callerTag = "";

        public GameInfoCallback(String callerTag) {
            this.callerTag = callerTag;
        }

        @Override
        public final void onRequestError(int errorCode, String msg) {
            super.onRequestError(errorCode, msg);
            if (appContext != null) {
                ToastUtils.showToast(appContext, appContext.getString(R.string.ko_new_game_toast));
            }
            uiListener.onGameReady(null, callerTag);
        }

        @Override
        public final void onResponseSucceed(Object data) {
            Response<GameDetail> response = (Response<GameDetail>) data;
            if (response != null && response.data != null) {
                // The server's GameDetail is turned into a Game before it is handed to the UI.
                uiListener.onGameReady(response.data.toGame(), callerTag);
            } else {
                uiListener.onGameReady(null, callerTag);
            }
        }

        @Override
        public final void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            if (appContext != null) {
                ToastUtils.showToast(appContext, appContext.getString(R.string.ko_new_game_toast));
            }
            uiListener.onGameReady(null, callerTag);
        }
    }
}
