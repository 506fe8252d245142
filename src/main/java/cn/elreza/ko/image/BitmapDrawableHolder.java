/*
 * Wraps a bitmap in a BitmapDrawable built with the application's Resources, which are looked up
 * through KOApplicationImpl when the drawable is constructed.
 */
package cn.elreza.ko.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import cn.elreza.ko.KOApplicationImpl;

/**
 * 持有已缓存 bitmap 的 drawable，按应用的屏幕密度绘制。bitmap 的回收由缓存负责。
 */
public class BitmapDrawableHolder extends BitmapDrawable {

    public BitmapDrawableHolder(Bitmap bitmap) {
        super(resources(), bitmap);
    }

    /**
     * Returns null when no application context is available yet, and the BitmapDrawable is then
     * built without Resources.
     */
    private static android.content.res.Resources resources() {
        Context context = KOApplicationImpl.getAppContext();
        return context != null ? context.getResources() : null;
    }
}
