/*
 * Exposes a per-channel constant that tells callers whether the share button is hidden; in this
 * channel it is not.
 */
package cn.elreza.ko.config.channel;

/**
 * 渠道相关的界面配置
 */
public class ChannelConfig {

    /** 本渠道是否隐藏分享按钮：默认渠道显示分享 */
    private static final boolean SHARE_HIDDEN = false;

    public static boolean isShareHidden() {
        return SHARE_HIDDEN;
    }
}
