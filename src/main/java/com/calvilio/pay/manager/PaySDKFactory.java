/*
 * Builds the channel's IPaySDKProxy by reflection. create reads the channel string, maps it to a
 * fully qualified class name and hands that name to createPaySDK, which loads and instantiates the
 * class. Because classes are named only by string, a renamed or absent class shows up at run time
 * as the RuntimeException rather than at build time.
 */
package com.calvilio.pay.manager;

import android.content.Context;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.AppBasicUtils;

import com.calvilio.pay.misc.Const;

/**
 * Summary: sdk实现代理工厂
 */

public class PaySDKFactory {
    private static final Logger LOG = Logger.getLogger(PaySDKFactory.class);

    /**
     * Picks the proxy class by the exact, case-sensitive channel string from AppBasicUtils.
     * Unknown channels get the same class as MOBILE_ARENA_CHANNEL_PRIVETIX. Never returns null,
     * because a failed load throws instead.
     */
    public static IPaySDKProxy create(Context context) {
        String channel = AppBasicUtils.getKOChannel(context);
        IPaySDKProxy proxy = new PaySDKProxyAdapter();
        // Switching on a String throws NullPointerException if getKOChannel returns null.
        switch (channel) {
            case Const.MOBILE_ARENA_CHANNEL_VIVO:
                proxy = createPaySDK("cn.elreza.ko.account.VivoSdkProxy");
                break;
            case Const.MOBILE_ARENA_CHANNEL_PRIVETIX:
                proxy = createPaySDK("com.calvilio.pay.privetix.PrivetixPaySDKProxy");
                break;
            case Const.MOBILE_ARENA_CHANNEL_ALIUC:
                proxy = createPaySDK("com.calvilio.pay.aliuc.AliUCPaySDKProxy");
                break;
            case Const.MOBILE_ARENA_CHANNEL_BAIDUPLUGIN:
                proxy = createPaySDK("com.calvilio.pay.baidu.BaiduAssistantPaySDKProxy");
                break;
            default:
                proxy = createPaySDK("com.calvilio.pay.privetix.PrivetixPaySDKProxy");
                break;
        }
        return proxy;
    }

    /**
     * Catches every exception from loading or construction and also rejects an instance that does
     * not implement IPaySDKProxy; both paths end at the same RuntimeException naming the class.
     */
    private static IPaySDKProxy createPaySDK(String sdkName) {
        try {
            Class cls = Class.forName(sdkName);
            // newInstance needs an accessible no-argument constructor.
            Object o = cls.newInstance();
            if (o != null && o instanceof IPaySDKProxy) {
                IPaySDKProxy paySDkProxy = (IPaySDKProxy) o;
                return paySDkProxy;
            }
        } catch (ClassNotFoundException e) {
            // 失败时统一抛出下面的异常
        } catch (InstantiationException e) {
            // 失败时统一抛出下面的异常
        } catch (Exception e) {
            // 失败时统一抛出下面的异常
        }
        throw new RuntimeException("PayProxy can`t be create:" + sdkName);
    }
}
