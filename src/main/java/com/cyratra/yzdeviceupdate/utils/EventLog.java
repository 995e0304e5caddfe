/*
 * Appends timestamped lines to event.log in the application's files directory through one
 * process-wide instance. Each d call opens the file in append mode, writes one line of time, tag
 * and message, and closes it. A failed write is logged to Logcat and is not thrown.
 */
package com.cyratra.yzdeviceupdate.utils;

import android.util.Log;

import com.cyratra.yzdeviceupdate.UpdateApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 事件记录，追加写入应用files目录下的event.log
 */
public class EventLog {

    private static final String TAG = EventLog.class.getName();

    private static final String FILE_NAME = "event.log";

    private static final EventLog instance = new EventLog();

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private EventLog() {
    }

    public static EventLog getDefault() {
        return instance;
    }

    /**
     * Synchronized so that the non-thread-safe SimpleDateFormat and the file serve one caller at a
     * time and lines stay whole; UpdateApplication's instance must already exist.
     */
    public synchronized void d(String tag, String msg) {
        File file = new File(UpdateApplication.getInstance().getFilesDir(), FILE_NAME);
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(format.format(new Date()) + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.d(TAG, "写入事件记录失败：" + e.toString());
        }
    }
}
