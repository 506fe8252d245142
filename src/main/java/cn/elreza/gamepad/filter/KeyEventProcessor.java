package cn.elreza.gamepad.filter;

import android.view.InputEvent;

/**
 * 事件转换
 */
public interface KeyEventProcessor {

    /**
     * @return 转换后的事件, null when the event is swallowed
     */
    InputEvent convertEvent(InputEvent event);
}
