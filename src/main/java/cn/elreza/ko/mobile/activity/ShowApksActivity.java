/*
 * Test screen that takes APK files from a fixed folder on external storage, installs any that are
 * not yet installed and lists them. Flags.countHolder.getCountFlag() chooses the folder and
 * installer: 2 scans baidu_plugin_test and installs through HostUtil; other values scan
 * ko_plugin_test and install through PluginsManager when the flag is 1, or ApkUtils otherwise.
 * Package names that pass packageFilters are posted to the online game info service.
 * ApkRequestCallback adds the returned games to KoGameManager and copies each matching APK's app
 * key into them. Tapping a row opens a lobby for a registered online game, otherwise installs or
 * launches the package, again chosen by the flag.
 */
package cn.elreza.ko.mobile.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.common.Flags;
import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.download.vo.GameInfo;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.util.ApkUtils;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.EncryptUtils;

import com.baidu.android.gporter.hostapi.HostUtil;
import com.cx.puse.PluginsManager;
import com.google.gson.Gson;
import com.calvilio.user.sdk.CalviLioConfig;
import com.calvilio.user.sdk.bean.KoCpContract;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShowApksActivity extends KoCoreBaseActivity {
    private static final Logger LOG = Logger.getLogger(ShowApksActivity.class);

    /**
     * Index 0 is matched as a name prefix and index 1 as a suffix. For example, "cn.elreza.game.x"
     * passes by its prefix, and "foo.ko" passes by its suffix.
     */
    private static final String[] packageFilters = new String[]{"cn.elreza.game", ".ko"};
    private ListView appListView;

    /**
     * Shared by the adapter and the row click listener. A clicked position is looked up directly
     * in this list, so its order must stay the one the adapter shows.
     */
    List<ApplicationInfo> apkList;

    @Override
    protected final void onNetworkStateChanged(boolean netWorkIsAviliable) {
        super.onNetworkStateChanged(netWorkIsAviliable);
        // When the network comes back, arena info is requested again.
        if (netWorkIsAviliable) {
            GameDataManager.getInstance().requestArenaInfo(this, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_apks);
        super.initActionBar();
        updateActionBarTitle(getString(R.string.ko_cp_apk_test));
        appListView = (ListView) findViewById(R.id.show_apks_lv);
        apkList = new ArrayList<ApplicationInfo>();

        // Flag 2 returns a list that is copied in. The other path has installTestApks append
        // straight into apkList.
        if (Flags.countHolder.getCountFlag() ==  2) {
            List<ApplicationInfo> failList = installBaiduTestApks();
            if (failList != null) {
                apkList.addAll(failList);
            }
        } else {
            installTestApks();
        }

        List<String> pkgs = new ArrayList<String>();
        if (this.apkList != null && this.apkList.size() > 0) {
            for (ApplicationInfo app : this.apkList) {
                // Only non-system packages whose names match either filter are sent to the server.
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {// !系统应用
                    String packageName = app.packageName;
                    if (packageName.startsWith(ShowApksActivity.packageFilters[0])
                            || packageName.endsWith(ShowApksActivity.packageFilters[1])) {
                        pkgs.add(app.packageName);
                    }
                }
            }
        }

        // Copies the names into an array for putArray. The array is empty when no APK matched.
        String[] pkgNames = new String[pkgs.size()];
        for (int i = 0; i < pkgNames.length; i++) {
            pkgNames[i] = pkgs.get(i);
        }

        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer
                + "/getOnlineGameInfo.do?token=&userID=0\n";

        KORequest request = new KORequest(url, false);
        request.isParamRequireEncrypt = false;
        request.putArray("pkgNames", pkgNames);
        // The response is read as a GameInfo array without decryption.
        KORequestWorker<GameInfo[]> worker = new KORequestWorker<GameInfo[]>();
        worker.isResponseEncrypted = false;
        // The callback holds the activity only weakly, so a finished activity is not kept alive by
        // the pending request.
        worker.doPostRequest(this, request, GameInfo[].class,
                new ApkRequestCallback(this));

        // The adapter gets this same list instance, so row positions match apkList. The server
        // reply updates KoGameManager, not this list.
        appListView.setAdapter(new ApkListAdapter(apkList, this));
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Games are found by package name in KoGameManager, which ApkRequestCallback
                // fills. A tap before that reply arrives takes the install or launch branch below.
                Game game = KoGameManager.getInstance().getGameByPackageName(apkList.get(position).packageName);
                if (game != null) {
                    // Only online types 2 and 3 open a lobby: screen value 1 uses
                    // GameLobbyActivity and any other value the landscape lobby. A game of any
                    // other type does nothing on tap.
                    if (game.getOnlineType() == 2 || game.getOnlineType() == 3) {
                        if (game.getGameScreen() == 1) {
                            GameLobbyActivity.startLobby(ShowApksActivity.this, game.getID());
                        } else {
                            GameLobbyLandsActivity.startLobbyLands(ShowApksActivity.this, game.getID());
                        }
                    }
                } else {
                    final ApplicationInfo app = apkList.get(position);
                    final ShowApksActivity activity = ShowApksActivity.this;
                    // Flag 1 treats the APK as a plugin: it starts the plugin if installed,
                    // otherwise installs it, so a second tap is needed to launch.
                    if (Flags.countHolder.getCountFlag() ==  1) {
                        if (PluginsManager.getInstance().isPluginInstalled(activity.getApplicationContext(), app.packageName)) {
                            final Bundle bundle = new Bundle();
                            Context context = activity.getApplicationContext();
                            KoCpContract contract = new KoCpContract();
                            contract.accountType = UserAccountManager.getInstance().getAccountType();
                            contract.pid = KOApplicationImpl.getInstance().getPlatformId();
                            contract.koChannel = AppUtils.getKOChannel(context);
                            contract.userID = UserAccountManager.getInstance().getLoginUserId();
                            contract.userToken = UserAccountManager.getInstance().getLoginUserToken();
                            // pluginHostPkgName is derived from the real channel before the
                            // channel may be replaced by "Default" below. Swapping these steps
                            // would change the host name looked up.
                            contract.pluginHostPkgName = ApkUtils.getHostPackageName(context, contract.koChannel);
                            contract.pluginPkgName = context.getPackageName();
                            if (AppUtils.isDefaultChannel(context, contract.koChannel)) {
                                contract.koChannel = "Default";
                            }
                            //基本信息
                            String json = new Gson().toJson(contract);
                            // If encryption throws, the contract extra is left out but the other
                            // extras are still set and the plugin still starts.
                            try {
                                String mcContractJsonFromKo = EncryptUtils.encrypt(json);
                                bundle.putString(CalviLioConfig.CONTRACT_JSON_FROM_KO, mcContractJsonFromKo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bundle.putInt("KoProductId", contract.pid);
                            bundle.putString("KoChannel", contract.koChannel);
                            bundle.putInt("KoLoginType", contract.accountType);
                            bundle.putString("ProxyActivityClassName", PluginBlackThemeActivity.class.getName());
                            ActivityManager am = (ActivityManager) activity.getSystemService(ACTIVITY_SERVICE);
                            List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
                            // Kills the first running process whose name ends with "koproxy", then
                            // stops searching.
                            for (ActivityManager.RunningAppProcessInfo info : lists) {
                                if (info != null && !TextUtils.isEmpty(info.processName)) {
                                    if (info.processName.endsWith("koproxy")) {
                                        Process.killProcess(info.pid);
                                        break;
                                    }
                                }
                            }
                            activity.showShankLoading(false, activity.getString(R.string.ko_game_starting_tips));
                            // The handler is created on the main thread, so startPlugin runs there
                            // 200 ms later, after the loading overlay is shown.
                            new Handler().postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     PluginsManager.getInstance().startPlugin(activity, app.packageName, bundle);
                                 }
                            }, 200);
                        } else {
                            PluginsManager.getInstance().install(activity.getApplicationContext(), app.sourceDir, app.packageName);
                        }
                    } else {
                        // Without the plugin flag, an uninstalled APK goes to ApkUtils.install
                        // when the flag is 0 and to HostUtil otherwise. An installed one is
                        // launched normally if it has a launch intent, or through launchHiddenApp
                        // if not.
                        if (!ApkUtils.isInstalled(activity.getApplicationContext(), app.packageName)) {
                            if (Flags.countHolder.getCountFlag() ==  0) {
                                ApkUtils.install(activity, app.sourceDir);
                            } else {
                                HostUtil.installApkFile(activity.getApplicationContext(), app.sourceDir);
                            }
                        } else {
                            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(app.packageName);
                            String koCid = AppUtils.getKOChannel(activity);
                            if (launchIntent != null) {
                                ApkUtils.launch(activity, app.packageName);
                            } else {
                                ApkUtils.launchHiddenApp(activity, app.packageName);
                            }
                        }
                    }
                }
            }
        });

    }

    private List<ApplicationInfo> installBaiduTestApks() {
        // Returns null when the folder is missing and an empty list when listing fails. Otherwise
        // it returns one entry per APK that parses, and installs through HostUtil each package not
        // yet installed.
        File dir = new File("sdcard/baidu_plugin_test");
        List<ApplicationInfo> packageInfoList = null;
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override public boolean accept(File file, String name) {
                    return name.endsWith(".apk");
                }
            });
            //遍历、解析出包名packageName
            packageInfoList = new ArrayList<ApplicationInfo>();
            if (files == null) {
                return packageInfoList;
            }
            for (File file : files) {
                PackageManager pm = this.getPackageManager();
                String filePath = file.getAbsolutePath();
                // The result is null for a file that cannot be parsed as a package. Such files are
                // skipped and never listed.
                PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                ApplicationInfo appInfo = null;
                if (packageInfo != null) {
                    appInfo = packageInfo.applicationInfo;
                    /**
                     * 获得包名存在于这里
                     */
                    appInfo.sourceDir = filePath;
                    appInfo.publicSourceDir = filePath;
                    packageInfoList.add(appInfo);
                    if (!ApkUtils.isInstalled(getApplicationContext(), appInfo.packageName)) {
                        //插件未安装，安装之
                        HostUtil.installApkFile(getApplicationContext(), appInfo.sourceDir);
                    }
                }
            }//end for

        }
        return packageInfoList;
    }

    private void installTestApks() {
        // Appends straight into apkList and returns nothing. With the folder missing or holding no
        // APKs, the list stays empty.
        File dir = new File("sdcard/ko_plugin_test");
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override public boolean accept(File file, String name) {
                    return name.endsWith(".apk");
                }
            });

            if (files != null && files.length > 0) {
                //遍历、解析出包名packageName
                for (File file : files) {
                    PackageManager pm = this.getPackageManager();
                    String filePath = file.getAbsolutePath();
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                    ApplicationInfo appInfo = null;
                    if (packageInfo != null) {
                        appInfo = packageInfo.applicationInfo;
                        /**
                         * 获得包名存在于这里
                         */
                        appInfo.sourceDir = filePath;
                        appInfo.publicSourceDir = filePath;
                        String packageName = appInfo.packageName;
                        apkList.add(appInfo);
                        // Uses the same flag test as the row click, so an APK is installed here
                        // through the same installer a tap would use for it.
                        if (Flags.countHolder.getCountFlag() ==  1) {
                            if (!PluginsManager.getInstance().isPluginInstalled(getApplicationContext(), packageName)) {
                                //插件未安装，安装之
                                PluginsManager.getInstance().install(getApplicationContext(), appInfo.sourceDir, packageName);
                            }
                        } else {
                            if (!ApkUtils.isInstalled(getApplicationContext(), packageName)) {
                                //插件未安装，安装之
                                ApkUtils.install(getApplicationContext(), appInfo.sourceDir);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Binds each ApplicationInfo to a row showing its label and icon. The list it is given may be
     * null, in which case it shows no rows.
     */
    final class ApkListAdapter extends BaseAdapter {
        private List<ApplicationInfo> apps;
        private LayoutInflater inflater;
        private PackageManager packageManager;

        public ApkListAdapter(List<ApplicationInfo> packageInfoList, Context context) {
            this.apps = packageInfoList;
            inflater = LayoutInflater.from(context);
            packageManager = context.getPackageManager();
        }

        @Override
        public int getCount() {
            return apps != null ? apps.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return apps != null ? apps.get(position) : null;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            // Inflates a row only when no recycled view is offered, and keeps its child views in a
            // tag so reused rows skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder2();
                convertView = inflater.inflate(R.layout.apk_list_item, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon_iv);
                holder.nameView = (TextView) convertView.findViewById(R.id.app_name_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            ApplicationInfo info = (ApplicationInfo) getItem(position);
            // The label and icon are loaded from the package manager on every bind. They are not
            // cached.
            String appName = info.loadLabel(packageManager).toString();
            Drawable appIcon = info.loadIcon(packageManager);
            holder.nameView.setText(appName);
            holder.iconView.setImageDrawable(appIcon);
            return convertView;
        }

        final class ViewHolder2 {
            public ImageView iconView;
            public TextView nameView;
        }
    }

    private static final class ApkRequestCallback extends SimpleRequestCallback {

        /**
         * Lets the activity be collected while the request is pending. Every use below first
         * checks that it is still alive.
         */
        private WeakReference<ShowApksActivity> activityRef;

        public ApkRequestCallback(ShowApksActivity activity) {
            activityRef = new WeakReference<ShowApksActivity>(activity);
        }

        @Override
        public void onResponseSucceed(final Object result) {
            Response resp = (Response) result;
            // A reply that arrives after the activity is gone is ignored, and nothing is
            // registered.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            if (resp != null && resp.data != null) {
                // Null entries are skipped. Each remaining entry becomes a Game in KoGameManager,
                // and row clicks then look them up by package name.
                for (GameInfo arenaInfo : (GameInfo[]) resp.data) {
                    if (arenaInfo == null) {
                        continue;
                    }
                    Game game = arenaInfo.toGame();
                    KoGameManager.getInstance().addGame(game);
                }
                // Rescans ko_plugin_test whatever the flag is, so APKs from baidu_plugin_test get
                // no app key here.
                File dir = new File("sdcard/ko_plugin_test");
                PackageManager pm = activityRef.get().getPackageManager();
                if (dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files == null) {
                        return;
                    }
                    PackageInfo packageInfo;
                    for (File file : files) {
                        if (file == null) {
                            continue;
                        }
                        if (file.getName().endsWith(".apk")) {
                            // Parsed with GET_META_DATA so the manifest metadata is available to
                            // read the app key.
                            packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_META_DATA);
                            if (packageInfo != null) {
                                Game game = KoGameManager.getInstance().getGameByPackageName(packageInfo.packageName);
                                if (game != null) {
                                    Bundle metaData = packageInfo.applicationInfo.metaData;
                                    if (metaData != null) {
                                        // Only games already registered for that package get the
                                        // key. A present metadata bundle without the key sets an
                                        // empty string.
                                        game.setAppKey(metaData.getString("CalviLio_APP_KEY", ""));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onResponseFailure(final Response result) {
            new StringBuilder("result:").append(result.dataJson);
            // After building the unused string, hands the failure to SimpleRequestCallback.
            super.onResponseFailure(result);
        }

        @Override
        public void onRequestError(final int statusCode, final String description) {
            // Delegates request errors to SimpleRequestCallback. The activity shows nothing
            // itself.
            super.onRequestError(statusCode, description);
        }
    }
}
