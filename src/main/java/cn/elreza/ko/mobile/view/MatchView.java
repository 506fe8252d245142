package cn.elreza.ko.mobile.view;

import cn.elreza.ko.mobile.vo.RankResponse;
import cn.elreza.ko.mobile.vo.RewardResponse;

/**
 * Callbacks a match screen implements so other code can show notices, room rewards and rank
 * results, toggle loading, show errors, and handle retry and finish.
 */
public interface MatchView {
    void showNotice(int simulationBefore, String rankTip, String userTopTip, String signUpNoticeTip);

    void showRoomInfo(RewardResponse rewardResponse);

    void showResult(RankResponse rankResponse);

    void showLoading();

    void hideLoading();

    void showError();

    void onRetry();

    void onFinish();
}
