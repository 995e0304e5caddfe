/*
 * Forwards update events to an external service reached over AIDL through IPushUpdateMessage. One
 * instance is built when the class loads; its constructor resolves the service by action and
 * binds, and the ServiceConnection stores or clears the remote proxy. Each IPushMessage method
 * calls the proxy when connected and otherwise requests a new bind, and that event is not resent.
 * Delivery therefore depends on the asynchronous connection having completed.
 */
package com.cyratra.yzdeviceupdate.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cyratra.update.IPushUpdateMessage;
import com.cyratra.yzdeviceupdate.UpdateApplication;

import java.util.List;

public class PushUpdateManager implements IPushMessage{

    private static final String TAG=PushUpdateManager.class.getName();

    /**
     * Implicit intent action used to look up the receiving service.
     */
    private static final String ACTION="com.cyratra.update_push_service";

    private static final IPushMessage instance;

    static {
        // The constructor binds at once, so UpdateApplication.getInstance() must already return a
        // context when this class is first loaded.
        instance=new PushUpdateManager();
    }

    /**
     * Null until onServiceConnected runs and again after a disconnect; every forwarding method
     * checks it first.
     */
    private IPushUpdateMessage pushUpdateMessage=null;

    private Context mContext=null;

    private PushUpdateManager(){
        this.mContext=UpdateApplication.getInstance();
        // Binding completes asynchronously, so pushUpdateMessage is still null right after
        // construction and early events take the rebind branch.
        bindService();
    }

    public static IPushMessage getInstance(){
        return instance;
    }

    /**
     * When no service answers to ACTION, nothing is bound and no error is raised; later forwarding
     * calls retry.
     */
    private void bindService(){
        Intent intent=new Intent();
        intent.setAction(ACTION);

        Intent connectIntent=createAIDLIntent(mContext,intent);
        if(connectIntent!=null){
            this.mContext.bindService(connectIntent,connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Turns the implicit intent into an explicit one, since bindService on recent Android versions
     * rejects implicit service intents; the first matching service is used, and null means none
     * matched.
     */
    private Intent createAIDLIntent(Context context,Intent implicitIntent){
        //过滤参数 默认为0
        PackageManager manager=context.getPackageManager();
        List<ResolveInfo> resolveInfos=manager.queryIntentServices(implicitIntent,0);
        if(resolveInfos!=null&&resolveInfos.size()>=1){
            ResolveInfo info=resolveInfos.get(0);
            String className=info.serviceInfo.name;
            String packageName=info.serviceInfo.packageName;
            ComponentName componentName=new ComponentName(packageName,className);
            // The copy keeps the original action and only adds the resolved component.
            Intent returnIntent=new Intent(implicitIntent);
            returnIntent.setComponent(componentName);

            return returnIntent;
        }
        return null;
    }

    /**
     * Field initializers run before the constructor body, so this callback already exists when the
     * constructor calls bindService.
     */
    private ServiceConnection connection=new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG,"服务连接成功");
            // asInterface wraps the binder so that the calls below go through the AIDL proxy.
            pushUpdateMessage=IPushUpdateMessage.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG,"连接断开:"+name);
           pushUpdateMessage=null;
        }
    };

    @Override
    public void onUpdate(String desc) {

        // Pattern shared by the forwarding methods: a RemoteException is printed and ignored, and
        // when disconnected a rebind is requested while this desc is not retried.
        if(pushUpdateMessage!=null) {
           try {
               this.pushUpdateMessage.onUpdate(desc);
           }catch (RemoteException e){
               e.printStackTrace();
           }
        } else{
        //尝试重新连接服务
        bindService();
        }
    }

    @Override
    public void onNoUpdate() {
        if(pushUpdateMessage!=null) {
            try {
            this.pushUpdateMessage.onNoUpdate();
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }else{
            //尝试重新连接服务
            bindService();
        }
    }

    @Override
    public void notifyUpdateConfig(String desc) {
        if(pushUpdateMessage!=null) {
            try {
            this.pushUpdateMessage.notifyUpdateConfig(desc);
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }else{
            //尝试重新连接服务
            bindService();
        }
    }

    @Override
    public void onDownloadProgress(float progress, long speed) {
        // When disconnected this method does not rebind; the progress value is simply not
        // delivered.
        if(pushUpdateMessage!=null) {
            try {
            this.pushUpdateMessage.onDownloadProgress(progress, speed);
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDownloadFailure() {
        if(pushUpdateMessage!=null) {
            try {
            this.pushUpdateMessage.onDownloadFailure();
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }else{
            //尝试重新连接服务
            bindService();
        }
    }

    @Override
    public void onDownloadSuccess() {
        if(pushUpdateMessage!=null) {
           try{ 
            this.pushUpdateMessage.onDownloadSuccess();
            }catch (RemoteException e){
               e.printStackTrace();
            }
        }else{
            //尝试重新连接服务
            bindService();
        }
    }

    @Override
    public void onUnZipSuccess() {
        if(pushUpdateMessage!=null) {
            try {
            this.pushUpdateMessage.onUnZipSuccess();
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }else{
            //尝试重新连接服务
            bindService();
        }
    }

    @Override
    public void onUnZipFailure() {
        if(pushUpdateMessage!=null) {
            try {
            this.pushUpdateMessage.onUnZipFailure();
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }else{
            //尝试重新连接服务
            bindService();
        }
    }

    @Override
    public void onAutoUpdate() {
        if(pushUpdateMessage!=null) {
            try {
            this.pushUpdateMessage.onAutoUpdate();
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }else{
            //尝试重新连接服务
            bindService();
        }
    }

    @Override
    public void onMd5CheckError() {
        if(pushUpdateMessage!=null) {
            try {
            this.pushUpdateMessage.onMd5CheckError();
        }catch (RemoteException e){
                e.printStackTrace();
            }}else{
            //尝试重新连接服务
            bindService();
        }
    }
}
