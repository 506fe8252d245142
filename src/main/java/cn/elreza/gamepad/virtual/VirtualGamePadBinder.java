/*
 * Acts as the binder that apps bind to, and holds two registries: player listeners and
 * request-data listeners. Calls from the server side (key events, motion events, player enter and
 * exit) fan out to every player listener in a snapshot of the list, one call per listener.
 * Game-list, start-game and gamebox requests fan out to the request-data listeners. Game enter and
 * exit notices become ControllerConfig objects pushed to the GamePadServer singleton, and a
 * DeadObjectException from a remote listener unregisters that listener.
 */
package cn.elreza.gamepad.virtual;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.elreza.gamepad.ConfigBuilder;
import cn.elreza.gamepad.bean.Player;
import cn.elreza.gamepad.server.ControllerConfig;
import cn.elreza.gamepad.server.GamePadServer;
import cn.elreza.gamepad.server.MGameSummary;
import cn.elreza.gamepad.utils.GamePadLog;

import java.util.ArrayList;
import java.util.List;

public class VirtualGamePadBinder extends IVGPAidl.Stub implements IOnPlayerListenerAidl, IOnVGPRequestDataListenerAidl {

    /**
     * Guarded by its own monitor; dispatch never loops over it directly, only over a copy from
     * snapshotListeners.
     */
    ArrayList<IOnPlayerListenerAidl> listenerList = new ArrayList<>();
    ArrayList<IOnVGPRequestDataListenerAidl> mVGPRequestDatalistenerList = new ArrayList<>();

    @Override
    public void registListener(IOnPlayerListenerAidl iOnPlayerListenerAidl) throws RemoteException {
        if (ConfigBuilder.debug) {
            GamePadLog.printInfo("Binnder:registListener:" + iOnPlayerListenerAidl);
        }
        synchronized (listenerList) {
            this.listenerList.add(iOnPlayerListenerAidl);
        }
    }

    /**
     * The copy is taken under the lock and looped over without it, so remote calls hold no lock,
     * and an unregister during dispatch does not change the list being looped over.
     */
    private List<IOnPlayerListenerAidl> snapshotListeners() {
        synchronized (listenerList) {
            return new ArrayList<>(listenerList);
        }
    }

    @Override
    public void unregistListrener(IOnPlayerListenerAidl iOnPlayerListenerAidl) throws RemoteException {
        if (ConfigBuilder.debug) {
            GamePadLog.printInfo("Binnder:unregistListrener:" + iOnPlayerListenerAidl);
        }
        synchronized (listenerList) {
            this.listenerList.remove(iOnPlayerListenerAidl);
        }
    }

    @Override
    public void registVGPRequestDataListener(IOnVGPRequestDataListenerAidl iOnVGPRequestDataListenerAidl) throws RemoteException {
        if (ConfigBuilder.debug) {
            GamePadLog.printInfo("Binnder:registVGPRequestDataListener:" + iOnVGPRequestDataListenerAidl);
        }
        // Request-data listeners are stored in registration order and called in that order.
        this.mVGPRequestDatalistenerList.add(iOnVGPRequestDataListenerAidl);
    }

    @Override
    public void unregistVGPRequestDataListrener(IOnVGPRequestDataListenerAidl iOnVGPRequestDataListenerAidl) throws RemoteException {
        if (ConfigBuilder.debug) {
            GamePadLog.printInfo("Binnder:unregistVGPRequestDataListrener:" + iOnVGPRequestDataListenerAidl);
        }
        this.mVGPRequestDatalistenerList.remove(iOnVGPRequestDataListenerAidl);
    }

    private void dispatchKeyEvent(Player iGamePad, KeyEvent keyEvent) {
        if (ConfigBuilder.debug) {
            GamePadLog.printInfo("Binnder:dispatchKeyEvent:" + keyEvent);
        }
        // Declared outside the try so the catch knows which listener failed.
        IOnPlayerListenerAidl listener = null;
        // A listener that throws misses only its own call; later listeners still get this event.
        // Only a DeadObjectException unregisters that listener; other errors leave it
        // registered.
        List<IOnPlayerListenerAidl> snapshot = snapshotListeners();
        for (int i = 0; i < snapshot.size(); i++) {
            try {
                listener = snapshot.get(i);
                listener.onPlayerKeyEvent(iGamePad, keyEvent);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    try {
                        // This edits the live list, not the snapshot being looped over, so the
                        // loop's indices stay valid.
                        unregistListrener(listener);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    private void dispatchMontionEvent(Player iGamePad, MotionEvent motionEvent) {
        if (ConfigBuilder.debug) {
            GamePadLog.printInfo("Binnder:dispatchMontionEvent:" + motionEvent);
        }
        IOnPlayerListenerAidl listener = null;
        List<IOnPlayerListenerAidl> snapshot = snapshotListeners();
        for (int i = 0; i < snapshot.size(); i++) {
            // Same rule as key dispatch: a failure skips only that listener, and only a dead
            // binder is unregistered.
            try {
                listener = snapshot.get(i);
                listener.onPlayerMotionEvent(iGamePad, motionEvent);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    try {
                        unregistListrener(listener);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public List<MGameSummary> onRequestMyGameList() {
        if (ConfigBuilder.debug) {
            GamePadLog.printInfo("Binnder:onRequestMyGameList");
        }
        IOnVGPRequestDataListenerAidl listener = null;
        List<MGameSummary> list = new ArrayList<>();
        try {
            for (int i = 0; i < mVGPRequestDatalistenerList.size(); i++) {
                listener = mVGPRequestDatalistenerList.get(i);
                List<MGameSummary> temp = listener.onRequestMyGameList();
                list.addAll(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only a dead binder is unregistered, and the list built so far is still returned.
            if (e instanceof DeadObjectException) {
                try {
                    unregistVGPRequestDataListrener(listener);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return list;
    }

    @Override
    public void startMyGameById(int id) {
        if (ConfigBuilder.debug) {
        GamePadLog.printInfo("Binnder:startMyGameById:" + id);
        }
        IOnVGPRequestDataListenerAidl listener = null;
        try {
            for (int i = 0; i < mVGPRequestDatalistenerList.size(); i++) {
                listener = mVGPRequestDatalistenerList.get(i);
                listener.startMyGameById(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof DeadObjectException) {
                try {
                    unregistVGPRequestDataListrener(listener);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void startKoTvGamebox() {
        if (ConfigBuilder.debug) {
        GamePadLog.printInfo("Binnder:startKoTvGamebox");
        }
        IOnVGPRequestDataListenerAidl listener = null;
        try {
            for (int i = 0; i < mVGPRequestDatalistenerList.size(); i++) {
                listener = mVGPRequestDatalistenerList.get(i);
                listener.startKoTvGamebox();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof DeadObjectException) {
                try {
                    unregistVGPRequestDataListrener(listener);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void notifyGameEntered(String packageName, int splashDelay, int controllerId) {
        // Builds a fresh config rather than editing the current one: for ("pkg", 3, 1) the server
        // receives name "pkg", controllerId 1 and extraFlags 3, with the splash delay carried in
        // extraFlags.
        ControllerConfig config = new ControllerConfig();
        config.name = packageName;
        config.controllerId = controllerId;
        config.extraFlags = splashDelay;
        GamePadServer.getInstance().updateGame(config);
    }

    @Override
    public void notifyGameExited() {
        // Exit is signalled with controllerId 9999 and every other field left at its default.
        ControllerConfig config = new ControllerConfig();
        config.controllerId = 9999;
        GamePadServer.getInstance().updateGame(config);
    }

    @Override
    public boolean onPlayerKeyEvent(Player iGamePad, KeyEvent keyEvent) throws RemoteException {
        dispatchKeyEvent(iGamePad, keyEvent);
        return true;
    }

    @Override
    public boolean onPlayerMotionEvent(Player iGamePad, MotionEvent motionEvent) throws RemoteException {
        dispatchMontionEvent(iGamePad, motionEvent);
        return true;
    }

    @Override
    public void OnPlayerEnter(Player iGamePad) throws RemoteException {
        IOnPlayerListenerAidl listener = null;
        List<IOnPlayerListenerAidl> snapshot = snapshotListeners();
        for (int i = 0; i < snapshot.size(); i++) {
            try {
                listener = snapshot.get(i);
                listener.OnPlayerEnter(iGamePad);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    try {
                        unregistListrener(listener);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void OnPlayerExit(Player iGamePad) throws RemoteException {
        IOnPlayerListenerAidl listener = null;
        List<IOnPlayerListenerAidl> snapshot = snapshotListeners();
        for (int i = 0; i < snapshot.size(); i++) {
            try {
                listener = snapshot.get(i);
                listener.OnPlayerExit(iGamePad);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    try {
                        unregistListrener(listener);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
}
