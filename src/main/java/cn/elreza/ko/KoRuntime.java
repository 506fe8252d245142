package cn.elreza.ko;

import cn.elreza.ko.api.EventManager;
import cn.elreza.ko.log.Logger;

/**
 * 竞技场运行时：首页退出时释放对战会话
 */
public final class KoRuntime {

    private static final Logger LOG = Logger.getLogger(KoRuntime.class);

    private KoRuntime() {
    }

    /**
     * 离开首页时调用：断开对战大厅并清掉会话状态，下次进入游戏时重新初始化。
     * Repeated calls are harmless; disconnect only talks to the engine while connected.
     */
    public static void release() {
        LOG.d("release");
        EventManager.getInstance().release();
    }
}
