/*
 * Binder interface as the aidl tool generates it for:
 *   interface IVGPAidl {
 *       void registListener(IOnPlayerListenerAidl listener);
 *       void unregistListrener(IOnPlayerListenerAidl listener);
 *       void registVGPRequestDataListener(IOnVGPRequestDataListenerAidl listener);
 *       void unregistVGPRequestDataListrener(IOnVGPRequestDataListenerAidl listener);
 *       void notifyGameEntered(String packageName, int splashDelay, int controllerId);
 *       void notifyGameExited();
 *   }
 */
package cn.elreza.gamepad.virtual;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 虚拟手柄服务的跨进程接口, handed out by VirtualGamdPadService
 */
public interface IVGPAidl extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IVGPAidl {
        private static final String DESCRIPTOR = "cn.elreza.gamepad.virtual.IVGPAidl";

        static final int TRANSACTION_registListener = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregistListrener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registVGPRequestDataListener = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_unregistVGPRequestDataListrener = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_notifyGameEntered = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_notifyGameExited = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts an IBinder object into an IVGPAidl interface, generating a proxy if needed.
         */
        public static IVGPAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVGPAidl) {
                return (IVGPAidl) iin;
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
                case TRANSACTION_registListener: {
                    data.enforceInterface(DESCRIPTOR);
                    this.registListener(IOnPlayerListenerAidl.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregistListrener: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregistListrener(IOnPlayerListenerAidl.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registVGPRequestDataListener: {
                    data.enforceInterface(DESCRIPTOR);
                    this.registVGPRequestDataListener(IOnVGPRequestDataListenerAidl.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregistVGPRequestDataListrener: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregistVGPRequestDataListrener(IOnVGPRequestDataListenerAidl.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyGameEntered: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int splashDelay = data.readInt();
                    int controllerId = data.readInt();
                    this.notifyGameEntered(packageName, splashDelay, controllerId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyGameExited: {
                    data.enforceInterface(DESCRIPTOR);
                    this.notifyGameExited();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVGPAidl {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registListener(IOnPlayerListenerAidl listener) throws RemoteException {
                transactBinder(TRANSACTION_registListener, listener != null ? listener.asBinder() : null);
            }

            @Override
            public void unregistListrener(IOnPlayerListenerAidl listener) throws RemoteException {
                transactBinder(TRANSACTION_unregistListrener, listener != null ? listener.asBinder() : null);
            }

            @Override
            public void registVGPRequestDataListener(IOnVGPRequestDataListenerAidl listener) throws RemoteException {
                transactBinder(TRANSACTION_registVGPRequestDataListener, listener != null ? listener.asBinder() : null);
            }

            @Override
            public void unregistVGPRequestDataListrener(IOnVGPRequestDataListenerAidl listener) throws RemoteException {
                transactBinder(TRANSACTION_unregistVGPRequestDataListrener, listener != null ? listener.asBinder() : null);
            }

            @Override
            public void notifyGameEntered(String packageName, int splashDelay, int controllerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(splashDelay);
                    data.writeInt(controllerId);
                    mRemote.transact(TRANSACTION_notifyGameEntered, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyGameExited() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_notifyGameExited, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void transactBinder(int code, IBinder binder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(binder);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void registListener(IOnPlayerListenerAidl listener) throws RemoteException;

    void unregistListrener(IOnPlayerListenerAidl listener) throws RemoteException;

    void registVGPRequestDataListener(IOnVGPRequestDataListenerAidl listener) throws RemoteException;

    void unregistVGPRequestDataListrener(IOnVGPRequestDataListenerAidl listener) throws RemoteException;

    void notifyGameEntered(String packageName, int splashDelay, int controllerId) throws RemoteException;

    void notifyGameExited() throws RemoteException;
}
