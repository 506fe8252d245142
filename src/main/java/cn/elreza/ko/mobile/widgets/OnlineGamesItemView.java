/*
 * Renders one row of an online games list and keeps its button in step with the game's download,
 * install and launch state. setGame stores the Game and runs initData, which fills the text and
 * icon and then calls updateStatusButton and updateGameStatus. Both read the shared mGame, so
 * setGame must come before any click or status event. While the row is attached, a listener
 * registered with KoGameManager sends status events for this game's ID back into these methods.
 * Download progress is drawn on a 0–90 scale; from 90, a background thread and a handler advance
 * the bar by 2 each second until 98.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.game.PluginLoader;
import cn.elreza.ko.download.vo.DownloadInfo;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.StoragePathManager;
import cn.elreza.ko.mobile.activity.GameDetailActivityS;
import cn.elreza.ko.mobile.activity.HomeActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.launch.GameLauncher;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.widgets.HomeDownloadButton;

import java.lang.ref.WeakReference;

/**
 * List item showing an online game together with its download / install / launch state.
 */
public class OnlineGamesItemView extends RelativeLayout implements View.OnClickListener {
    private static final Logger LOG = Logger.getLogger(OnlineGamesItemView.class);
    private HomeDownloadButton mStatusBtn;
    /**
     * Written on the UI thread and polled by RefreshProgressThread on its own thread, hence
     * volatile. It is true only while the bar is being advanced past 90.
     */
    private volatile boolean mNeedRefreshProgress = false;
    /**
     * Set only when the inflating context is a KoCoreBaseActivity, and null for any other Context.
     * It is held weakly so the row does not keep the activity alive.
     */
    private WeakReference<KoCoreBaseActivity> mRef;
    private ImageView mIconIv;
    private ImageView mNewGameIv;
    private ImageView mUpdateTipsIv;
    private TextView mNameTv;
    private TextView mIntroTv;
    private TextView mPlayersTv;
    private TextView mSpeedTv;
    /**
     * The game this row shows. Every status method reads and updates it, so it must be set through
     * setGame first.
     */
    private Game mGame;
    /**
     * Created on first attach, which runs on the UI thread, so its messages are handled there.
     * RefreshProgressThread posts to it.
     */
    private Handler mHandler;
    /**
     * Readable size text, computed in initData before updateStatusButton shows it in the NORMAL,
     * PROGRESS and PAUSED states.
     */
    private String mGameFileSize;
    /**
     * Kept in a field so the same instance can be removed on detach.
     */
    private OnGameStatusChangeListener mGameStatusListener;

    public OnlineGamesItemView(Context context) {
        super(context);
        initView(context);

    }

    public OnlineGamesItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public OnlineGamesItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    /**
     * Fills the row from mGame. mGameFileSize is set first because updateStatusButton reads it.
     * When KoGameManager holds a record for the same ID, that record is used for the extra state
     * checks; otherwise mGame itself is used.
     */
    private void initData() {
        mGameFileSize = FileSystemBasicUtils.getHumanReadableSize(mGame.getFileSize(), false);
        ImageUtils.getInstance().showImage(mIconIv, mGame.getIconUrl(), R.drawable.ko_game_default_ico);
        mNameTv.setText(mGame.getName());
        mIntroTv.setText(mGame.getGameSlogan());
        // Hidden by default. It shows again only when an installed version code differs from the
        // manager's record.
        mUpdateTipsIv.setVisibility(View.GONE);
        updateStatusButton(mGame.getStatus());
        Game game = KoGameManager.getInstance().getGameById(mGame.getID());
        if (game != null) {
            updateGameStatus(game);
        }else {
            updateGameStatus(mGame);
        }
    }

    /**
     * Inflates the layout into this view and wires the clicks. The status button acts on the game,
     * while the icon, the name and the root layout all open the detail page; onClick tells them
     * apart by view ID.
     */
    private void initView(Context context) {
        if (context instanceof KoCoreBaseActivity) {
            mRef = new WeakReference<KoCoreBaseActivity>((KoCoreBaseActivity) context);
        }
        LayoutInflater.from(context).inflate(R.layout.online_games_item_view, this);
        View view = findViewById(R.id.online_games_list_item_root_lyt);
        mIconIv = (ImageView) findViewById(R.id.online_games_item_iv_icon);
        mNameTv = (TextView) findViewById(R.id.online_games_item_tv_name);
        mNewGameIv = (ImageView) findViewById(R.id.online_games_item_iv_tips);
        mIntroTv = (TextView) findViewById(R.id.online_games_item_tv_intro);
        mPlayersTv = (TextView) findViewById(R.id.online_games_item_tv_players);
        mSpeedTv = (TextView) findViewById(R.id.online_games_item_tv_speed);
        mUpdateTipsIv = (ImageView) findViewById(R.id.online_games_item_iv_update_tips);
        mStatusBtn = (HomeDownloadButton) findViewById(R.id.online_games_item_btn_status);
        // getDimension returns pixels, so the unit must be COMPLEX_UNIT_PX to avoid scaling the
        // size twice.
        mStatusBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ko_font_36px));
        mStatusBtn.setTextBold(true);
        mStatusBtn.setOnClickListener(this);
        mIconIv.setOnClickListener(this);
        mNameTv.setOnClickListener(this);
        view.setOnClickListener(this);
    }

    /**
     * Draws progress on the button and, unless speed is -1, the speed text. Callers pass -1 when
     * there is no speed to show, as in the handler's timed steps and the finish at 100.
     */
    private void updateDownloadProgress(int progress, long speed) {
        if (speed != -1) {
            mSpeedTv.setVisibility(View.VISIBLE);
            mSpeedTv.setVisibility(View.VISIBLE);
            mSpeedTv.setText(FileSystemUtils.getHumanReadableSize(speed, false) + "/S");
        }
        mStatusBtn.setProgress(progress);
        // Download part ends at 90%; the rest is faked while installing
        if (progress == 90) {
            mNeedRefreshProgress = true;
            // Only the exact value 90 starts the thread. Through the handler it calls back here
            // with 92, 94, 96 and then 98; 98 clears the flag, so the thread's loop ends after its
            // current sleep.
            new Thread(new RefreshProgressThread()).start();
            // Status 6 switches the button to INSTALLING.
            updateStatusButton(6);
            mSpeedTv.setVisibility(View.GONE);
        }
        if (progress == 98) {
            mNeedRefreshProgress = false;
        }
        // Status 4 events arrive here with 100, which shows the new-game badge.
        if (progress == 100) {
            mNewGameIv.setVisibility(View.VISIBLE);
            mNeedRefreshProgress = false;
        }
    }

    /**
     * Applies extra state from game, usually the manager's copy. A status-4 game of any type but 9
     * that has not been launched from this row gets the badge, plus UPDATE when its version code
     * differs from the manager's and START otherwise. For status 1 it also restores the current
     * progress from the manager's DownloadInfo.
     */
    private void updateGameStatus(Game game) {
        if (game.getType() != 9 && game.getStatus() == 4 && !game.hasLauncher) {
            mNewGameIv.setVisibility(VISIBLE);
            Game latestGame = KoGameManager.getInstance().getGameById(mGame.getID());
            if (latestGame != null && mGame.getVersionCode() != latestGame.getVersionCode()) {
                mUpdateTipsIv.setVisibility(VISIBLE);
                mStatusBtn.updateButtonDescribe(HomeDownloadButton.DState.UPDATE, getResources().getString(R.string.ko_game_update_tips, FileSystemBasicUtils.getHumanReadableSize(mGame.getFileSize(), false)));
            }else {
                mUpdateTipsIv.setVisibility(GONE);
                mStatusBtn.updateButtonDescribe(HomeDownloadButton.DState.START, "");
            }
            mStatusBtn.setTextColor(Color.WHITE);
        } else {
            mNewGameIv.setVisibility(GONE);
        }
        if (game.getStatus() == 1) {
            DownloadInfo status = KoGameManager.getInstance().getGameStatusById(mGame.getID());
            if (status != null) {
                // Maps bytes onto the 0–90 download scale; for example, 30 of 60 bytes gives 45.
                float p = status.finished * 90f / status.length;
                int progress = (int) p;
                updateDownloadProgress(progress, status.downloadSpeed);
            }
        }
    }

    /**
     * Stores status into mGame, then picks the button state. -1 and any unlisted value show NORMAL
     * with the size; 0 shows WAITING; 2 and 6 show INSTALLING; 1 shows PROGRESS; 7 shows PAUSED
     * with the last progress; 4 shows START or UPDATE. onClick switches on the stored status, so
     * this store decides what the next tap does.
     */
    private void updateStatusButton(int status) {
        if (mGame.getStatus() != status) {
            mGame.setStatus(status);
        }
        switch (status) {
            case -1:
                mStatusBtn.updateButtonDescribe(HomeDownloadButton.DState.NORMAL, mGameFileSize);
                mStatusBtn.setTextColor(Color.WHITE);
                mNewGameIv.setVisibility(GONE);
                break;
            case 0:
                mStatusBtn.updateButtonDescribe(HomeDownloadButton.DState.WAITING, "");
                mStatusBtn.setTextColor(Color.WHITE);
                mNewGameIv.setVisibility(GONE);
                break;
            case 2:
            case 6:
                mStatusBtn.updateButtonDescribe(HomeDownloadButton.DState.INSTALLING, "安装中");
                mStatusBtn.setTextColor(Color.WHITE);
                mNewGameIv.setVisibility(GONE);
                break;
            case 4:
                mStatusBtn.setTextColor(Color.WHITE);
                Game game = KoGameManager.getInstance().getGameById(mGame.getID());
                // A version code that differs from the manager's record shows the tips icon and
                // the UPDATE text with the file size.
                if (game != null && mGame.getVersionCode() != game.getVersionCode()) {
                    mUpdateTipsIv.setVisibility(VISIBLE);
                    mStatusBtn.updateButtonDescribe(HomeDownloadButton.DState.UPDATE, getResources().getString(R.string.ko_game_update_tips, FileSystemBasicUtils.getHumanReadableSize(mGame.getFileSize(), false)));
                } else {
                    mUpdateTipsIv.setVisibility(GONE);
                    mStatusBtn.updateButtonDescribe(HomeDownloadButton.DState.START, "");
                }
                break;
            case 1:
                mStatusBtn.updateButtonDescribe(HomeDownloadButton.DState.PROGRESS, mGameFileSize);
                mStatusBtn.setTextColor(Color.WHITE);
                mNewGameIv.setVisibility(GONE);
                break;
            case 7:
                DownloadInfo downloadInfo = KoGameManager.getInstance().getGameStatusById(mGame.getID());
                if (downloadInfo != null) {
                    float p = downloadInfo.finished * 90f / downloadInfo.length;
                    int progress = (int) p;
                    mStatusBtn.setProgress(progress);
                }
                mStatusBtn.updateButtonDescribe(HomeDownloadButton.DState.PAUSED, mGameFileSize);
                mStatusBtn.setTextColor(Color.WHITE);
                // Clears the speed text, since nothing is being transferred while paused.
                mSpeedTv.setText("");
                mNewGameIv.setVisibility(GONE);
                break;
            default:
                mStatusBtn.updateButtonDescribe(HomeDownloadButton.DState.NORMAL, mGameFileSize);
                mStatusBtn.setTextColor(Color.WHITE);
                mNewGameIv.setVisibility(GONE);
                break;
        }
    }

    /**
     * Registers for status events on every attach; onDetachedFromWindow removes the same listener,
     * so a recycled row stops getting events while off screen. The handler and listener are made
     * once and reused across attaches.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mHandler == null) {
            mHandler = new RefreshProgressHandler(this);

        }
        if (mGameStatusListener == null) {
            mGameStatusListener = new OnGameStatusChangeListener(this);
        }
        KoGameManager.getInstance().addGameStatusListener(mGameStatusListener);

    }

    /**
     * The status button acts on the stored status. 1 pauses, 7 resumes, 4 either updates or
     * launches, and -1 starts a download or a copy from bundled assets. Pause and resume redraw
     * the button at once rather than waiting for an event.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.online_games_item_btn_status) {
            switch (mGame.getStatus()) {
                case 1:
                    KoGameManager.getInstance().pauseDownloadGame(mGame.getID());
                    updateStatusButton(7);
                    break;
                case 7:
                    KoGameManager.getInstance().resumeDownloadGame(mGame.getID());
                    updateStatusButton(1);
                    break;
                case 4:
                    // Without a live activity, a tap on an installed game does nothing.
                    if (mRef == null || mRef.get() == null) {
                        return;
                    } else if (KoGameManager.getInstance().checkGameUpdate(mRef.get(), mGame)) {
                        String path = StoragePathManager.getInstance(getContext()).getRomsPath(getContext(), mGame.getType());
                        mGame.setFilePath(path);
                        KoGameManager.getInstance().updateGame(mGame);
                        if (AbstractGameFragment.isDownloadAllowed(mRef.get())) {
                            AbstractGameFragment.startGame(mRef.get(), mGame);
                        }
                    } else {
                        GameLauncher.startGame(mRef.get(), mGame, "onlineGames", 0);
                        // Marks the game as launched, so updateGameStatus no longer shows the
                        // new-game badge for it.
                        mGame.hasLauncher = true;
                        mNewGameIv.setVisibility(GONE);
                    }
                    break;
                case -1:
                    String path = StoragePathManager.getInstance(getContext()).getRomsPath(getContext(), mGame.getType());
                    mGame.setFilePath(path);
                    // A game the plugin loader has as an asset is enqueued for copying and shown
                    // as status 6, installing, instead of being downloaded.
                    if (PluginLoader.getInstance().hasAsset(mRef.get(), mGame.getID())) {
                        PluginLoader.getInstance().enqueue(mRef.get(), mGame.getID(), mGame.getGameDownloadSaveFilePath(), new HomeActivity.CopyAssetGameCallback(mRef.get()));
                        updateStatusButton(6);
                    } else {
                        KoGameManager.getInstance().downloadGame(mGame, "onlineGames");
                        if (AbstractGameFragment.isDownloadAllowed(mRef.get())) {
                            AbstractGameFragment.startGame(mRef.get(), mGame);
                        }

                    }
                    break;
                default:
                    break;
            }
        }
        // A separate if rather than an else: the status button ID never matches these IDs, so only
        // one block runs per click.
        if (v.getId() == R.id.online_games_item_iv_icon
                || v.getId() == R.id.online_games_item_tv_name
                || v.getId() == R.id.online_games_list_item_root_lyt) {
            if (mRef != null && mRef.get() != null) {
                GameDetailActivityS.openDetail(mRef.get(), mGame, "onlineGames");
            }
        }
    }

    /**
     * Unregisters before the super call so status events for this game stop reaching the view
     * while it is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mGameStatusListener != null) {
            KoGameManager.getInstance().removeGameStatusListener(mGameStatusListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Clears the speed text, the badge and the icon, and sets the player count. It leaves mGame
     * and the status button untouched.
     */
    public void resetViewData(String onLineNum) {
        mSpeedTv.setVisibility(GONE);
        mNewGameIv.setVisibility(GONE);
        mIconIv.setImageResource(R.drawable.ko_game_default_ico);
        updateOnlinePlayers(onLineNum);

    }

    /**
     * A null game is ignored and the previous one stays. Type 9 games are forced to status 4
     * before initData, so they show START or UPDATE.
     */
    public void setGame(Game game) {
        if (null != game) {
            this.mGame = game;
            if (this.mGame.getType() == 9) {
                this.mGame.setStatus(4);
            }
            initData();
        }
    }

    /**
     * onLineNum is inserted into the HTML markup as given, in a coloured font ahead of fixed text.
     */
    public void updateOnlinePlayers(String onLineNum) {
        mPlayersTv.setText(Html.fromHtml("<font color='#ffe37c'>" + onLineNum + "人</font>正在玩"));
    }

    /**
     * Handles messages on the looper of the thread that created it. It holds the view weakly so
     * queued messages do not keep a detached row alive. Message 1 adds 2 to the button's current
     * progress and passes -1 as speed, leaving the speed text unchanged.
     */
    private static class RefreshProgressHandler extends Handler {
        private WeakReference<OnlineGamesItemView> mRef;

        private RefreshProgressHandler(OnlineGamesItemView itemView) {
            mRef = new WeakReference<OnlineGamesItemView>(itemView);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mRef != null && mRef.get() != null) {
                        int progress = mRef.get().mStatusBtn.getProgress();
                        mRef.get().updateDownloadProgress(progress + 2, -1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts message 1 once a second while mNeedRefreshProgress is true. It only reads the flag,
     * which updateDownloadProgress clears at 98 or 100, and it is started only from
     * updateDownloadProgress at progress 90.
     */
    private class RefreshProgressThread implements Runnable {

        @Override
        public void run() {
            while (mNeedRefreshProgress) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the view weakly so the manager's registration does not keep the row alive. Most
     * callbacks map their event to a status code and pass it to onStatusChangedEvent, which
     * ignores events for other game IDs.
     */
    private static class OnGameStatusChangeListener implements KoGameManager.GameStatusListener {
        private WeakReference<OnlineGamesItemView> mRef;

        public OnGameStatusChangeListener(OnlineGamesItemView itemView) {
            mRef = new WeakReference<OnlineGamesItemView>(itemView);
        }

        /**
         * After the button is redrawn, status 1 also draws progress and speed, and status 4 draws
         * progress 100 with no speed.
         */
        private void onStatusChangedEvent(int gameId, int status, float progress, long speed) {
            if (mRef != null && mRef.get() != null && mRef.get().mGame != null) {
                if (mRef.get().mGame.getID() == gameId) {
                    mRef.get().updateStatusButton(status);
                    if (status == 1) {
                        mRef.get().updateDownloadProgress((int) progress, speed);
                    } else if (status == 4) {
                        mRef.get().updateDownloadProgress(100, -1);
                    }
                }
            }
        }

        @Override
        public void onGameDeleted(Game game) {
            onStatusChangedEvent(game.getID(), -1, 0, 0);
        }

        @Override
        public void onAddDownloadGameSuccess(Game game) {
            onStatusChangedEvent(game.getID(), 0, 0, 0);
        }

        @Override
        public void onAddDownloadGameFailed(Game game, int errorCode, String message) {
            onStatusChangedEvent(game.getID(), -1, 0, 0);
        }

        @Override
        public void onGameDownloadWaiting(Game game) {

            onStatusChangedEvent(game.getID(), 0, 0, 0);
        }

        @Override
        public void onGameDownloadStatusChanged(Game game, DownloadInfo downloadInfo) {
            // Uses the same 0–90 scale as updateGameStatus.
            float progress = downloadInfo.finished * 90f / downloadInfo.length;
            onStatusChangedEvent(game.getID(), 1, progress, downloadInfo.downloadSpeed);
        }

        @Override
        public void onGameDownloadFinished(Game game) {
        }

        @Override
        public void onGameDownloadFailed(Game game, int errorCode, String message) {
            onStatusChangedEvent(game.getID(), -1, 0, 0);
        }

        @Override
        public void onGameDownloadPaused(Game game, DownloadInfo downloadInfo) {
            float progress = downloadInfo.finished * 90f / downloadInfo.length;
            onStatusChangedEvent(game.getID(), 7, progress, downloadInfo.finished);
        }

        @Override
        public void onGameDownloadCanceled(Game game) {

            onStatusChangedEvent(game.getID(), -1, 0, 0);
        }

        @Override
        public void onZipStatusChanged(int gameID, int status, long total, long progress, String message) {
        }

        @Override
        public void onGameInstallFailed(Game game, int errorCode, String message) {
            onStatusChangedEvent(game.getID(), -1, 0, 0);
        }

        @Override
        public void onGameInstallSuccess(Game game) {
            // The file size passed as speed is unused, since status 4 draws progress 100 with -1.
            onStatusChangedEvent(game.getID(), 4, 0, game.getFileSize());
        }

        @Override
        public void onGameUninstalled(Game game) {
            onStatusChangedEvent(game.getID(), -1, 0, 0);
        }
    }
}
