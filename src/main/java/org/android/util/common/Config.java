/*
 * Holds process-wide static settings: a public debug switch and a private server-environment flag
 * reached through its accessors.
 */
package org.android.util.common;

/**
 * SDK 的运行配置：调试开关与服务器环境标记。
 */
public class Config {

    /** 是否为调试模式 */
    public static boolean debug = false;

    /** 服务器环境标记：0 正式环境，其他为测试环境 */
    private static int debugFLag = 0;

    public static void setDebugFLag(int flag) {
        debugFLag = flag;
    }

    public static int getDebugFLag() {
        return debugFLag;
    }

    /**
     * 构建模式，格式为 "服务器环境-调试模式"，例如正式环境的发布版本为 "0-0"
     */
    public static String getBuildMode() {
        // Joins the flag and the switch, e.g. flag 2 with debug on gives "2-1".
        return debugFLag + "-" + (debug ? 1 : 0);
    }
}
