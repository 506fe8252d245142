/*
 * Holds preference key strings, each made by appending a suffix to this class's fully qualified
 * name so the keys do not clash with other entries in the same store.
 */
package cn.elreza.ko.support.keys;

public class PrefKeys {

    /**
     * Keys ending in an underscore are prefixes: UpdateChecker appends the category id, so
     * category 5 gets its own entry, such as lastCheckUpdateTimeKey plus "5".
     */
    private static final String className = PrefKeys.class.getName();
    // 启动次数
    public static final String launchTimesKey = className.concat("LaunchTimes");
    // 未上报的启动次数
    public static final String unreportedLaunchTimesKey = className.concat("UnreportedLaunchTimes");
    // 设备是否已经上报
    public static final String isDeviceReportedKey = className.concat("IsDeviceReported");
    // 下次允许检查更新的时间
    public static final String lastCheckUpdateTimeKey =
        className.concat("LastCheckUpdateTime_");
    // 保存最后一次检查更新的时候服务器返回的消息
    public static final String lastUpdateResponseKey =
        className.concat("LastUpdateResponse_");
    // 下载游戏的类别id
    public static final String downloadGameCateIdKey =
        className.concat("DownloadGameCateID_");
    // 下载游戏的点击来源
    public static final String downloadGameClickFromKey =
        className.concat("DownloadGameClickFrom_");
}
