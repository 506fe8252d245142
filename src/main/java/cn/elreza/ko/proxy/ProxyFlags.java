package cn.elreza.ko.proxy;

/**
 * 账号代理的开关。
 * <p>
 * {@link #enabled} 为 true 时，渠道账号代理在登录时直接使用渠道 SDK 已保存的授权（静默登录）；
 * 为 false 时由用户在渠道 SDK 的界面中重新授权。
 */
public final class ProxyFlags {

    /** 静默登录 */
    public static boolean enabled = false;

    private ProxyFlags() {
    }
}
