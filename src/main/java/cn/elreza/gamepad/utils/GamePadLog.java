/*
 * Debug-only logging helpers that turn a message into text and append the caller's class, method,
 * file and line. Each entry point checks ConfigBuilder.debug first, so with it off no formatting
 * or stack walk happens. toLogString picks a layout from the message's runtime type. Arrays go
 * through ArrayFormatter with their dimensions in the header, collections and maps list their
 * entries, and everything else goes to ObjectFormatter. logWithDefaultTag and logWithTag write the
 * result at warning level.
 */
package cn.elreza.gamepad.utils;

import android.util.Log;
import android.util.Pair;

import cn.elreza.gamepad.ConfigBuilder;

import java.util.Collection;
import java.util.Map;

public final class GamePadLog {
    private static String TAG = "GamePadManager";

    /**
     * Index 2 skips this method and the public logging method that called it, landing on the code
     * that asked for the log. This holds only when it is called directly from those public
     * methods, since an extra helper frame would shift it.
     */
    private static String getCallerLocation() {
        StringBuilder builder = new StringBuilder();
        StackTraceElement caller = new Exception().getStackTrace()[2];
        builder.append(" #" + caller.getClassName() + "." + caller.getMethodName() + "# ");
        builder.append("(" + caller.getFileName() + ":" + caller.getLineNumber() + ")  ");
        return builder.toString();
    }

    public static void printError(Object message) {
        if (ConfigBuilder.debug) {
            String msg = message == null ? "null" : toLogString(message);
            msg += getCallerLocation();
        }
    }

    public static void printDebug(Object message) {
        if (ConfigBuilder.debug) {
            String msg = message == null ? "null" : toLogString(message);
            msg += getCallerLocation();
        }
    }

    public static void printInfo(Object message) {
        if (ConfigBuilder.debug) {
            String msg = message == null ? "null" : toLogString(message);
            msg += getCallerLocation();
        }
    }

    public static void printVerbose(Object message) {
        if (ConfigBuilder.debug) {
            String msg = message == null ? "null" : toLogString(message);
            msg += getCallerLocation();
        }
    }

    public static void logWithDefaultTag(Object message) {
        if (ConfigBuilder.debug) {
            String msg = message == null ? "null" : toLogString(message);
            msg += getCallerLocation();
            Log.w(TAG, msg);
        }
    }

    public static void logWithTag(String tag, Object message) {
        if (ConfigBuilder.debug) {
            String msg = message == null ? "null" : toLogString(message);
            msg += getCallerLocation();
            Log.w(tag, msg);
        }
    }

    private static String toLogString(Object obj) {
        if (obj == null) {
            return ObjectFormatter.format(obj);
        } else {
            String content = obj.getClass().getSimpleName();
            if (obj.getClass().isArray()) {
                int length = 0;
                // An array's default toString starts with one '[' per dimension, such as "[[I" for
                // int[][], so counting the leading brackets gives the dimension count.
                while (length < obj.toString().length() && obj.toString().charAt(length) == '[') {
                    length++;
                }
                switch (length) {
                    case 1: {/** 一维数组格式化*/
                        Pair<?, ?> pair = ArrayFormatter.formatArray(obj);
                        // The simple name's "[]" is replaced by the length, so int[]{1,2,3} yields
                        // "int[3] {\n[1,\t2,\t3]\n}".
                        String packStr = content.replace("[]", "[" + pair.first + "] {\n");
                        packStr += pair.second + "\n";
                        return packStr + "}";
                    }
                    case 2: {/** 二维数组格式化*/
                        Pair<Pair<Integer, Integer>, String> pair = ArrayFormatter.formatTwoDimArray(obj);
                        // For a 2 by 3 int array the header reads "int[2][3] {", followed by one
                        // bracketed row per line.
                        String packStr = content.replace("[][]", "[" + pair.first.first + "][" + pair.first.second + "] {\n");
                        packStr += pair.second + "\n";
                        return packStr + "}";
                    }
                    default:
                        return "Temporarily not support more than two dimensional Array!" + "}";

                }
            } else if (obj instanceof Collection) {
                Collection<?> list = (Collection<?>) obj;
                // Entries are numbered from 0 in iteration order, and each entry except the last
                // is followed by a comma. The closing "\n]" comes after the last entry's newline,
                // so a blank line appears before the bracket.
                String packStr = String.format("%s size = %d [\n", content, list.size());
                int i = 0;
                if (!list.isEmpty()) {
                    for (Object tempObj : list) {
                        packStr += String.format("[%d]:%s%s", i, ObjectFormatter.format(tempObj),
                                i < list.size() - 1 ? ",\n" : "\n");
                        i++;
                    }
                }
                return packStr + "\n]";
            } else if (obj instanceof Map) {
                content += " {\n";
                Map<?, ?> map = (Map<?, ?>) obj;
                // Each key needs a separate get lookup, and the order follows the map's own key
                // iteration.
                for (Object key : map.keySet()) {
                    Object value = map.get(key);
                    content += String.format("[%s -> %s]\n", ObjectFormatter.format(key), ObjectFormatter.format(value));
                }
                return content + "}";

            } else {
                return ObjectFormatter.format(obj);
            }
        }
    }
}
