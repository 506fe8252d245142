/*
 * Turns the inherited UserManager singleton into this app-specific subclass and sends three signed
 * profile requests for the logged-in user: fetch avatar URLs, change avatar and change nickname.
 * Each request copies every parameter into both the request and a string map. It signs that map
 * with ParamSignUtils and posts it unencrypted through a fresh KORequestWorker, which hands the
 * parsed result to the caller's callback.
 */
package cn.elreza.ko.bnet.user;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import cn.elreza.ko.data.UrlInfo;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.util.ParamSignUtils;

import com.calvilio.user.sdk.bean.UserInfoEntry;
import com.calvilio.user.sdk.core.UserManager;

import java.util.HashMap;

public class UserAccountManager extends UserManager {
    private static final Logger LOG = Logger.getLogger(UserAccountManager.class);

    private SparseBooleanArray flags = new SparseBooleanArray();
    private SparseArray<Object> cache = new SparseArray<Object>();
    private SparseArray<UserInfoEntry> userInfoCache = new SparseArray<UserInfoEntry>();
    private boolean initialized = false;

    private String sex = "GIRL";

    public String status = "RELAXATION";

    private UserAccountManager() {
    }

    /**
     * The map holds the same parameters as the request, minus sign, because the signature is
     * computed from the map alone; a parameter put in the request but not in the map is not
     * covered by the sign value.
     */
    public static void getAvatar(Context context, SimpleRequestCallback<UrlInfo[]> callback) {
        KORequest request = new KORequest(ServerConfigsManager.getServerConfigs().userServer, "wc6", "getAvatar");
        request.isParamRequireEncrypt = false;
        request.buildRequestParams2Json = false;
        HashMap<String, String> map = new HashMap<String, String>();
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        // The user id goes into the request as an int but is stringified for the map, since the
        // map only holds String values.
        map.put("userID", String.valueOf(UserAccountManager.getAccountDirectory().getLoginUserId()));
        request.put("types", "600*600");
        map.put("types", "600*600");
        request.put("sign", ParamSignUtils.generateSign(map));
        KORequestWorker worker = new KORequestWorker();
        worker.isResponseNeedDecoded = false;
        worker.isResponseEncrypted = false;
        // The reply is parsed as an array of UrlInfo and passed to callback.
        worker.doPostRequest(context, request, UrlInfo[].class, callback);
    }

    public static void changeAvatar(Context context, String resid, SimpleRequestCallback<Object>
            callback) {
        KORequest request = new KORequest(ServerConfigsManager.getServerConfigs().userServer,
                "wc6", "changeAvatar");
        request.isParamRequireEncrypt = false;
        request.buildRequestParams2Json = false;
        HashMap<String, String> map = new HashMap<String, String>();
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        map.put("userID", String.valueOf(UserAccountManager.getAccountDirectory().getLoginUserId()));
        request.put("defaultType", "130*130");
        map.put("defaultType", "130*130");
        // resID names the chosen avatar and, like every signed field, goes into both the request
        // and the map.
        request.put("resID", resid);
        map.put("resID", resid);
        request.put("sign", ParamSignUtils.generateSign(map));
        KORequestWorker worker = new KORequestWorker();
        worker.isResponseNeedDecoded = false;
        worker.isResponseEncrypted = false;
        worker.doPostRequest(context, request, Object.class, callback);
    }

    public static void changeNickName(Context context, String nickName, SimpleRequestCallback<Object>
            callback) {
        KORequest request = new KORequest(ServerConfigsManager.getServerConfigs().userServer,
                "wc6", "changeNickName");
        // Same request shape as the avatar calls: plain parameters, no JSON body, and a sign built
        // from userID and nickName.
        request.buildRequestParams2Json = false;
        request.isParamRequireEncrypt = false;
        HashMap<String, String> map = new HashMap<String, String>();
        request.put("userID", getAccountDirectory().getLoginUserId());
        map.put("userID", String.valueOf(getAccountDirectory().getLoginUserId()));
        request.put("nickName", nickName);
        map.put("nickName", nickName);
        request.put("sign", ParamSignUtils.generateSign(map));
        KORequestWorker worker = new KORequestWorker();
        worker.isResponseEncrypted = false;
        worker.isResponseNeedDecoded = false;
        worker.doPostRequest(context, request, Object.class, callback);
    }


    /**
     * Same singleton as getAccountDirectory, typed as this class.
     */
    public static synchronized UserAccountManager getInstance() {
        return getAccountDirectory();
    }

    /**
     * Replaces the inherited mInstance when it is null or only a base UserManager, so the cast
     * below always succeeds; being synchronized, two callers never create two instances.
     */
    public static synchronized UserAccountManager getAccountDirectory() {
        if (mInstance == null || !(mInstance instanceof UserAccountManager)) {
            mInstance = new UserAccountManager();
        }
        return (UserAccountManager) mInstance;
    }

    /**
     * True only when userId matches the currently logged-in user; nothing is actually loaded.
     */
    public final boolean loadAccount(int userId) {
        return getLoginUserId() == userId;
    }

    public final int loadLocalAccount() {
        // Maps sex to a code: GIRL gives 0, BOY gives 1, anything else gives -1.
        return "GIRL".equals(sex) ? 0 : "BOY".equals(sex) ? 1 : -1;
    }
}
