/*
 * Exposes a per-build constant that tells callers whether sharing is turned off; in this build it
 * is not.
 */
package cn.elreza.ko.config.build;

/**
 * 构建时确定的功能开关
 */
public class BuildFlags {

    /** 本构建是否关闭分享功能：本构建保留分享 */
    private static final boolean SHARE_DISABLED = false;

    public static boolean isShareDisabled() {
        return SHARE_DISABLED;
    }
}
