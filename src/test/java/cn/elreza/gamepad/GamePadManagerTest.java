/*
 * Runs under Robolectric: each test starts a server through AppHost, adds one pad to the shadow
 * InputManager, resets the GamePadManager singleton and attaches a listener that records enter,
 * key and motion events. The first test uses a descriptor found in the bundled table and checks
 * the pad's label, a remapped key and an untouched stick event. The second uses an unknown
 * descriptor and waits until the server has supplied its name, then checks that its keys are
 * remapped as well.
 */
package cn.elreza.gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.gamepad.bean.Player;
import cn.elreza.ko.mobile.arena.AppHost;
import standin.server.StandInServer;

/** A pad plugged in: its keys, mapped by the shipped table or the stand-in's collector, and its stick. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GamePadManagerTest {

    /**
     * Assigned at the start of each test and shut down after it.
     */
    private StandInServer server;
    /**
     * Filled by the listener in arrival order; index 0 is the first event dispatched.
     */
    private final List<KeyEvent> keys = new ArrayList<>();
    private final List<MotionEvent> motions = new ArrayList<>();
    private final List<Player> entered = new ArrayList<>();

    @After
    public void stop() {
        server.stop();
    }

    private GamePadManager plugIn(Application app, int id, String descriptor) throws Exception {
        // a new process: no manager yet
        Field instance = GamePadManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the static field means getInstance builds a new manager that sees the pad just
        // added, instead of reusing one from an earlier test.
        instance.set(null, null);
        // Gamepad and joystick sources together make the device both a key source and a stick
        // source.
        InputDevice pad = new InputDevice.Builder().setId(id).setName("pad " + id).setDescriptor(descriptor)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        // The pad is added before the manager is created.
        shadowOf((InputManager) app.getSystemService(Context.INPUT_SERVICE)).addInputDevice(pad);
        GamePadManager manager = GamePadManager.getInstance(app);
        manager.registOnPlayerListener(new OnPlayerListener() {
            @Override
            public void OnPlayerExit(Player player) {
            }

            @Override
            public void OnPlayerEnter(Player player) {
                entered.add(player);
            }

            @Override
            public boolean onPlayerKeyEvent(Player player, KeyEvent keyEvent) {
                keys.add(keyEvent);
                return true;
            }

            @Override
            public boolean onPlayerMotionEvent(Player player, MotionEvent motionEvent) {
                motions.add(motionEvent);
                return true;
            }
        });
        return manager;
    }

    /** A key from the pad, as Android hands it on: the event knows its device. */
    private static KeyEvent press(int deviceId, int rawCode) {
        long now = SystemClock.uptimeMillis();
        // Arguments in order: down and event time, ACTION_DOWN, the raw code, no repeat, no meta
        // state, the device id, scan code 300 plus the raw code, no flags, gamepad source.
        KeyEvent key = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, rawCode, 0, 0, deviceId, 300 + rawCode, 0,
                InputDevice.SOURCE_GAMEPAD);
        shadowOf(key).setDevice(InputDevice.getDevice(deviceId));
        return key;
    }

    @Test
    public void aPadOfTheShippedTableReachesThePlayerWithItsKeysMappedAndItsStick() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        GamePadManager manager = plugIn(app, 7, "5b1c7a0e2f43d6a8917c0b3e4d5f6a7b8c9d0e1f");

        // The raw BUTTON_1 is expected to reach the listener as BUTTON_A, so this checks the
        // table's remapping.
        manager.dispatchKeyEvent(press(7, KeyEvent.KEYCODE_BUTTON_1));
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, -1f);
        // One pointer with AXIS_X at -1, i.e. the stick fully left, from device 7 with joystick
        // source.
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, props, coords, 0, 0, 1, 1, 7, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(stick).setDevice(InputDevice.getDevice(7));
        manager.dispatchGenericMotionEvent(stick);

        // Exactly one enter event for the single pad plugged in.
        assertEquals(1, entered.size());
        assertEquals("KO Pad", manager.getPlayer(7).getGamePad().label);
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, keys.get(0).getKeyCode());
        // assertSame shows the motion event is passed on as the same object, not copied or
        // remapped.
        assertSame(stick, motions.get(0));
    }

    @Test
    public void anUnknownPadGetsItsMappingFromTheCollector() throws Exception {
        server = AppHost.startServer();
        Application app = AppHost.app();
        GamePadManager manager = plugIn(app, 8, "9a8b7c6d5e4f3a2b1c0d9e8f7a6b5c4d3e2f1a0b");
        // Waits until the manager's first listed unknown pad carries the name the server sends,
        // which shows the mapping has arrived.
        AppHost.until(() -> "Remote Arcade Pad".equals(manager.getCurrentUnaliveGamepadList().get(0).name), 10, 5);

        manager.dispatchKeyEvent(press(8, KeyEvent.KEYCODE_BUTTON_C));

        // BUTTON_C arriving as BUTTON_A shows the mapping fetched from the server was applied.
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, keys.get(0).getKeyCode());
    }
}
