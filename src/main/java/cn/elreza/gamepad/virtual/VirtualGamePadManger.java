package cn.elreza.gamepad.virtual;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import cn.elreza.gamepad.ConfigBuilder;
import cn.elreza.gamepad.GamePadManager;
import cn.elreza.gamepad.bean.Player;
import cn.elreza.gamepad.utils.GamePadLog;

import java.util.ArrayDeque;
import java.util.Locale;

/**
 * 虚拟的手柄管理
 *
 */
public class VirtualGamePadManger {

    /**
     * The deques are filled from binder threads and drained on the main thread and on the
     * instrumentation thread; a single instance shares them.
     */
    private VirtualGamePadManger() {
        mMotionEventDeque = new ArrayDeque<>();
        mKeyEventDeque = new ArrayDeque<>();
        mPlayers= new SparseArray<>();
        mInstrumentation = new Instrumentation();
    }

    public static class SingletonHolder {
        public static VirtualGamePadManger instace = new VirtualGamePadManger();
    }

    /**
     * The service is bound only when there is no context yet. stop() clears the context, so the
     * next call binds again.
     */
    public static VirtualGamePadManger getInstacnce(Context context) {
        if (SingletonHolder.instace.mApplication == null) {
            SingletonHolder.instace.initServer(context);
        }
        return SingletonHolder.instace;
    }

    private ServiceConnection mServiceConnection;

    private Context mApplication;
    IVGPAidl mReceiveBinder;
    public Window.Callback mWindowToken;
    /**
     * Throws NullPointerException for a null context. The player handler is created only once the
     * service connects, so player callbacks depend on that connection.
     */
    public void initServer(final Context context) {
        if (context == null) {
            throw new NullPointerException("Application is not null");
        }
        mApplication = context;
        final IOnPlayerListenerAidlImp listener = new IOnPlayerListenerAidlImp();
        mServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                if (ConfigBuilder.debug) {
                    GamePadLog.printInfo("onServiceConnected:ComponentName:"
                            + componentName);
                }
                try {
                    // ServiceConnection callbacks arrive on the main thread. PlayerEventHandler is
                    // built here, so it attaches to the main looper.
                    // A reconnect reuses the existing handler and its worker thread.
                    if (handler == null) {
                        handler = new PlayerEventHandler();
                    }
                    mReceiveBinder = IVGPAidl.Stub.asInterface(iBinder);
                    mReceiveBinder.registListener(listener);
                    // A proxy set before the connection is stored and registered here.
                    if (mVGPRequestDataListenerStub != null) {
                        mReceiveBinder.registVGPRequestDataListener(mVGPRequestDataListenerStub);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                if (ConfigBuilder.debug) {
                    GamePadLog.printInfo("onServiceDisconnected:ComponentName:"
                            + componentName);
                }
                if (mReceiveBinder != null) {
                    try {
                        mReceiveBinder.unregistListrener(listener);
                        if (mVGPRequestDataListenerStub != null){
                            mReceiveBinder.unregistVGPRequestDataListrener(mVGPRequestDataListenerStub);
                        }
                        // The proxy is dropped on disconnect. A later reconnect registers none
                        // until setVGPGameRequestDataProxy is called again.
                        mVGPRequestDataListenerStub = null;
                        mReceiveBinder = null;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        VirtualGamdPadService.bindServiceAsAPP(mApplication, mServiceConnection);
    }

    public void notifyGameEntered(final String activityName, final int deviceId, final int handleKey) {
        if (mReceiveBinder != null) {
            try {
                mReceiveBinder.notifyGameEntered(activityName, deviceId, handleKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyGameExited() {
        if (mReceiveBinder != null) {
            try {
                mReceiveBinder.notifyGameExited();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private IOnVGPRequestDataListenerAidl mVGPRequestDataListenerStub;
    /**
     * 代理处理请求数据的类。
     * @param requestImp
     */
    public void setVGPGameRequestDataProxy(IOnVGPRequestDataListenerAidl requestImp){
        try {
            // The old proxy is unregistered before the new one is registered, so the service never
            // holds both.
            if (mReceiveBinder != null && mVGPRequestDataListenerStub != null) {
                mReceiveBinder.unregistVGPRequestDataListrener(mVGPRequestDataListenerStub);
            }
            mVGPRequestDataListenerStub = requestImp;
            if (mReceiveBinder != null) {
                mReceiveBinder.registVGPRequestDataListener(mVGPRequestDataListenerStub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private class IOnPlayerListenerAidlImp extends IOnPlayerListenerAidl.Stub {

        public IOnPlayerListenerAidlImp() {
        }

        @Override
        public void OnPlayerEnter(Player player) {
            mPlayers.put(player.gamePad.deviceId, player);
            PlayerEventHandler h = handler;
            if (h == null) {
                return;
            }
            // The device id is autoboxed into msg.obj as an Integer; the handler casts it back.
            h.sendMessage(Message.obtain(h, WHAT_ONPLAYERENTER, player.getGamePad().deviceId));
        }

        @Override
        public void OnPlayerExit(Player player) {
            mPlayers.remove(player.gamePad.deviceId);
            PlayerEventHandler h = handler;
            if (h == null) {
                return;
            }
            h.sendMessage(Message.obtain(h, WHAT_ONPLAYEREXIT, player.getGamePad().deviceId));
        }

        @Override
        public boolean onPlayerKeyEvent(Player player, KeyEvent event) {
            if (ConfigBuilder.debug) {
                GamePadLog.printInfo(String.format(Locale.getDefault(), "onPlayerKeyEvent:Instrumentation[%d]->%s", player.id, event));
            }
            mPlayers.put(player.gamePad.deviceId, player);
            PlayerEventHandler h = handler;
            if (h == null) {
                return true;
            }
            // push() adds at the head and the main handler polls from the tail, so events are
            // replayed oldest first. Each message consumes exactly one event.
            synchronized (mKeyEventDeque) {
                mKeyEventDeque.push(event);
            }
            h.sendEmptyMessage(WHAT_ONPLAYERKEYEVENT);
            return true;
        }

        @Override
        public boolean onPlayerMotionEvent(Player player, MotionEvent event) {
            mPlayers.put(player.gamePad.deviceId, player);
            PlayerEventHandler h = handler;
            if (h == null) {
                return true;
            }
            synchronized (mMotionEventDeque) {
                mMotionEventDeque.push(event);
            }
            h.sendMessage(Message.obtain(h, WHAT_onPlayerMotionEvent, player.gamePad.deviceId));
            // 同步虚拟玩家
            for (int i = 0; i < mPlayers.size(); i++) {
                GamePadManager.getInstance().addVirtualPlayer(mPlayers.valueAt(i));
            }
            return true;
        }
    }

    /**
     * These must stay compile-time constants so they can serve as switch case labels.
     */
    final int WHAT_ONPLAYERKEYEVENT  = 1;
    final int WHAT_ONPLAYERENTER  = 2;
    final int WHAT_ONPLAYEREXIT  = 3;
    final int WHAT_onPlayerMotionEvent  = 4;
    private ArrayDeque<MotionEvent> mMotionEventDeque;
    private ArrayDeque<KeyEvent> mKeyEventDeque;

    private KeyEvent pollKeyEvent() {
        synchronized (mKeyEventDeque) {
            return mKeyEventDeque.pollLast();
        }
    }

    private MotionEvent pollMotionEvent() {
        synchronized (mMotionEventDeque) {
            return mMotionEventDeque.pollLast();
        }
    }



    PlayerEventHandler handler;

    private SparseArray<Player> mPlayers;
    public void syncVirtualPlayers(){
        for (int i = 0; i < mPlayers.size(); i++) {
            GamePadManager.getInstance().addVirtualPlayer(mPlayers.valueAt(i));
        }
    }

    Instrumentation mInstrumentation;

    InstrumentationThread mInstrumentationHandlerThread;

    /**
     * Instrumentation's synchronous send methods cannot be called on the main thread, so injected
     * events are replayed on this looper thread.
     */
    final class InstrumentationThread extends Thread {
        public Handler handler;
        boolean mQuit;

        @Override
        public final void run() {
            Looper.prepare();
            // This handler is assigned only once run() starts. Until then it is null, and callers
            // must check it.
            handler = new Handler(){
                @Override
                public final void handleMessage(Message msg) {
                    // With no window callback the message is ignored, and its event is dropped
                    // with it.
                    if (mWindowToken != null) {
                        try {
                            switch (msg.what) {
                                case WHAT_ONPLAYERKEYEVENT:
                                    mInstrumentation.sendKeySync((KeyEvent) msg.obj);
                                    break;
                                case WHAT_onPlayerMotionEvent:
                                    mInstrumentation.sendPointerSync((MotionEvent) msg.obj);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a NullPointerException the virtual players are pushed to
                            // GamePadManager again.
                            if (e instanceof NullPointerException) {
                                for (int i = 0; i < mPlayers.size(); i++) {
                                    GamePadManager.getInstance().addVirtualPlayer(mPlayers.valueAt(i));
                                }
                            }
                        }
                    }
                }
            };
            synchronized (this) {
                if (mQuit) {
                    Looper.myLooper().quit();
                }
            }
            Looper.loop();
        }
    }

    @SuppressLint("HandlerLeak")
    private final class PlayerEventHandler extends Handler {
        public PlayerEventHandler(){
            // Creating the handler also starts the instrumentation thread.
            mInstrumentationHandlerThread = new InstrumentationThread();
            mInstrumentationHandlerThread.start();
        }

        @Override
        public final void handleMessage(Message msg) {
            KeyEvent keyEvent = msg.what == WHAT_ONPLAYERKEYEVENT ? pollKeyEvent() : null;
            MotionEvent motionEvent = msg.what == WHAT_onPlayerMotionEvent ? pollMotionEvent() : null;
            if (mWindowToken != null) {
            try {
                syncVirtualPlayers();
                if (ConfigBuilder.debug) {
                    GamePadLog.printInfo("OnPlayerListenerHandlert:handleMessage:what:" + msg.what + ".mode:" + GamePadManager.getInstance().getMode());
                }
                switch (msg.what) {
                    case WHAT_ONPLAYERKEYEVENT:
                        // Mode 0 sends the event straight to the window callback. Any other mode
                        // injects it through Instrumentation on the worker thread.
                        if ( GamePadManager.getInstance().getMode() == 0){
                            mWindowToken.dispatchKeyEvent(keyEvent);
                        } else if (mInstrumentationHandlerThread.handler != null) {
                            mInstrumentationHandlerThread.handler.sendMessage(Message.obtain(mInstrumentationHandlerThread.handler, msg.what, keyEvent));
                        }
                        break;
                    case WHAT_ONPLAYERENTER:
                        for (int i = 0; i < mPlayers.size(); i++) {
                            GamePadManager.getInstance().addVirtualPlayer(mPlayers.get((Integer) msg.obj));
                        }
                        break;
                    case WHAT_ONPLAYEREXIT:
                        GamePadManager.getInstance().removeVirtualPlayer((Integer) msg.obj);
                        break;
                    case WHAT_onPlayerMotionEvent:
                        if ( GamePadManager.getInstance().getMode() == 0){
                            mWindowToken.dispatchGenericMotionEvent(motionEvent);
                        } else if (mInstrumentationHandlerThread.handler != null) {
                            mInstrumentationHandlerThread.handler.sendMessage(Message.obtain(mInstrumentationHandlerThread.handler, msg.what, motionEvent));
                        }
                        for (int i = 0; i < mPlayers.size(); i++) {
                            GamePadManager.getInstance().addVirtualPlayer(mPlayers.get((Integer) msg.obj));
                        }
                        break;
                }

            } catch (Exception e) {
                if (ConfigBuilder.debug) {
                    GamePadLog.logWithDefaultTag("OnPlayerListenerHandlert:exception message:" + e.getMessage());
                }
                e.printStackTrace();
                // Only a NullPointerException triggers a player resync; other exceptions are just
                // logged.
                if (e instanceof NullPointerException) {
                    syncVirtualPlayers();
                }
            }}
        }
    }

    /**
     * 结束
     */
    public void stop() {

        // Order: unbind first, then drop pending messages, then quit the worker looper.
        if (mServiceConnection != null) {
            VirtualGamdPadService.unbindServiceConnect(mApplication, mServiceConnection);
            mServiceConnection = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        mWindowToken = null;
        mApplication = null;
        // The worker thread is quit now if its handler exists. If it is still starting, it quits
        // its own looper once prepared.
        if (mInstrumentationHandlerThread != null) {
            synchronized (mInstrumentationHandlerThread) {
                mInstrumentationHandlerThread.mQuit = true;
                if (mInstrumentationHandlerThread.handler != null) {
                    mInstrumentationHandlerThread.handler.getLooper().quit();
                }
            }
            mInstrumentationHandlerThread = null;
        }

    }

    public void switchWindowToken(Window.Callback cb) {
        mWindowToken = cb;
    }


}
