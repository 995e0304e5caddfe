package com.cyratra.yzdeviceupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Job 3: the start button downloads the package with progress, checks its MD5 and unzips it. */
public class StartUpdateTest extends UpdateServerTestCase {

    @Test
    public void startDownloadsChecksAndUnzips() throws Exception {
        byte[] zip = zip();
        servePackage("update_v11.zip", zip, false);
        press(R.string.check_update);
        waitFor(() -> received.size() == 2);
        press(R.string.start_update);
        waitFor(() -> received.contains("onUnZipSuccess"));

        File storage = Environment.getExternalStorageDirectory();
        assertArrayEquals(zip, Files.readAllBytes(new File(storage, "updatePackage/update_v11.zip").toPath()));
        assertEquals("ro.build.version=V11\n",
                new String(Files.readAllBytes(new File(storage, "unzipPackage/system/build.prop").toPath())));
        int success = received.indexOf("onDownloadSuccess");
        assertEquals("onDownloadProgress(100.0," + zip.length + ")", received.get(success - 1));
        assertTrue(received.get(2).startsWith("onDownloadProgress("));
        assertEquals(success + 1, received.indexOf("onUnZipSuccess"));
    }
}
