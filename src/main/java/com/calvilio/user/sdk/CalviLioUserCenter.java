/*
 * Offers account features through one shared instance: the current user, login, and queries for
 * users and battle details. On its first call, login sets up file-system, network, UserManager and
 * request settings from CalviLioConfig.argsFromKO. It then checks a user ID and token supplied in
 * that contract, or else falls back to UserManager's auto login. Both queries send UserManager's
 * current user ID and token, and map the server's array into a list for the caller's
 * ApiResponseFormatter.
 */
package com.calvilio.user.sdk;

import android.content.Context;
import android.text.TextUtils;

import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.util.AppBasicUtils;
import cn.elreza.ko.util.FileSystemBasicUtils;

import com.google.gson.Gson;
import com.calvilio.callback.ApiRequest;
import com.calvilio.callback.ApiRequestWorker;
import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.callback.HostUrls;
import com.calvilio.callback.ResponseCallbackWrapper;
import com.calvilio.engine.sdk.bean.CalviLioBattleDetail;
import com.calvilio.user.sdk.bean.CalviLioUser;
import com.calvilio.user.sdk.core.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.android.util.common.LOG;

/**
 * 帐号中心开放接口
 */
public final class CalviLioUserCenter {

    /**
     * 登录类型,游客登录
     */
    public static final int LOGIN_TYPE_GUEST = 0;

    /**
     * 登录类型,百度应用搜索
     */
    public static final int LOGIN_TYPE_BAIDU_APPSEARCH = 2;


    public static final String SDK_VERSION_NAME = "v1.2.2";

    /**
     * 私有构造器
     */
    private CalviLioUserCenter() {
    }

    /**
     * 实例持有者
     */
    private static class InstanceHolder {
        /**
         * The JVM builds this instance the first time getInstance touches the holder class.
         */
        static final CalviLioUserCenter INSTANCE = new CalviLioUserCenter();
    }

    /**
     * 是否完成初始化
     */
    private boolean initialized;

    private void verifySign(Context pContext) throws IllegalAccessException {
        LOG.w("Not verify the Sign");
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static synchronized CalviLioUserCenter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 获取当前登录的用户
     *
     * @return 当前登录的用户
     */
    public final CalviLioUser getLoginUser() {
        // Returns null when no one is logged in. Otherwise it returns a new snapshot of
        // UserManager's fields, which, unlike the user built in login, has no loginType.
        CalviLioUser user = null;
        if (isLogin()) {
            user = new CalviLioUser();
            user.userID = UserManager.getInstance().getLoginUserId();
            user.userName = UserManager.getInstance().getLoginUserNickName();
            user.avatar = UserManager.getInstance().getLoginUserHeardUrl();
            user.token = UserManager.getInstance().getLoginUserToken();
            user.lastLoginTime = UserManager.getInstance().getLoginUserLastLoginTime();
        }
        return user;
    }

    /**
     * 是否已经登录
     *
     * @return true, 已经登录; false, 没有登录
     */
    public final boolean isLogin() {
        return UserManager.getInstance().isLogin();
    }

    /**
     * 登录
     *
     * @param pContext  上下文
     * @param loginType 渠道分配的loginType
     * @param pCallback 登录回调
     */
    @Deprecated
    public final void login(final Context pContext, final int gameId, final int loginType, final ApiResponseFormatter<CalviLioUser> pCallback) {
        if (pContext == null) {
            throw new NullPointerException("pContext is null");
        }

        if (pCallback == null) {
            throw new NullPointerException("pCallback is null");
        }

        try {
            verifySign(pContext);
        } catch (final IllegalAccessException e) {
            pCallback.onFail(-1, e.getMessage());
            return;
        }

        // Reads argsFromKO fields directly; the three-argument login calls getKoCpContract first,
        // which ensures the object exists. Once initialized is true, this block is skipped, so a
        // contract changed later does not set UserManager up again.
        if (!initialized) {
            FileSystemBasicUtils.config(CalviLioConfig.argsFromKO.pid, CalviLioConfig.argsFromKO.koChannel);
            NetWorkManager.getInstance().init(pContext);
            final int kouid = -1;

            String hostUrl = HostUrls.getHostUrl(1);
            UserManager.getInstance().init(pContext, hostUrl, CalviLioConfig.argsFromKO.accountType, CalviLioConfig.argsFromKO.koChannel, CalviLioConfig.argsFromKO.pid, kouid);
            KORequest.config(gameId, AppBasicUtils.getVersionCode(pContext), AppBasicUtils.getVersionName(pContext), CalviLioConfig.argsFromKO.koChannel);
            initialized = true;
        }

        // Only the two-argument callback produces the caller's result. Code 0 builds the user,
        // with loginType taken from the login account, and passes it and its Gson JSON to
        // onSuccess. Any other code goes to onFail unchanged. The three-argument callback only
        // logs.
        UserManager.OnAccountOperateResultListener listener = new UserManager.OnAccountOperateResultListener() {
            @Override
            public void onAccountOperateResult(int resultCode, String message) {
                if (resultCode != 0) {
                    pCallback.onFail(resultCode, message);
                } else {
                    CalviLioUser user = new CalviLioUser();
                    user.userID = UserManager.getInstance().getLoginUserId();
                    user.userName = UserManager.getInstance().getLoginUserNickName();
                    user.avatar = UserManager.getInstance().getLoginUserHeardUrl();
                    user.token = UserManager.getInstance().getLoginUserToken();
                    user.lastLoginTime = UserManager.getInstance().getLoginUserLastLoginTime();
                    user.loginType = UserManager.getInstance().getLoginAccount().type;
                    String json = new Gson().toJson(user);
                    pCallback.onSuccess(json, user);
                }
            }

            @Override
            public void onAccountOperateResult(int resultCode, String message, String accountJson) {
                LOG.d("onAccountOperateResult: resultCode = " + resultCode + ", " + message);
            }
        };
        // A contract with a positive userID and a non-empty token is checked with requestUserInfo,
        // after the listener is registered so it receives the result. Otherwise autoLogin runs;
        // for example, a userID of 0 always takes the autoLogin path.
        if (CalviLioConfig.argsFromKO != null && CalviLioConfig.argsFromKO.userID > 0 && !TextUtils.isEmpty(CalviLioConfig.argsFromKO.userToken)) {
            UserManager.getInstance().setOnAccountOperateResultListener(listener);
            UserManager.getInstance().requestUserInfo(new UserManager.AccountInfo(CalviLioConfig.argsFromKO.userID, CalviLioConfig.argsFromKO.userToken, CalviLioConfig.argsFromKO.accountType));
        } else {
            UserManager.getInstance().autoLogin(listener);
        }
    }

    /**
     * 登录
     *
     * @param pContext  上下文
     * @param pCallback 登录回调
     */
    public final void login(final Context pContext, final int gameId, final ApiResponseFormatter<CalviLioUser> pCallback) {
        // accountType comes from the contract, so gameId and the callback are the only inputs the
        // caller supplies.
        login(pContext, gameId, CalviLioConfig.getKoCpContract().accountType, pCallback);
    }

    /**
     * 根据用户ID列表查询比赛的基础信息
     *
     * @param pContext  上下文
     * @param userIds   用户ID列表
     * @param pCallback 查询结果回调
     * @return 请求对象
     */
    public final ApiRequestWorker<?> queryUserBattleDetails(final Context pContext, final int gameId, final Integer[] userIds, final ApiResponseFormatter<List<CalviLioBattleDetail>> pCallback) {
        if (pCallback == null) {
            throw new NullPointerException("pCallback is null");
        }

        ApiRequest req = new ApiRequest(2, 3, "getbattledetail.do");
        // The current login is read when the request is built; userid and token go as GET
        // parameters, while gameid and userids are added with put.
        req.putAsGET("userid", String.valueOf(UserManager.getInstance().getLoginUserId()));
        req.putAsGET("token", UserManager.getInstance().getLoginUserToken());
        req.put("gameid", String.valueOf(gameId));
        // TextUtils.join turns {3, 7, 12} into "3,7,12".
        req.put("userids", TextUtils.join(",", userIds));
        ApiRequestWorker<CalviLioBattleDetail[]> worker = new ApiRequestWorker<>();
        // Typed with CalviLioBattleDetail[], so the response data arrives as that array.
        worker.doGetRequest(pContext, req, CalviLioBattleDetail[].class, new ResponseCallbackWrapper() {

            // Status 0 counts as success even when data is null, which gives an empty list. Any
            // other status passes code and message to onFail.
            public void handleBattleDetailResponse(final Response<CalviLioBattleDetail[]> response) {
                List<CalviLioBattleDetail> battleList = new ArrayList<>();
                if (response.status == 0) {
                    if (response.data != null) {
                        battleList.addAll(Arrays.asList(response.data));
                    }

                    pCallback.onSuccess(response.rawJson, battleList);
                } else {
                    pCallback.onFail(response.code, response.message);
                }
            }

            @Override
            public void onResponseFailure(final Response response) {
                pCallback.onFail(response.code, response.message);
            }

            @Override
            public void onRequestError(final int code, final String message) {
                pCallback.onFail(code, message);
            }

            @Override
            public void onResponseSucceed(Object result) {
                // The untyped result is cast to Response before the typed handler maps it.
                handleBattleDetailResponse((Response) result);
            }
        });
        // The worker is returned right after the request is issued; results reach the caller only
        // through pCallback.
        return worker;
    }

    /**
     * 查询用户的基本信息
     *
     * @param pContext  上下文
     * @param userIds   用户ID列表
     * @param pCallback 查询结果回调
     * @return 请求对象
     */
    public final ApiRequestWorker<?> queryUserDetails(final Context pContext, int gameId, Integer[] userIds, final ApiResponseFormatter<List<CalviLioUser>> pCallback) {
        if (pCallback == null) {
            throw new NullPointerException("pCallback is null");
        }
        // Unlike the battle query, all four parameters are added with put and sent with
        // doPostRequest.
        ApiRequest req = new ApiRequest(2, 3, "getlobbyuserinfo.do");
        req.put("userid", String.valueOf(UserManager.getInstance().getLoginUserId()));
        req.put("token", UserManager.getInstance().getLoginUserToken());
        req.put("userids", TextUtils.join(",", userIds));
        req.put("gameid", String.valueOf(gameId));
        ApiRequestWorker<CalviLioUser[]> worker = new ApiRequestWorker<>();
        worker.doPostRequest(pContext, req, CalviLioUser[].class, new ResponseCallbackWrapper() {
            public void handleUserResponse(Response<CalviLioUser[]> response) {
                List<CalviLioUser> userList = new ArrayList<>();
                // Same mapping as the battle query: status 0 gives a possibly empty list; any
                // other status goes to onFail.
                if (response.status == 0) {
                    if (response.data != null) {
                        userList.addAll(Arrays.asList(response.data));
                    }

                    pCallback.onSuccess(response.rawJson, userList);
                } else {
                    pCallback.onFail(response.code, response.message);
                }
            }

            @Override
            public void onResponseFailure(final Response response) {
                pCallback.onFail(response.code, response.message);
            }

            @Override
            public void onRequestError(final int code, final String message) {
                pCallback.onFail(code, message);
            }

            @Override
            public void onResponseSucceed(Object result) {
                handleUserResponse((Response) result);
            }
        });
        return worker;
    }
}
