/*
 * Runs four failing starts in one sequence, each after a fresh check, and checks what each leaves
 * behind. A tampered package must be deleted and must empty the saved config. A non-zip package
 * must fail to unzip. A package name that climbs out of the folder must fail before any request. A
 * start without a network must wait until the network returns.
 */
package com.cyratra.yzdeviceupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The update's failures: a wrong MD5, a package that is no zip, a package name outside the folder, no network. */
public class StartUpdateFailureTest extends UpdateServerTestCase {

    private static void check() throws Exception {
        int checked = received.size();
        press(R.string.check_update);
        // Each check pushes two messages, so the wait is for two more than before.
        waitFor(() -> received.size() == checked + 2);
    }

    private static void checkAndStart(String push) throws Exception {
        check();
        press(R.string.start_update);
        waitFor(() -> received.contains(push));
    }

    @Test
    public void startFailsSafely() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        Context app = RuntimeEnvironment.getApplication();

        servePackage("update_v11.zip", zip(), false);
        files.put("/update/ota/update_v11.zip", "tampered".getBytes());
        checkAndStart("onMd5CheckError");
        // The mismatched download is deleted and the saved config is emptied.
        assertFalse(new File(storage, "updatePackage/update_v11.zip").exists());
        assertEquals("", app.getSharedPreferences("updateInfo", Context.MODE_PRIVATE).getString("config", null));

        servePackage("broken.zip", "not a zip".getBytes(), false);
        checkAndStart("onUnZipFailure");

        // The package name leaves the download folder, so the download fails and the file outside
        // it is neither requested nor written.
        serveInfo("YZ1-C01-H1-X-V11", ",\"packageName\":\"../x.zip\"");
        files.put("/update/x.zip", "outside".getBytes());
        checkAndStart("onDownloadFailure");
        assertFalse(new File(storage, "x.zip").exists());
        assertFalse(requests.toString(), requests.contains("/update/x.zip"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        servePackage("update_v12.zip", zip(), false);
        check();
        press(R.string.start_update);
        // A boot broadcast arrives while offline; the real-time sleep gives any background request
        // time to reach the server before the assertion.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(requests.contains("/update/ota/update_v12.zip"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network and announcing it resumes the pending update through to unzip.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> received.contains("onUnZipSuccess"));
    }
}
