/*
 * Shows one game's achievement list, with a header for the player's currency, level and avatar,
 * and reports reward claims. start() passes the game id and version as intent extras. onCreate
 * reads them, builds the header and registers listeners with the achievement, event and user-info
 * managers, then creates a handler. Each onResume asks AchievementManager for the mission list and
 * posts a 300 ms timeout message. RewardCallback receives the list or the reward results, cancels
 * that timeout and hands the sorted missions to the adapter, while onDestroy unregisters the
 * listeners and clears the handler's queue.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.elreza.ko.api.AchievementManager;
import cn.elreza.ko.api.EventManager;
import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.api.UserGameInfoManager;
import cn.elreza.ko.bnet.SoundPlayer;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.GameConfig;
import cn.elreza.ko.data.PlatformConfig;
import cn.elreza.ko.data.PlayerInfo;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.adapter.AchievementAdapter;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.helper.ActivityUtils;
import cn.elreza.ko.mobile.vo.MissionInfo;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.UserInfoDialog;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.tv.gamebox.KoTipsActivity;
import cn.elreza.widgets.GameLobbyUserInfoView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class AchievementActivity extends KoCoreBaseActivity {

    private static final Logger LOGGER = Logger.getLogger(AchievementActivity.class);

    private RecyclerView achievementsList;

    /**
     * Game id and version come from the intent extras in onCreate and read as 0 when absent; both
     * are sent with every mission fetch in onResume.
     */
    private int gameId;
    private int gameVersion;

    /**
     * Rebuilt on each setAchievements call and null until the first list arrives, which is why
     * showRewardItems and onFailure check it before use.
     */
    private AchievementAdapter adapter;

    private UserInfoCallback userInfoCallback;


    /**
     * Builds an intent with the extra keys onCreate reads back. The new-task flag lets a
     * non-Activity context, such as an application context, start this screen.
     */
    public static void start(Context context, int gameId, int gameVersion) {
        Intent it = new Intent(context, AchievementActivity.class);
        it.putExtra("gameID", gameId);
        it.putExtra("gameVersion", gameVersion);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * Current missions in display order. setAchievements sorts this array in place, the reward
     * callback searches it by missionId, and the handler re-applies it.
     */
    private MissionInfo[] achievements;
    private AchievementHandler handler;

    private RewardCallback rewardCallback;
    private AchievementEventListener eventListener;


    /**
     * Orders missions by stepStatus: status 1 first, then 0, and every other value after them,
     * with those values tying among themselves. Example: statuses [2, 0, 1] sort to [1, 0, 2];
     * statuses 2 and 3 compare as 0, so Arrays.sort, which is stable for objects, keeps their
     * incoming order.
     */
    public static final class AchievementOrderComparator implements Serializable, Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            MissionInfo mission1 = (MissionInfo) obj1;
            MissionInfo mission2 = (MissionInfo) obj2;

            int result = 0;
            // The checks run in priority order, so a 1 on either side decides the result before
            // any test for 0 is reached.
            if (mission1.stepStatus == mission2.stepStatus) {
                result = 0;
            }else if (mission2.stepStatus == 1) {
                result = 1;
            }else if (mission1.stepStatus == 1) {
                result = -1;
            }else if (mission2.stepStatus == 0) {
                result = 1;
            }else if (mission1.stepStatus == 0) {
                result = -1;
            }
            return result;
        }
    }

    /**
     * Sorts the given array in place, so the caller's array and achievements end up as the same
     * reordered object. It then builds a new adapter instead of updating the old one, and passes
     * it the handler.
     */
    public final void setAchievements(MissionInfo[] missions) {
    	
        this.achievements = missions;
        // 排序
        Arrays.sort(achievements, new AchievementOrderComparator());
        adapter = new AchievementAdapter(this, this.achievements, externalGameId, handler);
        achievementsList.setAdapter(adapter);
        // Once the list is displayed, each mission's cached entry is dropped from MissionManager
        // by codeId. The null check guards only this loop.
        if (missions != null) {
            for(int i = 0 ; i < missions.length ; i ++) {
                MissionInfo mission = missions[i];
                MissionManager.getInstance().removeCachedMission(mission.codeId);
            }
        }
    }

    private GameLobbyUserInfoView userInfoView;
    /**
     * Minimum gap in milliseconds between avatar taps that open the user dialog.
     */
    private int clickIntervalMillis = 1000;
    /**
     * Starts at zero, so the first tap always passes the interval check.
     */
    private long lastClickTime;
    /**
     * Set in onCreate before initActionBar runs, because initActionBar reads it for the gold icon.
     */
    private GameConfig.GameProduct gameInfo;

    /**
     * Sets up the action bar, the list and the header view. It reads gameId and gameInfo, so
     * onCreate must set both of them before calling it.
     */
    @Override
    protected final void initActionBar() {
        super.initActionBar();
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.ko_actionbar);
        if (actionBar != null) {
            actionBar.setActionBarTitle(getString(R.string.ko_achieve_title));
            actionBar.setBackButtonListener(true, this);
        }
        achievementsList = (RecyclerView) findViewById(R.id.achievements_list);
        achievementsList.setLayoutManager(new LinearLayoutManager(this));
        userInfoView = (GameLobbyUserInfoView) findViewById(R.id.game_lobby_lyt_my_info);
        userInfoView.setAvatar(UserAccountManager.getAccountDirectory().getLoginUserHeardUrl());
        userInfoView.setNickname(UserAccountManager.getAccountDirectory().getLoginUserNickName());
        userInfoView.setRechargeVisible(gameId, true);

        // The level-reward lookup runs twice; only a non-null result sets the MMR icon.
        if(GameDataManager.getInstance().getGameRewardForLevel(gameId) != null) {
            GameConfig.GameProperty gp = GameDataManager.getInstance().getGameRewardForLevel(gameId);
            if(gp != null) {
                userInfoView.setMMRIcon(gp.icon);
            }
        }

        if(gameInfo != null) {
            userInfoView.setGoldIcon(gameInfo.icon);
        }

        // The diamond icon comes from the platform's default product, and only when platform data
        // and that product both exist.
        PlatformConfig pc = GameDataManager.getInstance().arenaInfo;
        if(pc != null) {
            PlatformConfig.PlatformProduct pp = pc.findDefaultProduct();
            if(pp != null) {
                userInfoView.setDiamondIcon(pp.icon);
            }
        }

        userInfoView.setAvatarOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttles taps. With lastClickTime at 4500 and a tap at 5000, the gap is 500,
                // which is not over 1000, so the tap is ignored. A tap at 5600 opens the dialog
                // and resets the time.
                if(Calendar.getInstance().getTimeInMillis() - lastClickTime > clickIntervalMillis) {
                    lastClickTime = Calendar.getInstance().getTimeInMillis();
                    UserInfoDialog.newInstance(gameId, UserAccountManager.getAccountDirectory().getLoginUserId(), UserAccountManager.getAccountDirectory().getLoginUserNickName(), UserAccountManager.getAccountDirectory().getLoginUserHeardUrl(), UserAccountManager.getAccountDirectory().getLoginUserLocation())
                            .show(getFragmentManager(), "GameMallActivity");
                    StatsReporter.getInstance().trackEvent(String.valueOf(gameId), "game_achievement_user_icon");
                }
            }
        });

        userInfoView.setChargeEvent(new GameLobbyUserInfoView.IChargeEvent() {
            @Override
            public void onEvent(int type) {
                String gidStr = String.valueOf(gameId);
                // Type 0 is logged as an add-currency tap and type 1 as an add-diamonds tap; other
                // types are not tracked.
                if(type == 0) {
                    StatsReporter.getInstance().trackEvent(gidStr, "game_achievement_add_currency_btn");
                }else if(type == 1) {
                    StatsReporter.getInstance().trackEvent(gidStr, "game_lobby_add_diamonds_btn");
                }
            }
        });
    }

    /**
     * Drops the user-info and reward listeners and any pending handler messages as soon as the
     * user leaves. onDestroy repeats this, and because each field is nulled here, the second pass
     * skips them.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (userInfoCallback != null) {
            UserGameInfoManager.getInstance().removeListener(userInfoCallback);
            userInfoCallback = null;
        }
        if (rewardCallback != null) {
            AchievementManager.getInstance().removeListener(rewardCallback);
            rewardCallback = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras read as 0.
        gameId = intent.getIntExtra("gameID", 0);
        gameVersion = intent.getIntExtra("gameVersion", 0);
        ActivityUtils.toggleOrientation(this);
        setContentView(R.layout.ko_achievement_activity);
        gameInfo = GameDataManager.getInstance().getFirstProduct(gameId);
        initActionBar();

        // The listeners are registered after initActionBar has created the list view, because
        // their results are shown in that view.
        rewardCallback = new RewardCallback(this);
        AchievementManager.getInstance().addListener(rewardCallback);

        eventListener = new AchievementEventListener(this);
        EventManager.getInstance().addListener(eventListener);

        userInfoCallback = new UserInfoCallback();
        UserGameInfoManager.getInstance().addListener(userInfoCallback);

        // Created here so that onResume can post its timeout; the handler is cleared in
        // onBackPressed and onDestroy.
        handler = new AchievementHandler(this);
    }

    /**
     * Copies the rewards into a fresh list on the adapter and notifies it. The pickup sound plays
     * whenever an adapter exists, even for a null or empty reward list; before the first mission
     * list arrives, nothing happens.
     */
    public final void showRewardItems(List<MissionInfo.MissionReward> rewards) {
        if (adapter != null) {
            if (rewards != null && rewards.size() > 0) {
                adapter.rewardItems = new ArrayList<>();
                for (MissionInfo.MissionReward reward : rewards) {
                    adapter.rewardItems.add(reward);
                }
                adapter.notifyRewardItemsChanged();
            }
            SoundPlayer.getInstance().playResource(this, R.raw.get_item);
        }
    }

    /**
     * Unregisters the user-info, reward and event listeners and clears the handler's messages.
     * Each field is nulled, so anything already released in onBackPressed is skipped here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userInfoCallback != null) {
            UserGameInfoManager.getInstance().removeListener(userInfoCallback);
            userInfoCallback = null;
        }
        if (rewardCallback != null) {
            AchievementManager.getInstance().removeListener(rewardCallback);
            rewardCallback = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (eventListener != null) {
            EventManager.getInstance().removeListener(eventListener);
            eventListener = null;
        }
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 调用获取成就的方法
        AchievementManager.getInstance().fetchMissionList(this, gameId, gameVersion);
        
        // After 300 ms the handler calls showShankLoading(false, null), unless a callback removes
        // this message first.
        handler.sendEmptyMessageDelayed(AchievementHandler.MSG_WHAT_TIMEOUT, 300);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Static, and holding only a weak reference, so queued messages do not keep a finished
     * activity alive. Messages that arrive after the activity has been collected are logged and
     * dropped.
     */
    private static final class AchievementHandler extends Handler {

        protected static final int MSG_WHAT_SET_ACHIEVEMENTS = 0;
        protected static final int MSG_WHAT_TIMEOUT = 1;

        private WeakReference<AchievementActivity> activityRef;

        AchievementHandler(AchievementActivity activity) {
            activityRef = new WeakReference<AchievementActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            AchievementActivity theActivity = activityRef.get();
            if (theActivity == null) {
                LOGGER.w("AchievementHandler -> activity = null");
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_SET_ACHIEVEMENTS:
                    // Re-applies the current array, which re-sorts it and rebuilds the adapter.
                    theActivity.setAchievements(theActivity.achievements);
                    break;
                case MSG_WHAT_TIMEOUT:
                    theActivity.showShankLoading(false, null);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Handles achievement events. Code 15 shows tip 1 and closes the screen, 1606 and 1607 close
     * it without a tip, and all other codes are ignored.
     */
    private static final class AchievementEventListener extends EventManager.GameEventListenerBase {

        private WeakReference<AchievementActivity> activityRef;

        AchievementEventListener(AchievementActivity activity) {
            activityRef = new WeakReference<AchievementActivity>(activity);
        }

        @Override
        public void onAchievementEvent(int resultCode) {
            super.onAchievementEvent(resultCode);
            AchievementActivity activity = activityRef.get();
            if (activity != null) {
                switch (resultCode) {
                    case 15:
                        activity.showTips(1);
                        activity.closeActivity();
                        break;
                    case 1606:
                    case 1607:
                        activity.closeActivity();
                        break;
                }
            }
        }
    }
    
    /**
     * An inner class rather than a static one, so it reaches userInfoView directly. It is
     * unregistered in onBackPressed and onDestroy.
     */
    private final class UserInfoCallback implements UserGameInfoManager.UserGameInfoListener {
        @Override
        public void onUserGameInfoChanged(PlayerInfo playerInfo) {
            // A null player skips the numbers, but the avatar and nickname below are still
            // refreshed.
            if (playerInfo != null) {
                userInfoView.setDiamondNum(playerInfo.diamond.getValue());
                userInfoView.setGoldNum(playerInfo.gold.getValue());
                userInfoView.setMMR(playerInfo.mmr.getValue());
                userInfoView.setAvatarFrame(playerInfo.getTip(), playerInfo.flags);

                // Grade info is looked up from experience twice: its percent fills the progress
                // bar and its scale becomes the displayed level.
                int progress = GameDataManager.getInstance().getGradeInfo(playerInfo.experience.getValue()).getPercent();
                userInfoView.setExperienceProgress(progress);

                PlatformConfig.ProgressPercent levelInfo = GameDataManager.getInstance().getGradeInfo(KOInteger.valueOf(playerInfo.experience));
                userInfoView.setLevel(levelInfo.scale);
            }
            userInfoView.setAvatar(UserAccountManager.getAccountDirectory().getLoginUserHeardUrl());
            userInfoView.setNickname(UserAccountManager.getAccountDirectory().getLoginUserNickName());
        }
    }

    /**
     * Receives fetch and reward results. Each path first cancels the 300 ms timeout and hides the
     * loading view, except onError with code 15, which leaves at once.
     */
    private final class RewardCallback implements AchievementManager.AchievementListener {

        private WeakReference<AchievementActivity> activityRef;

        private RewardCallback(AchievementActivity activity) {
            activityRef = new WeakReference<AchievementActivity>(activity);
        }

        @Override
        public void onMissionsLoaded(MissionInfo[] missions) {
            AchievementActivity theActivity = activityRef.get();
            if (theActivity != null) {
                theActivity.handler.removeMessages(AchievementHandler.MSG_WHAT_TIMEOUT);
                theActivity.hideShankLoading();

                // A null list means there is no data, so the screen shows a toast and closes. An
                // empty array still goes to setAchievements.
                if (missions == null) {
                    ToastUtils.showToast(theActivity, R.string.ko_no_achievement_data);
                    theActivity.finish();
                } else {
                    theActivity.setAchievements(missions);
                }
            }
        }

        @Override
        public void onRewardsReceived(int id, List<MissionInfo.MissionReward> missionRewards, MissionInfo mission) {
            AchievementActivity theActivity = activityRef.get();
            // adapter is the enclosing activity's field, and it is read before the weak reference
            // is checked.
            adapter.stopLoading();
            if (theActivity != null) {
                UserGameInfoManager.getInstance().refreshCurrentUser();
                theActivity.handler.removeMessages(AchievementHandler.MSG_WHAT_TIMEOUT);
                theActivity.hideShankLoading();
                LOGGER.i("onMissionGetRewardResult():" + id + "  ");
                MissionInfo relevantMission = null;
                for (int n = 0; n < theActivity.achievements.length; n++) {
                    if (theActivity.achievements[n].missionId == id) {
                        relevantMission = theActivity.achievements[n];
                        break;
                    }
                }
                LOGGER.d("恭喜获得:" + id + "的奖励");
                if (mission != null) {
                    // If no local mission matched, relevantMission is null here and is passed on
                    // as it is.
                    AchievementManager.getInstance().replaceMission(relevantMission, mission);
                } else {
                    if (relevantMission != null) {
                        relevantMission.stepStatus = 2;
                        AchievementManager.getInstance().replaceMission(relevantMission, relevantMission);
                    }
                }

                theActivity.showRewardItems(missionRewards);
            }
        }

        @Override
        public void onFailure(int resultCode) {
            AchievementActivity theActivity = activityRef.get();
            if (adapter != null) {
                adapter.stopLoading();
            }
            if (theActivity != null) {
                theActivity.handler.removeMessages(AchievementHandler.MSG_WHAT_TIMEOUT);
                theActivity.hideShankLoading();
                // Code 15 opens the tips screen and any other code shows a toast, and in both
                // cases the activity finishes.
                if (resultCode == 15) {
                    KoTipsActivity.launch(theActivity);
                    theActivity.finish();
                } else {
                    ToastUtils.showToast(theActivity, R.string.ko_get_achievement_failed);
                    theActivity.finish();
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            AchievementActivity theActivity = activityRef.get();
            adapter.stopLoading();
            if (theActivity != null) {
                if (errorCode == 15) {
                    KoTipsActivity.launch(theActivity);
                    theActivity.finish();
                } else {
                    theActivity.handler.removeMessages(AchievementHandler.MSG_WHAT_TIMEOUT);
                    theActivity.hideShankLoading();
                    if ("repeat reward error".equals(errorMsg)) {
                        ToastUtils.showToast(theActivity, R.string.ko_repeat_receive);
                    }else {
                        ToastUtils.showToast(theActivity, R.string.ko_no_net_receive);
                    }
                }
            }
        }
    }
}
