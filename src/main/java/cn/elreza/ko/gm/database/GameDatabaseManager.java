package cn.elreza.ko.gm.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide access point for the game table: one shared instance holds the helper built by
 * init, and both insertGame and queryGames do nothing until init has run.
 */
public class GameDatabaseManager {
    /**
     * Public so other classes can log under this manager's tag.
     */
    public static final Logger logger = Logger.getLogger(GameDatabaseManager.class);
    /**
     * Stays null until init is called; insertGame skips and queryGames returns an empty list while
     * it is null.
     */
    public GameDatabaseHelper dbHelper;
    private Context context;
    private static GameDatabaseManager instance;
    private static final Object lock = new Object();

    private GameDatabaseManager() {
    }

    /**
     * Creation happens under the lock, so concurrent first calls still produce a single instance;
     * later calls just return the stored one.
     */
    public static GameDatabaseManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new GameDatabaseManager();
            }
        }
        return instance;
    }

    // Uses the given directory for the database only if it exists (or can be created) and is writable
    public synchronized final void init(Context context, String gameFilesDir) {
        // The context is stored here, but only the helper built below uses it.
        this.context = context;
        // Stays false when the path is null or empty, cannot be created, or is not writable; the
        // helper is still built in every case, with this flag telling it whether the directory
        // qualified.
        boolean useExternal = false;
        if (!TextUtils.isEmpty(gameFilesDir)) {
            File gameFilesDirFile = new File(gameFilesDir);
            if (gameFilesDirFile.exists() || (!gameFilesDirFile.exists() && gameFilesDirFile.mkdirs())) {
                if (gameFilesDirFile.canWrite()) {
                    useExternal = true;
                }
            }
        }
        // Each call replaces the previous helper, so calling init again switches later reads and
        // writes to the newly described location.
        dbHelper = new GameDatabaseHelper(context, gameFilesDir, useExternal);
    }

    public synchronized final void insertGame(Game game) {
        // Null games and IDs of zero or less are ignored silently; for example, a Game with ID 0
        // writes nothing.
        if (dbHelper != null && game != null && game.getID() > 0) {
            String tag = "insertGame";
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                // With "insert or replace", a row that clashes with an existing row on a unique
                // key is replaced instead of raising an error, so saving the same game twice
                // updates it.
                String sql = "insert or replace into  game  " +
                        "( id, name, packagename, type, nameen, " +
                        "  filename, filepath, filesize, iconurl, " +
                        "  guideurl, buttonnum, bxcombo, fileurl, " +
                        "  rate, language, screenshots, tags, " +
                        "  description, releasetime, subtitle, hdiconurl, " +
                        "  status, md5, createtime, lastplay, isapp, isPlugin, isRace, vsServer, playtype, versionCode, onlineType, gameScreen, lobbyBg, iconA, iconB, iconC, appKey ) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                // Values are bound by position and must follow the column list above exactly. Both
                // createtime and lastplay get the current time, so a replaced game also gets a
                // fresh creation time and moves to the top of queryGames' ordering.
                db.execSQL(sql, new Object[]{
                        game.getID(), game.getName(), game.getPackageName(), game.getType(), game.getNameEn(),
                        game.getFileName(), game.getFilePath(), game.getFileSize(), game.getIconUrl(),
                        game.getGuideUrl(), game.getButtonNum(), game.getBXCombo(), game.getFileUrl(),
                        game.getRate(), game.getLanguage(), game.screenshotsToString(), game.getTags(),
                        game.getDescription(), game.getReleaseTime(), game.getSubTitle(), game.getHDIconUrl(),
                        game.getStatus(), game.getMD5(), System.currentTimeMillis(), System.currentTimeMillis(),
                        game.getApkType(), game.getIsPlugin(), game.getIsRace(), game.getVsServer(), game.getPlayType(), game.getVersionCode(), game.getOnlineType(),
                        game.getGameScreen(), game.getLobbyBg(), game.getIconA(), game.getIconB(), game.getIconC(), game.getAppKey()
                });
            } catch (Exception e) {
                // Failures are only logged; the caller gets no signal that the write did not
                // happen.
                logger.e(tag + ".error : " + e.getMessage());
            }
        }
    }

    /**
     * Reads every stored game, most recently played first. It returns an empty list, never null,
     * when init has not run, the table is empty, or the query fails.
     */
    public final List<Game> queryGames() {
        String tag = "queryGame";
        List<Game> games = new ArrayList<Game>();
        Cursor cursor = null;
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                // This column order differs from the insert order, and the numeric indices below
                // follow this select list. For example, packagename is index 24 here but is the
                // third insert column.
                String sql = "select id, name, type, nameen,  " +
                        "filename, filepath, filesize, iconurl,  " +
                        "guideurl, buttonnum, fileurl, status, " +
                        "md5, createtime, lastplay, bxcombo, " +
                        "rate, language, screenshots, tags, " +
                        "description, releasetime, subtitle, hdiconurl, packagename, isapp, isPlugin, isRace, vsServer, playtype,versionCode,onlineType, gameScreen, lobbyBg, iconA, iconB, iconC, appKey " +
                        "from game " +
                        "order by lastplay desc, createtime desc";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    Game game = new Game();
                    game.setID(cursor.getInt(0));
                    game.setName(cursor.getString(1));
                    game.setType(cursor.getInt(2));
                    game.setNameEn(cursor.getString(3));
                    game.setFileName(cursor.getString(4));
                    game.setFilePath(cursor.getString(5));
                    game.setFileSize(cursor.getLong(6));
                    game.setIconUrl(cursor.getString(7));
                    game.setGuideUrl(cursor.getString(8));
                    game.setButtonNum(cursor.getInt(9));
                    game.setFileUrl(cursor.getString(10));
                    game.setStatus(cursor.getInt(11));
                    game.setMD5(cursor.getString(12));
                    game.setCreateTime(cursor.getLong(13));
                    game.setLastPlayTime(cursor.getLong(14));
                    game.setBXCombo(cursor.getInt(15));
                    game.setRate(cursor.getFloat(16));
                    game.setLanguage(cursor.getString(17));
                    // Screenshots are stored as one string built by screenshotsToString and turned
                    // back into the game's screenshot data here.
                    game.stringToSreenshots(cursor.getString(18));
                    game.setTags(cursor.getString(19));
                    game.setDescription(cursor.getString(20));
                    game.setReleaseTime(cursor.getString(21));
                    game.setSubTitle(cursor.getString(22));
                    game.setHDIconUrl(cursor.getString(23));
                    game.setPackageName(cursor.getString(24));
                    game.setApkType(cursor.getInt(25));
                    game.setIsPlugin(cursor.getInt(26));
                    game.setIsRace(cursor.getInt(27));
                    game.setVsServer(cursor.getInt(28));
                    game.setPlayType(cursor.getInt(29));
                    game.setVersionCode(cursor.getInt(30));
                    game.setOnlineType(cursor.getInt(31));
                    game.setGameScreen(cursor.getInt(32));
                    game.setLobbyBg(cursor.getString(33));
                    game.setIconA(cursor.getString(34));
                    game.setIconB(cursor.getString(35));
                    game.setIconC(cursor.getString(36));
                    game.setAppKey(cursor.getString(37));
                    games.add(game);
                }
            } catch (Exception e) {
                // If a row fails partway, the games read before it are still returned.
                logger.e(tag + ".error : " + e.getMessage());
            } finally {
                // The cursor is closed on both success and failure; it stays null if rawQuery
                // itself threw.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return games;
    }
}
