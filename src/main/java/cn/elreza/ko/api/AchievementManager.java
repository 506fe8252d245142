/*
 * Holds the loaded mission list for the whole process and passes request outcomes to registered
 * listeners. fetchMissionList sends a GET for one game's missions, and MissionListCallback stores
 * the returned array in missions before handing it to each listener. reportAchievement is static
 * and posts one progress report whose outcome goes only to the caller's own callback, so it
 * touches no shared state. RewardCallback tracks one mission and game. Each handler it overrides
 * clears the requesting flag and reports the outcome to StatsReporter, and some of them also
 * forward errors or rewards to listeners through notifyError and notifyRewards.
 */
package cn.elreza.ko.api;

import android.content.Context;
import android.text.TextUtils;

import cn.elreza.ko.bnet.request.TokenRequest;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.MissionLists;
import cn.elreza.ko.data.MissionStepResult;
import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.vo.MissionInfo;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;

import java.util.ArrayList;
import java.util.List;

public class AchievementManager {
    private static final Logger LOGGER = Logger.getLogger(AchievementManager.class);
    private static AchievementManager instance = new AchievementManager();
    /**
     * Null until the first mission-list response with data arrives. replaceMission reads its
     * length, so it needs this to be loaded first.
     */
    public MissionInfo[] missions;
    /**
     * RewardCallback handlers set this back to false. Nothing in this class ever sets it to true.
     */
    public boolean requesting = false;
    /**
     * Listeners are notified in the order they were added, and addListener rejects one that is
     * already present.
     */
    List<AchievementListener> listeners = new ArrayList();

    AchievementManager() {
    }

    public static AchievementManager getInstance() {
        return instance;
    }

    /**
     * Calls onError on each listener in registration order. RewardCallback uses it for request
     * errors and for failed responses.
     */
    public final void notifyError(int errorCode, String errorMsg) {
        for (int count = 0; count < this.listeners.size(); count++) {
            this.listeners.get(count).onError(errorCode, errorMsg);
        }
    }

    /**
     * RewardCallback calls this only when the response carries a step result. The mission id comes
     * from the callback, not from the response.
     */
    public final void notifyRewards(int achievementId, List<MissionInfo.MissionReward> rewards, MissionInfo nextStep) {
        for (int count = 0; count < this.listeners.size(); count++) {
            this.listeners.get(count).onRewardsReceived(achievementId, rewards, nextStep);
        }
    }

    /**
     * Category is fixed at 3 and the response is read as plain JSON, neither encrypted nor
     * decoded, into a MissionInfo array. MissionListCallback then updates missions and notifies
     * listeners.
     */
    public final void fetchMissionList(Context context, int gameID, int version) {
        TokenRequest request = new TokenRequest("arena/mp/mission/getList.do?");
        request.host = ServerConfigsManager.getServerConfigs().snsKoboxServer;
        request.put("category", 3);
        request.put("version", version);
        request.put("gameID", gameID);
        KORequestWorker<MissionInfo[]> worker = new KORequestWorker<>();
        worker.isResponseEncrypted = false;
        worker.isResponseNeedDecoded = false;
        request.getFullUrl();
        worker.doGetRequest(context, request, MissionInfo[].class, new MissionListCallback());
    }

    /**
     * Uses the logged-in user's id and token. The result goes only to the given callback, never to
     * listeners. Returns without sending anything when context is null.
     */
    public static void reportAchievement(Context context, RequestKey key, SimpleRequestCallback callback) {
        if (context == null) {
            LOGGER.e("reportAchievement context null");
            return;
        }
        KORequestWorker<MissionLists> worker = new KORequestWorker<>();
        worker.isResponseEncrypted = false;
        KORequest request = new KORequest(ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/mp/mission/reportProgress.do", false);
        request.isParamRequireEncrypt = false;
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        request.put("codeIDs", key.type);
        request.put("timeStamps", key.timestamp);
        // Writes the current user id back into the caller's key, so the key object is changed as a
        // side effect.
        key.userId = UserAccountManager.getAccountDirectory().getLoginUserId();
        // Each optional parameter is sent only when set: a positive platform becomes missionID, a
        // positive appId becomes gameID, non-empty data becomes extStrA, and a positive count
        // becomes extInt0. Zero or negative values leave their parameter out.
        if (key.platform > 0) {
            request.put("missionID", key.platform);
        }
        if (key.appId > 0) {
            request.put("gameID", key.appId);
        }
        if (!TextUtils.isEmpty(key.data)) {
            request.put("extStrA", key.data);
        }
        if (key.count > 0) {
            request.put("extInt0", key.count);
        }
        request.getUrlWithQueryString();
        worker.doPostRequest(context, request, MissionLists.class, callback);
    }

    /**
     * Matching uses the list's equals check, so each distinct listener gets one call per event.
     */
    public final void addListener(AchievementListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Replaces every entry whose missionId equals oldMission's, not just the first one.
     */
    public final void replaceMission(MissionInfo oldMission, MissionInfo newMission) {
        for (int count = 0; count < this.missions.length; count++) {
            if (this.missions[count].missionId == oldMission.missionId) {
                this.missions[count] = newMission;
            }
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public final void removeListener(AchievementListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    /**
     * onMissionsLoaded and onFailure come from the mission-list request, while onError and
     * onRewardsReceived come from RewardCallback.
     */
    public interface AchievementListener {
        void onError(int code, String message);

        void onFailure(int code);

        void onMissionsLoaded(MissionInfo[] missions);

        void onRewardsReceived(int missionId, List<MissionInfo.MissionReward> rewards, MissionInfo nextStep);
    }

    /**
     * Request errors are only passed to the base class here and reach no listener.
     */
    private final class MissionListCallback extends SimpleRequestCallback<MissionInfo[]> {
        private MissionListCallback() {
        }

        @Override // cn.elreza.ko.net.SimpleRequestCallback
        public final void onRequestError(int code, String message) {
            super.onRequestError(code, message);
        }

        @Override // cn.elreza.ko.net.SimpleRequestCallback
        public final void onResponseFailure(Response<MissionInfo[]> response) {
            super.onResponseFailure(response);
            // A null response still reaches the base class but notifies no listener.
            if (response != null) {
                AchievementManager achievementManager = AchievementManager.this;
                int code = response.code;
                for (int count = 0; count < achievementManager.listeners.size(); count++) {
                    achievementManager.listeners.get(count).onFailure(code);
                }
            }
        }

        @Override
        public final void onResponseSucceed(Response<MissionInfo[]> response) {
            // When data is null, the previous missions stay in place and no listener is called.
            if (response.data != null) {
                AchievementManager.this.missions = response.data;
                AchievementManager achievementManager = AchievementManager.this;
                MissionInfo[] loadedMissions = response.data;
                for (int count = 0; count < achievementManager.listeners.size(); count++) {
                    achievementManager.listeners.get(count).onMissionsLoaded(loadedMissions);
                }
            }
        }
    }

    /**
     * The public constructor records the game id so each outcome can be reported to StatsReporter
     * together with the matching Game from KoGameManager.
     */
    public final class RewardCallback extends SimpleRequestCallback<MissionStepResult> {
        private int gameId;
        private int missionId;

        /**
         * Used alone, this constructor leaves gameId at 0.
         */
        private RewardCallback(int missionId) {
            this.missionId = missionId;
        }

        public RewardCallback(int missionId, int gameId) {
            this(missionId);
            this.gameId = gameId;
        }

        @Override // cn.elreza.ko.net.SimpleRequestCallback
        public final void onRequestCancelled() {
            super.onRequestCancelled();
            AchievementManager.this.requesting = false;
            // A cancellation is reported with code -1 and the text cancel, and listeners are not
            // told about it.
            Game game = KoGameManager.getInstance().getGameById(this.gameId);
            StatsReporter.init();
            StatsReporter.reportAchievement(this.missionId, game, -1, "cancel");
        }

        @Override // cn.elreza.ko.net.SimpleRequestCallback
        public final void onRequestError(int code, String message) {
            super.onRequestError(code, message);
            AchievementManager.this.requesting = false;
            Game game = KoGameManager.getInstance().getGameById(this.gameId);
            StatsReporter.init();
            StatsReporter.reportAchievement(this.missionId, game, code, message);
            AchievementManager.this.notifyError(code, message);
        }

        @Override
        public final void onResponseSucceed(Response<MissionStepResult> response) {
            // The flag is cleared before the null check, so a null response still ends the
            // request. The stats report uses the response code with the text success.
            AchievementManager.this.requesting = false;
            if (response != null) {
                MissionStepResult stepResult = response.data;
                Game game = KoGameManager.getInstance().getGameById(this.gameId);
                StatsReporter.init();
                StatsReporter.reportAchievement(this.missionId, game, response.code, "success");
                // Listeners get rewards only when the response carries a step result.
                if (stepResult != null) {
                    AchievementManager.this.notifyRewards(this.missionId, stepResult.rewards, stepResult.nextStep);
                }
            }
        }

        @Override // cn.elreza.ko.net.SimpleRequestCallback
        public final void onResponseFailure(Response<MissionStepResult> response) {
            super.onResponseFailure(response);
            AchievementManager.this.requesting = false;
            // With a null response, the flag is cleared but there is no stats report and no
            // listener call.
            if (response != null) {
                Game game = KoGameManager.getInstance().getGameById(this.gameId);
                StatsReporter.init();
                StatsReporter.reportAchievement(this.missionId, game, response.code, response.message);
                AchievementManager.this.notifyError(response.code, response.message);
            }
        }
    }
}
