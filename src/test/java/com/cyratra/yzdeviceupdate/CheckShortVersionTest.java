package com.cyratra.yzdeviceupdate;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** On a device whose software version has four fields the app starts and the check ends. */
public class CheckShortVersionTest extends UpdateServerTestCase {

    @BeforeClass
    public static void shortVersion() {
        System.setProperty("persist.yz.software.version", "YZ1-C01-H1-V10");
    }

    @Test
    public void checkEndsWithNoUpdate() throws Exception {
        serveInfo("YZ1-C01-H1-X-V11", "");
        press(R.string.check_update);
        waitFor(() -> count(received, "onNoUpdate") == 1);
        assertEquals("[onNoUpdate]", received.toString());
    }
}
