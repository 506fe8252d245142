/*
 * Shows a game's leaderboards as swipeable tabbed pages. The game id and version come from the
 * launching intent, and the matching Game supplies the app key for requests. refreshData sends two
 * requests at once, one for the board and one for the user's own ranks. Each callback sets its own
 * loaded flag, and whichever finishes second builds one RankFragment per rank group, pairing it
 * with the user's item from myRankItems by group id. Each request is retried once before the
 * network error view appears, and the help icon pops up the rules of the current tab.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.api.EventManager;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.battle.RankFragment;
import cn.elreza.ko.mobile.helper.ActivityUtils;
import cn.elreza.ko.mobile.helper.GradeLookup;
import cn.elreza.ko.mobile.vo.RankBoard;
import cn.elreza.ko.mobile.vo.RankData;
import cn.elreza.ko.mobile.widgets.ViewPagerIndicatorView;
import cn.elreza.ko.net.KOSecureRequest;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.support.stats.StatsReporter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.tv.gamebox.KoTipsActivity;
import cn.elreza.widgets.NetworkAbnormalView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GameRanksActivity extends KoCoreBaseActivity {

    private static final Logger LOGGER = Logger.getLogger(GameRanksActivity.class);
    /**
     * 游戏ID
     */
    public int gameId = 0;
    /**
     * 游戏版本号
     */
    private long gameVersion;
    /**
     * 当前游戏信息
     */
    private Game game;
    /**
     * 事件监听器
     */
    private GameEventListener gameEventListener;
    /**
     * fragments
     */
    private List<RankFragment> fragments = null;
    /**
     * 排行榜
     */
    private RankBoard rankData;
    /**
     * 用于记录我的排名
     */
    private SparseArray<RankData.RankItem> myRankItems = new SparseArray<RankData.RankItem>();
    /**
     * ActionBar
     */
    private ActionBarView actionBar;
    /**
     * viewPager
     */
    private ViewPager viewPager;
    /**
     * 分页适配器
     */
    private GameRanksActivity.RankPagerAdapter rankAdapter;
    /**
     * viewPagerIndicatorView
     */
    private ViewPagerIndicatorView indicatorView;
    /**
     * Container of the tab indicator; it is hidden together with viewPager on network error and
     * shown again once both loads succeed.
     */
    private View indicatorLayout;
    /**
     * 帮助
     */
    ImageView helpIcon;

    private RelativeLayout rootLayout;
    /**
     * Index of the tab last chosen in the indicator; HelpClickListener uses it to pick whose rules
     * to show, and it starts at 0 like the indicator's first tab.
     */
    private int currentTab = 0;
    private NetworkAbnormalView networkView;
    /**
     * Created in onCreate and used to post the delayed loading-overlay show and hide steps.
     */
    private Handler handler;
    /**
     * Set true by the success callback of each request; pages are built only when both are true,
     * and refreshData clears them again.
     */
    private boolean listLoaded;
    private boolean myRankLoaded;
    /**
     * Each request gets a single silent retry; these flags record that it was used and are reset
     * by refreshData.
     */
    private boolean listRetried;
    private boolean myRankRetried;

    /**
     * The extra keys must match those read in onCreate, which fall back to 0 when an extra is
     * absent.
     */
    public static void start(Context context, int gameId, long gameVersion) {
        Intent intent = new Intent(context, GameRanksActivity.class);
        intent.putExtra("gameID", gameId);
        intent.putExtra("gameVersion", gameVersion);
        context.startActivity(intent);
    }

    /**
     * getRank
     */
    private void requestRankBoard() {
        // Reads this.game for the app key, so it relies on onCreate having already resolved the
        // game.
        KOSecureRequest request = new KOSecureRequest(ServerConfigsManager.getServerConfigs().openServer, "/rocket/wc6", "getRank");
        request.config(this.game.getAppKey(), UserAccountManager.getAccountDirectory().getLoginUserToken());
        request.put("gameID", this.gameId, true);
        request.put("gameVersion", this.gameVersion, true);
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId(), true);
        // Only the board request sets a 5000 ms retry timeout; the my-rank request keeps the
        // request's default.
        request.retryTimeoutMs = 5000;
        request.buildRequestParams2Json = false;
        ResultWorker<RankBoard> worker = new ResultWorker<RankBoard>();
        // The response is parsed as RankBoard and handed to RankCallback, which reaches the
        // activity only through a weak reference.
        worker.doGetRequest(this, request, RankBoard.class, new RankCallback(this));
    }

    /**
     * getMyRank
     */
    private void requestMyRank() {
        KOSecureRequest request = new KOSecureRequest(ServerConfigsManager.getServerConfigs().openServer, "/rocket/wc6", "getMyRank");
        request.config(this.game.getAppKey(), UserAccountManager.getAccountDirectory().getLoginUserToken());
        request.put("gameID", this.gameId, true);
        request.put("gameVersion", this.gameVersion, true);
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId(), true);
        request.buildRequestParams2Json = false;
        ResultWorker<RankData> worker = new ResultWorker<RankData>();
        // Parsed as RankData and handed to MyRankCallback, which fills myRankItems.
        worker.doGetRequest(this, request, RankData.class, new MyRankCallback(this));
    }

    /**
     * Builds the titles from the group names in array order, the same order in which fragments are
     * added, so tab i matches page i; callers run it only after checking that rankData and its
     * ranks are non-empty.
     */
    private void setupIndicator() {
        // viewPagerIndicatorView
        indicatorView.setViewPager(viewPager);
        String[] titles = new String[this.rankData.ranks.length];
        for (int i = 0; i < this.rankData.ranks.length; i++) {
            titles[i] = this.rankData.ranks[i].name;
        }
        indicatorView.setTitles(titles);
        // Selects the first tab once the indicator has finished laying out its items.
        indicatorView.setOnIndicatorInitFinishListener(new ViewPagerIndicatorView.OnIndicatorInitFinishListener() {
            @Override
            public void onIndicatorInitFinish() {
                // 元素加载完成之后
                indicatorView.setCurrentTab(0);
            }
        });
    }

    /**
     * Swaps the content for the network view, then 350 ms later hides the loading overlay if
     * either load is still unfinished.
     */
    private void showNetworkError() {
        indicatorLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        networkView.setVisibility(View.VISIBLE);
        // The extra hide covers the overlay posted by refreshData: if an error arrives at 50 ms,
        // the overlay shows at 300 ms and this hide runs at 400 ms, and since an error always
        // comes after the refresh, this hide always lands after the 300 ms show.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!listLoaded || !myRankLoaded) {
                    hideShankLoading();
                }
            }
        }, 350);
    }

    /**
     * Clears all four flags first, so each request gets a fresh retry and the pages are built
     * again only when both new results arrive.
     */
    private void refreshData() {
        listLoaded = false;
        myRankLoaded = false;
        listRetried = false;
        myRankRetried = false;
        requestRankBoard();
        requestMyRank();
        // The overlay appears only if a request is still pending after 300 ms, so quick responses
        // never flash it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!listLoaded || !myRankLoaded) {
                    showShankLoading(false, getString(R.string.ko_loading_text_get_rank));
                }
            }
        }, 300);
    }

    @Override
    protected final void initActionBar() {
        super.initActionBar();
        this.networkView = (NetworkAbnormalView) findViewById(R.id.game_rank_list_v_network_view);
        this.indicatorLayout = findViewById(R.id.game_ranks_indicator_lyt);
        this.networkView.addRefreshRunnable(new RefreshRunnable());
        this.helpIcon = (ImageView) findViewById(R.id.game_rank_list_iv_help);
        this.helpIcon.setOnClickListener(new HelpClickListener());

        this.rootLayout = (RelativeLayout) findViewById(R.id.game_rank_list_root_lyt);
        // ActionBar
        this.actionBar = (ActionBarView) this.findViewById(R.id.ko_actionbar);
        // Fully transparent background.
        this.actionBar.setBackgroundColor(0x00000000);
        // 设置标题
        this.actionBar.setActionBarTitle(getString(R.string.ko_ranking_list));
        // 设置返回按钮的显示隐藏和返回监听
        this.actionBar.setBackButtonListener(true, this);
        // ViewPager
        this.viewPager = (ViewPager) findViewById(R.id.game_rank_list_viewpager);
        this.fragments = new ArrayList<RankFragment>();
        // Keeps up to two pages on each side of the current one alive, so their fragments are not
        // rebuilt on nearby swipes.
        this.viewPager.setOffscreenPageLimit(2);
        this.rankAdapter = new GameRanksActivity.RankPagerAdapter(this.getSupportFragmentManager());
        this.viewPager.setAdapter(this.rankAdapter);
        // viewPagerIndicatorView
        indicatorView = (ViewPagerIndicatorView) findViewById(R.id.game_ranks_indicator);
        indicatorView.setOnIndicatorItemSelectListener(new TabSelectListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        ActivityUtils.toggleOrientation(this);
        // The layout must be set before initActionBar, which looks up views in it.
        this.setContentView(R.layout.game_rank_list_activity);
        this.initActionBar();

        // 获取传递的游戏id
        this.gameId = this.getIntent().getIntExtra("gameID", 0);
        this.gameVersion = this.getIntent().getLongExtra("gameVersion", 0);
        this.game = KoGameManager.getInstance().getGameById(gameId);
        // 监听事件
        this.gameEventListener = new GameRanksActivity.GameEventListener(this);
        // The listener stays registered until onDestroy removes it.
        EventManager.getInstance().addListener(this.gameEventListener);
    }

    @Override
    protected final void onNetworkStateChanged(boolean isConnected) {
        super.onNetworkStateChanged(isConnected);
        // Reloads when connectivity returns and at least one piece is still missing; once both
        // have loaded, reconnecting does not fetch again.
        if (isConnected && (!listLoaded || !myRankLoaded)) {
            refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null-guarded so the removal is skipped when no listener was registered.
        if (this.gameEventListener != null) {
            EventManager.getInstance().removeListener(this.gameEventListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 升级帮助提示点击事件
     */
    private final class HelpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks are throttled with the inherited lastActionTime and timeoutMillis fields; a
            // click within timeoutMillis of the last accepted one is ignored.
            long nowTimeMillis = Calendar.getInstance().getTimeInMillis();
            if (nowTimeMillis - GameRanksActivity.this.lastActionTime > GameRanksActivity.this.timeoutMillis) {
                GameRanksActivity.this.lastActionTime = nowTimeMillis;
                LOGGER.debug("currentTabIndex:{}", currentTab);
                // Bounds check: with 3 groups, length - 1 is 2, so only tabs 0 to 2 show a popup
                // and nothing happens while rankData has not loaded.
                if (rankData != null && rankData.ranks != null && rankData.ranks.length - 1 >= currentTab && rankData.ranks[currentTab] != null) {
                    // 显示提示
                    String name = rankData.ranks[currentTab].name;
                    String description = rankData.ranks[currentTab].description;
                    LOGGER.debug("name:{}  description:{}", name, description);
                    showRulePopDialog(name, description);

                    if (rankData.ranks[currentTab].id != null) {
                        // The stats event id carries the group's id value, and it is reported only
                        // when that id is present.
                        String eventId = "game_rank_tip_btn_type_" + rankData.ranks[currentTab].id.getValue();
                        StatsReporter.init().reportEvent(String.valueOf(gameId), eventId);
                    }
                }
            }
        }

        /**
         * 显示活动规则,默认宽为750px,高度自适应
         */
        private void showRulePopDialog(String ruleName, String ruleContent) {
            // Inflated with no parent; the PopupWindow below gives it a fixed width and a height
            // that wraps the content.
            View showLayout = LayoutInflater.from(GameRanksActivity.this).inflate(R.layout.ko_rank_update_tip_pop_layout, null);
            TextView title = (TextView) showLayout.findViewById(R.id.ko_rank_update_pop_title_tv);
            TextView tipTv = (TextView) showLayout.findViewById(R.id.ko_rank_update_pop_tip_tv);
            title.getPaint().setFakeBoldText(true);
            tipTv.getPaint().setFakeBoldText(true);
            title.setText(ruleName);
            tipTv.setText(ruleContent);
            // Width comes from a dimension resource, and the height wraps the rule text.
            final PopupWindow popupWindow = new PopupWindow(showLayout, getResources().getDimensionPixelSize(R.dimen.ko_dimen_750px), LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.setFocusable(true);
            // Anchored to drop down below the help icon.
            popupWindow.showAsDropDown(helpIcon);
        }
    }

    /**
     * 事件回调
     */
    private static final class GameEventListener extends EventManager.GameEventListenerBase {
        /**
         * Weak, so the globally registered listener does not keep a destroyed activity reachable;
         * events that arrive after collection are ignored.
         */
        private WeakReference<GameRanksActivity> activityRef;

        public GameEventListener(GameRanksActivity activity) {
            this.activityRef = new WeakReference<GameRanksActivity>(activity);
        }

        @Override
        public void onEvent(int event) {
            super.onEvent(event);
            KoCoreBaseActivity activity = this.activityRef.get();
            if (activity != null) {
                // Event 15 shows tips type 1 and then closes; events 1606 and 1607 close with no
                // tip; any other event returns without closing.
                switch (event) {
                    case 15:
                        activity.showTips(1);
                        break;
                    case 1606:
                    case 1607:
                        break;
                    default:
                        return;
                }
                activity.closeActivity();
            }
        }
    }

    /**
     * 切换tab监听器
     */
    private final class TabSelectListener implements ViewPagerIndicatorView.OnIndicatorItemSelectListener {
        @Override
        public void onItemSelect(int index) {
            //游戏排行榜中,所有子项的点击
            currentTab = index;
            // The stats event id carries the tab index, e.g. "game_rank_tab_index_2" for the third
            // tab.
            String eventId = "game_rank_tab_index_" + index;
            StatsReporter.init().reportEvent(String.valueOf(gameId), eventId);
        }
    }

    private final class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            // Triggered from the network error view; it runs the full reload, including the
            // delayed overlay.
            refreshData();
        }
    }

    /**
     * Backed by the activity's fragments list, so the count follows that list and
     * notifyDataSetChanged must follow every rebuild of it.
     */
    private final class RankPagerAdapter extends FragmentPagerAdapter {
        private final FragmentManager fragmentManager;

        public RankPagerAdapter(final FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(final int position) {
            return fragments.get(position);
        }
    }

    private static final class RankCallback extends SimpleRequestCallback {
        private WeakReference<GameRanksActivity> activityRef;

        public RankCallback(final GameRanksActivity activity) {
            super(activity);
            this.activityRef = new WeakReference<GameRanksActivity>(activity);
        }

        @Override
        public void onRequestError(final int errorCode, final String errorMessage) {
            super.onRequestError(errorCode, errorMessage);
            if (activityRef.get() != null) {
                GameRanksActivity activity = activityRef.get();
                // Error code 15 opens KoTipsActivity and finishes this screen, with no retry.
                if (errorCode == 15) {
                    KoTipsActivity.launch(activity);
                    activity.finish();
                } else {
                    // The first failure resends silently, and the return skips the toast and hide;
                    // the second failure shows the network view, the toast and hides the overlay.
                    if (!activity.listRetried) {
                        activity.listRetried = true;
                        activity.requestRankBoard();
                        return;
                    } else {
                        activity.showNetworkError();
                    }
                    //网络异常显示提示
                    ToastUtils.showToast(activity, R.string.ko_request_Illegal);
                    activity.hideShankLoading();
                }
            }
        }

        @Override
        public final void onResponseSucceed(final Object result) {
            Response response = (Response) result;
            LOGGER.debug("--process rank onResponseSucceed json={}......", response.dataJson);
            if (this.activityRef.get() != null) {
                // The board is stored even before my-rank arrives, so MyRankCallback can build the
                // pages if it finishes second.
                this.activityRef.get().rankData = (RankBoard) response.data;
                GameRanksActivity activity = this.activityRef.get();
                activity.listLoaded = true;
                // True here only if the my-rank response has already succeeded; otherwise
                // MyRankCallback builds the pages later.
                if (activity.listLoaded && activity.myRankLoaded) {
                    activity.indicatorLayout.setVisibility(View.VISIBLE);
                    activity.viewPager.setVisibility(View.VISIBLE);
                    activity.networkView.setVisibility(View.GONE);
                    activity.hideShankLoading();
                    if (activity.rankData != null && activity.rankData.ranks != null && activity.rankData.ranks.length > 0) {
                        // Clearing first means a reload replaces the pages rather than appending
                        // to them.
                        activity.fragments.clear();
                        for (int i = 0; i < activity.rankData.ranks.length; i++) {
                            RankBoard.RankGroup group = activity.rankData.ranks[i];
                            // Each user gets an avatar frame and a grade derived from mmr; this
                            // expects every group's rankList and every user's mmr to be non-null.
                            for(RankBoard.RankUser user : group.rankList) {
                                // 获取头像框
                                user.displayName = GradeLookup.getAvatarFrame(user.mmr.getValue());
                                // 获取等级信息(根据mmr字段来)
                                user.sortOrder = GradeLookup.getGrade(user.mmr.getValue());
                                RankBoard.getLogger().debug("mAvatarFrame:{}", user.displayName);
                            }
                            // 获取当前类型的我的排名
                            RankData.RankItem item = activity.myRankItems.get(KOInteger.valueOf(group.id));
                            RankFragment festival = RankFragment.newInstance(activity.gameId, group, item);
                            activity.fragments.add(festival);
                        }
                        activity.rankAdapter.notifyDataSetChanged();
                        // The indicator is set up after the adapter update so that its titles and
                        // the pages agree.
                        activity.setupIndicator();
                    }
                }
            }
        }

        @Override
        public final void onResponseFailure(final Object result) {
            Response response = (Response) result;
            super.onResponseFailure(response);
            if (this.activityRef.get() != null) {
                GameRanksActivity activity = this.activityRef.get();
                // Same handling as onRequestError, keyed on the response code: code 15 leaves for
                // tips, the first other failure retries, and the second shows the error.
                if (response.code == 15) {
                    KoTipsActivity.launch(activity);
                    activity.finish();
                } else {
                    if (!activity.listRetried) {
                        activity.listRetried = true;
                        activity.requestRankBoard();
                        return;
                    } else {
                        activity.showNetworkError();
                    }
                    //网络异常显示
                    ToastUtils.showToast(activity, R.string.ko_request_Illegal);
                    activity.hideShankLoading();
                }
            }
        }
    }

    private static final class MyRankCallback extends SimpleRequestCallback {
        private WeakReference<GameRanksActivity> activityRef;

        public MyRankCallback(final GameRanksActivity activity) {
            this.activityRef = new WeakReference<GameRanksActivity>(activity);
        }

        @Override
        public void onRequestError(final int errorCode, final String errorMessage) {
            super.onRequestError(errorCode, errorMessage);
            if (activityRef.get() != null) {
                GameRanksActivity activity = activityRef.get();
                if (errorCode == 15) {
                    KoTipsActivity.launch(activity);
                    activity.finish();
                } else {
                    if (!activity.myRankRetried) {
                        activity.myRankRetried = true;
                        activity.requestMyRank();
                        return;
                    } else {
                        activity.showNetworkError();
                    }

                    //网络异常显示提示
                    ToastUtils.showToast(activity, R.string.ko_request_Illegal);
                    activity.hideShankLoading();
                }
            }
        }

        @Override
        public final void onResponseSucceed(final Object result) {
            Response response = (Response) result;
            LOGGER.debug("--process myRank onResponseSucceed json={}......", response.dataJson);
            if (this.activityRef.get() != null) {
                // Items are stored by id in myRankItems; put replaces any earlier entry with the
                // same id, so a refresh overwrites matching groups.
                if (response.data != null && ((RankData) response.data).ranks != null) {
                    for (RankData.RankItem item : ((RankData) response.data).ranks) {
                        // 获取头像框
                        item.name = GradeLookup.getAvatarFrame(item.mmr.getValue());
                        // 获取等级信息(根据mmr字段来)
                        item.sortOrder = GradeLookup.getGrade(item.mmr.getValue());
                        RankData.getLogger().debug("mAvatarFrame:{}", item.name);
                        this.activityRef.get().myRankItems.put(KOInteger.valueOf(item.id), item);
                    }
                }

                GameRanksActivity activity = this.activityRef.get();
                // Marked loaded even when the response carried no ranks, so the board can still
                // show with null own items.
                activity.myRankLoaded = true;
                if (activity.listLoaded && activity.myRankLoaded) {
                    activity.indicatorLayout.setVisibility(View.VISIBLE);
                    activity.viewPager.setVisibility(View.VISIBLE);
                    activity.networkView.setVisibility(View.GONE);
                    activity.hideShankLoading();

                    // Runs when the board arrived first; it builds the same pages as RankCallback
                    // does.
                    if (activity.rankData != null && activity.rankData.ranks != null && activity.rankData.ranks.length > 0) {
                        activity.fragments.clear();
                        for (int i = 0; i < activity.rankData.ranks.length; i++) {
                            RankBoard.RankGroup group = activity.rankData.ranks[i];
                            for(RankBoard.RankUser user : group.rankList) {
                                // 获取头像框
                                user.displayName = GradeLookup.getAvatarFrame(user.mmr.getValue());
                                // 获取等级信息(根据mmr字段来)
                                user.sortOrder = GradeLookup.getGrade(user.mmr.getValue());
                                RankBoard.getLogger().debug("mAvatarFrame:{}", user.displayName);
                            }
                            // 获取当前类型的我的排名
                            RankData.RankItem item = activity.myRankItems.get(KOInteger.valueOf(group.id));
                            RankFragment festival = RankFragment.newInstance(activity.gameId, group, item);
                            activity.fragments.add(festival);
                        }
                        activity.rankAdapter.notifyDataSetChanged();
                        activity.setupIndicator();
                    }
                }
            }
        }

        @Override
        public final void onResponseFailure(final Object result) {
            Response response = (Response) result;
            super.onResponseFailure(response);
            if (this.activityRef.get() != null) {
                GameRanksActivity activity = this.activityRef.get();
                // Code 15 leaves for the tips screen; otherwise the single retry runs before the
                // error view.
                if (response.code == 15) {
                    KoTipsActivity.launch(activity);
                    activity.finish();
                } else {
                    if (!activity.myRankRetried) {
                        activity.myRankRetried = true;
                        // The return skips the toast so the retry stays silent.
                        activity.requestMyRank();
                        return;
                    } else {
                        activity.showNetworkError();
                    }
                    //网络异常显示
                    ToastUtils.showToast(activity, R.string.ko_request_Illegal);
                    activity.hideShankLoading();
                }
            }
        }
    }
}
