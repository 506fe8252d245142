package cn.elreza.ko.mobile.mail;

import android.content.Context;

import cn.elreza.ko.api.EventManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.vo.RankResponse;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;

/**
 * On success this follows up with a rank request, but only while a match is in progress. The error
 * and failure paths do nothing beyond the base class.
 */
public final class RaceManager$2 extends SimpleRequestCallback {
    final RaceManager raceManager;
    final Context context;

    public RaceManager$2(RaceManager raceManager, Context context) {
        super();
        this.raceManager = raceManager;
        this.context = context;
    }

    @Override
    public final void onRequestError(int i, String str) {
        super.onRequestError(i, str);
        Logger log = RaceManager.logger;
    }

    @Override
    public final void onResponseFailure(Response response) {
        super.onResponseFailure(response);
        Logger log = RaceManager.logger;
        new StringBuilder("onResponseFailure").append(response.code);
    }

    @Override
    public final void onResponseSucceed(Object obj) {
        Response response = (Response) obj;
        Logger log = RaceManager.logger;
        new StringBuilder("onResponseSucceed").append(response.dataJson);
        // Reads the singleton rather than the raceManager field, so it uses the current match
        // state.
        if (RaceManager.getInstance().hasMatch()) {
            PointsRequester instance = PointsRequester.getInstance();
            Context context = this.context;
            // newRank is cleared first, so it holds no earlier rank while this request is pending.
            instance.newRank = null;
            int gameId = EventManager.getInstance().gameId;
            int x = RaceManager.getInstance().matchId;
            new StringBuilder("showRaceRankChangeDialog:requestMyNewRank:gameID:").append(gameId).append("matchID:").append(x);
            // Uses the game id from EventManager and the match id from RaceManager at this moment,
            // not values captured at construction.
            PointsRequester.requestPoints(context, gameId, x, 312, RankResponse.class, new NewRankCallback(instance));
        }
    }
}
