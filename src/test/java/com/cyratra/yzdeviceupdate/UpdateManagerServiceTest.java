/*
 * Binds UpdateManagerService through its AIDL binder and drives check, start and release as
 * another app would, against the fake server from UpdateServerTestCase.
 */
package com.cyratra.yzdeviceupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import com.cyratra.update.IUpdateManager;
import com.cyratra.yzdeviceupdate.server.UpdateManagerService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Another app binds the service and checks, starts and releases the update through it. */
public class UpdateManagerServiceTest extends UpdateServerTestCase {

    @Test
    public void remoteCallsReachUpdateManager() throws Exception {
        // asInterface over the binder from onBind yields an IUpdateManager, so each call below
        // enters the service through its Stub.
        IUpdateManager remote = IUpdateManager.Stub.asInterface(
                Robolectric.setupService(UpdateManagerService.class).onBind(new Intent()));
        servePackage("update_v11.zip", zip(), true);

        remote.checkUpdate();
        waitFor(() -> received.contains("onUnZipSuccess"));
        // The info file is the first path the device fetches on a check.
        assertEquals(INFO, requests.get(0));
        assertNotNull(overlayStatus());

        remote.startUpdate();
        // startUpdate downloads and unzips the package a second time, so both the unzip push and
        // the package request reach a count of 2.
        waitFor(() -> count(received, "onUnZipSuccess") == 2);
        assertEquals(2, count(requests, "/update/ota/update_v11.zip"));

        remote.release();
        assertNull(overlayStatus());
        // Ten idle seconds on the main looper let any delayed task run; the overlay must stay gone
        // and ctl.start must stay unset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(overlayStatus());
        assertEquals("", SystemProperties.get("ctl.start"));
    }
}
