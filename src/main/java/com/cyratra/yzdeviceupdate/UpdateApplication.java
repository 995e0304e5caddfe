/*
 * Sets up process-wide state at startup. It stores itself as a static singleton and creates the
 * UpdateManager early. It then reads the current process name from the kernel's proc file and
 * initialises crash reporting on a background thread, so that reports are uploaded only from the
 * main process.
 */
package com.cyratra.yzdeviceupdate;

import android.app.Application;
import android.text.TextUtils;

import com.cyratra.yzdeviceupdate.update.UpdateManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class UpdateApplication extends Application {

    private static final String APP_ID = "YOUR_BUGLY_APP_ID";

    private static UpdateApplication instance = null;

    private String processName = "";

    private String packageName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that static getInstance callers, such as CheckUpdateManager,
        // get a non-null application.
        instance = this;
        UpdateManager.getInstance();
        processName = getProcessName(android.os.Process.myPid());
        packageName = getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
                // 只在主进程上报
                strategy.setUploadProcess(processName == null || processName.equals(packageName));
                CrashReport.initCrashReport(getApplicationContext(), APP_ID, true, strategy);
            }
        }).start();
    }

    public static UpdateApplication getInstance() {
        return instance;
    }

    /**
     * Reads /proc/<pid>/cmdline. trim strips trailing NUL and space characters, so the main
     * process yields its package name. Returns null on any error or when the file is empty,
     * because readLine then gives null.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        String processName = "";
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return processName;
    }
}
