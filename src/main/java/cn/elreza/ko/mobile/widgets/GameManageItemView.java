/*
 * Shows one game in a game-management list and keeps the row in step with download and install
 * events. A caller hands in the game with setGame, after setOnlineGame if an update check is
 * wanted. setGame fills the views and picks the button text and progress state from the game's
 * status code. While attached to a window, the row registers a KoGameManager listener whose
 * callbacks, filtered by game ID, feed updateStatusButton and updateDownloadProgress. A download
 * takes the bar from 0 to 90; from 90 a background thread posts ticks through a main-thread
 * Handler that step it to 98 and then 100.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.api.GameListManager;
import cn.elreza.ko.entry.GameList;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.DownloadInfo;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.StoragePathManager;
import cn.elreza.ko.mobile.activity.GameDetailActivityS;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.tv.launch.GameLauncher;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 * Acts as the click listener for its own root layout, icon, name, delete and status views, and
 * onClick dispatches on the view ID.
 */
public class GameManageItemView extends RelativeLayout implements View.OnClickListener {

    private static final Logger LOG = Logger.getLogger(GameManageItemView.class);

    /**
     * Weak reference to the hosting activity, so the row does not keep it alive; it is replaced on
     * each setGame call. The detail, tip and delete paths skip their work when it is null or
     * cleared.
     */
    private WeakReference<KoCoreBaseActivity> mRef;

    private ImageView mIconIv, mUpdateTipsIv, mNewGameIv;
    private TextView mNameTv, mSizeTv, mSloganTv, mGameCanNotPlayTipTv;
    private ProgressBar mProgressBar;
    private ImageButton mDeleteBtn;
    private Button mStatusBtn;
    /**
     * Keeps RefreshProgressThread looping; volatile because it is written on the main thread and
     * read by that worker. It is set at progress 90 and cleared at 98, on completion, for
     * installed games in initData, and by resetViewData.
     */
    private volatile boolean mNeedRefreshProgress = false;
    /**
     * Bumped by resetViewData. Each RefreshProgressThread captures the value when created and
     * stops, without posting its final message, once the value differs, so a recycled row is not
     * driven by an earlier game's thread.
     */
    private volatile int mRefreshGeneration = 0;

    private Game mGame;
    private GameList.GameListItem mOnlineGame;
    /**
     * Human-readable total size of mGame, computed once in initData and used as the right-hand
     * side of the "done/total" size text.
     */
    private String mGameFileSize;

    private Handler mHandler;

    /**
     * Arena-side entry for the same game ID, looked up in initData. updateStatusButton
     * dereferences it for statuses 4 and 7, so initData must run before those cases are reached.
     */
    private Game mArenaGame;

    public GameManageItemView(Context context) {
        super(context);
        initView(context);
    }

    public GameManageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GameManageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Fills the row from mGame, sets the button text first and then lets the switch set the bar;
     * it reads mOnlineGame as it stands at call time.
     */
    private void initData() {
        mGame.toString();
        mArenaGame = GameListManager.getInstance().findGame(this.mGame.getID());
        mUpdateTipsIv.setVisibility(GONE);
        mGameFileSize = FileSystemBasicUtils.getHumanReadableSize(mGame.getFileSize(), false);
        ImageUtils.getInstance().showImage(mGame.getIconUrl(), mIconIv);
        mNameTv.setText(mGame.getName());
        mSloganTv.setText(mGame.getGameSlogan());
        updateStatusButton(mGame.getStatus());

        switch (mGame.getStatus()) {
            case 1:
                // Downloading: the bar shows the finished share scaled to 90, e.g. 30 MB of 120 MB
                // gives (int)(30*90/120) = 22.
                DownloadInfo downloadInfo = KoGameManager.getInstance().getGameStatusById(mGame.getID());
                if (downloadInfo != null) {
                    int percent = (int) (downloadInfo.finished * 90.0f / downloadInfo.length);
                    updateDownloadProgress(percent, downloadInfo.downloadSpeed);
                }
                break;
            case 2:
            // Statuses 2 and 6 both start at 90, which makes updateDownloadProgress start the
            // timed install animation and set the button to the installing text.
            case 6:
                updateDownloadProgress(90, mGame.getFileSize());
                break;
            case 4:
                // Installed: stop any refresh loop and hide the bar.
                mNeedRefreshProgress = false;
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(GONE);
                // The new-game marker appears only for a game not yet launched from this row and
                // only when the game is playable, i.e. the status button is visible.
                if (!mGame.hasLauncher && mStatusBtn.getVisibility() == VISIBLE) {
                    mNewGameIv.setVisibility(VISIBLE);
                }
                if (mOnlineGame != null) {
                    final Game onlineGame = mOnlineGame.toGame();
                    final Game localGame = KoGameManager.getInstance().getGameById(mGame.getID());
                    // An update tip shows when the online and local version codes differ and the
                    // game is playable; localGame comes from KoGameManager's record, not from
                    // mGame.
                    if (onlineGame.getVersionCode() != localGame.getVersionCode() && mStatusBtn.getVisibility() == VISIBLE) {
                        mUpdateTipsIv.setVisibility(VISIBLE);
                    } else {
                        mUpdateTipsIv.setVisibility(GONE);
                    }
                }
                break;
            default:
                // Any other status, such as waiting or paused, shows the last known download share
                // and finished byte count if the manager has a record.
                DownloadInfo downloadInfo2 = KoGameManager.getInstance().getGameStatusById(mGame.getID());
                if (downloadInfo2 != null) {
                    int percent = (int) (downloadInfo2.finished * 90.0f / downloadInfo2.length);
                    updateDownloadProgress(percent, downloadInfo2.finished);
                }
                break;
        }
    }

    /**
     * Inflates the row layout into this view and routes clicks on the root, icon, name, delete and
     * status views to onClick; each constructor calls this, so the views exist before setGame.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.game_manage_item_view, this);
        mIconIv = (ImageView) findViewById(R.id.game_manage_item_iv_icon);
        mNameTv = (TextView) findViewById(R.id.game_manage_item_tv_name);
        mNewGameIv = (ImageView) findViewById(R.id.game_manage_item_iv_tips);
        mSloganTv = (TextView) findViewById(R.id.game_manage_item_tv_intro);
        mProgressBar = (ProgressBar) findViewById(R.id.game_manage_item_pb);
        mSizeTv = (TextView) findViewById(R.id.game_manage_item_tv_size);
        mDeleteBtn = (ImageButton) findViewById(R.id.game_manage_item_btn_delete);
        mStatusBtn = (Button) findViewById(R.id.game_manage_item_btn_status);
        mUpdateTipsIv = (ImageView) findViewById(R.id.game_manage_item_iv_update_tips);
        mGameCanNotPlayTipTv = (TextView) findViewById(R.id.game_manage_item_can_not_play_tip);
        findViewById(R.id.game_manage_item_root_lty).setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mStatusBtn.setOnClickListener(this);
        mIconIv.setOnClickListener(this);
        mNameTv.setOnClickListener(this);
    }

    /**
     * Sets the bar to p and, unless s is -1, sets the size text to s over the total. Values 90, 98
     * and 100 or more also drive the install animation: each tick passes the bar's own value plus
     * 2, so the bar walks 90, 92, 94, 96, 98.
     */
    private void updateDownloadProgress(int p, long s) {
        if (s != -1) {
            // Above 1 MiB the shared formatter is used; smaller values print in MB with one
            // decimal, e.g. s = 524288 gives "0.5M/" followed by the total.
            if (s > 1024 * 1024) {
                mSizeTv.setText(FileSystemBasicUtils.getHumanReadableSize(s, false) + "/" + mGameFileSize);
            } else {
                DecimalFormat df = new DecimalFormat("0.0");
                mSizeTv.setText(df.format((float) s / (float) (1024 * 1024)) + "M/" + mGameFileSize);
            }
        }

        mProgressBar.setVisibility(VISIBLE);
        mProgressBar.setProgress(p);

        //开始解压
        if (p == 90) {
            // The flag is set before the thread starts, so its loop condition holds on the first
            // check; the thread fixes the current generation when it is created.
            mNeedRefreshProgress = true;
            new Thread(new RefreshProgressThread()).start();
            // Status 6 shows the installing text and replaces the size text with the total size.
            updateStatusButton(6);
        }

        //解压完成前显示98%
        if (p == 98) {
            // Clearing the flag ends the thread's loop after its current one-second sleep; the
            // thread then posts -1, which calls this method with p = 100.
            mNeedRefreshProgress = false;
        }

        //解压完成
        if (p >= 100 && mGame.getStatus() == 4) {
            // The bar is hidden and the marker shown only if the game record already reports
            // installed status 4; otherwise the bar stays visible at 100.
            mProgressBar.setVisibility(GONE);
            mNewGameIv.setVisibility(VISIBLE);
            mNeedRefreshProgress = false;
            mSizeTv.setText(mGameFileSize);
        }
    }

    /**
     * Sets the status button from a status code: 0 waiting, 1 pause, 2 and 6 installing, 4 play or
     * update, 7 continue, and any other code installing.
     */
    private void updateStatusButton(int status) {
        switch (status) {
            case 0:
                mStatusBtn.setText(R.string.ko_waiting);
                break;
            case 1:
                mStatusBtn.setText(R.string.ko_pause);
                break;
            case 2:
                mStatusBtn.setText(R.string.ko_installing);
                break;
            case 6:
                mStatusBtn.setText(R.string.ko_installing);
                mSizeTv.setText(FileSystemBasicUtils.getHumanReadableSize(mGame.getFileSize(), false));
                break;
            case 4:
                // Playable when the arena status is 1 and the game is not blacklisted, or the
                // status is 2 and the user is not new (&& binds before ||). Otherwise the button
                // is hidden and the cannot-play tip is shown.
                if (mArenaGame.getGameStatus() == 1 && !mArenaGame.isInBlacklist()
                        || mArenaGame.getGameStatus() == 2 && !mArenaGame.isNewUser()) {
                    mStatusBtn.setBackgroundResource(R.drawable.ko_achievement_item_button_purchase_selector);
                    mStatusBtn.setText(R.string.ko_qualifying_button_battle);
                    mStatusBtn.setVisibility(VISIBLE);
                    mGameCanNotPlayTipTv.setVisibility(GONE);
                }else {
                    mStatusBtn.setVisibility(GONE);
                    mGameCanNotPlayTipTv.setVisibility(VISIBLE);
                }
                mSizeTv.setText(FileSystemBasicUtils.getHumanReadableSize(mGame.getFileSize(), false));
                // 线上版本不同时显示更新提示
                if (mOnlineGame != null) {
                    final Game onlineGame = mOnlineGame.toGame();
                    final Game localGame = KoGameManager.getInstance().getGameById(mGame.getID());
                    // A differing online version replaces the battle text with an update prompt
                    // carrying the local file size; this runs even when the button was hidden
                    // above.
                    if (onlineGame.getVersionCode() != localGame.getVersionCode()) {
                        mStatusBtn.setText(getResources().getString(R.string.ko_game_update_tips, FileSystemBasicUtils.getHumanReadableSize(localGame.getFileSize(), false)));
                    }
                }
                break;
            // Applies the same playability test as status 4, but the visible button offers to
            // continue the paused download.
            case 7:
                // 暂停修改状态为继续
                if (mArenaGame.getGameStatus() == 1 && !mArenaGame.isInBlacklist()
                        || mArenaGame.getGameStatus() == 2 && !mArenaGame.isNewUser()) {
                    mStatusBtn.setText(R.string.ko_continue);
                    mStatusBtn.setVisibility(VISIBLE);
                    mGameCanNotPlayTipTv.setVisibility(GONE);
                }else {
                    mStatusBtn.setVisibility(GONE);
                    mGameCanNotPlayTipTv.setVisibility(VISIBLE);
                }
                mSizeTv.setText(FileSystemBasicUtils.getHumanReadableSize(mGame.getFileSize(), false));
                break;
            default:
                mStatusBtn.setText(R.string.ko_installing);
                break;
        }
    }

	/**
	 * Builds the toast shown when a hidden status button means the game can't be played. Status 2
	 * gives the offline text, 3 the stopped text and anything else the generic cannot-run text,
	 * each with the game name.
	 */
	public String getTip(Game game) {
		int status = game.getGameStatus();
		String tip = null;
		if (status == 2) {
			tip = getContext().getString(R.string.ko_game_is_offline, game.getName());
		} else if (status == 3) {
			tip = getContext().getString(R.string.ko_game_is_stop, game.getName());
		} else {
			tip = getContext().getString(R.string.ko_game_cannot_run_tip, game.getName());
		}
		return tip;
	}

    /**
     * Creates the handler and listener once and re-registers the listener on every attach, pairing
     * with the removal on detach. The handler is built here on the UI thread, so messages from
     * RefreshProgressThread run on that thread's looper.
     */
    @Override
    protected void onAttachedToWindow() {
        new StringBuilder("onAttachedToWindow ").append(mGame.getID());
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
     * The status is read once per click and reused by the delete dialog's confirm action, so that
     * action works from the status at the moment of the click.
     */
    @Override
    public void onClick(View v) {
        int status = mGame.getStatus();
        if (v.getId() == R.id.game_manage_item_iv_icon || v.getId() == R.id.game_manage_item_tv_name
                || v.getId() == R.id.game_manage_item_root_lty) {
            if (mRef != null && mRef.get() != null) {
            	// Details open only for a playable game; otherwise a toast from getTip explains
            	// why.
            	if (mStatusBtn.getVisibility() == VISIBLE) {
                GameDetailActivityS.openDetail(mRef.get(), mGame,
                        "gameManage");
            	} else {

					ToastUtils.showToast(getContext(), getTip(mGame));
            	}
            }
        } else if (v.getId() == R.id.game_manage_item_btn_delete) {
			if (mRef != null && mRef.get() != null) {
				final PromptDialog dialog = new PromptDialog(mRef.get());
				dialog.setInterruptBackKey(true);
				// Installed games get a delete-game prompt, anything else a delete-task prompt.
				if (status == 4) {
					dialog.setTitle("删除游戏");
					dialog.setMessage("你曾与该游戏共度过很多美好时光，真的要狠心删除吗？");
				} else {
					dialog.setTitle("删除任务");
					dialog.setMessage("该游戏正在使用洪荒之力下载，马上就快下载完成了，确定删除吗？");
				}
				// Installed (4) and installing (2) games are deleted directly; waiting,
				// downloading or paused ones have their download cancelled before the delete.
				dialog.addConfirmButton(R.string.ko_tip_show_dialog_sure, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 删除游戏
						if (status == 4 || status == 2) {
							KoGameManager.getInstance().deleteGame(mGame, "gameManage");
						} else {
							// 先取消下载，再删除游戏
							KoGameManager.getInstance().cancelDownloadGame(mGame.getID(), "gameManage");
							KoGameManager.getInstance().deleteGame(mGame, "gameManage");
						}
					}
				});
				dialog.addCancelButton(R.string.ko_tip_show_dialog_cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				dialog.initView();
			}
        } else if (v.getId() == R.id.game_manage_item_btn_status) {
            switch (status) {
                case 4:
                    if (mOnlineGame != null) {
                        final Game onlineGame = mOnlineGame.toGame();
                        // When checkGameUpdate returns true, the online version replaces the local
                        // one: it gets the ROM path for its type, goes to updateGame and is
                        // started only if downloads are allowed. The break then skips launching
                        // the installed copy.
                        final boolean needIgnore = KoGameManager.getInstance().checkGameUpdate(mRef.get(), onlineGame);
                        if (needIgnore) {
                            final StoragePathManager manager = StoragePathManager.getInstance(getContext());
                            String path = manager.getRomsPath(getContext(), onlineGame.getType());
                            onlineGame.setFilePath(path);
                            KoGameManager.getInstance().updateGame(onlineGame);
                            if (AbstractGameFragment.isDownloadAllowed(mRef.get())) {
                                AbstractGameFragment.startGame(mRef.get(), onlineGame);
                            }
                            break;
                        }
                    }
                    // No update taken: launch the installed game and mark it launched, so the
                    // new-game marker stays hidden.
                    GameLauncher.startGame(mRef.get(), mGame, "gameManage", 0);
                    mGame.hasLauncher = true;
                    mNewGameIv.setVisibility(GONE);
                    break;
                case 7:
                    //已暂停
                    KoGameManager.getInstance().resumeDownloadGame(mGame.getID());
                    // Resuming flips the button to the pause text at once, without waiting for a
                    // listener event.
                    updateStatusButton(1);
                    break;
                case 0:
                case 1:
                    //等待或下载中
                    KoGameManager.getInstance().pauseDownloadGame(mGame.getID());
                    // Pausing from waiting or downloading flips the button to continue; statuses 2
                    // and 6 fall to default and do nothing.
                    updateStatusButton(7);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unregisters the listener so a detached row stops receiving events; the handler and listener
     * objects are kept for a later attach.
     */
    @Override
    protected void onDetachedFromWindow() {
        new StringBuilder("onDetachedFromWindow ").append(mGame.getID());
        if (mGameStatusListener != null) {
            KoGameManager.getInstance().removeGameStatusListener(mGameStatusListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Clears per-game visuals before the row is reused and bumps the generation, so a running
     * RefreshProgressThread ends without posting its final step to 100.
     */
    public void resetViewData() {
        mNewGameIv.setVisibility(GONE);
        mNeedRefreshProgress = false;
        mRefreshGeneration++;
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(GONE);
        mStatusBtn.setBackgroundResource(R.drawable.ko_achievement_item_button_purchase_selector);
        mIconIv.setImageResource(R.drawable.ko_game_default_ico);
    }

    /**
     * The activity reference is replaced even when game is null; only a non-null game replaces
     * mGame and reloads the views.
     */
    public void setGame(Game game, KoCoreBaseActivity activity) {
        this.mRef = new WeakReference<>(activity);
        if (game != null) {
            this.mGame = game;
            initData();
        }
    }

    /**
     * Only stores the item; it takes effect on the next setGame, on status-4 button updates and on
     * a status-4 click.
     */
    public void setOnlineGame(GameList.GameListItem onlineGame) {
        this.mOnlineGame = onlineGame;
    }

    /**
     * Simulates install progress: about once a second it posts message 1 (bar plus 2) while the
     * flag is set and its generation is current. It then posts -1 (bar to 100) if the generation
     * still matches.
     */
    private class RefreshProgressThread implements Runnable {
        /**
         * The field initializer runs when the Runnable is created on the main thread, fixing the
         * generation at that moment.
         */
        private final int mGeneration = mRefreshGeneration;

        @Override
        public void run() {
            while (mNeedRefreshProgress && mGeneration == mRefreshGeneration) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mHandler != null && mGeneration == mRefreshGeneration) {
                mHandler.sendEmptyMessage(-1);
            }
        }
    }

    private OnGameStatusChangeListener mGameStatusListener;

    /**
     * Static with a weak reference, so queued messages don't hold the view; messages that arrive
     * after the view is collected are dropped.
     */
    private static class RefreshProgressHandler extends Handler {

        private WeakReference<GameManageItemView> mRef;

        public RefreshProgressHandler(GameManageItemView v) {
            this.mRef = new WeakReference<>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mRef != null && mRef.get() != null) {
                        int p = mRef.get().mProgressBar.getProgress();
                        // Reads the bar's current value, so each tick adds 2 to whatever is shown,
                        // and passes -1 to leave the size text alone.
                        mRef.get().updateDownloadProgress(p + 2, -1);
                    }
                    break;
                case -1:
                    if (mRef != null && mRef.get() != null) {
                        mRef.get().updateDownloadProgress(100, -1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns KoGameManager callbacks into row updates through onStatusChangedEvent; the weak
     * reference lets the row be collected while the listener is still registered.
     */
    private static class OnGameStatusChangeListener implements KoGameManager.GameStatusListener {

        private WeakReference<GameManageItemView> mRef;

        public OnGameStatusChangeListener(GameManageItemView v) {
            mRef = new WeakReference<>(v);
        }

        /**
         * Ignores events for other game IDs, and the button always follows the status. Status 1
         * moves the bar to p, truncated so 44.9 becomes 44, with s bytes. Status 4 jumps to 100
         * with the full size but finishes only if the game record reads 4.
         */
        private void onStatusChangedEvent(int gameId, int status, float p, long s) {
            if (mRef != null && mRef.get() != null && mRef.get().mGame != null && mRef.get().mGame.getID() == gameId) {
                mRef.get().updateStatusButton(status);
                if (status == 1) {
                    mRef.get().updateDownloadProgress((int) p, s);
                } else if (status == 4) {
                    mRef.get().updateDownloadProgress(100, mRef.get().mGame.getFileSize());
                }
            }
        }

        @Override
        public void onGameInstallSuccess(Game game) {
            // Install success is reported as status 4 with the game's full size.
            onStatusChangedEvent(game.getID(), 4, 0.0f, game.getFileSize());
        }

        @Override
        public void onGameInstallFailed(Game game, int errorCode, String msg) {
            // Failure and removal callbacks like this one build a string and change no view.
            new StringBuilder("onGameInstallFailed ").append(game.getID());
        }

        @Override
        public void onGameUninstalled(Game game) {
            new StringBuilder("onGameUninstalled ").append(game.getID());
        }

        @Override
        public void onGameDeleted(Game game) {
            new StringBuilder("onGameDeleted ").append(game.getID());
        }

        @Override
        public void onAddDownloadGameSuccess(Game game) {
            // A newly queued download shows the waiting text; the zero progress passed here is not
            // drawn for status 0.
            onStatusChangedEvent(game.getID(), 0, 0.0f, 0);
        }

        @Override
        public void onAddDownloadGameFailed(Game game, int errorCode, String msg) {
            new StringBuilder("onAddDownloadGameFailed ").append(game.getID());
        }

        @Override
        public void onGameDownloadWaiting(Game game) {
            onStatusChangedEvent(game.getID(), 0, 0.0f, 0);
        }

        @Override
        public void onGameDownloadStatusChanged(Game game, DownloadInfo downloadInfo) {
            // Scales finished bytes into the 0 to 90 download range, e.g. 60 of 80 MB gives 67.5.
            float p = (90.0f * (float) downloadInfo.finished) / (float) downloadInfo.length;
            onStatusChangedEvent(game.getID(), 1, p, downloadInfo.finished);
        }

        @Override
        public void onGameDownloadFinished(Game game) {
            new StringBuilder("onGameDownloadFinished ").append(game.getID());
        }

        @Override
        public void onGameDownloadFailed(Game game, int errorCode, String msg) {
            new StringBuilder("onGameDownloadFailed ").append(game.getID());
        }

        @Override
        public void onGameDownloadPaused(Game game, DownloadInfo downloadInfo) {
            float p = (90.0f * (float) downloadInfo.finished) / (float) downloadInfo.length;
            // A pause reports status 7, which only changes the button; the computed share is not
            // drawn.
            onStatusChangedEvent(game.getID(), 7, p, downloadInfo.finished);
        }

        @Override
        public void onGameDownloadCanceled(Game game) {
            new StringBuilder("onGameDownloadCanceled ").append(game.getID());
        }

        /**
         * Leaves the row unchanged; the span from 90 to 100 is drawn by RefreshProgressThread
         * instead.
         */
        @Override
        public void onZipStatusChanged(int gameId, int status, long total, long progress, String msg) {
        }
    }
}
