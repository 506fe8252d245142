/*
 * Stores statistics Event records in the local SQLite table, and reads and deletes them again.
 * Each method opens the database through the shared DatabaseHelper, which counts a connection, and
 * calls helper.close() before returning, so the helper closes the real database only when no other
 * call holds it. insertEvent writes events and gives each its new eventid, query reads the oldest
 * rows by eventid, and delete removes rows by eventid. Each method is synchronized on this
 * manager.
 */
package com.ralsatro.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

class DBManager {
	private DatabaseHelper helper;

	public DBManager(Context context) {
		// Every manager shares the one helper instance.
		helper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 根据eventid来清除数据
	 * 
	 * @param list
	 * @return 删除条数与列表大小一致时返回true
	 */
	synchronized boolean delete(ArrayList<Event> list) {
		SQLiteDatabase db = helper.getWriteDB();

		int count = 0;
		if (list != null && list.size() > 0) {
			for (Event event : list) {
				count += db.delete(DatabaseHelper.TABLE_NAME, "eventid = ?",
						new String[] { String.valueOf(event.getEventId()) });
			}
		}
		if (count == list.size()) {
			RalsaTroLog.debug("clear data success");
			helper.close();
			return true;
		} else {
			RalsaTroLog.debug("clear data failed,count = " + count + ",size = "
					+ list.size());
			helper.close();
			return false;
		}
	}

	/**
	 * Counts rows by querying every column and reading the cursor's row count.
	 */
	synchronized int getCount() {
		SQLiteDatabase db = helper.getReadDB();
		Cursor cursor = db.query(DatabaseHelper.TABLE_NAME, null, null, null,
				null, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		helper.close();
		return count;
	}

	/**
	 * 插入事件记录到本地
	 * 
	 * @param list
	 * @return 插入成功并带有eventid的事件
	 */
	synchronized ArrayList<Event> insertEvent(ArrayList<Event> list) {
		ArrayList<Event> results = new ArrayList<Event>();
		SQLiteDatabase db = helper.getWriteDB();
		if (list == null || list.size() <= 0) {
			helper.close();
			return results;
		}

		for (Event event : list) {
			ContentValues values = new ContentValues();
			values.put("currevent", event.getCurrentEvent());
			values.put("isfirst", event.getIsFirst());
			values.put("eventtime", event.getEventTime());
			values.put("duration", event.getDuration());
			values.put("defineid", event.getDefineId());
			values.put("activityid", event.getPageid());
			values.put("sessionid", event.getSessionId());
			values.put("params", event.getParams());

			values.put("pagedur", event.getPagedur());
			values.put("prepageid", event.getPrepageid());
			values.put("moduleid", event.getModuleid());
			values.put("modulecnt", event.getModulecnt());

			// insert returns -1 on failure; such an event is skipped and left out of the results.
			long result = db.insert(DatabaseHelper.TABLE_NAME, null, values);
			if (result == -1) {
				continue;
			}

			// Reads back the largest eventid, which is the row just inserted because eventid
			// autoincrements, and stores it on the event.
			Cursor cursor = db
					.query(DatabaseHelper.TABLE_NAME,
							new String[] { "eventid" }, null, null, null,
							null, "eventid desc", "1");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int id = cursor.getInt(cursor.getColumnIndex("eventid"));
				event.setEventId(id);
				results.add(event);
			}
			cursor.close();
		}
		helper.close();
		return results;
	}

	/**
	 * 按eventid升序读取本地事件记录
	 * 
	 * @param size
	 *            最多几条记录
	 * @return
	 */
	synchronized ArrayList<Event> query(int size) {
		SQLiteDatabase db = helper.getReadDB();
		Cursor cursor = db.query(DatabaseHelper.TABLE_NAME, null, null, null,
				null, null, "eventid asc", String.valueOf(size));
		if (cursor != null) {
			ArrayList<Event> list = new ArrayList<Event>();
			while (cursor.moveToNext()) {
				Event event = new Event();
				event.setEventId(cursor
						.getInt(DatabaseHelper.INDEX_EVENTID));
				event.setCurrentEvent(cursor
						.getString(DatabaseHelper.INDEX_CURRENTEVENT));
				event.setIsFirst(cursor
						.getString(DatabaseHelper.INDEX_ISFIRST));
				event.setEventTime(cursor
						.getString(DatabaseHelper.INDEX_EVENTTIME));
				event.setDuration(cursor
						.getString(DatabaseHelper.INDEX_DURATION));
				event.setDefineId(cursor
						.getString(DatabaseHelper.INDEX_DEFINEID));
				event.setPageid(cursor
						.getString(DatabaseHelper.INDEX_PAGEID));
				event.setSessionId(cursor
						.getString(DatabaseHelper.INDEX_SESSIONID));
				event.setParams(cursor
						.getString(DatabaseHelper.INDEX_PARAMS));

				event.setPagedur(cursor.getString(DatabaseHelper.INDEX_PAGEDUR));
				event.setPrepageid(cursor.getString(DatabaseHelper.INDEX_PREPAGEID));
				event.setModuleid(cursor.getString(DatabaseHelper.INDEX_MODULEID));
				event.setModulecnt(cursor.getString(DatabaseHelper.INDEX_MODULECNT));

				list.add(event);
			}
			cursor.close();
			helper.close();
			return list;
		}
		helper.close();
		return null;
	}
}
