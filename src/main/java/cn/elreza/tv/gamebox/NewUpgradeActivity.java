/*
 * Offers an app upgrade in a top-aligned panel. On confirm it either installs an update package
 * already on storage or downloads it while showing progress. launch turns an UpdateInfo into an
 * AppUpgradeInfo extra plus flags, and onCreate reads those extras before initActionBar so the
 * text and the mandatory layout are applied. One UpgradeDownloadListener stays registered with
 * UpdateChecker from onCreate until onDestroy. Its callbacks install the finished file and close
 * the screen, or show the failure code and close. With the mandatory flag, cancel and delete are
 * hidden and back is consumed, so only confirm remains.
 */
package cn.elreza.tv.gamebox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.elreza.ko.data.AppUpgradeInfo;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.support.update.UpdateChecker;
import cn.elreza.ko.support.update.UpdateInfo;
import cn.elreza.ko.tv.app.AppInfo2;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.util.ApkUtils;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.UpgradeProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;

public class NewUpgradeActivity extends KoCoreBaseActivity {

    private static final Logger LOGGER = Logger.getLogger(NewUpgradeActivity.class);
    private AppUpgradeInfo upgradeInfo;
    private TextView titleText;
    private TextView messageText;
    private boolean needStartGame;
    private int launchFrom;
    private View upgradeContainer;
    private View progressContainer;
    private Button cancelButton;
    private Button confirmButton;
    private UpgradeProgressBar progressBar;
    private View deleteButton;
    private UpgradeDownloadListener downloadListener;
    /**
     * Set from the "is_need_mandatory_upgrade" extra; launch sets it when the update's type value
     * is 3.
     */
    private boolean mandatoryUpgrade = false;//是否强制升级

    @Override
    protected final void initActionBar() {
        this.titleText = (TextView) this.findViewById(R.id.upgrade_title_tv);
        this.messageText = (TextView) this.findViewById(R.id.upgrade_message_tv);
        this.upgradeContainer = this.findViewById(R.id.upgradle_upgrade_btn_lly_container);
        this.progressContainer = this.findViewById(R.id.upgrade_progress_lly_container);
        this.cancelButton = (Button) this.findViewById(R.id.upgradle_bt_cancel);
        this.confirmButton = (Button) this.findViewById(R.id.upgradle_bt_confirm);
        this.progressBar = (UpgradeProgressBar) this.findViewById(R.id.upgrade_text_pb);
        this.deleteButton = this.findViewById(R.id.upgrade_delete_btn);

        // upgradeInfo is null when the extra is missing; the two texts then keep their layout
        // defaults.
        if (this.upgradeInfo != null) {
            final AppUpgradeInfo upgradleInfo = this.upgradeInfo;
            this.titleText.setText(upgradleInfo.upgradeContent);
            this.messageText.setText(upgradleInfo.upgradeMessage);
        }
        this.cancelButton.setOnClickListener(new CancelClickListener());
        this.confirmButton.setOnClickListener(new ConfirmClickListener());
        this.deleteButton.setOnClickListener(new DeleteClickListener());

        // With a mandatory upgrade the user can neither decline the upgrade nor cancel a running
        // download.
        if (mandatoryUpgrade) {
            this.cancelButton.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        switch (event.getKeyCode()) {
            // Back is reported as handled without reaching the superclass, so it never dismisses
            // the prompt, mandatory or not.
            case KeyEvent.KEYCODE_BACK:
                ret = true;
                break;
            default:
                ret = super.dispatchKeyEvent(event);
                break;
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_new_upgradle);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setGravity(Gravity.TOP);
        // The extras are read before initActionBar because it uses upgradeInfo and
        // mandatoryUpgrade.
        this.upgradeInfo = (AppUpgradeInfo) getIntent().getSerializableExtra("appUpgradeInfo");
        this.needStartGame = getIntent().getBooleanExtra("is_need_start_game", false);
        this.launchFrom = getIntent().getIntExtra("launch_from", 0);
        this.mandatoryUpgrade = getIntent().getBooleanExtra("is_need_mandatory_upgrade", false);
        this.initActionBar();

        //是否立即升级对话体的按钮点击过程
        if (this.launchFrom == 1) {
            // Runs the confirm path at once, as if pressed; launch passes 0, so a prompt opened
            // through it waits for the user.
            confirmButton.performClick();
        }
        // The listener is created after that click and stays registered until onDestroy.
        this.downloadListener = new UpgradeDownloadListener(this);
        UpdateChecker.getInstance().addListener(this.downloadListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.downloadListener != null) {
            // Removing and nulling the listener stops callbacks once destroyed, and the null check
            // skips this on a repeated call.
            UpdateChecker.getInstance().removeListener(this.downloadListener);
            this.downloadListener = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.setTvAppFlag(true);
    }

    private final class CancelClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View button) {
            StatsReporter.init();
            StatsReporter.reportEvent("upgrade_cannel_btn");//取消更新事件统计
            NewUpgradeActivity.this.closeActivity();
        }

    }

    private final class DeleteClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View button) {
            LOGGER.d("onDeleteClick()");
            // Cancels the running download and brings back the button row; the listener stays
            // registered, so confirm can start a new download.
            UpdateChecker.getInstance().cancelDownload();
            NewUpgradeActivity.this.progressContainer.setVisibility(View.GONE);
            NewUpgradeActivity.this.upgradeContainer.setVisibility(View.VISIBLE);
        }

    }


    private final class ConfirmClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View button) {
            // The click is reported before the network check, so a press without a connection is
            // still counted.
            StatsReporter.init();
            StatsReporter.reportEvent("upgrade_confirm_btn");//立刻更新事件统计
            //判断是否有网络链接状态
            if (!NetWorkManager.getInstance().hasNetwork()) {
                //没有网络，提示错误
                ToastUtils.showToast(NewUpgradeActivity.this, R.string.ko_network_connect_fail);
            } else {
                // Relies on cached update info being present; the path follows the same rule as
                // ApkUpgradeActivity: the stored apkPath, or else the URL's last path segment
                // under the app's storage root.
                UpdateInfo updateInfo = UpdateChecker.getInstance().getCachedInfo();

                String apkPath = updateInfo.apkPath;
                File apkFile = null;
                if (TextUtils.isEmpty(apkPath)) {
                    String apkName = updateInfo.apkUrl.substring(updateInfo.apkUrl.lastIndexOf("/") + 1);
                    String sdCardRootPath = FileSystemUtils.getAppSDCardRootPath(NewUpgradeActivity.this);
                    apkFile = new File(sdCardRootPath, apkName);
                } else {
                    apkFile = new File(apkPath);
                }

                // A missing file starts a download and swaps the button row for the progress row;
                // an existing file is installed at once and the prompt closes.
                if (!apkFile.exists()) {

                    UpdateChecker.getInstance().addListener(NewUpgradeActivity.this.downloadListener);
                    final String sdCardRootPath = FileSystemUtils.getAppSDCardRootPath(NewUpgradeActivity.this);
                    UpdateChecker.getInstance().downloadApk(NewUpgradeActivity.this.getApplicationContext(), AppInfo2.getInstance().getCateId(), sdCardRootPath);
                    NewUpgradeActivity.this.upgradeContainer.setVisibility(View.GONE);
                    NewUpgradeActivity.this.progressContainer.setVisibility(View.VISIBLE);

                } else {
                    ApkUtils.install(NewUpgradeActivity.this, apkFile.getAbsolutePath());
                    NewUpgradeActivity.this.finish();

                }

            }

        }

    }


    private final class UpgradeDownloadListener implements UpdateChecker.UpdateListener {

        private WeakReference<NewUpgradeActivity> activityRef;

        public UpgradeDownloadListener(NewUpgradeActivity activity) {
            this.activityRef = new WeakReference<NewUpgradeActivity>(activity);
        }

        @Override
        public final void onCheckSuccess(boolean needUpdate, UpdateInfo updateInfo) {
            LOGGER.d("onCheckSuccess " + needUpdate + " " + updateInfo);
        }

        @Override
        public final void onCheckFail(String error) {
            NewUpgradeActivity activity = this.activityRef.get();
            if (activity != null) {
                ToastUtils.showToast(activity,
                        String.format(activity.getString(R.string.ko_setting_update_checking_fail), error));
            }
        }

        @Override
        public final void onDownloading2(long total, long newPosition, long thisTime) {
            NewUpgradeActivity activity = this.activityRef.get();
            if (activity != null) {
                LOGGER.d("onDownloading(" + total + ", " + newPosition + ", " + thisTime + ")");
                // Passes the raw byte counts unchanged to the custom progress bar.
                NewUpgradeActivity.this.progressBar.setData(total, newPosition, thisTime);
            }
        }

        @Override
        public final void onDownloadCancel2() {
            LOGGER.d("onDownloadCancel()");
        }

        @Override
        public final void onDownloadFinish(String path) {
            LOGGER.d("onDownloading(" + path + ")");
            NewUpgradeActivity activity = this.activityRef.get();
            // Skips the install when the activity is gone or already finishing, so a download that
            // ends after the prompt closed starts no install.
            if (activity != null && !activity.isFinishing()) {
                File apkFile = new File(path);
                // If no file exists at the reported path, nothing happens and the progress row
                // stays on screen.
                if (apkFile.exists()) {
                    LOGGER.d("install apk file");
                    ApkUtils.install(activity, path);
                    activity.finish();
                }
            }
        }

        @Override
        public final void onDownloadFail(int code, String reason) {
            LOGGER.d("onDownloading(" + code + ", " + reason + ")");
            NewUpgradeActivity activity = this.activityRef.get();
            if (activity != null) {
                // The message is formatted with the numeric failure code, and the prompt closes,
                // so a retry needs a new launch.
                ToastUtils.showToast(activity,
                        String.format(activity.getString(R.string.ko_setting_update_downloading_fail), code));
                activity.finish();
            }

        }

    }

    public static void launch(Context context, UpdateInfo updateInfo){
        // Returns silently when either argument is null.
        if(context == null || updateInfo == null)
        {
            return;
        }
        Intent alert = new Intent();
        // NEW_TASK is needed because the context passed in may not be an Activity.
        alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alert.setClass(context, NewUpgradeActivity.class);

        AppUpgradeInfo ai = new AppUpgradeInfo();
        ai.downloadUrl = updateInfo.apkUrl;
        ai.appVersion = updateInfo.versionCode.getValue();
        ai.upgradeMessage = updateInfo.message;
        ai.upgradeContent = updateInfo.description;
        ai.appDescription = updateInfo.versionName;

        alert.putExtra("appUpgradeInfo",ai);
        alert.putExtra("launch_from", 0);
        // Type value 3 makes the upgrade mandatory; launch_from 0 keeps the prompt from confirming
        // on its own.
        alert.putExtra("is_need_mandatory_upgrade", (3==updateInfo.type.getValue())?true:false);
        context.startActivity(alert);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
