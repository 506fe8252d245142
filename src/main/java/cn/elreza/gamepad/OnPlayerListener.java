package cn.elreza.gamepad;

import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.elreza.gamepad.bean.Player;

/**
 * 玩家(手柄)事件的监听者, registered through GamePadManager.registOnPlayerListener
 */
public interface OnPlayerListener {

    /**
     * 玩家退出: its gamepad was removed
     */
    void OnPlayerExit(Player player);

    /**
     * 玩家加入: a usable gamepad was found and got a player id
     */
    void OnPlayerEnter(Player player);

    /**
     * 玩家的按键事件, already converted to standard key codes
     *
     * @return 是否已消费
     */
    boolean onPlayerKeyEvent(Player player, KeyEvent keyEvent);

    /**
     * 玩家的摇杆事件
     *
     * @return 是否已消费
     */
    boolean onPlayerMotionEvent(Player player, MotionEvent motionEvent);
}
