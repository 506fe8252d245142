/*
 * Connects the pad server to client apps through one static binder shared by every instance. The
 * constructor sets up the GamePadManager singleton and gives the server its name and id. It starts
 * the selector thread and keep-alive timer once, then installs three listeners on the server. Pad
 * arrivals and departures update the device table and player list, and players are announced
 * through the binder. Pad packets become key events directly (mode 1) or go through stick-to-dpad
 * conversion first, and both reach the binder's key dispatch, while game-list requests from the
 * server are forwarded to the binder and destory detaches the listeners and stops the timer.
 */
package cn.elreza.gamepad.virtual;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.elreza.gamepad.ConfigBuilder;
import cn.elreza.gamepad.GamePadManager;
import cn.elreza.gamepad.bean.Player;
import cn.elreza.gamepad.mapping.Joystick2DpadEvent;
import cn.elreza.gamepad.mapping.Joystick2DpadEvent.DpadKeyEventListener;
import cn.elreza.gamepad.server.ControllerConfig;
import cn.elreza.gamepad.server.GamePadServer;
import cn.elreza.gamepad.server.GamePadServer.GameListProvider;
import cn.elreza.gamepad.server.GamePadServer.PadEventListener;
import cn.elreza.gamepad.server.GamePadServer.PadListener;
import cn.elreza.gamepad.server.KeepAliveHandler;
import cn.elreza.gamepad.server.MGameSummary;
import cn.elreza.gamepad.server.PadKeyEvents;
import cn.elreza.gamepad.server.SelectorLoop;
import cn.elreza.gamepad.server.UdpServer;
import cn.elreza.gamepad.utils.DeviceUtils;
import cn.elreza.gamepad.utils.GamePadLog;
import cn.elreza.gamepad.utils.InputDeviceUtils;
import cn.elreza.gamepad.vo.GamePad;

import java.util.ArrayDeque;
import java.util.List;

public class IVGPSImp implements IVGPS {
    /**
     * Static, so every instance and every onAPPBind call hands out this same binder, and listeners
     * that apps register on it stay registered when an instance goes away.
     */
    public static final VirtualGamePadBinder mBinder = new VirtualGamePadBinder();

    /**
     * Receives pad packets from the server and turns each one into key events sent through
     * mBinder; the dpad converter and its axis map are fields, so their state belongs to this
     * listener.
     */
    final class GamePadEventListener implements PadEventListener {
        public GamePadEventListener() {
            motionValues = new SparseArray<>();
            // Converted dpad presses come back here, and the player is found from the device id
            // carried in the converted event.
            dpadEvent.setOnDpadKeyListener(new DpadKeyEventListener() {
                @Override
                public void onKeyEvent(int keycode, KeyEvent keyEvent) {
                    try {
                        mBinder.onPlayerKeyEvent(GamePadManager.getInstance().getPlayer(keyEvent.getDeviceId()), keyEvent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onPadEvent(GamePad gamePad, PadKeyEvents padKeyEvents) {
            if (ConfigBuilder.debug) {
                GamePadLog.printInfo("onEvent: name=" + gamePad.name + ", keyCodes=" + padKeyEvents.keyFlags);
                GamePadLog.printInfo("current time=" + System.currentTimeMillis());
            }
            // Null packets are dropped before any player lookup.
            if (padKeyEvents == null) {
                return;
            }
            // Packs the pad and packet in the order [pad, events]; both deliver methods unpack
            // that order and ignore arrays of any other length.
            Object[] params = new Object[2];
            params[0] = gamePad;
            params[1] = padKeyEvents;
            Player[] playerList = GamePadManager.getInstance().getCurrentPlayerList();
            // Delivers only for pads already attached to a player, matched by identifier; a pad
            // with no player is ignored.
            for (Player player : playerList) {
                if (player.getGamePad().getIdentifier().equals(gamePad.getIdentifier())) {
                    // Mode 1 carries buttons; any other mode is read as stick axes and converted
                    // to dpad keys.
                    if (padKeyEvents.mode == 1) {
                        deliverKeyEvent(params);
                    } else {
                        deliverMotionEvent(params);
                    }
                }
            }
        }

        // 将摇杆输入转换为方向键事件
        Joystick2DpadEvent dpadEvent = new Joystick2DpadEvent();
        /**
         * Reused for every motion packet, which is why it is cleared before being refilled.
         */
        SparseArray<Float> motionValues = new SparseArray<>();

        private boolean deliverMotionEvent(Object o) {
            Object[] params = (Object[]) o;
            if (params.length == 2) {
                PadKeyEvents padKeyEvents = (PadKeyEvents) params[1];
                GamePad gamePad = (GamePad) params[0];
                Player player = GamePadManager.getInstance().getPlayer(gamePad.deviceId);
                if (gamePad != null) {
                    motionValues.clear();
                    if (ConfigBuilder.debug) {
                        GamePadLog.printInfo("deliverMotionEvent() x = " + padKeyEvents.axisX);
                        GamePadLog.printInfo("deliverMotionEvent() y = " + padKeyEvents.axisY);
                    }
                    // After these puts the map holds exactly four axes: stick X and Y from the
                    // packet, and both hat axes at 0.
                    motionValues.put(MotionEvent.AXIS_X, padKeyEvents.axisX);
                    motionValues.put(MotionEvent.AXIS_Y, padKeyEvents.axisY);
                    motionValues.put(MotionEvent.AXIS_HAT_X, 0f);
                    motionValues.put(MotionEvent.AXIS_HAT_Y, 0f);
                    // The converter reports resulting dpad key events to the listener set in the
                    // constructor, which forwards them to mBinder; this method returns false in
                    // every case and onPadEvent ignores the result.
                    dpadEvent.handleMotionEvent(gamePad.deviceId, player.getId(), motionValues);
                }
            }
            return false;
        }

        private boolean deliverKeyEvent(Object o) {
            if (ConfigBuilder.debug) {
                GamePadLog.printInfo("deliverKeyEvent() args = " + o.toString());
            }
            Object[] params = (Object[]) o;
            if (params.length == 2) {
                PadKeyEvents padKeyEvents = (PadKeyEvents) params[1];
                GamePad gamePad = (GamePad) params[0];
                Player player = GamePadManager.getInstance().getPlayer(gamePad.deviceId);

                if (gamePad != null) {
                    // Packets from a pad without a source address are not delivered, and false is
                    // returned.
                    if (gamePad.sAddress != null) {
                        ArrayDeque<KeyEvent> events = padKeyEvents.buildKeyEvents(padKeyEvents, gamePad);
                        try {
                            while (!events.isEmpty()) {
                                // Drains from the tail, so events reach listeners in reverse of
                                // the order buildKeyEvents added them: for a deque holding [X, Y],
                                // Y is sent first.
                                KeyEvent keyEvent = events.pollLast();
                                mBinder.onPlayerKeyEvent(player, keyEvent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // True means the pad had an address, not that every event was sent.
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Handles pads joining and leaving the server.
     */
    private GamePadChangeListener mVirtualGamePadChangeListener; // 手柄的接入、断开事件处理

    final class GamePadChangeListener implements PadListener {
        @Override
        public void onPadAdded(GamePad gamePad) {
            if (ConfigBuilder.debug)
                GamePadLog.printInfo("onVGPAdded: " + gamePad);
            // Registers a synthetic InputDevice under the pad's device id, replacing any earlier
            // entry with that id.
            inputDevices.put(gamePad.deviceId, InputDeviceUtils.createInputDevice(gamePad.deviceId, gamePad.name, gamePad.descriptor));
            GamePadManager.getInstance().addVirtualPlayer(gamePad);
            // The player list is read after addVirtualPlayer, so the new pad's player can be
            // found; only the first match is announced before returning.
            Player[] playerList = GamePadManager.getInstance().getCurrentPlayerList();
            for (Player player : playerList) {
                if (player.getGamePad().getIdentifier().equals(gamePad.getIdentifier())) {
                    try {
                        mBinder.OnPlayerEnter(player);
                        return;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onPadRemoved(GamePad gamePad) {
            if (ConfigBuilder.debug)
                GamePadLog.printInfo("onVGPRemoved: " + gamePad);
            // The device entry is dropped first; the player is removed from the manager before
            // OnPlayerExit is sent, and only the first match is handled.
            inputDevices.remove(gamePad.deviceId);
            Player[] playerList = GamePadManager.getInstance().getCurrentPlayerList();
            for (Player player : playerList) {
                if (player.getGamePad().getIdentifier().equals(gamePad.getIdentifier())) {
                    try {
                        GamePadManager.getInstance().removeVirtualPlayer(gamePad.deviceId);
                        mBinder.OnPlayerExit(player);
                        return;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private GamePadEventListener mVGPEventListener;
    /**
     * Maps device id to InputDevice for each connected pad, kept in step by the change listener.
     */
    private SparseArray<InputDevice> inputDevices = new SparseArray<>();

    /**
     * Answers the server's game requests through mBinder; each method catches every exception, so
     * binder errors stay here.
     */
    final class RequestDataListener implements GameListProvider {
        @Override
        public List<MGameSummary> fetchGames() {
            // Returns null, not an empty list, when the binder call throws.
            List<MGameSummary> games = null;
            try {
                games = mBinder.onRequestMyGameList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return games;
        }

        @Override
        public void setPage(int page) {
            try {
                // The page number is passed on as the game id.
                mBinder.startMyGameById(page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReady() {
            try {
                mBinder.startKoTvGamebox();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private GameListProvider mOnVGPRequestDataListener;

    /**
     * Can run more than once: the server, manager and keep-alive handler are shared or reused, and
     * each new instance takes over the server's listeners.
     */
    public IVGPSImp(Context context) {
        // the server thread, its keep-alive and the pad listeners below all ask GamePadManager.getInstance()
        GamePadManager.getInstance(context.getApplicationContext());
        GamePadServer server = GamePadServer.getInstance();
        String deviceName = DeviceUtils.getDeviceName();
        String deviceId = DeviceUtils.getDeviceId(context);
        ControllerConfig config = new ControllerConfig();
        server.serverName = deviceName;
        server.serverId = deviceId;
        // currentGame starts as a default ControllerConfig.
        server.currentGame = config;
        System.out.println("GPServer start");
        // The keep-alive handler is created once and reused by later instances.
        if (server.handler == null) {
            server.handler = new KeepAliveHandler(server);
        }
        // The thread starts only when none is recorded and the socket opens; if openSocket fails
        // there is no thread and no keep-alive message, and a later construction tries again.
        if (server.thread == null && UdpServer.getInstance().openSocket()) {
            server.thread = new Thread(new SelectorLoop(server), "gps");
            server.thread.start();
            // Posts message code 2 to the keep-alive handler after 3000 ms.
            server.handler.sendEmptyMessageDelayed(2, 3000L);
        }
        if (mVirtualGamePadChangeListener == null)
            mVirtualGamePadChangeListener = new GamePadChangeListener();
        // Assigning replaces whatever listener the server held, so the newest instance receives
        // pad and game callbacks.
        GamePadServer.getInstance().padListener = mVirtualGamePadChangeListener;

        if (mOnVGPRequestDataListener == null)
            mOnVGPRequestDataListener = new RequestDataListener();
        GamePadServer.getInstance().gameListProvider = mOnVGPRequestDataListener;

        if (mVGPEventListener == null)
            mVGPEventListener = new GamePadEventListener();
        GamePadServer.getInstance().eventListener = mVGPEventListener;
    }

    @Override
    public void destory() {
        // Listeners are cleared first so no further server callbacks reach this instance.
        GamePadServer.getInstance().eventListener = null;
        GamePadServer.getInstance().padListener = null;
        GamePadServer.getInstance().eventListener = null;
        GamePadServer.getInstance().gameListProvider = null;
        GamePadServer server = GamePadServer.getInstance();
        UdpServer.getInstance().closed = true;
        // Drops every pending keep-alive message, including the delayed one posted at startup.
        server.handler.removeCallbacksAndMessages(null);
        // Clearing the thread field lets the next constructor start a new loop, since it only
        // starts one when this field is null.
        server.thread = null;
    }

    @Override
    public IVGPAidl.Stub onAPPBind(Intent intent) {
        // Only intents whose action equals VGPIntent.ACTION get the binder; an intent with no
        // action gets null.
        if (VGPIntent.ACTION.equals(intent.getAction())) {
            if (ConfigBuilder.debug) {
                GamePadLog.printInfo("onAPPBind: " + mBinder);
            }
            return mBinder;
        } else {
            return null;
        }
    }
}
