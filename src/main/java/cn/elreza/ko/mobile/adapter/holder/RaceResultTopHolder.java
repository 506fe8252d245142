/*
 * Shows the first three entries of a rank response in three top-rank views taken from an inflated
 * layout. createView must run before bindData, because bindData looks up views by rank index in
 * the list that createView builds. For each entry, bindData makes its view visible and sets the
 * formatted nickname, the avatar and a list of reward labels. It also sets a click handler that
 * passes the entry's id, name, avatar and position to the inherited listener's showTop3Info.
 */
package cn.elreza.ko.mobile.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.helper.NickNameFormatter;
import cn.elreza.ko.mobile.presenter.RaceResultPresenter;
import cn.elreza.ko.mobile.vo.RankResponse;
import cn.elreza.widgets.RaceResultTopView;

import java.util.ArrayList;
import java.util.List;

/**
 * 比赛结果顶部holder
 */
public final class RaceResultTopHolder extends ResultHolder {

    /**
     * Holds the num1, num2 and num3 views in that order, so index i is the view for rank entry i.
     */
    private List<RaceResultTopView> topViews;

    /**
     * 构造函数
     *
     * @param context   context
     * @param parent    parent
     * @param presenter presenter
     */
    public RaceResultTopHolder(Context context, ViewGroup parent, RaceResultPresenter presenter) {
        super(context, parent, presenter);
    }

    @Override
    public View createView(ViewGroup parent) {
        // The layout is inflated with a null root, so parent is not used as a root here.
        View view = LayoutInflater.from(context).inflate(R.layout.race_result_top3_holder, null);
        topViews = new ArrayList<>();
        topViews.add((RaceResultTopView) view.findViewById(R.id.num1));
        topViews.add((RaceResultTopView) view.findViewById(R.id.num2));
        topViews.add((RaceResultTopView) view.findViewById(R.id.num3));
        return view;
    }

    @Override
    public void bindData(RankResponse data) {
        RankResponse response = (RankResponse) data;
        List<RankResponse.RankResponseEntry> rankList = response.rankList;
        // A missing or empty list returns early and leaves every view as the layout or an earlier
        // bind left it.
        if (rankList == null || rankList.size() == 0) {
            return;
        }
        // The loop stops at the list size or 3, whichever is smaller. With two entries, only num1
        // and num2 are filled, and num3 is neither made visible nor changed.
        for (int i = 0; i < rankList.size() && i < 3; i++) {
            final RankResponse.RankResponseEntry entry = rankList.get(i);
            RaceResultTopView raceResultTopView = topViews.get(i);
            raceResultTopView.setVisibility(View.VISIBLE);
            raceResultTopView.setUserName(NickNameFormatter.format(entry.nickname));
            raceResultTopView.setUserIconUrl(entry.avatar);
            // The handler captures this iteration's final entry, so each view reports its own rank
            // entry when clicked.
            raceResultTopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entry != null) {
                        listener.showTop3Info(entry.userId, NickNameFormatter.format(entry.nickname), entry.avatar, entry.position);
                    }
                }
            });
            ArrayList<String> rewardNames = new ArrayList<>();
            List<RankResponse.RankReward> reward = entry.reward;
            for (int j = 0; j < reward.size(); j++) {
                RankResponse.RankReward rankReward = reward.get(j);
                // A reward of type 2 with count 1 shows the bare name. Any other reward puts the
                // count in front of the name, so count 5 with name "X" gives "5X".
                if (rankReward.type == 2 && rankReward.count == 1) {
                    rewardNames.add(rankReward.elementName);
                } else {
                    rewardNames.add(rankReward.count + rankReward.elementName);
                }
            }
            raceResultTopView.setRewardList(rewardNames);
        }
    }
}
