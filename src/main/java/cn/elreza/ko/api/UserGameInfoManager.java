/*
 * Fetches per-game player records from the open server and keeps the login user's record in a
 * SparseArray keyed by user id. Callers choose the game with setGameIdAndVersion, which also
 * empties that cache. addListener, loadUserGameInfo and refreshCurrentUser then either serve the
 * cached record or go through fetchUserGameInfo to the static requestUserGameInfo.
 * UserGameInfoRequestCallback adds avatar frame and grade data to each returned record from its
 * mmr and hands it to the requesting listener. It caches the login user's entry and, when its
 * gameId matches the current game, passes it to every registered listener. notifyUserGameInfo
 * turns the login user's experience into a level through GameDataManager.getGradeInfo and reports
 * a mission when that level differs from the last one saved.
 */
package cn.elreza.ko.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.PlatformConfig;
import cn.elreza.ko.data.PlayerInfo;
import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.helper.GradeLookup;
import cn.elreza.ko.net.KOSecureRequest;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.util.SharedPreferenceUtils;

import java.util.ArrayList;

/**
 * Manager For User Game Info
 */
public class UserGameInfoManager {

    private static final Logger logger = Logger.getLogger(UserGameInfoManager.class);

    /**
     * The caller must assign this field. fetchUserGameInfo passes it to the request, and
     * notifyUserGameInfo skips level reporting while it is null.
     */
    public Context context;

    private int gameId;

    private int gameVersion;

    /**
     * In this class, only the response callback writes here, and only for the login user's record.
     */
    public SparseArray<PlayerInfo> userGameInfos = new SparseArray<PlayerInfo>();

    private static volatile UserGameInfoManager instance = null;

    public static UserGameInfoManager getInstance() {
        if (null == instance) {
            synchronized (UserGameInfoManager.class) {
                if (null == instance) {
                    instance = new UserGameInfoManager();
                }
            }
        }
        return instance;
    }

    private UserGameInfoManager() {
    }

    /**
     * With gameId 0, the request is built from an empty Game and configured with the login token
     * in both slots. Otherwise it uses the game's app key.
     */
    public static void requestUserGameInfo(Context context, final UserGameInfoListener listener, final int gameId, int gameVersion, final Integer... pTargetUserIDs) {
        Game game;
        if (gameId == 0) {
            game = new Game();
        } else {
            game = KoGameManager.getInstance().getGameById(gameId);
        }
        // If the game is unknown, nothing is sent and no listener is ever called.
        if (null != game) {
            // 初始化请求对象
            KOSecureRequest getParamsRequest = new KOSecureRequest(ServerConfigsManager.getServerConfigs().openServer, "/rocket/wc6", "getUserGameInfo");
            if (gameId == 0) {
                getParamsRequest.config(UserAccountManager.getAccountDirectory().getLoginUserToken()
                        , UserAccountManager.getAccountDirectory().getLoginUserToken());
            } else {
                getParamsRequest.config(game.getAppKey()
                        , UserAccountManager.getAccountDirectory().getLoginUserToken());
            }
            getParamsRequest.put("gameID", gameId, true);
            // 请求参数增加游戏版本号
            getParamsRequest.put("gameVersion", gameVersion, true);
            //我的ID
            getParamsRequest.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId(), true);
            // Target ids are joined with commas, for example 12 and 34 become "12,34". A single id
            // is sent on its own, an explicit empty array throws, and a null array sends an empty
            // string.
            String value = "";
            if (pTargetUserIDs != null) {
                if (pTargetUserIDs.length > 1) {
                    value = TextUtils.join(",", pTargetUserIDs);
                } else if (pTargetUserIDs.length == 1) {
                    value = String.valueOf(pTargetUserIDs[0]);
                } else {
                    throw new IllegalArgumentException("No element found in pTargetUserIDs!");
                }
            }
            getParamsRequest.put("destUsers", value, true);
            getParamsRequest.buildRequestParams2Json = false;
            // The response is decoded as a PlayerInfo array. The callback keeps only the given
            // listener, which may be null.
            new ResultWorker().doPostRequest(context, getParamsRequest, PlayerInfo[].class, new UserGameInfoRequestCallback(listener));
        }
    }

    private void fetchUserGameInfo(final UserGameInfoListener listener, final Integer... pTargetUserIDs) {
        requestUserGameInfo(context, listener, gameId, gameVersion, pTargetUserIDs);
    }

    public interface UserGameInfoListener {
        /**
         * 加载完成的回调
         *
         * @param userGameInfo 用户信息
         */
        void onUserGameInfoChanged(final PlayerInfo userGameInfo);
    }


    /**
     * Clearing the cache keeps a record from the previous game from being served after a switch.
     */
    public final void setGameIdAndVersion(int gameId, int gameVersionCode) {
        this.gameId = gameId;
        gameVersion = gameVersionCode;
        userGameInfos.clear();
    }

    private ArrayList<UserGameInfoListener> listeners;
    
    /**
     * Registers the listener without duplicates. It then either delivers the cached login-user
     * record at once, also running the level check, or starts a refresh whose result reaches all
     * listeners through the response callback. A null listener is ignored and triggers nothing.
     */
    public final void addListener(UserGameInfoListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            PlayerInfo userGameInfo = userGameInfos.get(UserAccountManager.getAccountDirectory().getLoginUserId());
            if (userGameInfo != null) {
                listener.onUserGameInfoChanged(userGameInfo);
                notifyUserGameInfo(userGameInfo);
            } else {
                refreshCurrentUser();
            }
        }
    }


    /**
     * 加载UserGameInfo
     *
     * @param listener
     * @param pTargetUserIDs 用户ID列表
     */
    public final void loadUserGameInfo(UserGameInfoListener listener, Integer... pTargetUserIDs) {
        // Only pTargetUserIDs[0] is looked up, and an empty array throws at that index. If the
        // first id is cached, the listener gets it and nothing is fetched, even when more ids were
        // passed. Because this class caches only the login user's record, any other first id leads
        // to a request.
        int numOfInfoGot = 0;
        // 只检查第一个用户的缓存
        for (int i = 0; i <= 0; i++) {
            int key = pTargetUserIDs[0];
            PlayerInfo userGameInfo = userGameInfos.get(key);
            if (userGameInfo != null) {
                listener.onUserGameInfoChanged(userGameInfo);
                notifyUserGameInfo(userGameInfo);
                numOfInfoGot++;
            }
        }
        if (numOfInfoGot <= 0) {
            fetchUserGameInfo(listener, pTargetUserIDs);
        }
    }

    /**
     * Acts only on the login user's own record. For example, with a saved level of 2 and a
     * computed scale of 3, a mission is reported with count 3 and 3 is saved; a later call that
     * still computes 3 does nothing.
     */
    public final void notifyUserGameInfo(PlayerInfo pPlayerInfo) {
        //首先检测这个人是不是自己
        if (pPlayerInfo != null && KOInteger.valueOf(pPlayerInfo.userId) != 0) {
            if (pPlayerInfo.userId.getValue() == UserAccountManager.getAccountDirectory().getLoginUserId()) {
                GameDataManager gamedataManager = GameDataManager.getInstance();
                PlatformConfig.ProgressPercent percent = gamedataManager.getGradeInfo(KOInteger.valueOf(pPlayerInfo.experience));
                if (context != null) {
                    //通知经验或者等级的增量
                    RequestKey requestKey = new RequestKey(16);
                    //检测存储在本地的等级和当前等级做个比较
                    int perviousLevel = SharedPreferenceUtils.getInt(context, "sp_level_report", -1);
                    // The default of -1 means the first positive scale is always reported. A scale
                    // of 0 or less is never reported or saved.
                    if (percent.scale > 0 && percent.scale != perviousLevel) {
                        requestKey.count = percent.scale;
                        MissionManager.getInstance().reportMission(requestKey, false);
                        SharedPreferenceUtils.setInt(context, "sp_level_report", percent.scale);
                    }
                }
            }
        }
    }

    public final void clearListeners() {
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    public final void removeListener(UserGameInfoListener listener) {
        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }


    /**
     * Passes a null listener, so the result reaches only registered listeners, and only when its
     * gameId matches the current game.
     */
    public final void refreshCurrentUser() {
        fetchUserGameInfo(null, UserAccountManager.getAccountDirectory().getLoginUserId());
    }

    private static final class UserGameInfoRequestCallback extends SimpleRequestCallback {

        private UserGameInfoListener listener;

        public UserGameInfoRequestCallback(final UserGameInfoListener listener) {
            this.listener = listener;
        }

        /**
         * Records are handled in array order. Each record's mmr must be non-null, because it is
         * read without a check.
         */
        private void handleUserGameInfos(PlayerInfo[] userGameInfos) {
            if (userGameInfos != null) {
                for (PlayerInfo userGameInfo : userGameInfos) {
                    //赋值头像框
                    userGameInfo.tip = GradeLookup.getAvatarFrame(userGameInfo.mmr.getValue());
                    userGameInfo.flags = GradeLookup.getGrade(userGameInfo.mmr.getValue());
                    if (listener != null) {
                        listener.onUserGameInfoChanged(userGameInfo);
                        UserGameInfoManager.getInstance().notifyUserGameInfo(userGameInfo);

                    }
                    // Only the login user's record is cached. Records for other users go only to
                    // the requesting listener.
                    if (null != userGameInfo.userId && UserAccountManager.getAccountDirectory().getLoginUserId() == userGameInfo.userId.getValue()) {
                        UserGameInfoManager.getInstance().userGameInfos.put(userGameInfo.userId.getValue(), userGameInfo);
                        //刷新主界面的Listener
                        if (null != userGameInfo.gameId
                                && UserGameInfoManager.getInstance().gameId == userGameInfo.gameId.getValue()) {
                            PlayerInfo loginUserGameInfo = UserGameInfoManager.getInstance().userGameInfos.get(UserAccountManager.getAccountDirectory().getLoginUserId());
                            if (UserGameInfoManager.getInstance().listeners != null && loginUserGameInfo != null) {
                                // A requesting listener that is also registered hears the same
                                // record twice, and the level check runs once per delivery.
                                for (UserGameInfoListener uilistener : UserGameInfoManager.getInstance().listeners) {
                                    uilistener.onUserGameInfoChanged(loginUserGameInfo);
                                    UserGameInfoManager.getInstance().notifyUserGameInfo(loginUserGameInfo);
                                }
                            }

                        }

                    }
                }

            }
        }

        @Override
        public void onResponseSucceed(Response response) {
            // A response with null data passes through harmlessly, because handleUserGameInfos
            // checks for null.
            if(response!=null){
                PlayerInfo[] userGameInfos = (PlayerInfo[]) response.data;
                handleUserGameInfos(userGameInfos);
            }
        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
        }

        /**
         * Errors and failure responses go only to the base class handling; no listener hears about
         * them.
         */
        @Override
        public void onRequestError(final int errorCode, final String errorMsg) {
            super.onRequestError(errorCode, errorMsg);
        }

        @Override
        public void onResponseFailure(final Response responseError) {
            super.onResponseFailure(responseError);
        }
    }
}
