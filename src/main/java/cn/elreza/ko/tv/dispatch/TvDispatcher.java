package cn.elreza.ko.tv.dispatch;

import android.content.Context;

import cn.elreza.ko.log.Logger;

/**
 * Start-up hook of the result dispatch: creates the process-wide EventBus on the calling (main)
 * thread, before any screen registers a listener or activates a ResultSource.
 */
public final class TvDispatcher {

    private static final Logger logger = Logger.getLogger(TvDispatcher.class);

    private TvDispatcher() {
    }

    public static void init(Context context) {
        EventBus eventBus = EventBus.getInstance();
        logger.d("dispatch ready for " + context.getClass().getSimpleName() + ", slots " + eventBus.slots.size());
    }
}
