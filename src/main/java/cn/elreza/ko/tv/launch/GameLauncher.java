/*
 * Starts games from the launcher UI along several routes. startGame first checks for an already
 * running game and for a network. Online types 2 and 3 go to a lobby screen; every other type goes
 * through loginAndLaunch, and game 200557 asks for runtime permissions first. After a successful
 * auto-login, loginAndLaunch starts the game one of three ways: as a web game through an intent,
 * as a plugin through a delayed PluginStartTask, or through the installed package's launch intent.
 * launchGame is a separate entry that hands room and round IDs to the game. Outcomes are reported
 * to StatsReporter with 0 for success and 101 for failure.
 */
package cn.elreza.ko.tv.launch;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.elreza.ko.common.Flags;
import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.GameLobbyActivity;
import cn.elreza.ko.mobile.activity.GameLobbyLandsActivity;
import cn.elreza.ko.mobile.activity.PluginBlackThemeActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.AppInfo2;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.util.ApkUtils;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.DeviceUtils;
import cn.elreza.ko.util.EncryptUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.permission.AcpManager;
import cn.elreza.permission.AcpOptions;
import cn.elreza.permission.PermissionListener;

import com.cx.puse.PluginsManager;
import com.google.gson.Gson;
import com.calvilio.user.sdk.CalviLioConfig;
import com.calvilio.user.sdk.bean.KoCpContract;

import java.util.Iterator;
import java.util.List;

public class GameLauncher {
    private static final Logger logger = Logger.getLogger(GameLauncher.class);

    public static void startGame(KoCoreBaseActivity activity, Game game, String sourceKey, int gameFrom) {
        new StringBuilder("startApp:").append(game.getPackageName());
        // A game already running makes this a silent no-op: no toast and no stats report.
        if (KoGameManager.getInstance().isGameRunning()) {
            return;
        }
        // Without a network the same localized text is shown as a toast and sent as the failure
        // message with code 101.
        if (!NetWorkManager.getInstance().hasNetwork()) {
            String hintStr = activity.getString(R.string.ko_network_connect_fail);
            ToastUtils.showToast(activity, hintStr);
            StatsReporter.getInstance().reportGameStart(game, sourceKey, 101, hintStr);
        } else if (game.getOnlineType() != 2 && game.getOnlineType() != 3) {
            // For game ID 200557 the launch happens only inside onGranted. On denial nothing runs:
            // no loading indicator, no toast and no stats report.
            if (game.getID() == 200557) {
                AcpManager acpManager = AcpManager.getInstance(activity);
                AcpOptions.PermissionRequest request = new AcpOptions.PermissionRequest();
                request.permissions = new String[]{"android.permission.GET_ACCOUNTS", "android.permission.RECEIVE_SMS"};
                acpManager.requestPermissions(request.build(), new PermissionListener() {
                    @Override // cn.elreza.permission.PermissionListener
                    public final void onGranted() {
                        GameLauncher.loginAndLaunch(activity, game, sourceKey, gameFrom);
                    }

                    @Override // cn.elreza.permission.PermissionListener
                    public final void onDenied() {
                    }
                });
                // Returning here stops the launch from starting before the permission result
                // arrives.
                return;
            }
            loginAndLaunch(activity, game, sourceKey, gameFrom);
        } else {
            // The lobby branch stamps the last play time before opening either lobby activity.
            KoGameManager.getInstance().updateLastPlayTime(game, System.currentTimeMillis());
            // A screen value of 1 always opens GameLobbyActivity; for other values screen info is
            // loaded and the device check chooses between the two lobby activities.
            if (game.getGameScreen() == 1) {
                GameLobbyActivity.startLobby(activity, game.getID());
                return;
            }
            DeviceUtils.loadScreenInfo(activity);
            if (DeviceUtils.isLeShiDevice()) {
                GameLobbyActivity.startLobby(activity, game.getID());
            } else {
                GameLobbyLandsActivity.startLobbyLands(activity, game.getID());
            }
        }
    }

    /**
     * Shows the loading indicator first. Failure branches hide it; success branches leave it to
     * the activity. The actual launch runs later, inside the auto-login callback, so this method
     * returns before the game starts.
     */
    public static void loginAndLaunch(KoCoreBaseActivity activity, Game game, String sourceKey, int gameFrom) {
        activity.showShankLoading(false, activity.getString(R.string.ko_loading_text_enter_game));
        // With no logged-in user the auto-login is skipped entirely: tips screen 0 is shown and
        // "login fail" is reported with code 101.
        if (!UserAccountManager.getInstance().isLogin()) {
            activity.showTips(0);
            activity.hideShankLoading();
            StatsReporter.getInstance().reportGameStart(game, sourceKey, 101, "login fail");
            return;
        }
        activity.autoLoginWithCallback(new KoCoreBaseActivity.LoginResultListener(activity) {
            @Override
            public final void onAccountOperateResult(int errorCode, String errorMsg, String userData) {
                // The three-argument result only defers to the superclass; launching is driven by
                // the two-argument overload below.
                super.onAccountOperateResult(errorCode, errorMsg, userData);
            }

            @Override
            public final void onAccountOperateResult(int errorCode, String userData) {
                // Any nonzero errorCode aborts the launch and reports userData as the failure
                // message.
                if (errorCode != 0) {
                    if (activity != null) {
                        activity.onAccountError(errorCode, userData);
                        activity.hideShankLoading();
                    }
                    StatsReporter.getInstance().reportGameStart(game, sourceKey, 101, userData);
                    return;
                }
                // End a running koproxy process before launching
                if (Flags.pluginMode.getCount() == 1) {
                    ActivityManager am = (ActivityManager) activity.getSystemService("activity");
                    List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
                    // Only the first process whose name ends in "koproxy" is killed; the loop
                    // stops at that match.
                    Iterator it = appProcesses.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo) it.next();
                        if (appProcess != null && !TextUtils.isEmpty(appProcess.processName) && appProcess.processName.endsWith("koproxy")) {
                            android.os.Process.killProcess(appProcess.pid);
                            break;
                        }
                    }
                }
                String gamePkg = game.getPackageName();
                KoGameManager.getInstance().updateLastPlayTime(game, System.currentTimeMillis());
                // Type 9 is treated as a web game. An encrypted contract, the game URL and name,
                // and the user ID and token go to an action that resolves only inside this app's
                // own package.
                if (game.getType() == 9) {
                    KoGameManager.getInstance().recordGameLaunch(game.getID(), null);
                    Intent intent = new Intent();
                    KoCpContract contract = new KoCpContract();
                    contract.accountType = UserAccountManager.getInstance().getAccountType();
                    contract.pid = KOApplicationImpl.getInstance().getPlatformId();
                    contract.koChannel = AppUtils.getKOChannel(activity);
                    contract.userID = UserAccountManager.getInstance().getLoginUserId();
                    contract.userToken = UserAccountManager.getInstance().getLoginUserToken();
                    String pkg = ApkUtils.getHostPackageName(activity, contract.koChannel);
                    contract.pluginHostPkgName = pkg;
                    contract.pluginPkgName = activity.getPackageName();
                    // A default channel is replaced by the literal "Default" before the contract
                    // is serialized.
                    if (AppUtils.isDefaultChannel(activity, contract.koChannel)) {
                        contract.koChannel = "Default";
                    }
                    String jsonStr = new Gson().toJson(contract);
                    // If encryption throws, only the stack trace is printed and the intent is
                    // still sent without the contract extra.
                    try {
                        String desStr = EncryptUtils.encrypt(jsonStr);
                        intent.putExtra(CalviLioConfig.CONTRACT_JSON_FROM_KO, desStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent.setAction("action_start_webgame");
                    // setPackage limits resolution of the implicit action to this app's own
                    // components.
                    intent.setPackage(activity.getPackageName());
                    intent.putExtra("gameUrl", game.getFileUrl());
                    intent.putExtra("gameName", game.getName());
                    int mUserId = UserAccountManager.getInstance().getLoginUserId();
                    String mToken = UserAccountManager.getInstance().getLoginUserToken();
                    intent.putExtra("webgame_userid", mUserId);
                    intent.putExtra("webgame_token", mToken);
                    activity.startActivity(intent);
                    StatsReporter.getInstance().reportGameStart(game, sourceKey, 0, "success");
                } else if (game.getIsPlugin() == 1 && Flags.pluginMode.getCount() == 1) {
                    Bundle bundle = new Bundle();
                    KoCpContract contract = new KoCpContract();
                    contract.accountType = UserAccountManager.getInstance().getAccountType();
                    contract.pid = KOApplicationImpl.getInstance().getPlatformId();
                    contract.koChannel = AppUtils.getKOChannel(activity);
                    contract.userID = UserAccountManager.getInstance().getLoginUserId();
                    contract.userToken = UserAccountManager.getInstance().getLoginUserToken();
                    String pkg = ApkUtils.getHostPackageName(activity, contract.koChannel);
                    contract.pluginHostPkgName = pkg;
                    contract.pluginPkgName = activity.getPackageName();
                    if (AppUtils.isDefaultChannel(activity, contract.koChannel)) {
                        contract.koChannel = "Default";
                    }
                    // This runs after the default-channel substitution, so two specific channel
                    // names are sent as an empty string instead.
                    if ("vivo".equalsIgnoreCase(contract.koChannel) || "Migu".equalsIgnoreCase(contract.koChannel)) {
                        contract.koChannel = "";
                    }
                    String jsonStr = new Gson().toJson(contract);
                    try {
                        String desStr = EncryptUtils.encrypt(jsonStr);
                        bundle.putString(CalviLioConfig.CONTRACT_JSON_FROM_KO, desStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Besides the encrypted contract, the bundle carries the platform ID, channel
                    // and account type in plain form, plus the proxy activity class used to host
                    // the plugin.
                    bundle.putInt("KoProductId", contract.pid);
                    bundle.putString("KoChannel", contract.koChannel);
                    bundle.putInt("KoLoginType", contract.accountType);
                    bundle.putString("ProxyActivityClassName", PluginBlackThemeActivity.class.getName());
                    // Handler() binds to the current thread's Looper, so the plugin starts 200 ms
                    // later on that thread. Launch recording and the success report happen only
                    // when the task runs.
                    new Handler().postDelayed(new PluginStartTask(activity, gamePkg, bundle, game, sourceKey), 200L);
                } else if (ApkUtils.isDiabloLOLGame(gamePkg) && DeviceUtils.getSystemVersion().contains("6")) {
                    ToastUtils.showToast(activity, activity.getString(R.string.ko_game_not_support_system));
                    activity.hideShankLoading();
                } else {
                    Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(gamePkg);
                    // No launcher intent: the code tries launchHiddenApp, and only if that also
                    // fails is it treated as missing.
                    if (launchIntent == null) {
                        if (!ApkUtils.launchHiddenApp(activity, gamePkg)) {
                            activity.hideShankLoading();
                            // gameFrom 14 selects the ko_app_not_onling text; every other value
                            // selects ko_app_not_exist. The same text is toasted and reported.
                            String hintStr = 14 == gameFrom ? activity.getString(R.string.ko_app_not_onling) : activity.getString(R.string.ko_app_not_exist);
                            ToastUtils.showToast(activity.getApplicationContext(), hintStr);
                            StatsReporter.getInstance().reportGameStart(game, sourceKey, 101, hintStr);
                            return;
                        }
                        // A successful hidden launch records the launch and reports success, but
                        // leaves the loading indicator shown.
                        KoGameManager.getInstance().recordGameLaunch(game.getID(), null);
                        AppInfo2.getInstance().onGameLaunched(game.getID());
                        StatsReporter.getInstance().reportGameStart(game, sourceKey, 0, "success");
                        return;
                    }
                    try {
                        // The arguments are prepared before startActivity. An exception from
                        // either call lands in the catch, so no launch is recorded or reported as
                        // success.
                        ApkUtils.preparetLaunchIntentArgs(activity, launchIntent);
                        activity.startActivity(launchIntent);
                        KoGameManager.getInstance().recordGameLaunch(game.getID(), null);
                        AppInfo2.getInstance().onGameLaunched(game.getID());
                        StatsReporter.getInstance().reportGameStart(game, sourceKey, 0, "success");
                    } catch (Exception e) {
                        activity.hideShankLoading();
                        String hintStr = 14 == gameFrom ? activity.getString(R.string.ko_app_not_onling) : activity.getString(R.string.ko_app_not_exist);
                        if (14 == gameFrom) {
                            ToastUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.ko_app_not_onling));
                        } else {
                            ToastUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.ko_app_not_exist));
                        }
                        StatsReporter.getInstance().reportGameStart(game, sourceKey, 101, hintStr);
                    }
                }
            }
        });
    }

    /**
     * Unlike startGame, this performs no network, running-game or login check. It stamps the play
     * time, ends a koproxy process in plugin mode and sets the novice flag. It then starts the
     * game with room, round and game identifiers, either as a delayed plugin start or through the
     * launch intent.
     */
    public static void launchGame(KoCoreBaseActivity activity, Game gameInfo, long roomId, long mRoundID, String sourceKey) {
        KoGameManager.getInstance().updateLastPlayTime(gameInfo, System.currentTimeMillis());
        int pluginMode = Flags.pluginMode.getCount();
        AppUtils.isAsPlugin(activity);
        // End a running koproxy process before launching
        if (pluginMode == 1) {
            ActivityManager am = (ActivityManager) activity.getSystemService("activity");
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            Iterator it = appProcesses.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo) it.next();
                if (appProcess != null && !TextUtils.isEmpty(appProcess.processName) && appProcess.processName.endsWith("koproxy")) {
                    android.os.Process.killProcess(appProcess.pid);
                    break;
                }
            }
        }
        // The per-game key is the ID plus "_novice"; for example, ID 42 gives "42_novice". The
        // flag goes from 0 to 1 on the first launch and is not reset here.
        String novice_key = gameInfo.getID() + "_novice";
        int novice_state = SharedPreferenceUtils.getInt(activity, novice_key, 0);
        if (novice_state == 0) {
            SharedPreferenceUtils.setInt(activity, novice_key, 1);
        }
        // Plugin route: the same identifiers later put on the intent go into a Bundle.
        // pGameVersion and pVSApkVersion both take the game's versionCode.
        if (gameInfo.getIsPlugin() == 1 && Flags.pluginMode.getCount() == 1) {
            Bundle bundle = new Bundle();
            String channel = AppUtils.getKOChannel(activity);
            bundle.putString("pVSChannel", channel);
            bundle.putLong("pRoomID", roomId);
            bundle.putInt("pVSID", AppInfo2.getInstance().getVsId());
            bundle.putInt("pGameID", gameInfo.getID());
            bundle.putInt("pGameVersion", gameInfo.getVersionCode());
            bundle.putInt("pVSApkVersion", gameInfo.getVersionCode());
            bundle.putString("pVsPackageName", activity.getPackageName());
            // The host package is this app's own package only when isAsPlugin() holds and plugin
            // mode is 0; otherwise it is resolved from the channel.
            if (AppUtils.isAsPlugin() && Flags.pluginMode.getCount() == 0) {
                bundle.putString("pVSHostPackageName", activity.getPackageName());
            } else {
                bundle.putString("pVSHostPackageName", ApkUtils.getHostPackageName(activity, channel));
            }
            bundle.putLong("pRoundID", mRoundID);
            final Game game = gameInfo;
            // As in loginAndLaunch, the plugin starts after 200 ms. The launch is recorded and
            // reported only after startPlugin returns without throwing.
            new Handler().postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    PluginsManager.getInstance().startPlugin(activity, game.getPackageName(), bundle);
                    KoGameManager.getInstance().recordGameLaunch(game.getID(), null);
                    AppInfo2.getInstance().onGameLaunched(game.getID());
                    StatsReporter.getInstance().reportGameStart(game, sourceKey, 0, "success");
                }
            }, 200L);
            return;
        }
        // A missing launch intent is reported as not existing. Unlike loginAndLaunch, there is no
        // hidden-app fallback.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(gameInfo.getPackageName());
        if (intent == null) {
            String hintStr = activity.getString(R.string.ko_app_not_exist);
            ToastUtils.showToast(activity.getApplicationContext(), hintStr);
            StatsReporter.getInstance().reportGameStart(gameInfo, sourceKey, 101, hintStr);
            return;
        }
        String channel = AppUtils.getKOChannel(activity);
        intent.putExtra("pVSChannel", channel);
        intent.putExtra("pRoomID", roomId);
        intent.putExtra("pVSID", AppInfo2.getInstance().getVsId());
        intent.putExtra("pGameID", gameInfo.getID());
        intent.putExtra("pGameVersion", gameInfo.getVersionCode());
        intent.putExtra("pVSApkVersion", gameInfo.getVersionCode());
        intent.putExtra("pVsPackageName", activity.getPackageName());
        if (AppUtils.isAsPlugin() && Flags.pluginMode.getCount() == 0) {
            intent.putExtra("pVSHostPackageName", activity.getPackageName());
        } else {
            intent.putExtra("pVSHostPackageName", ApkUtils.getHostPackageName(activity, channel));
        }
        intent.putExtra("pRoundID", mRoundID);
        // startActivity is not wrapped in a try, so if it throws, the exception propagates before
        // the launch is recorded or reported.
        activity.startActivity(intent);
        KoGameManager.getInstance().recordGameLaunch(gameInfo.getID(), null);
        AppInfo2.getInstance().onGameLaunched(gameInfo.getID());
        StatsReporter.getInstance().reportGameStart(gameInfo, sourceKey, 0, "success");
    }
}
