/*
 * Records analytics events (custom, login, logout, module, page, pay, session start and stop) by
 * writing each one to the database through saveCurrentEvent. Depending on LP_COLLECT_TYPE, the
 * stored list then either goes straight to the worker thread for upload or waits for a periodic
 * timer that uploads cached rows in batches. Session and page state live in static fields that
 * every method shares. onResume opens a session when none exists, or when the stop event cached by
 * onPause is more than SESSION_TIMEOUT seconds old; in that case it first emits the cached page
 * and stop events. launchApp should run first so that context and the collect policy are set, and
 * onPageStart must precede onPageEnd with the same id.
 */
package com.ralsatro.statistics;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LPAgent {
	/**
	 * Read at send time by PostDataManager.post, so an upload carries the value current when it is
	 * sent, not when the event was recorded.
	 */
	public static String USER_ID = "";
	/**
	 * Gates the warn and error output in RalsaTroLog.
	 */
	public static boolean DEBUG = false;
	protected static String SESSION_ID;
	protected static String CHANNEL_ID;
	/**
	 * Idle seconds allowed between the stop event cached by onPause and the next onResume before a
	 * new session is started.
	 */
	protected static int SESSION_TIMEOUT = 30;
	/**
	 * Holds 1 until PreferenceUtil.setFirst has stored 0; it is read at each session start and
	 * sent as the start event's isfirst value.
	 */
	protected static int isFirst;
	/**
	 * Last non-null context passed in; methods that receive null fall back to it, and
	 * WorkThread.run sets it back to null when the looper ends.
	 */
	static Context context;
	private static final int DEFAULT_COUNT = 50;
	/**
	 * 0 uploads each event at once and 1 stores events for the timer; any other value only stores
	 * them. Replaced by loadConfig.
	 */
	private static int LP_COLLECT_TYPE = 0;
	/**
	 * Timer period in minutes; startTimer multiplies it by 60 * 1000 to get milliseconds.
	 */
	private static int LP_COLLECT_CYCLE = 1;
	// 是否定时器已开启
	private static boolean TIMER_STARTED = false;
	private static Timer timer = null;

	/**
	 * Obtained when the class loads, so the handler thread starts as soon as LPAgent is first
	 * used.
	 */
	private static WorkThread workThread = WorkThread.getInstance();
	/**
	 * Epoch seconds at which the current session id was generated; onPause measures the session
	 * duration from it.
	 */
	protected static long SESSION_START;
	public static String SDK_VERSION = "2.2.0";
	public static String SDK_VERSION_CODE = "220";

	private LPAgent() {
	}

	/**
	 * 结束应用，同时停止定时器
	 */
	public static void exit() {
		if (timer != null) {
			RalsaTroLog.debug("stop timer");
			timer.cancel();
			TIMER_STARTED = false;
		}
		// Later calls through this same reference still work: postEvents and postNativeEvents see
		// the cleared static thread and build a new one through getInstance.
		workThread.quit();
	}

	/**
	 * 产生SESSION_ID采用 appid time和uuid生成唯一的id
	 * 
	 * @param context
	 * @return
	 */
	private static String generateSeesion(Context context) {
		// The id hashes the app id, the current time and the device uuid, so sessions generated at
		// different times get different ids. Without an app id the id is empty, and the next
		// onResume will try again.
		DeviceManager dm = new DeviceManager(context);
		String appid = dm.getAppID();
		String time;
		String sid = "";
		if (appid != null) {
			time = Utils.getTime();
			sid = Utils.md5(appid + time + dm.getDeviceUuid());
		} else {
			RalsaTroLog.error("app id is not available");
		}
		// Set even when the id is empty, so onPause still has a start time to measure from.
		SESSION_START = System.currentTimeMillis() / 1000;
		return sid;
	}

	/**
	 * 获取设备的UuiD
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceUUID(Context context) {
		DeviceManager dm = new DeviceManager(context);
		return dm.getDeviceUuid();
	}

	/**
	 * 激活应用，放置在应用启动页
	 * 
	 * @param context
	 * @param sdkCode
	 * @param sdkVer
	 */
	public static void launchApp(Context context,String sdkCode,String sdkVer) {
		if (context == null) {
			RalsaTroLog.error("launchApp:context is null");
			return;
		}
		LPAgent.context = context;
		SDK_VERSION = sdkVer;
		SDK_VERSION_CODE = sdkCode;
		// Until this runs, the defaults apply: type 0 (send immediately) and a cycle of 1 minute.
		loadConfig(context);
	}

	/**
	 * 加载统计策略
	 * 
	 * @param context
	 */
	static void loadConfig(Context context) {
		DeviceManager dm = new DeviceManager(context);
		LP_COLLECT_CYCLE = dm.getCollectCircle();
		LP_COLLECT_TYPE = dm.getCollectType();
	}

	/**
	 * 自定义事件
	 * 
	 * @param context
	 * @param defineId
	 */
	public static void onEvent(Context context, String defineId) {
		if (context == null) {
			context = LPAgent.context;
		}
		LPAgent.context = context;
		Event en = new Event();
		en.setCurrentEvent("define");
		en.setDefineId(defineId);
		en.setEventTime(Utils.getTime());
		en.setIsFirst("");
		en.setDuration("");
		en.setSessionId(SESSION_ID);

		// The event is stored before any upload is tried, so it survives a failed send. The
		// returned list is what postEvents sends and what postCurrentEvent deletes on success.
		ArrayList<Event> list = saveCurrentEvent(context, en);

		if (LP_COLLECT_TYPE == 1) {
			startTimer();
		} else if (LP_COLLECT_TYPE == 0) {
			workThread.postEvents(list);
		}
	}

	/**
	 * 自定义事件
	 * 
	 * @param context
	 * @param defineId
	 * @param map
	 */
	public static void onEvent(Context context, String defineId,
			Map<String, String> map) {
		if (context == null) {
			context = LPAgent.context;
		}
		LPAgent.context = context;
		Event en = new Event();
		en.setCurrentEvent("define");
		en.setDefineId(defineId);
		en.setEventTime(Utils.getTime());
		en.setIsFirst("");
		en.setDuration("");
		en.setSessionId(SESSION_ID);

		// Each map entry becomes a string property of one JSON object, stored as text in params; a
		// null or empty map leaves params unset.
		if (map != null && map.size() > 0) {
			JSONObject obj = new JSONObject();
			for (String key : map.keySet()) {
				String value = map.get(key);
				try {
					obj.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			en.setParams(obj.toString());
		}
		ArrayList<Event> list = saveCurrentEvent(context, en);

		if (LP_COLLECT_TYPE == 1) {
			startTimer();
		} else if (LP_COLLECT_TYPE == 0) {
			workThread.postEvents(list);
		}
	}

	/**
	 * 登录事件
	 * 
	 * @param context
	 */
	public static void onLogin(Context context) {
		if (context == null) {
			context = LPAgent.context;
		}
		LPAgent.context = context;
		// The time stored here lets onLogout compute its duration as the current time minus this
		// value.
		PreferenceUtil.setLoginTime(context);
		Event en = new Event();
		en.setCurrentEvent("login");
		en.setEventTime(Utils.getTime());
		en.setIsFirst("");
		en.setDuration("");
		en.setSessionId(SESSION_ID);

		ArrayList<Event> list = saveCurrentEvent(context, en);

		if (LP_COLLECT_TYPE == 1) {
			startTimer();
		} else if (LP_COLLECT_TYPE == 0) {
			workThread.postEvents(list);
		}
	}

	/**
	 * 登出事件
	 * 
	 * @param context
	 */
	public static void onLogout(Context context) {
		if (context == null) {
			context = LPAgent.context;
		}
		LPAgent.context = context;
		Event en = new Event();
		en.setCurrentEvent("logout");
		en.setEventTime(Utils.getTime());
		en.setIsFirst("");
		// If no login was ever stored, the stored time defaults to "0", so the duration equals the
		// current time value.
		en.setDuration(PreferenceUtil.getLoginTime(context));
		en.setSessionId(SESSION_ID);

		ArrayList<Event> list = saveCurrentEvent(context, en);

		if (LP_COLLECT_TYPE == 1) {
			startTimer();
		} else if (LP_COLLECT_TYPE == 0) {
			workThread.postEvents(list);
		}
	}

	/**
	 * 模块事件
	 * 
	 * @param context
	 * @param moduleId
	 * @param moduleCount
	 */
	public static void onMoudleEvent(Context context, String moduleId,
			String moduleCount) {
		if (context == null) {
			context = LPAgent.context;
		}
		LPAgent.context = context;
		Event en = new Event();
		en.setCurrentEvent("module");
		en.setEventTime(Utils.getTime());
		en.setIsFirst("");
		en.setDuration("");
		en.setSessionId(SESSION_ID);
		en.setModuleid(moduleId);
		en.setModulecnt(moduleCount);

		ArrayList<Event> list = saveCurrentEvent(context, en);

		if (LP_COLLECT_TYPE == 1) {
			startTimer();
		} else if (LP_COLLECT_TYPE == 0) {
			workThread.postEvents(list);
		}
	}

	private static String PAGE_ID = "";
	private static String PRE_PAGE_ID = "";
	private static long PAGE_DURING = 0;
	private static long PAGE_START_TIME = 0;

	/**
	 * 页面结束时期
	 * 
	 * @param pageId
	 */
	public static void onPageEnd(String pageId) {
		// An end without a matching start discards all page state and records nothing.
		if (!PAGE_ID.equals(pageId)) {
			RalsaTroLog.error("The start pageid is not same as end pageid.");
			// 如果结束界面与开始界面不相同，则置所有状态值为初始值
			PAGE_ID = "";
			PRE_PAGE_ID = "";
			PAGE_DURING = 0;
			PAGE_START_TIME = 0;
			return;
		}
		long current = System.currentTimeMillis();
		// Rounds up to whole seconds; for example, 1500 ms gives 2 and 0 ms gives 0.
		PAGE_DURING = (long) Math.ceil((current - PAGE_START_TIME) / 1000.0);

		// A negative duration, which can only come from the clock moving backwards, skips the page
		// event but still caches the placeholder below.
		if (PAGE_DURING >= 0) {
			Event en = new Event();
			en.setCurrentEvent("page");
			en.setSessionId(SESSION_ID);

			en.setEventTime(Utils.getTime());
			en.setPageid(PAGE_ID);
			en.setPagedur(String.valueOf(PAGE_DURING));
			en.setPrepageid(PRE_PAGE_ID);

			ArrayList<Event> list = saveCurrentEvent(context, en);

			if (LP_COLLECT_TYPE == 1) {
				startTimer();
			} else if (LP_COLLECT_TYPE == 0) {
				workThread.postEvents(list);
			}
		}

		// Placeholder page event (pageid "0", prepageid set to the page just ended), kept in
		// preferences. onResume uploads it only if the session times out and the session id
		// matches the cached stop event. getPageEvent supplies the "page" type when it reads the
		// event back.
		Event en = new Event();
		en.setSessionId(SESSION_ID);
		en.setEventTime(Utils.getTime());
		en.setPageid("0");
		en.setPrepageid(PAGE_ID);
		en.setPagedur("0");

		// Uses the static context, since onPageEnd takes none.
		PreferenceUtil.setPageEvent(context, en);
	}

	/**
	 * 页面开始时机
	 * 
	 * @param pageId
	 */
	public static void onPageStart(String pageId) {
		// 记录上个页面
		PRE_PAGE_ID = PAGE_ID;
		PAGE_ID = pageId;
		PAGE_START_TIME = System.currentTimeMillis();
	}

	/**
	 * 页面onPause事件，用于判定session是否结束
	 * 
	 * @param context
	 */
	public static void onPause(Context context) {
		if (context == null) {
			context = LPAgent.context;
		}
		LPAgent.context = context;
		// With no open session there is nothing to close, so no stop event is cached.
		if (TextUtils.isEmpty(SESSION_ID) || SESSION_START == 0) {
			return;
		}
		// Example: SESSION_START 1000 and end 1045 give a duration of 45. Each pause overwrites
		// the cache, so only the latest pause survives; the stop event reaches the database only
		// when onResume finds the timeout exceeded.
		long end = System.currentTimeMillis() / 1000;
		long duration = end - SESSION_START;
		if (duration < 0) {
			return;
		}
		Event en = new Event();
		en.setCurrentEvent("stop");
		en.setDefineId("");
		en.setEventTime(String.valueOf(end));
		en.setIsFirst("");
		en.setDuration(String.valueOf(duration));
		en.setSessionId(SESSION_ID);
		PreferenceUtil.setCacheEvent(context, en);
	}

	/**
	 * 支付事件
	 * 
	 * @param context
	 */
	public static void onPay(Context context) {
		if (context == null) {
			context = LPAgent.context;
		}
		LPAgent.context = context;
		Event en = new Event();
		en.setCurrentEvent("pay");
		en.setEventTime(Utils.getTime());
		en.setIsFirst("");
		en.setDuration("");
		en.setSessionId(SESSION_ID);

		ArrayList<Event> list = saveCurrentEvent(context, en);

		if (LP_COLLECT_TYPE == 1) {
			startTimer();
		} else if (LP_COLLECT_TYPE == 0) {
			workThread.postEvents(list);
		}
	}

	/**
	 * 页面onResume事件，判断间隔时间是否大于session timeout，若大于则视为新的session
	 * 
	 * @param context
	 */
	public static void onResume(Context context) {
		if (context == null) {
			context = LPAgent.context;
		}
		LPAgent.context = context;
		Event oEn = PreferenceUtil.getCacheEvent(context);
		if (oEn != null) {
			// eventTime was written by onPause as epoch seconds, so it parses as a long.
			long old = Long.parseLong(oEn.getEventTime());
			long idleSeconds = System.currentTimeMillis() / 1000 - old;
			// Example: cached time 1000 and timeout 30. At 1031 the idle time is 31 > 30, so a new
			// session starts; at 1030 the current session continues.
			if (idleSeconds > SESSION_TIMEOUT) {
				PAGE_ID = "";
				PRE_PAGE_ID = "";
				PAGE_DURING = 0;
				PAGE_START_TIME = 0;
				Event pageEn = PreferenceUtil.getPageEvent(context);
				// The cached page event is only sent if it belongs to the same session as the stop
				// event; otherwise it stays cached.
				if (pageEn != null && oEn.getSessionId().equals(pageEn.getSessionId())) {
					// The closing page and stop events are posted immediately, whatever
					// LP_COLLECT_TYPE is.
					ArrayList<Event> listP = saveCurrentEvent(context, pageEn);
					workThread.postEvents(listP);
					PreferenceUtil.clearPageEventCache(context);
				}
				ArrayList<Event> listStop = saveCurrentEvent(context, oEn);
				workThread.postEvents(listStop);
				PreferenceUtil.clearStopEventCache(context);
				isFirst = PreferenceUtil.isFirst(context);
				if (isFirst == 1) {
					PreferenceUtil.setFirst(context);
				}
				SESSION_ID = generateSeesion(context);
				Event en = new Event();
				en.setCurrentEvent("start");
				en.setIsFirst(String.valueOf(isFirst));
				en.setEventTime(Utils.getTime());
				en.setDuration("");
				en.setDefineId("");
				en.setSessionId(SESSION_ID);
				ArrayList<Event> list = saveCurrentEvent(context, en);

				if (LP_COLLECT_TYPE == 1) {
					startTimer();
				} else if (LP_COLLECT_TYPE == 0) {
					workThread.postEvents(list);
				}

				// Also flushes any rows still waiting in the database from earlier failed or
				// timer-mode sends.
				workThread.postNativeEvents();
			}
		}
		// Covers the first resume in a process and any earlier generation that produced an empty
		// id. After the timeout branch has set a non-empty id, this block is skipped.
		if (TextUtils.isEmpty(SESSION_ID)) {
			SESSION_ID = generateSeesion(context);
			isFirst = PreferenceUtil.isFirst(context);

			if (isFirst == 1) {
				PreferenceUtil.setFirst(context);
			}
			Event en = new Event();
			en.setCurrentEvent("start");
			en.setIsFirst(String.valueOf(isFirst));
			en.setEventTime(Utils.getTime());
			en.setDuration("");
			en.setDefineId("");
			en.setSessionId(SESSION_ID);
			ArrayList<Event> list = saveCurrentEvent(context, en);
			if (LP_COLLECT_TYPE == 1) {
				startTimer();
			} else if (LP_COLLECT_TYPE == 0) {
				workThread.postEvents(list);
			}
			workThread.postNativeEvents();
		}
	}

	/**
	 * 发送当前缓存数据
	 * 
	 * @param mContext
	 * @param list
	 */
	static void postCurrentEvent(Context mContext, ArrayList<Event> list) {

		// Runs on the worker thread. When offline it returns at once and the rows stay in the
		// database for a later postNativeData.
		if (!Utils.hasInternet(mContext))
			return;

		DBManager dbManager = new DBManager(mContext);
		PostDataManager pdm = new PostDataManager(mContext);
		// Rows are deleted only after a successful post, so a failed send leaves them for the
		// timer or the next session start.
		if (pdm.post(list)) {
			RalsaTroLog.debug("post data success");
            dbManager.delete(list);
		} else {
			RalsaTroLog.debug("post data failed");
		}
	}

	/**
	 * 发送缓存数据
	 * 
	 * @param mContext
	 * @return
	 */
	static boolean postNativeData(Context mContext) {
		// Returns true when offline or when all batches were sent, and false on an empty database
		// or on the first failed batch.
		if (!Utils.hasInternet(mContext))
			return true;

		DBManager dbManager = new DBManager(mContext);
		PostDataManager pdm = new PostDataManager(mContext);
		
		// 缓存数据不超过DEFAULT_COUNT时一次发送，超过则分批发送
		int count = dbManager.getCount();
		// Example: 30 cached rows are queried and posted in one request.
		if (count > 0 && count <= DEFAULT_COUNT) {
			ArrayList<Event> list = dbManager.query(count);
			if (pdm.post(list)) {
				RalsaTroLog.debug("post data success");
                dbManager.delete(list);
			} else {
				RalsaTroLog.debug("post data failed");
			}
		} else if (count > DEFAULT_COUNT) {
			// Example: 120 rows give s = 2 + 1 = 3 rounds of up to 50. With 100 rows there are
			// also 3 rounds; a round whose query returns nothing is skipped, and the loop stops at
			// the first failed post.
			int s = count / DEFAULT_COUNT;
			if (s == 0) {
				s = count / DEFAULT_COUNT;
			} else {
				s = count / DEFAULT_COUNT + 1;
			}
			for (int i = 0; i < s; i++) {
				ArrayList<Event> list = dbManager.query(DEFAULT_COUNT);
				if (list != null && list.size() > 0) {
					if (pdm.post(list)) {
						RalsaTroLog.debug("post data success");
						dbManager.delete(list);
					} else {
						RalsaTroLog.debug("post data failed");
						return false;
					}
				}
			}
		} else {
			// 没有缓存数据，停止定时器
			if (timer != null) {
				RalsaTroLog.debug("stop timer");
				timer.cancel();
				TIMER_STARTED = false;
			}
			return false;
		}
		return true;
	}

	/**
	 * 保存当前事件到数据库
	 * 
	 * @param context
	 * @param en
	 */
	static ArrayList<Event> saveCurrentEvent(Context context, Event en) {
		DBManager dbManager = new DBManager(context);
		ArrayList<Event> list = new ArrayList<Event>();
		list.add(en);
		return dbManager.insertEvent(list);
	}

	/**
	 * 启动定时器，将缓存数据定时上报
	 */
	static void startTimer() {
		// The guard keeps repeated events from creating more than one timer; it is cleared by exit
		// and by postNativeData when the database is empty.
		if (!TIMER_STARTED) {
			// A daemon timer, so it does not keep the process alive.
			timer = new Timer(true);
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					workThread.postNativeEvents();
				}
			};
			// The first run comes one full cycle after the start; for example, cycle 2 gives a
			// delay and period of 120000 ms. A cycle of 0 makes the period 0, which Timer.schedule
			// rejects with an IllegalArgumentException.
			timer.schedule(task, 60 * 1000 * LP_COLLECT_CYCLE, 60 * 1000
					* LP_COLLECT_CYCLE);
			TIMER_STARTED = true;
			RalsaTroLog.debug("timer started");
		}
	}

	public static void setChannelId(String channelId) {
		CHANNEL_ID = channelId;
	}
}
