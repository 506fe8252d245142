/*
 * Keeps one process-wide SQLiteOpenHelper for the download database at schema version 3, with the
 * file placed under a directory chosen by the caller. The wrapped context sends the helper's open
 * calls to that full path. On create it builds the download table. Upgrades from below version 3
 * only add the can3gDownload column; other upgrades rebuild the table. Downgrades drop every table
 * and build it again, so stored rows are lost in the last two cases.
 */
package cn.elreza.ko.download.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import cn.elreza.ko.log.Logger;

import java.io.File;

/**
 * Opens the download database at "<path>/cn.elreza.ko.download.db" instead of the app's default
 * database directory.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    private final static Logger logger = Logger.getLogger(DownloadDbHelper.class);

    private final static int VERSION_CAN_3G_DOWNLOAD = 3;
    private static DownloadDbHelper instance;

    /**
     * Only the first call creates the helper; later calls return it and ignore their context and
     * path.
     */
    public static DownloadDbHelper getInstance(Context context, String path) {
        if (instance == null) {
            instance = new DownloadDbHelper(context, path);
        }
        return instance;
    }

    private DownloadDbHelper(Context context, String path) {
        super(new DbContext(context), new File(path, "cn.elreza.ko.download.db").getPath(), null, VERSION_CAN_3G_DOWNLOAD);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DownloadDao.createTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Cursor cursor = null;
        try {
            // The query yields one ready-made statement per table, for example drop table
            // download, and leaves out android_metadata. The first failing statement ends the
            // loop, but onCreate still runs afterwards.
            cursor = db.rawQuery("select 'drop table ' || name from sqlite_master where type = 'table' and name <> 'android_metadata'",
                    new String[] {});
            while (cursor.moveToNext()) {
                db.execSQL(cursor.getString(0));
            }
        } catch (Exception e) {
            logger.w("dropAllTables.error" + e.toString());
        } finally {
            if (cursor != null) {
            cursor.close();
            }
        }
        try {
            onCreate(db);
        } catch (Exception e) {
            // This is reached only if onCreate throws, since createTable catches its own SQL
            // errors; the superclass default then rejects the downgrade by throwing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                super.onDowngrade(db, oldVersion, newVersion);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With the version fixed at 3, opening a version 1 or 2 database takes this branch and
        // keeps its rows; any other version pair drops and recreates the table.
        if (oldVersion < VERSION_CAN_3G_DOWNLOAD && newVersion >= VERSION_CAN_3G_DOWNLOAD) {
            DownloadDao.addCan3gColumn(db);
            return;
        }
        DownloadDao.dropTable(db);
        DownloadDao.createTable(db);
    }

    private static final class DbContext extends ContextWrapper {

        public DbContext(Context base) {
            super(base);
        }

        @Override
        public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
            // CREATE_IF_NECESSARY creates the file at the given path if it is missing, and
            // NO_LOCALIZED_COLLATORS opens it without the LOCALIZED collator.
            return SQLiteDatabase.openDatabase(new File(name).getPath(), factory, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                    | SQLiteDatabase.OPEN_READWRITE);
        }

        @SuppressLint({"NewApi"})
        @Override
        public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
            File file = new File(name);
            // Above API 15 this hands the absolute path to the wrapped context with write-ahead
            // logging and passes no factory or error handler; older versions open the path
            // directly, as the three-argument form does.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                return super.openOrCreateDatabase(file.getAbsolutePath(), Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null);
        }
            return SQLiteDatabase.openDatabase(file.getPath(), factory, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                    | SQLiteDatabase.OPEN_READWRITE);
    }
}
}
