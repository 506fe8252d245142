/*
 * Shows the install step of an app update. On creation it works out where the update package
 * should be. If the file is there, it offers an install button at once; if not, it starts the
 * download and shows progress. Download events arrive through an UpdateChecker listener that is
 * attached only between onResume and onPause, so progress and the switch to the install button
 * appear only while the screen is in the foreground. The install button hands the file to
 * ApkUtils.install and closes the screen unless the cached update's type value is 3.
 */
package cn.elreza.tv.gamebox;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.support.update.UpdateChecker;
import cn.elreza.ko.support.update.UpdateInfo;
import cn.elreza.ko.tv.app.AppInfo2;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.util.ApkUtils;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import org.android.util.common.LOG;

public class ApkUpgradeActivity extends KoCoreBaseActivity {
    private TextView titleText;
    private TextView resultText;
    private TextView progressText;
    private LinearLayout processContainer;
    private ProgressBar progressBar;
    private Button updateButton;
    /**
     * Created with the field, so the same listener object is added in every onResume and removed
     * in every onPause.
     */
    private ApkDownloadListener downloadListener = new ApkDownloadListener(this);
    /**
     * Set once in onCreate and read later by the install button, so the install always targets the
     * path chosen at creation.
     */
    private File apkFile;
    /**
     * Static, so one value is shared by all instances; each onCreate overwrites it before using
     * it.
     */
    private static String sdCardRootPath = null;

    @Override
    protected final void initActionBar() {
        this.resultText = (TextView) this.findViewById(R.id.update_result);
        this.progressText = (TextView) this.findViewById(R.id.ko_download_apk_progress_value);
        this.titleText = (TextView) this.findViewById(R.id.update_title_tv);
        this.updateButton = (Button) this.findViewById(R.id.update_bt);
        this.progressBar = (ProgressBar) this.findViewById(R.id.ko_download_apk_progress);
        this.processContainer = (LinearLayout) this.findViewById(R.id.update_process_container);
        // Full width with content height, centered, so the activity shows as a panel rather than a
        // full screen.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setGravity(Gravity.CENTER);
        this.updateButton.setOnClickListener(new InstallClickListener());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        switch (event.getKeyCode()) {
            // Back is answered with false without calling the superclass, so the key does not
            // reach the activity's default back handling.
            case KeyEvent.KEYCODE_BACK:
                handled = false;
                break;
            default:
                handled = super.dispatchKeyEvent(event);
                break;
        }
        return handled;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_apk_upgrade);
        this.initActionBar();
        sdCardRootPath = FileSystemUtils.getAppSDCardRootPath(this);
        // Relies on UpdateChecker already holding cached update info, and on apkUrl being set when
        // apkPath is empty.
        final UpdateInfo updateInfo = UpdateChecker.getInstance().getCachedInfo();
        String apkPath = updateInfo.apkPath;
        if (TextUtils.isEmpty(apkPath)) {
            // The file name is the part of the URL after the last slash, so a URL ending in
            // "/files/game.apk" gives "game.apk"; with no slash lastIndexOf returns -1 and the
            // whole URL becomes the name.
            String apkName = updateInfo.apkUrl.substring(updateInfo.apkUrl.lastIndexOf("/") + 1);
            this.apkFile = new File(sdCardRootPath, apkName);
        }
        else {
            this.apkFile = new File(apkPath);
        }
        // An existing file counts as already downloaded, so no download starts and only the result
        // text and install button show.
        if (this.apkFile.exists()) {
            this.processContainer.setVisibility(View.GONE);
            this.resultText.setVisibility(View.VISIBLE);
            this.updateButton.setVisibility(View.VISIBLE);
        }
        else {
            this.resultText.setVisibility(View.GONE);
            this.updateButton.setVisibility(View.GONE);
            this.processContainer.setVisibility(View.VISIBLE);
            // The download targets the same root folder used above for the expected file; its
            // progress reaches the views through downloadListener once onResume has attached it.
            UpdateChecker.getInstance().downloadApk(this.getApplicationContext(), AppInfo2.getInstance().getCateId(), sdCardRootPath);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here means download events that arrive while paused do not touch the views.
        UpdateChecker.getInstance().removeListener(this.downloadListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.setTvAppFlag(true);
        UpdateChecker.getInstance().addListener(this.downloadListener);
    }

    /**
     * Returning false without calling the superclass skips the base activity's own touch handling,
     * such as closing on a touch outside the window.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private final class InstallClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View button) {
            ApkUtils.install(ApkUpgradeActivity.this, ApkUpgradeActivity.this.apkFile.getAbsolutePath());
            UpdateInfo updateInfo = UpdateChecker.getInstance().getCachedInfo();
            // A null cached info or any type value other than 3 closes the screen after starting
            // the install; with value 3 the screen stays, so the install can be started again.
            if (updateInfo == null || updateInfo.type.getValue() != 3) {
                ApkUpgradeActivity.this.finish();
            }
        }

    }

    private final class ApkDownloadListener implements UpdateChecker.UpdateListener {

        /**
         * Holds the activity weakly; each callback that touches the UI first checks that it is
         * still there.
         */
        private WeakReference<ApkUpgradeActivity> activityRef;

        public ApkDownloadListener(ApkUpgradeActivity activity) {
            this.activityRef = new WeakReference<ApkUpgradeActivity>(activity);
        }

        @Override
        public final void onCheckSuccess(boolean needUpdate, UpdateInfo updateInfo) {
            LOG.d("onCheckSuccess " + needUpdate + " " + updateInfo);
        }

        @Override
        public final void onCheckFail(String error) {
            ApkUpgradeActivity activity = this.activityRef.get();
            if (activity != null) {
                ToastUtils.showToast(activity,
                        String.format(activity.getString(R.string.ko_setting_update_checking_fail), error));
            }
        }

        @Override
        public final void onDownloading2(long total, long newPosition, long thisTime) {
            ApkUpgradeActivity activity = this.activityRef.get();
            if (activity != null) {
                LOG.d("onDownloading(" + total + ", " + newPosition + ")");
                // Divides as doubles so the ratio is not truncated to zero before scaling, then
                // cuts it to a whole percent: 512 of 2048 bytes gives 0.25, so 25.
                int p = (int) ((newPosition * 1.0 / total) * 100);
                ApkUpgradeActivity.this.progressText.setText( p+ "%" );
                ApkUpgradeActivity.this.progressBar.setProgress(p);
            }
        }

        @Override
        public final void onDownloadCancel2() {
            LOG.d("onDownloadCancel()");
        }

        @Override
        public final void onDownloadFinish(String path) {
            LOG.d("onDownloading(" + path + ")");
            ApkUpgradeActivity activity = this.activityRef.get();
            if (activity != null) {
                ApkUpgradeActivity.this.processContainer.setVisibility(View.GONE);
                ApkUpgradeActivity.this.resultText.setVisibility(View.VISIBLE);
                ApkUpgradeActivity.this.updateButton.setVisibility(View.VISIBLE);
                // Attaches a new install listener that behaves like the one set in initActionBar.
                ApkUpgradeActivity.this.updateButton.setOnClickListener(new InstallClickListener());
            }
        }

        @Override
        public final void onDownloadFail(int code, String reason) {
            LOG.d("onDownloading(" + code + ", " + reason + ")");
            ApkUpgradeActivity activity = this.activityRef.get();
            if (activity != null) {
                // The message is formatted with the numeric code, not the reason text, and then
                // the screen closes.
                ToastUtils.showToast(activity,
                        String.format(activity.getString(R.string.ko_setting_update_downloading_fail), code));
                activity.finish();
            }
        }

    }

}
