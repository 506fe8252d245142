/*
 * Records virtual-currency changes as events. The four public methods feed doGain or doLost, which
 * check initialization and emit a _DESelf_Coin_Gain or _DESelf_Coin_Lost event with the amount and
 * any coin type, level id and non-zero account level. They then call setCoinNum, which emits a
 * _DESelf_Coin_Num snapshot of the remaining total. An initialized call is therefore tracked twice
 * in ApiTracker: once as DCCoin_setCoinNum and once under its own name.
 */
package com.dataeye.bdplugin;

import android.text.TextUtils;

import com.dataeye.bdplugin.core.AccountState;
import com.dataeye.bdplugin.core.CommonUtils;
import com.dataeye.bdplugin.core.ApiTracker;
import com.dataeye.bdplugin.core.Logger2;
import com.dataeye.bdplugin.core.SdkCore;

import java.util.HashMap;
import java.util.Map;

/**
 * dataeye 游戏货币
 *
 */
public class DCCoin {

    /**
     * levelId is null from gain and the caller's value from gainInLevel; it is sent as levelsId
     * only when non-empty.
     */
    private static void doGain(String currencyType, String coinType, long num, long total, String levelId) {
        if (!SdkCore.initialized) {
            Logger2.error("Invoke DCCoin.gain() fail , DataEye SDK need init first!");
        } else {
            Map<String, String> eventParam = new HashMap<String, String>();
            eventParam.put("id", currencyType);
            eventParam.put("num", num + "");
            if (!TextUtils.isEmpty(levelId)) {
                eventParam.put("levelsId", levelId);
            }

            // An account level of 0 is left out of the event rather than sent as "0".
            if (AccountState.getCurrentAccount().level != 0) {
                eventParam.put("accountLevel", "" + AccountState.getCurrentAccount().level);
            }

            if (!TextUtils.isEmpty(coinType)) {
                eventParam.put("coinType", coinType);
            }
            DCEvent.onEvent("_DESelf_Coin_Gain", eventParam);

            // The total is recorded after the gain event, as its own _DESelf_Coin_Num event.
            setCoinNum(total, coinType);
        }
    }

    private static void doLost(String currencyType, String coinType, long num, long total, String levelId) {
        if (!SdkCore.initialized) {
            Logger2.error("Invoke DCCoin.lost() fail , DataEye SDK need init first!");
        } else {
            Map<String, String> eventParam = new HashMap<String, String>();
            eventParam.put("id", currencyType);
            eventParam.put("num", num + "");
            if (!TextUtils.isEmpty(coinType)) {
                eventParam.put("coinType", coinType);
            }

            if (!TextUtils.isEmpty(levelId)) {
                eventParam.put("levelsId", levelId);
            }

            // Same rule as doGain: accountLevel is added only when the level is not 0.
            if (AccountState.getCurrentAccount().level != 0) {
                eventParam.put("accountLevel", "" + AccountState.getCurrentAccount().level);
            }
            DCEvent.onEvent("_DESelf_Coin_Lost", eventParam);

            setCoinNum(total, coinType);
        }

    }

    /**
     * 获得虚拟币
     * 
     * @param currencyType
     *            游戏内通用货币类型
     * @param coinType
     *            三方平台币类型
     * @param num
     *            本次获得货币数量
     * @param total
     *            剩余货币数量
     */
    public static void gain(String currencyType, String coinType, long num, long total) {
        doGain(currencyType, coinType, num, total, null);
        // Tracking is gated on initialization because doGain records nothing otherwise.
        if (SdkCore.initialized) {
            ApiTracker.track("DCCoin_gain");
        }
    }

    /**
     * 消耗虚拟币
     * 
     * @param currencyType
     *            游戏内通用货币类型
     * @param coinType
     *            三方平台币类型
     * @param num
     *            货币消耗数量
     * @param total
     *            剩余货币总量
     */
    public static void lost(String currencyType, String coinType, long num, long total) {
        doLost(currencyType, coinType, num, total, null);
        if (SdkCore.initialized) {
            ApiTracker.track("DCCoin_lost");
        }

    }

    /**
     * 关卡内获得虚拟币
     * 
     * @param currencyType
     *            游戏内通用货币类型
     * @param coinType
     *            三方平台币类型
     * @param num
     *            本次获得货币数量
     * @param total
     *            剩余货币数量
     */
    public static void gainInLevel(String currencyType, String coinType, long num, long total, String levelId) {
        // Differs from gain only in passing levelId through to the event.
        doGain(currencyType, coinType, num, total, levelId);
        if (SdkCore.initialized) {
            ApiTracker.track("DCCoin_gainInLevel");
        }

    }

    /**
     * 关卡内消耗虚拟币
     * 
     * @param currencyType
     *            游戏内通用货币类型
     * @param coinType
     *            三方平台币类型
     * @param num
     *            货币消耗数量
     * @param total
     *            剩余货币总量
     */
    public static void lostInLevel(String currencyType, String coinType, long num, long total, String levelId) {
        doLost(currencyType, coinType, num, total, levelId);

        if (SdkCore.initialized) {
            ApiTracker.track("DCCoin_lostInLevel");
        }

    }

    /**
     * 剩余游戏内币的数量
     * 
     * @param total
     *            剩余货币总量
     * @param coinType
     *            三方平台币类型
     */
    public static void setCoinNum(long total, String coinType) {
        // Can also be called directly to record a balance without a gain or loss; seq stamps each
        // snapshot with CommonUtils.getTimestamp().
        Map<String, String> eventParam = new HashMap<String, String>();
        eventParam.put("total", total + "");
        eventParam.put("seq", CommonUtils.getTimestamp() + "");
        if (!TextUtils.isEmpty(coinType)) {
            eventParam.put("coinType", coinType);
        }
        DCEvent.onEvent("_DESelf_Coin_Num", eventParam);

        if (SdkCore.initialized) {
            ApiTracker.track("DCCoin_setCoinNum");
        }
    }

    
}
