/*
 * Keeps the app's game records in memory and in the game table, and moves each game through
 * download, unzip, install, launch and delete. UI calls start downloads, installs and deletes. The
 * download manager, the unzip worker threads and the install broadcasts report back, and their
 * handlers turn each report into a numeric game status, a table write, listener callbacks and
 * toasts. Games are found by id, by package name or by download URL in the shared games list, and
 * the package receivers fall back to uninstalledGames. Flags.countHolder's count picks the engine
 * for every uninstall and for plugin installs: 1 uses PluginsManager, 2 uses HostUtil, and other
 * values use the system installer, which every non-plugin install also uses.
 */
package cn.elreza.ko.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.elreza.ko.R;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.common.Flags;
import cn.elreza.ko.download.DownloadManager;
import cn.elreza.ko.download.task.DownloadError;
import cn.elreza.ko.download.task.DownloadEvent;
import cn.elreza.ko.download.task.DownloadRequest;
import cn.elreza.ko.download.task.DownloadTask;
import cn.elreza.ko.download.task.DownloadTaskManager;
import cn.elreza.ko.gm.database.GameDatabaseManager;
import cn.elreza.ko.download.vo.DownloadInfo;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.ExternalStoragesManager;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.util.ApkUtils;
import cn.elreza.ko.util.AppBasicUtils;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.I18NUtils;
import cn.elreza.ko.util.PackageUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ThreadPoolUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.ko.util.ZipUtils;

import com.baidu.android.gporter.hostapi.HostUtil;
import com.cx.puse.PluginsManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KoGameManager {

    static final Logger logger = Logger.getLogger(KoGameManager.class);

    /**
     * Access to the game records. Several methods here also open its dbHelper directly and run SQL
     * on the game table, and they skip the write when dbHelper is null.
     */
    public GameDatabaseManager gameDatabase;

    /**
     * Read only when a download finishes (event 103). While it is true, a finished APK is handed
     * to installGame, unless a game is running and the finished game is not a plugin.
     */
    private boolean installAfterDownload = true;

    /**
     * Created on the first unzip and then reused. It holds three threads, so at most three
     * archives are extracted at once and further tasks wait in its queue.
     */
    private ExecutorService unzipExecutor;

    /**
     * The shared list that lookups by id, package name and download URL scan. init fills it from
     * the table, and addGame, updateLastPlayTime and deleteGameById change it. The game status
     * numbers used in this class are 0 waiting, 1 downloading, 2 downloaded but not installed, 3
     * unzipping, 4 installed or ready, 6 install started, 7 paused or failed, and -1 deleted.
     */
    public List<Game> games;
    /**
     * Rebuilt by each refreshGameStates call. It lists the games whose files are not on disk yet
     * and whose status is 0 or 1, that is, downloads still queued or running.
     */
    public List<Game> unfinishedGames;
    /**
     * Set by both plugin receivers when an install fails, together with lastFailedCode. At that
     * point the game is back at status 2.
     */
    public Game lastFailedGame = null;
    /** The plugin engine's error code of lastFailedGame's install. */
    public int lastFailedCode = 0;

    /**
     * Holds at most one game: onInstallStatusChanged clears it and adds the newly installed game,
     * but only while recordLastPlayed is true.
     */
    public List<Game> recentGames;
    /**
     * Games whose package or plugin was removed. They are no longer in games, but all three
     * receivers search this list by package name, so a reinstall can bring the record back through
     * onGameStatusChanged with status 4.
     */
    public List<Game> uninstalledGames;
    public boolean notifyEnabled = true;
    // 正在运行的游戏Id
    public int runningGameId = 0;
    /**
     * Set by recordGameLaunch and read by reportGameExit to compute the play duration. It lives
     * only in memory, so after a process restart it is 0 and the reported duration is 0.
     */
    private long startTime = 0;

    /**
     * Filled by loadExtensionTypes: maps a lower-cased file extension to the type number it was
     * loaded with.
     */
    public Map<String, Integer> extensionTypes;
    public Context appContext;
    public StorageStatusListener storageStatusListener;
    public ExternalStoragesManager externalStorages;
    /**
     * Bound to the main looper in init. The unzip workers post their events here, so
     * dispatchZipStatus and its listeners run on the main thread.
     */
    public Handler handler = null;

    public DownloadManager downloadManager;
    public DownloadListener2 downloadListener;
    public AppStatusBroadcastReceiver appStatusReceiver;
    public KOPluginStatusBroadcastReceiver koPluginReceiver;
    public BaiduPluginStatusBroadcastReceiver baiduPluginReceiver;

    private NetWorkChangeListener netWorkChangeListener = null;
    private boolean networkWasAvailable = false;
    private boolean isInitialized = true;

    private static final String[] gameBoxPackages = {"cn.elreza.tv.gamebox"};

    /**
     * Created eagerly with the class. The private constructor sets nothing, so every list, the
     * handler and the database stay null until init(Context) has run.
     */
    private static KoGameManager instance = new KoGameManager();

    public static KoGameManager getInstance() {
        return instance;
    }

    private KoGameManager() {

    }

    /**
     * Assigns everything the constructor leaves unset: the lists, the game table (read into
     * games), the handler, the download manager with this manager's listener, and the install and
     * storage receivers. The records are then reconciled with the disk and stored downloads are
     * resumed.
     */
    public final void init(Context context) {
        appContext = context;
        handler = new Handler(context.getMainLooper());
        games = new ArrayList<Game>();
        uninstalledGames = new ArrayList<Game>();
        recentGames = new ArrayList<Game>();
        extensionTypes = new HashMap<String, Integer>();
        String rootDir = FileSystemBasicUtils.getAppSDCardRootPath(context);
        gameDatabase = GameDatabaseManager.getInstance();
        gameDatabase.init(context, rootDir);
        // Games are read before the download listener is added below, so every event the listener
        // receives can be matched to a record by its file URL.
        games.addAll(gameDatabase.queryGames());

        downloadManager = DownloadManager.getInstance();
        downloadManager.init(context, rootDir);
        downloadListener = new DownloadListener2(this);
        downloadManager.addListener(downloadListener);

        appStatusReceiver = new AppStatusBroadcastReceiver(this);
        IntentFilter appFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        appFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        appFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry the package as a package: URI. The filter must name that data
        // scheme, or none of the three actions would match.
        appFilter.addDataScheme("package");
        context.registerReceiver(appStatusReceiver, appFilter);
        koPluginReceiver = new KOPluginStatusBroadcastReceiver(this);
        IntentFilter koFilter = new IntentFilter("cn.elreza.ko.plugin.PLUGIN_ADDED");
        koFilter.addAction("cn.elreza.ko.plugin.PLUGIN_ADDED_FAILED");
        koFilter.addAction("cn.elreza.ko.plugin.PLUGIN_REMOVED");
        context.registerReceiver(koPluginReceiver, koFilter);
        baiduPluginReceiver = new BaiduPluginStatusBroadcastReceiver(this);
        IntentFilter baiduFilter = new IntentFilter("com.baidu.android.porter.installed");
        baiduFilter.addAction("com.baidu.android.porter.installfail");
        baiduFilter.addAction("com.baidu.android.porter.deleted");
        context.registerReceiver(baiduPluginReceiver, baiduFilter);
        externalStorages = ExternalStoragesManager.getInstance();
        storageStatusListener = new StorageStatusListener(this);
        externalStorages.addListener(storageStatusListener);

        // Reconciling runs first, so the records reflect the disk and the installed packages
        // before stored downloads restart and begin sending events.
        refreshGameStates();
        resumeAllDownloads();
    }

    /**
     * Converts a download event into the status the UI shows. Events 100 and 106 give 0, 101 gives
     * 1, 103 gives 2, 104 and 107 give 7, and any other event gives 8. Example: a pause event
     * (104) with totalSize 1000 and downloadedSize 400 becomes status 7 with length 1000 and
     * finished 400.
     */
    private static DownloadInfo toGameStatusInfo(int gameId, DownloadEvent event) {
        DownloadInfo gameStatus = new DownloadInfo(gameId);
        int status = 0;
        switch (event.status) {
            case 100:
            case 106:
                break;
            case 101: // 下载中
                status = 1;
                break;
            case 103: // 下载完成
                status = 2;
                break;
            case 104: // 停止下载
            case 107: // 下载失败
                status = 7;
                break;
            default:
                status = 8;
                break;
        }
        gameStatus.status = status;
        gameStatus.length = event.totalSize;
        gameStatus.downloadSpeed = event.speed;
        gameStatus.finished = event.downloadedSize;
        return gameStatus;
    }

    /**
     * Writes only the status column; callers set the in-memory Game themselves. Values outside
     * 0..8 and ids of 0 or less are not written, so -1 never reaches the table through this
     * method. SQL errors are logged, not thrown.
     */
    private void updateGameStatus(int pGameID, int pStatus) {
        logger.d("updateGameStatus pGameID = " + pGameID + " pStatus = " + pStatus);
        if (gameDatabase != null) {
            GameDatabaseManager database = gameDatabase;
            if (database.dbHelper != null && pGameID > 0 && pStatus >= 0 && pStatus <= 8) {
                SQLiteDatabase db = database.dbHelper.getWritableDatabase();
                try {
                    db.execSQL("update game set " + "status = ? " + "where id = ?",
                            new Object[]{pStatus, pGameID});
                } catch (Exception e) {
                    GameDatabaseManager.logger.e("updateGameStatus.error : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Removes the record from games and from both the game and game_recycler tables, then tells
     * listeners, with the game's status set to -1. An id not in games does nothing and sends no
     * callback. pPrompt only decides whether the "deleted" toast appears.
     */
    private void deleteGameById(int pGameID, boolean pPrompt) {
        // 游戏通过pGameID在界面上消失 , 包括做failed标记
        if (hasGame(pGameID)) {
            Game delGame = getGameById(pGameID);
            games.remove(delGame);
            GameDatabaseManager database = gameDatabase;
            if (database.dbHelper != null && pGameID > 0) {
                SQLiteDatabase db = database.dbHelper.getWritableDatabase();
                try {
                    db.execSQL("delete from game where id = ?", new Object[]{pGameID});
                    db.execSQL("delete from game_recycler where id = ?", new Object[]{pGameID});
                } catch (Exception e) {
                    GameDatabaseManager.logger.e("deleteGame.error : " + e.getMessage());
                }
            }
            notifyGameDeleted(delGame, pPrompt);
        }
    }

    /**
     * Called on an unzip worker thread after extraction; the first extracted file becomes the
     * game's file. Example: for a file dir/game.bin of 2048 bytes, filePath becomes dir, fileName
     * game.bin and fileSize 2048. Status 4 is set in memory.
     */
    private void updateUnzipGameInfo(int pGameID, File pFile) {
        Game game = getGameById(pGameID);
        if (game == null) {
            logger.e("updateUnzipGameInfo game == null");
            return;
        }
        String filePath = pFile.getParent();
        String fileName = pFile.getName();
        long fileSize = pFile.length();

        // 更新内存
        game.setFilePath(filePath);
        game.setFileName(fileName);
        game.setFileSize(fileSize);
        game.setStatus(4);

        GameDatabaseManager database = GameDatabaseManager.getInstance();
        int gameID = game.getID();
        if (database.dbHelper != null && gameID > 0) {
            File file = new File(filePath, fileName);
            // The file columns are stored only when the extracted file can be read. The status 4
            // below is written in either case.
            if (file.exists() && file.canRead()) {
                SQLiteDatabase db = database.dbHelper.getWritableDatabase();
                try {
                    db.execSQL("update game set " + "filepath = ?, " + "filename = ?, " + "filesize = ? "
                            + "where id = ?", new Object[]{filePath, fileName, fileSize, gameID});
                } catch (Exception e) {
                    GameDatabaseManager.logger.e("updateGameFileInfo.error : " + e.getMessage());
                }
            }
        }
        instance.updateGameStatus(game.getID(), 4);
    }

    /**
     * Only -1, 2 and 4 are handled; other values leave the game unchanged. 2 only puts the game
     * back from installing after a failed plugin install. For -1 the game goes into
     * uninstalledGames before deleteGameById removes it from games. That lets the broadcast
     * receivers still find it by package name when it is reinstalled.
     */
    private void onGameStatusChanged(Game pGame, int pStatus) {
        switch (pStatus) {
            case -1:
                if (pGame.getID() > 0) {
                    // The boolean preference keyed by the game id marks the game as launched
                    // (recordGameLaunch sets it). Every install or removal clears it, along with
                    // hasLauncher.
                    SharedPreferenceUtils.setBoolean(appContext, String.valueOf(pGame.getID()), false);
                    pGame.hasLauncher = false;
                }
                pGame.setStatus(pStatus);
                uninstalledGames.add(pGame);
                deleteGameById(pGame.getID(), true);
                onInstallStatusChanged(pGame, pGame.getStatus());
                break;
            case 4:
                if (pGame.getID() > 0) {
                    SharedPreferenceUtils.setBoolean(appContext, String.valueOf(pGame.getID()), false);
                    pGame.hasLauncher = false;
                }
                pGame.setStatus(pStatus);
                if (hasGame(pGame.getID())) {
                    updateGameStatus(pGame.getID(), pGame.getStatus());
                } else {
                    // A game that is not in games is coming back from uninstalledGames. addGame
                    // re-inserts it with a new creation time.
                    uninstalledGames.remove(pGame);
                    addGame(pGame);
                }
                // An install or reinstall counts as play, so the game's last-play time moves to
                // now.
                updateLastPlayTime(pGame, System.currentTimeMillis());
                onInstallStatusChanged(pGame, pGame.getStatus());
                break;
            case 2:
                pGame.setStatus(pStatus);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the name on Chinese systems and nameEn otherwise. A positive errorCode is passed as a
     * second format argument, so the string must then have two placeholders. Example: code 212
     * formats with (name, "212"), while code 0 or -1 formats with the name alone.
     */
    private void showGameToast(Game pGame, int pStrId, int errorCode) {
        String gameName = pGame.getName();
        if (!I18NUtils.isChineseSystem(appContext)) {
            gameName = pGame.getNameEn();
        }
        String message = errorCode > 0 ? appContext.getString(pStrId, gameName, String.valueOf(errorCode)) : appContext.getString(pStrId, gameName);
        ToastUtils.showToast(appContext, message);
    }

    /**
     * Runs only on the main thread, posted by StatusChangeTask. Listeners get every zip event
     * first, and then the game's status follows it. Zip 1 (start) gives 3. Zip 3 (finish) gives 4
     * and install-success callbacks. Zip 4 (failure) sends install-failed with code 4 and puts the
     * game back to 2. Zip 2 (progress) is only forwarded.
     */
    private synchronized void dispatchZipStatus(Game pGame, int pStatus, long pTotal, long pProgress, String pReason) {
        int gameID = pGame.getID();
        for (GameStatusListener listener : gameStatusListeners) {
            listener.onZipStatusChanged(gameID, pStatus, pTotal, pProgress, pReason);
        }
        Game game = getGameById(pGame.getID());
        switch (pStatus) {
            case 1: // 开始解压
                game.setStatus(3);
                updateGameStatus(gameID, 3);
                break;
            case 3: // 解压完成
                game.setStatus(4);
                updateGameStatus(gameID, 4);
                for (GameStatusListener listener : gameStatusListeners) {
                    listener.onGameInstallSuccess(pGame);
                }
                // The success toast here is limited to plugin games under count 1 or 2. It is the
                // complement of the toast condition used for event 103 in dispatchDownloadStatus.
                if (pGame.getIsPlugin() == 1 && (Flags.countHolder.getCount() == 1 || Flags.countHolder.getCount() == 2)) {
                    showGameToast(pGame, R.string.ko_task_status_success, 0);
                }
                break;
            case 4: // 解压失败
                for (GameStatusListener listener : gameStatusListeners) {
                    listener.onGameInstallFailed(pGame, 4, pReason);
                }
                game.setStatus(2);
                updateGameStatus(gameID, 2);
                break;
            default:
                break;
        }

    }

    /**
     * Maps each download event type to listener calls, stats and toasts. Event types 107, 108, 109
     * and 113 require event.error to be non-null. The method is synchronized on the manager, as
     * are listener add and remove; the loops walk a snapshot, so a listener may remove itself.
     */
    private synchronized void dispatchDownloadStatus(Game downloadGame, DownloadEvent event) {
        switch (event.status) {
            case 101:
                DownloadInfo statusInfo = toGameStatusInfo(downloadGame.getID(), event);
                for (GameStatusListener listener : gameStatusListeners) {
                    listener.onGameDownloadStatusChanged(downloadGame, statusInfo);
                }
                break;
            case 103:
                StatsReporter.getInstance().reportDownloadResult(downloadGame, 0, "success");
                for (GameStatusListener listener : gameStatusListeners) {
                    listener.onGameDownloadFinished(downloadGame);
                }
                // Plugin games under count 1 or 2 skip this toast; the unzip-finish path uses the
                // reverse test.
                if (downloadGame.getIsPlugin() != 1 || (Flags.countHolder.getCount() != 2 && Flags.countHolder.getCount() != 1)) {
                    showGameToast(downloadGame, R.string.ko_task_status_success, 0);
                }
                break;
            case 104:
                statusInfo = toGameStatusInfo(downloadGame.getID(), event);
                for (GameStatusListener listener : gameStatusListeners) {
                    listener.onGameDownloadPaused(downloadGame, statusInfo);
                }
                break;
            case 107:
                DownloadError error = event.error;
                StatsReporter.getInstance().reportDownloadResult(downloadGame, error.code, error.message);
                for (GameStatusListener listener : gameStatusListeners) {
                    listener.onGameDownloadFailed(downloadGame, error.code, error.message);
                }
                showGameToast(downloadGame, R.string.ko_task_status_failed, error.code);
                break;
            case 112:
                for (GameStatusListener listener : gameStatusListeners) {
                    listener.onAddDownloadGameSuccess(downloadGame);
                }
                showGameToast(downloadGame, R.string.ko_task_status_add_success, 0);
                break;
            case 108:
                error = event.error;
                for (GameStatusListener listener : gameStatusListeners) {
                    listener.onAddDownloadGameFailed(downloadGame, error.code, error.message);
                }
                showGameToast(downloadGame, R.string.ko_task_status_add_fail, error.code);
                break;
            case 109:
                error = event.error;
                for (GameStatusListener listener : gameStatusListeners) {
                    listener.onGameDownloadFailed(downloadGame, error.code, error.message);
                }
                break;
            case 113:
                logger.d("STATUS_CID_ERROR." + downloadGame.getName());
                error = event.error;
                // For a non-plugin APK, the saved file is deleted, so the same URL starts from
                // nothing if it is requested again. Then the record is deleted silently and the
                // task is dropped by URL, before the failure callbacks.
                if (downloadGame.getType() == Game.TYPE_APK && downloadGame.getIsPlugin() != 1) {
                    File downloadFile = new File(downloadGame.getGameDownloadSaveFilePath());
                    if (downloadFile.exists()) {
                        downloadFile.delete();
                        String gameName = downloadGame.getName();
                        if (!I18NUtils.isChineseSystem(appContext)) {
                            gameName = downloadGame.getNameEn();
                        }
                    }

                }

                deleteGameById(downloadGame.getID(), false);
                DownloadTaskManager.getInstance().removeTask(event.url);
                for (GameStatusListener listener : gameStatusListeners) {
                    listener.onGameDownloadFailed(downloadGame, error.code, error.message);
                }
                break;
            case 100:
            case 106:
                for (GameStatusListener listener : gameStatusListeners) {
                    listener.onGameDownloadWaiting(downloadGame);
                }
                break;
            case 105:
                for (GameStatusListener listener : gameStatusListeners) {
                    listener.onGameDownloadCanceled(downloadGame);
                }
                showGameToast(downloadGame, R.string.ko_task_status_deleted, 0);
                break;
            default:
                break;
        }

    }

    /**
     * Sets status -1 on the object before the callbacks, so listeners see it as deleted.
     * deleteGameById has already taken it out of games.
     */
    private synchronized void notifyGameDeleted(Game pGame, boolean pPrompt) {
        pGame.setStatus(-1);
        for (GameStatusListener listener : gameStatusListeners) {
            listener.onGameDeleted(pGame);
        }
        if (pPrompt) {
            showGameToast(pGame, R.string.ko_task_status_deleted, 0);
        }
    }

    /**
     * Reads the archive's manifest meta-data without installing it. Returns an empty string when
     * the file cannot be parsed, has no meta-data, or lacks the key.
     */
    private String readAppKey(String pkgPath) {
        String appKey = "";
        PackageManager pm = appContext.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(pkgPath, PackageManager.GET_META_DATA);
        if (info != null) {
            Bundle metaData = info.applicationInfo.metaData;
            if (metaData != null) {
                appKey = metaData.getString("CalviLio_APP_KEY", "");
            }
        }
        return appKey;
    }

    /**
     * Status 4 reports the install and calls the install-success listeners; -1 reports the
     * uninstall. Other statuses do nothing.
     */
    private synchronized void onInstallStatusChanged(Game downloadGame, int gameStatus) {
        switch (gameStatus) {
            case 4:
                if (recordLastPlayed && !recentGames.contains(downloadGame)) {
                    recentGames.clear();
                    recentGames.add(downloadGame);
                }
                StatsReporter.getInstance().reportInstalled(downloadGame);
                for (GameStatusListener listener : gameStatusListeners) {
                    listener.onGameInstallSuccess(downloadGame);
                }
                // The toast is skipped for plugin games under count 1 or 2. It is also skipped
                // whenever silent mode and silent install are both on.
                if ((downloadGame.getIsPlugin() != 1 || (Flags.countHolder.getCount() != 2 && Flags.countHolder.getCount() != 1))
                        && !(Flags.state.isSilentMode() && Flags.state.isSilentInstall())) {
                    showGameToast(downloadGame, R.string.ko_task_status_success, 0);
                }
                break;
            case -1:
                StatsReporter.getInstance().reportUninstalled(downloadGame);
                for (GameStatusListener listener : gameStatusListeners) {
                    listener.onGameUninstalled(downloadGame);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Works on the stored record, not the argument, and only for APK games present in games. The
     * current save path is tried first, then the old one. This starts the system installer; the
     * result comes back later through AppStatusBroadcastReceiver.
     */
    private void installApkGame(Context pContext, Game pGame) {
        Game exGame = getGameById(pGame.getID());
        if (pContext != null && exGame != null && exGame.getType() == Game.TYPE_APK) {
            File exGameFile = new File(exGame.getGameDownloadSaveFilePath());
            logger.d("installApkGame:" + exGame.getGameDownloadSaveFilePath());
            if (!exGameFile.exists()) {
                exGameFile = new File(exGame.getOldGameDownloadSaveFilePath());
            }
            if (exGameFile.exists()) {
                String appKey = readAppKey(exGameFile.getAbsolutePath());
                logger.d("installApkGame appKey:" + appKey);
                // The app key is saved only when ApkUtils reports that the installer started.
                if (ApkUtils.install(pContext, exGameFile.getAbsolutePath())) {
                    exGame.setAppKey(appKey);
                    updateGameInfo(exGame);
                }
            } else {
                // With no file left, a package that is already installed is treated as installed
                // (status 4). Otherwise the record is deleted, with a toast.
                if (ApkUtils.isInstalled(pContext, pGame.getPackageName())) {
                    onGameStatusChanged(exGame, 4);
                } else {
                    deleteGameById(pGame.getID(), true);
                }

            }
        }
    }

    public static void stopAllDownloads() {
        DownloadManager.getInstance().pauseAllDownloads();
    }

    /**
     * Same lookup and path fallback as installApkGame, but hands the file to HostUtil. The app key
     * is stored without waiting, because the outcome arrives only as a broadcast handled by the
     * second plugin receiver.
     */
    private void installPluginApkGame(Context pContext, Game pGame) {
        Game exGame = getGameById(pGame.getID());
        if (pContext != null && exGame != null && exGame.getType() == Game.TYPE_APK) {
            File exGameFile = new File(exGame.getGameDownloadSaveFilePath());
            logger.d("installPluginApkGame:" + exGame.getGameDownloadSaveFilePath());
            if (!exGameFile.exists()) {
                exGameFile = new File(exGame.getOldGameDownloadSaveFilePath());
            }
            if (exGameFile.exists()) {
                HostUtil.installApkFile(pContext, exGameFile.getAbsolutePath());
                exGame.setAppKey(readAppKey(exGameFile.getAbsolutePath()));
                updateGameInfo(exGame);
            } else {
                if (ApkUtils.isInstalled(pContext, pGame.getPackageName())) {
                    onGameStatusChanged(exGame, 4);
                } else {
                    deleteGameById(pGame.getID(), true);
                }
            }
        }
    }

    /**
     * Rewrites the descriptive and app-key columns of the stored row from the object; file path,
     * file size and status are left alone. Ids of 0 or less and a null dbHelper skip the write.
     */
    private void updateGameInfo(Game pGame) {
        if (gameDatabase != null) {
            GameDatabaseManager database = gameDatabase;
            if (database.dbHelper != null && pGame.getID() > 0) {
                SQLiteDatabase db = database.dbHelper.getWritableDatabase();
                try {
                    db.execSQL("update game set " + "type = ?, " + "name = ?, " + "packagename = ?, "
                                    + "nameen = ?, " + "iconurl = ?, " + "hdiconurl = ?, " + "guideurl = ?, "
                                    + "language = ?, " + "screenshots = ?, " + "tags = ?, " + "description = ?, "
                                    + "isapp = ?, " + "isPlugin = ?, " + "isRace = ?, " + "vsServer = ?, "
                                    + "playtype = ?, " + "versionCode = ?, " + "onlineType = ?, "
                                    + "gameScreen = ?, " + "lobbyBg = ?, " + "iconA = ?, " + "iconB = ?, "
                                    + "iconC = ?, " + "appKey = ? " + "where id = ?",
                            new Object[]{pGame.getType(), pGame.getName(), pGame.getPackageName(),
                                    pGame.getNameEn(), pGame.getIconUrl(), pGame.getHDIconUrl(), pGame.getGuideUrl(),
                                    pGame.getLanguage(), pGame.screenshotsToString(), pGame.getTags(),
                                    pGame.getDescription(), pGame.getApkType(), pGame.getIsPlugin(),
                                    pGame.getIsRace(), pGame.getVsServer(), pGame.getPlayType(),
                                    pGame.getVersionCode(), pGame.getOnlineType(), pGame.getGameScreen(),
                                    pGame.getLobbyBg(), pGame.getIconA(), pGame.getIconB(), pGame.getIconC(),
                                    pGame.getAppKey(), pGame.getID()});
                } catch (Exception e) {
                    GameDatabaseManager.logger.e("updateGameInfo.error : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Static, like stopAllDownloads. init calls it after reconciling the records.
     */
    public static void resumeAllDownloads() {
        DownloadManager.getInstance().resumeAllDownloads();
    }

    /**
     * Turns off "Wi-Fi only": downloads may go on over the mobile network.
     */
    public final void disableWifiOnlyDownload() {
        DownloadManager.getInstance().setMeteredAllowed(true);
    }

    /**
     * 对局结束: the battle in room roomId is over, so the running game is recorded as left, which
     * reports its play time.
     */
    public final void finishRoom(int roomId, SimpleRequestCallback<Object> callback) {
        // roomId is only logged. Passing 0 below is what makes recordGameLaunch treat this call as
        // an exit.
        logger.d("finishRoom " + roomId + " runningGameId " + runningGameId);
        recordGameLaunch(0, callback);
    }

    /**
     * Linear scan by id. Ids of 0 or less are never found, and a null list gives false.
     */
    private boolean hasGame(int pGameID) {

        boolean isExists = false;
        if (pGameID > 0) {
            if (games != null) {
                for (Game g : games) {
                    if (pGameID == g.getID()) {
                        isExists = true;
                        break;
                    }
                }
            }
        }
        return isExists;
    }

    /**
     * Returns the first game in games with that package name, or null for an empty name.
     * uninstalledGames is not searched here.
     */
    public final Game getGameByPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName) || games == null) {
            return null;
        }
        Game game = null;
        for (Game g : games) {
            if (packageName.equals(g.getPackageName())) {
                game = g;
                break;
            }
        }
        return game;
    }

    /**
     * Downloads are keyed by the game's file URL. An unknown id is ignored, and no pause is
     * reported.
     */
    public final void pauseDownloadGame(int gameID) {
        Game game = getGameById(gameID);
        if (game != null) {
            logger.i("pauseDownloadGame:" + game);
            final String id = game.getFileUrl();
            DownloadManager.getInstance().pauseDownload(id);
            StatsReporter.getInstance().reportPause(game);
        }

    }

    /**
     * When false, installs leave recentGames unchanged.
     */
    public boolean recordLastPlayed = true;

    /**
     * 0 marks an exit and a positive id marks a launch. On exit, the id saved at launch is read
     * back and reported while startTime still holds the launch time. Example: launch 42 at t=1000
     * and exit at t=61000 reports 60000 ms. Both cases then store runningGameId, a new startTime
     * and the game's name in preferences.
     */
    public final void recordGameLaunch(int pGameID, SimpleRequestCallback<Object> callback) {
        if (pGameID == 0) {
            int exGameID = SharedPreferenceUtils.getInt(appContext, "startGameID", 0);
            if (exGameID > 0) {
                reportGameExit(exGameID, callback);
                startTime = 0;
            }
        }

        String gameName = "";
        if (pGameID > 0) {
            // Marks the game as launched. refreshGameStates reads this flag back into hasLauncher,
            // and onGameStatusChanged clears it.
            SharedPreferenceUtils.setBoolean(appContext, String.valueOf(pGameID), true);
            Game game = getGameById(pGameID);
            if (game != null) {
                game.hasLauncher = true;
                gameName = game.getName();
            }
        }

        runningGameId = pGameID;
        startTime = System.currentTimeMillis();
        SharedPreferenceUtils.setInt(appContext, "startGameID", runningGameId);
        SharedPreferenceUtils.setString(appContext, "startGameName", gameName);
        // The start time is stored under a key ending in the running id, e.g. startGaemTime42, or
        // startGaemTime0 after an exit.
        SharedPreferenceUtils.setLong(appContext, "startGaemTime" + runningGameId, startTime);
    }

    /**
     * Only stops the download and reports it. The record is removed when the 105 event reaches
     * DownloadListener2.
     */
    public final void cancelDownloadGame(int gameID, String pReason) {
        Game game = getGameById(gameID);
        if (game != null) {
            final String id = game.getFileUrl();
            DownloadManager.getInstance().cancelDownload(id);
            StatsReporter.getInstance().reportCancel(game, pReason);
        }
    }

    /**
     * Maps each entry of the string-array resource to pType, lower-cased with the default locale.
     * A later call overwrites an extension that is already mapped. A missing resource is logged
     * and leaves the map unchanged.
     */
    public final void loadExtensionTypes(Context pContext, int pResId, int pType) {
        try {
            String[] exts = pContext.getResources().getStringArray(pResId);

            if (exts != null && exts.length > 0) {
                for (String e : exts) {
                    extensionTypes.put(e.toLowerCase(Locale.getDefault()), pType);
                }
            }
        } catch (Resources.NotFoundException e) {
            logger.w("putExtentions.error " + e.toString());
        }
    }

    /**
     * Does nothing for a null context or game. Otherwise it sets status 6 in memory only and picks
     * a route. Plugin games use HostUtil when the count is 2, PluginsManager when it is 1, and the
     * system installer otherwise. Non-plugin games always use the system installer.
     */
    public final void installGame(Context pContext, Game pGame) {

        if (pContext == null || pGame == null) {
            return;
        }
        pGame.setStatus(6);
        if (pGame.getIsPlugin() == 1) {
            if (Flags.countHolder.getCount() == 2) {
                installPluginApkGame(pContext, pGame);
            } else if (Flags.countHolder.getCount() == 1) {
                Game exGame = getGameById(pGame.getID());
                if (pContext != null && exGame != null && exGame.getType() == Game.TYPE_APK) {
                    File exGameFile = new File(exGame.getGameDownloadSaveFilePath());
                    if (!exGameFile.exists()) {
                        exGameFile = new File(exGame.getOldGameDownloadSaveFilePath());
                    }
                    if (exGameFile.exists()) {
                        final String absolutePath = exGameFile.getAbsolutePath();
                        final String packageName = exGame.getPackageName();
                        // PluginsManager.install runs on the pool, off the caller's thread.
                        // Success or failure arrives as a PLUGIN_ADDED or PLUGIN_ADDED_FAILED
                        // broadcast, handled by KOPluginStatusBroadcastReceiver.
                        ThreadPoolUtils.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                logger.d("installKoPlugin:" + packageName);
                                PluginsManager.getInstance().install(pContext, absolutePath, packageName);
                            }
                        });
                        exGame.setAppKey(readAppKey(exGameFile.getAbsolutePath()));
                        updateGameInfo(exGame);
                    } else {
                        // If the file is missing but the plugin is already present, the game
                        // counts as installed. Otherwise the record is deleted, with a toast.
                        if (PluginsManager.getInstance().isPluginInstalled(pContext, exGame.getPackageName())) {
                            onGameStatusChanged(exGame, 4);
                        } else {
                            deleteGameById(pGame.getID(), true);
                        }
                    }
                }
            } else {
                installApkGame(pContext, pGame);
            }
        } else {
            installApkGame(pContext, pGame);
        }
    }

    // A listener may remove itself while being told (DownLoadGameActivity closes on install), so
    // the loops walk a snapshot of the list.
    private List<GameStatusListener> gameStatusListeners = new CopyOnWriteArrayList<GameStatusListener>();

    /**
     * Synchronized with the dispatch methods. A listener already present is not added twice, and
     * null is ignored.
     */
    public final synchronized void addGameStatusListener(GameStatusListener pListener) {
        if (pListener == null || gameStatusListeners == null) {
            return;
        }
        if (!gameStatusListeners.contains(pListener)) {
            gameStatusListeners.add(pListener);
        }
    }

    /**
     * Adds the game only when no game with its id is in games, stamping the creation time and
     * inserting the row. Because hasGame is false for ids of 0 or less, such games are added on
     * every call.
     */
    public final void addGame(Game pGame) {
        logger.i("addGame(Game pGame):" + pGame.toString());
        if (!hasGame(pGame.getID())) {
            pGame.setCreateTime(System.currentTimeMillis());
            games.add(pGame);
            gameDatabase.insertGame(pGame);
        }
    }

    /**
     * A game already in games gets the new time in memory. An HTML game not in games is added as
     * ready (status 4), inserted with that time, and the method returns. In the other cases the
     * row is updated with max(pTime, lastplay): a stored 5000 stays 5000 when pTime is 3000.
     */
    public final void updateLastPlayTime(Game pGame, long pTime) {
        Game exGame = getGameById(pGame.getID());
        if (exGame != null) {
            exGame.setLastPlayTime(pTime);
        } else if (pGame.getType() == Game.TYPE_HTML) {
            pGame.setLastPlayTime(pTime);
            pGame.setStatus(4);
            games.add(pGame);
            if (gameDatabase != null) {
                gameDatabase.insertGame(pGame);
                return;
            }
        }
        if (gameDatabase != null) {
            GameDatabaseManager database = gameDatabase;
            int gameID = pGame.getID();
            if (database.dbHelper != null && gameID > 0 && pTime > 0) {
                SQLiteDatabase db = database.dbHelper.getWritableDatabase();
                try {
                    db.execSQL("update game set " + "lastplay = max(?, lastplay) " + "where id = ?",
                            new Object[]{pTime, gameID});
                } catch (Exception e) {
                    GameDatabaseManager.logger.e("updateGameLastPlayTime.error : " + e.getMessage());
                }
            }
        }
    }

    /**
     * The record is added before the request, so DownloadListener2 can match the first event by
     * file URL. If the id is already present, addGame keeps the stored record, and only the
     * request uses the new fields.
     */
    public final void downloadGame(Game pGame, String pReason) {
        if (pGame != null) {
            logger.i("downloadGame:" + pGame.toString());
            String fileUrl = pGame.getFileUrl();
            long fileSize = pGame.getFileSize();
            String saveFileName = pGame.getGameDownloadSaveFileName();
            String filePath = pGame.getFilePath();
            String fileCid = pGame.getFileCid();
            addGame(pGame);
            DownloadManager.getInstance().requestDownload(new DownloadRequest(fileUrl, saveFileName, filePath, fileCid,
                    fileSize));
            StatsReporter.getInstance().reportDownloadStart(pGame.getID(), pReason);
        }
    }

    /**
     * Carries one unzip event from a worker thread to the handler; run calls dispatchZipStatus on
     * the singleton.
     */
    private final static class StatusChangeTask implements Runnable {

        private Game game;

        private long total;
        private int status;
        private long progress;
        private String message;

        public StatusChangeTask(Game game, int status, long total,
                                long progress, String message) {
            this.game = game;
            this.total = total;
            this.status = status;
            this.progress = progress;
            this.message = message;

        }

        @Override
        public void run() {
            getInstance().dispatchZipStatus(game, status, total, progress,
                    message);
        }

    }

    /**
     * Extracts a finished PSP or OPK download on the unzip pool. The manager is held weakly; once
     * it is gone, no events are posted.
     */
    private final static class UnzipTask implements Runnable {

        private WeakReference<KoGameManager> managerRef;

        private Game game = null;

        public UnzipTask(KoGameManager manager, Game game) {
            managerRef = new WeakReference<KoGameManager>(manager);
            this.game = game;
        }

        /**
         * Keeps the total from onStart and the last progress value, so that onFail and onFinish
         * can report them.
         */
        private final class UnzipStatusListener implements
                ZipUtils.IUnZipStatusListener {

            private String filePath;

            private long totalSize;
            private long progress;

            public UnzipStatusListener(String downloadFile) {
                this.filePath = downloadFile;
            }

            @Override
            public void onStart(long fileSize) {
                KoGameManager manager = managerRef.get();
                if (manager != null) {
                    this.totalSize = fileSize;
                    // Progress starts at 0 with the total taken from the archive size given here.
                    manager.handler.post(new StatusChangeTask(game,
                            1, fileSize, 0,
                            "Unzip onStart"));
                }
            }

            @Override
            public void onProcess(long progress) {
                KoGameManager manager = managerRef.get();
                if (manager != null) {
                    this.progress = progress;

                    manager.handler.post(new StatusChangeTask(game,
                            2, totalSize,
                            progress, "Unzip onProcess, progress : "
                            + progress));
                }
            }

            @Override
            public void onFail(String message) {
                KoGameManager manager = managerRef.get();
                if (manager != null) {
                    manager.handler.post(new StatusChangeTask(game,
                            4, totalSize,
                            progress, message));
                }
            }

            @Override
            public void onFinish(ArrayList<String> outFiles) {
                KoGameManager manager = managerRef.get();
                if (manager != null) {
                    manager.handler.post(new StatusChangeTask(game,
                            3, totalSize,
                            progress, "Unzip onFinish"));
                }

                // The first extracted path that exists as a regular file becomes the game's file;
                // other outputs are not recorded. This update runs on the worker thread, not
                // through the handler.
                for (String file : outFiles) {
                    File f = new File(file);
                    if (f.exists() && f.isFile()) {
                        KoGameManager.getInstance().updateUnzipGameInfo(game.getID(), f);
                        break;
                    }
                }

                // The archive is deleted after extraction, even when the manager reference is
                // gone.
                final File downloadFile = new File(filePath);
                boolean res = downloadFile.delete();
                logger.d("unzip onFinish, downloadFile.delete() => " + res
                        + " " + filePath);
            }
        }

        @Override
        public void run() {
            if (game != null) {
                KoGameManager manager = managerRef.get();
                final File file = new File(game.getGameDownloadSaveFilePath());

                // If the file is missing, not a regular file, or unreadable, nothing is extracted
                // and no zip event is sent, so the game keeps status 2.
                if (manager != null && file.exists() && file.isFile()
                        && file.canRead()) {
                    ZipUtils.unzip(manager.appContext, file.getPath(),
                            file.getParent(), new UnzipStatusListener(
                                    file.getPath()));
                }
            }
        }
    }

    /**
     * Acts only when the old .System directory exists. It deletes the .td and .td.cfg files in its
     * parent, downloads each game in datas again with reason dataMigration, and removes the old
     * directory. Without that directory, datas is ignored.
     */
    public final void migrateData(List<Game> datas) {
        String migrateDir = FileSystemUtils.getSDCardPathWithSeparator(appContext)
                + FileSystemBasicUtils.getKORootDirNameWithPidChannel() + "/.System";
        File oldDownloadDir = new File(migrateDir);
        // 旧目录存在，则先清空文件目录，再开始对应版本号的新游戏下载
        if (oldDownloadDir.exists() && oldDownloadDir.isDirectory()) {
            File downloadDir = oldDownloadDir.getParentFile();
            FileSystemUtils.deleteDirectoryFilesByExtention(downloadDir, ".td");
            FileSystemUtils.deleteDirectoryFilesByExtention(downloadDir, ".td.cfg");
            for (Game game : datas) {
                downloadGame(game, "dataMigration");
            }
            FileSystemUtils.deleteDirectory(oldDownloadDir);
        }
    }

    /**
     * Checks every record against the disk and the installed packages. A game with a downloaded
     * file gets a new status and may have an install started. A game without a file is listed in
     * unfinishedGames when still at 0 or 1, or collected as an error. Errors are deleted silently
     * after the loop, because removing from games while iterating it would throw
     * ConcurrentModificationException.
     */
    public final void refreshGameStates() {
        List<Game> erroGames = new ArrayList<Game>();
        unfinishedGames = new ArrayList<Game>();

        if (games == null || games.isEmpty()) {
            return;
        }

        for (Game game : games) {
            logger.i("found game:" + game.getName() + "status:"
                    + game.getStatus());
            int newStatus;
            final File downloadFile = new File(game.getGameDownloadSaveFilePath());
            final File oldDownloadFile = new File(game.getOldGameDownloadSaveFilePath());
            final boolean downloadedFileExists = downloadFile.exists() || oldDownloadFile.exists();
            if (downloadedFileExists) {
                // With a file on disk, every type other than APK becomes 4.
                if ((game.getType() == Game.TYPE_PSP && game.getStatus() == 4)) {
                    newStatus = 4;
                } else {
                    if (game.getType() != Game.TYPE_APK) {
                        newStatus = 4;
                    } else if (game.getType() == Game.TYPE_APK && game.getStatus() == 4) {
                        // An installed APK (status 4) whose package is still present is skipped
                        // with continue, keeping 4 without a write. If the package is missing, an
                        // install starts and 2 is stored. The check uses PluginsManager for
                        // plugins under count 1, and the package manager for plugins under count 2
                        // and for other games when the count is 0. Any other count just stores 2.
                        game.hasLauncher = SharedPreferenceUtils.getBoolean(appContext,
                                String.valueOf(game.getID()), false);
                        // 插件检查是否已经安装了成功
                        if ((game.getIsPlugin() == 1 && Flags.countHolder.getCount() == 1)) {
                            logger.d("check game install:" + game.getName());
                            if (PluginsManager.getInstance().isPluginInstalled(appContext, game.getPackageName())) {
                                continue;
                            }
                            installGame(appContext, game);
                            newStatus = 2;
                        } else if ((game.getIsPlugin() == 1 && Flags.countHolder.getCount() == 2)) {
                            if (ApkUtils.isInstalled(appContext, game.getPackageName())) {
                                continue;
                            }
                            installPluginApkGame(appContext, game);
                            newStatus = 2;
                        } else {
                            if (Flags.countHolder.getCount() == 0) {
                                if (ApkUtils.isInstalled(appContext, game.getPackageName())) {
                                    continue;
                                }
                                installGame(appContext, game);
                            }
                            newStatus = 2;
                        }
                    } else {
                        // An APK not at status 4 becomes 2. A plugin APK that was at 2 has its
                        // install started again.
                        if (game.getIsPlugin() == 1 && game.getType() == Game.TYPE_APK && game.getStatus() == 2) {
                            installGame(appContext, game);
                        }
                        newStatus = 2;
                    }
                }
                game.setStatus(newStatus);
                updateGameStatus(game.getID(), newStatus);
            } else {
                // Without a file, HTML games are never errors. Status -1, an installed APK whose
                // package is gone, and a non-APK at 2 or 4 all count as errors.
                int gameStatus = game.getStatus();
                boolean isGameStatusError = false;
                if (game.getType() == Game.TYPE_HTML) {

                } else if (game.getStatus() == -1) {
                    isGameStatusError = true;
                } else if (gameStatus == 4 && game.getType() == Game.TYPE_APK) {
                    String pkName = game.getPackageName();
                    if (!ApkUtils.isInstalled(appContext, pkName)) {
                        isGameStatusError = true;
                    }
                } else if ((gameStatus == 2 || gameStatus == 4)
                        && game.getType() != Game.TYPE_APK
                        && !(new File(game.getGameDownloadSaveFilePath()).exists())) {
                    // 下载的应用没有存在磁盘，则放到失败列表
                    isGameStatusError = true;
                }

                if (isGameStatusError) {
                    erroGames.add(game);
                } else {
                    // 0 and 1 mean the download is still queued or running.
                    int status = game.getStatus();
                    boolean inDownloadQueue = status == 0
                            || status == 1;
                    if (inDownloadQueue) {
                        unfinishedGames.add(game);
                    }
                }
            } // else end
        } // for end

        for (Game g : erroGames) {
            deleteGameById(g.getID(), false);
        }
    }

    /**
     * Keyed by the file URL, like pause. An unknown id is ignored.
     */
    public final void resumeDownloadGame(int gameID) {
        Game game = getGameById(gameID);
        if (game != null) {
            final String id = game.getFileUrl();
            DownloadManager.getInstance().resumeDownload(id);
            StatsReporter.getInstance().reportResume(game);
        }

    }

    /**
     * Does nothing for ids of 0 or less. The duration is now minus startTime, or 0 when no launch
     * time is held. The stats report receives getGameById's result, which is null once the game
     * has left games.
     */
    public final void reportGameExit(int gameID, final SimpleRequestCallback<Object> callback) {
        if (gameID > 0) {
            long duration = 0;
            if (startTime > 0) {
                duration = System.currentTimeMillis() - startTime;
            }
            StatsReporter.getInstance().reportPlayDuration(getGameById(gameID), duration);

            ServerConfigsManager.ServerConfig serverConfigs = ServerConfigsManager.getServerConfigs();
            // The exit is also posted to the server with the game id, user id and token, using
            // unencrypted parameters and response. The callback, if given, receives the same
            // outcome after local logging.
            KORequest request = new KORequest(serverConfigs.snsKoboxServer, "", "arena/mp/updateUserActions.do");
            request.isParamRequireEncrypt = false;
            request.put("gameID", gameID);
            request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
            request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());

            KORequestWorker<Object> worker = new KORequestWorker<Object>();
            worker.isResponseEncrypted = false;
            logger.i("doRequest:" + request.toString());
            worker.doPostRequest(appContext, request, Object.class, new SimpleRequestCallback<Object>() {
                @Override
                public void onResponseSucceed(Response<Object> pResponse) {
                    logger.d("reportGameExit onResponseSucceed " + pResponse.dataJson);
                    if (callback != null) {
                        callback.onResponseSucceed(pResponse);
                    }
                }

                @Override
                public void onResponseFailure(Response<Object> pResponse) {
                    super.onResponseFailure(pResponse);
                    logger.d("reportGameExit onResponseFailure pErrorCode" + pResponse.code);
                    if (callback != null) {
                        callback.onResponseFailure(pResponse);
                    }
                }

                @Override
                public void onRequestError(int pErrorCode, String pErrorMessage) {
                    super.onRequestError(pErrorCode, pErrorMessage);
                    if (callback != null) {
                        callback.onRequestError(pErrorCode, pErrorMessage);
                    }
                }
            });
        }
    }

    /**
     * Synchronized with the dispatch methods. Removing a listener that is not registered does
     * nothing.
     */
    public final synchronized void removeGameStatusListener(
            GameStatusListener pListener) {
        if (pListener == null || gameStatusListeners == null) {
            return;
        }
        if (gameStatusListeners.contains(pListener)) {
            gameStatusListeners.remove(pListener);
        }

    }

    /**
     * Only APK games are compared. Plugins are compared with the stored record's versionCode,
     * other games with the installed package's version. Any difference counts as an update, so 12
     * against an installed 15 also returns true.
     */
    public final boolean checkGameUpdate(Context pContext, Game g) {
        boolean isGameUpdated = false;
        int newVersion = 0;
        int exVersion = 0;
        if (g != null && g.getType() == Game.TYPE_APK) {
            newVersion = g.getVersionCode();
            if (g.getIsPlugin() == 1) {
                Game exGame = getGameById(g.getID());
                if (exGame != null) {
                    exVersion = exGame.getVersionCode();
                }
            } else {
                exVersion = AppBasicUtils.getVersionCode(pContext, g.getPackageName());
            }
            logger.d("checkGameUpdate newVersioncode:" + newVersion + ";currentVersionCode:" + exVersion);
            if (newVersion != exVersion) {
                isGameUpdated = true;
            }
        }
        return isGameUpdated;
    }

    /**
     * For non-plugins the game must already be in games; getGameById is used without a null check.
     * Its file fields are copied in because addGame will not replace the record. Plugins are
     * deleted silently and re-added from the passed object. Any other isPlugin value still returns
     * true without acting.
     */
    public final boolean updateGame(Game pGame) {
        boolean res = false;
        if (pGame != null) {
            if (pGame.getIsPlugin() == 0) {
                Game g = getGameById(pGame.getID());
                g.setFilePath(pGame.getFilePath());
                g.setFileUrl(pGame.getFileUrl());
                g.setFileName(pGame.getFileName());
                g.setFileCid(pGame.getFileCid());
                g.setFileSize(pGame.getFileSize());
                downloadGame(pGame, "update");
            } else if (pGame.getIsPlugin() == 1) {
                deleteGameById(pGame.getID(), false);
                downloadGame(pGame, "update");
            }
            res = true;
        }
        return res;
    }

    /**
     * The count picks the engine: 2 uses HostUtil (only for APK records in games), 1 uses
     * PluginsManager, and anything else opens the system uninstall screen. The result arrives
     * through the receivers as status -1.
     */
    private void uninstallGame(Context pContext, Game pGame) {
        if (pContext != null && pGame != null) {
            logger.d("uninstallGame:" + pGame.getID());
            if (Flags.countHolder.getCount() == 2) {
                Game exGame = getGameById(pGame.getID());
                if (pContext != null && exGame != null && exGame.getType() == Game.TYPE_APK) {
                    logger.d("uninstallPluginApkGame:" + pGame.getID());
                    HostUtil.uninstallTarget(pContext, pGame.getPackageName());
                }
            } else if (Flags.countHolder.getCount() == 1) {
                PluginsManager.getInstance().uninstall(pContext, pGame.getPackageName());
            } else {
                // ACTION_DELETE with a package: URI opens the system uninstall screen.
                // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an activity.
                Intent intent = new Intent();
                Uri uri = Uri.parse("package:" + pGame.getPackageName());
                intent.setAction(Intent.ACTION_DELETE);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pContext.startActivity(intent);
            }
        }
    }

    /**
     * Acts only on a game in games. For such a game it reports the delete and returns true
     * whatever its status, but statuses other than 2 and 4 leave the record in place.
     */
    public final boolean deleteGame(Game pGame, String pReason) {
        logger.i("deleteGame:" + pGame.toString());
        boolean res = false;
        int gameId = pGame.getID();
        if (hasGame(gameId)) {
            Game exGame = getGameById(gameId);
            // A ready non-APK game loses its file first, then its record. If the file exists but
            // cannot be deleted, the record stays.
            if (exGame.getStatus() == 4) {
                if (exGame.getType() != Game.TYPE_APK) {
                    File file = new File(exGame.getGameDownloadSaveFilePath());
                    if (!file.exists()) {
                        deleteGameById(exGame.getID(), true);
                    } else {
                        if (file.delete()) {
                            deleteGameById(exGame.getID(), true);
                        }
                    }
                } else {
                    // An installed APK is uninstalled, and for plugins the saved archive is
                    // deleted too, from the current or old path. The record is deleted at once,
                    // without waiting for the uninstall result.
                    uninstallGame(appContext, exGame);
                    if (pGame.getIsPlugin() == 1) {
                        File exGameFile = new File(exGame.getGameDownloadSaveFilePath());
                        if (!exGameFile.exists()) {
                            exGameFile = new File(exGame.getOldGameDownloadSaveFilePath());
                        }
                        if (exGameFile.exists()) {
                            exGameFile.delete();
                        }
                    }
                    deleteGameById(exGame.getID(), true);
                }
            } else if (exGame.getStatus() == 2) {
                // A downloaded but not installed game follows the same rule as above: the file
                // goes first, and the record goes only once the file is gone.
                File file = new File(exGame.getGameDownloadSaveFilePath());
                if (!file.exists()) {
                    deleteGameById(exGame.getID(), true);
                } else {
                    if (file.delete()) {
                        deleteGameById(exGame.getID(), true);
                    }
                }
            }
            StatsReporter.getInstance().reportDelete(pGame, pReason);
            res = true;
        }
        return res;
    }

    /**
     * Null for ids of 0 or less and for games not in games.
     */
    public final DownloadInfo getGameStatusById(int pGameID) {
        DownloadInfo statusInfo = null;
        if (pGameID > 0 && hasGame(pGameID)) {
            Game g = getGameById(pGameID);
            statusInfo = getGameStatusInfo(g);
        }
        return statusInfo;
    }

    /**
     * A live download state from DownloadManager takes priority. Otherwise the stored status is
     * returned without size data, or null when the game is unknown.
     */
    public final DownloadInfo getGameStatusInfo(Game pGame) {
        DownloadInfo status = null;
        if (pGame != null) {
            final String id = pGame.getFileUrl();
            DownloadEvent state = DownloadManager.getInstance().getDownloadState(id);
            if (state != null) {
                logger.i("DownloadStatus :" + state);
                status = toGameStatusInfo(pGame.getID(), state);
            } else {
                Game game = getGameById(pGame.getID());
                if (game != null) {
                    status = new DownloadInfo(pGame.getID(), game.getStatus());
                }
            }
        }
        return status;
    }

    public final Game getGameById(int pGameID) {
        Game exGame = null;
        if (pGameID > 0) {
            if (games != null) {
                for (Game g : games) {
                    if (pGameID == g.getID()) {
                        exGame = g;
                        break;
                    }
                }
            }
        }
        return exGame;
    }

    /**
     * Checks that a game at status 4 is still usable. If it is not, the record is deleted with a
     * toast before false is returned. Type 7 checks the package, with PluginsManager first when
     * the count is 1 and then the package manager. Type 9 always passes, and other types need the
     * saved file.
     */
    public final boolean isGameInstalled(int gameID) {
        boolean apkInstalled = false;
        Game game = getGameById(gameID);
        if (game == null || game.getStatus() != 4) {
            return false;
        }
        switch (game.getType()) {
            case 7:
                AppUtils.getKOChannel(appContext);
                if (Flags.countHolder.getCount() == 1 && PluginsManager.getInstance().isPluginInstalled(
                        appContext, game.getPackageName())) {
                    apkInstalled = true;
                } else {
                    apkInstalled = ApkUtils.isInstalled(appContext, game.getPackageName());
                }
                break;
            case 9:
                apkInstalled = true;
                break;
            default:
                File apkPkgFile = new File(game.getGameDownloadSaveFilePath());
                apkInstalled = apkPkgFile.exists();
                break;
        }
        if (!apkInstalled) {
            deleteGameById(game.getID(), true);
        }
        return apkInstalled;
    }

    /**
     * A game counts as auto-paused when a download state exists and either its status is 0 with
     * event 106, or its status is 1 with a task record not marked resumable. suspendDownloads sets
     * that mark.
     */
    public final List<Game> getAutoPausedGames() {
        List<Game> autoPausedGameList = new ArrayList<Game>();

        if (games != null) {
            for (Game g : games) {
                int gameStatus = g.getStatus();
                logger.i(g.getName() + " gameStatus " + gameStatus);
                DownloadEvent downloadState = DownloadManager.getInstance().getDownloadState(g.getFileUrl());
                if (downloadState != null) {
                    DownloadTask task = DownloadTaskManager.getInstance().getTask(g.getFileUrl());
                    cn.elreza.ko.download.task2.DownloadTask taskRecord = task.getTaskInfo();
                    if (gameStatus == 0 && downloadState.status == 106) {
                        autoPausedGameList.add(g);
                    } else if (gameStatus == 1 && taskRecord.resumable == false) {
                        autoPausedGameList.add(g);
                    }
                }
            }
        }
        logger.i(" getAutoPausedGameList size " + autoPausedGameList.size());
        return autoPausedGameList;
    }

    /**
     * Handles the plugin actions registered in init. The package comes from the "package" extra,
     * and the game is looked up in games, then in uninstalledGames. ADDED leads to status 4,
     * ADDED_FAILED to status 2, REMOVED to -1.
     */
    public final class KOPluginStatusBroadcastReceiver extends BroadcastReceiver {
        private WeakReference<KoGameManager> managerRef = null;

        public KOPluginStatusBroadcastReceiver(KoGameManager pGameManager) {
            managerRef = new WeakReference<KoGameManager>(pGameManager);
        }

        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            KoGameManager gm = managerRef.get();
            if (gm == null) {
                logger.e("KOPluginStatusBroadcastReceiver 中get为空 ");
                return;
            }
            String packageName = pIntent.getStringExtra("package");
            logger.d("KOPluginStatusBroadcastReceiver onReceive" + packageName + "action:" + pIntent.getAction());
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Game exApp = gm.getGameByPackageName(packageName);
            if (exApp == null) {
                if (!TextUtils.isEmpty(packageName) && gm.games != null) {
                    for (Game game : gm.uninstalledGames) {
                        if (packageName.equals(game.getPackageName())) {
                            exApp = game;
                            break;
                        }
                    }
                }
            }
            if (exApp != null) {
                String action = pIntent.getAction();
                logger.i(" KOPluginStatusBroadcastReceiver " + exApp.getPackageName() + " " + packageName + " action " + action);
                if ("cn.elreza.ko.plugin.PLUGIN_ADDED".equals(action)) {
                    logger.i("ko plugin game add suceed.");
                    gm.onGameStatusChanged(exApp, 4);
                } else if ("cn.elreza.ko.plugin.PLUGIN_ADDED_FAILED".equals(action)) {
                    // A missing error code reads as 0. The failure is kept in lastFailedGame and
                    // lastFailedCode, passed to listeners, and shown as a toast with the code.
                    int errorCode = pIntent.getIntExtra("error_code", 0);
                    gm.onGameStatusChanged(exApp, 2);
                    lastFailedGame = exApp;
                    lastFailedCode = errorCode;
                    for (GameStatusListener listener : gm.gameStatusListeners) {
                        listener.onGameInstallFailed(exApp, errorCode,
                                "installFailed");
                    }
                    logger.d("add app fail package name :" + packageName + ";errcode:" + errorCode);
                    ToastUtils.showToast(
                            appContext, exApp.getName() + "install fail:"
                                    + errorCode
                    );
                } else if ("cn.elreza.ko.plugin.PLUGIN_REMOVED".equals(action)) {
                    logger.i("KO plugin game deleted from manager successful!");
                    gm.onGameStatusChanged(exApp, -1);
                } else {
                    logger.e("error : " + packageName);
                }
            }//app end
        }
    }

    /**
     * Handles the second set of plugin actions registered in init, in the same way as above.
     * Differences: the package comes from "package_name", a missing error code defaults to -1, the
     * failure is reported to stats, and no toast is shown.
     */
    public final class BaiduPluginStatusBroadcastReceiver extends BroadcastReceiver {
        private WeakReference<KoGameManager> managerRef = null;

        public BaiduPluginStatusBroadcastReceiver(KoGameManager pGameManager) {
            managerRef = new WeakReference<KoGameManager>(pGameManager);
        }

        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            KoGameManager gm = managerRef.get();
            if (gm == null) {
                logger.e("BaiduPluginStatusBroadcastReceiver中koGameManager"
                        + "get()为空");
                return;
            }
            String packageName = pIntent.getStringExtra("package_name");
            logger.d("BaiduPluginStatusBroadcastReceiver onReceive" + packageName + "action:" + pIntent.getAction());
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Game exApp = gm.getGameByPackageName(packageName);
            if (exApp == null) {
                if (!TextUtils.isEmpty(packageName) && gm.games != null) {
                    for (Game game : gm.uninstalledGames) {
                        if (packageName.equals(game.getPackageName())) {
                            exApp = game;
                            break;
                        }
                    }
                }
            }
            if (exApp != null) {
                logger.i(" BaiduPluginStatusBroadcastReceiver "
                        + exApp.getPackageName() + " " + packageName);
                String action = pIntent.getAction();
                if ("com.baidu.android.porter.installed".equals(action)) {
                    logger.i("Baidu plugin game add suceed.");
                    gm.onGameStatusChanged(exApp, 4);
                } else if ("com.baidu.android.porter.installfail".equals(action)) {
                    int errorCode = pIntent.getIntExtra("error_code", -1);
                    gm.onGameStatusChanged(exApp, 2);
                    lastFailedGame = exApp;
                    lastFailedCode = errorCode;
                    StatsReporter.getInstance().reportInstallFailed(exApp, errorCode, "installFailed");
                    for (GameStatusListener listener : gm.gameStatusListeners) {
                        listener.onGameInstallFailed(exApp, errorCode, "installFailed");
                    }
                    logger.d("add app fail package name :" + packageName + "erro code:" + errorCode);

                } else if ("com.baidu.android.porter.deleted".equals(action)) {
                    logger.i("baidu game deleted from manager successful!");
                    gm.onGameStatusChanged(exApp, -1);
                }
            }//app end
        }
    }

    /**
     * Handles system package broadcasts. The package name is the URI's scheme-specific part:
     * package:com.example.game gives com.example.game.
     */
    public static final class AppStatusBroadcastReceiver extends BroadcastReceiver {
        private WeakReference<KoGameManager> managerRef = null;

        public AppStatusBroadcastReceiver(KoGameManager pGameManager) {
            managerRef = new WeakReference<KoGameManager>(pGameManager);
        }

        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            KoGameManager gm = managerRef.get();
            if (gm == null) {
                logger.e("koGameManager.get()==null");
                return;
            }
            String packageName = pIntent.getData().getSchemeSpecificPart();
            logger.d("AppStatusBroadcastReceiver onReceive" + packageName + "action:" + pIntent.getAction());
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Game exApp = gm.getGameByPackageName(packageName);
            if (exApp == null) {
                if (!TextUtils.isEmpty(packageName) && gm.games != null) {
                    for (Game game : gm.uninstalledGames) {
                        if (packageName.equals(game.getPackageName())) {
                            exApp = game;
                            break;
                        }
                    }
                }
            }
            if (exApp != null) {
                String action = pIntent.getAction();
                // Added and replaced both mean installed (4). An app update sends PACKAGE_REMOVED
                // before these, so the game first moves to uninstalledGames, then is found there
                // and added back.
                if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    logger.i("add app suceed.");
                    gm.onGameStatusChanged(exApp, 4);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    logger.i("app deleted from manager successful!");
                    gm.onGameStatusChanged(exApp, -1);
                }
            }//app end
        }
    }

    /**
     * Reacts to storage changes reported by ExternalStoragesManager; state 2 prunes records.
     */
    public static final class StorageStatusListener implements ExternalStoragesManager.StorageListener {
        private WeakReference<KoGameManager> managerRef;

        public StorageStatusListener(KoGameManager pKoGameManager) {
            managerRef = new WeakReference<KoGameManager>(pKoGameManager);
        }

        @Override
        public void onStorageChanged(int state, String path) {
            KoGameManager manager = managerRef.get();

            if (manager == null) {
                logger.e("StorageStatusChangeListener中koGameManager get 为空");
                return;
            }

            switch (state) {
                case 1:
                    new Thread() {
                        @Override
                        public void run() {
                        }
                    }.start();
                    break;
                case 2:
                    // Games are collected first and deleted after the loop, because deleteGameById
                    // removes from games. APK games go when their package is not installed, other
                    // games when their file path contains the storage path. Their downloads are
                    // cancelled as well.
                    List<Game> needRemove = new ArrayList<Game>();
                    for (Game g : manager.games) {
                        if (g.getType() == Game.TYPE_APK) {
                            if (!PackageUtils.isInstallApp(manager.appContext, g.getPackageName())) {
                                needRemove.add(g);
                            }
                        } else {
                            // 不是安装apk的游戏移除
                            if (g.getFilePath().contains(path)) {
                                needRemove.add(g);
                            }
                        }

                    }
                    for (Game game : needRemove) {
                        manager.deleteGameById(game.getID(), false);
                        DownloadManager.cancelDownload(game.getFileUrl());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives every download event and finds the first game whose file URL equals the event URL.
     * It maps the event to a status, a table write and a dispatch. Events whose URL matches no
     * game are dropped.
     */
    public static final class DownloadListener2 implements DownloadManager.DownloadListener2 {
        private WeakReference<KoGameManager> managerRef;

        public DownloadListener2(KoGameManager manager) {
            this.managerRef = new WeakReference<KoGameManager>(manager);
        }

        @Override
        public void onEvent(DownloadEvent event) {

            KoGameManager manager = managerRef.get();
            if (manager == null) {
                logger.e("DownloadListener中KoGameManager get()为空");
                return;
            }
            final String downloadId = event.url;

            Game downloadGame = null;
            if (!TextUtils.isEmpty(downloadId)) {
                for (Game g : manager.games) {
                    if (downloadId.equals(g.getFileUrl())) {
                        downloadGame = g;
                        break;
                    }
                }
            }

            if (downloadGame != null) {
                final int eventType = event.status;
                // On finish, APK games become 2, PSP and OPK games become 2 with an unzip started,
                // and other types become 4 at once with their last-play time set.
                if (eventType == 103) {
                    // 判断是否需要解压或者运行时解压, 部分游戏文件不用解压，直接下载到本地
                    if (downloadGame.getType() == Game.TYPE_APK) {
                        downloadGame.setStatus(2);
                    } else {
                        if (downloadGame.getType() == Game.TYPE_PSP
                                || downloadGame.getType() == Game.TYPE_OPK) {
                            downloadGame.setStatus(2);
                            manager.unzipGameFile(downloadGame);
                        } else {
                            downloadGame.setStatus(4);
                            manager.updateLastPlayTime(downloadGame, System.currentTimeMillis());
                        }
                    }
                    downloadGame.setDownloadDuration(event.finishedTime);
                    manager.updateGameStatus(downloadGame.getID(), downloadGame.getStatus());
                    manager.dispatchDownloadStatus(downloadGame, event);
                    // 游戏运行中时只自动安装插件
                    if (!manager.isGameRunning() || downloadGame.getIsPlugin() == 1) {
                        // Auto-install applies only to APKs, and while a game is running only
                        // plugin games qualify.
                        if ((eventType == 103
                                && manager.installAfterDownload)) {
                            if (downloadGame.getType() == Game.TYPE_APK) {
                                manager.installGame(manager.appContext, downloadGame);
                            }
                        }
                    }
                } else if (eventType == 101) {
                    // The status is written once when downloading begins, not on each progress
                    // event, but every progress event is still dispatched.
                    if (downloadGame.getStatus() != 1) {
                        downloadGame.setStatus(1);
                        manager.updateGameStatus(downloadGame.getID(), downloadGame.getStatus());
                    }
                    manager.dispatchDownloadStatus(downloadGame, event);
                } else if (eventType == 100
                        || eventType == 106) {
                    // Waiting events, and pause or failure events, are written and dispatched only
                    // when they change the status, so repeats do not reach listeners.
                    if (downloadGame.getStatus() != 0) {
                        downloadGame.setStatus(0);
                        manager.updateGameStatus(downloadGame.getID(), downloadGame.getStatus());
                        manager.dispatchDownloadStatus(downloadGame, event);
                    }
                } else if (eventType == 104
                        || eventType == 107) {
                    if (downloadGame.getStatus() != 7) {
                        downloadGame.setStatus(7);
                        manager.updateGameStatus(downloadGame.getID(), downloadGame.getStatus());
                        manager.dispatchDownloadStatus(downloadGame, event);
                    }

                } else if (eventType == 105
                        || eventType == 108) {
                    // Cancel (105) or add failure (108). When the count is not 2, an APK whose
                    // package is installed is marked installed and kept, and no callback is sent.
                    int count = Flags.countHolder.getCount();
                    if (downloadGame.getType() == Game.TYPE_APK
                            && 2 != count) {
                        String pkname = downloadGame.getPackageName();
                        // 游戏已安装,修改游戏为【启动】并返回
                        if (!TextUtils.isEmpty(pkname)
                                && PackageUtils.isInstallApp(manager.appContext, pkname)) {
                            manager.onGameStatusChanged(downloadGame, 4);
                            return;
                        }
                    }
                    // Otherwise the record is deleted, with the deleted toast only for a cancel,
                    // and then the event is dispatched.
                    manager.deleteGameById(downloadGame.getID(), eventType != 105 ? false : true);
                    manager.dispatchDownloadStatus(downloadGame, event);

                } else if (eventType == 113) {
                    // updateGameStatus does not write -1, so the table keeps the old status until
                    // dispatchDownloadStatus deletes the row.
                    downloadGame.setStatus(-1);
                    manager.updateGameStatus(downloadGame.getID(), downloadGame.getStatus());
                    // dispatchDownloadStatus reads error.code for this event, so a default error
                    // with code 212 is supplied when none is present.
                    if (event.error == null) {
                        event.error = new DownloadError(212, "");
                    }
                    manager.dispatchDownloadStatus(downloadGame, event);
                } else {
                    logger.d("updateGameDownloadStatus " + downloadGame.getName() + " " + eventType);
                }
            }
        }
    }

    /**
     * Called from the dispatch methods, which run synchronized on the manager over a snapshot of
     * the listener list. The plugin receivers also call onGameInstallFailed directly.
     */
    public interface GameStatusListener {

        /**
         * Event 108: the download could not be added. The code and message come from the event's
         * error.
         */
        void onAddDownloadGameFailed(Game game, int pFailReason, String msg);

        /**
         * Event 112: the download was accepted into the queue.
         */
        void onAddDownloadGameSuccess(Game game);

        /**
         * 游戏下载完成时调用
         */
        void onGameDownloadFinished(Game game);

        /**
         * 游戏下载中状态变化时调用
         */
        void onGameDownloadStatusChanged(Game game, DownloadInfo pDownloadStatus);

        /**
         * 取消游戏下载时调用
         */
        void onGameDownloadCanceled(Game game);

        /**
         * 暂停游戏下载是调用
         */
        void onGameDownloadPaused(Game game, DownloadInfo pDownloadStatus);

        /**
         * 游戏下载失败时调用
         */
        void onGameDownloadFailed(Game game, int errorCode, String msg);

        /**
         * 准备下载游戏时调用, 在队列中等待
         */
        void onGameDownloadWaiting(Game game);

        /**
         * 游戏删除/卸载时调用
         */
        void onGameDeleted(Game game);

        /**
         * 游戏卸载时调用
         */
        void onGameUninstalled(Game game);

        /**
         * 游戏安装完成时调用
         */
        void onGameInstallSuccess(Game game);

        /**
         * Receives code 4 with the unzip message after a failed extraction, or the plugin engine's
         * code with "installFailed" after a failed plugin install.
         */
        void onGameInstallFailed(Game game, int errorCode, String msg);

        /**
         * 游戏解压进度改变时调用
         *
         * @param gameID   游戏Id
         * @param status   解压状态
         * @param total    总共的大小
         * @param progress 已解压的大小
         * @param message  描述
         */
        void onZipStatusChanged(int gameID, int status, long total, long progress, String message);

    } // GameStatusListener

    /**
     * True from a launch until recordGameLaunch(0) stores 0.
     */
    public final boolean isGameRunning() {
        return runningGameId > 0;
    }

    /**
     * Returns a copy sorted by Game's natural order; changing the copy does not change games.
     */
    public final List<Game> getSortedGames() {
        List<Game> sortedGames = new ArrayList<Game>();
        if (games != null) {
            for (Game game : games) {
                sortedGames.add(game);
            }
            Collections.sort(sortedGames);
        }
        return sortedGames;
    }

    /**
     * Marks each game's task record as resumable and saves it, so getAutoPausedGames stops listing
     * games at status 1. Games with no task or record are skipped. The list must not be null.
     */
    public static void suspendDownloads(List<Game> games) {
        int size = games.size();
        for (int i = 0; i < size; i++) {
            Game g = games.get(i);
            DownloadTask task = DownloadTaskManager.getInstance().getTask(g.getFileUrl());
            if (task != null) {
                cn.elreza.ko.download.task2.DownloadTask taskRecord = task.getTaskInfo();
                if (taskRecord != null) {
                    taskRecord.resumable = true;
                    DownloadTaskManager.getInstance().saveTaskState(task);
                }
            }
        }
    }

    /**
     * A null game is logged and ignored.
     */
    private void unzipGameFile(final Game pGame) {
        if (pGame == null) {
            logger.e("unzipGameFile exception , game == null");
            return;
        }
        if (unzipExecutor == null) {
            unzipExecutor = Executors.newFixedThreadPool(3);
        }
        unzipExecutor.execute(new UnzipTask(this, pGame));
    }

    private final class NetWorkChangeListener implements
            NetWorkManager.INetWorkChangeListener {
        KoGameManager gameManager;

        @Override
        public void onNetWorkChanged(int networkType) {
            if (NetWorkManager.getInstance().hasNetwork() && !gameManager.networkWasAvailable) {
            }
        }
    }

}
