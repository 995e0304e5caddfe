/*
 * Static file helpers used by the update flow. They delete a file or a directory tree, copy one
 * file to another and notify a listener when the copy is done, and read a text file into one
 * string.
 */
package com.cyratra.yzdeviceupdate.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * @description: file utils
 */
public class FileUtils {
    /**
     * 删除文件
     */
    public static boolean deleteFile(File path) {
        if (path == null || !path.exists()) {
            return false;
        }
        // Recurses into subdirectories first so that each directory is empty before its own
        // delete; the results for nested entries are ignored.
        if (path.isDirectory()) {
            File[] listFile = path.listFiles();
            for (File file : listFile) {

                if (file.isDirectory()) {
                    deleteFile(file);
                } else {
                    file.delete();
                }
            }

        } else {
            return path.delete();
        }
        return path.delete();
    }

    /**
     * FileOutputStream truncates or creates newFile; an IOException from read or write closes the
     * streams and propagates, and the listener is not called.
     */
    public static void copyFile(File oldFile, File newFile, onCopyListener listener) throws IOException {

        try (FileInputStream fin = new FileInputStream(oldFile);
             BufferedInputStream bin = new BufferedInputStream(fin);
             FileOutputStream out = new FileOutputStream(newFile);
             BufferedOutputStream bout = new BufferedOutputStream(out)) {
            // The copy moves data in 5 KB chunks.
            byte[] by = new byte[5 * 1024];
            int len;
            while ((len = bin.read(by)) != -1) {
                bout.write(by, 0, len);
            }
            bout.flush();
        }
        // Runs only after all four streams are closed, so newFile is complete when the callback
        // sees it.
        if (listener != null) {
            listener.onCopyFinish(oldFile, newFile);
        }

    }

    public static String getFileContent(File file) {
        // Returns null both for a missing file and for any read error.
        if (file == null || !file.exists())return null;
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {


            StringBuffer text = new StringBuffer();

            String currentMsg;
            while ((currentMsg = bufferedReader.readLine()) != null) {
                // readLine strips line terminators, so the lines are joined with nothing between
                // them: "a\nb" yields "ab".
                text.append(currentMsg);
            }
            return text.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface onCopyListener {
        void onCopyFinish(File oldFile, File newFile);

    }
}
