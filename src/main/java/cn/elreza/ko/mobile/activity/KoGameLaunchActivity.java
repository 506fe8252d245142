/*
 * Shows a splash screen while ResourceLoader loads the resources for one game, chosen by the ID
 * passed in the intent, and closes itself once they are ready. onCreate registers a load listener
 * and onDestroy removes it. Each onResume starts a load, and the listener turns progress into the
 * bar and a percentage label. When loading ends, the listener sends message 6 to LaunchHandler,
 * which either finishes the activity or shows a prompt offering a retry or network settings. The
 * listeners and the handler hold the activity only through weak references.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.common.BuildInfo;
import cn.elreza.ko.common.ResourceLoader;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.HProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;

public class KoGameLaunchActivity extends KoCoreBaseActivity {
    private final static Logger LOGGER = Logger.getLogger(KoGameLaunchActivity.class);
    /**
     * KoGameLaunchActivity入口
     */
    public static void launch(Context context, int extGameId, boolean isSupportGameMiddleJoin) {
        // With no network only a toast appears and the activity is not started.
        if (!NetWorkManager.getInstance().hasNetwork()) {
            ToastUtils.showToast(context, R.string.ko_network_not_available);
        } else {
            Intent intent = new Intent(context, KoGameLaunchActivity.class);
            // These extra keys must match the ones onCreate reads back.
            intent.putExtra("KOExtenal_Game_ID", extGameId);
            intent.putExtra("game_support_middle_join", isSupportGameMiddleJoin);
            context.startActivity(intent);
        }
    }

    /**
     * Backs the prompt's retry button. It clears isRetrying and, for retryState 3, 4 or 5, marks
     * the file in libPathByType slot 5 for deletion. It then asks the loader to load the current
     * game again.
     */
    private final class RetryClickListener implements View.OnClickListener {

        private int retryState = 0;

        public RetryClickListener() {
            super();
            this.retryState = 2;
        }

        @Override
        public final void onClick(View v) {
            isRetrying = false;
            ResourceLoader rl = ResourceLoader.getInstance();

            // 删除文件
            if (retryState == 4 || retryState == 3 || retryState == 5) {
                File koRes = new File(rl.libPathByType.get(5));
                // deleteOnExit only schedules removal for when the VM exits; the file stays on
                // disk until then.
                koRes.deleteOnExit();
            }
            Game game = KoGameManager.getInstance().getGameById(gameId);
            // The same load call onResume makes, so a retry ends in onLoaded and message 6 again.
            rl.load(game != null ? game.getType() : -1, game != null ? game.getGameDownloadSaveFilePath() : null);
        }

    }

    /**
     * Backs the prompt's second button, handing off to the base class's openWifiSettings.
     */
    private final class NetworkSettingsClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            openWifiSettings();
        }

    }

    public static boolean sLoadingActive = false;
    private boolean isRetrying = false;
    private boolean isStarted = false;
    /**
     * Set the first time message 6 finds the resources ready, so finish runs once even if several
     * messages arrive.
     */
    private boolean isFinishing = false;
    /**
     * True when the intent action is START_GAME or VIEW_GAME.
     */
    private boolean isFromGameAction = false;

    /**
     * Taken from the launch intent; 0 when the extra is missing.
     */
    int gameId;

    TextView runText;
    Handler handler;
    /**
     * The retry prompt, created lazily by LaunchHandler and set back to null by
     * dismissRetryPrompt.
     */
    PromptDialog promptDialog2;

    /**
     * Runs when the background fade ends: it makes runText visible and starts the text's slide
     * animation. The weak reference lets a finished activity be collected while an animation still
     * holds this listener.
     */
    private static final class FadeAnimationListener implements Animation.AnimationListener {

        private WeakReference<KoGameLaunchActivity> activityRef;

        public FadeAnimationListener(KoGameLaunchActivity activity) {
            this.activityRef = new WeakReference<KoGameLaunchActivity>(activity);
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            final KoGameLaunchActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.runText.getVisibility() != View.VISIBLE) {
                    activity.runText.setVisibility(View.VISIBLE);
                }
                // Posting defers reading getWidth and getTop until runText has been laid out;
                // before layout both read 0.
                activity.runText.post(new Runnable() {

                    @Override
                    public final void run() {

                        // The X offset goes from 0 to the view's own width, so a 300 px wide text
                        // slides 300 px right over 2500 ms. The Y offset stays fixed at the view's
                        // top value.
                        TranslateAnimation mytranslateanimup =
                                new TranslateAnimation(0, activity.runText.getWidth(),
                                        activity.runText.getTop(), activity.runText.getTop());
                        mytranslateanimup.setDuration(2500);
                        // Each cycle restarts from offset 0 and never stops by itself. Its end
                        // listener is runTextEndListener, which links the two listeners into a
                        // chain.
                        mytranslateanimup.setRepeatCount(Animation.INFINITE);
                        mytranslateanimup.setRepeatMode(Animation.RESTART);
                        mytranslateanimup.setAnimationListener(activity.runTextEndListener);
                        activity.runText.startAnimation(mytranslateanimup);
                    }
                });
            }
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * When the text animation ends, hides runText and fades the background from full to 0.4 alpha
     * over 1250 ms. The end of that fade is handled by fadeEndListener, which shows the text
     * again.
     */
    private static final class RunTextAnimationListener implements Animation.AnimationListener {

        private WeakReference<KoGameLaunchActivity> activityRef;

        public RunTextAnimationListener(KoGameLaunchActivity activity) {
            this.activityRef = new WeakReference<KoGameLaunchActivity>(activity);
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            KoGameLaunchActivity activity = activityRef.get();
            if (activity != null) {
                activity.runText.setVisibility(View.INVISIBLE);
                AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0.4f);
                fadeAnimation.setDuration(1250);
                fadeAnimation.setAnimationListener(activity.fadeEndListener);
                activity.backgroundView.startAnimation(fadeAnimation);
            }
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Both listeners are built as field initializers and receive this before onCreate has run.
     */
    private Animation.AnimationListener fadeEndListener = new FadeAnimationListener(this);
    Animation.AnimationListener runTextEndListener = new RunTextAnimationListener(this);

    //游戏加载进度条
    private HProgressBar loadProgressBar;
    //加载百分比
    private TextView progressNumText;

    private boolean supportMiddleJoin = false;
    /**
     * True only for a game action with launch_from set to 2.
     */
    private boolean isLaunchedFromExternal = false;

    private View backgroundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        autoLoginEnabled = false;

        // Must exist before any load completes, because onLoaded posts through activity.handler. A
        // Handler made here is tied to the main thread's looper.
        handler = new LaunchHandler(this);
        ResourceLoader loader = ResourceLoader.getInstance();
        // The contains check stops the same listener from being registered twice if onCreate runs
        // on a reused instance.
        if (!loader.listeners.contains(loadListener)) { // 监听结果
            loader.listeners.add(loadListener);
        }
        //Intent Action
        final String action = getIntent().getAction();
        // Defaults to 1, so only an explicit 2 marks an external launch.
        int launchFrom = getIntent().getIntExtra("launch_from", 1);
        if ("ko.intent.action.START_GAME".equals(action) || "ko.intent.action.VIEW_GAME".equals(action)) {
            if(launchFrom == 2) {
                isLaunchedFromExternal = true;
            }
            isFromGameAction = true;
        }

        gameId = getIntent().getIntExtra("KOExtenal_Game_ID", 0);
        supportMiddleJoin = getIntent().getBooleanExtra("game_support_middle_join", false);

        setContentView(R.layout.opening_logo);

        backgroundView = findViewById(R.id.opening_iv_bg);
        ImageUtils.getInstance().showUiImageAsBackground("opening_main.png", (ImageView) backgroundView, true);

        runText = (TextView) findViewById(R.id.opening_tv_run);
        loadProgressBar = (HProgressBar) findViewById(R.id.main_start_hpb_load);
        // The bar and label start at zero; WeakLoadListener only raises them from there.
        loadProgressBar.setProgress(0f);
        progressNumText = (TextView) findViewById(R.id.progress_num);
        progressNumText.setText(R.string.ko_tip_show_loadres_zero);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ResourceLoader loader = ResourceLoader.getInstance();
        // Stops the loader from calling back into this activity once it is destroyed.
        if (loader.listeners.contains(loadListener)) { // 不再监听结果
            loader.listeners.remove(loadListener);
        }
        // Closes the retry prompt so it does not outlive the activity's window.
        dismissRetryPrompt();
    }

    @Override
    protected void onResume() {
        Game game = KoGameManager.getInstance().getGameById(gameId);
        if(game != null) {
            game.getType();
        }

        ResourceLoader loader = ResourceLoader.getInstance();
        // If the library for the loader's current resourceType is not loaded, ResourceLoader.reset
        // is called before the load below.
        if(!loader.isLibraryLoaded(loader.resourceType)) {
            ResourceLoader.getInstance();
            getApplicationContext();
            ResourceLoader.reset();
        }

        super.onResume();
        // The game's own file is what its start needs; an unknown game has none.
        loader.load(game != null ? game.getType() : -1, game != null ? game.getGameDownloadSaveFilePath() : null);
    }

    /**
     * Always reports that back handling is taken over, to whichever caller in the base class asks.
     */
    @Override
    public final boolean isHandlingBack() {
        return true;
    }

    /**
     * progressValue holds the highest progress seen so far, so the UI never moves backwards. For
     * example, reports of 40 then 35 leave the bar at 40.
     */
    public final class WeakLoadListener implements ResourceLoader.ResourceListener {

        private WeakReference<KoGameLaunchActivity> activityRef;

        private float progressValue;

        public WeakLoadListener(KoGameLaunchActivity activity) {
            this.activityRef = new WeakReference<KoGameLaunchActivity>(activity);
            this.progressValue = 0f;
        }

        @Override
        public void onProgress(int type, float progress) {
            KoGameLaunchActivity activity = activityRef.get();
            if (activity != null && progress > progressValue) {
                progressValue = progress;
                activity.loadProgressBar.setProgress(progress);
                // The cast truncates, so a progress of 57.9 shows as "57%".
                activity.progressNumText.setText((int) progress + "%");
            }
        }

        /**
         * The success flag is not consulted; message 6 re-checks readiness through
         * isResourcesReady, whichever way the load ended.
         */
        @Override
        public void onLoaded(int type, boolean success) {
            KoGameLaunchActivity activity = activityRef.get();
            if (activity != null) {
                // LaunchHandler checks the resources: the splash ends, or the retry prompt shows.
                activity.handler.sendEmptyMessage(6);
            }
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy.
     */
    private ResourceLoader.ResourceListener loadListener = new WeakLoadListener(this);

    /**
     * Handles only message 6. Any other what value falls through to the empty default case.
     */
    private final static class LaunchHandler extends Handler {

        private WeakReference<KoGameLaunchActivity> activityRef;

        public LaunchHandler(KoGameLaunchActivity activity) {
            this.activityRef = new WeakReference<KoGameLaunchActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            final KoGameLaunchActivity activity = activityRef.get();
            if(activity != null) {
                switch (msg.what) {
                    case 6: {
                        ResourceLoader rl = ResourceLoader.getInstance();
                        if (rl.isResourcesReady(rl.resourceType)) { // 检查数据是否可用
                            if (!activity.isFinishing) {
                                activity.isFinishing = true;
                                activity.finish();
                            }
                        } else {
                            activity.getResources().getString(R.string.ko_loading_failed_retry_tips);
                            msg.toString();
                            // Drops any further queued message 6 so that queued duplicates do not
                            // rebuild the prompt.
                            activity.handler.removeMessages(msg.what);

                            // The dialog is reused until dismissRetryPrompt clears it.
                            if (activity.promptDialog2 == null) {
                                activity.promptDialog2 = new PromptDialog(activity);
                            }
                            // New listener instances are made each time the prompt is set up.
                            RetryClickListener retryButtonListener = activity.new RetryClickListener();
                            NetworkSettingsClickListener settingsButtonListener = activity.new NetworkSettingsClickListener();

                            activity.promptDialog2.setTitle(R.string.ko_prompt);
                            // Debug builds append a fixed marker to the failure message.
                            if (BuildInfo.isDebugMode()) {
                                activity.promptDialog2.setMessage(activity.getResources().getString(R.string.ko_res_data_load_fail) + "[2]");
                            } else {
                                activity.promptDialog2.setMessage(R.string.ko_res_data_load_fail);
                            }

                            activity.promptDialog2.addConfirmButton(R.string.ko_loading_failed_retry, retryButtonListener);
                            activity.promptDialog2.addCancelButton(R.string.ko_setting_network, settingsButtonListener);
                            // Cancelling the prompt, for example with back, closes the whole
                            // launch screen.
                            activity.promptDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    activity.finish();
                                }

                            });

                            activity.promptDialog2.show();
                            activity.promptDialog2.initView();
                        }

                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Clears the cancel listener before dismissing so that cancel() does not trigger
     * activity.finish(). The field is set to null in every case, so the next failure builds a
     * fresh dialog.
     */
    private void dismissRetryPrompt() {
        if(promptDialog2 != null && promptDialog2.isShowing()) {
            promptDialog2.setOnCancelListener(null);
            promptDialog2.dismiss();
            promptDialog2.cancel();
        }
        promptDialog2 = null;
    }

    @Override
    protected final void onNetworkConnectionChanged(boolean networkConnected) {
        super.onNetworkConnectionChanged(networkConnected);
        // A change in connectivity only closes the prompt; no new load starts here.
        dismissRetryPrompt();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(handler != null) {
            // Removes queued messages, including message 6, so nothing pending finishes the
            // activity or shows the prompt while it is paused. onResume starts a new load anyway.
            handler.removeCallbacksAndMessages(null);
        }
    }

}
