/*
 * Checks first with an info file naming another device's sn, then with one naming this device's
 * sn.
 */
package com.cyratra.yzdeviceupdate;

import static org.junit.Assert.assertEquals;

import android.os.SystemProperties;

import org.junit.Test;

/** An info file that names an sn updates that device alone. */
public class CheckSnTest extends UpdateServerTestCase {

    @Test
    public void checkUpdatesOnlyTheNamedDevice() throws Exception {
        SystemProperties.set("persist.sn", "SN-1");
        serveInfo("YZ1-C01-H1-X-V11", ",\"sn\":\"SN-2\"");
        press(R.string.check_update);
        // There is no push to wait for here, so the wait is on the event log naming SN-2.
        waitFor(() -> eventLog().contains("SN-2"));
        assertEquals("[]", received.toString());

        serveInfo("YZ1-C01-H1-X-V11", ",\"sn\":\"SN-1\"");
        press(R.string.check_update);
        // The matching sn gives two pushes, and the second carries the description.
        waitFor(() -> received.size() == 2);
        assertEquals("onUpdate(修复若干问题)", received.get(1));
    }
}
