/*
 * Fetches a user's arena battle gains and passes the result, along with game-list changes, to one
 * listener. startListening stores the listener and the destination id. requestBattleGains posts
 * that id together with the login user id and token. The callback turns the returned
 * UserRankProfile into BattleGains and calls onGainsResult. The GameListener registered with
 * KoGameManager reports install, uninstall and delete events as onGameListChanged. Both callbacks
 * read the listener field when they fire, so a null listener silently drops results. Calling
 * requestBattleGains before startListening sends destID 0.
 */
package cn.elreza.ko.mobile.mail;

import android.content.Context;

import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.entry.UserRankProfile;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.DownloadInfo;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.util.AppUtils;

public class ArenaBattleManager {
    private static final Logger logger = Logger.getLogger(ArenaBattleManager.class);
    public static ArenaBattleManager instance = null;
    public BattleGainsListener listener = null;
    /**
     * Zero means no destination has been set, and isCurrentUserDest treats it as false.
     */
    private int destId = 0;
    public GameListener gameListener = null;

    /**
     * Creates the instance on its first call and returns that same instance afterwards.
     */
    public static ArenaBattleManager getInstance() {
        if (instance == null) {
            instance = new ArenaBattleManager();
        }
        return instance;
    }

    /**
     * Parameters are sent unencrypted and the response is read unencrypted. The response is parsed
     * as UserRankProfile and handled by BattleGainsCallback.
     */
    public final void requestBattleGains(Context context) {
        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/mp/getBattleGains.do";
        RawRequest rawRequest = new RawRequest(url);
        rawRequest.isParamRequireEncrypt = false;
        rawRequest.put("pid", 13);
        rawRequest.put("channel", AppUtils.getKOChannel(context));
        rawRequest.put("version", AppUtils.getVersionCode(context));
        rawRequest.put("versionName", AppUtils.getVersionName(context));
        rawRequest.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        rawRequest.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        rawRequest.put("destID", this.destId);
        new StringBuilder("url = ").append(rawRequest.getFullUrl());
        ResultWorker resultWorker = new ResultWorker();
        resultWorker.isResponseEncrypted = false;
        resultWorker.doPostRequest(context, rawRequest, UserRankProfile.class, new BattleGainsCallback((byte) 0));
    }

    /**
     * Replaces the listener and destination on every call; registers a GameListener only once.
     * Nothing in this class unregisters a GameListener. Each one reads the outer listener field
     * when an event fires, so events go to the latest listener.
     */
    public final void startListening(BattleGainsListener battleGainsListener, int destId) {
        this.listener = battleGainsListener;
        this.destId = destId;
        if (this.gameListener == null) {
            this.gameListener = new GameListener((byte) 0);
            KoGameManager.getInstance().addGameStatusListener(this.gameListener);
        }
    }

    public final boolean isCurrentUserDest() {
        // Example: with destId 0 the result is false even if the login id is 0. With destId 42 and
        // login id 42 it is true.
        return this.destId != 0 && this.destId == UserAccountManager.getAccountDirectory().getLoginUserId();
    }

    /**
     * Fields start as empty strings and zeros, which is what a caller sees for any value the
     * server omits.
     */
    public static final class BattleGains {
        public int userId = 0;
        public String nickname = "";
        public String avatar = "";
        public String lastLoginLocation = "";
        public int coupon = 0;
    }

    public interface BattleGainsListener {
        void onGainsResult(boolean success, BattleGains battleGains, UserRankProfile userRankProfile);

        void onGameListChanged();
    }

    /**
     * Only onGameDeleted, onGameInstallSuccess and onGameUninstalled reach the listener. The
     * download, zip and install-failure events are ignored.
     */
    public final class GameListener implements KoGameManager.GameStatusListener {
        private GameListener() {
        }

        GameListener(byte b) {
            this();
        }

        @Override
        public final void onAddDownloadGameSuccess(Game game) {
        }

        @Override
        public final void onAddDownloadGameFailed(Game game, int failReason, String msg) {
        }

        @Override
        public final void onGameDownloadPaused(Game game, DownloadInfo downloadInfo) {
        }

        @Override
        public final void onGameDownloadWaiting(Game game) {
        }

        @Override
        public final void onGameDownloadStatusChanged(Game game, DownloadInfo downloadInfo) {
        }

        @Override
        public final void onGameDownloadCanceled(Game game) {
        }

        @Override
        public final void onGameDownloadFailed(Game game, int errorCode, String msg) {
        }

        @Override
        public final void onGameDownloadFinished(Game game) {
        }

        @Override
        public final void onGameInstallFailed(Game game, int errorCode, String msg) {
        }

        @Override
        public final void onZipStatusChanged(int gameID, int status, long total, long progress, String message) {
        }

        /**
         * Each forwarding handler checks for null first, because the listener can be unset while
         * this object stays registered.
         */
        @Override
        public final void onGameDeleted(Game game) {
            if (ArenaBattleManager.this.listener != null) {
                ArenaBattleManager.this.listener.onGameListChanged();
            }
        }

        @Override
        public final void onGameInstallSuccess(Game game) {
            if (ArenaBattleManager.this.listener != null) {
                ArenaBattleManager.this.listener.onGameListChanged();
            }
        }

        @Override
        public final void onGameUninstalled(Game game) {
            if (ArenaBattleManager.this.listener != null) {
                ArenaBattleManager.this.listener.onGameListChanged();
            }
        }
    }

    private final class BattleGainsCallback extends SimpleRequestCallback {
        private BattleGainsCallback() {
        }

        BattleGainsCallback(byte b) {
            this();
        }

        @Override
        public final void onRequestError(int errorCode, String errorMessage) {
            // Network errors and server-side failures are both reported as an unsuccessful result
            // with null gains and a null profile.
            super.onRequestError(errorCode, errorMessage);
            if (ArenaBattleManager.this.listener != null) {
                ArenaBattleManager.this.listener.onGainsResult(false, null, null);
            }
        }

        @Override
        public final void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            if (ArenaBattleManager.this.listener != null) {
                ArenaBattleManager.this.listener.onGainsResult(false, null, null);
            }
        }

        @Override
        public final void onResponseSucceed(Object result) {
            Response response = (Response) result;
            // A response without data counts as a failure, so the listener never receives a
            // success with a null profile.
            if (response == null || response.data == null) {
                if (ArenaBattleManager.this.listener != null) {
                    ArenaBattleManager.this.listener.onGainsResult(false, null, null);
                    return;
                }
                return;
            }
            // The profile fields are copied one by one into BattleGains, and the full profile is
            // also passed to onGainsResult.
            BattleGains battleGains = new BattleGains();
            battleGains.avatar = ((UserRankProfile) response.data).avatar;
            battleGains.lastLoginLocation = ((UserRankProfile) response.data).lastLoginLocation;
            battleGains.coupon = ((UserRankProfile) response.data).coupon;
            battleGains.nickname = ((UserRankProfile) response.data).nickname;
            // A null or empty userId becomes 0, and "123" becomes 123. Any text that is not a
            // decimal integer makes Integer.parseInt throw NumberFormatException.
            if (((UserRankProfile) response.data).userId != null) {
                battleGains.userId = Integer.parseInt(((UserRankProfile) response.data).userId.isEmpty() ? "0" : ((UserRankProfile) response.data).userId);
            } else {
                battleGains.userId = 0;
            }
            if (ArenaBattleManager.this.listener != null) {
                ArenaBattleManager.this.listener.onGainsResult(true, battleGains, (UserRankProfile) response.data);
            }
        }
    }
}
