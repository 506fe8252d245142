/*
 * Home-page game cell that shows a game's icon, name, online count or download speed, and a
 * download button whose label and progress follow the game's download and install state. setGame
 * binds a Game, registers this view with KoGameManager and with its context's list in
 * GameManagerRegistry, and then derives the first state through refreshButtonState and
 * setGameTextShow. Later KoGameManager callbacks move the button between states, each acting only
 * when the event's game ID matches the bound one. Download progress is scaled to at most 90%, and
 * after a finished download MyHandler moves the bar toward 95% until install success stops it.
 * mIsProgress is shared by these paths so the button enters progress mode once per download run,
 * and detaching unregisters the view while re-attaching registers it again and reports it as
 * shown.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.game.PluginLoader;
import cn.elreza.ko.download.vo.DownloadInfo;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.helper.GameManagerRegistry;
import cn.elreza.ko.mobile.mission.HomeFragment;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.dispatch.NumberFormatter;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.widgets.HomeDownloadButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页下载模块
 */
public class HomeDownloadImageView extends FrameLayout implements KoGameManager.GameStatusListener, HomeFragment.GameProvider {
    private static final Logger LOG = Logger.getLogger(HomeDownloadImageView.class);

    /**
     * Set by setGame; refreshButtonState, changeButtonState and changePeopleNumViewState read it
     * directly, so they rely on a game having been bound first.
     */
    private Game mGame;
    private HomeDownloadButton mDownloadBtn;
    private ImageView mIconIv,mUpdateTipsIv;
    private TextView mOnLinePeopleNumTv;//在线人数
    private TextView mGameNameTV;
    private TextView mGameDownLoadLogo;//下载完成标识
    private Context mContext;
    /**
     * Copy of the bound game's ID, compared with the event's game in the download callbacks so
     * that events for other games are ignored.
     */
    private int mGameID;
    private TextView mOnLinePeopleLeftIcon;

    /**
     * Created lazily when a download finishes and cleared by unMyHandler on install success, so a
     * non-null value means install ticks may still be queued.
     */
    private MyHandler mHandler = null;
    /**
     * True once the button has been put into PROGRESS for the current download;
     * changeButtonState(PROGRESS) resets the bar to 0, so this flag keeps later status events from
     * resetting it again. The other callbacks clear it.
     */
    private boolean mIsProgress = false;//标识当前进度状态

    /**
     * mBtnDownloadListener receives button clicks and, for an installed game, icon clicks;
     * mNextListener receives icon clicks otherwise. Both are called with this whole view, not the
     * clicked child.
     */
    private View.OnClickListener mBtnDownloadListener, mNextListener;

    /**
     * 资位标识
     */
    private String mResIndex;
    /**
     * Attach listener added by the latest setGame, kept so the next bind can remove it before
     * adding its own.
     */
    private OnAttachStateChangeListener mShownListener;

    public HomeDownloadImageView(Context context) {
        super(context);
        init(context);
    }

    public HomeDownloadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeDownloadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Run after a download finishes: restores the name text and refreshes the finished-download
     * badge.
     */
    private void downLoadFinshedState() {
        mGameNameTV.setText(mGame.getName());
        showGameInstallFlag(mGameID);
    }

    /**
     * In a layout editor preview nothing is inflated and every child field stays null. Children
     * are looked up once here and reused by the other methods.
     */
    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }
        mContext = context;
        setClickable(true);
        LayoutInflater.from(getContext()).inflate(R.layout.ko_home_download_image_progress_view, this);
        mIconIv = (ImageView) findViewById(R.id.ko_home_game_iv_game_icon);
        mOnLinePeopleNumTv = (TextView) findViewById(R.id.ko_online_people_num);
        mGameNameTV = (TextView) findViewById(R.id.ko_game_name);
        mGameDownLoadLogo = (TextView) findViewById(R.id.ko_game_download_logo);
        mOnLinePeopleLeftIcon = (TextView) findViewById(R.id.ko_online_people_num_ico);
        mUpdateTipsIv = (ImageView)findViewById(R.id.ko_home_game_iv_update_tips);
        mDownloadBtn = (HomeDownloadButton) findViewById(R.id.ko_home_download_btn);
    }

    /**
     * 刷新游戏按钮状态
     */
    private void refreshButtonState() {
        // Precedence: an installed game shows START, then the download status decides, and a game
        // the manager does not know falls back to NORMAL, or START for type 9.
        final KoGameManager gameManager = KoGameManager.getInstance();
        Game gameFromList = gameManager.getGameById(mGameID);
        if (gameFromList != null) {
            boolean isInstalled = gameManager.isGameInstalled(mGameID);
            if (isInstalled) {
                changeButtonState(HomeDownloadButton.DState.START);
            } else {
                DownloadInfo gameDownloadInfo = gameManager.getGameStatusInfo(gameFromList);
                if (gameDownloadInfo != null) {
                    int status = gameDownloadInfo.status;
                    // Every status except 1 shows the history count; for status 1 the count is
                    // hidden and the speed is written into the same TextView below.
                    changePeopleNumViewState(status != 1);

                    // Status 4 only clears the flag and statuses with no case leave the button
                    // label as it was.
                    switch (status) {
                        case 0:
                            changeButtonState(HomeDownloadButton.DState.WAITING);
                            setGameTextShow();
                            break;
                        case 1:
                            changeButtonState(HomeDownloadButton.DState.PROGRESS);
                            setNumViewSpeed(gameDownloadInfo);//播放游戏按钮变成进度条时，在线人数位置显示速度
                            break;
                        case 2:
                        case 6:
                            mIsProgress = false;
                            // 该类型的游戏保持安装中状态
                            if (mGame.getType() == 7) {
                                changeButtonState(HomeDownloadButton.DState.INSTALLING);
                            } else {
                                changeButtonState(HomeDownloadButton.DState.START);
                            }
                            break;
                        case 4:
                            mIsProgress = false;
                            break;
                        case 7:
                            mIsProgress = false;
                            setGameTextShow();
                            break;
                    }
                    // The badge is refreshed for every status, including those no case handles.
                    showGameInstallFlag(mGameID);
                }
            }
        } else {
            if (mGame.getType() == 9) {
                changeButtonState(HomeDownloadButton.DState.START);
            } else {
                changeButtonState(HomeDownloadButton.DState.NORMAL);
            }
            showGameInstallFlag(mGameID);
        }
    }

    private void setGameFileSize(long fileSize) {}

    /** 根据下载状态刷新游戏名称、进度及在线人数显示 */
    private void setGameTextShow() {
        // Does nothing while no game is bound.
        if (mGame != null) {
            // Only games with a positive ID look up download info; the status stays -2 when the
            // manager returns none.
            if (mGame.getID() > 0) {
                int status = -2;
                // 获取不到下载信息时状态为 -2
                DownloadInfo downloadInfo = KoGameManager.getInstance().getGameStatusInfo(mGame);
                if (downloadInfo != null) {
                    status = downloadInfo.status;
                }

                // For statuses 2 and 6 the bar is put at 90%, the same ceiling updateProgress
                // uses, but only when PluginLoader lacks the game's asset.
                if ((2 == status || 6 == status) && !PluginLoader.getInstance().hasAsset(mContext, mGame.getID())) {
                    mDownloadBtn.setProgress(90);
                }
                if (status == 2) {
                    mGameNameTV.setGravity(Gravity.CENTER);
                } else if (status == 0) {
                    mDownloadBtn.updateButtonDescribe(HomeDownloadButton.DState.WAITING, "");
                    mDownloadBtn.setProgress(0);
                } else {
                    // Reached for every status except 2 and 0, including -2 and 6; passing false
                    // lets updateProgress fill in the bar and remaining size without switching the
                    // button to PROGRESS. With no info or a zero length it returns the full file
                    // size.
                    String humanSize = updateProgress(downloadInfo, false);
                    // 处于暂停状态
                    if (status == 7 && !TextUtils.isEmpty(humanSize)) {
                        mDownloadBtn.updateButtonDescribe(HomeDownloadButton.DState.PAUSED, humanSize);
                    }
                }

                findViewById(R.id.ko_rly_online_people_num).setVisibility(View.VISIBLE);//先设置位显示状态
                mOnLinePeopleNumTv.setText(NumberFormatter.formatNumber(mGame.getHistoryNum()));//设置人数
                showGameInstallFlag(mGameID);

            } else {
                showGameInstallFlag(mGameID);
                mGameNameTV.setGravity(Gravity.CENTER);
                // INVISIBLE rather than GONE keeps the row's space in the layout.
                findViewById(R.id.ko_rly_online_people_num).setVisibility(View.INVISIBLE);//先设置位显示状态
            }
            // The name is set for both ID branches.
            mGameNameTV.setText(mGame.getName());
        }
    }

    /**
     * Chooses where icon clicks go: the download listener for an installed game, the next listener
     * otherwise. The field is read at click time, so a listener set later still receives the
     * click.
     */
    private void setIconListener(boolean isInStall) {
        if (isInStall) {
            mIconIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mBtnDownloadListener != null){
                        mBtnDownloadListener.onClick(HomeDownloadImageView.this);
                    }
                }
            });
        } else {
            mIconIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mNextListener != null){
                        mNextListener.onClick(HomeDownloadImageView.this);
                    }
                }
            });
        }
    }
    /**
     * 设置人数速度
     * @param info
     */
    private void setNumViewSpeed(DownloadInfo info) {
        // A null info is shown as a speed of 0, formatted the same way.
        long speed = info != null?info.downloadSpeed:0;
        String humanSize = FileSystemUtils.getHumanReadableSize(speed, false);
        humanSize = getResources().getString(R.string.ko_game_download_speed, humanSize);
        mOnLinePeopleNumTv.setText(humanSize);
    }

    private void setViewBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Reads the manager's copy of the game, not mGame: the badge shows only when that copy has
     * status 4 and no launcher, and is hidden otherwise, including for a game the manager does not
     * know. A null badge view is skipped.
     */
    private void showGameInstallFlag(int id){
        if(mGameDownLoadLogo != null){
            Game game = KoGameManager.getInstance().getGameById(id);
            if(game!= null && game.getStatus() == 4){
                if(!game.hasLauncher) {
                    mGameDownLoadLogo.setVisibility(VISIBLE);
                    mGameDownLoadLogo.setBackgroundResource(R.drawable.ko_game_down_finished);
                }else{
                    mGameDownLoadLogo.setVisibility(GONE);
                }
            }else{
                mGameDownLoadLogo.setVisibility(GONE);
            }
        }
    }

    /**
     * Removes queued install ticks and drops the handler, so the next finished download starts a
     * new one from 90.
     */
    private void unMyHandler() {
        if (mHandler != null) {
            mHandler.removeMessages(MyHandler.WHAT_UPDATE_PROGRESS);
            mHandler = null;
        }
    }

    /**
     * 更新进度状态
     *
     * @param info
     * @param setProgressImg 是否设置进度状态
     * @return 返回humanSize
     */
    private String updateProgress(DownloadInfo info, boolean setProgressImg) {
        String humanSize;
        if (info != null) {
            long size = info.length;
            long downloaded = info.finished;
            // A zero length gives no usable ratio, so it falls through to the whole file size
            // without touching the bar.
            if (size != 0) {
                float percentage;

                // 下载进度最多显示90%，剩余部分在安装阶段显示
                percentage = 1.0f * 90 * downloaded / size;
                // Only callers passing true may switch the button into PROGRESS, and only once per
                // run because of mIsProgress.
                if (setProgressImg && !mIsProgress) {
                    mIsProgress = true;
                    //状态变化从 No Progress > Progress
                    changeButtonState(HomeDownloadButton.DState.PROGRESS);
                }
                // Example: length 200 MB and finished 50 MB give 90 * 50 / 200 = 22.5, shown as
                // 22, and the label gets the 150 MB still to download.
                mDownloadBtn.setProgress((int) percentage);
                humanSize = FileSystemUtils.getHumanReadableSize(size - downloaded, false);
                mDownloadBtn.updateButtonDescribe(HomeDownloadButton.DState.PROGRESS, humanSize);
                return humanSize;
            }
        }
        // Without info or length the bar and label are left as they are and only the full size is
        // returned.
        humanSize = FileSystemUtils.getHumanReadableSize(mGame.getFileSize(), false);
        return humanSize;
    }

    /**
     * 更新下载按钮显示文案
     *
     * @param dState 按钮状态
     */
    public void changeButtonState(HomeDownloadButton.DState dState) {
        // The online count is hidden only for PROGRESS, where the speed takes its place; every
        // other state restores the formatted history count.
        changePeopleNumViewState(dState != HomeDownloadButton.DState.PROGRESS);
        switch (dState) {
            case NORMAL:
                mDownloadBtn.updateButtonDescribe(HomeDownloadButton.DState.NORMAL, FileSystemUtils.getHumanReadableSize(mGame.getFileSize(), false));
                break;
            case PROGRESS:
                // Entering PROGRESS always resets the bar to 0; callers guard this with
                // mIsProgress so it happens once per run.
                mDownloadBtn.updateButtonDescribe(HomeDownloadButton.DState.PROGRESS, "");
                mDownloadBtn.setProgress(0);
                break;
            case START:
                mDownloadBtn.updateButtonDescribe(HomeDownloadButton.DState.START, "");
                // The update tip is hidden only when the manager's copy has the same version code
                // as the bound game; otherwise its visibility is left unchanged.
                Game game = KoGameManager.getInstance().getGameById(mGame.getID());
                if(game != null && game.getVersionCode() == mGame.getVersionCode()){
                    mUpdateTipsIv.setVisibility(GONE);
                }
                break;
            case PAUSED:
                mDownloadBtn.updateButtonDescribe(HomeDownloadButton.DState.PAUSED, FileSystemUtils.getHumanReadableSize(mGame.getFileSize(), false));
                break;
            case WAITING:
                mDownloadBtn.updateButtonDescribe(HomeDownloadButton.DState.WAITING, "");
                mDownloadBtn.setProgress(0);
                break;
            case INSTALLING:
                mDownloadBtn.updateButtonDescribe(HomeDownloadButton.DState.INSTALLING, "安装中...");
                break;
            case UPDATE:
                //设置更新
                mDownloadBtn.updateButtonDescribe(HomeDownloadButton.DState.UPDATE, getResources().getString(R.string.ko_game_update_tips, FileSystemBasicUtils.getHumanReadableSize(mGame.getFileSize(), false)));
                break;
        }
    }

    /**
     * true writes the formatted history count and shows the icon to its left; false clears the
     * text and removes the icon.
     */
    public void changePeopleNumViewState(boolean isCanShow) {
        if (isCanShow) {
            mOnLinePeopleNumTv.setText(NumberFormatter.formatNumber(mGame.getHistoryNum()));
            mOnLinePeopleLeftIcon.setVisibility(View.VISIBLE);
        } else {
            mOnLinePeopleNumTv.setText("");
            mOnLinePeopleLeftIcon.setVisibility(View.GONE);
        }
    }


    @Override
    public Game getGame() {
        return mGame;
    }

    public int getGameID() {
        return mGameID;
    }


    @Override
    public void onAddDownloadGameFailed(Game game, int errorCode, String msg) {

    }

    @Override
    public void onAddDownloadGameSuccess(Game game) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops manager callbacks while detached; the attach listener from setGame adds this view
        // back when it is attached again.
        KoGameManager.getInstance().removeGameStatusListener(this);
        GameManagerRegistry gameManagerRegistry = GameManagerRegistry.getInstance();
        Context context = getContext();
        if (context == null) {
            return;
        }
        List<KoGameManager.GameStatusListener> listeners = null;
        // Removes only this view from its context's list in the registry, matching the add in
        // setGame.
        if (gameManagerRegistry.listenersByContext.containsKey(context)) {
            listeners = gameManagerRegistry.listenersByContext.get(context);
        }
        if (listeners != null) {
            listeners.remove(this);
        }
    }

    @Override
    public void onGameDeleted(Game game) {
        // Deletion resets to NORMAL and points the icon at the next listener, as an uninstall
        // does.
        if (mGameID == game.getID()) {
            changeButtonState(HomeDownloadButton.DState.NORMAL);
            mIsProgress = false;
            setIconListener(false);
        }
    }

    @Override
    public void onGameDownloadCanceled(Game game) {
        if (mGameID == game.getID()) {
            changeButtonState(HomeDownloadButton.DState.NORMAL);
            mIsProgress = false;
        }
    }

    @Override
    public void onGameDownloadFailed(Game game, int status, String msg) {
        if (mGameID == game.getID()) {
            // Failure status 212 resets the button to NORMAL; any other status shows PAUSED with
            // the full file size.
            if (status == 212) {
                changeButtonState(HomeDownloadButton.DState.NORMAL);
            } else {
                changeButtonState(HomeDownloadButton.DState.PAUSED);
            }
            mIsProgress = false;
        }
    }

    @Override
    public void onGameDownloadFinished(Game game) {
        if (mGameID == game.getID()) {
            mIsProgress = false;
            // Starts install ticks: the first message is sent at once and moves the bar from 90
            // toward 95.
            if (mHandler == null) {
                mHandler = new MyHandler(this);
            }
            changePeopleNumViewState(true);
            mHandler.sendEmptyMessage(MyHandler.WHAT_UPDATE_PROGRESS);
            downLoadFinshedState();
        }
    }

    @Override
    public void onGameDownloadPaused(Game game, DownloadInfo info) {
        if (mGameID == game.getID()) {
            changeButtonState(HomeDownloadButton.DState.PAUSED);
            mIsProgress = false;
        }
    }

    @Override
    public void onGameDownloadStatusChanged(Game game, DownloadInfo info) {
        if (mGameID == game.getID()) {
            // The first progress event of a run switches to PROGRESS, which zeroes the bar, and
            // sets the flag, so updateProgress below does not switch again.
            if (!mIsProgress) {
                changeButtonState(HomeDownloadButton.DState.PROGRESS);
                mIsProgress = true;
            }
            // 设置下载进度 和下载大小
            updateProgress(info, true);
            setNumViewSpeed(info);//播放游戏按钮变成进度条时，在线人数位置显示速度
        }
    }

    @Override
    public void onGameDownloadWaiting(Game game) {
        if (mGameID == game.getID()) {
            changeButtonState(HomeDownloadButton.DState.WAITING);
            mIsProgress = false;
        }
    }

    @Override
    public void onGameInstallFailed(Game game, int errorCode, String msg) {

    }

    @Override
    public void onGameInstallSuccess(Game game) {
        // Compares with mGame's ID rather than mGameID; setGame sets the two together.
        if (game.getID() == mGame.getID()) {
            changeButtonState(HomeDownloadButton.DState.START);
            mIsProgress = false;
            // Removes queued install ticks so none can later overwrite the START label with the
            // installing text.
            unMyHandler();
            setIconListener(true);
            showGameInstallFlag(game.getID());
        }
    }

    @Override
    public void onGameUninstalled(Game game) {
        if (game.getID() == mGame.getID()) {
            changeButtonState(HomeDownloadButton.DState.NORMAL);
            mIsProgress = false;
            setIconListener(false);
        }
    }

    @Override
    public void onZipStatusChanged(int id, int status, long fileSize, long zipSize, String msg) {

    }



    public void setBtnDownloadListener(OnClickListener listener){
        mBtnDownloadListener  = listener;
        // Replaces the button's click listener; the wrapper reads the field on each click and
        // passes this view, not the button.
        mDownloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBtnDownloadListener != null){
                    mBtnDownloadListener.onClick(HomeDownloadImageView.this);
                }

            }
        });
    }

    public void setDownloadBtnVisibility(int visibility){
        mDownloadBtn.setVisibility(visibility);
    }

    /**
     * 设置游戏
     * @param game
     * @param lineIndex 行索引
     * @param index  资位索引
     * @param type 类型
     */
    public void setGame(final Game game, int lineIndex, int index, int type) {
        // A null game returns without changing anything; for a non-null game the icon target
        // follows its install state.
        if(game != null) {
            boolean isInstalled = KoGameManager.getInstance().isGameInstalled(game.getID());
            setIconListener(isInstalled);
        }
        if(game == null) {
            return;
        }
        // Clears the progress flag left by any previously bound game before the state is
        // recomputed.
        mIsProgress = false;
        mGame = game;
        mGameID = mGame.getID();
        ImageUtils.getInstance().showImage(mIconIv, game.getIconUrl(), R.drawable.ko_game_default_ico);
        GameManagerRegistry gameManagerRegistry = GameManagerRegistry.getInstance();
        Context context = getContext();
        if (context != null) {
            // One listener list per context is kept in GameManagerRegistry, and this view is added
            // at most once; onDetachedFromWindow removes it again.
            if (gameManagerRegistry.listenersByContext.containsKey(context)) {
                List<KoGameManager.GameStatusListener> listeners = gameManagerRegistry.listenersByContext.get(context);
                if (!listeners.contains(this)) {
                    listeners.add(this);
                }
            } else {
                List<KoGameManager.GameStatusListener> listeners = new ArrayList<>();
                listeners.add(this);
                gameManagerRegistry.listenersByContext.put(context, listeners);
            }
        }

        // the manager tells the cell of its game's download and install (nothing reads the registry's lists)
        KoGameManager.getInstance().addGameStatusListener(this);
        // Order matters: the button state is derived first, then the text and progress, and the
        // update check at the end can override both with UPDATE.
        refreshButtonState();
        setGameTextShow();

        //view 位置标识资位
         mResIndex = "type_" + type + "_lineIndex_" + lineIndex + "_index_" + index;
        setTag("home_gameListID_" + mResIndex);

        // The report reads mGame and mResIndex when the attach happens, so it reflects the latest
        // bound game. The previous bind's listener goes first, so an attach reports once. An attach
        // also listens to the manager again, as onDetachedFromWindow stopped that.
        removeOnAttachStateChangeListener(mShownListener);
        addOnAttachStateChangeListener(mShownListener = new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if(mGame != null) {
                    KoGameManager.getInstance().addGameStatusListener(HomeDownloadImageView.this);
                    String gameId = String.valueOf(mGame.getID());
                    String resIndex = "home_gameListID_" + mResIndex;
                    StatsReporter.getInstance().reportItemShown(gameId, resIndex);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        Game gameFromList = KoGameManager.getInstance().getGameById(mGame.getID());
        // The update tip and UPDATE label appear only when the manager knows the game at a lower
        // version code, e.g. 3 against a bound 5; a game the manager lacks hides the tip.
        if(gameFromList != null && gameFromList.getVersionCode() < mGame.getVersionCode()) {
            mUpdateTipsIv.setVisibility(View.VISIBLE);
            changeButtonState(HomeDownloadButton.DState.UPDATE);
        } else {
            mUpdateTipsIv.setVisibility(View.GONE);
        }
    }

    public void setNextListener(OnClickListener listener){
        mNextListener = listener;
        // Replaces the icon listener set by setIconListener, so icon clicks go to the next
        // listener whatever the install state until setIconListener runs again.
        mIconIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mNextListener != null){
                    mNextListener.onClick(HomeDownloadImageView.this);
                }
            }
        });
    }

    public void setGameOnline(boolean isOnline){
        // The flag goes to both the online-count row and the button.
        changePeopleNumViewState(isOnline);
        mDownloadBtn.setGameOnline(isOnline);
    }

    public void setIconShaderVisibility(int visibility){
        // Looked up on each call because the shader view has no field.
        findViewById(R.id.ko_home_game_iv_shader).setVisibility(visibility);
    }

    public void setMoreImage(int resId){
        mIconIv.setBackgroundResource(resId);
    }

    public void setOnLinePeopleNumText(int textId) {
        // Takes a string resource ID; the text stays until the next state change rewrites the
        // count or speed.
        mOnLinePeopleNumTv.setText(textId);
    }

    /**
     * Static with a weak reference so queued delayed messages do not keep a detached view alive.
     */
    private static class MyHandler extends Handler{

        public static final int WHAT_UPDATE_PROGRESS = 1;

        private WeakReference<HomeDownloadImageView> mWrfView = null;
        /**
         * Starts at 90, where download progress stops.
         */
        private float mProgress = 90;

        public MyHandler(HomeDownloadImageView view) {
            mWrfView = new WeakReference<HomeDownloadImageView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_UPDATE_PROGRESS:
                    // Each tick adds 1 and schedules the next 600 ms later until 95: ticks show
                    // 91, 92, 93, 94 and 95, then one last tick shows 95 again without
                    // rescheduling, about 3 s in all.
                    if (mProgress < 95) {
                        mProgress += 1;
                        sendEmptyMessageDelayed(WHAT_UPDATE_PROGRESS, 600);
                    }

                    // Once the view has been collected a tick draws nothing, though the counter
                    // still advances and reschedules up to 95.
                    HomeDownloadImageView hdiv = mWrfView.get();
                    if (hdiv != null) {
                        hdiv.mDownloadBtn.setProgress((int) mProgress);
                        hdiv.mDownloadBtn.updateButtonDescribe(HomeDownloadButton.DState.INSTALLING, "安装中...");
                    }
                    break;
            }
        }
    }
}
