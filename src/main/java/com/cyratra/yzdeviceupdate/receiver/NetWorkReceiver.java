/*
 * Routes three broadcasts to the update singletons. A connectivity change starts the boot-time
 * update check and then tells UpdateManager the network changed. Boot completion and the app's own
 * ACTION_CHECK_UPDATE each go to a separate CheckUpdateManager entry point.
 */
package com.cyratra.yzdeviceupdate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.cyratra.yzdeviceupdate.UpdateApplication;
import com.cyratra.yzdeviceupdate.check.CheckUpdateManager;
import com.cyratra.yzdeviceupdate.update.UpdateManager;

public class NetWorkReceiver extends BroadcastReceiver{

    private static final String TAG="NetWorkReceiver";

    public static final int NET_NO_CONNECT=0;
    //有线网络类型的网络
    public static final int NET_ETHERNET=1;
    //Wifi网络类型的网络
    public static final int NET_WIFI=2;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();
        Log.d(TAG,"NetWorkReceiver action:"+action);

        // Switching on a String needs a non-null action; an action matching no case does nothing.
        switch (action){
            // Both calls run on every connectivity broadcast, whether the network came up or went
            // down, with the update check first.
            case ConnectivityManager.CONNECTIVITY_ACTION:
                //监听来自网络的广播信息

                //检查更新
                CheckUpdateManager.getInstance(UpdateApplication.getInstance()).bootCheckUpdate();

                //网络变化
                UpdateManager.getInstance().onNetWorkChanged();

                break;
            case Intent.ACTION_BOOT_COMPLETED:
                CheckUpdateManager.getInstance(UpdateApplication.getInstance()).onBootReceiver();
                break;
            case CheckUpdateManager.ACTION_CHECK_UPDATE:
                CheckUpdateManager.getInstance(UpdateApplication.getInstance()).onReceiverUpdate();
                break;
        }
    }
}
