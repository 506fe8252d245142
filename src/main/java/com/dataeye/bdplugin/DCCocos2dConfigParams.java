/*
 * Cocos2d-facing wrapper over DCConfigParams: each getter delegates unchanged, and update()
 * registers a CocosConfigUpdateListener before refreshing.
 */
package com.dataeye.bdplugin;

/**
 * 在线参数
 *
 */
public class DCCocos2dConfigParams {

    /**
     * 更新在线参数
     */
    public static void update() {
        // Replaces any listener set earlier, since DCConfigParams holds only one. It must be set
        // before update() so it is passed on to OnlineConfigStore.
        DCConfigParams.setConfigParamsUpdateListener(new CocosConfigUpdateListener());
        DCConfigParams.update();

    }


    
    /**
     * 在线参数更新完成时的原生回调
     */
    public static native void updateComplete();

    /***
     * 返回整型参数值
     */

    public static int getParameterInt(String key, int defaultValue) {
        return DCConfigParams.getParameterInt(key, defaultValue);

    }

    /***
     * 返回Long型参数值
     */

    public static long getParameterLong(String key, long defaultValue) {

        return DCConfigParams.getParameterLong(key, defaultValue);

    }

    /***
     * 返回Boolean类型参数值
     */
    public static boolean getParameterBoolean(String key, boolean defaultValue) {
        return DCConfigParams.getParameterBoolean(key, defaultValue);

    }

    public static String getParameterString(String key, String defaultValue) {

        return DCConfigParams.getParameterString(key, defaultValue);

    }
}
