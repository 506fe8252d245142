/*
 * Shows an activity routing its input through GamePadManager: key and generic motion events go to
 * the manager first, and whatever it returns either continues to normal dispatch or is treated as
 * consumed. The manager is set up in onCreate, bound to this activity with mode 1 while resumed,
 * and set to mode 0 with the player listener removed on pause.
 */
package cn.elreza.gamepad.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.elreza.gamepad.ConfigBuilder;
import cn.elreza.gamepad.GamePadManager;
import cn.elreza.gamepad.OnPlayerListener;
import cn.elreza.gamepad.bean.Player;
import cn.elreza.gamepad.utils.InputDeviceUtils;

/**
 * sample to show how fit your activity with the switch of gamepad
 */
public class BaseActivity extends Activity {

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        MotionEvent event = GamePadManager.getInstance().dispatchGenericMotionEvent(ev);
        final boolean result;
        // When the manager's result is not a valid motion event according to InputDeviceUtils,
        // returning true marks it handled so it is not dispatched further.
        if (!InputDeviceUtils.isValueMotionEvent(event)) {
            result = true;
        } else {
            result = super.dispatchGenericMotionEvent(event);
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {

        KeyEvent event = GamePadManager.getInstance().dispatchKeyEvent(ev);

        final boolean result;
        if (!InputDeviceUtils.isValueKeyEvent(event)) {
            result = true;
        } else {
            // The event returned by the manager, not the original, is what the view hierarchy
            // receives.
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup failures are printed and swallowed so the activity still starts.
        try {
            ConfigBuilder builder = new ConfigBuilder();
            builder.configVirtualGamePadExtand().configLog(false);
            GamePadManager.getInstance(getApplication());
            GamePadManager.config(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        GamePadManager.getInstance().setMode(0);
        GamePadManager.getInstance().unregistOnPlayerListener(playerListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The context switch comes before the mode change and listener registration; onPause
        // undoes the last two.
        GamePadManager.getInstance().switchContext(this);
        GamePadManager.getInstance().setMode(1);
        GamePadManager.getInstance().registOnPlayerListener(playerListener);
    }

    /**
     * Held in a field so the instance registered in onResume is the same one unregistered in
     * onPause.
     */
    final OnPlayerListener playerListener = new OnPlayerListener() {
        @Override
        public void OnPlayerExit(Player player) {
            new StringBuilder("OnPlayerExit(Player player)").append(player.getId());
        }

        @Override
        public void OnPlayerEnter(Player player) {
            new StringBuilder("OnPlayerEnter(Player player)").append(player.getId());
        }

        @Override
        public boolean onPlayerKeyEvent(Player player, KeyEvent event) {
            new StringBuilder("onPlayerKeyEvent(Player player)").append(player.getId());

            return false;
        }

        @Override
        public boolean onPlayerMotionEvent(Player player, MotionEvent event) {
            new StringBuilder("onPlayerMotionEvent(Player player)").append(player.getId());

            return false;
        }
    };
}
