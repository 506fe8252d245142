/*
 * Wraps android.util.Log with a per-instance tag and a global release switch. Each getInstance
 * call builds a new instance. The d, e, i, v and w methods forward to one of four log overloads,
 * which apply String.format when arguments are given. Output happens when the release flag is off,
 * the instance switch is on, or the fixed tag is loggable at VERBOSE. Even then only ERROR and
 * WARN priorities are written, so debug, info and verbose calls print nothing.
 */
package com.le.tools.utils;

import android.util.Log;

public class LeLogUtil {

	private static final String LOG_TAG = "LeEcoGameSDKTag";
	/**
	 * Static, so setRelease changes every instance at once; the default false lets logging
	 * through.
	 */
	private static boolean IS_RELEASE = false;
	private boolean log_switch = false;
	private String tag = "SampleSdk";

	private LeLogUtil(String tag, boolean switchBool) {
		// A tag longer than 23 characters keeps only its first 23; for example, a 30-character tag
		// loses its last 7.
		if (tag.length() > 23) {
			tag = tag.substring(0, 23);
		}
		this.tag = tag;
		log_switch = switchBool;
	}

	public static LeLogUtil getInstance(String tag) {

		return new LeLogUtil(tag, false);
	}

	public static LeLogUtil getInstance(String tag, boolean switchBool) {

		return new LeLogUtil(tag, switchBool);
	}

	public static void setRelease(boolean bool) {
		IS_RELEASE = bool;
	}

	public void log(int priority, String message) {
		// The three conditions are ORed. In release mode a message still prints if this instance
		// was created with switchBool true or if LOG_TAG is set loggable on the device.
		if (!IS_RELEASE || log_switch || Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
			switch (priority) {
			case Log.ERROR:
				Log.e(tag, message);
				break;
			case Log.WARN:
				Log.w(tag, message);
				break;
			// DEBUG, INFO and VERBOSE land here and are dropped.
			default:
				break;
			}
		}
	}

	public void log(int priority, String message, Object... args) {
		// Formatting runs before the gate, so a pattern that does not match its arguments throws
		// even when nothing would be printed.
		message = String.format(message, args);
		if (!IS_RELEASE || log_switch || Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
			switch (priority) {
			case Log.ERROR:
				Log.e(tag, message);
				break;
			case Log.WARN:
				Log.w(tag, message);
				break;
			default:
				break;
			}
		}
	}

	public void log(int priority, Throwable t, String message) {
		if (!IS_RELEASE || log_switch || Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
			switch (priority) {
			case Log.ERROR:
				// Log appends the throwable's stack trace after the message.
				Log.e(tag, message, t);
				break;
			case Log.WARN:
				Log.w(tag, message, t);
				break;
			default:
				break;
			}
		}
	}

	public void log(int priority, Throwable t, String message, Object... args) {
		message = String.format(message, args);
		if (!IS_RELEASE || log_switch || Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
			switch (priority) {
			case Log.ERROR:
				Log.e(tag, message, t);
				break;
			case Log.WARN:
				Log.w(tag, message, t);
				break;
			default:
				break;
			}
		}
	}

	public void d(String message) {
		log(Log.DEBUG, message);
	}

	public void d(Throwable t, String message) {
		log(Log.DEBUG, t, message);
	}

	public void d(String message, Object... args) {
		log(Log.DEBUG, message, args);
	}

	public void d(Throwable t, String message, Object... args) {
		log(Log.DEBUG, t, message, args);
	}

	public void e(String message) {
		log(Log.ERROR, message);
	}

	public void e(Throwable t, String message) {
		log(Log.ERROR, t, message);
	}

	public void e(String message, Object... args) {
		log(Log.ERROR, message, args);
	}

	public void e(Throwable t, String message, Object... args) {
		log(Log.ERROR, t, message, args);
	}

	public void i(String message) {
		log(Log.INFO, message);
	}

	public void i(Throwable t, String message) {
		log(Log.INFO, t, message);
	}

	public void i(String message, Object... args) {
		log(Log.INFO, message, args);
	}

	public void i(Throwable t, String message, Object... args) {
		log(Log.INFO, t, message, args);
	}

	public void v(String message) {
		log(Log.VERBOSE, message);
	}

	public void v(Throwable t, String message) {
		log(Log.VERBOSE, t, message);
	}

	public void v(String message, Object... args) {
		log(Log.VERBOSE, message, args);
	}

	public void v(Throwable t, String message, Object... args) {
		log(Log.VERBOSE, t, message, args);
	}

	public void w(String message) {
		log(Log.WARN, message);
	}

	public void w(Throwable t, String message) {
		log(Log.WARN, t, message);
	}

	public void w(String message, Object... args) {
		log(Log.WARN, message, args);
	}

	public void w(Throwable t, String message, Object... args) {
		log(Log.WARN, t, message, args);
	}

}
