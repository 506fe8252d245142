/*
 * Binder interface as the aidl tool generates it for:
 *   interface IOnVGPRequestDataListenerAidl {
 *       List<MGameSummary> onRequestMyGameList();
 *       void startMyGameById(int id);
 *       void startKoTvGamebox();
 *   }
 */
package cn.elreza.gamepad.virtual;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.elreza.gamepad.server.MGameSummary;

import java.util.List;

/**
 * 虚拟手柄请求游戏数据的跨进程回调, implemented by the app that owns the game list
 */
public interface IOnVGPRequestDataListenerAidl extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IOnVGPRequestDataListenerAidl {
        private static final String DESCRIPTOR = "cn.elreza.gamepad.virtual.IOnVGPRequestDataListenerAidl";

        static final int TRANSACTION_onRequestMyGameList = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_startMyGameById = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startKoTvGamebox = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts an IBinder object into an IOnVGPRequestDataListenerAidl interface, generating a
         * proxy if needed.
         */
        public static IOnVGPRequestDataListenerAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IOnVGPRequestDataListenerAidl) {
                return (IOnVGPRequestDataListenerAidl) iin;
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
                case TRANSACTION_onRequestMyGameList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<MGameSummary> result = this.onRequestMyGameList();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_startMyGameById: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    this.startMyGameById(id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startKoTvGamebox: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startKoTvGamebox();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IOnVGPRequestDataListenerAidl {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public List<MGameSummary> onRequestMyGameList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onRequestMyGameList, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(MGameSummary.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startMyGameById(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_startMyGameById, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startKoTvGamebox() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_startKoTvGamebox, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    List<MGameSummary> onRequestMyGameList() throws RemoteException;

    void startMyGameById(int id) throws RemoteException;

    void startKoTvGamebox() throws RemoteException;
}
