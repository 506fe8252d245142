/*
 * Holds build and environment flags in static fields that start at release defaults. init reads
 * optional overrides from a properties file on external storage, and the getters return the
 * current values. Code that reads flags before init, or when no file is present, gets the
 * defaults. Any non-zero environment selects test servers.
 */
package cn.elreza.ko.common;

import android.os.Environment;
import android.text.TextUtils;

import cn.elreza.ko.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 构建信息：是否调试构建、服务器环境、构建后缀。
 * <p>
 * 发布构建默认使用正式环境（0）且关闭调试模式。开发设备可以在 SD 卡的配置目录（{@link #getRootPath()}）中放置
 * build.properties 覆盖这些值（键 environment、debug、suffix），{@link #init()} 时读取。
 * 环境取值：0 正式，1 测试（CP），2 内部测试，3 开发测试。
 */
public class BuildInfo {

    private static final Logger LOG = Logger.getLogger(BuildInfo.class);

    /** 是否为调试构建：本构建为发布构建 */
    private static final boolean DEBUG_BUILD = false;

    private static final String CONFIG_DIR = "/.vscfg";

    private static final String CONFIG_FILE = "build.properties";

    /**
     * 服务器环境（0 正式环境）。字段名为 "a"：CalviLioPayActivity 通过反射按此名称切换到测试环境。
     */
    private static int a = 0;

    /** 调试模式（由配置文件打开） */
    private static boolean debugMode = false;

    /** 构建后缀，追加在内部构建号后 */
    private static String buildSuffix;

    /**
     * 读取 SD 卡配置目录中的构建配置；没有 SD 卡或没有配置文件时保持默认值
     */
    public static void init() {
        // Without mounted external storage the defaults are kept.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            LOG.w("VSBuildConfig", "No valid SDCard, skip VSBuildConfig!");
            return;
        }
        File configFile = new File(getRootPath(), CONFIG_FILE);
        // Also returns when the path exists but is a directory.
        if (!configFile.isFile()) {
            return;
        }
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(configFile);
            properties.load(in);
        } catch (IOException e) {
            LOG.w("Failed to read " + configFile.getAbsolutePath() + ": " + e.toString());
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LOG.w("Failed to close " + configFile.getAbsolutePath() + ": " + e.toString());
                }
            }
        }
        String environment = properties.getProperty("environment");
        if (!TextUtils.isEmpty(environment)) {
            try {
                // A value that does not parse, such as "test", is logged and the environment keeps
                // its current value.
                a = Integer.parseInt(environment.trim());
            } catch (NumberFormatException e) {
                LOG.w("Invalid environment in build config: " + environment);
            }
        }
        // A missing key reads as "false", and only "true" in any letter case enables debug mode.
        debugMode = Boolean.parseBoolean(properties.getProperty("debug", "false").trim());
        // Stays null when the key is absent, which hasBuildSuffix reports as no suffix.
        buildSuffix = properties.getProperty("suffix");
        LOG.d("BuildInfo environment=%d debugMode=%s suffix=%s", a, debugMode, buildSuffix);
    }

    /**
     * SD 卡上的配置目录
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + CONFIG_DIR;
    }

    public static int getEnvironment() {
        return a;
    }

    public static boolean isTestEnvironment() {
        // Any non-zero value counts as a test environment, not only the values 1 to 3.
        return a != 0;
    }

    public static int getTestEnvironmentId() {
        return a;
    }

    /**
     * 非正式环境使用测试服务器
     */
    public static boolean isUseTestServer() {
        return a != 0;
    }

    public static boolean isTestServer() {
        return isUseTestServer();
    }

    public static boolean isDebugBuild() {
        return DEBUG_BUILD;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 调试构建或打开了调试模式
     */
    public static boolean isDebug() {
        // Always follows debugMode in this build, because DEBUG_BUILD is false.
        return DEBUG_BUILD || debugMode;
    }

    public static boolean hasBuildSuffix() {
        return !TextUtils.isEmpty(buildSuffix);
    }

    public static String getBuildSuffix() {
        return buildSuffix;
    }
}
