/*
 * Runs two automatic updates that fail, first on a package whose bytes were changed and then on
 * one that is not a zip. Each must push its failure, show the matching message on the overlay, and
 * let the overlay close after 5 s of looper time.
 */
package com.cyratra.yzdeviceupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

/** An automatic update's failures: a wrong MD5 or a broken zip shows its message and the overlay goes 5 s later. */
public class AutoUpdateFailureTest extends UpdateServerTestCase {

    /**
     * Presses check, waits for the failure push, compares the overlay status text, then advances
     * the main looper clock 5 s and expects the overlay to be gone.
     */
    private static void autoUpdateFails(String push, String message) throws Exception {
        press(R.string.check_update);
        waitFor(() -> received.contains(push));
        assertEquals(message, overlayStatus().getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(overlayStatus());
    }

    @Test
    public void overlayShowsFailureThenHides() throws Exception {
        servePackage("update_v11.zip", zip(), true);
        // Replaces the served package bytes after servePackage, so the download no longer matches
        // what was set up.
        files.put("/update/ota/update_v11.zip", "tampered".getBytes());
        autoUpdateFails("onMd5CheckError", "MD5校验不通过");

        servePackage("broken.zip", "not a zip".getBytes(), true);
        autoUpdateFails("onUnZipFailure", "升级包解压失败");
    }
}
