package cn.elreza.ko.util;

import android.content.Context;

import cn.elreza.ko.KOApplicationImpl;

/**
 * 界面相关的全局访问: the application context and its resources.
 */
public class UIUtils {

    /**
     * 应用的 Context; null until the application has been attached.
     */
    public static Context getContext() {
        Context context = KOApplicationImpl.getAppContext();
        if (context == null && KOApplicationImpl.getInstance() != null
                && KOApplicationImpl.getInstance().application != null) {
            context = KOApplicationImpl.getInstance().application.getApplicationContext();
        }
        return context;
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }
}
