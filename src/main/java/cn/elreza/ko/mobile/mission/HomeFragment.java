package cn.elreza.ko.mobile.mission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.GameDetailActivityS;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.widgets.UserInfoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：顶部的用户信息栏和游戏列表。HomeActivity 把它放在第 3 个位置（fragments.get(2)）。
 */
public class HomeFragment extends AbstractGameFragment {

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

    private ListView gameListView;

    private final List<Game> shownGames = new ArrayList<Game>();

    private ArrayAdapter<String> gameAdapter;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, null);
        headerView = (UserInfoView) root.findViewById(R.id.ko_home_user_info);
        headerView.setBackViewVisible(View.GONE);
        headerView.setUserLocationVisible(View.GONE);
        gameListView = (ListView) root.findViewById(R.id.ko_home_game_list);
        gameAdapter = new ArrayAdapter<String>(root.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        gameListView.setAdapter(gameAdapter);
        gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < shownGames.size()) {
                    GameDetailActivityS.openDetail(getActivity(), shownGames.get(position), "Home");
                }
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
        refreshGames();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshUserInfo();
            refreshGames();
        }
    }

    @Override
    public void onRefresh() {
        refreshGames();
    }

    /**
     * 已登录时刷新顶部的用户信息
     */
    public final void refreshUserInfo() {
        if (headerView != null && UserAccountManager.getAccountDirectory().isLogin()) {
            headerView.setUserInfo();
        }
    }

    /**
     * 用游戏管理器当前持有的游戏刷新列表
     */
    private void refreshGames() {
        if (gameAdapter == null) {
            return;
        }
        List<Game> games = KoGameManager.getInstance().games;
        shownGames.clear();
        gameAdapter.clear();
        if (games != null) {
            for (Game game : games) {
                shownGames.add(game);
                gameAdapter.add(game.getName());
            }
        }
        gameAdapter.notifyDataSetChanged();
        LOG.d("refreshGames " + shownGames.size());
    }

    /**
     * 新手引导用的锚点 view；未知 id 或界面尚未创建时返回 null
     */
    @Override
    public View findView(int resId) {
        switch (resId) {
            case GUIDE_ANCHOR_USER_INFO:
                return headerView;
            case GUIDE_ANCHOR_GAME:
            case GUIDE_ANCHOR_FIRST_GAME:
                if (gameListView != null && gameListView.getChildCount() > 0) {
                    return gameListView.getChildAt(0);
                }
                return gameListView;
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
