/*
 * Defines a Binder interface that sends three identifier strings and a callback binder to a remote
 * service, with the standard Stub and Proxy pair. checkUid returns void, so any uid result has to
 * come back through ICheckUidCallback.checkUid. The Proxy writes the token, displayId, cloudhubId,
 * machineId and the callback binder in that order. Stub.onTransact reads them back in the same
 * order and rebuilds the callback with ICheckUidCallback.Stub.asInterface before calling the
 * implementation. Because the arguments are matched by position in the parcel, every write in the
 * Proxy must line up with a read in the Stub.
 */
package com.letv.android.agent.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ## Description: aidl 传递参数接口<br/>
 * 重要 不要进行AIDL方法参数排序修改
 */
public interface ICheckUserInfoManager extends IInterface {

	public abstract void checkUid(String displayId, String cloudhubId, String machineId,
	        ICheckUidCallback uidCallback) throws RemoteException;

	public abstract static class Stub extends Binder implements ICheckUserInfoManager {

		private static final String DESCRIPTOR = "com.letv.android.agent.aidl.ICheckUserInfoManager";
		static final int TRANSACTION_checkUid = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			super();
			attachInterface(this, DESCRIPTOR);
		}

		public static ICheckUserInfoManager asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ICheckUserInfoManager))) {
				return ((ICheckUserInfoManager) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
		        throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_checkUid: {
				// A token that does not match DESCRIPTOR makes enforceInterface throw before any
				// argument is read.
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				String _arg2;
				_arg2 = data.readString();
				ICheckUidCallback _arg3;
				// If the caller sent no callback, the binder read here is null and asInterface
				// returns null, so implementations can receive a null callback.
				_arg3 = ICheckUidCallback.Stub.asInterface(data.readStrongBinder());
				checkUid(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICheckUserInfoManager {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void checkUid(String displayId, String cloudhubId, String machineId,
			        ICheckUidCallback uidCallback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(displayId);
					_data.writeString(cloudhubId);
					_data.writeString(machineId);
					// A null callback is written as a null binder instead of calling asBinder on
					// null.
					_data.writeStrongBinder((((uidCallback != null)) ? (uidCallback.asBinder())
					        : (null)));
					// The call blocks until the service's onTransact returns, and the reply holds
					// only the exception status.
					mRemote.transact(Stub.TRANSACTION_checkUid, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
