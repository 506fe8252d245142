/*
 * Shows the full list of online games and a badge on the game-manage entrance button that flags
 * pending downloads. Game data comes from the cached list in GameListManager, or from a network
 * fetch whose callback feeds showGames. showGames stores the raw entries and hands them to
 * GameAdapter, which filters them and sorts them with RecentComparator. Download and install
 * events from KoGameManager, and number updates from EventBus, come back through listeners
 * registered in onCreateView and removed in onDestroy. These events refresh the badge or redraw
 * the rows.
 */
package cn.elreza.ko.mobile.mission;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import cn.elreza.ko.api.GameListManager;
import cn.elreza.ko.arena.task.OnlineNumberTask;
import cn.elreza.ko.entry.GameList;
import cn.elreza.ko.entry.GameList.GameListItem;
import cn.elreza.ko.entry.JackpotResult;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.DownloadInfo;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.GameManageActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.widgets.OnlineGamesItemView;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.ko.tv.dispatch.EventBus;
import cn.elreza.ko.tv.dispatch.ResultSource;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.widgets.BadgeView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class OnlineGamesFragment extends AbstractGameFragment implements View.OnClickListener {

    private static final Logger LOG = Logger.getLogger(OnlineGamesFragment.class);

    private ListView gamesList = null;
    private GameAdapter adapter;
    private DownloadListener2 downloadListener;
    private OnlineNumberTask eventReceiver;
    private GameUpdateCallback updateCallback;
    private Button entranceButton;
    private BadgeView badgeView;

    /**
     * The unfiltered list last passed to showGames; containsGameId searches this, not the
     * adapter's filtered copy.
     */
    private List<GameListItem> gameEntries;

    /**
     * Minimum gap, in milliseconds, between two accepted clicks on the entrance button.
     */
    private int clickIntervalMs = 1000;
    private long lastClickTime = 0;

    /**
     * A null or empty array only hides the loading view, so a failed fetch leaves any rows already
     * shown in place. The adapter is created and attached on the first non-empty list and reused
     * after that.
     */
    private void showGames(GameListItem[] games) {
        hideLoading2();
        if (games != null && games.length > 0) {
            List<GameListItem> entries = Arrays.asList(games);
            this.gameEntries = entries;
            GameAdapter adapter = this.adapter;
            if (adapter == null) {
                adapter = new GameAdapter();
                this.adapter = adapter;
                gamesList.setAdapter(adapter);
            }
            adapter.setGames(entries);
            refreshDownloadBadge();
        }
    }

    public static OnlineGamesFragment newInstance() {
        OnlineGamesFragment gamesFragment = new OnlineGamesFragment();
        return gamesFragment;
    }

    /**
     * Linear scan of gameEntries; ids of zero or below and a missing or empty list always give
     * false.
     */
    private boolean containsGameId(int gameId) {
        List<GameListItem> entries = this.gameEntries;
        if (entries != null && !entries.isEmpty() && gameId > 0) {
            for (GameListItem item : entries) {
                if (item != null) {
                    if (item.gameId == gameId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected final void onNetworkChanged(boolean connected) {
        super.onNetworkChanged(connected);
        if (connected) {
            loadGameData();
        }
    }

    /**
     * Uses the cached list if it has entries. Otherwise it fetches only while the network is up
     * and no adapter exists yet, so once a list has been shown, later calls never refetch.
     */
    private void loadGameData() {
        GameList.GameListItem[] games = GameListManager.getInstance().games;
        if (games != null && games.length > 0) {
            showGames(games);
        } else if (NetWorkManager.getInstance().hasNetwork()) {
            if (this.adapter == null) {
                showLoading(getResources().getString(R.string.ko_data_loading));
                GameListManager.getInstance().fetchGameList(getActivity(), new GamesRequestCallback(this, (byte) 0));
            }
        }
    }

    /**
     * The badge shows if any managed game has status 0 or 1. Failing that, it shows if a sorted
     * game appears in gameEntries, has no launcher and is not of type 9. When neither holds, the
     * badge is hidden.
     */
    private void refreshDownloadBadge() {
        KoGameManager manager = KoGameManager.getInstance();
        List<Game> downloadHistory = new ArrayList<Game>();
        if (manager.games != null) {
            for (Game game : manager.games) {
                switch (game.getStatus()) {
                    case 1:
                    case 0:
                        downloadHistory.add(game);
                        break;
                }
            }
        }
        if (downloadHistory.size() > 0) {
            showBadge();
            return;
        }

        boolean noTask = true;
        for (Game game : KoGameManager.getInstance().getSortedGames()) {
            // The first matching game settles the result, so the loop stops there.
            if (containsGameId(game.getID()) && !game.hasLauncher && game.getType() != 9) {
                noTask = false;
                break;
            }
        }

        if (noTask) {
            if (badgeView != null) {
                badgeView.setVisibility(View.GONE);
            }
        } else {
            showBadge();
        }
    }

    /**
     * isAdded guards getResources, which throws when the fragment is not attached to an activity.
     */
    private void showBadge() {
        if (isAdded() && badgeView != null) {
            badgeView.setTargetView(entranceButton);
            badgeView.setWidth(getResources().getDimensionPixelSize(R.dimen.ko_dimen_22px));
            badgeView.setHeight(getResources().getDimensionPixelSize(R.dimen.ko_dimen_22px));
            // The text is cleared, so the badge is drawn as a plain red dot rather than a count.
            badgeView.setBackground(12, Color.RED);
            badgeView.setText("");
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.game_manage_btn_entrance) {
            // ignore repeated clicks within the interval
            long curClickTime = Calendar.getInstance().getTimeInMillis();
            // lastClickTime only moves when a click is accepted. With the 1000 ms interval, a
            // click 500 ms after an accepted one is ignored, and a click 1100 ms after that
            // accepted one opens the page.
            if (curClickTime - lastClickTime > clickIntervalMs) {
                lastClickTime = curClickTime;
                startActivity(new Intent(getActivity(), GameManageActivity.class));
                StatsReporter.getInstance();
                StatsReporter.onEvent("enter_game_manage_page");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //设置布局
        View contentView = inflater.inflate(R.layout.fragment_online_games, null);
        // Views are inflated without a parent; the list gets its adapter later, in showGames, not
        // here.
        gamesList = (ListView) contentView.findViewById(R.id.online_games_lv_list);

        actionBar = (ActionBarView) contentView.findViewById(R.id.ko_actionbar);
        actionBar.setBackgroundColor(Color.TRANSPARENT);
        actionBar.setActionBarTitle("全部游戏");
        // The back-button flag passed is the plugin state returned by AppUtils.isAsPlugin.
        if (!AppUtils.isAsPlugin()) {
            actionBar.setBackButtonListener(false, getHostActivity());
        } else {
            actionBar.setBackButtonListener(true, getHostActivity());
        }

        entranceButton = (Button) contentView.findViewById(R.id.game_manage_btn_entrance);
        entranceButton.setOnClickListener(this);
        badgeView = new BadgeView(getActivity());

        // The footer is added before any adapter is set, which older Android versions require for
        // addFooterView.
        gamesList.addFooterView(LayoutInflater.from(getHostActivity()).inflate(R.layout.ko_listview_footer_view, gamesList, false));
        // Listeners are created only once and reused if the view is created again. They are
        // registered on every onCreateView call.
        if (downloadListener == null) {
            downloadListener = new DownloadListener2((byte) 0);
        }
        if (eventReceiver == null) {
            eventReceiver = new OnlineNumberTask(getActivity());
        }
        KoGameManager.getInstance().addGameStatusListener(downloadListener);
        if (updateCallback == null) {
            updateCallback = new GameUpdateCallback(this, (byte) 0);
        }
        EventBus.getInstance().registerListener(eventReceiver, updateCallback);
        return contentView;
    }

    @Override
    public void onDestroy() {
        if (eventReceiver != null) {
            EventBus.getInstance().unregisterListener(eventReceiver, updateCallback);
        }
        KoGameManager.getInstance().removeGameStatusListener(downloadListener);
        gamesList.setAdapter(null);

        if (this.adapter != null) {
            this.adapter.release();
        }
        this.adapter = null;
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Posting to the main looper runs the refresh after the current visibility change has
            // returned, not inside it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    EventBus.getInstance().activate(eventReceiver);
                    if (adapter != null) {
                        adapter.sortAndRefresh();
                    }
                    refreshDownloadBadge();
                    // This loads data if none has been shown yet, for example after the fragment
                    // was added while hidden.
                    loadGameData();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is sorted again on resume because play times and statuses may have changed
        // while the fragment was in the background.
        if (adapter != null) {
            adapter.sortAndRefresh();
        }
        refreshDownloadBadge();
    }

    //**********************************************网络回调******************************************************

    private static final class GamesRequestCallback extends SimpleRequestCallback {
        /**
         * A weak reference lets a request that is still pending avoid holding a destroyed
         * fragment; each handler checks it before use.
         */
        private WeakReference<OnlineGamesFragment> fragmentRef;

        private GamesRequestCallback(OnlineGamesFragment fragment) {
            fragmentRef = new WeakReference<OnlineGamesFragment>(fragment);
        }

        GamesRequestCallback(OnlineGamesFragment fragment, byte b) {
            this(fragment);
        }

        @Override
        public final void onResponseFailure(Object result) {
            // Every failure path calls showGames(null), which only takes down the loading view.
            super.onResponseFailure((Response) result);
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().showGames(null);
            }
        }

        @Override
        public final void onResponseSucceed(Object result) {
            Response response = (Response) result;
            LOG.d("onResponseSucceed " + response.dataJson);
            if (fragmentRef != null && fragmentRef.get() != null) {
                // On success, data is expected to be a GameList, and its item array goes straight
                // to showGames.
                fragmentRef.get().showGames(((GameList) response.data).gameList);
            }
        }

        @Override
        public final void afterResponseEnd() {
            super.afterResponseEnd();
        }

        @Override
        public final void onRequestError(int errorCode, String errorMessage) {
            super.onRequestError(errorCode, errorMessage);
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().showGames(null);
            }
        }

        /**
         * This overload takes a typed Response and behaves like the Object overload above.
         */
        @Override
        public final void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().showGames(null);
            }
        }
    }

    /**
     * Orders items by the local game matched by id: the most recently played comes first, and ties
     * go to the higher status rank.
     */
    private static final class RecentComparator implements Serializable, Comparator<GameListItem> {
        private RecentComparator() {
        }

        RecentComparator(byte b) {
            this();
        }

        /**
         * Maps a download status to a sort priority, where higher sorts earlier. A game with no
         * local record is passed as -1 and gets rank 0, while an unlisted status gets -1 and sorts
         * below it. For example, status 2 (rank 4) comes before status 1 (rank 3).
         */
        private static int statusRank(int status) {
            switch (status) {
                case -1:
                    return 0;
                case 8:
                    return 1;
                case 2:
                    return 4;
                case 1:
                    return 3;
                case 4:
                    return 6;
                case 6:
                    return 5;
                case 7:
                case 5:
                    return 2;
                default:
                    return -1;
            }
        }

        @Override
        public final int compare(GameListItem itemA, GameListItem item2) {
            Game gameA = KoGameManager.getInstance().getGameById(itemA.gameId);
            Game game2 = KoGameManager.getInstance().getGameById(item2.gameId);
            long gapA = gameA != null ? gameA.getLastPlayTime() : 0;
            // A game missing from KoGameManager counts as last played at time 0, so it sorts after
            // any game that has been played.
            long compareLong = gapA - (game2 != null ? game2.getLastPlayTime() : 0);
            if (compareLong > 0) {
                return -1;
            }
            if (compareLong < 0) {
                return 1;
            }
            // This is reached only when both play times are equal, such as when neither game has
            // been played.
            int statusA = gameA != null ? gameA.getStatus() : -1;
            int status2 = game2 != null ? game2.getStatus() : -1;
            if (statusRank(statusA) > statusRank(status2)) {
                return -1;
            } else if (statusRank(statusA) == statusRank(status2)) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Receives number updates from EventBus and writes them into the adapter's items.
     */
    private static final class GameUpdateCallback extends EventBus.Listener {
        private WeakReference<OnlineGamesFragment> fragmentRef;

        private GameUpdateCallback(OnlineGamesFragment fragment) {
            this.fragmentRef = new WeakReference<OnlineGamesFragment>(fragment);
        }

        GameUpdateCallback(OnlineGamesFragment fragment, byte b) {
            this(fragment);
        }

        @Override
        public final void onData(Class<? extends ResultSource> source, Object data) {
            JackpotResult[] results;
            // The payload is cast to JackpotResult[], so a payload of another type would fail
            // here.
            if (this.fragmentRef != null && this.fragmentRef.get() != null && (results = (JackpotResult[]) data) != null) {
                OnlineGamesFragment fragment = this.fragmentRef.get();
                if (fragment != null) {
                    GameAdapter adapter = fragment.adapter;
                    if (adapter != null) {
                        // Each result updates every row with the same game id, so duplicate
                        // entries all receive the number. The list is redrawn once, after all
                        // results are applied.
                        for (JackpotResult result : results) {
                            ArrayList<GameListItem> games = adapter.games;
                            if (games != null) {
                                for (int idx = 0; idx < games.size(); idx++) {
                                    GameListItem gameListItem = games.get(idx);
                                    if (gameListItem.gameId == result.gameId) {
                                        gameListItem.historyNum = String.valueOf(result.number);
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * An inner, non-static class, so its handlers can call the fragment's refreshDownloadBadge and
     * read its adapter. Most events refresh the badge. Finished, paused, status-changed and
     * uninstalled events are only logged.
     */
    private final class DownloadListener2 implements KoGameManager.GameStatusListener {
        DownloadListener2(byte b) {
            this();
        }

        private DownloadListener2() {
        }

        @Override
        public final void onAddDownloadGameFailed(Game game, int errorCode, String message) {
            LOG.d("onAddDownloadGameFailed " + game.getID());
            refreshDownloadBadge();
        }

        @Override
        public final void onAddDownloadGameSuccess(Game game) {
            LOG.d("onAddDownloadGameSuccess " + game.getID());
            refreshDownloadBadge();
        }

        @Override
        public final void onGameDeleted(Game game) {
            LOG.d("onGameDeleted " + game.getID());
            refreshDownloadBadge();
        }

        @Override
        public final void onGameDownloadCanceled(Game game) {
            LOG.d("onGameDownloadCanceled " + game.getID());
            refreshDownloadBadge();
        }

        @Override
        public final void onGameDownloadFailed(Game game, int errorCode, String message) {
            LOG.d("onGameDownloadFailed " + game.getID());
            refreshDownloadBadge();
        }

        @Override
        public final void onGameDownloadFinished(Game game) {
            LOG.d("onGameDownloadFinished " + game.getID());
        }

        @Override
        public final void onGameDownloadPaused(Game game, DownloadInfo downloadInfo) {
            LOG.d("onGameDownloadPaused " + game.getID());
        }

        @Override
        public final void onGameDownloadStatusChanged(Game game, DownloadInfo downloadInfo) {
            LOG.d("onGameDownloadStatusChanged " + game.getID() + " finished " + downloadInfo.finished + " length " + downloadInfo.length);
        }

        @Override
        public final void onGameDownloadWaiting(Game game) {
            LOG.d("onGameDownloadWaiting " + game.getID());
            refreshDownloadBadge();
        }

        @Override
        public final void onGameInstallFailed(Game game, int errorCode, String message) {
            LOG.d("onGameInstallFailed " + game.getID());
            refreshDownloadBadge();
        }

        @Override
        public final void onGameInstallSuccess(Game game) {
            LOG.d("onGameInstallSuccess " + game.getID());
            // An installed game also changes how its row looks, so the rows are redrawn along with
            // the badge.
            refreshDownloadBadge();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public final void onGameUninstalled(Game game) {
            LOG.d("onGameUninstalled " + game.getID());
        }

        @Override
        public final void onZipStatusChanged(int type, int index, long finished, long total, String parkageName) {
        }
    }

    /**
     * Holds its own filtered and sorted copy of the entries. Sorting it does not reorder
     * gameEntries or the array behind it.
     */
    private final class GameAdapter extends BaseAdapter {

        /**
         * Package-visible so GameUpdateCallback can update items in place.
         */
        ArrayList<GameListItem> games = new ArrayList<GameListItem>();

        GameAdapter() {
        }

        /**
         * Each sort creates a new comparator, which looks every game up in KoGameManager again.
         */
        final void sortAndRefresh() {
            Collections.sort(this.games, new RecentComparator((byte) 0));
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return this.games.size();
        }

        /**
         * Clears each item's game reference before the list is dropped. The adapter must not be
         * used after this call, because games is then null.
         */
        final void release() {
            Iterator<GameListItem> it = this.games.iterator();
            while (it.hasNext()) {
                ((GameListItem) it.next()).game = null;
            }
            this.games.clear();
            this.games = null;
        }

        /**
         * Keeps only entries whose converted game has game status 1 and is not blacklisted; the
         * rest are dropped, and the kept list is then sorted.
         */
        public void setGames(List<GameListItem> list) {
            this.games.clear();
            for (GameListItem temp : list) {
                Game game = temp.toGame();
                if (game.getGameStatus() == 1 && !game.isInBlacklist()) {
                    this.games.add(temp);
                }
            }
            sortAndRefresh();
        }

        public Object getItem(int position) {
            return this.games.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as the id, so ids change whenever the list is sorted again.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            GameListItem gameListItem = (GameListItem) getItem(position);
            OnlineGamesItemView itemView = null;
            // A recycled row is first reset with the item's history number, while a new row starts
            // empty. In both cases the row is then bound to a freshly converted Game.
            if (convertView == null) {
                itemView = new OnlineGamesItemView(getActivity());
            } else {
                itemView = (OnlineGamesItemView) convertView;
                itemView.resetViewData(gameListItem.historyNum);
            }
            itemView.setGame(((GameListItem) getItem(position)).toGame());
            return itemView;
        }
    }
}
