package com.calvilio.callback;

import cn.elreza.ko.net.ServerConfigsManager;

/**
 * The servers of the CalviLio SDK. The hosts come from ServerConfigsManager: the server setting
 * stored in the app's preferences, or its built-in hosts when none is stored.
 */
public final class HostUrls {

    /** Accounts: login, guest registration, binding, user info. */
    public static final int HOST_USER = 1;
    /** Battles and lobby: battle details, lobby users, scores, fields, districts. */
    public static final int HOST_SNS = 2;
    /** Orders and the bag: orders, exchange, spending, CD keys. */
    public static final int HOST_PAY = 3;
    /** Product information. */
    public static final int HOST_PRODUCT = 4;

    private HostUrls() {
    }

    /**
     * @param hostType one of the HOST_ constants
     * @return the server's base url, e.g. "http://user.gamecloud.example"; null for an unknown
     * type
     */
    public static String getHostUrl(int hostType) {
        ServerConfigsManager.ServerConfig configs = ServerConfigsManager.getServerConfigs();
        switch (hostType) {
            case HOST_USER:
                return configs.userServer;
            case HOST_SNS:
                return configs.snsServer;
            case HOST_PAY:
                return configs.payServer;
            case HOST_PRODUCT:
                return configs.productServer;
            default:
                return null;
        }
    }
}
