/*
 * Classifies the device language as Chinese or not and maps the answer to the KO_SYS codes;
 * getKoSystemType returns only KO_SYS_CHINESE_S or KO_SYS_ENGLISH. The no-argument check takes the
 * application context from the KOApplicationImpl singleton, so that instance must be set first.
 */
package cn.elreza.ko.util;

import android.content.Context;

import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.log.Logger;

import java.util.Locale;

public class I18NUtils {

    private static final Logger LOG = Logger.getLogger(I18NUtils.class);

    /**
     * 中文简体
     */
    public static final int KO_SYS_CHINESE_S = 10;
    /**
     * 英文
     */
    public static final int KO_SYS_ENGLISH = 11;
    /**
     * Pad
     */
    public static final int KO_SYS_PAD = 12;

    public static final int getKoSystemType(Context appContext) {
        int systemType = KO_SYS_CHINESE_S;
        if (isChineseSystem(appContext)) {
            systemType = KO_SYS_CHINESE_S;
        } else {
            systemType = KO_SYS_ENGLISH;
        }

        return systemType;
    }

    public static final boolean isChineseSystem() {
        return isChineseSystem(KOApplicationImpl.getInstance().application.getApplicationContext());
    }

    /**
     * Only the language part is compared, and all five constants share the Chinese language code,
     * so any Chinese region matches. Example: a zh-TW locale gives true, and en-US gives false.
     */
    public static final boolean isChineseSystem(Context context) {
        String lan = context.getResources().getConfiguration().locale.getLanguage();
        if (lan.equals(Locale.CHINA.getLanguage()) || lan.equals(Locale.CHINESE.getLanguage())
                || lan.equals(Locale.TAIWAN.getLanguage())
                || lan.equals(Locale.TRADITIONAL_CHINESE.getLanguage())
                || lan.equals(Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            return true;
        } else {
            return false;
        }
    }

}
