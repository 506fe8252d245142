/*
 * Shows the result of one race for a game: the player's own rank, a reward area and the top three,
 * each drawn by a holder placed in its own FrameLayout container. onCreate reads the game, match
 * id and race detail from the arguments, and onCreateView builds the presenter and the three
 * holders. loadBattleDetail asks the presenter for the rank list when the network comes back
 * before any result has arrived, and again whenever the network view's refresh runs. The MatchView
 * callbacks then update the screen: showLoading hides the containers behind the network view,
 * showResult fills and reveals them, and showRoomInfo feeds reward items to the reward holder's
 * handler. onRetry and onFinish share the pending flag, so a loading indicator appears only when a
 * retry takes longer than 300 ms.
 */
package cn.elreza.ko.mobile.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.adapter.holder.RaceRankHolder;
import cn.elreza.ko.mobile.adapter.holder.RaceRewardHolder;
import cn.elreza.ko.mobile.adapter.holder.UpdateButtonsTask;
import cn.elreza.ko.mobile.adapter.holder.RaceResultTopHolder;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.dialog.BattleDetailDialog;
import cn.elreza.ko.mobile.presenter.RaceResultPresenter;
import cn.elreza.ko.mobile.presenter.impl.RaceResultPresenterImpl;
import cn.elreza.ko.mobile.view.MatchView;
import cn.elreza.ko.mobile.vo.EventInfo;
import cn.elreza.ko.mobile.vo.RankResponse;
import cn.elreza.ko.mobile.vo.RewardResponse;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.ko.tv.dialogs.UserInfoDialog;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.NetworkAbnormalView;

public class RaceResultFragment extends AbstractGameFragment implements MatchView {
    private static final Logger log = Logger.getLogger(RaceResultFragment.class);

    private View rootView;
    private int matchId;
    private Game game;

    private NetworkAbnormalView networkView;
    private EventInfo battleDetail;

    /**
     * Set by onFinish and read by the delayed runnable of onRetry, so one finish cancels one
     * pending loading show.
     */
    private boolean pending = false;

    private ActionBarView actionBar3;

    /**
     * Stays null until showResult runs; onNetworkChanged uses that to decide whether to reload,
     * and the rules button uses it to pick the rules URL.
     */
    RankResponse raceResult;

    private FrameLayout myRankContainer;
    private RaceRankHolder mRankHolder;
    private FrameLayout rewardContainer;
    private RaceRewardHolder mRewardHolder;
    private FrameLayout top3Container;
    private RaceResultTopHolder mTop3Holder;

    /**
     * Needs presenter and game to be set, so it only works after onCreateView has run with
     * arguments that held a game.
     */
    final void loadBattleDetail() {
        presenter.requestRankList(this.getActivity(), game.getID(), matchId);
    }

    @Override
    public final void showNotice(int userId, String msgTitle, String msgContent, String msgTips) {
        UserInfoDialog.newInstance(game.getID(), userId, msgTitle, msgContent, msgTips).show(getActivity().getFragmentManager(), "UserInfo");
    }

    @Override
    public final void showRoomInfo(final RewardResponse response) {
        // Uses the holder built in onCreateView, so this callback must not arrive before the view
        // exists.
        final RaceRewardHolder holder = this.mRewardHolder;
        if (response.reward == null || response.reward.size() == 0) {
            return;
        }
        // Rewards are revealed one after another, 500 ms apart
        int p = 0;
        for (int i = 0; i < response.reward.size(); i++) {
            Message msg = new Message();
            msg.obj = response.reward.get(i);
            holder.handler.sendMessageDelayed(msg, p);
            p += 500;
        }
        // The buttons task is always posted at 1000 ms, whatever the number of rewards, so with
        // four or more rewards it runs before the later rewards are sent.
        holder.handler.postDelayed(new UpdateButtonsTask(holder), 1000);
    }

    @Override
    public final void showResult(RankResponse result) {
        // Keeping the result stops onNetworkChanged from reloading and gives the rules dialog its
        // URL.
        raceResult = result;
        actionBar3.setActionBarTitle(raceResult.name);
        mRankHolder.setData(raceResult);
        mRewardHolder.setData(raceResult);
        mTop3Holder.setData(raceResult);
        myRankContainer.setVisibility(View.VISIBLE);
        rewardContainer.setVisibility(View.VISIBLE);
        top3Container.setVisibility(View.VISIBLE);
        networkView.setVisibility(View.GONE);
    }

    @Override
    protected final void onNetworkChanged(boolean networkAvailable) {
        super.onNetworkChanged(networkAvailable);
        // Loads the ranking while no result has come (the race detail comes in the arguments
        // whenever the detail screen had it, so it cannot be the test).
        if (networkAvailable && this.raceResult == null) {
            loadBattleDetail();
        }
    }

    @Override
    public final void showLoading() {
        networkView.setVisibility(View.VISIBLE);
        myRankContainer.setVisibility(View.INVISIBLE);
        rewardContainer.setVisibility(View.INVISIBLE);
        top3Container.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void hideLoading() {
        // Besides the toast, the reward holder's right button is enabled again so the user can try
        // once more.
        ToastUtils.showToast(getActivity(), getString(R.string.ko_race_result_get_reward_failed_retry));
        mRewardHolder.rightButton.setEnabled(true);
    }

    @Override
    public final void showError() {
        onFinish();
    }

    BattleDetailDialog battleDetailDialog;
    RaceResultPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // If a key is missing, getSerializable gives null and getInt gives 0 for the match id.
            game = (Game) args.getSerializable("game_info");
            matchId = args.getInt("match_id");
            battleDetail = (EventInfo) args.getSerializable("battle_detail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containerviewGroup, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_race_result, null);
        presenter = new RaceResultPresenterImpl(this);
        presenter.setRaceData(game, matchId, battleDetail);
        // The action bar belongs to the hosting activity, so it is looked up there rather than in
        // rootView.
        actionBar3 = (ActionBarView) (getActivity()).findViewById(R.id.ko_actionbar);
        actionBar3.setRightBtnOnClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created on the first click and reused afterwards.
                if (battleDetailDialog == null) {
                    battleDetailDialog = new BattleDetailDialog(getActivity());
                }
                if (!battleDetailDialog.isShowing()) {
                    // Before any result has arrived the dialog is given an empty URL.
                    battleDetailDialog.loadURL(raceResult == null ? "" : raceResult.rules);
                    battleDetailDialog.show();
                    battleDetailDialog.initView();
                }
                // The presenter is told of every click, even when the dialog was already showing.
                presenter.onRulesClick();
            }
        });

        networkView = (NetworkAbnormalView) rootView.findViewById(R.id.race_result_network_view);
        myRankContainer = (FrameLayout) rootView.findViewById(R.id.myRankFyt);
        // Each holder gets the same presenter, and its view must be added to its container here,
        // because the containers are only made visible later by showResult.
        mRankHolder = new RaceRankHolder(getActivity(), myRankContainer, presenter);
        myRankContainer.addView(mRankHolder.view);
        rewardContainer = (FrameLayout) rootView.findViewById(R.id.showAndRewardFyt);
        mRewardHolder = new RaceRewardHolder(getActivity(), rewardContainer, presenter);
        rewardContainer.addView(mRewardHolder.view);
        top3Container = (FrameLayout) rootView.findViewById(R.id.top3Fyt);
        mTop3Holder = new RaceResultTopHolder(getActivity(), top3Container, presenter);
        top3Container.addView(mTop3Holder.view);
        networkView.addRefreshRunnable(new Runnable() {
            @Override
            public final void run() {
                loadBattleDetail();
            }
        });
        return rootView;
    }

    @Override
    public void onRetry() {
        // If a finish is signalled before the delayed show runs, skip showing the loading dialog once
        pending = false;
        // Posting on the decor view delays the show by 300 ms, so a finish that comes within that
        // time means no loading is ever shown; the cast picks the one-argument showLoading, not
        // the no-argument one above that hides the containers.
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag skips exactly one show. A finish with no retry pending is
                // cleared when the next retry starts.
                if (pending) {
                    pending = false;
                } else {
                    showLoading((String) null);
                }
            }
        }, 300);
    }

    @Override
    public void onFinish() {
        pending = true;
        hideLoading2();
    }
}
