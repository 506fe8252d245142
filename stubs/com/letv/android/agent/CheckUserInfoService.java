/*
 * Stand-in for the Le phone's account app's ICheckUserInfoManager service (see GuideActivity): it answers a uid
 * check with the uid of the Le account signed in on the phone (none before the user signed in).
 */
package com.letv.android.agent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.letv.android.agent.aidl.ICheckUidCallback;
import com.letv.android.agent.aidl.ICheckUserInfoManager;

public class CheckUserInfoService extends Service {

    private final ICheckUserInfoManager.Stub binder = new ICheckUserInfoManager.Stub() {
        @Override
        public void checkUid(String displayId, String cloudhubId, String machineId, ICheckUidCallback uidCallback)
                throws RemoteException {
            uidCallback.checkUid(GuideActivity.uid);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
