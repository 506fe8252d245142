package cn.elreza.gamepad.filter;

import android.view.KeyEvent;

/**
 * KeyEvent过滤器持有实现。
 *
 */
public final class KeyEventHolder implements IKeyEventFilter {
    /**
     * 持有的KeyEvent。
     */
	public KeyEvent event;
}
