/*
 * Reads rows of the download table into DownloadTask objects and creates, alters and drops that
 * table. Each query goes through the shared helper's readable database, opens a cursor, closes it
 * in finally, and on any exception logs it and returns its default: null, an empty list or false.
 * The static schema methods take the database passed in by the helper's create, upgrade and
 * downgrade callbacks, so they work on that database rather than through the helper field.
 */
package cn.elreza.ko.download.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elreza.ko.download.task2.DownloadTask;
import cn.elreza.ko.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadDao extends BaseDao<DownloadTask> {
    public DownloadDao(DownloadDbHelper helper) {
        super(helper);
    }

    /**
     * Shared with DownloadStore, which logs its own SQL errors through it.
     */
    static final Logger logger = Logger.getLogger(DownloadDao.class);


    /**
     * Returns a task built from the first row whose url equals the argument, or null when url is
     * null, no row matches, or reading fails; a failure partway through still leaves task null
     * because it is only assigned after every column has been read.
     */
    public final DownloadTask findByUrl(String url) {
        DownloadTask task = null;
        if (url != null) {
            Cursor cursor = null;
            try {
                cursor = helper.getReadableDatabase().rawQuery("select * from download where url = ?", new String[]{url});
                // create table download(id integer primary key autoincrement,filename text,filepath text,url text, length long, finished long, status integer,fileLastModified long,
                // cid text,startTime long,time long,createTime long ,can3gDownload integer )
                if (cursor.moveToNext()) {
                    // Columns are looked up by name, so the mapping does not depend on column
                    // order, which matters because upgraded tables get can3gDownload appended at
                    // the end.
                    int idIndex = cursor.getColumnIndex("id");
                    int id = cursor.getInt(idIndex);
                    String fileName = cursor.getString(cursor.getColumnIndex("filename"));
                    String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
                    long fileLength = cursor.getLong(cursor.getColumnIndex("length"));
                    long finished = cursor.getLong(cursor.getColumnIndex("finished"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    long fileLastModified = cursor.getLong(cursor.getColumnIndex("fileLastModified"));
                    String md5 = cursor.getString(cursor.getColumnIndex("cid"));
                    long time = cursor.getLong(cursor.getColumnIndex("time"));
                    long startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
                    long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                    // Only a stored 1 maps to true; 0, including the default 0 given to rows by
                    // the upgrade path, maps to false.
                    boolean can3gDownload = cursor.getInt(cursor.getColumnIndex("can3gDownload")) == 1 ? true : false;
                    task = new DownloadTask(id, fileName, url, new File(filePath), fileLength, finished, status, fileLastModified, md5, startTime, time, createTime, can3gDownload);
                }
            } catch (Exception e) {
                logger.e(e.fillInStackTrace());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return task;
    }

    /**
     * Builds one task per row in the order the query returns them, with the same column mapping as
     * findByUrl; if an exception hits mid-scan, the tasks read so far are still returned.
     */
    public final List<DownloadTask> findAll() {
        Cursor cursor = null;
        List<DownloadTask> tasks = new ArrayList<>();
        try {
            cursor = helper.getReadableDatabase().rawQuery("select * from download", new String[]{});
            while (cursor.moveToNext()) {
                // create table download(id integer primary key autoincrement,filename text,filepath text,url text,
                // length long, finished long, status integer,fileLastModified long, cid text,startTime long,time long,createTime long,can3gDownload integer )
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String fileName = cursor.getString(cursor.getColumnIndex("filename"));
                String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                long fileLength = cursor.getLong(cursor.getColumnIndex("length"));
                long finished = cursor.getLong(cursor.getColumnIndex("finished"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                long fileLastModified = cursor.getLong(cursor.getColumnIndex("fileLastModified"));
                String md5 = cursor.getString(cursor.getColumnIndex("cid"));
                long time = cursor.getLong(cursor.getColumnIndex("time"));
                long startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
                long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                boolean can3gDownload = cursor.getInt(cursor.getColumnIndex("can3gDownload")) == 1 ? true : false;
                DownloadTask task = new DownloadTask(id, fileName, url, new File(filePath), fileLength, finished, status, fileLastModified, md5, startTime, time, createTime, can3gDownload);
                tasks.add(task);
            }
        } catch (Exception e) {
            logger.e(e.fillInStackTrace());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tasks;
    }

    /**
     * Reports whether at least one row has this url by trying to move to the first result rather
     * than counting rows.
     */
    public final boolean exists(String url) {
        boolean result = false;
        if (url != null) {
            Cursor cursor = null;
            try {
                cursor = helper.getReadableDatabase().rawQuery("select * from download where url = ?", new String[]{url});
                result = cursor.moveToNext();
            } catch (Exception e) {
                logger.e(e.fillInStackTrace());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Columns declared as long match no SQLite affinity keyword, so by SQLite's affinity rules
     * they get NUMERIC affinity and integer values are still stored as integers. If the table
     * already exists, execSQL throws and the error is only logged.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("create table download(");
        sql.append("id integer primary key autoincrement,");
        sql.append("filename text,");
        sql.append("filepath text,");
        sql.append("url text, ");
        sql.append("length long, ");
        sql.append("finished long, ");
        sql.append("status integer,");
        sql.append("fileLastModified long,");
        sql.append("cid text,");
        sql.append("startTime long,");
        sql.append("time long,");
        sql.append("createTime long ,");
        sql.append("can3gDownload integer ");
        sql.append(")");
        try {
            db.execSQL(sql.toString());
        } catch (Exception e) {
            logger.e(e.fillInStackTrace());
        }
    }

    public static void addCan3gColumn(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        // Existing rows get 0 in the new column, which findByUrl and findAll read as false.
        sql.append("alter table download add column can3gDownload integer ").append("default 0");
        try {
            db.execSQL(sql.toString());
        } catch (Exception e) {
            logger.e(e.fillInStackTrace());
        }
    }

    public static void dropTable(SQLiteDatabase db) {
        try {
            // Because of if exists, dropping a missing table is not an error.
            db.execSQL("drop table if exists download");
        } catch (Exception e) {
            logger.e(e.fillInStackTrace());
        }
    }
}
