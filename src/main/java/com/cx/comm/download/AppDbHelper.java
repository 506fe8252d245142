/*
 * Runs SQL statements one at a time on a dedicated HandlerThread. addSql appends to mSqlList and
 * posts MSG_EXEC_SQL only while mExecSqlBoolean is false. The handler then drains the list in FIFO
 * order through execSql and clears the flag once the list is empty.
 */
package com.cx.comm.download;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.cx.pluginlib.helper.utils.VLog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppDbHelper {
    private SQLiteDatabase db;
    private HandlerThread mHandlerThread;
    private Handler mSubThreadHandler;

    private final int MSG_EXEC_SQL = 1;
    private static volatile AppDbHelper instance;
    private AtomicBoolean mExecSqlBoolean;
    private ArrayList<String> mSqlList;

    private AppDbHelper(SQLiteDatabase database){
        mHandlerThread = new HandlerThread(AppDbHelper.class.getSimpleName());
        mHandlerThread.start();
        mSubThreadHandler = new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                AppDbHelper.this.handleMessage(msg);
            }
        };


        db = database;
        mExecSqlBoolean = new AtomicBoolean(false);
        mSqlList = new ArrayList<String>();
    }
    /**
     * Double-checked lazy singleton: only the database passed on the first call is kept, and later
     * arguments are ignored.
     */
    public static AppDbHelper getInstance(SQLiteDatabase database){
        if (instance == null){
            /*synchronized，保证同一时间只有一个线程可以执行某个方法或某个代码块*/
            synchronized (AppDbHelper.class){
                if (instance == null){
                    /*保证每个线程看到的都是 instance 修改之后的值。*/
                    instance = new AppDbHelper(database);
                }
            }
        }
        return instance;
    }

    private void handleMessage(Message msg){
        switch (msg.what){
            case MSG_EXEC_SQL:
                execSql();
                break;
            default:
                break;
        }
    }

    public void addSql(String sql){
        synchronized (mSqlList) {
        // Skips null or empty statements, and skips a statement equal to the one still at the tail
        // of the queue. Adding A then A queues A once, while A, B, A queues all three.
        if (!TextUtils.isEmpty(sql) && !sql.equals(mSqlList.size()==0 ? "" : mSqlList.get(mSqlList.size()-1))) {
            mSqlList.add(sql);
            // The flag is set here and cleared in execSql under the same list lock. An added
            // statement is therefore either seen by the running drain or triggers a new message.
            if (!mExecSqlBoolean.get()){//false, then we set it true to prevent from sending msg if msg is already in the queue
                mExecSqlBoolean.set(true);
                mSubThreadHandler.sendEmptyMessage(MSG_EXEC_SQL);//if there are too many msgs in the queue, then it'll take a while and mSqlList will accumulate
            }
        }
        }
    }

    private void execSql() {
        while (mSqlList.size() != 0){
            String sql;
            synchronized (mSqlList) {
                sql = mSqlList.remove(0);
            }
            // With a null database, statements are removed and dropped. A failing statement is
            // logged and the drain moves on to the next one.
            if (db != null){
                try {
                    db.execSQL(sql);
                    VLog.i("aba", "exec sql--->"+sql);
                }catch (Exception e){
                    VLog.i("aba", "exec sql--->"+sql);
                    e.printStackTrace();
                }
            }
            synchronized (mSqlList) {
                if (mSqlList.size() == 0){
                    mExecSqlBoolean.set(false);
                    break;
                }
            }
        }
    }
}
