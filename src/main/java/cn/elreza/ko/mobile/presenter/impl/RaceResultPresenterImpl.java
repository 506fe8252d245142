/*
 * Connects the race result screen to the points server and to stats. setRaceData stores the game,
 * mode and event. requestRankList fetches the rank result, caches it in raceResult and shows it on
 * the view, and getReward sends the claim and marks the cached result as received on success.
 * showResult, getReward and openRankList read game, so setRaceData must run first, and showResult
 * also needs a cached rank result. The other methods report a stats event, and some then forward
 * to the view or open another screen.
 */
package cn.elreza.ko.mobile.presenter.impl;

import android.app.Activity;
import android.content.Context;

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.PointRaceRankActivity;
import cn.elreza.ko.mobile.activity.UserContactActivity;
import cn.elreza.ko.mobile.mail.PointsRequester;
import cn.elreza.ko.mobile.mail.SafePointsCallback;
import cn.elreza.ko.mobile.presenter.RaceResultPresenter;
import cn.elreza.ko.mobile.share.ShareLauncher;
import cn.elreza.ko.mobile.view.MatchView;
import cn.elreza.ko.mobile.vo.EventInfo;
import cn.elreza.ko.mobile.vo.RewardResponse;
import cn.elreza.ko.mobile.vo.RankResponse;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SafeRequestCallback;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;
import android.support.v4.app.Fragment;

import org.android.util.common.LOG;

public class RaceResultPresenterImpl implements RaceResultPresenter {
    private static final Logger LOGGER = Logger.getLogger(RaceResultPresenterImpl.class);

    private MatchView view;
    private RankResponse raceResult;
    private Game game;
    private int mode;
    private EventInfo raceInfo;

    /**
     * The view is kept for the presenter's whole lifetime, and both request callbacks write to it.
     */
    public RaceResultPresenterImpl(MatchView view) {
        this.view = view;
    }


    /**
     * 获得排名列表
     */
    private SimpleRequestCallback rankListCallback = new SimpleRequestCallback() {

        @Override
        public void afterResponseEnd() {
            super.afterResponseEnd();
            LOG.d("mRaceResustListCalback:afterResponseEnd");
            view.onFinish();
        }

        @Override
        public void onRequestError(int pErrorCode, String pMessage) {
            super.onRequestError(pErrorCode, pMessage);
            // A request error calls showLoading on the view, while the end of the response calls
            // onFinish.
            view.showLoading();
        }

        @Override
        public void onResponseFailure(Response pResult) {
            super.onResponseFailure(pResult);
            LOGGER.d("mRaceResustListCalback:onResponseFailure:pResult" + pResult.dataJson);
        }

        @Override
        public void onResponseSucceed(Object pData) {
            Response<RankResponse> result = (Response<RankResponse>) pData;
            LOGGER.d("mRaceResustListCalback:onResponseSucceed" + result.dataJson);
            // The result is cached even when it is null, so a null response clears an earlier
            // cached result and skips showResult on the view.
            raceResult = result.data;
            if (raceResult != null) {
                view.showResult(raceResult);
            }
        }
    };

    private SimpleRequestCallback rewardCallback = new SimpleRequestCallback() {

        @Override
        public void afterResponseEnd() {
            super.afterResponseEnd();
            view.showError();
        }

        @Override
        public void onRequestError(int pErrorCode, String pMessage) {
            super.onRequestError(pErrorCode, pMessage);
            view.hideLoading();
        }

        @Override
        public void onResponseFailure(Response pResult) {
            super.onResponseFailure(pResult);

            view.hideLoading();
        }

        @Override
        public void onResponseSucceed(Object pData) {
            Response<RewardResponse> result = (Response<RewardResponse>) pData;
            RewardResponse pointResult = result.data;
            // Only errno 200 in the body counts as a claimed reward. Any other code arrives as a
            // succeeded response yet only hides the loading state.
            if (pointResult.errno == 200) {
                view.showRoomInfo(pointResult);
                // Writes into the cached rank result when a rank list has been loaded.
                if (raceResult != null) {
                    raceResult.isReceived = 1;// 已领取
                }
            } else {
                view.hideLoading();
            }
        }
    };

    /**
     * 展示赛事结果
     */
    @Override
    public void showResult() {
        if (view instanceof Fragment) {
            // Writes the game id into the cached result before sharing. This happens only when the
            // view is a support Fragment, which also supplies the Activity for sharing.
            raceResult.gameId = game.getID();
            ShareLauncher.shareRaceResult(((Fragment) view).getActivity(), raceResult, "race_result_show");
        }
    }

    /**
     * 展示前3排名,成绩，分值描述
     */
    @Override
    public void showTop3Info(int rank, String score, String nickName, String scoreTypeDiscretion) {
        StatsReporter.getInstance();

        StatsReporter.onEvent("race_result_top3_info");
        view.showNotice(rank, score, nickName, scoreTypeDiscretion);
    }

    /**
     * 展示赛事的用户的信息
     */
    @Override
    public void showUserInfo(int rank, String score, String nickName, String scoreTypeDiscretion) {
        StatsReporter.getInstance();

        StatsReporter.onEvent("race_result_user_info");
        view.showNotice(rank, score, nickName, scoreTypeDiscretion);
    }

    /**
     * 领取奖励
     */
    @Override
    public void getReward(Context context) {
        StatsReporter.getInstance();

        // The mode number becomes the event label, so mode 2 is reported with the label "2".
        StatsReporter.onLabeledEvent(mode + "", "race_result_get_reward");
        view.onRetry();
        // The reward callback is wrapped together with the requester in a SafePointsCallback,
        // whereas the rank-list request wraps its callback in a SafeRequestCallback alone.
        PointsRequester requester = PointsRequester.getInstance();
        // 314 为领奖请求类型
        requester.requestPoints(context, game.getID(), mode, 314, RewardResponse.class, new SafePointsCallback(requester, rewardCallback));
    }

    /**
     * 请求积分比赛排名列表
     *
     * @param context context
     */
    @Override
    public void requestRankList(Context context, int gameId, int mode) {
        // The game id and mode come from the arguments rather than from setRaceData, so this
        // request can run before setRaceData.
        view.onRetry();
        PointsRequester requester = PointsRequester.getInstance();
        // 312 为排名列表请求类型
        requester.requestPoints(context, gameId, mode, 312, RankResponse.class, new SafeRequestCallback(rankListCallback));
    }

    /**
     * 打开用户联系信息页
     */
    @Override
    public void openContact(Context context, boolean completeData) {
        // completeData picks which event is reported. The contact screen opens only from an
        // Activity context; with any other context only the event is sent.
        String event = completeData ? "race_result_compeleted_info" : "race_result_look_info";
        StatsReporter.getInstance();

        StatsReporter.onLabeledEvent(mode + "", event);
        if (context instanceof Activity) {
            UserContactActivity.start((Activity) context, 0, "raceResultButton");
        }
    }

    /**
     * 设置比赛项目三要数据  游戏 模式 和赛事区分相应的值
     */
    @Override
    public void setRaceData(Game game, int mode, EventInfo raceInfo) {
        // Must be called before getReward, showResult or openRankList, since each of them reads
        // game.
        this.game = game;
        this.mode = mode;
        this.raceInfo = raceInfo;

    }

    /**
     * 规则按钮点击
     */
    @Override
    public void onRulesClick() {
        StatsReporter.getInstance();

        StatsReporter.onLabeledEvent(mode + "", "race_detail_rules_btn");
    }

    /**
     * 查看排行榜
     *
     * @param context 上下文
     */
    @Override
    public void openRankList(Context context) {
        StatsReporter.getInstance();

        StatsReporter.onLabeledEvent(mode + "", "race_result_look_compelete_rank");
        // Passes the game and mode stored by setRaceData.
        PointRaceRankActivity.start(context, game, mode);

    }
}
