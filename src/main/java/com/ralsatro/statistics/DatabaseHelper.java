/*
 * Opens the statistics.db SQLite database that holds the event table, through one process-wide
 * helper that counts how many callers have it open. getReadDB and getWriteDB each raise the count
 * and close lowers it, closing the database only when the count is back to 0, so each open must be
 * paired with one close. The INDEX_ constants are column positions in the order onCreate defines
 * the columns.
 */
package com.ralsatro.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper helper = null;
	private final static String DB_NAME = "statistics.db";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on databases created with an older
	 * number.
	 */
	private final static int version = 4;

	protected final static String TABLE_NAME = "event";

	/**
	 * These positions follow the column order in onCreate, and onUpgrade appends added columns in
	 * the same order.
	 */
	protected final static int INDEX_EVENTID = 0;
	protected final static int INDEX_CURRENTEVENT = 1;
	protected final static int INDEX_ISFIRST = 2;
	protected final static int INDEX_EVENTTIME = 3;
	protected final static int INDEX_DURATION = 4;
	protected final static int INDEX_DEFINEID = 5;
	protected final static int INDEX_PAGEID = 6;
	protected final static int INDEX_SESSIONID = 7;
	protected final static int INDEX_PARAMS = 8;
	protected final static int INDEX_PAGEDUR = 9;  //UI的持续时长
	protected final static int INDEX_PREPAGEID = 10; // 上一个UI（activity）的id
	protected final static int INDEX_MODULEID = 11;  //模块的id
	protected final static int INDEX_MODULECNT = 12; //模块的唯一id
	
	
	
	/**
	 * Static and shared by all callers; only the synchronized methods of the single instance
	 * change it.
	 */
	private static int openConnections = 0;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	protected synchronized static DatabaseHelper getInstance(Context context) {
		if (helper == null) {
			// The application context is stored instead of the caller's context, so an Activity
			// passed in is not retained.
			helper = new DatabaseHelper(context.getApplicationContext());
		}
		return helper;
	}

	@Override
	public synchronized void close() {
		openConnections--;
		if (openConnections == 0) {
			// 如果没有要操作数据库的动作，才关闭
			super.close();
		}
	}

	public synchronized SQLiteDatabase getReadDB() {
		openConnections++;
		return super.getReadableDatabase();
	}

	public synchronized SQLiteDatabase getWriteDB() {
		openConnections++;
		return super.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		// if not exists lets onUpgrade call this again on an existing table without failing.
		builder.append("create table if not exists ").append(TABLE_NAME);
		builder.append(" (");
		builder.append("eventid integer primary key autoincrement ");
		builder.append(",currevent varchar(20)");
		builder.append(",isfirst varchar(20)");
		builder.append(",eventtime varchar(20)");
		builder.append(",duration varchar(20)");
		builder.append(",defineid varchar(64)");
		builder.append(",activityid varchar(40)");
		builder.append(",sessionid varchar(64)");
		builder.append(",params varchar(100)");
		
		
		builder.append(",pagedur varchar(20)");
		builder.append(",prepageid varchar(40)");
		
		builder.append(",moduleid varchar(20)");
		builder.append(",modulecnt varchar(100)");
		
		builder.append(")");
		db.execSQL(builder.toString());
	}

	/**
	 * The empty override means opening with a lower version number changes nothing, instead of the
	 * default failure.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		
	// Each case adds the columns that the old version lacks, and then onCreate runs. For example,
	// from version 2 it adds pagedur, prepageid, moduleid and modulecnt.
	switch (oldVersion) {
		case 1:
			//新增字段都为null
			db.execSQL("alter table event add column params varchar");
			
			db.execSQL("alter table event add column pagedur varchar");
			db.execSQL("alter table event add column prepageid varchar");
			db.execSQL("alter table event add column moduleid varchar");
			db.execSQL("alter table event add column modulecnt varchar");
	
			break;
		case 2:
			db.execSQL("alter table event add column pagedur varchar");
			db.execSQL("alter table event add column prepageid varchar");
			db.execSQL("alter table event add column moduleid varchar");
			db.execSQL("alter table event add column modulecnt varchar");
			
			break;
			
			case 3:
			db.execSQL("alter table event add column moduleid varchar");
			db.execSQL("alter table event add column modulecnt varchar");
			
			break;
			
		default:
			break;
		}
		onCreate(db);

	}

}
