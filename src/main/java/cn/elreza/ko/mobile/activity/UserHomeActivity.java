/*
 * Shows a user's home screen: a profile header, an arena rank block and a list of that user's
 * games, each with record messages and start/share buttons. On the first resume it shows loading,
 * registers a RecordLoadCallback with ArenaBattleManager for userId, and requests battle gains and
 * user game info. Later resumes redraw the cached profile and schedule a new battle-gains request
 * through MessageHandler 2000 ms later. Results arrive through weak-reference callbacks that fill
 * the rank views and call showProfile, which shows either an empty view or a GameRecordAdapter
 * that filters and sorts the entries. closeActivity is the one teardown path for back presses and
 * the empty-view back button.
 */
package cn.elreza.ko.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.api.GameListManager;
import cn.elreza.ko.api.UserGameInfoManager;
import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.common.Flags;
import cn.elreza.ko.data.PlayerInfo;
import cn.elreza.ko.entry.UserRankProfile;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.mail.ArenaBattleManager;
import cn.elreza.ko.mobile.mail.GameDownloader;
import cn.elreza.ko.mobile.share.ShareLauncher;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.GameRecordMsg;
import cn.elreza.widgets.RaceNoNetworkDialog;
import cn.elreza.widgets.UserInfoView;

import com.calvilio.user.sdk.core.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
 * 用户首页
 */
public class UserHomeActivity extends KoCoreBaseActivity implements View.OnClickListener {
    private static final Logger LOGGER = Logger.getLogger(UserHomeActivity.class);

    /**
     * Receives the battle-gains result. It holds the activity through a WeakReference so a pending
     * registration with the manager does not keep a finished screen reachable; each branch
     * re-checks get() because the activity can be collected at any time.
     */
    private static final class RecordLoadCallback implements ArenaBattleManager.BattleGainsListener {

        private WeakReference<UserHomeActivity> activityRef;

        public RecordLoadCallback(UserHomeActivity activity) {
            activityRef = new WeakReference<UserHomeActivity>(activity);
        }

        @Override
        public final void onGainsResult(boolean b, ArenaBattleManager.BattleGains battleGains, UserRankProfile userRankProfile) {
            if (activityRef.get() != null) {
                // On success, the header is filled from battleGains when present, then the rank
                // block is set up and the profile shown; on failure a toast is shown and the
                // screen closes.
                if (b) {
                    if (battleGains != null) {
                        activityRef.get().bindUserInfo(battleGains.avatar, "" + battleGains.userId, battleGains.lastLoginLocation, battleGains.nickname);
                    }
                    UserHomeActivity activity = activityRef.get();
                    // A rank of 0 means the user has no race entry, so the race label and block
                    // are hidden entirely.
                    if (userRankProfile.rank != 0) {
                        activity.myRaceText.setVisibility(View.VISIBLE);
                        activity.raceLayout.setVisibility(View.VISIBLE);
                        // Only ranks 1 to 20 are shown as a large bold number. For example, rank 5
                        // shows "5" at 75px with detail "standTitle第5名", while rank 35 or a
                        // negative rank shows "未上榜" at 36px with the plain title.
                        if (userRankProfile.rank > 20 || userRankProfile.rank <= 0) {
                            activity.myRankText.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    activity.getResources().getDimension(R.dimen.ko_dimen_36px));
                            activity.myRankText.getPaint().setFakeBoldText(false);
                            activity.myRankText.setText("未上榜");
                            if (!TextUtils.isEmpty(userRankProfile.standTitle)) {
                                activity.rankDetailText.setText(userRankProfile.standTitle);
                            }
                        } else {
                            activity.myRankText.setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    activity.getResources().getDimension(R.dimen.ko_dimen_75px));
                            activity.myRankText.getPaint().setFakeBoldText(true);
                            activity.myRankText.setText(String.valueOf(userRankProfile.rank));
                            if (!TextUtils.isEmpty(userRankProfile.standTitle)) {
                                // The "%s" format just returns the concatenated string unchanged.
                                activity.rankDetailText.setText(String.format("%s",
                                        userRankProfile.standTitle + "第" + userRankProfile.rank + "名"));
                            }
                        }
                        // The date is only overwritten when non-empty, so any text already in the
                        // view stays otherwise.
                        if (!TextUtils.isEmpty(userRankProfile.calTime)) {
                            activity.rankDateText.setText(userRankProfile.calTime);
                        }
                    } else {
                        activity.myRaceText.setVisibility(View.GONE);
                        activity.raceLayout.setVisibility(View.GONE);
                    }
                    // Runs after the rank block is set in both the ranked and unranked cases, so
                    // the list always reflects the newest profile.
                    activityRef.get().showProfile(userRankProfile);
                } else {
                    ToastUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.ko_game_record_tip_fail));
                    activityRef.get().finish();
                }
            }
        }

        /**
         * Redraws the cached profile without a network request, so each row's playability is
         * re-evaluated against the changed game list.
         */
        @Override
        public final void onGameListChanged() {
            if (activityRef.get() != null) {
                activityRef.get().refreshProfile();
            }
        }
    }
    /**
     * Updates the header's level info when user game info arrives, but only when the reported user
     * id equals the screen's current userId. Responses for another id, for example one requested
     * before onResume switched accounts, are ignored.
     */
    private static final class UserGameInfoCallback implements UserGameInfoManager.UserGameInfoListener {

        private WeakReference<UserHomeActivity> activityRef;

        public UserGameInfoCallback(UserHomeActivity activity) {
            activityRef = new WeakReference<UserHomeActivity>(activity);
        }

        @Override
        public final void onUserGameInfoChanged(PlayerInfo playerInfo) {
            if (activityRef.get() != null) {
                UserHomeActivity activity = activityRef.get();
                if (playerInfo != null && playerInfo.userId != null && playerInfo.userId.getValue() == activity.userId) {
                    activity.userInfoView.setUserLevelInfo(playerInfo);
                }
            }
        }
    }

    /**
     * Last profile passed to showProfile; refreshProfile redraws from it, and it is null until the
     * first successful result.
     */
    private UserRankProfile profile = null;

    private ListView gameListView = null;

    /**
     * Shown when connectivity drops and dismissed when it returns, through onNetworkStateChanged.
     */
    private RaceNoNetworkDialog noNetworkDialog = new RaceNoNetworkDialog();

    /**
     * Created lazily by onResume or a start-button click; package-private so the adapter's
     * listeners can reach it.
     */
    MessageHandler handler = null;
    /**
     * Throttles the start button: a click sets it false and msgEnableDownload sets it back to true
     * delayMillis later, so taps inside that window are ignored.
     */
    boolean downloadEnabled = true;
    /**
     * True until the first onResume finishes; set true again when the logged-in account changes so
     * the next resume does a full load.
     */
    private boolean firstResume = true;

    UserInfoView userInfoView;
    private RelativeLayout raceLayout;
    private TextView myRaceText;
    private TextView myRankText;
    private TextView rankDateText;
    private TextView rankDetailText;
    private View noDataLayout;
    private BagManager.BagChangeListener bagListener;

    private UserInfoChangeListener userInfoChangeListener;

    /**
     * Rebinds the header from the logged-in account's avatar, id, location and nickname whenever
     * it is notified; it holds the activity weakly like the other callbacks.
     */
    private static final class UserInfoChangeListener implements UserManager.OnUserInfoChangeListener {

        private WeakReference<UserHomeActivity> activityRef;

        public UserInfoChangeListener(UserHomeActivity activity) {
            activityRef = new WeakReference<UserHomeActivity>(activity);
        }

        @Override
        public final void onUserInfoChanged() {
            UserHomeActivity activity = activityRef.get();
            if (activity != null) {
                activity.bindUserInfo(
                        UserAccountManager.getAccountDirectory().getLoginUserHeardUrl(),
                        "" + UserAccountManager.getAccountDirectory().getLoginUserId(),
                        UserAccountManager.getAccountDirectory().getLoginUserLocation(),
                        UserAccountManager.getAccountDirectory().getLoginUserNickName());
            }
        }
    }

    /**
     * The network check runs before the null check, so a missing network shows a toast even when
     * context is null. Results return under request code 4370.
     */
    public static void launch(Activity context, int userId) {
        if (!NetWorkManager.getInstance().hasNetwork()) {
            ToastUtils.showToast(context, R.string.ko_network_not_available);
            return;
        }
        if (context == null) {
            LOGGER.e("startGameRecordActivity:pContext can't be null!");
        } else {
            Intent intent = new Intent();
            intent.putExtra("user_id", userId);
            intent.setClass(context, UserHomeActivity.class);
            context.startActivityForResult(intent, 4370);
        }
    }

    /**
     * Casts context to Activity, so callers must pass an Activity or the cast throws. Results
     * return under request code 4369, the same value the empty-view back button passes to
     * setResult.
     */
    public static void launch(Context context, int userId) {
        if (!NetWorkManager.getInstance().hasNetwork()) {
            ToastUtils.showToast(context, R.string.ko_network_not_available);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("user_id", userId);
        intent.setClass(context, UserHomeActivity.class);
        ((Activity) context).startActivityForResult(intent, 4369);
    }

    /**
     * The user whose home is shown, read from the "user_id" extra (default 0); onResume may
     * replace it with the newly logged-in account.
     */
    int userId = 0;
    /**
     * Captured once in onCreate: whether the screen was opened for the logged-in user, which makes
     * onResume follow account changes.
     */
    private boolean initiallySelf = false;

    /**
     * Caches the profile, hides the loading indicator, then shows the empty state when there is no
     * profile or no game entries, and a fresh adapter otherwise.
     */
    private void showProfile(UserRankProfile profile) {
        this.profile = profile;
        super.hideShankLoading();
        if (profile == null ||
                profile.gameList == null ||
                profile.gameList.size() <= 0) {
            // On one's own page the base empty view is shown with the own-record message. For
            // another user it shows the other-user message and hides that view's back button.
            if (ArenaBattleManager.getInstance().isCurrentUserDest()) {
                showNoDataView(getString(R.string.ko_game_record_no_record_msg));
            } else {
                String tipMsg = getString(R.string.ko_game_record_no_him_record_msg);
                if (noDataView == null) {
                    super.findNoDataView();
                }
                if (noDataView != null) {
                    noDataView.setVisibility(View.VISIBLE);
                    if (tipMsg != null) {
                        ((TextView) noDataView.findViewById(R.id.ko_no_data_tip_msg)).setText(tipMsg);
                    }
                    // another user's page has no back button in the empty view
                    ((Button) noDataView.findViewById(R.id.ko_no_data_back_bt)).setVisibility(View.INVISIBLE);
                }
            }
            // The outer empty layout is shown in both empty cases and hidden again once there is
            // data.
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            // A new adapter is built on every call; its constructor rewrites profile.gameList, so
            // the cached profile holds the filtered, sorted list after the first display.
            GameRecordAdapter adapter = new GameRecordAdapter(profile, this);
            gameListView.setAdapter(adapter);
        }
    }

    /**
     * The id text goes through the ko_account_id format resource rather than being shown raw.
     */
    private void bindUserInfo(String userIconUrl,
                              String userId,
                              String userLocation,
                              String userNickName) {
        userInfoView.initUserInfo(userIconUrl, userLocation, userNickName);
        userInfoView.setUserID(getString(R.string.ko_account_id, userId));
    }

    /**
     * Inner class, so it reads the activity's userId, handler and downloadEnabled directly. The
     * constructor turns the profile's entries into the displayed order.
     */
    final class GameRecordAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private UserRankProfile profile;

        public GameRecordAdapter(UserRankProfile profile, Context context) {
            this.profile = profile;
            // Entries whose gameId GameListManager does not know are dropped. Each kept entry gets
            // key 0 for playable or 1 for not playable, and the list is sorted ascending so
            // playable games come first.
            if (profile != null && profile.gameList != null) {
                ArrayList<UserRankProfile.GameRankEntry> active = new ArrayList<UserRankProfile.GameRankEntry>();
                for (UserRankProfile.GameRankEntry gameRankEntry : profile.gameList) {
                    LOGGER.d("GameRecordAdapter " + gameRankEntry.gameId);
                    Game game = GameListManager.getInstance().findGame(gameRankEntry.gameId);
                    if (gameRankEntry != null && game != null) {
                        int rank = 0;
                        // When loadAccount(userId) succeeds, only status 3 is unplayable.
                        // Otherwise a game is unplayable unless its status is 1, or 2 for a user
                        // who is not new. For example, status 2 with isNewUser false gives 0,
                        // status 2 for a new user gives 1, and status 4 gives 1.
                        if (UserAccountManager.getAccountDirectory().loadAccount(userId)) {
                            rank = game.getGameStatus() == 3 ? 1 : 0;
                        } else {
                            rank = game.getGameStatus() != 1
                                    && (game.getGameStatus() != 2 || game.isNewUser()) ? 1 : 0;
                        }
                        // A blacklisted game is always sorted as unplayable, whatever its status.
                        if (game.isInBlacklist()) {
                            rank = 1;
                        }
                        // Overwrites the entry's rank field with the 0/1 sort key; the same key
                        // decides nothing in getView, which recomputes visibility itself.
                        gameRankEntry.rank = rank;
                        active.add(gameRankEntry);
                    }
                }
                Collections.sort(active, new Comparator() {
                    @Override
                    public final int compare(Object lhs, Object rhs) {
                        UserRankProfile.GameRankEntry entry1 = (UserRankProfile.GameRankEntry) lhs;
                        UserRankProfile.GameRankEntry entry2 = (UserRankProfile.GameRankEntry) rhs;
                        // Ascending by key; Collections.sort is stable, so games keep their server
                        // order within each group.
                        return entry1.rank > entry2.rank ? 1 : (entry1.rank < entry2.rank? -1 : 0);
                    }
                });
                // Replaces the list on the same object the activity caches, so later redraws start
                // from the filtered list.
                this.profile.gameList = active;
            }
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            // Zero rows when there is no profile or list, which keeps the ListView empty rather
            // than failing.
            return profile != null && profile.gameList != null ? profile.gameList.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            return profile.gameList.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder2 holder;
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.item_game_record_list, parent, false);
                holder = new ViewHolder2(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder2) view.getTag();
            }
            final UserRankProfile.GameRankEntry item = (UserRankProfile.GameRankEntry) getItem(position);
            // Looks the game up again; the constructor has already dropped entries with unknown
            // ids.
            final Game game = GameListManager.getInstance().findGame(item.gameId);
            // Own-account branch: status 3 hides both buttons and shows the tip; any other status
            // shows a start button labelled as starting the game, plus share.
            if (UserAccountManager.getAccountDirectory().loadAccount(userId)) {
                if (game.getGameStatus() == 3) {
                    holder.startButton.setVisibility(View.GONE);
                    holder.shareButton.setVisibility(View.GONE);
                    holder.tipText.setVisibility(View.VISIBLE);
                } else {
                    holder.startButton.setText(getString(R.string.ko_user_home_start_game));
                    holder.startButton.setVisibility(View.VISIBLE);
                    holder.shareButton.setVisibility(View.VISIBLE);
                    holder.tipText.setVisibility(View.GONE);
                }
            } else {
                // Same unplayable condition as the constructor's sort key; playable rows get the
                // join-race label instead.
                if (game.getGameStatus() != 1 && (game.getGameStatus() != 2 || game.isNewUser())) {
                    holder.startButton.setVisibility(View.GONE);
                    holder.tipText.setVisibility(View.VISIBLE);
                } else {
                    holder.startButton.setText(getString(R.string.ko_home_bannnr_other_join_race_btn));
                    holder.startButton.setVisibility(View.VISIBLE);
                    holder.tipText.setVisibility(View.GONE);
                }
            }
           // A blacklisted game overrides the status rules and always shows only the tip.
           if (game.isInBlacklist()) {
                holder.shareButton.setVisibility(View.GONE);
                holder.startButton.setVisibility(View.GONE);
                holder.tipText.setVisibility(View.VISIBLE);
            }
            // Share is hidden in state 8 and on any page where loadAccount(userId) fails.
            if (Flags.State.isState8() || !UserAccountManager.getAccountDirectory().loadAccount(userId)) {
                holder.shareButton.setVisibility(View.GONE);
            }
            ImageUtils.getInstance().showImageAsBackground(item.iconA, holder.gameIcon);
            holder.gameNameText.setText(item.gameName);
            // The listener is re-set on every bind so a recycled row shares its current item, not
            // the one it showed before.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ShareLauncher.shareGameRecord(UserHomeActivity.this, "", "gameRecord", item);
                }
            });
            
            // Every slot is hidden first. Slots whose position carries a message are shown below.
            for (int i = 0; i < holder.msgViews.length; i++) {
                LOGGER.d("mGameRecordMsg set invisible:" + item.gameName + " :" + i);
                holder.msgViews[i].setVisibility(View.INVISIBLE); // 必须保持预留空间
            }
            // Each showList entry carries a 1-based slot index into the five message views; index
            // 0 or above 5 is ignored. For example, index 3 fills msgViews[2], and a later entry
            // with the same index overwrites the earlier one.
            for (int i = 0; i < item.showList.size(); i++) {
                String title = item.showList.get(i).key;
                String content = item.showList.get(i).value;
                int index = item.showList.get(i).index;
                if (index <= holder.msgViews.length && index > 0) {
                    holder.msgViews[index-1].setGameRecordMsg(
                            title,
                            content);
                    holder.msgViews[index-1].setVisibility(View.VISIBLE);
                }
            }
            final int gameId = item.gameId;
            // Checked against KoGameManager, the locally managed games, not the catalogue in
            // GameListManager.
            final Game game2 = KoGameManager.getInstance().getGameById(gameId);
            // For a game not installed locally and not of type 9, start opens the detail page with
            // the last flag true, passing a placeholder Game carrying only the id when none
            // exists. Installed games and type 9 go through the download flow instead.
            if (!(game2 != null && game2.getStatus() == Game.STATUS_INSTALLED) && item.gameType != 9) {
                holder.startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        boolean newGame = false;
                        Game game = KoGameManager.getInstance().getGameById(item.gameId);
                        if (game == null) {
                            game = new Game();
                            game.setID(item.gameId);
                            newGame = true;
                        }
                        GameDetailActivityS.openDetailWithFlags(UserHomeActivity.this,
                                game,
                                UserHomeActivity.class.getSimpleName(),
                                newGame,
                                true
                        );
                    }
                });
            } else {
                holder.startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Clicks within delayMillis of the previous accepted one are dropped.
                        if (downloadEnabled) {
                            downloadEnabled = false;
                            if (handler == null) {
                                handler = new MessageHandler(UserHomeActivity.this);
                            }
                            // The re-enable message is queued before the download starts, so the
                            // button recovers even if no callback arrives.
                            handler.sendEmptyMessageDelayed(handler.msgEnableDownload, handler.delayMillis);
                            DownLoadGameActivity.startDownload(UserHomeActivity.this, item.gameId,
                                    UserHomeActivity.this.getClass().getSimpleName(),
                                    new GameDownloader.ActionCallback() {
                                        @Override
                                        public final void onStart() {
                                            if (handler == null) {
                                                handler = new MessageHandler(UserHomeActivity.this);
                                            }
                                            // If onStop does not arrive within delayMillis after
                                            // onStart, msgDownloadTimeout shows the download
                                            // loading message.
                                            handler.sendEmptyMessageDelayed(handler.msgDownloadTimeout, handler.delayMillis);
                                        }

                                        @Override
                                        public final void onStop() {
                                            if (handler != null) {
                                                // Cancels the pending timeout, so a download that
                                                // stops within 500 ms never shows loading, then
                                                // hides any loading already shown.
                                                handler.removeMessages(handler.msgDownloadTimeout);
                                            }
                                            hideShankLoading();
                                        }
                                    });
                        }
                    }
                });
            }
            // The icon and the row background both use handleGameClick with the catalogue game
            // looked up above.
            holder.gameIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    holder.handleGameClick(game);
                }
            });
            holder.itemBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    holder.handleGameClick(game);
                }
            });
            return view;
        }

        /**
         * Caches one row's views; the five message slots map in order to game_record_msg_bg1 to
         * bg5.
         */
        final class ViewHolder2 {

            public View itemBg = null;

            public TextView gameNameText = null;

            public ImageView gameIcon = null;

            public GameRecordMsg[] msgViews = new GameRecordMsg[5];

            public TextView tipText = null;
            
            public Button startButton;
            public Button shareButton;

            public ViewHolder2(View itemView) {
                this.itemBg = itemView.findViewById(R.id.game_record_item_bg);
                this.gameNameText = (TextView) itemView.findViewById(R.id.game_record_game_name);
                this.gameIcon = (ImageView) itemView.findViewById(R.id.game_record_game_icon);
                this.msgViews[0] = (GameRecordMsg) itemView.findViewById(R.id.game_record_msg_bg1);
                this.msgViews[1] = (GameRecordMsg) itemView.findViewById(R.id.game_record_msg_bg2);
                this.msgViews[2] = (GameRecordMsg) itemView.findViewById(R.id.game_record_msg_bg3);
                this.msgViews[3] = (GameRecordMsg) itemView.findViewById(R.id.game_record_msg_bg4);
                this.msgViews[4] = (GameRecordMsg) itemView.findViewById(R.id.game_record_msg_bg5);
                this.startButton = (Button) itemView.findViewById(R.id.game_record_button_start);
                this.shareButton = (Button) itemView.findViewById(R.id.game_record_button_share);
                this.tipText = (TextView) itemView.findViewById(R.id.game_record_tv_tip);
            }

            /**
             * Uses the start button's visibility as the playability result already worked out in
             * getView. When it is GONE, a toast names the reason: status 2 offline, 3 stopped,
             * anything else a generic cannot-run message. Otherwise the detail page opens with the
             * last flag false, and newGame is true only when KoGameManager has no game for that
             * id.
             */
            public final void handleGameClick(Game game) {
                boolean newGame = true;
                if (startButton.getVisibility() == View.GONE) {
                    int gameStatus = game.getGameStatus();
                    ToastUtils.showToast(UserHomeActivity.this,
                            gameStatus == 2
                            ? getString(R.string.ko_game_is_offline, game.getName())
                            : gameStatus == 3
                            ? getString(R.string.ko_game_is_stop, game.getName())
                            : getString(R.string.ko_game_cannot_run_tip, game.getName()));
                } else {
                    Game game2 = KoGameManager.getInstance().getGameById(game.getID());
                    if (game2 == null) {
                        game2 = new Game();
                        game2.setID(game.getID());
                    } else {
                        newGame = false;
                    }
                    GameDetailActivityS.openDetailWithFlags(UserHomeActivity.this,
                            game2,
                            UserHomeActivity.class.getSimpleName(),
                            newGame,
                            false
                    );
                }
            }
        }
    }

    /**
     * Runs delayed work for the screen. The no-argument Handler binds to the Looper of the
     * constructing thread, and it is only built in onResume and click callbacks. One delayMillis
     * of 500 serves both the re-enable and the download-timeout messages.
     */
    static final class MessageHandler extends Handler {

        public int msgDownloadTimeout = 1;
        public int msgEnableDownload = 2;
        public int msgRefresh = 3;
        public long delayMillis = 500;

        private WeakReference<UserHomeActivity> activityRef = null;

        public MessageHandler(UserHomeActivity activity) {
            activityRef = new WeakReference<UserHomeActivity>(activity);
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == msgDownloadTimeout) {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().showShankLoading(
                            false,
                            activityRef.get().getString(R.string.ko_game_record_download_msg)
                    );
                }
            } else if (message.what == msgRefresh) {
                // Skipped when the activity is finishing, so no request starts for a closing
                // screen.
                if (activityRef != null && activityRef.get() != null &&
                        !activityRef.get().isFinishing()) {
                    // Reuses the listener registered on the first resume; the result arrives in
                    // RecordLoadCallback and redraws the screen.
                    ArenaBattleManager.getInstance().requestBattleGains(activityRef.get());
                }
            } else if (message.what == msgEnableDownload) {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().downloadEnabled = true;
                }
            }
        }
    }

    private boolean isLoggedInUser() {
        return userId == UserAccountManager.getAccountDirectory().getLoginUserId();
    }

    /**
     * Redraws only from cached data; before the first result arrives it does nothing.
     */
    private void refreshProfile() {
        if (profile != null) {
            showProfile(profile);
        }
    }

    @Override
    public final void onNetworkStateChanged(boolean isConnected) {
        super.onNetworkStateChanged(isConnected);
        if (!isConnected) {
            noNetworkDialog.show(this);
        } else {
            noNetworkDialog.dismiss();
        }
    }

    /**
     * Tears down in order: removes the bag listener, drops every queued handler message so no
     * refresh or timeout fires afterwards, then clears the manager's static instance and listener
     * and removes its game-status listener before the base class closes the screen.
     */
    @Override
    public final void closeActivity() {
        if (bagListener != null) {
            BagManager.getInstance().removeListener(bagListener);
            bagListener = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ArenaBattleManager battleManager = ArenaBattleManager.getInstance();
        ArenaBattleManager.instance = null;
        if (battleManager.listener != null) {
            battleManager.listener = null;
        }
        if (battleManager.gameListener != null) {
            KoGameManager.getInstance().removeGameStatusListener(battleManager.gameListener);
        }
        super.closeActivity();
    }

    /**
     * Depends on userId already being set, since both the list title and the right button depend
     * on it; onCreate reads the extra first.
     */
    @Override
    protected final void initActionBar() {
        //返回键
        noDataLayout = findViewById(R.id.no_data_layout);
        // The back button lives inside the empty-state layout and is also the one showProfile
        // hides for other users.
        Button backBtn = (Button)noDataLayout.findViewById(R.id.ko_no_data_back_bt);
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.ko_actionbar);
        actionBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        actionBar.setActionBarTitle(getString(R.string.ko_my_account_user_home_title));
        
        TextView listName = (TextView) findViewById(R.id.game_record_list_name);
        Button gotoRecord = (Button)findViewById(R.id.game_record_btn_to_record);
        actionBar.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SettingActivity.clearInputMethodViews(UserHomeActivity.this);
            }
        });
        // Only one's own page gets the "my games" title, the link to the race record list and the
        // visible right-hand settings button.
        if (userId == UserAccountManager.getAccountDirectory().getLoginUserId()) {
            listName.setText(getString(R.string.ko_my_game));
            gotoRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    RaceRecordListActivity.launch(UserHomeActivity.this, 0, "UserHomeAct");
                }
            });
            actionBar.setRigthtBtnVisibility(true);
            actionBar.setRightBtImage2(R.drawable.home_user_setup_btn_selector);
        } else {
            listName.setText(getString(R.string.ko_him_game));
            gotoRecord.setVisibility(View.GONE);
        }
        findViewById(R.id.ko_actionbar).setBackgroundColor(getResources().getColor(R.color.transparent));

        userInfoView = (UserInfoView) findViewById(R.id.game_record_user_info);
        userInfoView.setBackViewVisible(View.GONE);
        userInfoView.setRightViewSettingVisible(View.GONE);
        userInfoView.setRightViewBBSVisible(View.GONE);
        userInfoView.setQQMoneyBgVisible(View.GONE);
        userInfoView.setUserIDSettingVisible(View.GONE);
        userInfoView.setUserLevel2Visible(View.GONE);
        userInfoView.setUserPocketVisible(View.GONE);
        userInfoView.setUserIDVisible(View.VISIBLE);
        userInfoView.setUserLevelInfoVisible(View.VISIBLE);
        userInfoView.setRightViewSettingVisible(View.GONE);

        gameListView = (ListView) findViewById(R.id.game_record_game_list);

        //返回键监听
        actionBar.setBackButtonListener(true, this);

        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Returns request code 4369's value as the result code before closing.
                    setResult(4369, getIntent());
                    closeActivity();
                }
            });
        }

        raceLayout = (RelativeLayout) this.findViewById(R.id.game_record_lyt_race);
        myRaceText = (TextView) this.findViewById(R.id.game_record_tv_my_race);
        myRankText = (TextView) this.findViewById(R.id.game_record_tv_my_rank);
        rankDateText = (TextView) this.findViewById(R.id.game_record_tv_rank_date);
        rankDetailText = (TextView) this.findViewById(R.id.game_record_tv_rank_detail);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The footer is added once here, before showProfile ever sets an adapter.
        View footerView =
                inflater.inflate(R.layout.ko_listview_footer_view, gameListView, false);
        gameListView.addFooterView(footerView);
        // The race label follows ArenaBattleManager's current-user check rather than comparing
        // userId.
        if (!ArenaBattleManager.getInstance().isCurrentUserDest()) {
            myRaceText.setText(R.string.ko_him_game_match);
        } else {
            myRaceText.setText(R.string.ko_my_game_match);
        }
    }

    /**
     * Back uses the same teardown as the empty-view back button.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * userId must be read from the intent before isLoggedInUser and initActionBar, since both use
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_record);
        userInfoChangeListener = new UserInfoChangeListener(this);
        userId = getIntent().getIntExtra("user_id", 0);
        initiallySelf = isLoggedInUser();
        LOGGER.d("requestUserID = "+userId);
        initActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen opened for the logged-in user follows account changes: if another account is
        // now logged in, it switches to that id and forces a full reload, and the header is
        // rebound from the account on every resume.
        if (initiallySelf) {
            if (!isLoggedInUser()) {
                userId = UserAccountManager.getAccountDirectory().getLoginUserId();
                firstResume = true;
            }
            bindUserInfo(
                    UserAccountManager.getAccountDirectory().getLoginUserHeardUrl(),
                    "" + UserAccountManager.getAccountDirectory().getLoginUserId(),
                    UserAccountManager.getAccountDirectory().getLoginUserLocation(),
                    UserAccountManager.getAccountDirectory().getLoginUserNickName());
        }
        // hasExternalGame comes from the base class; when false, the cached profile is redrawn at
        // once without waiting for the network.
        if (!hasExternalGame) {
            refreshProfile();
        }
        // Later resumes, such as returning from a detail page, request fresh battle gains 2000 ms
        // later through msgRefresh instead of reloading immediately.
        if (!firstResume) {
            if (handler == null) {
                handler = new MessageHandler(this);
            }
            handler.sendEmptyMessageDelayed(handler.msgRefresh, 2000);
        } else {
            showShankLoading(false, "");
            // The listener is registered for userId before the request is issued, so the result
            // has a receiver.
            ArenaBattleManager.getInstance().startListening(new RecordLoadCallback(this), userId);
            ArenaBattleManager.getInstance().requestBattleGains(this);
            UserGameInfoManager.requestUserGameInfo(this, new UserGameInfoCallback(this), 0, 0, userId);
        }
        // Cleared after either branch, so only a resume following an account switch repeats the
        // full load.
        firstResume = false;
    }
}
