/*
 * Binder interface with two string getters, a uid and a token, either of which may throw
 * RemoteException.
 */
package com.privetix.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote SSO interface.
 */
public interface RemoteSso extends IInterface {
	public String getUid() throws RemoteException;

	public String getToken() throws RemoteException;
}
