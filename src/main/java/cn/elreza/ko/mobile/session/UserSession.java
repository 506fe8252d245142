/*
 * Fills the shared static user identity in EventBuilder from the logged-in account the first time
 * an instance is built. It only does this when reporting is not yet enabled.
 */
package cn.elreza.ko.mobile.session;

import android.text.TextUtils;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.report.EventBuilder;

/**
 * 用户数据上报类
 */

public final class UserSession extends EventBuilder {
    /**
     * 用户数据构造方法
     */
    public UserSession() {
        // Once enabled is true, later instances skip the account lookup and keep the stored
        // identity. If either the id or the token is empty, nothing is stored and enabled stays
        // false, so the next constructor tries again.
        if (!enabled) {
            String defaultUserId = String.valueOf(UserAccountManager.getAccountDirectory().getLoginUserId());
            String defaultToken = UserAccountManager.getAccountDirectory().getLoginUserToken();
            if (!TextUtils.isEmpty(defaultUserId) && !TextUtils.isEmpty(defaultToken)) {
                EventBuilder.defaultUserId = String.valueOf(defaultUserId);
                EventBuilder.defaultToken = defaultToken;
                EventBuilder.enabled = true;
            }
        }
    }
}
