/*
 * Runs the home screen: a bottom RadioGroup switches among five fragments that are created once,
 * added hidden to one container and then shown or hidden by list position. The static
 * currentTabIndex, the static sInstance and the static FragmentFactory cache are shared across
 * instances, so a newer HomeActivity makes the previous one release that shared state and finish.
 * onCreate builds the tabs and posts startup reporting, a first-launch asset copy and a one-time
 * patch request. onResume sends pending mission reports, then shows the two-step novice guide or
 * the daily sign-in, and registers a player-info listener that onPause removes. Login callbacks
 * refresh the fragments' header data. Back presses return to tab child 2, then need a second
 * press, and then reach exitApp, which may open a shortcut or update dialog before
 * launchNextScreen releases resources and finishes.
 */
package cn.elreza.ko.mobile.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.elreza.ko.KoRuntime;
import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.api.GuideManager;
import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.api.SignDayManager;
import cn.elreza.ko.api.UserGameInfoManager;
import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.bnet.user.UserInfoManager;
import cn.elreza.ko.common.Flags;
import cn.elreza.ko.data.Mission;
import cn.elreza.ko.data.MissionStep;
import cn.elreza.ko.data.PlatformConfig;
import cn.elreza.ko.data.PlayerInfo;
import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.game.PluginLoader;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.AccountManager;
import cn.elreza.ko.managers.StoragePathManager;
import cn.elreza.ko.mobile.MobileArena;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.helper.CallbackRegistry;
import cn.elreza.ko.mobile.helper.ShortcutHelper;
import cn.elreza.ko.mobile.helper.TestAppManager;
import cn.elreza.ko.mobile.mail.PatchManager;
import cn.elreza.ko.mobile.mail.RaceManager;
import cn.elreza.ko.mobile.mail.RecommendListManager;
import cn.elreza.ko.mobile.mail.VerticalScrollManager;
import cn.elreza.ko.mobile.service.NotifyingService;
import cn.elreza.ko.mobile.mission.ExchangeMallFragment;
import cn.elreza.ko.mobile.mission.HomeFragment;
import cn.elreza.ko.mobile.mission.MissionListFragment;
import cn.elreza.ko.mobile.mission.OnlineGamesFragment;
import cn.elreza.ko.mobile.mission.RankListFragment;
import cn.elreza.ko.mobile.vo.PatchInfo;
import cn.elreza.ko.mobile.vo.RaceDetail;
import cn.elreza.ko.mobile.widgets.HomeDownloadImageView;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.bag.OrderChecker;
import cn.elreza.ko.proxy.AccountProxy;
import cn.elreza.ko.report.EventBuilder;
import cn.elreza.ko.report.KoReporter;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.support.update.UpdateChecker;
import cn.elreza.ko.support.update.UpdateInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.app.LoginSession;
import cn.elreza.ko.tv.app.PaySDKProxyActivity;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.tv.dispatch.EventBus;
import cn.elreza.ko.tv.dispatch.TimeUtils;
import cn.elreza.ko.tv.extras.IntentKeys;
import cn.elreza.ko.tv.launch.GameLauncher;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.ko.util.UIUtils;
import cn.elreza.widgets.BadgeView;

import com.calvilio.pay.manager.PaySDKManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 首页Activity
 */
public class HomeActivity extends PaySDKProxyActivity implements RadioGroup.OnCheckedChangeListener, MissionManager.MissionListener, AccountManager.LoginCallback {
    /**
     * Most recently created instance. onCreate makes an earlier one release shared state and
     * finish, and onDestroy clears shared state only while this field still points to itself, so a
     * late destroy of an older instance cannot wipe listeners a newer one has registered.
     */
    private static HomeActivity sInstance;
    final Logger logger = Logger.getLogger(HomeActivity.class);

    /**
     * 当前展示的Fragment索引
     */
    protected static int currentTabIndex = 2;
    /** 启动来源 */
    static int launchSource;

    /** 主页Fragment集合 */
    public LinkedList<AbstractGameFragment> fragments = null;
    private BadgeView badgeView = null;
    /**
     * Time of the back press that last showed the exit toast. Example: a press at t=10000 shows
     * the toast; a press at t=11500 is only 1500 ms later, not over 2000, so closeActivity calls
     * exitApp.
     */
    private long lastBackPressTime = 0;
    /**
     * Written by onExternalLaunch; a value of 0 makes its mission report pass true, and any other
     * value makes it pass false.
     */
    private int pendingTabIndex = 0;

    /**
     * Created lazily by showNoviceGuide. onDestroy and releaseResources drop its pending callbacks
     * so a delayed guide runnable cannot run on a dead activity.
     */
    private Handler handler;
    public RadioGroup tabBar;
    /**
     * Player-info listener holding this activity weakly; registerListeners adds it and onPause
     * removes it.
     */
    private AccountListener accountListener;
    /**
     * Sign-day listener handed to SignDayManager; it is removed when this instance stops being the
     * current one.
     */
    private LoginStateListener loginStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        this.trackingDisabled = true;
        super.onCreate(savedInstanceState);
        // The earlier instance drops its listeners, clears the fragment cache and finishes before
        // this one registers anything, so the factory below builds new fragments for this
        // activity.
        if (sInstance != null) {
            sInstance.releaseResources();
        }
        sInstance = this;
        // Both listeners reach the activity only through weak references, so the long-lived
        // managers that hold them do not keep it in memory.
        accountListener = new AccountListener(this);
        loginStateListener = new LoginStateListener();
        // Must be set right after construction: LoginStateListener dereferences activityReference
        // without a null check.
        loginStateListener.activityReference = new WeakReference<HomeActivity>(this);
        setContentView(R.layout.activity_main);
        // 添加监听
        MissionManager.getInstance().addListener(this);
        initActionBar();
        if (fragments == null) {
            fragments = new LinkedList<>();
            // Factory indices 1 to 5 become list positions 0 to 4: exchange mall, mission list,
            // home, online games, rank list. refreshFragmentData, AccountListener and
            // FragmentCallbackHolder cast by these positions, so changing the order breaks those
            // casts.
            fragments.add(FragmentFactory.createFragment(1));
            fragments.add(FragmentFactory.createFragment(2));
            fragments.add(FragmentFactory.createFragment(3));
            fragments.add(FragmentFactory.createFragment(4));
            fragments.add(FragmentFactory.createFragment(5));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    // 只创建不展示
                    transaction.add(R.id.main_fragment_container, fragment);
                    transaction.hide(fragment);
                }
                // 展示默认Fragment
                transaction.show(fragments.get(2));
                // commitAllowingStateLoss does not throw if the activity state has already been
                // saved.
                transaction.commitAllowingStateLoss();
            }
        }
        // 检查当前账号是否发生变更
        if (2 == Flags.FlagHolder.getMaxCount() && UserAccountManager.getInstance().isLogin()) {
            String openId = UserAccountManager.getInstance().getLoginUserOpenId();
            AccountProxy op = AccountManager.getInstance().accountProxy;
            if (null != op) {
                AccountManager.getInstance().checkAccountChanged(this, AccountManager.getInstance().accountProxy.getAccountType(), this);
            }
        }
        /** 启动来源 */
        launchSource = getIntent().getIntExtra(IntentKeys.startGameFrom, 7);
        /** 新手引导管理器 */
        GuideManager.getInstance().init(getApplicationContext());
        /** 新手引导步骤监听 */
        GuideManager.getInstance().listener = new GuideStepListener();
        // 上报启动信息、首次启动时复制内置游戏、拉取热修复补丁
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // 拿到用户的性别
                int gender = UserAccountManager.getInstance().loadLocalAccount();
                // 拿到用户的支付渠道
                String payerType = UserAccountManager.getInstance().status;
                StatsReporter reporter = StatsReporter.getInstance();
                Intent intent = getIntent();
                // Startup reporting is skipped entirely if StatsReporter has no context yet.
                if (reporter.context != null) {
                    String versionName = "";
                    String startFrom;
                    int versionCode;
                    // Product details come from the launching intent's extras. Without extras,
                    // startFrom is "" and versionCode is 0, and the fallbacks below then use this
                    // app's own package name, version code and version name.
                    if (intent != null && intent.getExtras() != null) {
                        startFrom = intent.getExtras().getString("product_package");
                        versionCode = intent.getExtras().getInt("product_version_code");
                        versionName = intent.getExtras().getString("product_version_name");
                    } else {
                        startFrom = "";
                        versionCode = 0;
                    }
                    // start_time is read and then reset to 0, so each stored start time yields one
                    // duration. Example: a value stored 1200 ms ago gives a duration of 1200; a
                    // stored 0 gives 0.
                    long startTime = SharedPreferenceUtils.getLong(reporter.context, "start_time", 0L);
                    SharedPreferenceUtils.setLong(reporter.context, "start_time", 0L);
                    String from = TextUtils.isEmpty(startFrom) ? reporter.context.getPackageName() : startFrom;
                    int code = versionCode == 0 ? AppUtils.getVersionCode(reporter.context) : versionCode;
                    String name = TextUtils.isEmpty(versionName) ? AppUtils.getVersionName(reporter.context) : versionName;
                    long duration = startTime > 0L ? System.currentTimeMillis() - startTime : 0L;
                    Map<String, String> params = new HashMap<>();
                    params.put("versonCode", String.valueOf(code));
                    params.put("versionName", name);
                    params.put("StartFrom", from);
                    params.put("gender", String.valueOf(gender));
                    params.put("pPayerType", payerType);
                    // Sends all five parameters with the duration as the event value under the
                    // start_up event.
                    KoReporter.onEventValue("start_up", params, duration, null);
                }
                // The flag defaults to true, and it is cleared right after the copy is queued,
                // whether or not the copy later succeeds, so later launches skip this step.
                if (SharedPreferenceUtils.getBoolean(HomeActivity.this, "isFirstLaunch", true)) {
                    // Queues built-in games that are missing from the rom path for type 7; the
                    // callback installs each game once it is copied.
                    PluginLoader.getInstance().enqueueMissing(HomeActivity.this, StoragePathManager.getInstance(HomeActivity.this).getRomsPath(HomeActivity.this, 7), new CopyAssetGameCallback(HomeActivity.this));
                    SharedPreferenceUtils.setBoolean(HomeActivity.this, "isFirstLaunch", false);
                }
                // 只请求一次热修复补丁
                PatchManager patchManager = PatchManager.getInstance();
                // requested lives on the PatchManager singleton and is set before the request goes
                // out, so re-created activities in the same process never request a patch again.
                if (!patchManager.requested) {
                    patchManager.requested = true;
                    RawRequest request = new RawRequest(ServerConfigsManager.getServerConfigs().snsKoboxServer + "/arena/getHotFixPatch.do?");
                    // Sends the locally stored current_patch_version, or 0 if none is stored; the
                    // response is parsed as PatchInfo and passed to patchManager.callback.
                    request.put("patch", SharedPreferenceUtils.getInt(UIUtils.getContext(), "current_patch_version", 0));
                    request.getFullUrl();
                    new ResultWorker<PatchInfo>().doGetRequest(UIUtils.getContext(), request, PatchInfo.class, patchManager.callback);
                }
                // 112 is nonzero, so onExternalLaunch reports its mission with false and then
                // checks tab child 0.
                if (launchSource == 112) {
                    onExternalLaunch(launchSource);
                }
            }
        });
    }

    /**
     * 首页Fragment是否需要登录
     *
     * @return
     */
    private boolean hasGuideTargetFragment() {
        // Returns true only when the home fragment at position 2 exists and reports needsLogin.
        // Returns false before the list is built.
        if (fragments != null) {
            AbstractGameFragment fragment = fragments.get(2);
            if (fragment != null) {
                return fragment.needsLogin();
            }
        }
        return false;
    }

    /**
     * 启动HomeActivity
     *
     * @param context
     * @param source  启动的来源
     */
    public static void start(Context context, int source) {
        // A null context is ignored silently, and no activity is started.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, HomeActivity.class);
        // onCreate reads this extra into launchSource, and launchNextScreen checks it against 15.
        intent.putExtra(IntentKeys.startGameFrom, source);
        context.startActivity(intent);
    }

    @Override
    public final void onStatus(int status) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a FROM value of 4370 is handled, by checking tab child 2; any other value,
        // including the default 0, is ignored.
        final int from = intent.getIntExtra("FROM", 0);
        switch (from) {
            case 4370:
                selectWalletTab();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Deliberately does not call super, so the default finish never runs and every exit goes
        // through closeActivity.
        closeActivity();
    }

    /**
     * 返回键处理：非首页时切回首页，首页时提示再按一次退出
     */
    @Override
    public final void closeActivity() {
        logger.e("CURRENT_FRAGMENT_INDEX" + currentTabIndex);
        // Checks run in order. A tab other than 2 returns to tab child 2. Next, the payment SDK
        // may show its own exit UI. Next, outside plugin mode, a first press only shows a toast.
        // Any other case exits. In plugin mode the toast step is skipped, so the first back press
        // on tab 2 exits. Because lastBackPressTime starts at 0, the first press outside plugin
        // mode always shows the toast.
        if (currentTabIndex != 2) {
            selectWalletTab();
        } else if (PaySDKManager.getInstance().isNeedUseSDKUiExit()) {
            // 调用第三方支付提供的退出框
            PaySDKManager.getInstance().exitSDKWithUiInActivity(this);
        } else if (!AppUtils.isAsPlugin() && System.currentTimeMillis() - lastBackPressTime > 2000L) {
            ToastUtils.showToast(HomeActivity.this.getApplicationContext(), getString(R.string.ko_press_quit));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            exitApp();
        }
    }

    /**
     * 隐藏任务的Badge
     */
    private void hideBadge() {
        // Safe to call before initActionBar; with no badge it does nothing.
        if (badgeView != null) {
            badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCountChanged(int messageCount, int reportCount) {
        // Example: 2 messages and 3 reports show a badge of 5; 0 and 0 hide it. Negative totals
        // also end up hidden through showBadgeCount.
        final int total = messageCount + reportCount;
        if (total == 0) {
            hideBadge();
        } else {
            showBadgeCount(total);
        }
    }

    /**
     * 初始化底部选项卡
     */
    @Override
    public final void initActionBar() {
        // The badge is created here but only attached to its target view when showBadgeCount shows
        // a count.
        badgeView = new BadgeView(this);
        tabBar = (RadioGroup) findViewById(R.id.main_tab_bar);
        tabBar.setOnCheckedChangeListener(this);
        if (tabBar != null) {
            for (int i = 0; i < tabBar.getChildCount(); i++) {
                // getCompoundDrawables returns left, top, right and bottom, so index 1 is the top
                // icon. Every child is cast to RadioButton, and buttons without a top icon are
                // left untouched.
                Drawable drawableTop = ((RadioButton) tabBar.getChildAt(i)).getCompoundDrawables()[1];
                if (drawableTop != null) {
                    int iconSize = getResources().getDimensionPixelSize(R.dimen.ko_dimen_122px);
                    // Sets the icon's bounds to a square whose side is the ko_dimen_122px
                    // dimension, then reinstalls it as the button's top drawable.
                    drawableTop.setBounds(0, 0, iconSize, iconSize);
                    ((RadioButton) tabBar.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
                }
            }
        }
    }

    @Override
    public final void onRewardResult(int id, int score, List<Mission.MissionReward> rewards, int missionId, String desc) {
    }

    @Override
    public final void onFailure(int errorCode, String errorMessage, int accountType) {
    }

    /**
     * 提示选择第三方账号登录或游客登录
     */
    @Override
    public final void onAccountBound(String openId) {
        // Skips the dialog while the activity is finishing, so no window is attached to a dying
        // activity.
        if (!isFinishing()) {
            final PromptDialog dialog = new PromptDialog(this);
            dialog.setMessage(getResources().getString(R.string.ko_tip_show_dialog_sure_exit_msg));
            dialog.addConfirmButton(getResources().getString(R.string.ko_account_third_login), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm button binds the given openId through AccountManager; the cancel
                    // button logs in with FlagHolder.getCounter() instead.
                    AccountManager.getInstance().bindAccount(HomeActivity.this, openId, HomeActivity.this);
                    dialog.dismiss();
                }
            });
            dialog.addCancelButton(getResources().getString(R.string.ko_account_guest_login), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountManager.getInstance().login(HomeActivity.this, Flags.FlagHolder.getCounter(), HomeActivity.this);
                    dialog.dismiss();
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Releasing any key also triggers that login. Returning false lets the
                        // dialog's default key handling continue.
                        AccountManager.getInstance().login(HomeActivity.this, Flags.FlagHolder.getCounter(), HomeActivity.this);
                    }
                    return false;
                }
            });
            dialog.show();
            // initView is called after show.
            dialog.initView();
        }
    }

    @Override
    public final void onMissionsChanged(List<Mission> primaryMissions, List<Mission> secondaryMissions) {
    }

    /**
     * 网络可用时拉取赛场信息和赛事列表
     *
     * @param enabled
     */
    @Override
    protected final void onNetworkStateChanged(boolean enabled) {
        super.onNetworkStateChanged(enabled);
        if (enabled) {
            // The holder keeps only a weak reference, so a slow arena-info response cannot keep
            // this activity alive.
            GameDataManager.getInstance().requestArenaInfo(this, new HomeActivity.FragmentCallbackHolder(this));
            RaceManager.getInstance().requestAllRaceList(this, new RaceManager.RaceListListener() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onLoaded(RaceDetail[] raceDetails) {
                    if (raceDetails != null && raceDetails.length > 0) {
                        for (RaceDetail tmpdetail : raceDetails) {
                            // Only races whose hasPushRankedMsg is nonzero are considered.
                            if (tmpdetail.hasPushRankedMsg != 0) {
                                RaceDetail.RaceSchedule tmpSchedule = null;
                                // 找到第一个尚未开始的赛程
                                for (RaceDetail.RaceSchedule tmp : tmpdetail.raceSchedule) {
                                    // 判断开始时间
                                    if (TimeUtils.parseDateTime(tmp.beginTime) - System.currentTimeMillis() <= 0) {
                                        // 比赛已经开始
                                        continue;
                                    }
                                    tmpSchedule = tmp;
                                    break;
                                }
                                // If no schedule lies in the future, tmpSchedule stays null and no
                                // notification is scheduled for that race.
                                if (tmpSchedule != null
                                        && TimeUtils.parseDateTime(
                                        tmpSchedule.beginTime) - System.currentTimeMillis() > 0) {
                                    // Starts a rank-change NotifyingService for the race, passing
                                    // 60000 ms.
                                    NotifyingService.start(NotifyingService.typeRankChange, getApplicationContext(), tmpdetail.raceId,
                                            60000L);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Pending guide runnables are removed before the handler is dropped.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        MissionManager.getInstance().removeListener(this);
        // The shared singleton state is cleared only when no newer instance has replaced this one;
        // otherwise the newer instance's listeners would be wiped.
        if (sInstance == this) {
            sInstance = null;
            CallbackRegistry.getInstance().clearListeners();
            SignDayManager.getInstance().obtaining = false;
            GuideManager.getInstance().listener = null;
            SignDayManager.getInstance().removeListener(loginStateListener);
            EventBus.getInstance().slots.clear();
            VerticalScrollManager.getInstance().clearAll();
            FragmentFactory.clearFragmentCache();
        }
    }

    /**
     * 释放资源并关闭
     */
    private void releaseResources() {
        // Repeats onDestroy's cleanup without the sInstance check, then finishes. It is called
        // from a newer instance's onCreate before that instance registers its own listeners, and
        // from launchNextScreen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        MissionManager.getInstance().removeListener(this);
        CallbackRegistry.getInstance().clearListeners();
        SignDayManager.getInstance().obtaining = false;
        GuideManager.getInstance().listener = null;
        SignDayManager.getInstance().removeListener(loginStateListener);
        EventBus.getInstance().slots.clear();
        VerticalScrollManager.getInstance().clearAll();
        FragmentFactory.clearFragmentCache();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Player-info updates reach the fragments only between onResume, which adds the listener
        // back when logged in, and this point.
        if (accountListener != null) {
            UserGameInfoManager.getInstance().removeListener(accountListener);
        }
    }

    /**
     * RadioButton 发生改变
     *
     * @param group     {@link android.widget.RadioGroup}
     * @param checkedId RadioButton ID
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (fragments != null) {
            // Tab ids map to positions 0 to 4, in the same order as the fragments list. An unknown
            // id leaves currentTabIndex unchanged, and the tab that is already current is
            // re-shown.
            if (checkedId == R.id.main_tab_item_wallet) {
                StatsReporter.getInstance().onTabClick("home_wallet_tab");
                currentTabIndex = 0;
            } else if (checkedId == R.id.main_tab_item_mission) {
                StatsReporter.getInstance().onTabClick("home_mission_tab");
                currentTabIndex = 1;
            } else if (checkedId == R.id.main_tab_item_home_page) {
                StatsReporter.getInstance().onTabClick("home_main_tab");
                currentTabIndex = 2;
            } else if (checkedId == R.id.main_tab_item_game) {
                StatsReporter.getInstance().onTabClick("home_online_games_tab");
                currentTabIndex = 3;
            } else if (checkedId == R.id.main_tab_item_rank) {
                StatsReporter.getInstance().onTabClick("home_rank_tab");
                currentTabIndex = 4;
            }
            // Hides every fragment except the current one in a single transaction. The current
            // fragment is shown and refreshed: each rank sub-fragment calls requestData(false),
            // and the mission list reloads its missions.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            int fragSize = fragments.size();
            Fragment curFragment;
            for (int index = 0; index < fragSize; index++) {
                curFragment = fragments.get(index);
                if (index != currentTabIndex) {
                    transaction.hide(curFragment);
                } else {
                    transaction.show(curFragment);
                    if (curFragment instanceof RankListFragment) {
                        RankListFragment rankListFragment = (RankListFragment) curFragment;
                        if (null != rankListFragment.rankFragments && !rankListFragment.rankFragments.isEmpty()) {
                            for (int i = 0; i < rankListFragment.rankFragments.size(); i++) {
                                rankListFragment.rankFragments.get(i).requestData(false);
                            }
                        }
                    }
                    if (curFragment instanceof MissionListFragment) {
                        ((MissionListFragment) curFragment).refreshMissions();
                    }
                }
            }
            transaction.commitAllowingStateLoss();
            // Returning to the home tab tries the novice guide with no delay.
            if (currentTabIndex == 2) {
                showNoviceGuide(true);
            }
        }
    }

    /**
     * 保存Activity状态
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Records the current tab under KEY_INDEX.
        bundle.putInt("KEY_INDEX", currentTabIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result pairs 4369/4369 and 4370/4370 check tab child 2, and 4370/10 checks
        // tab child 1. Any other result goes to AccountManager unless it is RESULT_OK with a
        // positive KOExtenal_Game_ID extra. Example: RESULT_OK with game id 5 does nothing.
        if (requestCode == 4369 && resultCode == 4369) {
            selectWalletTab();
        } else if (requestCode == 4370 && resultCode == 4370) {
            selectWalletTab();
        } else if (requestCode == 4370 && resultCode == 10) {
            selectMissionTab();
        } else if (resultCode != RESULT_OK || data == null || data.getIntExtra("KOExtenal_Game_ID", 0) <= 0) {
            AccountManager.getInstance().handleActivityResult(this, requestCode, resultCode, data, this);
            // After the AccountManager handling, the 1112/1114 pair continues into the exit path.
            if (requestCode == 1112 && resultCode == 1114) {
                launchNextScreen();
            }
        }
    }

    @Override
    protected void onResume() {
        // All of the work below is skipped for users who are not logged in; only super.onResume
        // and the launch record run for them.
        if (UserAccountManager.getInstance().isLogin()) {
            // 按用户id保存的待上报任务
            String SP_KEY_OPENED_2_REPORT_FLAG = "" + UserAccountManager.getInstance().getLoginUserId();
            SharedPreferences sp = SharedPreferenceUtils.getdefaultSharedPreferences(getApplicationContext());
            Set<String> has_opend_ko = sp.getStringSet(SP_KEY_OPENED_2_REPORT_FLAG, null);
            if (null != has_opend_ko) {
                // Each stored string is rebuilt into a RequestKey and reported with false; the key
                // is then removed so each pending report is sent only once.
                for (String data : has_opend_ko) {
                    MissionManager.getInstance().reportMission(new RequestKey(data), false);
                }
                // 清除标志
                SharedPreferenceUtils.getdefaultSharedPreferences(getApplicationContext()).edit().remove(SP_KEY_OPENED_2_REPORT_FLAG).apply();
            }
            // 没有展示新手引导时，展示每日签到
            if (!hasGuideTargetFragment() || !showNoviceGuide(false)) {
                showSignIfNeeded();
            }
            registerListeners();
        }
        // super.onResume runs after the reports and listener registration, not before.
        super.onResume();
        KoGameManager.getInstance().recordGameLaunch(0, null);
    }

    /**
     * 检查是否展示每日签到
     */
    private boolean showSignIfNeeded() {
        boolean containerVisible = false;
        // All three conditions must hold: the guide step is 5, the payment SDK has finished
        // initialising and a sign-in can be obtained. onResume, onLoginSucceeded,
        // onPaySdkInitFinished and both listeners call this method, so these conditions are what
        // keep it in check. Returns whether clearInputMethodViews was called.
        if (GuideManager.getInstance().guideStep == 5 && PaySDKManager.getInstance().isSDKInitFinish() && SignDayManager.getInstance().canObtain()) {
            KoSignActivity.clearInputMethodViews(HomeActivity.this);
            containerVisible = true;
        }
        return containerVisible;
    }

    /**
     * 注册用户游戏信息监听并请求一次
     */
    private void registerListeners() {
        // Resets the game id and version to 0 before adding the listener.
        UserGameInfoManager.getInstance().setGameIdAndVersion(0, 0);
        UserGameInfoManager.getInstance().addListener(accountListener);
    }

    /**
     * 刷新各Fragment的用户数据
     */
    private void refreshFragmentData() {
        if (fragments != null) {
            // Casts by the fixed list positions 2, 1 and 0 that onCreate sets up; a different
            // order would raise ClassCastException here.
            HomeFragment homeFragment = (HomeFragment) fragments.get(2);
            if (homeFragment != null) {
                homeFragment.refreshUserInfo();
            }
            MissionListFragment missionListFragment = (MissionListFragment) fragments.get(1);
            if (missionListFragment != null) {
                missionListFragment.refreshUserInfo();
            }
            ExchangeMallFragment exchangeMallFragment = (ExchangeMallFragment) fragments.get(0);
            if (exchangeMallFragment != null) {
                exchangeMallFragment.refreshData();
            }
        }
    }

    /**
     * 显示新手引导
     *
     * @param immediately 是否立即显示
     * @return
     */
    public final boolean showNoviceGuide(boolean immediately) {
        // Returns false unless the home tab is current and GuideManager is at its first step.
        // Otherwise it schedules the guide after 0 ms or 1500 ms and returns true, which means
        // scheduled, not yet shown.
        if (currentTabIndex != 2 || !GuideManager.getInstance().isFirstStep()) {
            return false;
        }
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because the user may have switched tabs during the 1500 ms delay.
                if (currentTabIndex != 2) {
                    return;
                }
                // 第一步引导
                GuideManager guideManager = GuideManager.getInstance();
                // Step 1 is stored under guide_step. The runnable stops here if GuideManager still
                // reports its first step after this assignment.
                guideManager.guideStep = 1;
                SharedPreferenceUtils.setInt(HomeActivity.this, "guide_step", guideManager.guideStep);
                if (GuideManager.getInstance().isFirstStep()) {
                    return;
                }
                // Targets are view 101 from the home fragment and the wallet tab button. The
                // overlay is built only when both are found, while the first-step event below is
                // reported either way.
                final View topRight = fragments.get(2).findView(101);
                final View bottomRight = findViewById(R.id.main_tab_item_wallet);
                // A tap on the mask advances to the second step; the close button calls
                // onGuideClick, which finishes the guide and reports a cancel.
                final GuideClickListener guideListener = new GuideClickListener() {
                    @Override
                    public void onGuideClick() {
                        GuideManager.getInstance().finishGuide(HomeActivity.this);
                        StatsReporter.getInstance().onEvent("novice_guide_cancel");
                    }

                    @Override
                    public void onClick(View view) {
                        showSecondStepGuide();
                    }
                };
                if (topRight != null && bottomRight != null) {
                    final FrameLayout mask = new FrameLayout(HomeActivity.this);
                    // A full-screen mask using the ko_black_per60 colour, attached under the
                    // home_activity_main_bg view.
                    mask.setBackgroundColor(getResources().getColor(R.color.ko_black_per60));
                    FrameLayout.LayoutParams lp = new
                            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    mask.setLayoutParams(lp);
                    attachGuideView(mask, R.id.home_activity_main_bg);
                    mask.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            guideListener.onClick(mask);
                        }
                    });
                    showGuideHighlight(topRight, mask, 1, 1, null);
                    showGuideHighlight(bottomRight, mask, 2, 2, null);
                    // 最后显示取消引导按钮
                    addGuideCloseButton(mask, guideListener);
                }
                // 添加第一步引导日志
                StatsReporter.getInstance().onEvent("novice_guide_first_step");
            }
        }, immediately ? 0 : 1500);
        return true;
    }

    /**
     * 显示新手引导第二步
     *
     * @return 是否处于或进入了第二步
     */
    private boolean showSecondStepGuide() {
        boolean shown;
        // Step 3 means the second step is already active, so it returns true; any step other than
        // 1 returns false. Only step 1 builds the overlay.
        if (GuideManager.getInstance().guideStep == 3) {
            shown = true;
        } else if (GuideManager.getInstance().guideStep != 1) {
            shown = false;
        } else {
            // Removes the first-step overlay before the second one is attached.
            removeGuideView();
            AbstractGameFragment homeFragment = fragments.get(2);
            final View topLeft = homeFragment.findView(1001);
            final View topRight = homeFragment.findView(1002);
            final GuideClickListener guideListener = new GuideClickListener() {
                @Override
                public void onGuideClick() {
                    GuideManager.getInstance().finishGuide(HomeActivity.this);
                    StatsReporter.getInstance().onEvent("novice_guide_cancel");
                }

                @Override
                public void onClick(View view) {
                    // Only a HomeDownloadImageView with a positive game ID is handled. An
                    // installed game is launched. A game with a bundled asset is copied, behind a
                    // loading overlay, with the game id recorded on HomeFragment. Any other game
                    // opens its detail page. The finish event is reported for every click.
                    if (view instanceof HomeDownloadImageView) {
                        HomeDownloadImageView downloadView = (HomeDownloadImageView) view;
                        Game game = downloadView.getGame();
                        int gameID = downloadView.getGameID();
                        if (gameID > 0) {
                            Game installedGame = KoGameManager.getInstance().getGameById(gameID);
                            if (installedGame != null && KoGameManager.getInstance().isGameInstalled(gameID)) {
                                GameLauncher.startGame(HomeActivity.this, installedGame, "novice_guide_second_step", 0);
                            } else if (PluginLoader.getInstance().hasAsset(HomeActivity.this, game.getID())) {
                                // 从内置资源复制游戏
                                game.setFilePath(StoragePathManager.getInstance(HomeActivity.this).getRomsPath(HomeActivity.this, game.getType()));
                                HomeActivity.this.showShankLoading(false, "\u6b63\u5728\u52a0\u8f7d\u6e38\u620f\uff08\u4e0d\u6d88\u8017\u6d41\u91cf\uff09");
                                ((HomeFragment) fragments.get(2)).loadingGameId = gameID;
                                PluginLoader.getInstance().enqueue(HomeActivity.this, game.getID(), game.getGameDownloadSaveFilePath(), new CopyAssetGameCallback(HomeActivity.this));
                            } else {
                                GameDetailActivityS.openDetail(HomeActivity.this, game, "Home");
                            }
                            // Reports mission key 11 for this game, records the click and finishes
                            // the guide, whichever of the three branches ran.
                            RequestKey key = new RequestKey(11, gameID);
                            MissionManager.getInstance().reportMission(key, true);
                            StatsReporter.getInstance().onGameClick(String.valueOf(gameID), game.getName());
                            GuideManager.getInstance().finishGuide(HomeActivity.this);
                        }
                    }
                    StatsReporter.getInstance().onEvent("novice_guide_finish");
                }
            };
            if (topLeft != null && topRight != null) {
                FrameLayout mask = new FrameLayout(HomeActivity.this);
                mask.setBackgroundColor(getResources().getColor(R.color.ko_black_per60));
                FrameLayout.LayoutParams lp = new
                        FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mask.setLayoutParams(lp);
                attachGuideView(mask, R.id.home_activity_main_bg);
                // The mask has no click action here, so only the highlighted views and the close
                // button advance or end the guide.
                mask.setOnClickListener(null);
                int[] location = new int[2];
                // Screen positions are shifted up by the status-bar height. Example: a view at
                // screen y=300 with a 60 px bar gives y=240.
                final int barHeight = getStatusBarHeight();
                topLeft.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1] - barHeight;
                int w = topLeft.getWidth();
                int h = topLeft.getHeight();
                int[] location1 = new int[2];
                topRight.getLocationOnScreen(location1);
                int x1 = location1[0];
                int y1 = location1[1] - barHeight;
                int w1 = topRight.getWidth();
                int h1 = topRight.getHeight();
                // 绘制移动路径
                mask.addView(createGuideView(x, y, x1 - x + w1, h1, 3));
                showGuideHighlight(topLeft, mask, 0, 0, guideListener);
                showGuideHighlight(topRight, mask, 0, 0, guideListener);
                // 显示用户提示信息
                addGuideTip(mask, 3, x1, y1, w1, h1);
                // 最后显示取消引导按钮
                addGuideCloseButton(mask, guideListener);
            }
            // 进入第二步引导
            GuideManager guideManager = GuideManager.getInstance();
            // Step 3 is stored even when neither target view was found.
            guideManager.guideStep = 3;
            SharedPreferenceUtils.setInt(this, "guide_step", guideManager.guideStep);
            StatsReporter.getInstance().onEvent("novice_guide_second_step");
            shown = true;
        }
        return shown;
    }

    /**
     * 选中第三个选项卡
     */
    public final void selectWalletTab() {
        // Checks the tab bar's third child; checking a RadioButton fires onCheckedChanged, which
        // swaps the fragments. If that button is already checked, no change event fires.
        if (tabBar != null) {
            View checkItem = tabBar.getChildAt(2);
            if (checkItem instanceof RadioButton) {
                ((RadioButton) checkItem).setChecked(true);
            }
        }
    }

    /**
     * 选中第二个选项卡
     */
    public final void selectMissionTab() {
        // Checks the tab bar's second child. As with selectWalletTab, the fragment switch happens
        // in onCheckedChanged, and only if the button was not already checked.
        if (tabBar != null) {
            View checkItem = tabBar.getChildAt(1);
            if (checkItem instanceof RadioButton) {
                ((RadioButton) checkItem).setChecked(true);
            }
        }
    }

    /**
     * Static and holding the activity weakly, so a pending arena-info request does not retain it.
     */
    private static final class FragmentCallbackHolder implements GameDataManager.ArenaInfoCallback {
        private WeakReference<HomeActivity> activityRef;

        private FragmentCallbackHolder(HomeActivity activity) {
            this.activityRef = new WeakReference<HomeActivity>(activity);
        }

        @Override
        public void onArenaInfoLoaded(PlatformConfig object) {
            if (activityRef.get() != null) {
                HomeActivity activity = activityRef.get();
                // Acts only when the config and its default product exist and at least three
                // fragments are built. It then registers the player-info listener and puts the
                // default product's icon into the three header views at positions 2, 1 and 0.
                if (object != null &&
                        (activity.fragments != null && activity.fragments.size() >= 3) &&
                        object.findDefaultProduct() != null) {
                    activity.registerListeners();
                    HomeFragment fragment = (HomeFragment) activity.fragments.get(2);
                    if (fragment != null) {
                        fragment.headerView.setDiamondIcon(object.findDefaultProduct().icon);
                    }
                    MissionListFragment missionFragment = (MissionListFragment) activity.fragments.get(1);
                    if (missionFragment != null) {
                        missionFragment.userInfoView.setDiamondIcon(object.findDefaultProduct().icon);
                    }
                    ExchangeMallFragment exchangeMallFragment = (ExchangeMallFragment) activity.fragments.get(0);
                    if (exchangeMallFragment != null) {
                        exchangeMallFragment.userInfoView.setDiamondIcon(object.findDefaultProduct().icon);
                    }
                }
            }
        }
    }

    /**
     * Inner class, so it holds the activity implicitly; onDestroy and releaseResources unset it
     * from GuideManager.
     */
    private final class GuideStepListener implements GuideManager.GuideListener {
        private GuideStepListener() {
        }

        /**
         * 所有引导完成后回调
         */
        @Override
        public void onGuideFinished() {
            // The sign-in is shown only while the activity is resumed.
            if (HomeActivity.this.isActivityResumed()) {
                showSignIfNeeded();
            }
        }
    }

    /**
     * 内置游戏复制回调
     */
    public static final class CopyAssetGameCallback implements PluginLoader.CopyListener {
        /**
         * Holds any KoCoreBaseActivity weakly, so a long copy does not keep the activity alive.
         */
        private WeakReference<KoCoreBaseActivity> activityWeakReference;

        public CopyAssetGameCallback(KoCoreBaseActivity activity) {
            activityWeakReference = new WeakReference<KoCoreBaseActivity>(activity);
        }

        @Override
        public void onFailure() {
            // On failure, only the loading overlay is hidden, and only if the activity still
            // exists.
            if (activityWeakReference != null) {
                KoCoreBaseActivity koCoreBaseActivity = activityWeakReference.get();
                if (koCoreBaseActivity != null) {
                    koCoreBaseActivity.hideShankLoading();
                }
            }
        }

        @Override
        public void onCopied(int game_id, String path) {
            // Uses the application context rather than the weakly held activity, so loading and
            // installing complete even if the activity is gone.
            PluginLoader.getInstance().loadGameFromAssets(MobileArena.getInstance().application.getApplicationContext(), game_id);
            KoGameManager.getInstance().installGame(MobileArena.getInstance().application.getApplicationContext(), KoGameManager.getInstance().getGameById(game_id));
        }
    }

    @Override
    public void onAccountChanged(int id) {
    }

    @Override
    public void onBindFailure(int errorCode, String content, int id) {
        // Passes the bind error code, content and id on to the login-result report.
        StatsReporter.getInstance().reportLoginResult(errorCode, content, id);
    }

    /**
     * 显示任务的Badge
     *
     * @param count
     */
    public void showBadgeCount(int count) {
        // Does nothing before initActionBar has created the badge. A count of zero or less hides
        // the badge.
        if (badgeView == null) {
            return;
        }
        if (count <= 0) {
            hideBadge();
            return;
        }
        // The badge is attached to the mission tab's dot view and shows the count on a red
        // background. Example: a count of 7 shows "7".
        badgeView.setTargetView(findViewById(R.id.main_tab_item_mission_dot));
        badgeView.setBackground(12, Color.RED);
        badgeView.setText(String.valueOf(count));
        badgeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoggedOut(int accountType) {
        // 拿到用户的登陆id用于上报
        int userId = UserAccountManager.getInstance().getLoginUserId();
        BagManager.getInstance().init(this, userId);
        StatsReporter.getInstance().setUserId(userId);
        // 当用户的状态变更后，数据进行刷新
        MissionManager.getInstance().reload();
        SignDayManager.getInstance().onUserChanged(getApplicationContext(), loginStateListener);
        CallbackRegistry.getInstance().notifyListeners();
        // Fragment 刷新UI所有的数据
        refreshFragmentData();
        UserInfoManager.requestUserInfo(this, null);
        // Reported as a login result with code 0 and "success" for the given account type.
        StatsReporter.getInstance().reportLoginResult(0, "success", accountType);
    }

    public void onExternalLaunch(int result) {
        // A value of 0 reports mission key 12 with true, and any other value with false; tab child
        // 0 is then checked.
        pendingTabIndex = result;
        RequestKey key = new RequestKey(12);
        if (pendingTabIndex == 0) {
            MissionManager.getInstance().reportMission(key, true);
        } else {
            MissionManager.getInstance().reportMission(key, false);
        }
        if (tabBar != null) {
            View checkItem = tabBar.getChildAt(0);
            if (checkItem instanceof RadioButton) {
                ((RadioButton) checkItem).setChecked(true);
            }
        }
    }

    public void onShowHome() {
        // Same effect as selectWalletTab: tab child 2 is checked.
        selectWalletTab();
    }

    /**
     * Static and holding the activity weakly. onCreate sets the reference right after
     * construction, and both listener methods rely on that.
     */
    public final static class LoginStateListener implements SignDayManager.SignDayListener {

        private WeakReference<HomeActivity> activityReference;

        @Override
        public void onDataChanged() {
            // Data changes re-run the sign-in conditions while the activity is still reachable.
            HomeActivity homeActivity = activityReference.get();
            if (homeActivity != null) {
                homeActivity.showSignIfNeeded();
            }
        }

        @Override
        public void onStatusChanged(int i) {
            HomeActivity homeActivity = activityReference.get();
            if (homeActivity != null) {
                if (i == 0) {

                } else {

                }
            }
        }

        @Override
        public void onRewardObtained(MissionStep missionStep) {

        }
    }

    /**
     * 登陆成功
     */
    @Override
    protected final void onLoginSucceeded() {
        super.onLoginSucceeded();
        new StringBuilder("handleAutoLoginSuccess login heardUrl : ").append(UserAccountManager.getInstance().getLoginUserHeardUrl());

        // When the mission list arrives, the badge shows primaryReadyCount plus
        // secondaryReadyCount. Example: 1 + 2 shows 3, and 0 + 0 hides it.
        MissionManager.getInstance().fetchMissionList(new SimpleRequestCallback() {
            @Override
            public void onResponseFailure(Object o) {

            }

            @Override
            public void onResponseSucceed(Object o) {
                int dot = MissionManager.getInstance().primaryReadyCount + MissionManager.getInstance().secondaryReadyCount;
                showBadgeCount(dot);
            }
        });
        // Fragment refresh and listener registration are skipped if the fragments are not built.
        if (fragments != null) {
            // Fragment 刷新UI所有的数据
            refreshFragmentData();

            // 监听用户信息变化
            registerListeners();
        }
        // 检查当前账号是否发生变更
        if (2 == Flags.FlagHolder.getMaxCount()) {
            // Unlike the check in onCreate, this one runs only for non-guest accounts and does not
            // look at the login state.
            if (!UserAccountManager.getInstance().isGusetAccount()) {
                String openId = UserAccountManager.getInstance().getLoginUserOpenId();
                AccountProxy op = AccountManager.getInstance().accountProxy;
                if (null != op) {
                    AccountManager.getInstance().checkAccountChanged(this, op.getAccountType(), HomeActivity.this);
                }
            }
        }
        // The guide is scheduled only when the home fragment needs login.
        if (hasGuideTargetFragment()) {
            showNoviceGuide(false);
        }
        // Sign-day data is reloaded for the new user before the sign-in check runs.
        SignDayManager.getInstance().onUserChanged(getApplicationContext(), loginStateListener);
        showSignIfNeeded();
    }

    /**
     * 退出首页：清理数据，提示创建快捷方式或更新，否则离开
     */
    @Override
    protected final void exitApp() {
        // Runs super.exitApp and then resets shared caches before any dialog or navigation
        // decision.
        super.exitApp();
        RecommendListManager.getInstance(this);
        RecommendListManager.reset();
        TestAppManager.getInstance();
        TestAppManager.reset();
        OrderChecker.getInstance();
        OrderChecker.reset();
        // 清空缓存的数据
        ImageUtils.getInstance().clearCache();
        // The shortcut prompt is skipped if the user opted out or ReadyHolder is not ready. The
        // shortcut name checked depends on the channel.
        if (!SharedPreferenceUtils.getBoolean(this, "sp_never_show_shortcut_create_dialog", false) && Flags.ReadyHolder.isReady()) {
            // 显示创建快捷方式的dialog
            KoTipsDialogActivity.resetDialogStatus();
            String title = getString(R.string.ko_app_name);
            boolean hasShortcut = ShortcutHelper.hasShortcut(this,
                    "privetix".equalsIgnoreCase(AppUtils.getKOChannel(this)) ? getString(R.string.ko_app_name_privetix) : title);
            // When no shortcut exists, the tips dialog opens with 21 and a show event is reported.
            // The method then returns, so the activity stays open and launchNextScreen is not
            // called.
            if (!hasShortcut) {
                KoTipsDialogActivity.start(this, 21);
                final EventBuilder builder = new EventBuilder();
                builder.setEventId("arena_shortcut_create_dialog_show");
                StatsReporter.getInstance().reportEvent(builder);
                return;
            }
        }
        // In plugin mode, navigation continues at once without an update check.
        if (AppUtils.isAsPlugin()) {
            launchNextScreen();
        } else {
            UpdateInfo info = UpdateChecker.getInstance().getCachedInfo();
            // Example: a cached versionCode of 120 against an installed 118 opens the tips dialog
            // with 22 instead of leaving the screen.
            if (info != null && info.versionCode.getValue() > AppUtils.getVersionCode(this)) {
                // 需要弹出更新框
                KoTipsDialogActivity.start(this, 22);
            } else {
                launchNextScreen();
            }
        }
    }

    /**
     * 按渠道跳转后关闭首页
     */
    private void launchNextScreen() {
        MobileArena.getInstance();
        // The runtime is released before any channel-specific navigation.
        KoRuntime.release();
        if ("QQPimSecure".equals(AppUtils.getKOChannel(this))) {
            // Starting the other app's intent is wrapped in a try, so a failure is only logged and
            // the activity still finishes.
            try {
                Intent intent = new Intent("qqpimsecure.intent.action.FROM_GAME_SHORTCUT",
                        Uri.parse("shortcut://games"));
                intent.putExtra("iscstshtct", true);
                intent.putExtra("shtctview", 16449538);
                Bundle bundle = new Bundle();
                bundle.putInt("shtctldmode", 2);
                bundle.putInt("shtctactmode", 2);
                intent.putExtras(bundle);
                intent.putExtra("platform_id", "shortcut");
                intent.putExtra("dest_view", 16449538);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                KoCoreBaseActivity.LOG.e("startQQPimSecure " + e.getMessage());
            }
            finish();
        } else {
            // For this channel, and only when the launch source was 15, the splash activity starts
            // only if the package manager can resolve it.
            if ("privetix".equals(AppUtils.getKOChannel(this)) && launchSource == 15) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.privetix.android",
                        "com.privetix.android.activity.PrivetixSplashActivity"));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
            finish();
        }
        // For one more channel value, account_type is reset to 0 and the login session is cleared.
        if ("vivo".equals(AppUtils.getKOChannel(this))) {
            SharedPreferenceUtils.setInt(getApplication(), "account_type", 0);
            LoginSession.getInstance().clear();
        }
        // Releases shared state and finishes, whichever branch ran above.
        releaseResources();
    }

    @Override
    public void onCancelled() {
        // Guest accounts get no tip when the flow is cancelled.
        if (!UserAccountManager.getInstance().isGusetAccount()) {
            showTips(2);
        }
    }

    @Override
    protected final void onPaySdkInitFinished() {
        super.onPaySdkInitFinished();
        // Payment SDK initialisation is one of the sign-in conditions, so the sign-in is checked
        // again once it finishes.
        showSignIfNeeded();
    }

    /**
     * Static and holding the activity weakly, so UserGameInfoManager cannot keep the activity
     * alive through it.
     */
    private final static class AccountListener implements UserGameInfoManager.UserGameInfoListener {
        private WeakReference<HomeActivity> activityRef;

        public AccountListener(HomeActivity activity) {
            this.activityRef = new WeakReference<HomeActivity>(activity);
        }

        /**
         * 用户游戏信息变化时刷新各Fragment的头部信息
         *
         * @param playerInfo
         */
        @Override
        public final void onUserGameInfoChanged(PlayerInfo playerInfo) {
            // Ignored once the activity has been collected.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            HomeActivity activity = activityRef.get();
            if (activity.fragments != null) {
                // Writes level and pocket info into the headers at positions 2, 1 and 0; the
                // exchange mall also keeps the PlayerInfo itself.
                HomeFragment homeFragment = (HomeFragment) activity.fragments.get(2);
                if (homeFragment != null) {
                    homeFragment.headerView.setUserLevelInfo(playerInfo);
                    homeFragment.headerView.setUserPocketInfo(playerInfo);
                }
                MissionListFragment missionFragment = (MissionListFragment) activity.fragments.get(1);
                if (missionFragment != null) {
                    missionFragment.userInfoView.setUserLevelInfo(playerInfo);
                    missionFragment.userInfoView.setUserPocketInfo(playerInfo);
                }
                ExchangeMallFragment exchangeMallFragment = (ExchangeMallFragment) activity.fragments.get(0);
                if (exchangeMallFragment != null) {
                    exchangeMallFragment.playerInfo = playerInfo;
                    exchangeMallFragment.userInfoView.setUserLevelInfo(playerInfo);
                    exchangeMallFragment.userInfoView.setUserPocketInfo(playerInfo);
                }
            }
        }
    }

    /**
     * Fragment工厂
     */
    public static final class FragmentFactory {

        /** 持有Fragment的缓存 */
        private static HashMap<Integer, Fragment> fragmentCache = new HashMap<>();

        /**
         * 按序号创建或从缓存中取出Fragment
         *
         * @param index the index
         * @return the abstract game fragment
         */
        static AbstractGameFragment createFragment(int index) {
            // The cache is static and outlives any one activity. A key that is present returns its
            // cached value, which is null for an unknown index. A new key creates its fragment, or
            // null for an unknown index, and caches the result.
            AbstractGameFragment fragment = null;
            if (fragmentCache.containsKey(index)) {
                if (fragmentCache.get(index) != null) {
                    fragment = (AbstractGameFragment) fragmentCache.get(index);
                }
            } else {
                switch (index) {
                    case 1:
                        fragment = ExchangeMallFragment.newInstance();
                        break;
                    case 2:
                        fragment = MissionListFragment.newInstance();
                        break;
                    case 3: {
                        int source = HomeActivity.launchSource;
                        fragment = HomeFragment.newInstance();
                        break;
                    }
                    case 4:
                        fragment = OnlineGamesFragment.newInstance();
                        break;
                    case 5:
                        fragment = RankListFragment.newInstance();
                        break;
                    default:
                        break;
                }
                // An unknown index is cached as null, so every later call with it also returns
                // null.
                fragmentCache.put(index, fragment);
            }
            return fragment;
        }

        /**
         * 清空Fragment缓存
         */
        public static void clearFragmentCache() {
            // Clearing the cache means the next createFragment calls build new fragments instead
            // of reusing ones added to a finished activity.
            if (fragmentCache != null) {
                fragmentCache.clear();
            }
        }
    }
}
