package cn.elreza.ko.mobile;

import android.content.Intent;
import android.content.IntentFilter;

import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.db.MissionDao;
import cn.elreza.ko.db.MissionDbHelper;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.ExternalStoragesManager;
import cn.elreza.ko.support.update.UpdateInfo;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.tv.gamebox.NewUpgradeActivity;

import com.calvilio.callback.HostUrls;
import com.calvilio.user.sdk.core.UserManager;

/**
 * The mobile arena's application implementation. KoMobileApplicationLike creates it in the main
 * process and attaches it to the Application; screens reach it through getInstance().
 */
public class MobileArena extends KOApplicationImpl {

    private static final Logger LOG = Logger.getLogger(MobileArena.class);

    /** Platform id of this product, the "13" of the version tag and of the request config. */
    private static final int PLATFORM_ID = 13;

    /** Whether the usage statistics are started. KoMobileApplicationLike turns it off. */
    public boolean reportEnabled = true;

    /** Set by the first onPrepare, so the preparation runs once per process. */
    private boolean prepared = false;

    /** The last mode passed to onModeChanged. */
    private int modeId = 0;

    /**
     * The attached instance, or null before KoMobileApplicationLike has attached it (and in the
     * other processes).
     */
    public static MobileArena getInstance() {
        return (MobileArena) KOApplicationImpl.getInstance();
    }

    /**
     * Product type sent to the servers (update check, mail, mall orders).
     */
    public int getType() {
        return PLATFORM_ID;
    }

    @Override
    public int getPlatformId() {
        return PLATFORM_ID;
    }

    /**
     * The signature check in restartIfNeeded always runs for this app.
     */
    @Override
    public boolean isRestartRequired() {
        return false;
    }

    @Override
    public void onPostInit() {
        // The storage volumes come first: the game paths (StoragePathManager.getRomsPath) are on them.
        ExternalStoragesManager storages = ExternalStoragesManager.getInstance();
        storages.context = application.getApplicationContext();
        storages.refreshStorages();
        storages.storageReceiver = storages.new StorageBroadcastReceiver();
        IntentFilter storageFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        storageFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        storageFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        storageFilter.addDataScheme("file");
        application.registerReceiver(storages.storageReceiver, storageFilter);
        // The game manager keeps the application context for its stored settings
        // ("startGameID", "startGameName").
        KoGameManager.getInstance().init(application.getApplicationContext());
        // The missions keep the context for their requests and their reports in the app's database.
        MissionManager.getInstance().context = application.getApplicationContext();
        MissionDao.getInstance().helper = new MissionDbHelper(application.getApplicationContext(), null, false);
        onStartup();
    }

    /**
     * Called by every screen's onCreate and again by the launcher once the permissions are
     * granted. The preparation runs once, on the first call made with the permissions.
     */
    @Override
    public void onPrepare() {
        if (prepared || !hasPermissions) {
            return;
        }
        prepared = true;
        LOG.d("onPrepare hasPermissions=" + hasPermissions + " reportEnabled=" + reportEnabled);
        if (reportEnabled) {
            initSupport();
        }
        onInitialized();
    }

    @Override
    public void onStartup() {
        LOG.d("onStartup " + getVersionTag());
    }

    @Override
    public void onInitialized() {
        LOG.d("onInitialized");
        // The account SDK reads the device ids and the stored accounts, kept per channel and
        // platform as the app's own files are (KOApplicationImpl.initServices); the auto-login takes
        // the account of the type last signed in with.
        String channel = AppUtils.getKOChannel(application);
        UserAccountManager.getInstance().init(application, HostUrls.getHostUrl(HostUrls.HOST_USER),
                SharedPreferenceUtils.getInt(application, "account_type", 0),
                AppUtils.isDefaultChannel(application, channel) ? "Default" : channel, PLATFORM_ID,
                UserManager.USER_GENDER_UNKNOW);
    }

    @Override
    public void onSupportCallback(UpdateInfo updateInfo) {
        LOG.d("onSupportCallback " + updateInfo);
        // An update to offer: the upgrade screen asks the user (only the mandatory type hides cancel).
        NewUpgradeActivity.launch(application, updateInfo);
    }

    @Override
    public void onModeChanged(int modeId) {
        LOG.d("onModeChanged " + this.modeId + " -> " + modeId);
        this.modeId = modeId;
    }

    @Override
    public void onGameUpdated(Game game) {
        LOG.d("onGameUpdated " + game);
    }

    @Override
    public void onGameSelected(Game game) {
        LOG.d("onGameSelected " + game);
    }
}
