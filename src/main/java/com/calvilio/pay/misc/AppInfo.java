/*
 * Mutable static app details; the strings start null and the ints start at zero.
 */
package com.calvilio.pay.misc;

public class AppInfo {
    public static String channel;
    public static String versionName;
    public static int versionCode = 0;
    public static int pid = 0;
}
