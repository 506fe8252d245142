/*
 * Lists games for download management, merging the server's game list with the games KoGameManager
 * holds. onNetworkStateChanged either uses the list cached in GameListManager or fetches it with
 * GameListCallback, which hands the result, or null, to setOnlineGames. Both paths end in
 * refreshGameList, which rebuilds the adapter's list sorted newest first or shows the empty
 * layout. Between onResume and onPause, DownloadStatusListener calls refreshGameList on download
 * and install events.
 */
package cn.elreza.ko.mobile.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.elreza.ko.api.GameListManager;
import cn.elreza.ko.entry.GameList;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.DownloadInfo;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.widgets.GameManageItemView;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 游戏管理页面
 */
public class GameManageActivity extends KoCoreBaseActivity implements View.OnClickListener {
    private static final Logger LOGGER = Logger.getLogger(GameManageActivity.class);
    private LinearLayout emptyLayout;
    private Button lookButton;
    private ListView gameListView;
    private GameListAdapter adapter;

    /**
     * Last server list; when it is null or empty, refreshGameList falls back to all local games.
     */
    private GameList.GameListItem[] onlineGames;
    private DownloadStatusListener downloadListener;

    /**
     * Holds the activity weakly so a slow request does not keep it alive. Success passes the
     * server's list; failure and error pass null, so the screen still shows local games.
     * afterResponseEnd hides the loading indicator shown before the fetch.
     */
    private static final class GameListCallback extends SimpleRequestCallback<GameList> {

        private WeakReference<GameManageActivity> activityRef;

        public GameListCallback(GameManageActivity target) {
            activityRef = new WeakReference<GameManageActivity>(target);
        }

        @Override
        public void onResponseSucceed(Response<GameList> response) {
            LOGGER.d("onResponseSucceed " + response.dataJson);
            if (activityRef == null || activityRef.get() == null) return;
            activityRef.get().setOnlineGames(response.data.gameList);
        }

        @Override
        public void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().setOnlineGames(null);
            }
        }

        @Override
        public void onRequestError(int errorNo, String errorDetail) {
            super.onRequestError(errorNo, errorDetail);
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().setOnlineGames(null);
            }
        }

        @Override
        public void afterResponseEnd() {
            super.afterResponseEnd();
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            activityRef.get().hideShankLoading();
        }
    }


    /**
     * Orders games newest first by create time. Times 200 and 100 give a difference of 100, so the
     * result is -1 and the 200 game comes first. A pair with any time of 0 or less compares equal,
     * and because Collections.sort is stable those games keep the order of the list given to it.
     * Both times are positive when subtracted, so the difference cannot overflow.
     */
    static final class CreateTimeComparator implements Serializable, Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            Game game0 = (Game) arg0;
            Game game1 = (Game) arg1;
            if (game0.getCreateTime() > 0 && game1.getCreateTime() > 0) {
                long result = game0.getCreateTime() - game1.getCreateTime();
                if (result > 0) {
                    return -1;
                } else if (result < 0) {
                    return 1;
                }
            }
            return 0;
        }
    }

    /**
     * Holds the rows and the server items used to label them; refreshGameList replaces both before
     * notifying.
     */
    private static final class GameListAdapter extends BaseAdapter {

        GameList.GameListItem[] onlineGames;
        public LinkedList<Game> games = new LinkedList<Game>();
        private KoCoreBaseActivity activity;

        public GameListAdapter(KoCoreBaseActivity activity) {
            this.activity = activity;
        }


        @Override
        public int getCount() {
            return games.size();
        }

        @Override
        public Object getItem(int position) {
            return games.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView after resetViewData. The online item is cleared first so a recycled
         * row keeps no match from its previous game. It is then found by a linear scan on gameId,
         * and a game missing from the server list stays without one.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GameManageItemView gameView = null;
            if (convertView == null) {
                gameView = new GameManageItemView(parent.getContext());
            } else {
                gameView = (GameManageItemView) convertView;
                gameView.resetViewData();
            }

            Game game = (Game) getItem(position);

            gameView.setOnlineGame(null);
            if (onlineGames != null) {
                for (GameList.GameListItem onlineGameItem : onlineGames) {
                    if (game.getID() == onlineGameItem.gameId) {
                        gameView.setOnlineGame(onlineGameItem);
                        break;
                    }
                }
            }
            gameView.setGame((Game) getItem(position), activity);

            return gameView;
        }

    }

    /**
     * With a non-empty server list, keeps each item whose fileType is not 9 and whose game
     * KoGameManager knows, in server order, then sorts by create time. Otherwise uses the
     * manager's sorted games. Adapter updates are skipped once onDestroy has cleared the adapter,
     * but the list and empty views are still toggled.
     */
    private void refreshGameList() {
        List<Game> allGames = new ArrayList<Game>();
        if (onlineGames != null && onlineGames.length > 0) {
            for (GameList.GameListItem game : onlineGames) {
                int gameid = game.gameId;
                if (game.fileType != 9) {
                    if (KoGameManager.getInstance().getGameById(gameid) != null) {
                        // the manager's own game, whose status a pause or a resume changes (a copy kept the old one)
                        allGames.add(KoGameManager.getInstance().getGameById(gameid));
                    }
                }
            }
        } else {
            allGames = KoGameManager.getInstance().getSortedGames();
        }
        if (!allGames.isEmpty()) {
            emptyLayout.setVisibility(View.GONE);
            gameListView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.onlineGames = onlineGames;
                adapter.games.clear();
                adapter.games.addAll(allGames);
                Collections.sort(adapter.games, new CreateTimeComparator());
                adapter.notifyDataSetChanged();
            }
        } else {
            gameListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when the network is available. A cached list, even an empty one, is shown
     * directly. A fetch with a loading indicator runs only when nothing is cached and
     * NetWorkManager also reports a network.
     */
    @Override
    protected final void onNetworkStateChanged(boolean hasNetwork) {
        super.onNetworkStateChanged(hasNetwork);
        if (hasNetwork) {
            onlineGames = GameListManager.getInstance().games;
            if (onlineGames == null && NetWorkManager.getInstance().hasNetwork()) {
                showShankLoading(false, "");
                GameListManager.getInstance().fetchGameList(this, new GameListCallback(this));
            } else {
                refreshGameList();
            }
        }
    }

    /**
     * Entry point for GameListCallback; stores the list, null included, and redraws.
     */
    public final void setOnlineGames(GameList.GameListItem[] onlineGames) {
        this.onlineGames = onlineGames;
        refreshGameList();
    }

    @Override
    protected final void initActionBar() {
        super.initActionBar();
        actionBarView.setActionBarTitle("下载管理");
        actionBarView.setBackButtonListener(true, this);

        emptyLayout = (LinearLayout) findViewById(R.id.game_manage_lyt_empty);
        lookButton = (Button) findViewById(R.id.game_manage_btn_look);
        lookButton.setOnClickListener(this);
        gameListView = (ListView) findViewById(R.id.game_manage_lv_games);
        // Inflated against the list with attachToRoot false so it takes the list's layout params.
        // It is added here, before onCreate sets the adapter, which is the order ListView requires
        // on older platform versions.
        View footerView = LayoutInflater.from(this).inflate(R.layout.ko_listview_footer_view, gameListView, false);

        gameListView.addFooterView(footerView);
    }

    /**
     * Only the empty-state button is handled; it closes the screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.game_manage_btn_look) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_manage);
        downloadListener = new DownloadStatusListener();
        // Must run before the adapter is set, because it looks up gameListView and adds the
        // footer.
        initActionBar();
        adapter = new GameListAdapter(this);
        gameListView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Drops the adapter and its list. Any later refreshGameList call skips the adapter
        // through its null check.
        downloadListener = null;
        adapter.games.clear();
        adapter.games = null;
        adapter = null;
        super.onDestroy();
    }

    /**
     * Paired with onResume so status events reach the list only while the screen is in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (downloadListener != null) {
            KoGameManager.getInstance().removeGameStatusListener(downloadListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (downloadListener != null) {
            KoGameManager.getInstance().addGameStatusListener(downloadListener);
        }
    }

    /**
     * Redraws the list on events that change which games are listed or their state: install
     * failure, download failure, add success or failure, cancel, waiting, delete and uninstall.
     * Install success, download finish, pause and progress only log, and zip status is ignored.
     */
    private final class DownloadStatusListener implements KoGameManager.GameStatusListener {

        @Override
        public void onZipStatusChanged(int gameID, int status, long total, long finished, String zipname) {
        }

        @Override
        public void onGameInstallFailed(Game game, int error, String errorMsg) {
            LOGGER.d("onGameInstallFailed " + game.getID());
            refreshGameList();
        }

        @Override
        public void onGameInstallSuccess(Game game) {
            LOGGER.d("onGameInstallSuccess " + game.getID());
        }

        @Override
        public void onGameDownloadFinished(Game game) {
            LOGGER.d("onGameDownloadFinished " + game.getID());
        }

        @Override
        public void onGameDownloadFailed(Game game, int error, String errorMsg) {
            LOGGER.d("onGameDownloadFailed " + game.getID());
            refreshGameList();
        }

        @Override
        public void onAddDownloadGameFailed(Game game, int error, String errorMsg) {
            LOGGER.d("onAddDownloadGameFailed " + game.getID());
            refreshGameList();
        }

        @Override
        public void onAddDownloadGameSuccess(Game game) {
            LOGGER.d("onAddDownloadGameSuccess " + game.getID());
            refreshGameList();
        }

        @Override
        public void onGameDownloadCanceled(Game game) {
            LOGGER.d("onGameDownloadCanceled " + game.getID());
            refreshGameList();
        }

        @Override
        public void onGameDownloadPaused(Game game, DownloadInfo info) {
            LOGGER.d("onGameDownloadPaused " + game.getID());
        }

        @Override
        public void onGameDownloadWaiting(Game game) {
            LOGGER.d("onGameDownloadWaiting " + game.getID());
            refreshGameList();
        }

        @Override
        public void onGameDownloadStatusChanged(Game game, DownloadInfo info) {
            LOGGER.d("onGameDownloadStatusChanged " + game.getID() + " finished " + info.finished + " length " + info.length);
        }

        @Override
        public void onGameDeleted(Game game) {
            LOGGER.d("onGameDeleted " + game.getID());
            refreshGameList();
        }

        @Override
        public void onGameUninstalled(Game game) {
            LOGGER.d("onGameUninstalled " + game.getID());
            refreshGameList();
        }

    }

}
