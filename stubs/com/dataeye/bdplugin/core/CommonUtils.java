/*
 * Stand-in for the core of DataEye's game analytics plugin (com.dataeye.bdplugin.core; not served
 * here), which the project's com.dataeye.bdplugin classes call. Only the members they use.
 * It keeps what it is given in memory and sends nothing.
 */
package com.dataeye.bdplugin.core;

public class CommonUtils {

    /** Milliseconds since the epoch. */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /** Control characters (line breaks, tabs...) become spaces, so the text stays one field. */
    public static String sanitize(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            out.append(Character.isISOControl(c) ? ' ' : c);
        }
        return out.toString();
    }
}
