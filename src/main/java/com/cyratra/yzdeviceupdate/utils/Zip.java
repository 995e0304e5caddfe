/*
 * Extracts every entry of a zip file below a target folder and reports through a listener, calling
 * exactly one of its two methods per call. Any exception, from opening the archive to writing a
 * file, stops extraction and goes to onUnZipFailure; files already written stay in place. On
 * success the listener gets the folder's absolute path.
 */
package com.cyratra.yzdeviceupdate.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具类
 */
public class Zip {

    public interface onUnZipListener {
        void onUnZipSuccess(String unZipPath);

        void onUnZipFailure(Exception e);
    }

    /**
     * 解压zip到指定目录
     */
    public static void unZip(File zip, File folder, onUnZipListener listener) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            // The trailing separator keeps a sibling such as "folder2" from passing the prefix
            // test meant for "folder".
            String base = folder.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(folder, entry.getName());
                // An entry name such as "../x" resolves outside the folder and aborts the whole
                // extraction.
                if (!file.getCanonicalPath().startsWith(base)) {
                    throw new IOException("无效的解压路径：" + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A file's directories need not appear as entries of their own, so they are
                // created here.
                file.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8 * 1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        } catch (Exception e) {
            listener.onUnZipFailure(e);
            return;
        }
        listener.onUnZipSuccess(folder.getAbsolutePath());
    }
}
