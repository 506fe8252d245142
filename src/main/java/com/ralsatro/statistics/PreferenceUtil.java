/*
 * Keeps small SDK state in three private SharedPreferences files: the first-launch flag, the last
 * stop event together with the login time, and the last page-end event. LPAgent writes the stop
 * and page events on pause and on page end, then reads them back on resume to decide whether a
 * session has ended. The getters rebuild Event objects and return null when no event time is
 * stored, which is how callers tell an empty cache. Each write uses commit, so it is applied
 * synchronously.
 */
package com.ralsatro.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

class PreferenceUtil {

	private static String PREF_NAME = "lp_statistics";
	private static String PREF_CACHE_NAME = "lp_statistics_cache";
	private static String PREF_PAGE_CACHE = "lp_statistics_page";

	/**
	 * Removes only the three stop-event keys, leaving login_time in the same file so a later
	 * logout still finds it.
	 */
	static void clearStopEventCache(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_CACHE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edtior = sp.edit();
		edtior.remove("sessionId").remove("duration").remove("eventTime");
		edtior.commit();
	}

	/**
	 * Clears the whole page file, since it holds nothing else.
	 */
	static void clearPageEventCache(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_PAGE_CACHE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edtior = sp.edit();
		edtior.clear();
		edtior.commit();
	}

	static Event getCacheEvent(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_CACHE_NAME,
				Context.MODE_PRIVATE);
		Event en = new Event();
		en.setCurrentEvent("stop");
		en.setDefineId("");
		en.setDuration(sp.getString("duration", ""));
		en.setEventTime(sp.getString("eventTime", ""));
		en.setIsFirst("");
		en.setSessionId(sp.getString("sessionId", ""));
		// A missing eventTime means no stop has been cached since the last clear.
		return TextUtils.isEmpty(en.getEventTime()) ? null : en;
	}

	static Event getPageEvent(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_PAGE_CACHE,
				Context.MODE_PRIVATE);
		Event en = new Event();
		en.setCurrentEvent("page");
		en.setEventTime(sp.getString("eventTime", ""));
		en.setSessionId(sp.getString("sessionId", ""));
		en.setPageid(sp.getString("pageid", ""));
		en.setPrepageid(sp.getString("prepageid", ""));
		en.setPagedur(sp.getString("pagedur", ""));

		return TextUtils.isEmpty(en.getEventTime()) ? null : en;
	}

	static int isFirst(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// The default of 1 marks a first launch until setFirst stores 0.
		return sp.getInt("isFirst", 1);
	}

	static void setCacheEvent(Context context, Event en) {
		SharedPreferences sp = context.getSharedPreferences(PREF_CACHE_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putString("sessionId", en.getSessionId())
				.putString("duration", en.getDuration())
				.putString("eventTime", en.getEventTime()).commit();
	}

	static void setPageEvent(Context context, Event en) {
		SharedPreferences sp = context.getSharedPreferences(PREF_PAGE_CACHE,
				Context.MODE_PRIVATE);
		sp.edit().putString("sessionId", en.getSessionId())
				.putString("eventTime", en.getEventTime())
				.putString("pageid", en.getPageid())
				.putString("prepageid", en.getPrepageid())
				.putString("pagedur", en.getPagedur()).commit();
	}

	static void setFirst(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edtior = sp.edit();
		edtior.putInt("isFirst", 0);
		edtior.commit();
	}

	static String getLoginTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_CACHE_NAME,
				Context.MODE_PRIVATE);
		long cur = Long.valueOf(Utils.getTime());
		// Example: a stored login time of 1000 and a current time of 1060 give "60"; with nothing
		// stored the previous time is 0.
		long pre = Long.valueOf(sp.getString("login_time", "0"));
		return String.valueOf(cur - pre);
	}

	static void setLoginTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_CACHE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edtior = sp.edit();
		edtior.putString("login_time", Utils.getTime());
		edtior.commit();
	}
}
