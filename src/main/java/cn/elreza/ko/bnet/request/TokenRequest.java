/*
 * Base request that sends parameters as an unencrypted JSON body. Whenever built-in parameters are
 * initialised, it appends the logged-in user's token and user ID as GET parameters. Both are read
 * from UserAccountManager at that moment, not at construction.
 */
package cn.elreza.ko.bnet.request;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.net.KORequest;

/**
 * 网络请求
 */
public class TokenRequest extends KORequest {
    public TokenRequest(final String baseUrl) {
        // The one-argument form defaults supportHttp to true.
        this(baseUrl, true);
        buildRequestParams2Json = true;
        isParamRequireEncrypt = false;
    }

    public TokenRequest(final String baseUrl, final boolean supportHttp) {
        super(baseUrl, supportHttp);
        buildRequestParams2Json = true;
        isParamRequireEncrypt = false;
    }

    @Override
    public void initBuiltInParams() {
        super.initBuiltInParams();
        this.putAsGET("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        this.putAsGET("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
    }
}
