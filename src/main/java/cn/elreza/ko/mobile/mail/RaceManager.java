/*
 * Caches the race list from the server and searches it by game id, race id and active flag.
 * requestAllRaceList stores the response array in races, which getRacesByType, getActiveRace and
 * getRaceById then scan. Before the first successful load those lookups return an empty list or
 * null. requestPoints is static and separate from the cache: it wraps a JSON MatchRequest,
 * Base64-encoded, in a RequestBody envelope and posts it to the points endpoint. matchId is a
 * public field. Once it is positive, RoundPointsCallback follows a points response with a rank
 * request through PointsRequester.
 */
package cn.elreza.ko.mobile.mail;

import android.content.Context;

import cn.elreza.ko.api.EventManager;
import cn.elreza.ko.bnet.request.Base64ResultWorker;
import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.vo.MatchRequest;
import cn.elreza.ko.mobile.vo.RaceDetail;
import cn.elreza.ko.mobile.vo.RankResponse;
import cn.elreza.ko.mobile.vo.RequestBody;
import cn.elreza.ko.mobile.vo.ServerStatus;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KOResponseCallback;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SafeRequestCallback;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.util.EncryptUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RaceManager {
    static final Logger logger = Logger.getLogger(RaceManager.class);
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static RaceManager instance = new RaceManager();
    public int matchId;
    /**
     * Stays null until a list response succeeds, and each success replaces the whole array.
     */
    private RaceDetail[] races;

    private RaceManager() {
    }

    public static RaceManager getInstance() {
        return instance;
    }

    /**
     * Two layers are built: the MatchRequest JSON becomes Base64 text in Message, and the envelope
     * itself is serialized to JSON as the POST body. Type, cmd_id and version are fixed for every
     * call. The caller's callback is wrapped in SafeRequestCallback and receives a ServerStatus
     * result.
     */
    public static void requestPoints(Context context, int gameId, int matchId, KOResponseCallback callback) {
        MatchRequest matchRequest = new MatchRequest(UserAccountManager.getAccountDirectory().getLoginUserId(), gameId, matchId);
        String json = new Gson().toJson(matchRequest);
        RequestBody requestBody = new RequestBody();
        requestBody.Message = EncryptUtils.encodeBase64(json.getBytes());
        requestBody.Type = 8;
        requestBody.cmd_id = 318;
        requestBody.version = 1;
        requestBody.user_id = UserAccountManager.getAccountDirectory().getLoginUserId();
        Base64ResultWorker base64ResultWorker = new Base64ResultWorker();
        base64ResultWorker.isResponseEncrypted = false;
        KORequest koRequest = new KORequest(ServerConfigsManager.getServerConfigs().snsKoboxServer + "/points", false);
        koRequest.isParamRequireEncrypt = false;
        base64ResultWorker.doPostRequest(context, koRequest, ServerStatus.class, new Gson().toJson(requestBody), new SafeRequestCallback(callback));
    }

    /**
     * Returns a new list that is empty, never null, when nothing is cached or no race has this
     * gameId.
     */
    public final List<RaceDetail> getRacesByType(int gameId) {
        List<RaceDetail> arrayList = new ArrayList();
        // Scans the whole array and keeps each race whose gameId matches, in array order.
        if (this.races != null && this.races.length > 0) {
            for (RaceDetail raceDetail : this.races) {
                if (gameId == raceDetail.gameId) {
                    arrayList.add(raceDetail);
                }
            }
        }
        return arrayList;
    }

    public final void requestAllRaceList(Context context, final RaceListListener raceListListener) {
        ResultWorker resultWorker = new ResultWorker(3);
        RawRequest rawRequest = new RawRequest(ServerConfigsManager.getServerConfigs().snsKoboxServer, "", "arena/getMatchList.do");
        rawRequest.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        rawRequest.put("gameID", 0);
        new StringBuilder("requestAllRaceList:").append(rawRequest.getFullUrl());
        // Listeners get different call orders: on a request error onComplete comes before
        // onFailed, and on a response failure only onFailed arrives. On success onLoaded comes
        // before onComplete, and on cancel only onComplete arrives.
        SimpleRequestCallback callback = new SimpleRequestCallback() {
            @Override
            public final void onRequestCancelled() {
                super.onRequestCancelled();
                if (raceListListener != null) {
                    raceListListener.onComplete();
                }
            }

            @Override
            public final void onRequestError(int errorCode, String errorMessage) {
                super.onRequestError(errorCode, errorMessage);
                if (raceListListener != null) {
                    raceListListener.onComplete();
                    raceListListener.onFailed();
                }
            }

            @Override
            public final void onResponseFailure(Response response) {
                super.onResponseFailure(response);
                if (raceListListener != null) {
                    raceListListener.onFailed();
                }
            }

            @Override
            public final void onResponseSucceed(Object result) {
                Response response = (Response) result;
                // The cache is replaced before the listener runs, so lookups made inside onLoaded
                // already see the new list. A null data field clears the cache.
                RaceManager.this.races = (RaceDetail[]) response.data;
                if (raceListListener != null) {
                    raceListListener.onLoaded(RaceManager.this.races);
                    raceListListener.onComplete();
                }
                // Runs even without a listener, because it reads only the freshly stored array.
                RaceDetail activeRace = RaceManager.this.getActiveRace();
                if (activeRace != null) {
                    Logger log2 = RaceManager.logger;
                    new StringBuilder("entry:").append(activeRace.raceName);
                }
            }
        };
        resultWorker.doGetRequest(context, rawRequest, RaceDetail[].class, callback);
    }

    public final RaceDetail getActiveRace() {
        if (this.races == null || this.races.length <= 0) {
            return null;
        }
        for (RaceDetail raceDetail : this.races) {
            // Returns the first race whose raceId and raceType are both 1. Later matches are
            // ignored.
            if (1 == raceDetail.raceId && raceDetail.raceType == 1) {
                return raceDetail;
            }
        }
        return null;
    }

    public final RaceDetail getRaceById(int raceId) {
        if (this.races == null || this.races.length <= 0) {
            return null;
        }
        for (RaceDetail raceDetail : this.races) {
            // If several races share an id, the first one in the array wins.
            if (raceId == raceDetail.raceId) {
                return raceDetail;
            }
        }
        return null;
    }

    public final boolean hasMatch() {
        // Zero and negative values both mean no match.
        return this.matchId > 0;
    }

    public interface RaceListListener {
        void onComplete();

        void onFailed();

        void onLoaded(RaceDetail[] raceDetailArr);
    }

    /**
     * Handles the points response. On success it triggers a rank request only when the singleton
     * has a positive matchId. Errors and failures are passed to the base class and nothing more.
     */
    public static final class RoundPointsCallback extends SimpleRequestCallback {
        final RaceManager raceManager;
        final Context context;

        public RoundPointsCallback(RaceManager raceManager, Context context) {
            super();
            this.raceManager = raceManager;
            this.context = context;
        }

        @Override
        public final void onRequestError(int errorCode, String errorMessage) {
            super.onRequestError(errorCode, errorMessage);
        }

        @Override
        public final void onResponseFailure(Response response) {
            super.onResponseFailure(response);
        }

        @Override
        public final void onResponseSucceed(Object obj) {
            if (RaceManager.getInstance().hasMatch()) {
                PointsRequester instance = PointsRequester.getInstance();
                // The previous rank is cleared before the new request is sent. The game id comes
                // from EventManager and the match id from the RaceManager singleton, not from the
                // raceManager field.
                instance.newRank = null;
                int gameId = EventManager.getInstance().gameId;
                int matchId = RaceManager.getInstance().matchId;
                PointsRequester.requestPoints(context, gameId, matchId, 312, RankResponse.class, new NewRankCallback(instance));
            }
        }
    }
}
