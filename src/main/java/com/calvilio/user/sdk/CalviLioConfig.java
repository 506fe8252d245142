/*
 * Keeps SDK settings received from KO in static fields shared across the process. handleIntent
 * fills argsFromKO from an encrypted contract JSON, taken from the intent or else from the copy
 * saved in shared preferences. When no JSON decrypts, it falls back to separate legacy intent
 * extras. getKoCpContract returns that object and creates an empty one if none is set.
 * handleIntent should run before code that reads argsFromKO, such as login.
 */
package com.calvilio.user.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.elreza.ko.log.LogLevel;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.EncryptUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;

import com.google.gson.Gson;
import com.calvilio.user.sdk.bean.KoCpContract;

import org.android.util.common.Config;
import org.android.util.common.LOG;

public class CalviLioConfig extends Config {


    public static KoCpContract argsFromKO;
    public static boolean hasKOIntent = false;

    public static String KEY_PLUGIN_HOST_PACKAGENAME = "hostPackageName";
    public static String KEY_PLUGIN_PACKAGENAME = "pluginPackageName";
    public static String CONTRACT_JSON_FROM_KO = "ko_contract_json";
    public static String SP_KEY_CONTRACT_JSON_FROM_KO = "sp_key_contract_json_from_ko";

    /**
     * 是否由低版本KO唤起SDK
     */
    public static boolean isLaunchFromOldVersionKO = false;


    /**
     * 获取从KO传递过来的KoCpContract
     */
    public static KoCpContract getKoCpContract() {
        // Checked twice so that concurrent first callers share one empty contract; handleIntent
        // may replace it later.
        if (argsFromKO == null) {
            synchronized (CalviLioConfig.class) {
                if (argsFromKO == null) {
                    argsFromKO  = new KoCpContract();
                }
            }
        }
        return argsFromKO;
    }

    /**
     * 处理SDK从KO获取的新旧参数及KO新参数的存储
     */
    public static final void handleIntent(Context context, Intent intent) {
        if (intent != null) {
            String contractJson = intent.getStringExtra(CONTRACT_JSON_FROM_KO);
            // JSON in the intent wins, and only that case sets hasKOIntent. The saved copy is read
            // only when the intent has none.
            if (!TextUtils.isEmpty(contractJson)) {
                hasKOIntent = true;
                LOG.i("Get contractJson from KO:" + contractJson);
            }else if (context != null) {
                contractJson = SharedPreferenceUtils.getString(context, SP_KEY_CONTRACT_JSON_FROM_KO, "");
            }
            if (!TextUtils.isEmpty(contractJson)) {
                try {
                    // Any decryption or Gson failure is caught and logged, and control falls
                    // through to the legacy extras below.
                    String decryptedJson = EncryptUtils.decrypt(contractJson);
                    LOG.d("contractJson decrypted");
                    CalviLioConfig.argsFromKO = new Gson().fromJson(decryptedJson, KoCpContract.class);
                    // 如果当前intent中含有KO参数, 存储一份KO的intent参数
                    if (CalviLioConfig.hasKOIntent && context != null) {
                        // Only JSON that arrived in the intent is saved, so a later launch without
                        // it can restore the same contract.
                        SharedPreferenceUtils.setString(context, CalviLioConfig.SP_KEY_CONTRACT_JSON_FROM_KO, contractJson);
                    }
                    // Returning here skips the legacy extras and leaves isLaunchFromOldVersionKO
                    // false.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.e(e);
                }
            }

            if (argsFromKO == null) {
                argsFromKO = new KoCpContract();
            }

            // Reached whenever no contract JSON decrypted, even if none of the legacy extras below
            // are present.
            isLaunchFromOldVersionKO = true;

            // -1 is the value for an absent extra, so only values of zero or more are copied; for
            // example, KoProductId 5 sets pid to 5 and hasKOIntent to true.
            int pid = intent.getIntExtra("KoProductId", -1);
            if (pid >= 0) {
                LOG.d("get Intent extra : KoProductId " + pid);
                argsFromKO.pid = pid;
                hasKOIntent = true;
            }

            int accoutType = intent.getIntExtra("KoLoginType", -1);
            if (accoutType >= 0) {
                LOG.d("get Intent extra : KoLoginType " + accoutType);
                argsFromKO.accountType = accoutType;
                hasKOIntent = true;
            }

            String koChannel = intent.getStringExtra("KoChannel");
            // This is a null check, not isEmpty, so an empty KoChannel string still overwrites
            // koChannel.
            if (koChannel != null) {
                LOG.d("get Intent extra : KoChannel " + koChannel);
                argsFromKO.koChannel = koChannel;
                hasKOIntent = true;
            }


            String packageName = intent.getStringExtra(KEY_PLUGIN_HOST_PACKAGENAME);
            if (!TextUtils.isEmpty(packageName)) {
                LOG.d("get Intent extra : packageName " + packageName);
                argsFromKO.pluginHostPkgName = packageName;
                hasKOIntent = true;
            }

            String pluginPackageName = intent.getStringExtra(KEY_PLUGIN_PACKAGENAME);
            if (!TextUtils.isEmpty(pluginPackageName)) {
                LOG.d("get Intent extra : pluginPackageName " + pluginPackageName);
                argsFromKO.pluginPkgName = pluginPackageName;
                hasKOIntent = true;
            }

        }
    }

    @Deprecated
    public static final void handleIntent(Intent intent) {
        // Without a context, preferences are neither read nor written, so only the intent's own
        // data is used.
        handleIntent(null, intent);
    }


    private static final void setDebug(boolean isDebug) {
        debug = isDebug;
        if (isDebug) {
            setDebugFLag(1);
            Logger.setGlobalLogLevel(LogLevel.LOG_LEVEL_DEBUG);
        } else {
            setDebugFLag(0);
            Logger.setGlobalLogLevel(LogLevel.LOG_LEVEL_WARN);
        }
    }
}
