/*
 * Creates and maintains the local SQLite user table through SQLiteOpenHelper. onCreate builds the
 * table only if sqlite_master lacks it, and onUpgrade leaves existing data untouched. onDowngrade
 * drops every table and rebuilds the schema by calling onCreate.
 */
package cn.elreza.ko.bnet.user;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import cn.elreza.ko.log.Logger;

public class UserDatabaseHelper extends SQLiteOpenHelper {

    private static final Logger LOG = Logger.getLogger(UserDatabaseHelper.class);

    public UserDatabaseHelper(Context context, String dbName, int version) {
        super(context, dbName, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Checking sqlite_master first means onCreate does not fail on CREATE TABLE when the
            // table already exists, including when onDowngrade calls it again.
            Cursor c = db.rawQuery("SELECT * FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table",
                    "user"});
            boolean exists = c.moveToNext();
            c.close();
            //如果table不存在，表示需要建立数据库
            if (!exists) {
                StringBuilder sb = new StringBuilder();
                // @formatter:off
                sb.append("CREATE TABLE user (  ")
                        .append("    userId INTEGER unique NOT NULL DEFAULT 0,  ")
                        .append("    sex VARCHAR(1) NOT NULL DEFAULT '1',  ")
                        .append("    isMe INTEGER NOT NULL DEFAULT 0,  ")
                        .append("    nickName VARCHAR(50) NOT NULL DEFAULT '',  ")
                        .append("    avatar VARCHAR(255) NOT NULL DEFAULT '',  ")
                        .append("    lastLoginTime VARCHAR(19) NOT NULL DEFAULT ''")
                        .append(")  ");
                db.execSQL(sb.toString());
                // @formatter:on
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so a failed create leaves the database without the
            // table rather than aborting the open.
            LOG.w("createGameTable.error" + e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            Cursor cursor = null;
            try {
                // The query builds one statement per table, for example a table named user yields
                // drop table user; android_metadata is kept because Android manages it.
                cursor = db.rawQuery("select 'drop table ' || name from sqlite_master where type = 'table' " +
                        "and name <> 'android_metadata'", new String[]{});
                while (cursor.moveToNext()) {
                    db.execSQL(cursor.getString(0));
                }
                cursor.close();
            } catch (Exception e) {
                LOG.w("dropAllTables.error" + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            //重建表
            onCreate(db);
        } catch (Exception e) {
            //可能不会触发.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Falls back to the framework default, which throws on a downgrade, only when
                // dropping or rebuilding itself threw.
                super.onDowngrade(db, oldVersion, newVersion);
            }
        }
    }
}
