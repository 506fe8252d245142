/*
 * Binder interface as the aidl tool generates it for:
 *   interface IOnPlayerListenerAidl {
 *       void OnPlayerEnter(in Player player);
 *       void OnPlayerExit(in Player player);
 *       boolean onPlayerKeyEvent(in Player player, in KeyEvent keyEvent);
 *       boolean onPlayerMotionEvent(in Player player, in MotionEvent motionEvent);
 *   }
 */
package cn.elreza.gamepad.virtual;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.elreza.gamepad.bean.Player;

/**
 * 玩家事件的跨进程回调
 */
public interface IOnPlayerListenerAidl extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IOnPlayerListenerAidl {
        private static final String DESCRIPTOR = "cn.elreza.gamepad.virtual.IOnPlayerListenerAidl";

        static final int TRANSACTION_OnPlayerEnter = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_OnPlayerExit = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPlayerKeyEvent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onPlayerMotionEvent = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts an IBinder object into an IOnPlayerListenerAidl interface, generating a proxy if
         * needed.
         */
        public static IOnPlayerListenerAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IOnPlayerListenerAidl) {
                return (IOnPlayerListenerAidl) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_OnPlayerEnter: {
                    data.enforceInterface(DESCRIPTOR);
                    Player player = data.readInt() != 0 ? Player.CREATOR.createFromParcel(data) : null;
                    this.OnPlayerEnter(player);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_OnPlayerExit: {
                    data.enforceInterface(DESCRIPTOR);
                    Player player = data.readInt() != 0 ? Player.CREATOR.createFromParcel(data) : null;
                    this.OnPlayerExit(player);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayerKeyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    Player player = data.readInt() != 0 ? Player.CREATOR.createFromParcel(data) : null;
                    KeyEvent keyEvent = data.readInt() != 0 ? KeyEvent.CREATOR.createFromParcel(data) : null;
                    boolean result = this.onPlayerKeyEvent(player, keyEvent);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onPlayerMotionEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    Player player = data.readInt() != 0 ? Player.CREATOR.createFromParcel(data) : null;
                    MotionEvent motionEvent = data.readInt() != 0 ? MotionEvent.CREATOR.createFromParcel(data) : null;
                    boolean result = this.onPlayerMotionEvent(player, motionEvent);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IOnPlayerListenerAidl {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void OnPlayerEnter(Player player) throws RemoteException {
                transactPlayer(TRANSACTION_OnPlayerEnter, player);
            }

            @Override
            public void OnPlayerExit(Player player) throws RemoteException {
                transactPlayer(TRANSACTION_OnPlayerExit, player);
            }

            @Override
            public boolean onPlayerKeyEvent(Player player, KeyEvent keyEvent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeNullable(data, player);
                    if (keyEvent != null) {
                        data.writeInt(1);
                        keyEvent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onPlayerKeyEvent, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean onPlayerMotionEvent(Player player, MotionEvent motionEvent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeNullable(data, player);
                    if (motionEvent != null) {
                        data.writeInt(1);
                        motionEvent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onPlayerMotionEvent, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void transactPlayer(int code, Player player) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeNullable(data, player);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private static void writeNullable(Parcel data, Player player) {
                if (player != null) {
                    data.writeInt(1);
                    player.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }
        }
    }

    void OnPlayerEnter(Player player) throws RemoteException;

    void OnPlayerExit(Player player) throws RemoteException;

    boolean onPlayerKeyEvent(Player player, KeyEvent keyEvent) throws RemoteException;

    boolean onPlayerMotionEvent(Player player, MotionEvent motionEvent) throws RemoteException;
}
