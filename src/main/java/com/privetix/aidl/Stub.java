/*
 * Turns a raw IBinder into a RemoteSso, returning the local implementation when the binder lives
 * in this process and a Proxy2 otherwise; a null binder gives null.
 */
package com.privetix.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class Stub extends Binder implements RemoteSso {
	public static RemoteSso asInterface(IBinder binder) {
		if (binder == null)
			return null;

		IInterface iinterface = binder.queryLocalInterface("com.privetix.android.aidl.PrivetixRemoteSSO");
		if (iinterface != null && (iinterface instanceof RemoteSso)) {
			return (RemoteSso) iinterface;
		} else {
			return new Proxy2(binder);
		}
	}
}
