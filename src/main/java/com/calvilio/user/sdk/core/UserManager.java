/*
 * Manages one user session for an Android app: it keeps encrypted account credentials, starts the
 * login sequence, registers guest accounts and binds third-party identities, all against a server
 * at the configured base URL. Credentials are read from a JSON file under the app's external
 * storage root first and from SharedPreferences second, and every successful save writes both. A
 * login calls login.do to get a fresh token, then getuserinfo.do, and UserInfoCallback stores the
 * resulting UserInfoEntry and tells the user-info listeners. init must run first because it
 * supplies the context, base URL and device identifiers that every request and storage call uses.
 * A one-shot operate listener receives the outcome through dispatchOperateResult or
 * noticeOperateReuslt, and both clear the loggingIn flag.
 */
package com.calvilio.user.sdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.elreza.ko.common.BuildInfo;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.util.DeviceBasicUtils;
import cn.elreza.ko.util.EncryptUtils;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;

import com.google.gson.annotations.SerializedName;
import com.calvilio.callback.ApiRequest;
import com.calvilio.callback.ApiRequestWorker;
import com.calvilio.callback.ResponseCallbackWrapper;
import com.calvilio.user.sdk.CalviLioConfig;
import com.calvilio.user.sdk.bean.GuestRegisterEntry;
import com.calvilio.user.sdk.bean.UserInfoEntry;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.android.util.common.Config;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared through getInstance. The async callbacks below are inner classes, so they read and change
 * this instance's fields (userInfo, loginAccount, cachedAccount, operateResultListener, loggingIn)
 * directly when a response arrives.
 */
public class UserManager {

    private static final Logger logger = Logger.getLogger(UserManager.class);
    /**
     * Created lazily by getInstance and never reset in the code shown, so uninit leaves this same
     * object in place for the next init.
     */
    public static UserManager mInstance = null;
    /**
     * Per-type credential file names chosen by getTypedAccountFileName. The GENERAL file is also
     * written by saveAccount for every non-guest account, and getAccountFileName maps every
     * non-guest type to it.
     */
    public static final String ACCOUNT_FILE_NAME_BAIDU = "baidu_account.a";
    public static final String ACCOUNT_FILE_NAME_GENERAL = "3rd_account.a";
    public static final String ACCOUNT_FILE_NAME_GUEST = "guest_account.a";
    public static final String ACCOUNT_FILE_NAME_QQ = "qq_account.a";
    public static final String ACCOUNT_FILE_NAME_WEIXIN = "weixin_account.a";
    /**
     * Server result codes compared against response codes. AUTH_FAILURE, TOKEN_EXPIRE and
     * UNAVAILABLE_IN_THIS_REGION make the dispatch methods report the user as offline when no
     * operate listener is set. ERROR_NETWORK_DISCONNECT is produced locally whenever
     * NetWorkManager reports no network.
     */
    public static final int ERROR_CODE_ALREADY_BINDED = 31;
    public static final int ERROR_CODE_AUTH_FAILURE = 15;
    public static final int ERROR_CODE_NOT_EXISTS = 13;
    public static final int ERROR_CODE_REQ_ARGS_ERROR = 12;
    public static final int ERROR_CODE_SYSTEM_ERROR = 200;
    public static final int ERROR_CODE_TOKEN_EXPIRE = 16;
    public static final int ERROR_CODE_UNAVAILABLE_IN_THIS_REGION = 110;
    public static final int ERROR_CODE_WEIXIN_IS_BINDED = 32;
    public static final int ERROR_CODE_WEIXIN_NOT_BINDED = 30;
    public static final int ERROR_NETWORK_DISCONNECT = 201;
    /**
     * Base SharedPreferences keys. getAccountKey picks the _DEBUG variant when Config.debug is set
     * and appends the account suffix and index to it.
     */
    public static final String KEY_ACCOUNT_BAIDU = "baidu_account";
    public static final String KEY_ACCOUNT_BAIDU_DEBUG = "baidu_account_debug";
    public static final String KEY_ACCOUNT_GUEST = "guest_account";
    public static final String KEY_ACCOUNT_GUEST_DEBUG = "guest_account_debug";
    public static final String KEY_ACCOUNT_QQ = "qq_account";
    public static final String KEY_ACCOUNT_QQ_DEBUG = "qq_account_debug";
    public static final String KEY_ACCOUNT_WEIXIN = "weixin_account";
    public static final String KEY_ACCOUNT_WEIXIN_DEBUG = "weixin_account_debug";
    /**
     * Account types, stored as AccountInfo.type. ALL (-1) disables the type check in loadAccount
     * and is what getAccountType returns when no user is held.
     */
    public static final int LOGIN_ACCOUNT_TYPE_ALL = -1;
    public static final int LOGIN_ACCOUNT_TYPE_BAIDU = 2;
    public static final int LOGIN_ACCOUNT_TYPE_GUEST = 0;
    public static final int LOGIN_ACCOUNT_TYPE_QQ = 3;
    public static final int LOGIN_ACCOUNT_TYPE_WEIXIN = 1;
    /**
     * Status values passed to OnAccountOperateResultListener. Server error codes are passed
     * through the same parameter.
     */
    public static final int LOGIN_ERROR = 2;
    public static final int LOGIN_SUCCESS = 0;
    public static final int USER_GENDER_FEMALE = 0;
    public static final int USER_GENDER_MALE = 1;
    public static final int USER_GENDER_UNKNOW = -1;
    /**
     * The two OLD paths are relative to the SD card root and are read only by loadLocalAccount.
     * The FORMAT paths get the app's SD card root for %s, and the test format also gets the test
     * environment id for %d. For example, root R with test id 3 gives "R/.Accounts/test_3/".
     */
    public static final String USER_ID_FILE_PATH_DEBUG_OLD = "/KOGameBox/.SystemV2/debug/";
    public static final String USER_ID_FILE_PATH_FORMAT = "%s/.Accounts/";
    public static final String USER_ID_FILE_PATH_OLD = "/KOGameBox/.SystemV2/";
    public static final String USER_ID_FILE_PATH_TEST_FORMAT = "%s/.Accounts/test_%d/";
    private Context context;
    /**
     * Type handed to loadAccount by autoLogin. It is -1 (any type) unless init or
     * setLoginAccountType sets it.
     */
    private int loginAccountType = -1;
    /**
     * Filled by init from DeviceBasicUtils and sent as "mac" in every request. isInited needs it
     * to be non-empty.
     */
    private String udid = null;
    /**
     * Sent as "deviceid" in every request. uninit sets it to null, so isInited is false after
     * uninit.
     */
    private String deviceId = null;
    private String baseUrl = "";
    /**
     * Suffix and index (next field) make up the SharedPreferences key in getAccountKey. autoLogin
     * also passes them to FileSystemBasicUtils.config.
     */
    private String accountSuffix = "Default";

    private int accountIndex = 0;

    /**
     * One-shot: the dispatch methods call it once and then null it. A new call that sets it
     * replaces any listener still waiting.
     */
    private OnAccountOperateResultListener operateResultListener = null;
    private UserInfoEntry userInfo;//登录用户信息
    /**
     * Credentials of the most recent login or user-info request. refreshUserInfo reuses it, and
     * getLoginAccount and getLoginUserOpenId read it.
     */
    private AccountInfo loginAccount;
    private AccountInfo cachedAccount;//缓存用户帐号

    /**
     * Created on first registration. updateUserInfo tells every entry whenever userInfo is set or
     * cleared.
     */
    private List<OnUserInfoChangeListener> userInfoListeners = null;
    private OnAccountStatusChangeListener accountStatusListener = null;
    private NetworkChangeHandler networkChangeHandler = null;
    /**
     * Set when a login sequence starts and cleared only by dispatchOperateResult or
     * noticeOperateReuslt. autoLogin refuses to start while it is true.
     */
    private boolean loggingIn = false;
    /**
     * Sent as "gender" to regit.do each time registerGuest runs.
     */
    private int userGender = UserManager.USER_GENDER_UNKNOW;

    /**
     * Gets stored credentials of one type: the storage file first, and the preference only when
     * the file gives id 0. If a specific type was asked for and the stored type differs, the id is
     * zeroed so callers treat it as missing. This matters because the shared 3rd_account.a file
     * can hold any non-guest type. Example: asking for type 1 while the file holds a type-3
     * account returns id 0.
     */
    private AccountInfo loadAccount(int type) {
        AccountInfo account = readAccount(type, accountSuffix, accountIndex);
        if (account.id == 0) {
            account = readAccountPreference(type, accountSuffix, accountIndex);
        }
        if (type != LOGIN_ACCOUNT_TYPE_ALL && account.id != 0 && account.type != type) {
            logger.e(String.format("The type of account [%s] retrieved from SDcard/SP is  different from [%s]!",
                    account.type, type));
            account.id = 0;
        }
        return account;
    }

    /**
     * Reads the per-type file when CalviLioConfig.isLaunchFromOldVersionKO is set, otherwise the
     * shared guest/general file. Without a file name the result keeps id 0.
     */
    private AccountInfo readAccount(int type, String accountSuffix, int index) {
        AccountInfo ret = new AccountInfo();
        String filePath = getAccountDirectory();
        String fileName = CalviLioConfig.isLaunchFromOldVersionKO ? getTypedAccountFileName(type) : getAccountFileName(type);
        if (!TextUtils.isEmpty(fileName)) {
            ret = readAccountFile(filePath, fileName);
        }
        return ret;
    }

    /**
     * Decrypts and parses the file as the JSON written by AccountInfo.toString. With no SD card,
     * an empty file, or any decrypt or parse exception, it returns a fresh AccountInfo with id 0,
     * which callers read as "no stored account". optInt and optString fill missing keys with 0 and
     * "".
     */
    private AccountInfo readAccountFile(String filePath, String fileName) {
        AccountInfo ret = new AccountInfo();
        if (FileSystemBasicUtils.checkSDCard()) {
            String strAccount = FileSystemBasicUtils.readFile(filePath, fileName);
            if (!TextUtils.isEmpty(strAccount)) {
                try {
                    strAccount = EncryptUtils.decrypt(strAccount);
                    JSONObject json = new JSONObject(strAccount);
                    int id = json.optInt("id");
                    int type = json.optInt("type");
                    String token = json.optString("token");
                    String openId = json.optString("openId");
                    ret.id = id;
                    ret.token = token;
                    ret.type = type;
                    ret.openId = openId;
                } catch (JSONException e) {
                    e.printStackTrace();
                    logger.e(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.e(e);
                }
            }
        }
        return ret;
    }

    /**
     * 通知登录结果（内部接口）
     */
    private void dispatchOperateResult(int status, String reason) {
        // Cleared before calling the listener, so the listener can start another login without
        // autoLogin rejecting it.
        loggingIn = false;
        if (operateResultListener != null) {
            operateResultListener.onAccountOperateResult(status, reason);
            operateResultListener = null;//不管是啥结果都注销监听
        } else if (status == ERROR_CODE_AUTH_FAILURE || status == ERROR_CODE_TOKEN_EXPIRE || ERROR_CODE_UNAVAILABLE_IN_THIS_REGION == status) {//本SDK缺省通知在线状态
            if (accountStatusListener != null) {
                accountStatusListener.onAccountStatusChange(getLoginUserId(), false);
            }
        }
    }

    /**
     * When a user is held, a non-guest user loses the stored Weixin, Baidu and QQ credentials and
     * a guest keeps everything. In both cases the in-memory user is cleared and listeners are
     * told. When no user is held, the third-party credentials are still wiped but listeners are
     * not told. Stored guest credentials survive every branch.
     */
    private void handleLogout(Context context) {
        if (isLogin()) {
            if (!isGusetAccount()) {
                clearAllAccounts();
            }
            updateUserInfo(null);
        } else {
            clearAllAccounts();
        }
    }

    /**
     * The same AccountInfo object goes to LoginCallback, which writes the server's new token into
     * it and saves it. Parameters are sent without request encryption. Without a network,
     * ERROR_NETWORK_DISCONNECT is dispatched and loggingIn is not set.
     */
    private void requestLogin(final AccountInfo account) {
        if (NetWorkManager.getInstance().hasNetwork()) {
            loggingIn = true;
            loginAccount = account;
            ApiRequest request = new ApiRequest(baseUrl, "login.do");
            request.isParamRequireEncrypt = false;
            request.put("mac", udid);
            request.put("deviceid", deviceId);
            request.put("userid", String.valueOf(account.id));
            request.put("token", account.token);
            ApiRequestWorker<LoginResultData> requestWorker = new ApiRequestWorker<LoginResultData>();
            requestWorker.doRequest(context, request, LoginResultData.class, 1, new LoginCallback(account));
        } else {
            dispatchOperateResult(ERROR_NETWORK_DISCONNECT, "NetWork disconnected");
        }
    }

    /**
     * Writes the per-type file and, for non-guest types, also 3rd_account.a. It then always writes
     * the preference, even when no SD card path is found. Example: a type-3 account with suffix
     * "Default" and index 0 lands in qq_account.a, 3rd_account.a and key "qq_accountDefault".
     * Nothing happens when context or account is null, for example after uninit.
     */
    private void saveAccount(AccountInfo account) {
        if (null != context && null != account) {
            if (!TextUtils.isEmpty(FileSystemBasicUtils.getSDCardPath(context))) {
                String filePath = getAccountDirectory();
                writeAccountFile(account, filePath, getTypedAccountFileName(account.type));
                if (account.type != LOGIN_ACCOUNT_TYPE_GUEST) {
                    writeAccountFile(account, filePath, ACCOUNT_FILE_NAME_GENERAL);
                }
            }
            saveGuestAccount(account, accountSuffix, accountIndex);
        }
    }

    /**
     * Removes the preference entry for one type under the current suffix and index. Exceptions are
     * printed and ignored.
     */
    private void deleteAccountPreference(int type, String accountSuffix, int index) {
        if (null != context) {
            try {
                String key = getAccountKey(type, accountSuffix, index);
                if (!TextUtils.isEmpty(key)) {
                    SharedPreferenceUtils.delete(context, key);
                    logger.d("preferences %d deleted.", type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The preference counterpart of readAccountFile: same encrypted JSON format, and id 0 when the
     * key is missing, empty or unreadable.
     */
    private AccountInfo readAccountPreference(int type, String accountSuffix, int index) {
        AccountInfo account = new AccountInfo();
        String keyStr = getAccountKey(type, accountSuffix, index);
        String jsonStr = null;
        if (null != context) {
            jsonStr = SharedPreferenceUtils.getString(context, keyStr, "");
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    jsonStr = EncryptUtils.decrypt(jsonStr);
                    JSONObject json = new JSONObject(jsonStr);
                    int id = json.optInt("id");
                    int t = json.optInt("type");
                    String token = json.optString("token");
                    String openId = json.optString("openId");
                    account.id = id;
                    account.token = token;
                    account.type = t;
                    account.openId = openId;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return account;
    }

    /**
     * Clears both stores for one type. deleteAccountFile also removes the shared general file.
     */
    private void clearAccountType(int type) {
        deleteAccountFile(type);
        deleteAccountPreference(type, accountSuffix, accountIndex);
    }

    /**
     * Guest type 0 is not in this list, so the stored guest credentials outlive a third-party
     * logout or switch.
     */
    private void clearAllAccounts() {
        if (null != context) {
            clearAccountType(LOGIN_ACCOUNT_TYPE_WEIXIN);
            clearAccountType(LOGIN_ACCOUNT_TYPE_BAIDU);
            clearAccountType(LOGIN_ACCOUNT_TYPE_QQ);
        }
    }

    /**
     * Despite its name, stores any account type: the key comes from account.type, so each type has
     * its own preference slot.
     */
    private void saveGuestAccount(AccountInfo account, String accountSuffix, int index) {
        if (null != context && null != account) {
            String jsonStr = account.toString();
            try {
                jsonStr = EncryptUtils.encrypt(jsonStr);
                String key = getAccountKey(account.type, accountSuffix, index);
                if (!TextUtils.isEmpty(key)) {
                    SharedPreferenceUtils.setString(context, key, jsonStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With autoLogin, loggingIn is set and GuestRegisterCallback goes on to fetch user info for
     * the new guest. Without it, the new guest is only cached and nothing is dispatched on
     * success. The no-network branch still dispatches, which reaches any operate listener waiting
     * at that moment.
     */
    private void registerGuest(final boolean autoLogin, int gender) {
        if (NetWorkManager.getInstance().hasNetwork()) {
            ApiRequest request = new ApiRequest(baseUrl, "regit.do");
            request.put("mac", udid);
            request.put("deviceid", deviceId);
            request.put("gender", gender);
            logger.d("register url:" + request.getUrlWithQueryString());
            ApiRequestWorker<GuestRegisterEntry> requestWorker = new ApiRequestWorker<GuestRegisterEntry>();
            if (autoLogin) {
                loggingIn = true;
            }
            requestWorker.doRequest(context, request, GuestRegisterEntry.class, 1, new GuestRegisterCallback(autoLogin));
        } else {
            dispatchOperateResult(ERROR_NETWORK_DISCONNECT, "NetWork disconnected");
        }
    }

    /**
     * Creates the file if needed, then writes the encrypted JSON. Returns false when there is no
     * SD card, the file cannot be created, or encryption or writing throws.
     */
    private boolean writeAccountFile(AccountInfo account, String filePath, String fileName) {
        boolean writeSuccess = false;
        if (FileSystemBasicUtils.checkSDCard()) {
            File tokenFile = FileSystemBasicUtils.createFile(filePath + fileName);
            if (tokenFile != null) {
                String content = account.toString();
                try {
                    content = EncryptUtils.encrypt(account.toString());
                    writeSuccess = FileSystemBasicUtils.writeFile(content, filePath, fileName, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return writeSuccess;
    }

    /**
     * Removes both the getAccountFileName file and the per-type file. Example: type 2 deletes
     * 3rd_account.a and baidu_account.a. The return value reflects only the first deletion.
     */
    private boolean deleteAccountFile(int type) {
        boolean ret = false;
        if (FileSystemBasicUtils.checkSDCard() && !TextUtils.isEmpty(FileSystemBasicUtils.getSDCardPath(context))) {
            String dir = getAccountDirectory();
            String fileName = getAccountFileName(type);
            String filePath = dir + fileName;
            ret = FileSystemBasicUtils.deleteFile(filePath);
            logger.d(filePath + " removed " + ret);
            String typedFilePath = dir + getTypedAccountFileName(type);
            logger.d(typedFilePath + " removed " + FileSystemBasicUtils.deleteFile(typedFilePath));
        }
        return ret;
    }

    /**
     * Last fallback for autoLogin. It reads a guest account from the old fixed path (the debug
     * folder when Config.debug is set) and then from the preference key without suffix or index,
     * for example plain "guest_account". Any account found (id > 0) is copied into the current
     * storage through saveAccount.
     */
    private AccountInfo loadLocalAccount() {
        String filePath = Config.debug ? USER_ID_FILE_PATH_DEBUG_OLD : USER_ID_FILE_PATH_OLD;
        filePath = FileSystemBasicUtils.getSDCardPathWithSeparator(context) + filePath;
        AccountInfo account = readAccountFile(filePath, getAccountFileName(0));
        if (account.id == 0) {
            account = readAccountPreference(0, "", 0);
        }
        if (account.id > 0) {
            saveAccount(account);
        }
        return account;
    }

    /**
     * Duplicate registrations are ignored, so each listener is told at most once per change.
     */
    public void registerOnUserInfoChangeListener(OnUserInfoChangeListener listener) {
        if (userInfoListeners == null) {
            userInfoListeners = new ArrayList<OnUserInfoChangeListener>();
        }
        if (!userInfoListeners.contains(listener)) {
            userInfoListeners.add(listener);
        }
    }

    /**
     * Removing an unregistered or null listener does nothing.
     */
    public void unregisterOnUserInfoChangeListener(OnUserInfoChangeListener listener) {
        if (userInfoListeners != null && !userInfoListeners.isEmpty() && userInfoListeners.contains(listener)) {
            userInfoListeners.remove(listener);
        }
    }

    /**
     * Listeners are called on a copy of the list, so a listener may register or unregister during
     * the callback without disturbing the loop. Listeners are told on both login and clear.
     */
    private void updateUserInfo(UserInfoEntry user) {
        if (user != null) {
            this.userInfo = user;

        } else {
            this.userInfo = null;
        }
        if (userInfoListeners != null && !userInfoListeners.isEmpty()) {
            List<OnUserInfoChangeListener> listeners = new ArrayList<OnUserInfoChangeListener>(userInfoListeners);
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onUserInfoChanged();
            }
        }
    }

    /**
     * Example: type 1, suffix "Default", index 2 gives "weixin_accountDefault2". Index 0 adds no
     * number and an empty suffix adds nothing. A type outside 0..3, such as -1, gives just suffix
     * plus index.
     */
    private static String getAccountKey(int type, String accountSuffix, int index) {
        String keyStr = "";
        switch (type) {
            case 0:
                keyStr = Config.debug ? KEY_ACCOUNT_GUEST_DEBUG : KEY_ACCOUNT_GUEST;
                break;
            case 1:
                keyStr = Config.debug ? KEY_ACCOUNT_WEIXIN_DEBUG : KEY_ACCOUNT_WEIXIN;
                break;
            case 2:
                keyStr = Config.debug ? KEY_ACCOUNT_BAIDU_DEBUG : KEY_ACCOUNT_BAIDU;
                break;
            case 3:
                keyStr = Config.debug ? KEY_ACCOUNT_QQ_DEBUG : KEY_ACCOUNT_QQ;
                break;
        }
        StringBuilder stringBuilder = new StringBuilder(keyStr);
        if (!TextUtils.isEmpty(accountSuffix)) {
            stringBuilder.append(accountSuffix);
        }
        if (index > 0) {
            stringBuilder.append(index);
        }
        return stringBuilder.toString();
    }

    /**
     * Each getter below returns a fixed default when no user is held, so callers never see a null
     * userInfo.
     */
    public String getLoginUserToken() {
        return userInfo != null ? userInfo.token : "";
    }

    /**
     * Unwraps the KOInteger id. Returns 0 when no user is held or no id is set, which is also the
     * value the dispatch methods pass to the status listener in that case.
     */
    public int getLoginUserId() {
        return userInfo != null && userInfo.userID != null ? userInfo.userID.getValue() : 0;
    }

    public String getLoginUserNickName() {
        return userInfo != null ? userInfo.nickName : "";
    }

    public String getLoginUserLocation() {
        return userInfo != null ? userInfo.location : "";
    }

    public String getLoginUserHeardUrl() {
        return userInfo != null ? userInfo.headUrl : "";
    }

    /**
     * With no user this returns "1", not an empty string.
     */
    public String getLoginUserSex() {
        return userInfo != null ? userInfo.sex : "1";
    }

    public String getLoginUserLastLoginTime() {
        return userInfo != null ? userInfo.lastLoginTime : "";
    }

    public int getLoginUserActive() {
        return userInfo != null ? userInfo.active : 0;
    }

    /**
     * Returns LOGIN_ACCOUNT_TYPE_ALL (-1) when nobody is logged in.
     */
    public int getAccountType() {
        return userInfo != null ? userInfo.type : LOGIN_ACCOUNT_TYPE_ALL;
    }

    /**
     * Only userInfo is put in the Bundle. loginAccount and cachedAccount are not saved or
     * restored.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putSerializable("Logined_UserInfo", userInfo);
        }
    }

    /**
     * Replaces userInfo with the restored entry (null if the key is absent) without notifying
     * user-info listeners.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            userInfo = (UserInfoEntry) savedInstanceState.getSerializable("Logined_UserInfo");
        }
    }

    /**
     * Logged in means a non-empty token in userInfo. The user id is not checked.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getLoginUserToken());
    }

    public boolean isLogining() {
        return loggingIn;
    }

    /**
     * True when no user is held, as well as for a type-0 user.
     */
    public boolean isGusetAccount() {
        return userInfo == null || userInfo.type == 0;
    }

    /**
     * If the account the server answered is the cached guest, the guest cache is wiped and a new
     * guest is registered in the background so a guest identity still exists. Example: cached
     * guest 500 and answer 500 means wipe and re-register. An answer of 700 leaves the guest
     * alone. The account is then stored as type 1 and logged in.
     */
    private void applyFastBindAccount(AccountInfo account) {
        if (account != null) {
            if (isCachedAccount(account.id)) {
                clearCachedAccount();
                registerGuest(false, userGender);
            }
            saveWeixinAccount(account);
            loggingIn = true;
            requestLogin(account);
        }
    }

    /**
     * Overwrites the caller's type with LOGIN_ACCOUNT_TYPE_WEIXIN before saving, so
     * loginWeixinAccount's type-0 construction never reaches storage.
     */
    private void saveWeixinAccount(AccountInfo account) {
        account.type = LOGIN_ACCOUNT_TYPE_WEIXIN;
        saveAccount(account);
    }

    /**
     * Persists an empty guest (id 0) over the stored guest, then drops the in-memory copy so the
     * next isCachedAccount reloads from storage and finds id 0.
     */
    private void clearCachedAccount() {
        if (null != context) {
            cacheGuestAccount(new AccountInfo());
            cachedAccount = null;
        }
    }

    /**
     * Loads the stored guest on first use. A stored id of 0 never matches, so without a guest this
     * is false.
     */
    private boolean isCachedAccount(int accountId) {
        if (cachedAccount == null) {
            cachedAccount = loadAccount(0);
        }
        return cachedAccount.id != 0 && cachedAccount.id == accountId;
    }

    /**
     * Changes the given object's type to guest and persists it as the current cached guest.
     */
    private void cacheGuestAccount(AccountInfo account) {
        cachedAccount = account;
        cachedAccount.type = LOGIN_ACCOUNT_TYPE_GUEST;
        saveAccount(cachedAccount);
    }

    /**
     * Same sequence as applyFastBindAccount, but the account is stored as
     * LOGIN_ACCOUNT_TYPE_BAIDU.
     */
    private void applyBaiduAccount(AccountInfo account) {
        if (account != null) {
            if (isCachedAccount(account.id)) {
                clearCachedAccount();
                registerGuest(false, userGender);
            }
            saveBaiduAccount(account);
            loggingIn = true;
            requestLogin(account);
        }
    }

    private void saveBaiduAccount(AccountInfo account) {
        account.type = LOGIN_ACCOUNT_TYPE_BAIDU;
        saveAccount(account);
    }

    /**
     * Guest accounts use their own file. All other types share 3rd_account.a, which is why
     * loadAccount checks the stored type.
     */
    private static String getAccountFileName(int type) {
        String fileName;
        switch (type) {
            case 0:
                fileName = ACCOUNT_FILE_NAME_GUEST;
                break;
            default:
                fileName = ACCOUNT_FILE_NAME_GENERAL;
                break;
        }
        return fileName;
    }

    /**
     * Synchronized so two threads calling first cannot create two instances.
     */
    public static synchronized UserManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserManager();
        }
        return mInstance;
    }

    /**
     * Example: a production build with root R gives "R/.Accounts/". The test format puts each test
     * environment id in its own folder.
     */
    private String getAccountDirectory() {
        return !BuildInfo.isTestEnvironment() ? String.format(USER_ID_FILE_PATH_FORMAT, FileSystemBasicUtils.getAppSDCardRootPath(context)) : String.format(Locale.getDefault(), USER_ID_FILE_PATH_TEST_FORMAT, FileSystemBasicUtils.getAppSDCardRootPath(context), Integer.valueOf(BuildInfo.getTestEnvironmentId()));
    }

    /**
     * Unlike getAccountFileName, this gives each type its own file. Any other type, including -1,
     * falls through to the QQ file name.
     */
    private String getTypedAccountFileName(int type) {
        String fileName;
        switch (type) {
            case LOGIN_ACCOUNT_TYPE_GUEST /*0*/:
                fileName = ACCOUNT_FILE_NAME_GUEST;
                break;
            case LOGIN_ACCOUNT_TYPE_WEIXIN /*1*/:
                fileName = ACCOUNT_FILE_NAME_WEIXIN;
                break;
            case LOGIN_ACCOUNT_TYPE_BAIDU /*2*/:
                fileName = ACCOUNT_FILE_NAME_BAIDU;
                break;
            default:
                fileName = ACCOUNT_FILE_NAME_QQ;
                break;
        }
        return fileName;
    }

    /**
     * Unlike the Weixin and Baidu paths, an account that is not the cached guest first wipes all
     * stored third-party credentials, so only the new one remains. The account keeps the type the
     * caller gave.
     */
    private void applyThirdPartyAccount(AccountInfo account) {
        if (account != null) {
            if (isCachedAccount(account.id)) {
                clearCachedAccount();
                registerGuest(false, userGender);
            } else {
                clearAllAccounts();
            }
            saveAccount(account);
            loggingIn = true;
            requestLogin(account);
        }
    }

    /**
     * Binds to the stored guest id (0 when none exists). The listener is stored before the network
     * check, so it also receives ERROR_NETWORK_DISCONNECT. FastBindCallback turns the server's
     * answer into a Weixin login.
     */
    public void fastBindWeixin(String weixinId, String weixinToken, OnAccountOperateResultListener listener) {
        operateResultListener = listener;
        if (NetWorkManager.getInstance().hasNetwork()) {
            int accountId = loadAccount(0).id;
            ApiRequest request = new ApiRequest(baseUrl, "fastubind.do");
            request.isParamRequireEncrypt = false;
            request.put("wxid", weixinId);
            request.put("userid", String.valueOf(accountId));
            request.put("token", weixinToken);
            request.put("mac", udid);
            request.put("deviceid", deviceId);
            ApiRequestWorker<BindResultData> requestWorker = new ApiRequestWorker<BindResultData>();
            requestWorker.doRequest(context, request, BindResultData.class, 1, new FastBindCallback(accountId));
        } else {
            dispatchOperateResult(ERROR_NETWORK_DISCONNECT, "NetWork disconnected");
        }
    }

    /**
     * nickname and headimgurl are URL-encoded as UTF-8 before being added. Like the other binds,
     * the request targets the stored guest id, and ThirdPartyBindCallback stores the result with
     * bindType as its account type.
     */
    public void bindThirdParty(int appId, int bindType, String openID, String accessToken, String name,
                               String imgUrl, OnAccountOperateResultListener listener) throws UnsupportedEncodingException {
        operateResultListener = listener;
        if (NetWorkManager.getInstance().hasNetwork()) {
            int accountId = loadAccount(0).id;
            ApiRequest request = new ApiRequest(baseUrl, "third_oauth_bind.do");
            request.isParamRequireEncrypt = false;
            request.put("userid", String.valueOf(accountId));
            request.put("bindtype", bindType);
            request.put("accesstoken", accessToken);
            request.put("openid", openID);
            request.put("nickname", URLEncoder.encode(name, "UTF-8"));
            request.put("headimgurl", URLEncoder.encode(imgUrl, "UTF-8"));
            request.put("appid", appId);
            request.put("mac", udid);
            request.put("deviceid", deviceId);
            ApiRequestWorker<BindResultData> requestWorker = new ApiRequestWorker<BindResultData>();
            requestWorker.doRequest(context, request, BindResultData.class, 1, new ThirdPartyBindCallback(bindType, accountId));
        } else {
            dispatchOperateResult(ERROR_NETWORK_DISCONNECT, "NetWork disconnected");
        }
    }

    /**
     * Records an already-bound Weixin account: it clears the guest cache, stores the credentials
     * as type 1 and registers a new guest without login. No login request is made and no result is
     * dispatched.
     */
    public void bindLoginAccountSuccess(int userId, final String token, boolean autoLogin) {
        clearCachedAccount();
        AccountInfo acount = new AccountInfo(userId, token, LOGIN_ACCOUNT_TYPE_WEIXIN);
        saveWeixinAccount(acount);
        registerGuest(false, userGender);
    }

    /**
     * Only changes which stored type the next autoLogin looks up.
     */
    public void setLoginAccountType(int type) {
        loginAccountType = type;
    }

    /**
     * Logs out first, which clears the in-memory user and, for a non-guest, the third-party
     * credentials. Then it logs in the cached guest, or registers a new one with auto-login when
     * no guest is stored.
     */
    public void loginGuestAccount(OnAccountOperateResultListener listener) {
        operateResultListener = listener;
        handleLogout(context);
        if (cachedAccount == null) {
            cachedAccount = loadAccount(0);
        }
        if (cachedAccount.id == 0) {
            registerGuest(true, userGender);
        } else {
            requestLogin(cachedAccount);
        }
    }

    /**
     * The account is built as type 0, but applyFastBindAccount saves it as Weixin type 1 before
     * logging in.
     */
    public void loginWeixinAccount(int userId, String accessToken, String openId, OnAccountOperateResultListener listener) {
        operateResultListener = listener;
        AccountInfo account = new AccountInfo(userId, accessToken, LOGIN_ACCOUNT_TYPE_GUEST);
        account.openId = openId;
        applyFastBindAccount(account);
    }

    /**
     * Same as the four-argument form with an empty openId.
     */
    public void loginWeixinAccount(int userId, String accessToken, OnAccountOperateResultListener listener) {
        loginWeixinAccount(userId, accessToken, "", listener);
    }

    /**
     * Built as type 0, but applyBaiduAccount stores it as type 2.
     */
    public void loginBaiduAccount(int userId, String accessToken, String openId, OnAccountOperateResultListener listener) {
        operateResultListener = listener;
        AccountInfo account = new AccountInfo(userId, accessToken, LOGIN_ACCOUNT_TYPE_GUEST);
        account.openId = openId;
        applyBaiduAccount(account);
    }

    /**
     * Type is set to QQ here because applyThirdPartyAccount keeps the caller's type.
     */
    public void loginQQAccount(int userId, String accessToken, String openId, OnAccountOperateResultListener listener) {
        operateResultListener = listener;
        AccountInfo account = new AccountInfo(userId, accessToken, LOGIN_ACCOUNT_TYPE_GUEST);
        account.openId = openId;
        account.type = LOGIN_ACCOUNT_TYPE_QQ;
        applyThirdPartyAccount(account);
    }

    /**
     * The caller picks the type, which decides the per-type file and preference key the
     * credentials are saved under.
     */
    public void login3rdPartyAccount(int userId, String accessToken, String openId, int type, OnAccountOperateResultListener listener) {
        operateResultListener = listener;
        AccountInfo account = new AccountInfo(userId, accessToken, type);
        account.openId = openId;
        applyThirdPartyAccount(account);
    }

    /**
     * headimgurl is sent only when a URL is given. A successful answer goes through
     * BaiduBindCallback to applyBaiduAccount.
     */
    public void bindBaidu(String baiduId, String token, String key, String access,
                          String url, OnAccountOperateResultListener listener) {
        operateResultListener = listener;
        if (NetWorkManager.getInstance().hasNetwork()) {
            int accountId = loadAccount(0).id;
            ApiRequest request = new ApiRequest(baseUrl, "baidubind.do");
            request.isParamRequireEncrypt = false;
            request.put("baiduid", baiduId);
            request.put("userid", String.valueOf(accountId));
            request.put("baidutoken", token);
            request.put("key", key);
            request.put("access", access);
            if (!TextUtils.isEmpty(url)) {
                request.put("headimgurl", url);
            }
            request.put("mac", udid);
            request.put("deviceid", deviceId);
            ApiRequestWorker<BindResultData> requestWorker = new ApiRequestWorker<BindResultData>();
            requestWorker.doRequest(context, request, BindResultData.class, 1, new BaiduBindCallback(accountId));
        } else {
            dispatchOperateResult(ERROR_NETWORK_DISCONNECT, "NetWork disconnected");
        }
    }

    /**
     * Last network step of every login sequence that succeeds. It records the account as
     * loginAccount, and UserInfoCallback then sets userInfo and dispatches LOGIN_SUCCESS or a
     * failure.
     */
    public void requestUserInfo(AccountInfo account) {
        if (NetWorkManager.getInstance().hasNetwork()) {
            loginAccount = account;
            ApiRequest request = new ApiRequest(baseUrl, "getuserinfo.do");
            request.put("token", account.token);
            request.put("userid", String.valueOf(account.id));
            new ApiRequestWorker<UserInfoEntry>().doRequest(context, request, UserInfoEntry.class, 1, new UserInfoCallback(account));
        } else {
            dispatchOperateResult(ERROR_NETWORK_DISCONNECT, "NetWork disconnected");
        }
    }

    /**
     * Returns a field-by-field copy, so changing the result does not change loginAccount.
     */
    public AccountInfo getLoginAccount() {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.id = loginAccount.id;
        accountInfo.token = loginAccount.token;
        accountInfo.type = loginAccount.type;
        accountInfo.openId = loginAccount.openId;
        return accountInfo;
    }

    public String getLoginUserOpenId() {
        return loginAccount != null ? loginAccount.openId : "";
    }

    /**
     * Changes only the local entry: no request is sent and user-info listeners are not told.
     */
    public void updateHeadUrl(String newHeadimgurl) {
        userInfo.headUrl = newHeadimgurl;
    }

    /**
     * Local only, like updateHeadUrl.
     */
    public void updateNickName(String nickName) {
        userInfo.nickName = nickName;
    }

    /**
     * Returns a new entry with the same field values (userID is the same KOInteger reference), or
     * null with a warning when nobody is logged in.
     */
    public UserInfoEntry getLoginUserInfo() {
        UserInfoEntry ret = null;
        if (userInfo != null) {
            ret = new UserInfoEntry();
            ret.userID = userInfo.userID;
            ret.isMe = userInfo.isMe;
            ret.lastLoginTime = userInfo.lastLoginTime;
            ret.headUrl = userInfo.headUrl;
            ret.sex = userInfo.sex;
            ret.type = userInfo.type;
            ret.nickName = userInfo.nickName;
            ret.token = userInfo.token;
            ret.location = userInfo.location;
            ret.active = userInfo.active;
        } else {
            logger.w("Logined UserInfo is NULL!");
        }
        return ret;
    }

    /**
     * Fetches user info again with the last credentials sent. This can dispatch a result to
     * whatever operate listener is set at that time.
     */
    public void refreshUserInfo() {
        if (loginAccount != null) {
            requestUserInfo(loginAccount);
        }
    }

    /**
     * Deletes only the files directly inside the account directory. Preferences are untouched.
     * Returns true whenever the directory existed, even if single deletions failed.
     */
    public boolean deleteAllAccountsFromSD() {
        boolean ret = false;
        if (FileSystemBasicUtils.checkSDCard() && !TextUtils.isEmpty(FileSystemBasicUtils.getSDCardPath(context))) {
            String filePath = getAccountDirectory();
            File dir = new File(filePath);
            if (dir.exists()) {
                for (File file : dir.listFiles()) {
                    file.delete();
                    logger.d("文件删除： " + file.getName());
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Three-argument twin of dispatchOperateResult. The bind callbacks use it for response code 32
     * (ERROR_CODE_WEIXIN_IS_BINDED) to pass the raw dataJson through as passdata.
     */
    public void noticeOperateReuslt(int recode, String msg, String passdata) {
        loggingIn = false;
        if (operateResultListener != null) {
            operateResultListener.onAccountOperateResult(recode, msg, passdata);
            operateResultListener = null;//不管是啥结果都注销监听
        } else if (recode == ERROR_CODE_AUTH_FAILURE || recode == ERROR_CODE_TOKEN_EXPIRE || recode == ERROR_CODE_UNAVAILABLE_IN_THIS_REGION) {//本SDK缺省通知在线状态
            if (accountStatusListener != null) {
                accountStatusListener.onAccountStatusChange(getLoginUserId(), false);
            }
        }
    }

    /**
     * Account type -1 lets autoLogin accept any stored type. Gender stays at its current value.
     */
    public void init(Context context, String baseUrl, String accountSuffix,
                     int accountIndex) {
        init(context, baseUrl, -1, accountSuffix, accountIndex, userGender);
    }

    /**
     * Like the overload above, but it also sets the gender used for guest registration.
     */
    public void init(Context context, String baseUrl, String accountSuffix,
                     int accountIndex, int gender) {
        init(context, baseUrl, -1, accountSuffix, accountIndex, gender);
    }

    /**
     * Keeps the application context so the singleton does not hold an Activity. Loads the stored
     * guest into cachedAccount, resets loginAccount to an empty account, and clears userInfo,
     * which notifies listeners. A Toast shows the test environment id in test builds.
     */
    public void init(Context context, String baseUrl, int accountType,
                     String accountSuffix, int accountIndex, int gender) {
        logger.d("init accountType = %d", Integer.valueOf(accountType));
        if (BuildInfo.isTestEnvironment()) {
            Toast.makeText(context, "Test Environment:" + BuildInfo.getTestEnvironmentId(), 1).show();
        }
        userGender = gender;
        loginAccountType = accountType;
        this.context = context.getApplicationContext();
        this.baseUrl = baseUrl;
        this.accountSuffix = accountSuffix;
        this.accountIndex = accountIndex;
        networkChangeHandler = new NetworkChangeHandler();
        NetWorkManager.getInstance().registerNetWorkChangeListener(networkChangeHandler);
        udid = DeviceBasicUtils.getUDID(this.context);
        deviceId = DeviceBasicUtils.getDeviceId(this.context);
        cachedAccount = loadAccount(0);
        loginAccount = new AccountInfo();
        updateUserInfo(null);
    }

    /**
     * Requires context, baseUrl and both device ids. init sets all four, and uninit removes
     * context, udid and deviceId.
     */
    public boolean isInited() {
        return context != null && !TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(udid) && !TextUtils.isEmpty(deviceId);
    }

    /**
     * After this, saveAccount and the preference helpers skip their work because context is null.
     * cachedAccount and registered user-info listeners are kept.
     */
    public void uninit() {
        this.context = null;
        updateUserInfo(null);
        NetWorkManager.getInstance().unregisterNetWorkChangeListener(networkChangeHandler);
        networkChangeHandler = null;
        operateResultListener = null;
        loginAccount = null;
        this.udid = null;
        this.deviceId = null;
    }

    public void setOnAccountOperateResultListener(OnAccountOperateResultListener listener) {
        this.operateResultListener = listener;
    }

    /**
     * Tries sources in order: the stored account of loginAccountType, the cached guest, then the
     * old location. If all have id 0, a new guest is registered with auto-login. While busy or not
     * initialised, the listener gets -1 directly, so loggingIn is not cleared by that report.
     */
    public void autoLogin(OnAccountOperateResultListener listener) {
        operateResultListener = listener;
        if (isLogining() || !isInited()) {
            listener.onAccountOperateResult(-1, "not inited" + this.isInited() + " or islogin" + isLogining());
        } else {
            //设置文件路径
            FileSystemBasicUtils.config(accountIndex, accountSuffix);
            logger.d("autoLogin,sParam:[Suffix=%s,index=%d]", this.accountSuffix,
                    Integer.valueOf(this.accountIndex));
            if (NetWorkManager.getInstance().hasNetwork()) {
                AccountInfo account = new AccountInfo();
                account = loadAccount(loginAccountType);
                if (account == null || account.id == 0) {
                    account = cachedAccount;
                }
                if (account == null || account.id == 0) {
                    account = loadLocalAccount();
                }
                logger.d("autologin : " + account.id);
                if (account.id == 0) {
                    registerGuest(true, userGender);
                } else {
                    requestLogin(account);
                }
            } else {
                dispatchOperateResult(ERROR_NETWORK_DISCONNECT, "Network disconnected");
            }
        }
    }

    /**
     * Credentials record. toString gives the JSON (id, token, type, openId) that is encrypted and
     * persisted, and both readers parse the same keys back. id 0 means "no account".
     */
    public static class AccountInfo {
        public int id;
        public String token = "";
        public int type = 0;
        public String openId = "";

        public AccountInfo(int userid, String token, int type) {
            this.id = userid;
            this.token = token;
            this.type = type;
        }

        public AccountInfo(){

        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", this.id);
                json.put("token", this.token);
                json.put("type", this.type);
                json.put("openId", this.openId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }

    /**
     * Bind response. userid arrives as a string and is parsed with Integer.parseInt by the bind
     * callbacks.
     */
    private class BindResultData implements Serializable {
        @SerializedName("userid")
        public String userId;
        @SerializedName("token")
        public String token;
        @SerializedName("openID")
        public String openId;
    }

    /**
     * login.do returns only a fresh token. LoginCallback copies it into the account it already
     * holds.
     */
    private class LoginResultData implements Serializable {
        @SerializedName("token")
        public String token;
    }

    /**
     * The two-argument method is called by dispatchOperateResult and the three-argument one by
     * noticeOperateReuslt, so implementations need both.
     */
    public static interface OnAccountOperateResultListener {
        public void onAccountOperateResult(int result, String desc);

        public void onAccountOperateResult(int result, String desc, String passData);
    }

    /**
     * Called with status false from the dispatch methods when an auth-failure, token-expiry or
     * region code arrives with no operate listener set.
     */
    public static interface OnAccountStatusChangeListener {
        public void onAccountStatusChange(int id, boolean status);
    }

    public static interface OnUserInfoChangeListener {
        public void onUserInfoChanged();
    }

    /**
     * Finishes bindBaidu: on success it hands the answered account to applyBaiduAccount, which
     * saves it and starts login.do.
     */
    class BaiduBindCallback extends ResponseCallbackWrapper {
        private int userId = 0;

        public BaiduBindCallback(int userId) {
            this.userId = userId;
        }

        @Override
        public void onRequestError(int recode, String msg) {
            super.onRequestError(recode, msg);
            logger.d("BaiduBindCallback onRequestError" + recode + " " + msg);
            dispatchOperateResult(recode, msg);
            // Dispatch comes first so the listener and loggingIn are cleared before the wrapper's
            // own error handling runs.
            handleRequestError(context, recode, msg);
        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            logger.d("BaiduBindCallback onRequestCancelled ");
        }

        @Override
        public void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            logger.d("BaiduBindCallback onResponseFailure" + response.code + response.dataJson + response.message
                    + response.rawJson + response.status);
            // Code 32 goes through noticeOperateReuslt with the raw dataJson and skips
            // handleResponseError. Every other code takes the normal failure path.
            if (response.code != 32) {
                dispatchOperateResult(response.code, response.message);
                handleResponseError(context, response);
            } else {
                noticeOperateReuslt(response.code, response.message, response.dataJson);
            }
        }

        /**
         * A missing response or data ends in LOGIN_ERROR, plus wrapper error handling when a
         * response object exists.
         */
        public void handleResponse(Response<BindResultData> response) {
            AccountInfo account = null;
            if (null != response && null != response.data) {
                logger.d("BaiduBindCallback onResponseSucceed" + response.data.toString());
                BindResultData data = response.data;

                account = new AccountInfo();
                if (null != data) {
                    // the user the server answers: the guest sent, or the user the openId was bound to before
                    account.id = Integer.parseInt(data.userId);
                    account.token = data.token;
                    account.openId = data.openId;
                }
                if (null != account) {
                    applyBaiduAccount(account);
                    return;
                }
            } else {
                logger.d("BaiduBindCallback onResponseSucceed" + response);
            }

            dispatchOperateResult(LOGIN_ERROR, "LOGIN FAIL");
            if (response != null) {
                handleResponseError(context, response);
            }
        }

        @Override
        public void onResponseSucceed(Object object) {
            handleResponse((Response<BindResultData>) object);
        }
    }

    /**
     * Finishes fastBindWeixin. Unlike the Baidu and third-party callbacks, it treats every failure
     * code the same, with no special case for 32.
     */
    class FastBindCallback extends ResponseCallbackWrapper {
        private int userId = 0;

        public FastBindCallback(int userId) {
            this.userId = userId;
        }

        @Override
        public void onRequestError(int recode, String msg) {
            super.onRequestError(recode, msg);
            logger.d("FastBindCallback onRequestError" + recode + " " + msg);
            dispatchOperateResult(recode, msg);
            handleRequestError(context, recode, msg);
        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            logger.d("FastBindCallback onRequestCancelled ");
        }

        @Override
        public void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            logger.d("FastBindCallback onResponseFailure" + response.code + response.dataJson + response.message
                    + response.rawJson + response.status);
            // Every failure code is dispatched and then passed to the wrapper's error handler.
            dispatchOperateResult(response.code, response.message);
            handleResponseError(context, response);
        }

        /**
         * On success the answered account goes to applyFastBindAccount, which stores it as Weixin
         * and logs it in. Otherwise LOGIN_ERROR is dispatched.
         */
        public void handleResponse(Response<BindResultData> response) {
            AccountInfo account = null;
            if (null != response && null != response.data) {
                logger.d("FastBindCallback onResponseSucceed" + response.data.toString());
                BindResultData data = response.data;

                account = new AccountInfo();
                if (null != data) {
                    // the user the server answers: the guest sent, or the user the openId was bound to before
                    account.id = Integer.parseInt(data.userId);
                    account.token = data.token;
                    account.openId = data.openId;
                }
                if (null != account) {
                    applyFastBindAccount(account);
                    return;
                }
            } else {
                logger.d("FastBindCallback onResponseSucceed" + response);
            }

            dispatchOperateResult(LOGIN_ERROR, "LOGIN FAIL");
            if (response != null) {
                handleResponseError(context, response);
            }
        }

        @Override
        public void onResponseSucceed(Object object) {
            handleResponse((Response<BindResultData>) object);
        }
    }

    /**
     * Finishes registerGuest. The autoLogin flag decides whether the new guest is also logged in.
     */
    class GuestRegisterCallback extends ResponseCallbackWrapper {
        private boolean autoLogin = false;

        public GuestRegisterCallback(boolean bAutoLogin) {
            this.autoLogin = bAutoLogin;
        }

        @Override
        public void onRequestError(int recode, String msg) {
            super.onRequestError(recode, msg);
            logger.d("GuestRegisterCallback onRequestError" + recode + " " + msg);
            dispatchOperateResult(recode, msg);
            handleRequestError(context, recode, msg);
        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            logger.d("GuestRegisterCallback onRequestCancelled ");
        }

        @Override
        public void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            logger.d("GuestRegisterCallback onResponseFailure:" + response.code + response.dataJson + response.message
                    + response.rawJson + response.status);
            // A failed registration reaches the waiting listener even when registerGuest was
            // started only as a background re-registration.
            dispatchOperateResult(response.code, response.message);
            handleResponseError(context, response);
        }

        /**
         * The guest is parsed with Integer.valueOf and cached before anything else, so the new
         * guest is kept even if the user-info step fails. With autoLogin it goes straight to
         * getuserinfo.do, skipping login.do, using the token from registration.
         */
        public void handleResponse(Response<GuestRegisterEntry> response) {
            AccountInfo account = null;
            if (null != response && null != response.data) {
                logger.d("GuestRegisterCallback onResponseSucceed:" + response.data.toString());
                GuestRegisterEntry data = response.data;
                if (null != data) {
                    account = new AccountInfo();
                    account.id = Integer.valueOf(data.userId);
                    account.token = data.token;
                    cacheGuestAccount(account);
                    if (this.autoLogin) {
                        requestUserInfo(account);
                    }
                    return;
                }
            } else {
                logger.d("GuestRegisterCallback onResponseSucceed:" + response);
            }
            dispatchOperateResult(UserManager.LOGIN_ERROR, "LOGIN FAIL");
            if (response != null) {
                handleResponseError(context, response);
            }
        }

        @Override
        public void onResponseSucceed(Object object) {
            handleResponse((Response<GuestRegisterEntry>) object);
        }
    }

    /**
     * Second step of a login: it takes the fresh token, persists it, then asks for user info with
     * it.
     */
    class LoginCallback extends ResponseCallbackWrapper {
        private AccountInfo account;

        public LoginCallback(AccountInfo user) {
            this.account = user;
        }

        @Override
        public void onRequestError(int recode, String msg) {
            super.onRequestError(recode, msg);
            logger.d("LoginCallback onRequestError:" + recode + msg);
            // Reports the request error, which clears loggingIn and the one-shot listener.
            dispatchOperateResult(recode, msg);
            handleRequestError(context, recode, msg);
        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            logger.d("LoginCallback onRequestCancelled ");
        }

        @Override
        public void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            logger.d("LoginCallback onResponseFailure:" + response.code + response.dataJson + response.message
                    + response.rawJson + response.status);
            dispatchOperateResult(response.code, response.message);
            handleResponseError(context, response);
        }

        /**
         * The token is written into the same account object requestLogin received, so loginAccount
         * and storage both get the new token before getuserinfo.do is called.
         */
        public void handleResponse(Response<LoginResultData> response) {
            if (null != response && null != response.data) {
                logger.d("LoginCallback onResponseSucceed:" + response.data.toString());
                LoginResultData data = response.data;
                account.token = data.token;
                saveAccount(account);
                requestUserInfo(account);
            } else {
                logger.d("LoginCallback onResponseSucceed:" + response);
                dispatchOperateResult(LOGIN_ERROR, "LOGIN FAIL");
                if (response != null) {
                    handleResponseError(context, response);
                }
            }
        }

        @Override
        public void onResponseSucceed(Object object) {
            handleResponse((Response<LoginResultData>) object);
        }
    }

    /**
     * Registered in init and removed in uninit. Network changes are currently ignored.
     */
    class NetworkChangeHandler implements NetWorkManager.INetWorkChangeListener {
        @Override
        public void onNetWorkChanged(int networkType) {
        }
    }

    /**
     * Finishes bindThirdParty and keeps bindType so the answered account is stored and logged in
     * under that type.
     */
    class ThirdPartyBindCallback extends ResponseCallbackWrapper {
        private int bindType = 0;
        private int userId;

        public ThirdPartyBindCallback(int bindType, int userId) {
            this.bindType = bindType;
            this.userId = userId;
        }

        @Override
        public void onRequestError(int recode, String msg) {
            super.onRequestError(recode, msg);
            logger.d("ThirdPartyBindCallback onRequestError" + recode + " " + msg);
            dispatchOperateResult(recode, msg);
            handleRequestError(context, recode, msg);
        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            logger.d("ThirdPartyBindCallback onRequestCancelled ");
        }

        @Override
        public void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            logger.d("ThirdPartyBindCallback onResponseFailure" + response.code + response.dataJson + response.message
                    + response.rawJson + response.status);
            // Code 32 is handled the same way as in BaiduBindCallback: the raw dataJson goes to
            // the three-argument listener method.
            if (response.code != 32) {
                dispatchOperateResult(response.code, response.message);
                handleResponseError(context, response);
            } else {
                noticeOperateReuslt(response.code, response.message, response.dataJson);
            }
        }

        /**
         * Success leads to applyThirdPartyAccount, which may wipe the other stored third-party
         * credentials first. A missing response or data ends in LOGIN_ERROR.
         */
        public void handleResponse(Response<BindResultData> response) {
            AccountInfo account = null;
            if (null != response && null != response.data) {
                BindResultData data = response.data;

                account = new AccountInfo();
                if (null != data) {
                    account.id = Integer.parseInt(data.userId);
                    account.token = data.token;
                    account.openId = data.openId;
                    account.type = this.bindType;
                }

                if (null != account) {
                    applyThirdPartyAccount(account);
                    return;
                }
            }
            dispatchOperateResult(LOGIN_ERROR, "LOGIN FAIL");
            if (response != null) {
                handleResponseError(context, response);
            }
        }

        @Override
        public void onResponseSucceed(Object object) {
            handleResponse((Response<BindResultData>) object);
        }
    }

    /**
     * Last step of every login: it turns the user-info answer into the logged-in state and reports
     * the outcome.
     */
    class UserInfoCallback extends ResponseCallbackWrapper {
        private AccountInfo account;

        public UserInfoCallback(AccountInfo account) {
            this.account = account;
        }

        @Override
        public void onRequestError(int recode, String msg) {
            super.onRequestError(recode, msg);
            logger.d("RequestUserInfoCallback onRequestError" + recode + " " + msg);
            // The user is cleared before dispatch, so listeners told by updateUserInfo already see
            // a logged-out state when the operate listener runs.
            updateUserInfo(null);
            dispatchOperateResult(recode, msg);
            handleRequestError(context, recode, msg);
        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            logger.d("RequestUserInfoCallback onRequestCancelled ");
        }

        @Override
        public void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            logger.d("RequestUserInfoCallback onResponseFailure:" + response.code + response.dataJson + response.message
                    + response.rawJson + response.status);
            updateUserInfo(null);
            dispatchOperateResult(response.code, response.message);
            handleResponseError(context, response);
        }

        /**
         * id, token and type are copied from the account that was sent, not from the response, so
         * isLogin depends on the token that login.do or registration returned. Example: account id
         * 700, type 1 gives a userInfo with userID 700 and type 1, whatever the server put in
         * those fields.
         */
        public void handleResponse(Response<UserInfoEntry> response) {
            if (response != null && response.data != null) {
                logger.d("RequestUserInfoCallback onResponseSucceed:" + response.dataJson);
                UserInfoEntry userinfo = response.data;
                userinfo.isMe = true;
                userinfo.userID = new KOInteger(this.account.id);
                userinfo.token = this.account.token;
                userinfo.type = this.account.type;
                // Logs the callback thread next to the main thread, because listeners are called
                // on whichever thread delivers the response.
                logger.d("thread onResponseSucceed " + Thread.currentThread().getName() + " "
                        + Looper.getMainLooper().getThread().getName());
                updateUserInfo(userinfo);
                // Listeners learn about the new user before the operate listener gets
                // LOGIN_SUCCESS with the server's message.
                dispatchOperateResult(LOGIN_SUCCESS, response.message);
                return;
            }
            logger.d("RequestUserInfoCallback onResponseSucceed:" + response);
            updateUserInfo(null);
            dispatchOperateResult(LOGIN_ERROR, "LOGIN FAIL");
            if (response != null) {
                handleResponseError(context, response);
            }
        }

        @Override
        public void onResponseSucceed(Object object) {
            handleResponse((Response<UserInfoEntry>) object);
        }
    }
}
