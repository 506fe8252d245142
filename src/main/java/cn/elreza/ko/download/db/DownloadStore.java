/*
 * Single process-wide entry point for writing download rows. Inserts, updates and deletes run
 * synchronized on the one instance and go through the DAO's helper's writable database, while
 * lookups are forwarded to the DAO. Each write logs and swallows its exceptions, so callers get no
 * signal of failure. The helper and downloadDao fields are public and are not set by the
 * constructor; downloadDao must be assigned before any method is called.
 */
package cn.elreza.ko.download.db;

import android.database.sqlite.SQLiteDatabase;

import cn.elreza.ko.download.task2.DownloadTask;
import cn.elreza.ko.download.task.DownloadEvent;

public final class DownloadStore {

    /**
     * 单例
     */
    private static DownloadStore instance = new DownloadStore();

    public DownloadDbHelper helper;
    public DownloadDao downloadDao;

    public static DownloadStore getInstance() {
        return instance;
    }

    private DownloadStore() {
    }

    /**
     * Appends a row without calling exists, so two inserts for one url leave two rows, and
     * findByUrl then returns whichever row the query yields first.
     */
    public final synchronized void insert(DownloadTask task) {
        try {
            StringBuilder buffer = new StringBuilder();
            buffer.append("insert into download");
            buffer.append("(");
            buffer.append("filename");
            buffer.append(",");
            buffer.append("filepath");
            buffer.append(",");
            buffer.append("url");
            buffer.append(",");
            buffer.append("length");
            buffer.append(",");
            buffer.append("finished");
            buffer.append(",");
            buffer.append("status");
            buffer.append(",");
            buffer.append("fileLastModified");
            buffer.append(",");
            buffer.append("cid");
            buffer.append(",");
            buffer.append("startTime");
            buffer.append(",");
            buffer.append("time");
            buffer.append(",");
            buffer.append("createTime");
            buffer.append(",");
            buffer.append("can3gDownload");
            buffer.append(")");
            buffer.append(" values ");
            buffer.append("(");
            // filename, filepath, url, length, finished, status, fileLastModified,
            // cid, startTime, time, createTime, can3gDownload
            for (int i = 0; i < 11; i++) {
                buffer.append("?,");
            }
            buffer.append("?");
            buffer.append(")");
            downloadDao.helper.getWritableDatabase().execSQL(buffer.toString(),
                    new Object[]{task.url, task.file.getAbsolutePath(), task.fileName, task.getRecord().totalSize,
                            task.getRecord().downloadedSize, task.getRecord().status, task.size, task.md5,
                            task.offset, task.startPos, task.timestamp, task.resumable ? 1 : 0});
        } catch (Exception e) {
            DownloadDao.logger.e(e.fillInStackTrace());
        }
    }

    /**
     * A null url is ignored; otherwise every row with that url is removed.
     */
    public final synchronized void deleteByUrl(String url) {
        if (url != null) {
            try {
                downloadDao.helper.getWritableDatabase().execSQL("delete from download where url = ?", new Object[]{url});
            } catch (Exception e) {
                DownloadDao.logger.e(e.fillInStackTrace());
            }
        }
    }

    /**
     * Unlike the writes, this is not synchronized; it reads through the DAO's readable database.
     */
    public final DownloadTask findByUrl(String url) {
        return downloadDao.findByUrl(url);
    }

    /**
     * Rewrites the progress fields of rows whose url column equals task.fileName, which is the
     * value insert put into that column; filename, filepath and cid keep their inserted values.
     * When task.fileName is null, nothing is written.
     */
    public final synchronized void update(DownloadTask task) {
        try {
            SQLiteDatabase db = downloadDao.helper.getWritableDatabase();
            DownloadEvent state = task.getRecord();
            String url = task.fileName;
            if (url != null) {
                long finished = state.downloadedSize;
                int status = state.status;
                long fileLastModified = task.size;
                long time = task.startPos;
                long startTime = task.offset;
                long length = state.totalSize;
                int can3gDownload = task.resumable ? 1 : 0;
                db.execSQL("update download set length = ?, finished = ?, status = ?, fileLastModified = ?, startTime = ?, time= ? , can3gDownload=? where url = ?"
                        , new Object[]{length, finished, status, fileLastModified, startTime, time, can3gDownload, url});
            }
        } catch (Exception e) {
            DownloadDao.logger.e(e.fillInStackTrace());
        }
    }

}
