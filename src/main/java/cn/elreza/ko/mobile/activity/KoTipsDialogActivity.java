/*
 * Shows a full-width, top-anchored prompt whose text, icon and button actions depend on the static
 * dialogType that start() stores before it launches this activity with request code 1112. onCreate
 * fills the views for that type. The inner ButtonClickListener then reads the same static type,
 * the static dialogStatus and the neverShowAgain flag kept by the checkbox to decide what each
 * button does. Close returns result 1113 and cancel returns 1114. Confirm, depending on the type,
 * adds a shortcut, installs or downloads an update, opens settings or the sign-in screen, or just
 * finishes. Because the type is static, it holds whatever value the most recent start() call
 * stored.
 */
package cn.elreza.ko.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.helper.ShortcutHelper;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.support.update.UpdateChecker;
import cn.elreza.ko.support.update.UpdateInfo;
import cn.elreza.ko.tv.app.AppInfo2;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.util.ApkUtils;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;

import java.io.File;

/**
 * 通用Dialog弹出框
 */
public class KoTipsDialogActivity extends KoCoreBaseActivity {
    static final Logger logger = Logger.getLogger(KoTipsDialogActivity.class);
    /**
     * Static so the static start() can hand the type to the instance Android creates later without
     * an Intent extra. Besides the four listed values, 25 and 26 are handled. 26 opens settings on
     * confirm, and 25 only shows the default tips. Any other value leaves the layout's own texts
     * in place.
     */
    private static int dialogType = 21;//21表示创建快捷方式弹出框，22表示更新弹出框,23表示签到功能引导弹出框,24表示安装游戏插件弹出框
    /**
     * Only the value 2, the default that resetDialogStatus restores, runs the per-type setup in
     * onCreate. With 1, confirm just finishes without setting a result.
     */
    private static int dialogStatus = 2;//对话框状态 1 表示 确认框
    private ButtonClickListener clickListener = new ButtonClickListener();
    private ImageView dialogIcon;//对话框图标
    /**
     * Set only by the checkbox listener and false until it is ticked; the click handler decides
     * when it is written to preferences.
     */
    boolean neverShowAgain;//不再弹出
    private TextView descriptionText;//描述文本
    private Button cancelButton;//取消按钮
    private Button confirmButton;//确认按钮
    private CheckBox promptCheckBox;
    private TextView guideTitleText;//指引框标题
    private TextView titleText, contentText;//弹出框标题文本内容
    private ImageView titleIcon;
    private void setIconResource(int res){
        dialogIcon.setImageResource(res);
    }
    
    /**
     * The type must be stored before the launch so onCreate of the new instance reads it. The
     * caller later receives this dialog's result under request code 1112.
     */
    public static void start(Activity activity, int type) {
        dialogType = type;
        Intent intent = new Intent();
        intent.setClass(activity, KoTipsDialogActivity.class);
        activity.startActivityForResult(intent, 1112);
    }
    
    /**
     * 设置取消按钮文本
     * @param res
     */
    private void setCancelButtonText(String res){
        cancelButton.setText(res);
    }
    
    /**
     * 设置确认按钮文本
     * @param res
     */
    private void setConfirmButtonText(String res){
        confirmButton.setText(res);
    }
    
    /**
     * 设置描述文本
     * @param res
     */
    private void setDescriptionText(String res){
        descriptionText.setText(res);
    }
    public static void resetDialogStatus() {
        KoTipsDialogActivity.dialogStatus = 2;
    }
    
    /**
     * Shared by types 25 and 26. It matches type 23 except for the description string.
     */
    private void setDefaultTips() {
        setCancelButtonText(getResources().getString(R.string.ko_quit));
        setConfirmButtonText(getResources().getString(R.string.ko_go_see));
        setDescriptionText(getResources().getString(R.string.app_exit_tips_four));
        setIconResource(R.drawable.ko_exit_dimention);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever result a child activity returns, this dialog closes itself after the base class
        // has handled it.
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_guide_dialog);
        // The window spans the screen width, wraps its content's height and sits at the top of the
        // screen.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.TOP);
        cancelButton = (Button) findViewById(R.id.ko_go_jumped);
        confirmButton = (Button) findViewById(R.id.ko_go_work);
        descriptionText = (TextView) findViewById(R.id.ko_game_guide_description);
        titleText = (TextView) findViewById(R.id.ko_exit_dialog_title_tv);
        contentText = (TextView) findViewById(R.id.ko_exit_dialog_content_tv);
        guideTitleText = (TextView) findViewById(R.id.ko_game_guide_title);
        dialogIcon = (ImageView) findViewById(R.id.ko_dialog_iv);
        titleIcon = (ImageView) findViewById(R.id.ko_exit_dialog_title_iv);
        promptCheckBox = (CheckBox) findViewById(R.id.prompt_dialog_checkbox);
        ImageView closeBtn = (ImageView) findViewById(R.id.ko_close_iv);

        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        closeBtn.setOnClickListener(clickListener);
        promptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
                logger.e("isChecked = " + isChecked);
                neverShowAgain = isChecked;
            }
        });
        // Any status other than 2 skips all of this, leaving the layout's default texts and icon.
        if (dialogStatus != 1) {//普通通用确认弹出框
            if (dialogStatus == 2) {//指引弹出框
                // The guide title is hidden for every type.
                guideTitleText.setVisibility(View.GONE);
                if (dialogType == 21) {//退出并创建快捷方式弹出框
                    String channel = AppUtils.getKOChannel(this);
                    //爱拍渠道：隐藏图标和描述，显示标题和内容
                    if("privetix".equals(channel)){
                        titleIcon.setVisibility(View.GONE);
                        titleText.setVisibility(View.VISIBLE);
                        contentText.setVisibility(View.VISIBLE);
                        titleText.setText(getString(R.string.ko_quit_and_build_shortcut_title));
                        contentText.setText(getResources().getString(R.string.app_exit_tips_one_privetix, getResources().getString(R.string.ko_app_name_privetix)));
                        dialogIcon.setVisibility(View.GONE);
                        descriptionText.setVisibility(View.GONE);
                        setCancelButtonText(getResources().getString(R.string.ko_cancel));
                        setConfirmButtonText(getResources().getString(R.string.ko_quit_and_build_shortcut_privetix));
                        setDescriptionText(getResources().getString(R.string.app_exit_tips_one_privetix, getResources().getString(R.string.ko_app_name_privetix)));
                    }else {
                        setCancelButtonText(getResources().getString(R.string.ko_quit));
                        setConfirmButtonText(getResources().getString(R.string.ko_quit_and_build_shortcut));
                        setDescriptionText(getResources().getString(R.string.app_exit_tips_one));
                        setIconResource(R.drawable.ko_exit_light_bulb);
                    }
                } else if (dialogType == 22) {//退出并更新
                    setCancelButtonText(getResources().getString(R.string.ko_quit));
                    setConfirmButtonText(getResources().getString(R.string.ko_quit_and_update));
                    setDescriptionText(getResources().getString(R.string.app_exit_tips_two));
                    setIconResource(R.drawable.upgrade_tips_logo);
                } else if (dialogType == 23) {//签到弹出框
                    setCancelButtonText(getResources().getString(R.string.ko_quit));
                    setConfirmButtonText(getResources().getString(R.string.ko_go_see));
                    setDescriptionText(getResources().getString(R.string.app_exit_tips_three));
                    setIconResource(R.drawable.ko_exit_dimention);
                } else if (dialogType == 24) {//安装游戏插件弹出框
                    setConfirmButtonText(getResources().getString(R.string.ko_game_install));
                    setCancelButtonText(getResources().getString(R.string.ko_quit));
                    setDescriptionText(getResources().getString(R.string.app_exit_tips_five));
                    setIconResource(R.drawable.ko_exit_dimention);
                } else if (dialogType == 25) {
                    setDefaultTips();
                } else if(dialogType == 26){//跳转设置
                    setDefaultTips();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private final class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ko_close_iv) {//关闭弹出框按钮
                // The preference is written only when the box is ticked, so closing or cancelling
                // with it unticked never clears an earlier saved true.
                if (dialogType == 21) {
                    if (neverShowAgain) {
                        SharedPreferenceUtils.setBoolean(KoTipsDialogActivity.this, "sp_never_show_shortcut_create_dialog", neverShowAgain);//不再提醒，将此值保存SP
                    }
                }
                // The returned instance is unused; the event goes through the static reportEvent.
                // The same shortcut event names are sent for every dialog type.
                StatsReporter.getInstance();
                StatsReporter.reportEvent("0","shortcut_dialog_close_btn");
                // 1113 tells the caller the dialog was closed, and the cancel button below uses
                // 1114.
                KoTipsDialogActivity.this.setResult(1113);
                KoTipsDialogActivity.this.finish();
            } else if (id == R.id.ko_go_jumped) {//取消按钮
                if (dialogType == 21) {
                    if (neverShowAgain) {
                        SharedPreferenceUtils.setBoolean(KoTipsDialogActivity.this, "sp_never_show_shortcut_create_dialog", neverShowAgain);//不再提醒，将此值保存SP
                    }
                }
                StatsReporter.getInstance();
                StatsReporter.reportEvent("0","shortcut_dialog_cancel_btn");
                KoTipsDialogActivity.this.setResult(1114);
                KoTipsDialogActivity.this.finish();
            } else if (id == R.id.ko_go_work) {//确定按钮
                StatsReporter.getInstance();
                StatsReporter.reportEvent("0","shortcut_dialog_comfirm_btn");
                // In status 1, confirm ends the dialog without running any type action or setting
                // a result.
                if (dialogStatus == 1) {
                    KoTipsDialogActivity.this.finish();
                } else {
                    if (dialogType == 21) {
                        // Unlike close and cancel, confirm always writes the flag, so confirming
                        // with the box unticked stores false.
                        SharedPreferenceUtils.setBoolean(KoTipsDialogActivity.this, "sp_never_show_shortcut_create_dialog", neverShowAgain);//不再提醒，将此值保存SP
                        int iconId = R.drawable.ko_icon_logo;//默认logo
                        String shortcutName = getString(R.string.ko_app_name);//默认的快捷方式
                        // Here the channel check ignores case, so "Privetix" also swaps in the
                        // alternate icon and name. The shortcut launches KoThirdLoginActivity.
                        String channel = AppUtils.getKOChannel(KoTipsDialogActivity.this);
                        if("privetix".equalsIgnoreCase(channel)){//是爱拍渠道，换爱拍的logo和名称
                            shortcutName = getString(R.string.ko_app_name_privetix);
                            iconId = R.drawable.ko_app_icon_privetix;
                        }
                        ShortcutHelper.addShortcut(KoTipsDialogActivity.this, iconId, shortcutName, KoThirdLoginActivity.class);//创建桌面快捷方式
                        RequestKey key = new RequestKey(2);
                        MissionManager.getInstance().reportMission(key, false);
                        KoTipsDialogActivity.this.setResult(1114);
                        KoTipsDialogActivity.this.finish();
                    } else if (dialogType == 24) {//安装游戏插件
                        KoTipsDialogActivity.this.finish();
                    } else if (dialogType == 26) {//跳转设置
                        Intent intent = new Intent(KoTipsDialogActivity.this, SettingActivity.class);
                        KoTipsDialogActivity.this.startActivity(intent);
                        KoTipsDialogActivity.this.finish();
                    } else if (dialogType == 22) {//更新
                        // Without a cached apkPath, the file is expected under the app's SD-card
                        // root, named after the last URL segment. For example, "a/b/game.apk"
                        // gives "game.apk". A URL with no slash gives lastIndexOf -1, so the
                        // substring starts at 0 and the whole URL becomes the file name.
                        UpdateInfo info = UpdateChecker.getInstance().getCachedInfo();
                        String apkPath = info.apkPath;
                        File file;
                        if (TextUtils.isEmpty(apkPath)) {
                            String fileName = info.apkUrl.substring(info.apkUrl.lastIndexOf("/") + 1);
                            apkPath = FileSystemUtils.getAppSDCardRootPath(KoTipsDialogActivity.this);
                            file = new File(apkPath, fileName);
                        } else {
                            file = new File(apkPath);
                        }
                        // When the file is missing, the config is refreshed and a download into
                        // the SD-card root is started; otherwise the existing file is handed to
                        // the installer. Either way the dialog then returns 1114 and finishes.
                        if (!file.exists()) {//apk文件没下载成功
                            apkPath = FileSystemUtils.getAppSDCardRootPath(KoTipsDialogActivity.this);
                            AppInfo2.getInstance().refresh();
                            UpdateChecker.getInstance().downloadApk(getApplicationContext(), AppInfo2.getInstance().getConfig(), apkPath);
                        } else {//apk文件已经下载成功，则触发安装过程
                            ApkUtils.install(KoTipsDialogActivity.this, file.getAbsolutePath());
                        }
                        KoTipsDialogActivity.this.setResult(1114);
                        KoTipsDialogActivity.this.finish();
                    } else if (dialogType == 23) {//去签到
                        NetWorkManager netWorkManager = NetWorkManager.getInstance();
                        // Offline, a tip is shown and the dialog stays open. Online but not logged
                        // in, nothing happens and the dialog also stays open. Only a logged-in
                        // user reaches the sign-in screen.
                        if (netWorkManager.hasNetwork()) {
                            UserAccountManager manager = UserAccountManager.getAccountDirectory();
                            if (manager.isLogin()) {//已经登录
                                Intent intent = new Intent(KoTipsDialogActivity.this, KoSignActivity.class);
                                KoTipsDialogActivity.this.startActivity(intent);
                                KoTipsDialogActivity.this.setResult(1114);
                                KoTipsDialogActivity.this.finish();
                            }
                        } else {
                            KoTipsDialogActivity.this.showTips(0);
                        }
                    }
                }
            }
        }
    }
}
