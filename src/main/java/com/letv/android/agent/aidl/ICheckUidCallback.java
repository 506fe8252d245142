/*
 * Defines a one-method Binder interface that carries a single uid string back to a caller,
 * together with the usual AIDL Stub and Proxy pair. The Proxy writes the interface token and the
 * string into a Parcel and makes a blocking transact call. Stub.onTransact checks the token, reads
 * the string in the same order and passes it to the local checkUid implementation. asInterface
 * returns the object itself when it lives in the same process, and otherwise wraps the binder in a
 * Proxy.
 */
package com.letv.android.agent.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * com.letv.android.agent.aidl.ICheckUidCallback
 * 重要 不要进行AIDL方法参数排序修改
 */
public interface ICheckUidCallback extends IInterface {

	public abstract void checkUid(String uidValue) throws RemoteException;

	public abstract static class Stub extends Binder implements ICheckUidCallback {

		/**
		 * Both sides write and check this token, so enforceInterface rejects any parcel whose
		 * token differs.
		 */
		private static final String DESCRIPTOR = "com.letv.android.agent.aidl.ICheckUidCallback";
		static final int TRANSACTION_checkUid = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			// Registering the descriptor here is what lets queryLocalInterface in asInterface
			// return this object directly.
			attachInterface(this, DESCRIPTOR);
		}

		public static ICheckUidCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A binder from another process yields null here, so control falls through to the
			// Proxy wrapper.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ICheckUidCallback))) {
				return ((ICheckUidCallback) iin);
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
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				checkUid(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Codes other than the two handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICheckUidCallback {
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
			public void checkUid(String uidValue) throws RemoteException {
				// Both parcels come from the pool and are recycled in the finally block, even when
				// transact throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(uidValue);
					// Flag 0 makes the call synchronous, so it blocks until the remote onTransact
					// returns.
					mRemote.transact(Stub.TRANSACTION_checkUid, _data, _reply, 0);
					// Rethrows any exception that the remote side recorded in the reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
