package cn.elreza.ko.mobile.battle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.PointRaceRankActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.EventInfo;
import cn.elreza.ko.mobile.vo.RankBoardInfo;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.widgets.BattleRewardView;

/**
 * 赛事内容页：赛事简短规则和奖品
 * Shown before the race starts, and while the user is not on the rank list yet. The arguments are
 * those of BattleDetailActivity.buildFragmentArgs, plus "RankList" when the rank board is known.
 */
public class BattleContentFragment extends AbstractGameFragment implements View.OnClickListener {
    private static final Logger logger = Logger.getLogger(BattleContentFragment.class);

    int matchId;
    Game game;
    // 赛事详情
    private EventInfo battleDetail;
    // 排行榜，可能为空
    private RankBoardInfo rankBoard;

    private View rootView;
    private TextView rulesText;
    private LinearLayout rewardLayout;
    private TextView rankListButton;

    @Override
    public void onClick(View view) {
        if (view == rankListButton) {
            if (getActivity() != null && game != null) {
                PointRaceRankActivity.start(getActivity(), game, matchId);
                StatsReporter.getInstance().onEventWithValue(String.valueOf(matchId), "check_out_race_rank_when_unfinished");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            game = (Game) bundle.getSerializable("game_info");
            // Bundle.getInt returns 0 when "match_id" is absent.
            matchId = bundle.getInt("match_id");
            battleDetail = (EventInfo) bundle.getSerializable("battle_detail");
            rankBoard = (RankBoardInfo) bundle.getSerializable("RankList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.battle_content_fragment, container, false);
        rulesText = (TextView) rootView.findViewById(R.id.battle_content_tv_rules);
        rewardLayout = (LinearLayout) rootView.findViewById(R.id.battle_content_lyt_rewards);
        rankListButton = (TextView) rootView.findViewById(R.id.battle_content_to_ranklist_tv);
        rankListButton.setOnClickListener(this);
        bindDetail();
        // The rank list entry shows only when the board already holds entries.
        if (rankBoard != null && rankBoard.rankList != null && rankBoard.rankList.size() > 0) {
            rankListButton.setVisibility(View.VISIBLE);
        } else {
            rankListButton.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Fills the short rules and one reward view per prize, in the order the event lists them.
     */
    private void bindDetail() {
        if (battleDetail == null) {
            return;
        }
        if (!TextUtils.isEmpty(battleDetail.simpleRules)) {
            rulesText.setText(battleDetail.simpleRules);
        }
        rewardLayout.removeAllViews();
        if (battleDetail.rewards == null || getActivity() == null) {
            return;
        }
        for (EventInfo.EventReward reward : battleDetail.rewards) {
            if (reward == null) {
                continue;
            }
            BattleRewardView rewardView = new BattleRewardView(getActivity());
            rewardView.setIcon(reward.img);
            rewardView.setText(getAwardName(reward));
            rewardLayout.addView(rewardView);
        }
        logger.d("bindDetail rewards:" + battleDetail.rewards.length);
    }

    /**
     * Same award rule as the rank page: a type 2 reward with count 1 shows the name alone;
     * otherwise the count is prefixed.
     */
    private static String getAwardName(EventInfo.EventReward reward) {
        if (reward.type == 2 && reward.count == 1) {
            return reward.elementName;
        }
        return reward.count + reward.elementName;
    }
}
