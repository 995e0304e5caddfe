/*
 * Downloads, verifies and unzips a package with progress pushes. It then repeats with a package
 * whose MD5 begins with "00", to show that the MD5 check accepts it.
 */
package com.cyratra.yzdeviceupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The start button downloads the package with progress, checks its MD5 and unzips it. */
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
        // The last progress push, 100.0 with the zip's length as total, comes just before
        // onDownloadSuccess.
        assertEquals("onDownloadProgress(100.0," + zip.length + ")", received.get(success - 1));
        // Pushes 0 and 1 come from the check, so the third push is the first progress report.
        assertTrue(received.get(2).startsWith("onDownloadProgress("));
        // onUnZipSuccess directly follows onDownloadSuccess, with no push between them.
        assertEquals(success + 1, received.indexOf("onUnZipSuccess"));

        // one package in 256 has an MD5 that starts with "00": vary the zip's comment (the end record's last field) until it does
        byte[] zip00 = zip;
        for (int i = 0; !md5(zip00).startsWith("00"); i++) {
            byte[] comment = Integer.toString(i).getBytes();
            zip00 = Arrays.copyOf(zip, zip.length + comment.length);
            // The comment length is the record's last two bytes, little-endian; the low byte gets
            // the length, such as 2 for "12", and the comment bytes are appended after it.
            zip00[zip.length - 2] = (byte) comment.length;
            System.arraycopy(comment, 0, zip00, zip.length, comment.length);
        }
        servePackage("update_v12.zip", zip00, false);
        int pushed = received.size();
        press(R.string.check_update);
        waitFor(() -> received.size() == pushed + 2);
        press(R.string.start_update);
        // Waits for either outcome, so a rejected package fails the assertion with the push list
        // instead of timing out.
        waitFor(() -> count(received, "onUnZipSuccess") == 2 || received.contains("onMd5CheckError"));
        assertFalse(received.toString(), received.contains("onMd5CheckError"));
    }
}
