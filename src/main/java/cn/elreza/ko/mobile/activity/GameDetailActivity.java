/*
 * Opens a game given by an intent id once permissions are granted and the user is logged in.
 * onCreate reads the id, may request arena info, and asks for three permissions, and only
 * onGranted enables the later steps. onResume, successful login and account errors all go through
 * startGameOrLogin. After a 200 ms delay it checks the game status: 2 or 6 waits for install
 * through InstallListener, 4 launches the game at most once, and anything else shows a toast, goes
 * home and closes. A second resume with no pending login sends the user home, and losing the
 * network sends them to login.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.common.Flags;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.DownloadInfo;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.launch.GameLauncher;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.permission.AcpManager;
import cn.elreza.permission.PermissionListener;
import cn.elreza.permission.PermissionRequest;

public class GameDetailActivity extends KoCoreBaseActivity {
    final Logger logger = Logger.getLogger(GameDetailActivity.class);
    private int gameId;
    private String gameName;

    /**
     * Ensures GameLauncher.startGame runs at most once per instance, whether the delayed check or
     * the install listener gets there first.
     */
    private boolean detailOpened = false;
    /**
     * Set by launchLogin and cleared in onResume, so coming back from the login screen does not
     * count toward resumeCount.
     */
    private boolean loginRequested = false;

    private InstallListener statusListener;
    private Handler handler;
    /**
     * Counts resumes with no pending login. The second one resets it to 0 and sends the user home.
     */
    private int resumeCount = 0;

    /**
     * Package-private and written only by the permission callbacks. It gates onResume, login when
     * the network returns, and autoLogin2.
     */
    boolean permissionGranted = false;


    /**
     * Only onGameInstallSuccess acts, and only for the game in gameId while logged in. It applies
     * the same status rules as the delayed check in startGameOrLogin.
     */
    private final class InstallListener implements KoGameManager.GameStatusListener {
        @Override
        public void onGameDownloadStatusChanged(Game game, DownloadInfo downloadInfo) {

        }

        @Override
        public void onGameDownloadWaiting(Game game) {

        }

        @Override
        public void onGameDownloadFinished(Game game) {

        }

        @Override
        public void onZipStatusChanged(int pkgId, int status, long deployedSize, long totalSize, String saveFilePath) {

        }

        @Override
        public void onAddDownloadGameSuccess(Game game) {

        }

        @Override
        public void onAddDownloadGameFailed(Game game, int errorType, String errorMsg) {

        }

        @Override
        public void onGameDownloadPaused(Game game, DownloadInfo downloadInfo) {

        }

        @Override
        public void onGameDownloadFailed(Game game, int errorType, String errorMsg) {

        }

        @Override
        public void onGameDownloadCanceled(Game game) {

        }

        @Override
        public void onGameInstallSuccess(Game game) {
            // Events for other games, or while logged out, are ignored. The branches below mirror
            // the delayed check in startGameOrLogin.
            if (game.getID() == gameId && UserAccountManager.getAccountDirectory().isLogin()) {
                Game g = KoGameManager.getInstance().getGameById(gameId);
                if (g != null && (g.getStatus() == 2 || g.getStatus() == 6)) {
                    showShankLoading(false, getString(R.string.ko_game_starting_tips));
                    if (statusListener == null) {
                        statusListener = new InstallListener();
                    }
                    KoGameManager.getInstance().addGameStatusListener(statusListener);
                } else if (g != null && g.getStatus() == 4) {
                    if (!detailOpened) {
                        detailOpened = true;
                        GameLauncher.startGame(GameDetailActivity.this, g, "game_detail_activity", 15);
                    }
                } else {
                    ToastUtils.showToast(getApplication(), getString(R.string.ko_game_not_install));
                    HomeActivity.start(GameDetailActivity.this, 15);
                    hideShankLoading();
                    closeActivity();
                }
            }
        }

        @Override
        public void onGameInstallFailed(Game game, int errorType, String errorMsg) {

        }

        @Override
        public void onGameUninstalled(Game game) {

        }

        @Override
        public void onGameDeleted(Game game) {

        }
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logger.d("onConfigurationChanged !:" + newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Changed before super.onCreate, so any check of it during the base class's creation
        // already sees false.
        autoLoginEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ko_game_detail_activity);
        Intent intent = getIntent();
        // A missing extra gives -1, not 0, so only an explicit 0 takes the login-and-close branch
        // below and the early return in onResume.
        gameId = intent.getIntExtra("KOExtenal_Game_ID", -1);
        gameName = intent.getStringExtra("KOExtenal_Game_NAME");
        logger.d("getIntent().getAction() = " + getIntent().getAction());
        // The action is compared case-insensitively, and arena info is only requested for this one
        // action.
        if ("ko.intent.action.GAME_DETAIL".equalsIgnoreCase(getIntent().getAction())) {
            GameDataManager.getInstance().requestArenaInfo(this, null);
        }
        AcpManager acpManager = AcpManager.getInstance(this);
        PermissionRequest.Builder builder = new PermissionRequest.Builder();
        builder.permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE"};
        // The answer comes later through a callback. Until onGranted runs, permissionGranted stays
        // false and onResume does nothing past super.
        acpManager.requestPermissions(builder.build(), new PermissionListener() {
                    @Override
                    public void onGranted() {
                        logger.d("application onGranted");
                        permissionGranted = true;
                        KOApplicationImpl.getInstance().setHasPermissions(permissionGranted);
                        KOApplicationImpl.getInstance().onPrepare();
                    }

                    @Override
                    public void onDenied() {
                        logger.d("application onDenied");
                        permissionGranted = false;
                        closeActivity();
                    }
                });

        if (gameId == 0) {
            showShankLoading(false, "");
            launchLogin(1);
            closeActivity();
        } else if (!UserAccountManager.getAccountDirectory().isLogin()) {
            showShankLoading(false, getString(R.string.ko_game_starting_tips));
        }
    }

    @Override
    protected void onDestroy() {
        super.hideShankLoading();
        // Removing the listener and every pending handler message keeps install events and the
        // delayed status check from acting after destruction.
        if (statusListener != null) {
            KoGameManager.getInstance().removeGameStatusListener(statusListener);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * The Handler is created lazily on the calling thread, which is the main thread for these
     * lifecycle and login callbacks. While logged out, it goes straight to login and closes
     * instead.
     */
    private void startGameOrLogin() {
        if (UserAccountManager.getAccountDirectory().isLogin()) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Game game = KoGameManager.getInstance().getGameById(gameId);
                    if (game != null && (game.getStatus() == 2 || game.getStatus() == 6)) {
                        showShankLoading(false, getString(R.string.ko_game_starting_tips));
                        if (statusListener == null) {
                            statusListener = new InstallListener();
                        }
                        KoGameManager.getInstance().addGameStatusListener(statusListener);
                    } else if (game != null && game.getStatus() == 4) {
                        if (!detailOpened) {
                            detailOpened = true;
                            GameLauncher.startGame(GameDetailActivity.this, game, "game_detail_activity", 15);
                        }
                    } else {
                        ToastUtils.showToast(getApplication(), getString(R.string.ko_game_not_install));
                        HomeActivity.start(GameDetailActivity.this, 15);
                        hideShankLoading();
                        closeActivity();
                    }
                }
            }, 200);
        } else {
            launchLogin(1);
            closeActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gameId == 0)
            return;
        // The else below belongs to the inner if (loginRequested). Without permission, neither
        // branch runs.
        if (permissionGranted)
            if (loginRequested) {
                loginRequested = false;
                if (UserAccountManager.getAccountDirectory().isLogin()) {
                    startGameOrLogin();
                }
            } else {
                // On the first plain resume the count becomes 1 and the game check runs. If the
                // screen is shown again, for example after the launched game returns, it reaches
                // 2, resets, and goes home.
                resumeCount++;
                if (resumeCount > 1) {
                    resumeCount = 0;
                    showShankLoading(false, "");
                    HomeActivity.start(this, 15);
                    closeActivity();
                } else {
                    if (UserAccountManager.getAccountDirectory().isLogin()) {
                        startGameOrLogin();
                    }
                }
            }
    }

    @Override
    protected final void onNetworkStateChanged(boolean hasNetwork) {
        if (hasNetwork) {
            if (permissionGranted && !UserAccountManager.getAccountDirectory().isLogin()) {
                // With account_type unset or 0 and isFlagB false, the login screen opens with
                // cause 3. Otherwise autoLogin2 runs, which also needs permission.
                int type = SharedPreferenceUtils.getInt(this, "account_type", 0);
                if (type == 0 && !Flags.flagHolder.isFlagB()) {
                    launchLogin(3);
                } else {
                    autoLogin2();
                }
            }
        } else {
            //直接跳到登陆页
            launchLogin(1);
            closeActivity();
        }
    }

    @Override
    public final void onAccountError(int errorCode, String errMsg) {
        // The account type is read at report time, so it reflects whatever type is current when
        // the error arrives.
        int type = UserAccountManager.getAccountDirectory().getAccountType();
        StatsReporter.getInstance().reportAccountError(errorCode, errMsg, type);
        // After reporting the error, startGameOrLogin goes to login if the user is still logged
        // out.
        startGameOrLogin();
    }

    @Override
    public final void closeActivity() {
        // Every close in this class goes through here, so the loading view is hidden on each path
        // before the base close.
        super.hideShankLoading();
        super.closeActivity();
    }

    private void launchLogin(int cause) {
        super.hideShankLoading();
        loginRequested = true;
        // Sets the login account type to 0 before opening the login screen. cause passes through
        // unchanged, 1 or 3 in this class.
        UserAccountManager.getAccountDirectory().setLoginAccountType(0);
        KoThirdLoginActivity.launch(this, cause);
    }

    @Override
    protected final void autoLogin2() {
        // Skips the base auto-login until permissions are granted.
        if (permissionGranted) {
            super.autoLogin2();
        }
    }

    @Override
    protected final void onLoginSucceeded() {
        super.onLoginSucceeded();
        // Once logged in, startGameOrLogin takes its delayed status-check branch.
        startGameOrLogin();
    }
}
