/*
 * Runs the app under Robolectric as a command and reports what it did. The host application
 * supplies the device properties and the bound client. The client's received list serves as the
 * quiet signal after each press and is also printed as the pushes. One deadline covers all
 * presses. After the presses, the output has sections for the log, the pushes, the text in every
 * window and the files in the unzip folder.
 */
package com.cyratra.yzdeviceupdate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;

/**
 * The start command, no test: starts the app under Robolectric with the device properties given as
 * -Dpersist.*, presses the buttons named in -Dpress (checkUpdate, startUpdate), runs the main looper
 * while the calls finish (at most -Dseconds), then prints the app's log, the pushes and the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class UpdateLauncher {

    @Test
    public void run() throws Exception {
        // Defaults to 60 s. The deadline is shared, so a slow first press leaves less time for
        // later ones.
        long deadline = System.currentTimeMillis() + Long.getLong("seconds", 60) * 1000;
        for (String handler : System.getProperty("press", "checkUpdate").split(",")) {
            System.out.println("== 按下 " + handler);
            // After trimming, any name other than startUpdate presses the check button.
            UpdateServerTestCase.press("startUpdate".equals(handler.trim()) ? R.string.start_update : R.string.check_update);
            runUntilQuiet(deadline);
        }
        System.out.println("== 日志");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Log lines whose tag starts with CrashReport are skipped.
            if (!item.tag.startsWith("CrashReport")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        System.out.println("== 推送");
        HostApplication.client.getReceived().forEach(System.out::println);
        System.out.println("== 屏幕");
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Every window the app added, overlays included, is walked.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            printTexts(window);
        }
        System.out.println("== 解压目录");
        printFiles(new File(Environment.getExternalStorageDirectory(), "unzipPackage"));
    }

    /** Runs the main looper, its clock ten times faster than real time, until nothing is pushed for 2 s. */
    private static void runUntilQuiet(long deadline) throws InterruptedException {
        // -1 never matches a size, so the first pass always restarts the quiet period from the
        // current push count.
        int pushes = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 2000 && System.currentTimeMillis() < deadline) {
            // Each pass advances the looper clock 500 ms but sleeps only 50 ms of real time, which
            // lets background threads run between passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            if (HostApplication.client.getReceived().size() != pushes) {
                pushes = HostApplication.client.getReceived().size();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView) {
            // Button extends TextView, so button labels print too; views without an id print with
            // an empty name.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(id + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void printFiles(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file or a missing path; an empty directory returns an
        // empty array and prints nothing.
        if (children == null) {
            System.out.println(file + (file.exists() ? " (" + file.length() + " bytes)" : " (无)"));
            return;
        }
        for (File child : children) {
            printFiles(child);
        }
    }
}
