/*
 * Runs one check against a newer version and checks everything it leaves behind: the request, both
 * pushes, the update flag property, the saved config and the event log.
 */
package com.cyratra.yzdeviceupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemProperties;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The check button finds a newer version on the server and tells the client app. */
public class CheckUpdateTest extends UpdateServerTestCase {

    @Test
    public void checkFindsNewerVersion() throws Exception {
        serveInfo("YZ1-C01-H1-X-V11", "");
        press(R.string.check_update);
        waitFor(() -> received.size() == 2);

        String info = new String(files.get(INFO));
        assertEquals(INFO, requests.get(0));
        assertTrue(received.contains("onUpdate(修复若干问题)"));
        // notifyUpdateConfig arrives first and carries the served config JSON.
        assertTrue(received.get(0), received.get(0).startsWith("notifyUpdateConfig({\"software_Version\":\"YZ1-C01-H1-X-V11\""));
        assertEquals("true", SystemProperties.get("persist.yz.update"));
        // The raw info text is saved under "config" in the "updateInfo" preferences, and the event
        // log holds both the URL and that text.
        assertEquals(info, RuntimeEnvironment.getApplication()
                .getSharedPreferences("updateInfo", Context.MODE_PRIVATE).getString("config", null));
        assertTrue(eventLog().contains(server.url(INFO).toString()));
        assertTrue(eventLog().contains(info));
    }
}
