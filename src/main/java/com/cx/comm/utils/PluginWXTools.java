/*
 * Re-broadcasts a received callback Intent inside this app's own package under one of three fixed
 * actions: a generic callback, cancel or success. Each method copies the incoming Intent so its
 * extras and data travel with the new broadcast, while the original stays unchanged.
 */
package com.cx.comm.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Description: 用于转发微信回调的工具类
 */

public class PluginWXTools {
    private static final String TAG = PluginWXTools.class.getSimpleName();

    public static final String SHARE_CALLBACK_ACTION = "cn.elreza.ko.plugin.share.action.CALLBACK";
    public static final String SHARE_SUCCEED_ACTION = "cn.elreza.ko.plugin.share.action.SUCCEED";
    public static final String SHARE_CANCEL_ACTION = "cn.elreza.ko.plugin.share.action.CANCEL";

    /**
     * 将接受到的数据转发出去
     */
    public static void dispatchWXIntent2Plugin(Context context, Intent intent) {
        Intent newIntent = new Intent(intent);
        // Clearing the component makes the broadcast resolve by action and package instead of
        // going to the original explicit target. The cancel and success variants keep the
        // component.
        newIntent.setComponent(null);
        // Restricts delivery to receivers within the calling app's package.
        newIntent.setPackage(context.getPackageName());
        newIntent.setAction(SHARE_CALLBACK_ACTION);
        context.sendBroadcast(newIntent);
    }

    public static void onWXShareCanceled(Context context, Intent intent) {
        Intent newIntent = new Intent(intent);
        newIntent.setPackage(context.getPackageName());
        newIntent.setAction(SHARE_CANCEL_ACTION);
        context.sendBroadcast(newIntent);
    }

    public static void onWXShareSucceed(Context context, Intent intent) {
        Intent newIntent = new Intent(intent);
        newIntent.setPackage(context.getPackageName());
        newIntent.setAction(SHARE_SUCCEED_ACTION);
        context.sendBroadcast(newIntent);
    }


}
