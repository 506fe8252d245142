/*
 * Shows a two-tab mission screen: a pager of two MissionFragment pages, a user info header, and a
 * gift counter that opens the wallet tab. A MissionManager listener is registered in onCreate and
 * removed in onDestroy. It caches the daily and stage mission lists, keeps the tab badges in step
 * with the ready counts, and on a reward result stops the pages' waiting state and passes the
 * reward to the current page. Resuming and Wi-Fi changes run refreshMissions, which either
 * refreshes the pages or asks the manager to fetch missions. The pages list is shared with the
 * pager adapter, which puts the instances the FragmentManager actually shows into it.
 */
package cn.elreza.ko.mobile.mission;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.api.UserGameInfoManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.Mission;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.HomeActivity;
import cn.elreza.ko.mobile.activity.UserHomeActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.mobile.vo.ExchangeInfo;
import cn.elreza.ko.mobile.widgets.ViewPagerIndicatorView;
import cn.elreza.ko.support.stats.StatsReporter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.CouponPopWindow;
import cn.elreza.widgets.MissionIndicatorLayout;
import cn.elreza.widgets.UserInfoView;

import java.util.ArrayList;
import java.util.List;

public class MissionListFragment extends AbstractGameFragment {

    static final Logger LOG2 = Logger.getLogger(MissionListFragment.class);

    public static MissionListFragment newInstance() {
        MissionListFragment fragment = new MissionListFragment();
        return fragment;
    }


    /**
     * Runs refreshMissions on any Wi-Fi change, whether the connection was gained or lost.
     */
    @Override
    protected final void onWifiStateChanged(boolean isWifiConnected) {
        super.onWifiStateChanged(isWifiConnected);
        refreshMissions();
    }

    /**
     * Sets needRefresh on every page but calls onRefresh only on resumed pages, so the others keep
     * the flag for later. It then shows the sum of both ready counts on the host's badge; for
     * example, 2 primary plus 3 secondary gives 5. If the views have not been created yet, pages
     * is null and only the badge is updated.
     */
    public final void refreshData() {
        if (pages != null && !pages.isEmpty()) {
            LOG2.d("refreshData size " + pages.size());
            for (int i = 0; i < pages.size(); i++) {
                MissionFragment fragment = pages.get(i);
                fragment.needRefresh = true;
                if (fragment.isResumed()) {
                    fragment.onRefresh();
                }
            }
        }
        // getHostActivity is cast to HomeActivity, so this fragment expects that activity as its
        // host.
        HomeActivity activity = (HomeActivity) getHostActivity();
        if (activity != null) {
            activity.showBadgeCount(MissionManager.getInstance().primaryReadyCount + MissionManager.getInstance().secondaryReadyCount);
        }
    }

    /**
     * The header is filled only for a logged-in account; otherwise it is left as it was.
     */
    public final void refreshUserInfo() {
        if (UserAccountManager.getAccountDirectory().isLogin()) {
            userInfoView.setUserInfo();
        }
    }
    /**
     * When the manager holds no missions, this fetches them instead of refreshing. No callback is
     * passed, so the pages are refreshed only when onMissionsChanged later reaches refreshData.
     */
    public final void refreshMissions() {
        if (MissionManager.getInstance().hasMissions()) {
            refreshData();
        } else {
            MissionManager.getInstance().fetchMissionList(null);
        }
    }

    @Override
    public final String getTagName() {
        return "MissionListFragment";
    }

    public UserInfoView userInfoView;

    private RelativeLayout rootLayout;

    ViewPagerIndicatorView indicatorView;

    ViewPager viewPager;
    /**
     * Set only by onMissionsChanged, and read only to find the Mission that matches a reward
     * result.
     */
    private List<Mission> dailyMissions, stageMissions;

    private MissionIndicatorLayout tabLayout;
    TextView giftNumView;
    private ImageView giftBoxView;
    private AnimationSet giftAnimation;
    private boolean loading = false;

    /**
     * Stays null until onCreateView and is rebuilt each time the view is created. Index 0 is the
     * primary or daily tab and index 1 the stage tab, matching the badge indexes.
     */
    private List<MissionFragment> pages = null;

    /**
     * Updated by both tab click listeners and used in onRewardResult to choose which page receives
     * the reward.
     */
    int currentTab = 0;

    /**
     * The listener is registered here, before any view exists, which is why the callback checks
     * indicatorView for null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MissionManager.getInstance().addListener(callback);
        giftAnimation = new AnimationSet(true);
        final int fromXType = Animation.RELATIVE_TO_SELF;
        final int toXType = Animation.RELATIVE_TO_SELF;
        final int fromYType = Animation.RELATIVE_TO_SELF;
        final int toYType = Animation.RELATIVE_TO_SELF;
        // The translation goes from 0 to 0 on both axes, so the counter does not move and the
        // visible effect is the fade.
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXType, 0F, toXType, 0F, fromYType, 0F, toYType, 0F);
        AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.0f);
        alphaAni.setStartOffset(2000);
        alphaAni.setDuration(600);
        giftAnimation.addAnimation(alphaAni);
        giftAnimation.addAnimation(translateAnimation);
        // Fill-after keeps the counter at its final faded state once the 3000 ms set ends, instead
        // of snapping back to full opacity.
        giftAnimation.setFillAfter(true);
        giftAnimation.setDuration(3000);
        giftAnimation.setInterpolator(new AccelerateInterpolator());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Because the layout is inflated with a null parent, the root element's layout_ attributes
        // are not applied here.
        View root = inflater.inflate(R.layout.fragment_mission,
                null);
        rootLayout = (RelativeLayout)root.findViewById(R.id.ko_mission_root_lyt);
        // The header hides the ID, back, BBS, settings, location, level info and message views,
        // and shows only the gift card and the second level row.
        userInfoView = (UserInfoView)root.findViewById(R.id.ko_mission_user_info_lite);
        userInfoView.setUserIDVisible(View.GONE);
        userInfoView.setBackViewVisible(View.GONE);
        userInfoView.setRightViewBBSVisible(View.GONE);
        userInfoView.setRightViewSettingVisible(View.GONE);
        userInfoView.setUserLocationVisible(View.GONE);
        userInfoView.setUserGiftCardVisible(View.VISIBLE);
        userInfoView.setUserLevelInfoVisible(View.GONE);
        userInfoView.setUserLevel2Visible(View.VISIBLE);
        userInfoView.setRightViewMessageVisible(View.GONE);
        userInfoView.setUserIconOnClickListener(new SafeClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                StatsReporter.getInstance();
                StatsReporter.onEvent("home_mission_user_icon");
                UserHomeActivity.launch(getActivity(), UserAccountManager.getAccountDirectory().getLoginUserId());
            }
        });
        userInfoView.setOnMoneyClickListener(new CouponPopWindow.PopWindowCallBack() {
            @Override
            public void goExchange() {
                // Coupon "exchange" switches the host to its wallet tab; "attain coupon" does
                // nothing.
                HomeActivity homeActivity = ((HomeActivity)getActivity());
                homeActivity.selectWalletTab();
            }

            @Override
            public void goAttainCoupon() {

            }
        });
        tabLayout = (MissionIndicatorLayout)root.findViewById(R.id.ko_mission_top_tab_lyt);
        rootLayout = (RelativeLayout)root.findViewById(R.id.ko_mission_root_lyt);
        actionBar = (ActionBarView)root
                .findViewById(R.id.ko_actionbar);
        giftNumView = (TextView)root.findViewById(R.id.ko_mission_gift_num);
        // Starts invisible and becomes visible only when the money listener counts at least one
        // affordable item.
        giftNumView.setVisibility(View.INVISIBLE);
        giftNumView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((HomeActivity) getHostActivity()).selectWalletTab();
            }
        });
        giftBoxView = (ImageView) root.findViewById(R.id.ko_mission_gift_box);
        giftBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getHostActivity()).selectWalletTab();
            }
        });
        actionBar.setBackgroundColor(Color.TRANSPARENT);
        actionBar.setActionBarTitle(getString(R.string.ko_mission_fragment_title));
        // Whether the app runs as a plugin sets the first argument of the back button listener.
        if (!AppUtils.isAsPlugin()) {
            actionBar.setBackButtonListener(false, getHostActivity());
        } else {
            actionBar.setBackButtonListener(true, getHostActivity());
        }
        viewPager = (ViewPager)root.findViewById(R.id.ko_mission_viewpager);
        // The two pages are created here in tab order, with arguments 0 and 1.
        pages = new ArrayList<>();
        MissionFragment fragment1 = MissionFragment.newInstance(0);
        pages.add(fragment1);
        MissionFragment fragment2 = MissionFragment.newInstance(1);
        pages.add(fragment2);
        // The child fragment manager ties the pages' lifecycle to this fragment.
        viewPager.setAdapter(new MissionPagerAdapter(getChildFragmentManager()));
        // currentTab is set before the pager moves. The stats event name ends with the tab index,
        // for example "home_mission_list_tab_1".
        tabLayout.setOnTabItemClickListener(new MissionIndicatorLayout.OnTabItemClickListener() {
            @Override
            public void onTabItemClickListener(int position) {
                currentTab = position;
                viewPager.setCurrentItem(position);
                String stats = "home_mission_list_tab_" + currentTab;
                StatsReporter.getInstance();
                StatsReporter.onEvent(stats);
            }
        });
        indicatorView = (ViewPagerIndicatorView)root.findViewById(R.id.ko_mission_indicator);
        indicatorView.setOnIndicatorItemSelectListener(new ViewPagerIndicatorView.OnIndicatorItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                currentTab = position;
                viewPager.setCurrentItem(position);
                String stats = "home_mission_list_tab_" + currentTab;
                StatsReporter.getInstance();
                StatsReporter.onEvent(stats);
            }
        });
        // The indicator is bound to the pager before its init-finished listener is set.
        indicatorView.setViewPager(viewPager);
        indicatorView.setOnIndicatorInitFinishListener(new ViewPagerIndicatorView.OnIndicatorInitFinishListener() {
            @Override
            public void onIndicatorInitFinish() {
                // After the indicator is laid out, tab 0 is selected and both badges are filled. A
                // count of 0 or less shows an empty string, so no number appears.
                indicatorView.setCurrentTab(0);
                int primaryCount = MissionManager.getInstance().primaryReadyCount;
                indicatorView.setTabBadgeMessage(0, primaryCount <= 0 ? "" : String.valueOf(primaryCount));
                int stageCount = MissionManager.getInstance().secondaryReadyCount;
                indicatorView.setTabBadgeMessage(1, stageCount <= 0 ? "" : String.valueOf(stageCount));
            }
        });

        // Counts the first entry of the host's fragments as an exchange mall, and counts its goods
        // whose first price the current money covers.
        userInfoView.setOnMoneyUpdateListener(new UserInfoView.OnMoneyListener() {
            @Override
            public void onUpdate(int moneyNum) {
                int count = 0;
                ExchangeMallFragment fragment = (ExchangeMallFragment)((HomeActivity)getActivity()).fragments.get(0);
                if (fragment != null) {
                    // count the goods whose first price the current money can cover
                    if (moneyNum <= 0 || fragment.goodsList == null) {
                        count = 0;
                    } else {
                        for (int i = 0; i < fragment.goodsList.size(); i++) {
                            ExchangeInfo item = fragment.goodsList.get(i);
                            if (item != null && item.exchangeProducts != null && item.exchangeProducts.src != null && item.exchangeProducts.src.size() > 0) {
                                ExchangeInfo.ExchangeProduct first = item.exchangeProducts.src.get(0);
                                // productNum is parsed as an integer and divided by 100 with
                                // integer division. For example, "550" gives 5, which money 5
                                // covers and money 4 does not.
                                if (moneyNum >= Integer.parseInt(first.productNum) / 100) {
                                    count++;
                                }
                            }
                        }
                    }
                    // With no affordable goods the counter is set to GONE, not back to INVISIBLE,
                    // so it stops taking layout space.
                    if (count > 0) {
                        giftNumView.setText(String.valueOf(count));
                        giftNumView.setVisibility(View.VISIBLE);
                    } else {
                        giftNumView.setVisibility(View.GONE);
                    }
                }
            }
        });
        return root;
    }

    /**
     * Kept in a field so that onDestroy can remove the same instance it registered.
     */
    private MissionCallback callback = new MissionCallback();
    private final class MissionCallback implements MissionManager.MissionListener {

        @Override
        public final void onCountChanged(int dailyCount, int growCount) {
            LOG2.d("onMissionFinishedChanged() pDaily count:" + dailyCount + " grow count:" + growCount);
            LOG2.d("onMissionFinishedChanged() get pDaily count:" + MissionManager.getInstance().primaryReadyCount + " get grow count:" + MissionManager.getInstance().secondaryReadyCount);
            // Badge updates are skipped until onCreateView has created the indicator.
            if (indicatorView == null) {
                return;
            }
            int primaryCount = MissionManager.getInstance().primaryReadyCount;
            indicatorView.setTabBadgeMessage(0, primaryCount <= 0 ? "" : String.valueOf(primaryCount));
            int stageCount = MissionManager.getInstance().secondaryReadyCount;
            indicatorView.setTabBadgeMessage(1, stageCount <= 0 ? "" : String.valueOf(stageCount));
        }

        @Override
        public final void onRewardResult(int missionId, int errorCode, List<Mission.MissionReward> rewardInfoList,
                                             int currentVersion, String message) {
            LOG2.d("onMissionGetRewardResult():" + missionId + " " + errorCode + " " + currentVersion + " " + message);
            // An error code of -1 is treated as failure. Every page stops waiting, has pending 101
            // messages removed and receives 102, and a failure toast is shown.
            if (errorCode == -1) {
                for (int i = 0; pages != null && i < pages.size(); i++) {
                    MissionFragment fragment = pages.get(i);
                    fragment.isWaitingReward = false;
                    fragment.handler.removeMessages(101);
                    fragment.handler.sendEmptyMessage(102);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.ko_mission_get_reward_fail));
            } else {
                // A successful result is ignored while this fragment is hidden, so the pages are
                // not told about it.
                if (isHidden()) {
                    return;
                }
                // The mission is looked up in both lists. Both loops run, so a match in the daily
                // list replaces a match in the stage list. If neither list has the id, null is
                // passed on.
                Mission mission = null;
                if (stageMissions != null) {
                    for (int i = 0; i < stageMissions.size(); i++) {
                        Mission item = stageMissions.get(i);
                        if (item.missionId == missionId) {
                            mission = item;
                            break;
                        }
                    }
                }
                if (dailyMissions != null) {
                    for (int i = 0; i < dailyMissions.size(); i++) {
                        Mission item = dailyMissions.get(i);
                        if (item.missionId == missionId) {
                            mission = item;
                            break;
                        }
                    }
                }
                LOG2.d("恭喜获得:" + missionId + "的奖励");
                // Every page cancels pending 101 messages and receives 102, as on failure. Unlike
                // the failure path, isWaitingReward is not cleared here.
                for (int i = 0; i < pages.size(); i++) {
                    MissionFragment fragment = pages.get(i);
                    fragment.handler.removeMessages(101);
                    fragment.handler.sendEmptyMessage(102);
                }
                // Only the page at currentTab receives the reward details.
                if (currentTab >=0) {
                    MissionFragment currentFragment = pages.get(currentTab);
                    currentFragment.onRewardGot(mission, rewardInfoList);
                }
                // Reloads the current user's game info after a reward is granted.
                UserGameInfoManager.getInstance().refreshCurrentUser();
            }
        }

        @Override
        public final void onMissionsChanged(List<Mission> dailyMissionList, List<Mission> stageMissionList) {
            // A null list keeps the earlier cache, so an update can replace just one of the two
            // lists.
            if (dailyMissionList != null) {
                dailyMissions = dailyMissionList;
                LOG2.d("pDailyList.size():"+ dailyMissions.size());
            }
            if (stageMissionList != null) {
                stageMissions = stageMissionList;
                LOG2.d("pStageList.size():"+ stageMissions.size());
            }
            refreshData();
        }
    };

    @Override
    public void onDestroy() {
        // The listener is removed before super.onDestroy so callbacks stop once the fragment is
        // torn down.
        MissionManager.getInstance().removeListener(callback);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible, the header is reloaded. Each page's empty view
        // is set to type 2 when missions are held and to type 1 otherwise.
        if (!hidden) {
            refreshUserInfo();
            if (MissionManager.getInstance().hasMissions()) {
                for (int i = 0; i < pages.size(); i++) {
                    MissionFragment fragment = pages.get(i);
                    fragment.emptyViewType = 2;
                    fragment.updateEmptyView();
                }
            } else {
                for (int i = 0; i < pages.size(); i++) {
                    MissionFragment fragment = pages.get(i);
                    fragment.emptyViewType = 1;
                    fragment.updateEmptyView();
                }
            }
            // The gift counter's fade is replayed only if the counter is visible. clearAnimation
            // first drops any earlier run.
            if (giftNumView != null && giftNumView.getVisibility() == View.VISIBLE) {
                giftNumView.clearAnimation();
                giftNumView.setAnimation(giftAnimation);
                giftAnimation.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMissions();
    }

    /**
     * getCount and getItem read the shared pages list, so the pager always shows two tabs.
     */
    private final class MissionPagerAdapter extends FragmentPagerAdapter {
        private final FragmentManager manager;
        MissionPagerAdapter(FragmentManager fm) {
            super(fm);
            this.manager = fm;
        }

        @Override
        public final int getCount() {
            return pages.size();
        }

        @Override
        public final Fragment getItem(int position) {
            return pages.get(position);
        }

        /**
         * FragmentPagerAdapter returns a fragment the manager already holds under this position's
         * tag, for example after recreation. That instance is written back into pages so that
         * refreshData and onRewardResult act on the attached page, not on the unused new one.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MissionFragment fragment = (MissionFragment) super.instantiateItem(container, position);
            pages.set(position, fragment);
            return fragment;
        }
    }
}
