/*
 * Application class that passes 7 as the Tinker flags and runs its lifecycle through
 * KoMobileApplicationLike.
 */
package cn.elreza.ko.mobile.arena;

import com.tencent.tinker.loader.app.TinkerApplication;

public class KoMobileApplication extends TinkerApplication {
    public KoMobileApplication() {
        super(7, KoMobileApplicationLike.class.getName());
    }
}
