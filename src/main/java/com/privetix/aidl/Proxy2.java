/*
 * Client-side binder proxy for RemoteSso: each getter writes the interface token into a pooled
 * parcel, sends a synchronous transaction with its own code (1 for getUid, 2 for getToken),
 * rethrows any remote exception and reads back one string.
 */
package com.privetix.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/* default */ final class Proxy2 implements RemoteSso {

	private IBinder remote;

	Proxy2(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public final String getUid() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		String _result;
		try {
			_data.writeInterfaceToken("com.privetix.android.aidl.PrivetixRemoteSSO");
			remote.transact(1, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readString();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public final String getToken() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		String _result;
		try {
			_data.writeInterfaceToken("com.privetix.android.aidl.PrivetixRemoteSSO");
			remote.transact(2, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readString();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

}
