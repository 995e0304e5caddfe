/*
 * Runs one automatic update from check to install and observes it through the pushes, the
 * overlay's views and the ctl.start system property.
 */
package com.cyratra.yzdeviceupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

/** An automatic update shows the overlay, downloads and unzips without a button, then starts the install. */
public class AutoUpdateTest extends UpdateServerTestCase {

    @Test
    public void autoUpdateRunsToInstall() throws Exception {
        servePackage("update_v11.zip", zip(), true);
        press(R.string.check_update);
        waitFor(() -> received.contains("onUnZipSuccess"));

        assertTrue(received.contains("onAutoUpdate"));
        TextView status = overlayStatus();
        View overlay = status.getRootView();
        // After unzipping, the overlay shows full download progress and the unzip success message.
        assertEquals("已下载%100", ((TextView) overlay.findViewById(R.id.tv_download_progress)).getText().toString());
        assertEquals(100, ((ProgressBar) overlay.findViewById(R.id.update_download_progress)).getProgress());
        assertEquals("升级包解压成功", status.getText().toString());

        // The clock moves in two steps: after 3 s the status becomes the restart message while
        // ctl.start is still empty, and after 5 s more ctl.start names the service to start, which
        // is how Android's init is asked to launch it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("主机即将重启", status.getText().toString());
        assertEquals("", SystemProperties.get("ctl.start"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("cyratra", SystemProperties.get("ctl.start"));
    }
}
