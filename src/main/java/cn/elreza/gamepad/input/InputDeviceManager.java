/*
 * Polls the platform's input device list on a background thread and reports devices that appear or
 * disappear to registered listeners. Loading Holder creates the one instance, whose constructor
 * starts a DeviceMonitorThread. Each pass sleeps for interval, then compares the reported ids with
 * the devices map, adding new ids and removing ids no longer reported. Each change is posted as a
 * message to DeviceEventHandler, which calls onDeviceAdded or onDeviceRemoved on every entry of
 * the listeners list it shares with the manager.
 */
package cn.elreza.gamepad.input;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.InputDevice;

import cn.elreza.gamepad.device.InputDeviceListener;
import cn.elreza.gamepad.utils.GamePadLog;

import java.util.ArrayList;

public final class InputDeviceManager {

    private DeviceMonitorThread monitorThread;
    public final Object lock = new Object();
    /**
     * Keyed by device id, it holds the devices already announced as added, and is the baseline
     * each poll compares against.
     */
    SparseArray<InputDevice> devices;
    /**
     * The same list object is handed to DeviceEventHandler, so listeners added here are the ones
     * the handler notifies.
     */
    public ArrayList<InputDeviceListener> listeners;

    private InputDeviceManager() {
        devices = new SparseArray<InputDevice>();
        listeners = new ArrayList<InputDeviceListener>();
        // The handler is built with the no-argument Handler constructor, so it binds to the Looper
        // of the thread that first loads Holder; listener callbacks run on that thread, which must
        // have a Looper.
        monitorThread = new DeviceMonitorThread(new DeviceEventHandler(listeners));
        monitorThread.start();
    }

    final class DeviceMonitorThread extends Thread {
        public Handler handler;

        /**
         * Milliseconds slept before each poll; it is read on every pass, so a new value applies
         * from the next sleep.
         */
        long interval = 1000;
        private boolean running = false;

        public DeviceMonitorThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            int[] deviceIds;
            InputDeviceManager manager = InputDeviceManager.this;
            // The loop repeats while running stays false, and InterruptedException is caught
            // inside the loop body, so an interrupt skips only the current pass.
            while (!running) {
                try {
                    Thread.sleep(interval);
                    interval += 0L;
                    manager = InputDeviceManager.this;
                    Handler handler = this.handler;
                    // One snapshot of ids serves both the added pass and the removed pass, so the
                    // two passes agree with each other.
                    deviceIds = InputDevice.getDeviceIds();
                    for (int deviceId : deviceIds) {
                        InputDevice device = InputDevice.getDevice(deviceId);
                        // getDevice can return null for an id that vanished after getDeviceIds;
                        // only ids not already in the map are stored and announced.
                        if (device != null && manager.devices.get(deviceId) == null) {
                            manager.devices.put(deviceId, device);
                            GamePadLog.printInfo("input devicese add:" + deviceId);
                            handler.sendMessage(handler.obtainMessage(DeviceEventHandler.EVENT_DEVICE_ADDED, device));
                        }
                    }
                    // Removals are gathered into a separate map first, so devices is not shrunk
                    // while it is being walked by index.
                    SparseArray<InputDevice> removed = new SparseArray<InputDevice>();
                    for (int i = 0; i < manager.devices.size(); i++) {
                        InputDevice device = manager.devices.valueAt(i);
                        int id = device.getId();
                        boolean containsDevice = false;
                        for (int dId : deviceIds) {
                            if (id == dId) {
                                containsDevice = true;
                            }
                        }
                        if (!containsDevice) {
                            GamePadLog.printInfo("deviceses:remove" + " " + id);
                            // Keyed by id, so each missing device is listed once.
                            removed.put(id, manager.devices.valueAt(i));
                        }
                    }
                    for (int i = 0; i < removed.size(); i++) {
                        GamePadLog.printInfo("input devicese remove:" + " " + removed.valueAt(i).getId());
                        manager.devices.remove(removed.valueAt(i).getId());
                        // The message carries the InputDevice object stored when the device was
                        // added, since the platform no longer reports it.
                        handler.sendMessage( handler.obtainMessage(DeviceEventHandler.EVENT_DEVICE_REMOVED, removed.valueAt(i)));
                    }
                    GamePadLog.printDebug(running);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

    }
    private static final class DeviceEventHandler extends Handler{

        static final int EVENT_DEVICE_ADDED = 2;
        static final int EVENT_DEVICE_REMOVED = 3;
        private ArrayList<InputDeviceListener> listeners;

        public DeviceEventHandler(ArrayList<InputDeviceListener> listeners){
                this.listeners = listeners;
        }
        @Override
        public final void handleMessage(Message msg) {
            GamePadLog.printInfo("msg.what:" + msg.what + ":" + msg.obj);
            // Messages with any other what value are logged and otherwise ignored.
            switch (msg.what) {
                case (EVENT_DEVICE_ADDED):
                    for (int i = 0; i < listeners.size(); i++){
                        listeners.get(i).onDeviceAdded((InputDevice)msg.obj);
                    }
                    break;
                case (EVENT_DEVICE_REMOVED):
                    for (int i = 0; i < listeners.size(); i++){
                        listeners.get(i).onDeviceRemoved((InputDevice) msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * Always sets a 3000 ms interval; the monitor thread picks it up after its current sleep ends.
     */
    public final void setPollInterval() {

        DeviceMonitorThread h = monitorThread;
        long interval = 3000L;
        if (interval >= 0) h.interval = interval;
    }

    public static final class Holder {
        /**
         * Created on first access to Holder, which also starts the polling thread.
         */
        public static InputDeviceManager INSTANCE = new InputDeviceManager();
    }
}
