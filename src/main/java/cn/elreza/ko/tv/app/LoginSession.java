/*
 * Singleton that clears the locally saved login session by deleting all account files that
 * UserAccountManager keeps on the SD card.
 */
package cn.elreza.ko.tv.app;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.log.Logger;

/**
 * 本机保存的登录会话（SD 卡上的账号文件）。清除后下次启动不会自动登录上次的账号。
 */
public class LoginSession {
    private static final Logger LOG = Logger.getLogger(LoginSession.class);
    private static LoginSession instance;

    private LoginSession() {
    }

    public static synchronized LoginSession getInstance() {
        if (instance == null) {
            instance = new LoginSession();
        }
        return instance;
    }

    public final void clear() {
        boolean deleted = UserAccountManager.getInstance().deleteAllAccountsFromSD();
        // The delete result is only logged, so callers cannot tell whether anything was removed.
        LOG.d("clear login session: " + deleted);
    }
}
