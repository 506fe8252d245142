/*
 * Writes the fragment's current goods list to shared preferences off the main thread, under
 * "game_goods_list" for type 1 or "platform_goods_list" for type 0. These are the keys
 * onGoodsRequestFailed reads back. Other types save nothing, and a detached fragment falls back to
 * the application context.
 */
package cn.elreza.ko.mobile.gamemall;

import android.content.Context;
import android.os.AsyncTask;

import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.UIUtils;

/**
 * 保存商品列表数据
 */
final class SaveGoodsListTask extends AsyncTask {
    final int mallType;

    final GameMallFragment fragment;

    SaveGoodsListTask(final GameMallFragment fragment, final int mallType) {
        this.fragment = fragment;
        this.mallType = mallType;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        Context context = fragment.getActivity();
        if (context == null) {
            context = UIUtils.getContext();
        }
        if (mallType == 1) {
            SharedPreferenceUtils.setObject(context, "game_goods_list", fragment.goodsList);
        } else if (mallType == 0) {
            SharedPreferenceUtils.setObject(context, "platform_goods_list", fragment.goodsList);
        }
        return null;
    }
}
