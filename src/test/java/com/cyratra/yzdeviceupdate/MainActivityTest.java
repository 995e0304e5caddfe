/*
 * Starts the real UpdateApplication and MainActivity against a MockWebServer, without the test
 * host, and clicks both buttons. The check click must send a request for the info file. The start
 * click, with no saved config, must set the persist.yz.update flag back to false.
 */
package com.cyratra.yzdeviceupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.SystemProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

/** The real application and launcher activity start, and both buttons reach their handlers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndButtonsReachHandlers() throws Exception {
        // With no @Config application, Robolectric uses the application class from the manifest.
        assertSame(UpdateApplication.class, RuntimeEnvironment.getApplication().getClass());
        try (MockWebServer server = new MockWebServer()) {
            SystemProperties.set("persist.yz.update.server", server.url("/update/").toString());
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_desc).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_download_progress).getVisibility());
            // The buttons are found by position, as the third and fourth children of the layout
            // root, so reordering the layout breaks this.
            Button check = (Button) root.getChildAt(2);
            Button start = (Button) root.getChildAt(3);

            check.performClick();
            // takeRequest waits up to 10 s for the asynchronous request; the server base ends in
            // "/", so the path keeps a doubled slash.
            assertEquals("/update//null_null_update.info",
                    server.takeRequest(10, TimeUnit.SECONDS).getPath());

            // no saved config: the update stops as a download failure
            SystemProperties.set("persist.yz.update", "true");
            start.performClick();
            assertEquals("false", SystemProperties.get("persist.yz.update"));
        }
    }
}
