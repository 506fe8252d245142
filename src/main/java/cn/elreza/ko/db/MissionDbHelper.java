/*
 * Opens the mission database either by plain name in the app's default database location or, when
 * isOutDir is set, as a file in a caller-given directory. In the second case DbContextWrapper
 * opens that path directly. getWritableDatabase swallows disk-full, disk I/O and cannot-open
 * errors and returns null, posting a low-space toast for the first two. onCreate creates the
 * mission table only if sqlite_master lacks it, and onDowngrade drops every table and reruns
 * onCreate.
 */
package cn.elreza.ko.db;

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

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.ToastUtils;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * 任务统计数据-数据库帮助类
 *
 */
public class MissionDbHelper extends SQLiteOpenHelper {
    private static final Logger LOG = Logger.getLogger(MissionDbHelper.class);

    private static final String DB_NAME = "cn.elreza.mission.db";
    private static final int VERSION = 1;


    /**
     * Overrides the context's database opening so the absolute path built in the constructor is
     * opened as is, instead of being resolved as a name under the app's database directory.
     */
    private static final class DbContextWrapper extends ContextWrapper {
        public DbContextWrapper(Context base) {
            super(base);
        }

        @Override
        public final SQLiteDatabase openOrCreateDatabase(String path, int mode, SQLiteDatabase.CursorFactory factory) {
            // 替代通过/data/data/[包名]/ 目录获取
            File file = new File(path);
            // Opens or creates the file without locale collators; the mode argument is ignored.
            return SQLiteDatabase.openDatabase(file.getPath(), factory, SQLiteDatabase.NO_LOCALIZED_COLLATORS
                    | SQLiteDatabase.CREATE_IF_NECESSARY);
        }

        @Override
        public final SQLiteDatabase openOrCreateDatabase(String path, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler handler) {
            // 替代通过/data/data/[包名]/ 目录获取
            File file = new File(path);
            // Above API 15 it delegates to the wrapped context with the absolute path and
            // write-ahead-logging mode, passing no cursor factory and dropping the error handler.
            // On older versions it opens the file directly, as the other overload does.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                return super.openOrCreateDatabase(file.getAbsolutePath(), Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null);
            }
            return SQLiteDatabase.openDatabase(file.getPath(), factory, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
        }
    }

    /**
     * Soft reference to the application context, used only for the low-space toast; if it has been
     * cleared, no toast appears.
     */
    private SoftReference<Context> contextRef;

    /**
     * 创建DbHelper对象
     *
     * @param context
     */
    public MissionDbHelper(Context context, String path, boolean isOutDir) {
        // With isOutDir set, path is a directory and the file name is appended, so path "dir"
        // gives "dir/cn.elreza.mission.db"; otherwise the bare name goes to the default location.
        super(isOutDir ? new DbContextWrapper(context) : context, isOutDir ? new File(path, DB_NAME).getPath() : DB_NAME, null, VERSION);
        // 用于提示磁盘空间不足
        this.contextRef = new SoftReference<Context>(context.getApplicationContext());
    }

    /**
     * Callers must handle a null result, which is returned when the database is full, hits a disk
     * I/O error or cannot be opened.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        final SoftReference<Context> contextRef = this.contextRef;
        final Context context = contextRef != null ? contextRef.get() : null;
        SQLiteDatabase db = null;
        try {
            db = super.getWritableDatabase();
        } catch (SQLiteFullException e) {
            // The toast is posted to the main looper because this method may run on any thread and
            // toasts need the UI thread; the context was captured before the attempt.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.ko_disk_out_of_space_tips));
                    }
                }
            });
            e.printStackTrace();
        } catch (SQLiteDiskIOException e) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.ko_disk_out_of_space_tips));
                    }
                }
            });
            e.printStackTrace();
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        }
        return db;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Checks sqlite_master first, so running again on a database that already has the table
        // does not fail on CREATE TABLE. This happens when onDowngrade calls it after a failed
        // drop.
        Cursor c = null;
        try {
            String sql = "SELECT * FROM sqlite_master WHERE type = ? AND name = ?";
            String[] tableNames = new String[] {"table", MissionDao.TABLE_NAME};
            c = db.rawQuery(sql, tableNames);
            if (!c.moveToNext()) {
                db.execSQL(MissionDao.SQL_MISSION_TABLE);
            }
        } catch (Exception e) {
            LOG.w("createMissionTable.error" + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * No upgrade steps; with VERSION at 1 there is no older schema to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * Runs when the stored version is above VERSION: it drops all tables and rebuilds the schema
     * instead of refusing the downgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Cursor cur = null;
        try {
            try {
                // 查询当前数据库所有表
                cur = db.rawQuery("select 'drop table ' || name from sqlite_master where type = 'table' and name <> 'android_metadata'", new String[0]);
                // 删除所有表
                while (cur.moveToNext()) {
                    // Each row is a ready statement such as "drop table mission", built by SQL
                    // concatenation; android_metadata is skipped because Android keeps the
                    // database locale there.
                    db.execSQL(cur.getString(0));
                }
                cur.close();
            } catch (Exception e) {
                LOG.w("dropAllTables.error" + e.toString());
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            // Recreates the mission table whether or not the drops succeeded.
            onCreate(db);
        } catch (Exception e) {
            // Falls back to the platform's default downgrade, which throws, only where that method
            // exists (API 11 and up).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                super.onDowngrade(db, oldVersion, newVersion);
            }
        }
    }
}
