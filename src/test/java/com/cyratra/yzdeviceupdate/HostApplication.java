package com.cyratra.yzdeviceupdate;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.SystemProperties;

import com.cyratra.update.client.PushUpdateClient;

/**
 * The host's part before the app starts, as on a device: the Java system properties named persist.*
 * become the device's properties, and the push client app is installed and bindable.
 */
public class HostApplication extends UpdateApplication {

    static final PushUpdateClient client = new PushUpdateClient();

    @Override
    public void onCreate() {
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("persist.")) {
                SystemProperties.set(name, System.getProperty(name));
            }
        }
        ComponentName component = new ComponentName("com.cyratra.update.client", PushUpdateClient.class.getName());
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = component.getPackageName();
        info.serviceInfo.name = component.getClassName();
        shadowOf(getPackageManager()).addResolveInfoForIntent(new Intent("com.cyratra.update_push_service"), info);
        shadowOf(this).setComponentNameAndServiceForBindService(component, client);
        super.onCreate();
    }
}
