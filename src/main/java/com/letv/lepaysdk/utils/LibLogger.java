/*
 * Builds "[tag] message" strings and passes them to LOG.logI from every public method regardless
 * of level name. The overloads that take a Throwable first append " Exception: " and the full
 * stack trace text to the message.
 */
package com.letv.lepaysdk.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LibLogger {
	public static final String TAG = "CommonTools";

	public static void d(String tag, String msg) {
		LOG.logI(getLogMsg(tag, msg));
	}

	public static void e(String tag, String msg) {
		LOG.logI(getLogMsg(tag, msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		msg += " Exception: " + getExceptionMsg(tr);
		LOG.logI(getLogMsg(tag, msg));
	}

	/**
	 * Prints the stack trace into a StringWriter through a PrintWriter; closing pw flushes it
	 * before the text is read. A null Throwable throws NullPointerException at printStackTrace.
	 */
	private static String getExceptionMsg(Throwable t) {
		StringWriter sw = new StringWriter(1024);
		final PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.close();
		return sw.toString();
	}

	/**
	 * Example: module "Pay" and msg "ok" give "[Pay] ok".
	 */
	private static String getLogMsg(String module, String msg) {
		return "[" + module + "] " + msg;
	}

	public static void i(String tag, String msg) {
		LOG.logI(getLogMsg(tag, msg));
	}

	public static void v(String tag, String msg) {
		LOG.logI(getLogMsg(tag, msg));
	}

	public static void w(String tag, String msg) {
		LOG.logI(getLogMsg(tag, msg));
	}

	public static void w(String tag, String msg, Throwable e) {
		msg += " Exception: " + getExceptionMsg(e);
		LOG.logI(getLogMsg(tag, msg));
	}

}
