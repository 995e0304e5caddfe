/*
 * Checks that a push lost to a disconnected client app makes the next push bind the client again.
 */
package com.cyratra.yzdeviceupdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Pushes reach the bound client app; once it is gone, the next push binds it again. */
public class PushUpdateManagerTest extends UpdateServerTestCase {

    @Test
    public void pushesReachClientAndRebind() throws Exception {
        press(R.string.check_update);
        waitFor(() -> received.size() == 1);
        assertEquals("onNoUpdate", received.get(0));

        // Tells every bound connection that the client is gone, as if its process had died.
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName("com.cyratra.update.client", "PushUpdateClient"));
        }
        press(R.string.check_update);
        // The wait ends at the second logged check failure; the push from this check never reached
        // the client, which still holds one.
        waitFor(() -> eventLog().split("检查更新失败").length == 3);
        assertEquals(1, received.size());

        press(R.string.check_update);
        // The third check reaches the rebound client.
        waitFor(() -> received.size() == 2);
        assertEquals("onNoUpdate", received.get(1));
    }
}
