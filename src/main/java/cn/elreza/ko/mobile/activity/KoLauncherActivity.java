/*
 * Launcher screen that asks for storage, SMS and phone-state permissions, then decides whether to
 * show a splash ad before moving on to the home screen or the third-party login screen and
 * finishing itself. Before the first resume, network-state changes start login and an ad request.
 * The ad response picks the first ad scheduled for today, and showAd either moves on at once or
 * loads the image behind a one-second fallback. A loaded image starts a countdown on the shared
 * handler. The forward path runs through enterHomeOrLogin, which does nothing until
 * permissionGranted is set.
 */
package cn.elreza.ko.mobile.activity;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.api.AdManager;
import cn.elreza.ko.api.AdListCallback;
import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.api.GameListManager;
import cn.elreza.ko.api.GameListUserInfoListener;
import cn.elreza.ko.api.GuideManager;
import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.common.Flags;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.image.ImageManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.tv.dispatch.DayRange;
import cn.elreza.ko.tv.dispatch.TimeUtils;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.permission.AcpManager;
import cn.elreza.permission.AcpOptions;
import cn.elreza.permission.PermissionListener;

import com.cx.puse.PluginsManager;

import java.lang.ref.WeakReference;

public class KoLauncherActivity extends KoCoreBaseActivity {

    static final Logger logger = Logger.getLogger(KoLauncherActivity.class);

    /**
     * Stays false until the first onResume; while false, onNetworkStateChanged drives login and ad
     * loading, and afterwards onResume re-routes when the user comes back to this screen.
     */
    private boolean firstResume = false;

    /**
     * Fallback posted by showAd that moves on if the ad image has not arrived within a second;
     * AdImageListener removes and clears it once the image result arrives.
     */
    private SkipAdRunnable skipAdRunnable;
    private RelativeLayout adContainer;
    private ImageView adImageView;
    private TextView countDownText;
    private RelativeLayout guideContainer;
    /**
     * Shared by the skip fallback and the countdown, created lazily and set to null by
     * cancelCountDown, so code that posts to it checks for null or recreates it.
     */
    private Handler handler;
    /**
     * The chosen ad; once set, requestAds stops issuing requests and onLoginSucceeded replays
     * showAd with it.
     */
    AdManager.AdInfo adItem;

    /**
     * Set when the user taps the ad image, so onResume on return from the ad's target can move on.
     */
    boolean adHandled = false;
    /**
     * Gates both enterHomeOrLogin and autoLogin2; set only by the permission callbacks in
     * onCreate.
     */
    boolean permissionGranted = false;

    @Override
    public void onAccountError(int errorCode, String message) {
        super.onAccountError(errorCode, message);
        // Codes 15 and 16 go straight to enterHomeOrLogin, which picks home or login from the
        // current login state; other codes show a non-cancelable retry dialog unless the screen is
        // already finishing.
        if (errorCode == 15 ||
                errorCode == 16) {
            this.enterHomeOrLogin();
        } else {
            if (!this.isFinishing()) {
                final PromptDialog dialog = new PromptDialog(KoLauncherActivity.this);
                dialog.setMessage(getResources().getString(
                        R.string.ko_tip_show_dialog_bind_account_fail_msg));
                dialog.setCancelable(false);
                dialog.addConfirmButton(getResources()
                        .getString(R.string.ko_try_again), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Retrying goes through the overridden autoLogin2, so it still does
                        // nothing until permissions are granted.
                        autoLogin2();
                        dialog.dismiss();
                    }
                });
                dialog.addCancelButton(getResources().getString(R.string.ko_cancel),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                closeActivity();

                            }
                        });
                dialog.show();
                dialog.initView();
            }
        }
    }

    @Override
    protected final void onNetworkStateChanged(boolean connected) {
        // Only reacts before the first onResume; later changes are ignored here.
        if (!this.firstResume) {
            if (connected) {
                if (!UserAccountManager.getInstance().isLogin()) {
                    // When online but not logged in and flag B is off, the user goes straight on;
                    // with flag B set an auto login is tried, and its success reaches
                    // onLoginSucceeded.
                    if (!Flags.FlagHolder.isFlagB()) {
                        enterHomeOrLogin();
                    } else {
                        autoLogin2();
                    }
                }
                // The ad request and arena info run on every connected change handled here,
                // whether or not the user was already logged in.
                requestAds();
                GameDataManager.getInstance().requestArenaInfo(this, null);
            } else {
                // Offline, a logged-in user still gets an ad attempt, while anyone else moves on
                // immediately.
                if (UserAccountManager.getInstance().isLogin()) {
                    requestAds();
                } else {
                    enterHomeOrLogin();
                }
            }
        }
    }

    /**
     * 获得权限后，进入主界面或登录界面，并关闭当前页面
     */
    final void enterHomeOrLogin() {
        if (this.permissionGranted) {
            // Home is chosen only for a logged-in user when flag B is set or the account is not a
            // guest; for example a logged-in guest with flag B off is sent to login with account
            // type reset to 0.
            if ((UserAccountManager.getInstance().isLogin()) && (Flags.FlagHolder.isFlagB() || !UserAccountManager.getInstance().isGusetAccount())) {
                HomeActivity.start(KoLauncherActivity.this, 0);
            } else {
                UserAccountManager.getInstance().setLoginAccountType(0);
                KoThirdLoginActivity.launch(KoLauncherActivity.this, 1);
            }
            // Both branches finish this screen; without permission nothing happens at all, not
            // even closing.
            closeActivity();
        }
    }

    final void cancelCountDown() {
        if (this.handler != null) {
            // Removes both the skip fallback and any countdown step, since both are posted on this
            // handler.
            this.handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    private void showAd(AdManager.AdInfo adInfo) {
        // While the guide is visible the ad is ignored entirely and no navigation happens here.
        boolean isGuideShown = this.guideContainer.getVisibility() == View.VISIBLE;
        if (!isGuideShown) {
            if (adInfo != null) {
                this.adItem = adInfo;
                // Not logged in: nothing happens yet; onLoginSucceeded later replays showAd with
                // the stored adItem.
                if (UserAccountManager.getInstance().isLogin()) {
                    // On the guide's first step the image is only prefetched with no callback and
                    // the user moves on without seeing the ad.
                    if (GuideManager.getInstance().isFirstStep()) {
                        ImageUtils.getInstance().loadImage(adInfo.imageUrl, null);
                        enterHomeOrLogin();
                    } else {

                        this.adImageView = (ImageView) findViewById(R.id.ko_advertisement_image_iv);
                        this.countDownText = (TextView) findViewById(R.id.ko_advertisement_count_down_tv);
                        skipAdRunnable = new SkipAdRunnable(this);
                        if (handler == null) {
                            handler = new Handler();
                        }
                        // The fallback fires after 1000 ms unless the image callback removes it
                        // first.
                        handler.postDelayed(skipAdRunnable, 1000);
                        ImageUtils.getInstance().loadImage(adInfo.imageUrl, new AdImageListener(this));
                    }
                }
            } else {
                // With no valid ad, logged-in users move on; others wait for the login result.
                if (UserAccountManager.getInstance().isLogin()) {
                    enterHomeOrLogin();
                }
            }
        }
    }

    private void requestAds() {
        // Until an ad has been chosen, each call issues a new request.
        if (adItem == null) {
            AdManager adm = AdManager.getInstance();
            SimpleRequestCallback adListener = new SimpleRequestCallback() {

                @Override
                public void afterResponseEnd() {
                    AdManager adManager = AdManager.getInstance();
                    AdManager.AdInfo validAd = null;
                    if (adManager.ads != null && adManager.ads.length > 0) {
                        DayRange range = TimeUtils.todayRange();
                        // 取第一个投放时间与当前时间段有交集的广告
                        for (AdManager.AdInfo ad : adManager.ads) {
                            long startTime = TimeUtils.parseMillis(ad.startTime, "yyyy-MM-dd HH:mm:ss");
                            long endTime = TimeUtils.parseMillis(ad.endTime, "yyyy-MM-dd HH:mm:ss");
                            // Overlap test against the range from TimeUtils.todayRange(): an ad
                            // ending exactly at the range start fails because endTime must be
                            // strictly greater, while one starting before the range and ending
                            // inside it passes.
                            if (startTime < range.endMillis && endTime > range.startMillis) {
                                validAd = ad;
                                break;
                            }
                        }
                    }
                    // Called with null when the list is empty or no ad matches, which lets
                    // logged-in users proceed.
                    showAd(validAd);
                }

                @Override
                public void onResponseFailure(Object response) {

                }

                @Override
                public void onResponseSucceed(Object response) {

                }
            };
            String url = ServerConfigsManager.getServerConfigs().snsKoboxServer
                    + "/arena/mp/cp/getAdsPictures.do";
            RawRequest request = new RawRequest(url);
            ResultWorker snsWorker = new ResultWorker();
            // onLoginSucceeded reads this flag to decide whether to wait for the ad response
            // instead of moving on.
            adm.loading = true;
            // The response is parsed as an AdInfo array and handed to AdListCallback together with
            // the manager and the listener above.
            snsWorker.doGetRequest(KoLauncherActivity.this, request, AdManager.AdInfo[].class, new AdListCallback(adm, adListener));
        }
    }

    @Override
    protected final void initActionBar() {

        // Called from onCreate, so the layout and containers exist before any permission or
        // network callback uses them.
        this.setContentView(R.layout.activity_ko_launcher);
        this.adContainer = (RelativeLayout) findViewById(R.id.ko_advertisement_rty);
        guideContainer = (RelativeLayout) findViewById(R.id.ko_guid_rty);
    }

    @Override
    public final void closeActivity() {
        // Pending callbacks are cleared before finishing so no posted runnable calls
        // enterHomeOrLogin afterwards.
        cancelCountDown();
        this.finish();
    }


    @Override
    protected final void autoLogin2() {
        // Auto login is held back until permissions are granted.
        if (permissionGranted) {
            super.autoLogin2();
        }
    }

    @Override
    protected final void onLoginSucceeded() {
        super.onLoginSucceeded();
        // After login the stored ad is replayed; with no ad and no request in flight the user
        // moves on, while a loading request will call showAd from its own response.
        if (adItem != null) {
            showAd(adItem);
        } else if (!AdManager.getInstance().loading) {
            enterHomeOrLogin();
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees them during its own setup.
        suppressDeviceInit = true;
        autoLoginEnabled = false;
        super.onCreate(savedInstanceState);
        PluginsManager.getInstance().reportHostLaunch(KoLauncherActivity.this.getApplicationContext());
        initActionBar();
        AcpManager acpManager = AcpManager.getInstance(KoLauncherActivity.this);
        AcpOptions.Builder optionsBuilder = new AcpOptions.Builder();
        // Denying this request closes the screen through onDenied.
        optionsBuilder.permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE};
        acpManager.requestPermissions(optionsBuilder.build(), new PermissionListener() {

                    @Override
                    public void onGranted() {
                        // Granting only records the flag and prepares the application; routing
                        // happens later via network, login or ad callbacks.
                        permissionGranted = true;
                        KOApplicationImpl.getInstance().setHasPermissions(permissionGranted);
                        KOApplicationImpl.getInstance().onPrepare();
                    }

                    @Override
                    public void onDenied() {
                        permissionGranted = false;
                        closeActivity();
                    }
                });

        Context ctx = getApplicationContext();
        GameListManager gameListManager = GameListManager.getInstance();
        // The user-info listener is registered only once; the null check keeps later launches from
        // registering it again.
        if (ctx != null) {
            gameListManager.context = ctx.getApplicationContext();
            if (gameListManager.userInfoListener == null) {
                gameListManager.userInfoListener = new GameListUserInfoListener(gameListManager);
                UserAccountManager.getInstance().registerOnUserInfoChangeListener(gameListManager.userInfoListener);
            }
        }
        GuideManager.getInstance().init(this);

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
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.firstResume) {
            {
                // On later resumes, such as a return from the ad's target, enterHomeOrLogin is
                // tried; because it also requires permissionGranted, navigation only happens once
                // permissions are granted.
                if (adItem == null || adHandled || permissionGranted) {
                    enterHomeOrLogin();
                }
            }

        } else {
            this.firstResume = true;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Inner, non-static class because run uses the activity's handler and navigation methods.
     */
    private final class CountDownRunnable implements Runnable {
        private int secondsLeft = 1;

        public CountDownRunnable() {
            secondsLeft = 3;
        }

        @Override
        public final void run() {
            // With secondsLeft starting at 3, runs one second apart show 3, 2, 1 and 0, and the
            // run that shows 0 calls enterHomeOrLogin instead of posting again.
            showCountDown(secondsLeft);
            if (secondsLeft > 0) {
                handler.postDelayed(this, 1000);
                --secondsLeft;
            } else {
                enterHomeOrLogin();
            }
        }
    }

    private void showCountDown(int second) {
        // Formats the remaining seconds into the ko_count_down_s string.
        this.countDownText.setText(getString(R.string.ko_count_down_s, second));
    }

    /**
     * Static with a weak reference so the posted runnable does not keep a finished activity alive;
     * if it was collected, the run does nothing.
     */
    private static final class SkipAdRunnable implements Runnable {
        public WeakReference<KoLauncherActivity> activityRef;

        public SkipAdRunnable(KoLauncherActivity activity) {
            activityRef = new WeakReference<KoLauncherActivity>(activity);
        }

        @Override
        public final void run() {
            KoLauncherActivity activity = activityRef.get();
            if (activity != null) {
                activity.enterHomeOrLogin();
            }
        }
    }

    /**
     * Receives the ad image result; every failure path cancels the skip fallback and moves on at
     * once.
     */
    private static final class AdImageListener implements
            ImageManager.ImageCallback {
        public WeakReference<KoLauncherActivity> activityRef;

        public AdImageListener(KoLauncherActivity activity) {
            activityRef = new WeakReference<KoLauncherActivity>(activity);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            KoLauncherActivity activity = activityRef.get();
            if (activity != null) {
                logger.i("onErrorResponse:" + volleyError.getMessage());
                if (activity.handler != null) {
                    activity.handler.removeCallbacks(activity.skipAdRunnable);
                }

                activity.skipAdRunnable = null;
                activity.enterHomeOrLogin();
            }

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
            final KoLauncherActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                logger.i("onResponse:" + imageContainer.getBitmap());
                // Volley's ImageLoader first reports an immediate response with a null bitmap when
                // the image is not cached; that call is ignored and the later real response is
                // awaited.
                if (imageContainer.getBitmap() == null && b) {
                    return;
                }
                Bitmap bitmap = imageContainer.getBitmap();
                if (bitmap != null) {
                    if (activity.handler != null) {
                        activity.handler.removeCallbacks(activity.skipAdRunnable);
                    }
                    activity.skipAdRunnable = null;
                    // The ad container becomes visible only once a bitmap has actually arrived.
                    activity.adContainer.setVisibility(View.VISIBLE);
                    activity.countDownText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.enterHomeOrLogin();
                            StatsReporter.init();
                            StatsReporter.reportEvent("ko_launcher_ad_count_down_btn");
                        }
                    });
                    activity.adImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Types 1, 2, 3 and 5 open a web page, a game detail, a battle detail
                            // or the home screen with 112, and 4 and 6 call clearInputMethodViews
                            // on the listed classes. Type 2 uses the cached game or a new Game
                            // whose ID comes from cmdParam, and unknown types only mark the ad
                            // handled.
                            switch (activity.adItem.cmdType) {
                                case 1:
                                    WebViewActivity.start(activity, activity.adItem.title, activity.adItem.cmdContext);
                                    break;
                                case 2: {
                                    Game game = KoGameManager.getInstance().getGameById(activity.adItem.gameId);
                                    if (game != null) {
                                        // start game detail
                                        GameDetailActivityS.openDetailWithReset(activity, game, "KoLauncher");
                                    } else {
                                        game = new Game();
                                        game.setID(activity.adItem.cmdParam);
                                        // start game detail
                                        GameDetailActivityS.openDetailWithReset(activity, game, "KoLauncher");
                                    }

                                    break;
                                }
                                case 3: {
                                    BattleDetailActivity.start(activity, activity.adItem.gameId, activity.adItem.cmdParam, "KoLauncherActivity");
                                }
                                break;
                                case 4:
                                    NoticeListActivity.clearInputMethodViews(activity);
                                    break;
                                case 5:
                                    HomeActivity.start(activity, 112);
                                    activity.closeActivity();
                                    break;
                                case 6:
                                    RaceHallActivity.clearInputMethodViews(activity);
                                    break;
                            }
                            // The countdown is cancelled so the user can stay in the opened
                            // target; onResume moves on when they return.
                            activity.adHandled = true;
                            activity.cancelCountDown();

                            StatsReporter.init();
                            StatsReporter.reportClick(String.valueOf(activity.adItem.adId), "ko_launcher_ad_iv");
                        }
                    });
                    activity.adImageView.setImageBitmap(bitmap);
                    if (activity.handler == null) {
                        activity.handler = new Handler();
                    }
                    // Needs the outer instance because CountDownRunnable is an inner class.
                    CountDownRunnable countDownRunnable = activity.new CountDownRunnable();
                    activity.handler.postDelayed(countDownRunnable, 1000);
                    // Shows 3 immediately, before the first posted step runs a second later.
                    activity.showCountDown(3);

                    StatsReporter.init();
                    StatsReporter.reportView(String.valueOf(activity.adItem.adId), "ko_launcher_ad_iv");
                } else {
                    // A non-immediate response with a null bitmap is treated like an error.
                    if (activity.handler != null) {
                        activity.handler.removeCallbacks(activity.skipAdRunnable);
                    }
                    activity.skipAdRunnable = null;
                    activity.enterHomeOrLogin();
                }
            }
        }
    }
}
