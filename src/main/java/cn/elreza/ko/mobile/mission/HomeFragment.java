/*
 * Builds the home tab from fragment_home: a user header with its back and location views hidden,
 * and a container that HomeListAdapter fills with recommendation sections. Every resume refreshes
 * the header and asks RecommendListManager for the list, with this fragment as the listener;
 * onLoaded then replaces the adapter's sections and redraws them. A tap on a game cell is routed
 * by the status KoGameManager holds for that game, and pauses, resumes, updates, launches or
 * downloads it. findView hands the novice guide its anchor views, which exist only after
 * onCreateView.
 */
package cn.elreza.ko.mobile.mission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.StoragePathManager;
import cn.elreza.ko.mobile.activity.NoticeListActivity;
import cn.elreza.ko.mobile.activity.SettingActivity;
import cn.elreza.ko.mobile.adapter.HomeListAdapter;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.mail.RecommendListManager;
import cn.elreza.ko.mobile.vo.Recommendation;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.ko.tv.launch.GameLauncher;
import cn.elreza.widgets.UserInfoView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 首页：顶部的用户信息栏和推荐列表。HomeActivity 把它放在第 3 个位置（fragments.get(2)）。
 */
public class HomeFragment extends AbstractGameFragment implements RecommendListManager.RecommendListListener {

    private static final Logger LOG = Logger.getLogger(HomeFragment.class);

    /** 新手引导的锚点：第一步右上角（第一个游戏） */
    public static final int GUIDE_ANCHOR_GAME = 101;
    /** 新手引导的锚点：第二步左上角（用户信息栏） */
    public static final int GUIDE_ANCHOR_USER_INFO = 1001;
    /** 新手引导的锚点：第二步右上角（第一个游戏） */
    public static final int GUIDE_ANCHOR_FIRST_GAME = 1002;

    /** 显示一个游戏的视图（如 HomeDownloadImageView），交出它当前显示的游戏 */
    public interface GameProvider {
        Game getGame();
    }

    /** 顶部的用户信息栏，HomeActivity 在用户信息和钻石图标变化时更新它 */
    public UserInfoView headerView;

    /** 正在从内置资源复制的游戏 id，0 表示没有 */
    public int loadingGameId = 0;

    /** 推荐列表：轮播页、游戏行、争霸赛和获奖精彩对战，由 HomeListAdapter 加到容器里 */
    private HomeListAdapter listAdapter;

    private LinearLayout listContainer;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout attributes are not applied here;
        // the fragment framework attaches the returned view.
        View root = inflater.inflate(R.layout.fragment_home, null);
        headerView = (UserInfoView) root.findViewById(R.id.ko_home_user_info);
        headerView.setBackViewVisible(View.GONE);
        headerView.setUserLocationVisible(View.GONE);
        // the header's right buttons: settings and the notices (the forum's stays hidden, as on the other headers)
        headerView.setRightViewBBSVisible(View.GONE);
        headerView.setRightViewSettingOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.launchForResult(getActivity());
            }
        });
        headerView.setRightViewMessageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeListActivity.clearInputMethodViews(getActivity());
            }
        });
        listContainer = (LinearLayout) root.findViewById(R.id.ko_home_list_container);
        // The adapter starts empty; sections arrive only through onLoaded.
        listAdapter = new HomeListAdapter(getActivity(), listContainer, new ArrayList<Recommendation>());
        // a game cell's button (and an installed game's icon) act as the games tab's state button
        listAdapter.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every view given this listener must implement GameProvider, or the cast throws.
                Game game = ((GameProvider) v).getGame();
                KoGameManager manager = KoGameManager.getInstance();
                Game known = manager.getGameById(game.getID());
                // The status comes from the manager's own record of the game, and is -1 when it
                // has none; statuses not matched below do nothing.
                int status = known == null ? -1 : known.getStatus();
                if (status == 0 || status == 1) {
                    manager.pauseDownloadGame(game.getID());
                } else if (status == 7) {
                    manager.resumeDownloadGame(game.getID());
                } else if (status == 4 && manager.checkGameUpdate(getActivity(), game)) {
                    game.setFilePath(StoragePathManager.getInstance(getActivity()).getRomsPath(getActivity(), game.getType()));
                    manager.updateGame(game);
                } else if (status == 4) {
                    // Launches the manager's copy of the game, not the tapped view's object.
                    GameLauncher.startGame(getHostActivity(), known, "Home", 0);
                } else if (status == -1) {
                    game.setFilePath(StoragePathManager.getInstance(getActivity()).getRomsPath(getActivity(), game.getType()));
                    manager.downloadGame(game, "Home");
                    // The download is queued first; startGame then runs only when
                    // isDownloadAllowed passes for this activity.
                    if (isDownloadAllowed(getActivity())) {
                        startGame(getHostActivity(), game);
                    }
                }
            }
        };
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
        refreshRecommendList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the tab again refreshes only the header; the list is refreshed on resume and in
        // onRefresh.
        if (!hidden) {
            refreshUserInfo();
        }
    }

    @Override
    public void onRefresh() {
        refreshRecommendList();
    }

    /**
     * 向服务器请求推荐列表，收到后由列表适配器刷新
     */
    private void refreshRecommendList() {
        // Before onCreateView there is no adapter, so no request is made.
        if (listAdapter == null) {
            return;
        }
        // The returned instance is not kept; the request itself goes through the static call
        // below.
        RecommendListManager.getInstance(getActivity());
        RecommendListManager.requestRecommendList(this);
    }

    @Override
    public void onLoaded(Recommendation[] recommendations) {
        // A null result leaves the list as it was; otherwise the sections are replaced by a new
        // list copied from the array, not merged with the old one.
        if (listAdapter != null && recommendations != null) {
            listAdapter.sections = new ArrayList<Recommendation>(Arrays.asList(recommendations));
            listAdapter.refresh();
        }
    }

    @Override
    public void onFailed() {
        // A failure is only logged; the list keeps its current sections.
        LOG.d("recommend list failed");
    }

    @Override
    public void onComplete() {
    }

    /**
     * 已登录时刷新顶部的用户信息
     */
    public final void refreshUserInfo() {
        // Skipped before the view exists and while no user is logged in.
        if (headerView != null && UserAccountManager.getAccountDirectory().isLogin()) {
            headerView.setUserInfo();
        }
    }

    /**
     * 新手引导用的锚点 view；未知 id 或界面尚未创建时返回 null
     */
    @Override
    public View findView(int resId) {
        switch (resId) {
            case GUIDE_ANCHOR_USER_INFO:
                return headerView;
            // Both game anchors resolve to the same ko_home_game1 row, looked up inside the list
            // container, so they are null until the adapter has added that row.
            case GUIDE_ANCHOR_GAME:
            case GUIDE_ANCHOR_FIRST_GAME:
                return listContainer != null ? listContainer.findViewById(R.id.ko_home_game1) : null;
            default:
                return null;
        }
    }

    /**
     * The home tab shows the logged-in user's header, and is where the novice guide starts.
     */
    @Override
    public boolean needsLogin() {
        return true;
    }

    @Override
    public String getTagName() {
        return "HomeFragment";
    }
}
