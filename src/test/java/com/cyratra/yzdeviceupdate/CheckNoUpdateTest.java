/*
 * Runs four checks that must each push only onNoUpdate: an older version, another custom code, no
 * info file, and an info file that is not JSON.
 */
package com.cyratra.yzdeviceupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A check's other answers: no update for an old version, another custom code, or a failed check. */
public class CheckNoUpdateTest extends UpdateServerTestCase {

    /**
     * received keeps growing across checks, so the caller passes the running total.
     */
    private static void checkExpectingNoUpdate(int times) throws Exception {
        press(R.string.check_update);
        waitFor(() -> count(received, "onNoUpdate") == times);
    }

    @Test
    public void checkFindsNoUpdate() throws Exception {
        serveInfo("YZ1-C01-H1-X-V10", "");
        checkExpectingNoUpdate(1);
        serveInfo("YZ1-C02-H1-X-V11", "");
        checkExpectingNoUpdate(2);
        files.remove(INFO);
        checkExpectingNoUpdate(3);
        files.put(INFO, "<html>garbage</html>".getBytes());
        checkExpectingNoUpdate(4);
        assertEquals(4, received.size());
        // desc.txt is never fetched when no update is found.
        assertFalse(received.toString(), requests.contains("/update/ota/desc.txt"));
    }
}
