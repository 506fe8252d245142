/*
 * Opens and manages the app's SQLite file that stores game records, a recycler copy of the same
 * game rows, and download tasks. The constructor either keeps the database in the default location
 * or, through a context wrapper, at a full path in a caller-chosen directory. onCreate builds the
 * game, game_recycler and task tables only where they are missing. onUpgrade applies version steps
 * by switch fall-through, and onDowngrade drops every table and rebuilds. getWritableDatabase
 * never throws: on failure it logs, may show a toast, and returns null.
 */
package cn.elreza.ko.gm.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.elreza.ko.R;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.ToastUtils;

import java.io.File;
import java.lang.ref.SoftReference;

public class GameDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Held softly so this long-lived helper does not pin the Context; it is read only when
     * getWritableDatabase fails, to show a toast.
     */
    private SoftReference<Context> appContextRef;

    private static final Logger logger = Logger.getLogger(GameDatabaseHelper.class);

    /**
     * File name used in both modes: as a bare name in the default database location, or joined
     * onto dbDir when the package-directory mode is on.
     */
    private static String dbName = "cn.elreza.gm.db";

    /**
     * Schema version handed to SQLiteOpenHelper; onUpgrade reacts to a raised value only for old
     * versions that have a case, so a new step needs its own case placed before the break in case
     * 9.
     */
    private static int version = 10;


    /**
     * usePackageDir picks where the file lives. When true, dbDir must be a directory path, because
     * the full path is handed on as the database "name".
     */
    public GameDatabaseHelper(Context context, String dbDir, boolean usePackageDir) {
        // In the package-directory mode, SQLiteOpenHelper passes the full path, e.g. dbDir "/x/y"
        // gives "/x/y/cn.elreza.gm.db", to the wrapper's openOrCreateDatabase, which opens that
        // path. Otherwise the plain context resolves the bare name itself.
        super(usePackageDir ? new DbPathContextWrapper(context) : context, usePackageDir ? new File(dbDir, dbName).getPath() : dbName, null, version);
        // The application context outlives any Activity passed in, so the toast can still use it
        // later.
        this.appContextRef = new SoftReference<>(context.getApplicationContext());
    }


    /**
     * Wraps the base open so no exception reaches callers: any failure, from a full disk to a
     * failing onCreate or onUpgrade, ends in a logged error and a null result, so every caller
     * must check for null.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Read once before the try, so the toast Runnables capture a stable final reference even
        // if the soft reference is cleared meanwhile.
        final Context context = this.appContextRef == null ? null : this.appContextRef.get();
        SQLiteDatabase db = null;
        try {
            db = super.getWritableDatabase();
        } catch (SQLiteFullException e) {
            // The open may run on a worker thread, so the toast is posted to the main looper. It
            // is skipped when the context has already been collected.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.ko_disk_out_of_space_tips));
                    }
                }
            });
            e.printStackTrace();
            logger.e(e.getMessage(), e);
        } catch (SQLiteDiskIOException e) {
            // A disk I/O error gets the same out-of-space message as a full disk.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.ko_disk_out_of_space_tips));
                    }
                }
            });
            e.printStackTrace();
            logger.e(e.getMessage(), e);
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
            logger.e(e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            logger.e(e.getMessage(), e);
        }
        // Null whenever any catch above ran.
        return db;
    }


    /**
     * Called by SQLiteOpenHelper for a brand-new file, and also called directly by onDowngrade
     * after it drops all tables. The existence checks let it run on a file that still has some
     * tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create game table
        try {
            // Each table has its own try, so a failure building game is only logged and
            // game_recycler and task are still attempted.
            if (!tableExists(db, "game")) {
                StringBuilder createGame = new StringBuilder();
                createGame.append("CREATE TABLE game (  ");
                // id is unique but not a primary key, so a second insert with the same id fails
                // instead of replacing the row. A row inserted without an id gets 0.
                createGame.append("    id INTEGER unique NOT NULL DEFAULT 0,  ");
                createGame.append("    name VARCHAR(50) NOT NULL DEFAULT '',  ");
                createGame.append("    packagename VARCHAR(50) NOT NULL DEFAULT '',  ");
                createGame.append("    type INTEGER NOT NULL DEFAULT 0,  ");
                createGame.append("    nameen VARCHAR(50) NOT NULL DEFAULT '',  ");
                createGame.append("    filename VARCHAR(50) NOT NULL DEFAULT '',  ");
                createGame.append("    filepath VARCHAR(250) NOT NULL DEFAULT '',  ");
                createGame.append("    filesize INTEGER NOT NULL DEFAULT 0,  ");
                createGame.append("    iconurl VARCHAR(250) NOT NULL DEFAULT '',  ");
                createGame.append("    hdiconurl VARCHAR(250) NOT NULL DEFAULT '',  ");
                createGame.append("    guideurl VARCHAR(250) NOT NULL DEFAULT '',  ");
                createGame.append("    buttonnum INTEGER NOT NULL DEFAULT 0,  ");
                createGame.append("    bxcombo INTEGER NOT NULL DEFAULT 0,  ");
                createGame.append("    fileurl VARCHAR(250) NOT NULL DEFAULT '',  ");
                createGame.append("    rate FLOAT NOT NULL DEFAULT 0,  ");
                createGame.append("    language VARCHAR(50) NOT NULL DEFAULT '',  ");
                createGame.append("    screenshots TEXT NOT NULL DEFAULT '',  ");
                createGame.append("    tags VARCHAR(100) NOT NULL DEFAULT '',  ");
                createGame.append("    description TEXT NOT NULL DEFAULT '',  ");
                createGame.append("    releasetime VARCHAR(30) NOT NULL DEFAULT '',  ");
                createGame.append("    subtitle VARCHAR(100) NOT NULL DEFAULT '',  ");
                createGame.append("    status INTEGER NOT NULL DEFAULT 0,  ");
                createGame.append("    md5 VARCHAR(40) NOT NULL DEFAULT '',   ");
                createGame.append("    createtime INTEGER NOT NULL DEFAULT 0,   ");
                createGame.append("    lastplay INTEGER NOT NULL DEFAULT 0,   ");
                createGame.append("    isapp INTEGER NOT NULL DEFAULT 0 ,  ");
                createGame.append("    isPlugin INTEGER NOT NULL DEFAULT 0 ,  ");
                createGame.append("    isRace INTEGER NOT NULL DEFAULT 0 ,  ");
                createGame.append("    vsServer INTEGER NOT NULL DEFAULT 0 ,  ");
                createGame.append("    playtype INTEGER NOT NULL DEFAULT 0 ,  ");
                createGame.append("    versionCode INTEGER NOT NULL DEFAULT 0 ,  ");
                createGame.append("    onlineType INTEGER NOT NULL DEFAULT 0 ,  ");
                // gameScreen is the one game column that defaults to 1; the version-9 upgrade step
                // adds it with the same default, so old and new files agree.
                createGame.append("    gameScreen INTEGER NOT NULL DEFAULT 1 ,  ");
                createGame.append("    lobbyBg VARCHAR(250) NOT NULL DEFAULT '', ");
                createGame.append("    iconA VARCHAR(250) NOT NULL DEFAULT '', ");
                createGame.append("    iconB VARCHAR(250) NOT NULL DEFAULT '', ");
                createGame.append("    iconC VARCHAR(250) NOT NULL DEFAULT '', ");
                createGame.append("    appKey VARCHAR(250) NOT NULL DEFAULT '') ");
                db.execSQL(createGame.toString());
            }
        } catch (Exception e) {
            logger.w("createGameTable.error" + e.toString());
        }
        // create game recycler table
        try {
            if (!tableExists(db, "game_recycler")) {
                StringBuilder createRecyclerGame = new StringBuilder();
                // Same column list, types and defaults as game, so a row can be copied between the
                // two tables column for column.
                createRecyclerGame.append("CREATE TABLE game_recycler (  ");
                createRecyclerGame.append("    id INTEGER unique NOT NULL DEFAULT 0,  ");
                createRecyclerGame.append("    name VARCHAR(50) NOT NULL DEFAULT '',  ");
                createRecyclerGame.append("    packagename VARCHAR(50) NOT NULL DEFAULT '',  ");
                createRecyclerGame.append("    type INTEGER NOT NULL DEFAULT 0,  ");
                createRecyclerGame.append("    nameen VARCHAR(50) NOT NULL DEFAULT '',  ");
                createRecyclerGame.append("    filename VARCHAR(50) NOT NULL DEFAULT '',  ");
                createRecyclerGame.append("    filepath VARCHAR(250) NOT NULL DEFAULT '',  ");
                createRecyclerGame.append("    filesize INTEGER NOT NULL DEFAULT 0,  ");
                createRecyclerGame.append("    iconurl VARCHAR(250) NOT NULL DEFAULT '',  ");
                createRecyclerGame.append("    hdiconurl VARCHAR(250) NOT NULL DEFAULT '',  ");
                createRecyclerGame.append("    guideurl VARCHAR(250) NOT NULL DEFAULT '',  ");
                createRecyclerGame.append("    buttonnum INTEGER NOT NULL DEFAULT 0,  ");
                createRecyclerGame.append("    bxcombo INTEGER NOT NULL DEFAULT 0,  ");
                createRecyclerGame.append("    fileurl VARCHAR(250) NOT NULL DEFAULT '',  ");
                createRecyclerGame.append("    rate FLOAT NOT NULL DEFAULT 0,  ");
                createRecyclerGame.append("    language VARCHAR(50) NOT NULL DEFAULT '',  ");
                createRecyclerGame.append("    screenshots TEXT NOT NULL DEFAULT '',  ");
                createRecyclerGame.append("    tags VARCHAR(100) NOT NULL DEFAULT '',  ");
                createRecyclerGame.append("    description TEXT NOT NULL DEFAULT '',  ");
                createRecyclerGame.append("    releasetime VARCHAR(30) NOT NULL DEFAULT '',  ");
                createRecyclerGame.append("    subtitle VARCHAR(100) NOT NULL DEFAULT '',  ");
                createRecyclerGame.append("    status INTEGER NOT NULL DEFAULT 0,  ");
                createRecyclerGame.append("    md5 VARCHAR(40) NOT NULL DEFAULT '',   ");
                createRecyclerGame.append("    createtime INTEGER NOT NULL DEFAULT 0,   ");
                createRecyclerGame.append("    lastplay INTEGER NOT NULL DEFAULT 0,   ");
                createRecyclerGame.append("    isapp INTEGER NOT NULL DEFAULT 0,  ");
                createRecyclerGame.append("    isPlugin INTEGER NOT NULL DEFAULT 0 ,  ");
                createRecyclerGame.append("    isRace INTEGER NOT NULL DEFAULT 0 ,  ");
                createRecyclerGame.append("    vsServer INTEGER NOT NULL DEFAULT 0 ,  ");
                createRecyclerGame.append("    playtype INTEGER NOT NULL DEFAULT 0 ,  ");
                createRecyclerGame.append("    versionCode INTEGER NOT NULL DEFAULT 0 ,  ");
                createRecyclerGame.append("    onlineType INTEGER NOT NULL DEFAULT 0 ,  ");
                createRecyclerGame.append("    gameScreen INTEGER NOT NULL DEFAULT 1 ,  ");
                createRecyclerGame.append("    lobbyBg VARCHAR(250) NOT NULL DEFAULT '', ");
                createRecyclerGame.append("    iconA VARCHAR(250) NOT NULL DEFAULT '', ");
                createRecyclerGame.append("    iconB VARCHAR(250) NOT NULL DEFAULT '', ");
                createRecyclerGame.append("    iconC VARCHAR(250) NOT NULL DEFAULT '', ");
                createRecyclerGame.append("    appKey VARCHAR(250) NOT NULL DEFAULT '') ");
                db.execSQL(createRecyclerGame.toString());
            }
        } catch (Exception e) {
            // Logs under the same tag as the game table, so a failure here reads like a game-table
            // failure in the log.
            logger.w("createGameTable.error" + e.toString());
        }
        // create task table
        try {
            if (!tableExists(db, "task")) {
                StringBuilder createTask = new StringBuilder();
                createTask.append("CREATE TABLE task (  ");
                createTask.append("    id INTEGER unique NOT NULL DEFAULT 0,  ");
                // gameid is unique too, so task holds at most one row per game id.
                createTask.append("    gameid INTEGER unique NOT NULL DEFAULT 0,  ");
                createTask.append("    status INTEGER NOT NULL DEFAULT 0,  ");
                createTask.append("    filename VARCHAR(50) NOT NULL DEFAULT '',  ");
                createTask.append("    filepath VARCHAR(250) NOT NULL DEFAULT '',  ");
                createTask.append("    filesize INTEGER NOT NULL DEFAULT 0,  ");
                createTask.append("    downloadedsize INTEGER NOT NULL DEFAULT 0,  ");
                createTask.append("    downloadspeed INTEGER NOT NULL DEFAULT 0,  ");
                createTask.append("    url VARCHAR(250) NOT NULL DEFAULT '',  ");
                createTask.append("    type INTEGER NOT NULL DEFAULT 0,  ");
                createTask.append("    createtime INTEGER NOT NULL DEFAULT 0,  ");
                createTask.append("    resumetime INTEGER NOT NULL DEFAULT 0,  ");
                createTask.append("    timecost INTEGER NOT NULL DEFAULT 0,  ");
                createTask.append("    finishtime INTEGER NOT NULL DEFAULT 0,  ");
                // errorcode is part of the fresh schema; files older than version 2 gain it
                // through alterTaskTableAddErrorcode in onUpgrade.
                createTask.append("    errorcode INTEGER NOT NULL DEFAULT 0 )  ");
                db.execSQL(createTask.toString());
            }
        } catch (Exception e) {
            logger.w("createTaskTable.error" + e.toString());
        }
    }

    /**
     * Any move to a lower version throws away all data: every table is dropped and the current
     * schema is built again from scratch.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            Cursor cursor = null;
            try {
                // SQLite builds the statements itself. A table named task gives the row "drop
                // table task", one row per table, skipping android_metadata, the table Android
                // uses for locale data.
                String allTables = "select 'drop table ' || name from sqlite_master where type = 'table' and name <> 'android_metadata'";
                cursor = db.rawQuery(allTables, new String[]{});
                while (cursor.moveToNext()) {
                    // Runs each generated DROP in the order the rows come back.
                    db.execSQL(cursor.getString(0));
                }
                cursor.close();
            } catch (Exception e) {
                logger.w("dropAllTables.error" + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Rebuilds the three tables on the now-empty file.
            onCreate(db);
        } catch (Exception e) {
            // Reached only if something outside the inner catch throws; the base class's
            // onDowngrade refuses the downgrade by throwing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                super.onDowngrade(db, oldVersion, newVersion);
            }
        }
    }

    /**
     * Steps rely on fall-through: entering at oldVersion runs that case and every later one up to
     * the break in case 9. For example, oldVersion 7 adds versionCode, then the case-8 columns,
     * then gameScreen.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion 0 never reaches here, because SQLiteOpenHelper calls onCreate for a new file,
        // and values outside 1..9 fall to default and change nothing.
        switch (oldVersion) {
            case 1:
                // Each ALTER is wrapped in try/catch, so a column that already exists, whose ALTER
                // fails, is logged and the chain carries on.
                alterTaskTableAddErrorcode(db);
            case 2:
                alterGameTableAddPackageName(db);
            case 3:
                // 增加isapp字段
                try {
                    // Both ALTERs share one try: if the game ALTER throws, the game_recycler ALTER
                    // is skipped as well.
                    String addIsApp = "ALTER TABLE game ADD COLUMN isapp INTEGER NOT NULL DEFAULT 0 ";
                    db.execSQL(addIsApp);
                    String addIsAppOnRecycler = "ALTER TABLE game_recycler ADD COLUMN isapp INTEGER NOT NULL DEFAULT 0 ";
                    db.execSQL(addIsAppOnRecycler);
                } catch (Exception e) {
                    logger.w("alterGameTableAddColumnIsApp.error" + e.toString());
                }
            case 4:
                // Case 4 runs the same two steps as cases 1 and 2. Entering at 1, 2 or 3 runs them
                // again, and the repeated ALTER fails on the existing column and is only logged.
                alterTaskTableAddErrorcode(db);
                alterGameTableAddPackageName(db);
            case 5:
                // 增加playtype字段
                try {
                    String addGameType = "ALTER TABLE game ADD COLUMN playtype INTEGER NOT NULL DEFAULT 0 ";
                    db.execSQL(addGameType);
                    String addGameTypeOnRecycler = "ALTER TABLE game_recycler ADD COLUMN playtype INTEGER NOT NULL DEFAULT 0 ";
                    db.execSQL(addGameTypeOnRecycler);
                } catch (Exception e) {
                    logger.w("alterGameTableAddColumnPlayType.error" + e.toString());
                }
            case 6:
                // 增加isplugin，israce, vsserver，字段
                try {
                    // The six ALTERs run in sequence in one try, so the first failure skips all
                    // that follow, including the game_recycler ones.
                    String addIsPlugin = "ALTER TABLE game ADD COLUMN isPlugin INTEGER NOT NULL DEFAULT 0 ";
                    db.execSQL(addIsPlugin);
                    String addIsRace = "ALTER TABLE game ADD COLUMN isRace INTEGER NOT NULL DEFAULT 0 ";
                    db.execSQL(addIsRace);
                    String addVsServer = "ALTER TABLE game ADD COLUMN vsServer INTEGER NOT NULL DEFAULT 0 ";
                    db.execSQL(addVsServer);

                    String addIsPluginOnRecycler = "ALTER TABLE game_recycler ADD COLUMN isPlugin INTEGER NOT NULL DEFAULT 0 ";
                    db.execSQL(addIsPluginOnRecycler);
                    String addIsRaceOnRecycler = "ALTER TABLE game_recycler ADD COLUMN isRace INTEGER NOT NULL DEFAULT 0 ";
                    db.execSQL(addIsRaceOnRecycler);
                    String addVsServerOnRecycler = "ALTER TABLE game_recycler ADD COLUMN vsServer INTEGER NOT NULL DEFAULT 0 ";
                    db.execSQL(addVsServerOnRecycler);
                } catch (Exception e) {
                    logger.w("alterGameTableAddColumnIsPluginIsRaceVsServer.error" + e.toString());
                }
            case 7:
                try {
                    // The variable name and log tag are reused from the playtype step, but this
                    // adds versionCode.
                    String addGameType = "ALTER TABLE game ADD COLUMN versionCode INTEGER NOT NULL DEFAULT 0 ";
                    db.execSQL(addGameType);
                } catch (Exception e) {
                    logger.w("alterGameTableAddColumnPlayType.error" + e.toString());
                }
            case 8:
                //增加新字段online type，lobby background image，1P 2P 3P，app key
                try {
                    // Each case-8 column has its own try, so one column that already exists does
                    // not stop the others from being added.
                    String addOnlineType = "ALTER TABLE game ADD COLUMN onlineType INTEGER NOT NULL DEFAULT 0 ";
                    db.execSQL(addOnlineType);
                } catch (Exception e) {
                    logger.w("alterGameTableAddColumnIsEmbed.error" + e.toString());
                }

                try {
                    String addLobbyBg = "ALTER TABLE game ADD COLUMN lobbyBg VARCHAR(250) NOT NULL DEFAULT ''";
                    db.execSQL(addLobbyBg);
                } catch (Exception e) {
                    logger.w("alterGameTableAddColumnIsEmbed.error" + e.toString());
                }
                try {
                    String addIcon1P = "ALTER TABLE game ADD COLUMN iconA VARCHAR(250) NOT NULL DEFAULT ''";
                    db.execSQL(addIcon1P);
                } catch (Exception e) {
                    logger.w("alterGameTableAddColumnIsEmbed.error" + e.toString());
                }
                try {
                    String addIcon2P = "ALTER TABLE game ADD COLUMN iconB VARCHAR(250) NOT NULL DEFAULT ''";
                    db.execSQL(addIcon2P);
                } catch (Exception e) {
                    logger.w("alterGameTableAddColumnIsEmbed.error" + e.toString());
                }
                try {
                    String addIcon3P = "ALTER TABLE game ADD COLUMN iconC VARCHAR(250) NOT NULL DEFAULT ''";
                    db.execSQL(addIcon3P);
                } catch (Exception e) {
                    logger.w("alterGameTableAddColumnIsEmbed.error" + e.toString());
                }
                try {
                    String addAppKey = "ALTER TABLE game ADD COLUMN appKey VARCHAR(250) NOT NULL DEFAULT ''";
                    db.execSQL(addAppKey);
                } catch (Exception e) {
                    logger.w("alterGameTableAddColumnAppKey.error" + e.toString());
                }
            case 9:
                // 增加gamescreen字段
                try {
                    // Default 1 matches the value onCreate gives this column in new files.
                    String addGameScreen = "ALTER TABLE game ADD COLUMN gameScreen INTEGER NOT NULL DEFAULT 1 ";
                    db.execSQL(addGameScreen);
                } catch (Exception e) {
                    logger.w("alterGameTableAddGameScreen.error" + e.toString());
                }
                // Ends the fall-through chain; steps for newer versions must come before this
                // break.
                break;
            default:
                break;
        }
    }

    /**
     * Lets SQLiteOpenHelper open a file outside the default database folder: it receives the full
     * path as the name and opens that path, not a file inside the app's database directory.
     */
    private static final class DbPathContextWrapper extends ContextWrapper {

        public DbPathContextWrapper(Context base) {
            super(base);
        }

        @Override
        public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
            // Opens the given path read-write, creating it if missing. NO_LOCALIZED_COLLATORS
            // skips the locale collator, so no android_metadata table is needed.
            return SQLiteDatabase.openDatabase(new File(name).getPath(), factory, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }

        @Override
        public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
            // The name here is the full path built in the constructor.
            File database = new File(name);
            // ICE_CREAM_SANDWICH_MR1 is API 15, so this branch holds from API 16 up.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                return super.openOrCreateDatabase(database.getAbsolutePath(), Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null);
            else
                return SQLiteDatabase.openDatabase(database.getPath(), factory, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
    }

    /**
     * Shared by upgrade cases 1 and 4. Errors such as a duplicate column are logged and swallowed,
     * so calling it on a table that already has errorcode is harmless.
     */
    private static void alterTaskTableAddErrorcode(SQLiteDatabase db) {
        try {
            String addErrorcode = "ALTER TABLE task ADD COLUMN errorcode INTEGER NOT NULL DEFAULT 0 ";
            db.execSQL(addErrorcode);
        } catch (Exception e) {
            logger.w("alterTaskTableAddColumnErrorcode.error" + e.toString());
        }
    }

    /**
     * Used by upgrade cases 2 and 4. Both ALTERs sit in one try, so when game already has
     * packagename the game_recycler ALTER is never tried.
     */
    private static void alterGameTableAddPackageName(SQLiteDatabase db) {
        try {
            String addPackageName = "ALTER TABLE game ADD COLUMN packagename VARCHAR(50) NOT NULL DEFAULT '' ";
            db.execSQL(addPackageName);
            String addPackageNameRecycler = "ALTER TABLE game_recycler ADD COLUMN packagename VARCHAR(50) NOT NULL DEFAULT '' ";
            db.execSQL(addPackageNameRecycler);
        } catch (Exception e) {
            logger.w("alterGameTableAddColumnPackageName.error" + e.toString());
        }
    }

    /**
     * Looks the name up in sqlite_master, with bound arguments so the name needs no quoting.
     * Unlike the table steps that call it, it can throw.
     */
    private static boolean tableExists(SQLiteDatabase db, String name) {
        Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", name});
        try {
            // True when at least one matching row exists. The finally closes the cursor on both
            // the return and an exception.
            return cursor.moveToNext();
        } finally {
            cursor.close();
        }
    }
}
