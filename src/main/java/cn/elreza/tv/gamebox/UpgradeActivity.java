/*
 * Shows a bottom-anchored upgrade panel, filled from the AppUpgradeInfo passed in the launching
 * intent, and acts on the user's choice. Confirm, when a network is present, does one of two
 * things. For a game, it hands the Game to KoGameManager for updating. For the app itself, it
 * installs an APK that is already on disk, or opens ApkUpgradeActivity when the file is missing.
 * Cancel and back relaunch the game when needStartGame is set; otherwise they, like a touch
 * outside the panel, play the slide-out animation before finishing. Every handler reads fields
 * that onCreate sets.
 */
package cn.elreza.tv.gamebox;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.data.AppUpgradeInfo;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.StoragePathManager;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.support.update.UpdateChecker;
import cn.elreza.ko.support.update.UpdateInfo;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.extras.IntentKeys;
import cn.elreza.ko.tv.launch.GameLauncher;
import cn.elreza.ko.util.ApkUtils;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;

import java.io.File;
import java.util.Calendar;

public class UpgradeActivity extends KoCoreBaseActivity {
    private static final Logger LOG = Logger.getLogger(UpgradeActivity.class);

    private View contentLayout;

    private AppUpgradeInfo upgradeInfo;
    private TextView versionText;
    private TextView timeText;
    private TextView contentText;
    private ImageView iconView;
    private TextView nameText;
    private TextView tipText;
    /**
     * 是否需要重新启动游戏
     */
    private boolean needStartGame;
    /**
     * 启动源
     */
    private int launchFrom;
    /**
     * 是否强制升级
     */
    private boolean mandatoryUpgrade = false;

    private Game game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ko_setting_update_activity);

        // Full width and content height, pinned to the bottom gravity, make the window a strip
        // along the bottom of the screen instead of a centred dialog.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        // Missing extras fall back to null, false or 0; with no upgradeInfo the filling block
        // below is skipped and the views keep their layout defaults.
        upgradeInfo = (AppUpgradeInfo) getIntent().getSerializableExtra("appUpgradeInfo");
        needStartGame = getIntent().getBooleanExtra("is_need_start_game", false);
        launchFrom= getIntent().getIntExtra("launch_from", 0);
        mandatoryUpgrade = getIntent().getBooleanExtra("is_need_mandatory_upgrade", false);
        game = (Game) getIntent().getSerializableExtra(IntentKeys.KEY_GAME);

        tipText = (TextView) findViewById(R.id.update_tv_tip);
        iconView = (ImageView) findViewById(R.id.update_iv_app_icon);
        nameText = (TextView) findViewById(R.id.update_tv_app_name);
        versionText = (TextView) findViewById(R.id.update_tv_app_version);
        timeText = (TextView) findViewById(R.id.update_tv_app_time);
        contentText = (TextView) findViewById(R.id.update_tv_app_updateContent);
        Button cancel = (Button) findViewById(R.id.update_bt_cancel);
        Button confirm = (Button) findViewById(R.id.update_bt_confirm);
        contentLayout = findViewById(R.id.update_lyt_content);

        if (upgradeInfo != null) {
            AppUpgradeInfo upgradeInfo = this.upgradeInfo;
            tipText.setText(upgradeInfo.tip);
            // The icon is only requested when a URL is present, so the layout's own image stays
            // otherwise.
            if(!TextUtils.isEmpty(upgradeInfo.iconUrl)){
                ImageUtils.getInstance().showImage(upgradeInfo.iconUrl, iconView);
            }

            if (!TextUtils.isEmpty(upgradeInfo.appName)) {
                nameText.setText(upgradeInfo.appName);
            } else {
                nameText.setText(R.string.app_name);
            }

            // Integer division truncates bytes to whole MiB, e.g. 5,500,000 bytes gives 5371 KB
            // and then 5, and anything under 1 MiB shows as 0.
            long size = upgradeInfo.appSize / 1024 / 1024;
            String updateInfo = getString(R.string.ko_upgrade_version_size_info, upgradeInfo.appDescription, size);
            versionText.setText(updateInfo);
            String lastupdate;
            // A positive upgradeTime is inserted as its raw number; otherwise today's date is
            // shown as year.month.day, with one added because Calendar counts months from 0 (index
            // 2 becomes 3).
            if(upgradeInfo.upgradeTime>0){
                lastupdate=getString(R.string.ko_upgrade_time, "" + upgradeInfo.upgradeTime);
            }else{
                Calendar calendar = Calendar.getInstance();
                lastupdate=getString(R.string.ko_upgrade_time, calendar.get(Calendar.YEAR)+"."+(calendar.get(Calendar.MONTH)+1)+"."+calendar.get(Calendar.DAY_OF_MONTH));
            }
            timeText.setText(lastupdate);
            contentText.setText(upgradeInfo.upgradeContent);
        }

        cancel.setOnClickListener(new CancelClickListener());
        confirm.setOnClickListener(new ConfirmClickListener());

        // setAnimation attaches the slide-in so it runs when the panel is first drawn;
        // closeActivity plays the matching slide-out.
        Animation showAnima1 = AnimationUtils.loadAnimation(this, R.animator.ko_bottom_in);
        contentLayout.setAnimation(showAnima1);
    }

    private final class ConfirmClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            // The event is recorded before the network check, so taps without a connection are
            // counted too.
            StatsReporter.getInstance().onEvent("upgrade_confirm_btn");

            // Without a network only a toast appears and the panel stays open so the user can
            // retry.
            if (!NetWorkManager.getInstance().hasNetwork()) {
                ToastUtils.showToast(UpgradeActivity.this, R.string.ko_network_connect_fail);
            } else {
                File file;

                // A game update first points the game's file path at the ROM directory for its
                // type, then passes it to updateGame.
                if (game != null) {
                    String dir = StoragePathManager.getInstance(UpgradeActivity.this).getRomsPath(UpgradeActivity.this, game.getType());
                    game.setFilePath(dir);
                    KoGameManager.getInstance().updateGame(game);
                } else {
                    // For the app itself the cached UpdateInfo gives the file; if apkPath is
                    // empty, the name is the last URL segment (a URL ending in /box.apk gives
                    // box.apk) under the app's SD card root.
                    UpdateInfo apkInfo = UpdateChecker.getInstance().getCachedInfo();
                    String path = apkInfo.apkPath;
                    if (TextUtils.isEmpty(path)) {
                        String apkName = apkInfo.apkUrl.substring(apkInfo.apkUrl.lastIndexOf("/") + 1);
                        file = new File(FileSystemUtils.getAppSDCardRootPath(UpgradeActivity.this), apkName);
                    } else {
                        file = new File(path);
                    }
                    // If no file exists yet, ApkUpgradeActivity is opened instead of calling the
                    // installer.
                    if (!file.exists()) {
                        Intent intent = new Intent(UpgradeActivity.this, ApkUpgradeActivity.class);
                        startActivity(intent);
                    } else {
                        ApkUtils.install(UpgradeActivity.this, file.getAbsolutePath());
                    }
                }
                // Once a network is present both branches end here, finishing at once without the
                // slide-out animation.
                finish();
            }
        }
    }

    private final class CancelClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            StatsReporter.getInstance().onEvent("upgrade_cannel_btn");
            // Only an upgrade tied to a positive gameId can relaunch the game; every other case
            // closes with the animation.
            if (upgradeInfo.gameId > 0) {
                if (needStartGame) {
                    startGameAndFinish();
                } else {
                    closeActivity();
                }
            } else {
                if (mandatoryUpgrade) {
                    closeActivity();
                } else {
                    closeActivity();
                }
            }
        }

    }

    /**
     * Looks the game up again by upgradeInfo.gameId and starts it with a source tag of
     * "upgrade_id_" plus its ID, then finishes without animating.
     */
    private void startGameAndFinish() {
        Game game = KoGameManager.getInstance().getGameById(upgradeInfo.gameId);
        GameLauncher.startGame(UpgradeActivity.this, game, "upgrade_id_" + game.getID(), 100);
        finish();
    }

    /**
     * finish is deferred to onAnimationEnd so the panel visibly slides out before the activity
     * goes away.
     */
    @Override
    public final void closeActivity() {
        Animation showAnima1 = AnimationUtils.loadAnimation(this, R.animator.ko_bottom_out);
        showAnima1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }
        });
        contentLayout.startAnimation(showAnima1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTvAppFlag(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down is tested; its coordinates are compared with the panel's edges, and
        // one outside them closes and consumes the event, while touches inside reach the default
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            int top = contentLayout.getTop();
            int bottom = contentLayout.getBottom();
            int left = contentLayout.getLeft();
            int right = contentLayout.getRight();
            boolean isCancel;
            if (x >= left && x <= right && y >= top && y <= bottom) {
                isCancel = false;
            } else {
                isCancel = true;
            }
            if (isCancel) {
                closeActivity();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back checks needStartGame alone, unlike cancel, so it relaunches the game even when
        // gameId is 0 or less.
        if (needStartGame) {
            startGameAndFinish();
        } else {
            closeActivity();
        }
    }
}
