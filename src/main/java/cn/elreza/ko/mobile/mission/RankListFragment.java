/*
 * Builds the leaderboard screen: an action bar, a ViewPager of RankFragment pages, a tab indicator
 * and a tip row that opens a popup. onCreateView creates two or three RankFragment pages depending
 * on Flags.State.isState2() and gives them to RankPagerAdapter on the child fragment manager.
 * Selecting a tab moves the pager, records currentTab, reports a stats event and sets the tip
 * text. currentTab also picks the popup's title and text. A page's empty-state button reaches
 * RankTabListener, which switches HomeActivity to its wallet tab.
 */
package cn.elreza.ko.mobile.mission;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.common.Flags;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.HomeActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.RankList;
import cn.elreza.ko.mobile.widgets.ViewPagerIndicatorView;
import cn.elreza.ko.support.stats.StatsReporter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RankListFragment extends AbstractGameFragment {

    private static final Logger LOGGER = Logger.getLogger(RankListFragment.class);
    private boolean loaded = false;

    public static RankListFragment newInstance() {
        RankListFragment fragment = new RankListFragment();
        return fragment;
    }

    @Override
    public final String getTagName() {
        return "RankListFragment";
    }

    /**
     * Filled in onCreateView; RankPagerAdapter.instantiateItem overwrites each slot with the
     * fragment actually attached to the pager.
     */
    public List<RankFragment> rankFragments = null;
    private SparseArray<RankList.RankEntry> cachedEntries = new SparseArray<RankList.RankEntry>();

    ViewPager viewPager;
    private RelativeLayout rootLayout;
    ViewPagerIndicatorView indicatorView;
    private LinearLayout updateTipLayout;
    ImageView updateTipIcon;
    TextView updateTimeView;

    public RankListFragment() {
    }

    private RankTabListener tabListener;

    /**
     * Index of the selected tab, not the board type. The indicator listener sets it, the tip popup
     * and stats events read it, and onDestroy resets it to 0.
     */
    int currentTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_rank_list, null);
        updateTimeView = (TextView) contentView.findViewById(R.id.ko_rank_update_time_tv);
        updateTipLayout = (LinearLayout) contentView.findViewById(R.id.ko_rank_update_tip_lyt);
        updateTipIcon = (ImageView) contentView.findViewById(R.id.ko_rank_update_tip_iv);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.ko_rank_root_lyt);
        actionBar = (ActionBarView) contentView.findViewById(R.id.ko_actionbar);
        actionBar.setBackgroundColor(0);
        actionBar.setActionBarTitle(getString(R.string.ko_ranking_list));

        // The back-button flag is true only when the app runs as a plugin.
        if (!AppUtils.isAsPlugin()) {
            actionBar.setBackButtonListener(false, getHostActivity());
        } else {
            actionBar.setBackButtonListener(true, getHostActivity());
        }
        viewPager = (ViewPager) contentView.findViewById(R.id.ko_rank_viewpager);
        rankFragments = new ArrayList<RankFragment>();
        tabListener = new RankTabListener();
        // With isState2 only types 1 and 2 are paged, otherwise all three. The offscreen limit
        // equals the page count, so no page fragment is torn down when tabs change.
        if (Flags.State.isState2()) {
            rankFragments.add(RankFragment.newInstance(1, tabListener));
            rankFragments.add(RankFragment.newInstance(2, tabListener));
            viewPager.setOffscreenPageLimit(2);
        } else {
            rankFragments.add(RankFragment.newInstance(1, tabListener));
            rankFragments.add(RankFragment.newInstance(2, tabListener));
            rankFragments.add(RankFragment.newInstance(3, tabListener));
            viewPager.setOffscreenPageLimit(3);
        }
        // The pages are added through this fragment's child fragment manager.
        viewPager.setAdapter(new RankPagerAdapter(getChildFragmentManager()));
        indicatorView = (ViewPagerIndicatorView) contentView.findViewById(R.id.ranking_list_fragment_indicator);
        indicatorView.setOnIndicatorItemSelectListener(new ViewPagerIndicatorView.OnIndicatorItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                currentTab = position;
                viewPager.setCurrentItem(position);
                // The type is read from the page at that position, so the tip matches whether two
                // or three pages exist.
                int uiType = rankFragments.get(position).uiType;
                int tipRes = 0;
                switch (uiType) {
                    case 1:
                    case 2:
                        tipRes = R.string.ko_active_rank_win_count_tips;
                        break;
                    case 3:
                        tipRes = R.string.ko_active_rank_update_time_tips;
                        break;
                }
                String eventType = "home_rank_tab_" + currentTab;
                StatsReporter s = StatsReporter.getInstance();
                s.reportEvent(eventType);
                updateTimeView.setText(tipRes);
            }
        });
        indicatorView.setViewPager(viewPager);
        // Once the indicator has finished setting up, the first tab is selected.
        indicatorView.setOnIndicatorInitFinishListener(new ViewPagerIndicatorView.OnIndicatorInitFinishListener() {
            @Override
            public void onIndicatorInitFinish() {
                indicatorView.setCurrentTab(0);
            }
        });

        // Reports a tip event for the current tab, then builds a popup of a fixed dimension width
        // with bold title and tip text. It is focusable and has a transparent background, so
        // touching outside or pressing Back dismisses it.
        updateTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eventType = "home_rank_tip_btn_" + currentTab;
                StatsReporter s = StatsReporter.getInstance();
                s.reportEvent(eventType);
                View windowView = LayoutInflater.from(getActivity()).inflate(R.layout.ko_rank_update_tip_pop_layout, null);
                TextView titleTv = (TextView) windowView.findViewById(R.id.ko_rank_update_pop_title_tv);
                TextView tipsTv = (TextView) windowView.findViewById(R.id.ko_rank_update_pop_tip_tv);
                titleTv.getPaint().setFakeBoldText(true);
                tipsTv.getPaint().setFakeBoldText(true);

                int tableName = 0;
                int tipsStr = 0;
                // Switches on the tab index, which only reaches 0 and 1 when two pages exist.
                switch (currentTab) {
                    case 0:
                        tableName = R.string.ko_rank_tab_name_1;
                        tipsStr = R.string.ko_rank_update_time_tips1;
                        break;
                    case 1:
                        tableName = R.string.ko_rank_tab_name_2;
                        tipsStr = R.string.ko_rank_update_time_tips2;
                        break;
                    case 2:
                        tableName = R.string.ko_rank_tab_name_3;
                        tipsStr = R.string.ko_rank_update_time_tips3;
                        break;
                }
                titleTv.setText(tableName);
                tipsTv.setText(tipsStr);
                final int w = getResources().getDimensionPixelSize(R.dimen.ko_dimen_750px);

                PopupWindow window = new PopupWindow(windowView, w, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setFocusable(true);
                window.showAsDropDown(updateTipIcon);
            }
        });
        return contentView;
    }

    @Override
    public void onDestroy() {
        currentTab = 0;
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Acts only when the host activity is a HomeActivity; under any other host the click is
     * ignored.
     */
    private class RankTabListener implements RankFragment.OnRankActionListener {
        @Override
        public void onRankEmptyClick() {
            if (getActivity() instanceof HomeActivity) {
                HomeActivity activity = (HomeActivity) getActivity();
                activity.selectWalletTab();
            }
        }
    }

    /**
     * Serves pages from rankFragments, and the page count is the list size.
     */
    private class RankPagerAdapter extends FragmentPagerAdapter {
        private final FragmentManager fragmentManager;

        public RankPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return rankFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return rankFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the manager already holds a fragment for this position, for example after
            // recreation, super returns it instead of calling getItem. Writing it back keeps
            // rankFragments pointing at the attached pages, which onItemSelect reads uiType from.
            RankFragment fragment = (RankFragment) super.instantiateItem(container, position);
            rankFragments.set(position, fragment);
            return fragment;
        }
    }
}
