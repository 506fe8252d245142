/*
 * Application entry point that builds the subclass-supplied KOApplicationImpl and attaches it, but
 * only in the main process. It forwards low-memory calls to that object and installs MultiDex when
 * the MULTI_DEX_ENABLED application meta-data is true.
 */
package cn.elreza.ko;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.AppUtils;

public abstract class KOApplication extends Application {

    private static final Logger LOG = Logger.getLogger(KOApplication.class);

    protected KOApplicationImpl mApplicationImpl;

    public abstract KOApplicationImpl createKOApplicationImpl();

    /**
     * Application初始化方法
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // In any other process mApplicationImpl stays null, which is why onLowMemory checks it
        // before forwarding.
        if (AppUtils.isMainProcess(this)) {
            this.mApplicationImpl = createKOApplicationImpl();
            this.mApplicationImpl.attach(this);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate. The lookup result is cast to boolean, so it must yield a Boolean
        // for this key.
        if ((boolean) AppUtils.getApplicationMetaData(this, "MULTI_DEX_ENABLED", 2)) {
            MultiDex.install(this);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.mApplicationImpl != null) {
            this.mApplicationImpl.onLowMemory();
        }
    }
}
