/*
 * Bound service that lets other processes control updates through the IUpdateManager AIDL
 * interface. onCreate fetches the UpdateManager singleton, and every binder returned from onBind
 * forwards checkUpdate, startUpdate and release directly to it.
 */
package com.cyratra.yzdeviceupdate.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cyratra.update.IUpdateManager;
import com.cyratra.yzdeviceupdate.update.IUpdate;
import com.cyratra.yzdeviceupdate.update.UpdateManager;

/**
 * 用于向外提供  控制更新
 */
public class UpdateManagerService extends Service {

    private static final String TAG = UpdateManagerService.class.getName();

    /**
     * Set in onCreate, which the system runs before onBind, so the stub methods see it assigned.
     */
    private IUpdate update = null;

    public UpdateManagerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        update = UpdateManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new stub per bind; calls from other processes arrive on binder threads rather than the
        // main thread.
        return new IUpdateManager.Stub(){

            @Override
            public void checkUpdate() throws RemoteException {
               update.checkUpdate();
            }

            @Override
            public void startUpdate() throws RemoteException {
               update.startUpdate();
            }

            @Override
            public void release() throws RemoteException {
                update.release();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"UpdateManagerService:onDestroy");
    }
}
