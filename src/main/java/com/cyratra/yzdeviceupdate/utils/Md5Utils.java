/*
 * Computes a file's MD5 by streaming the file through MessageDigest in 8 KB chunks and printing
 * the digest as a positive hexadecimal number.
 */
package com.cyratra.yzdeviceupdate.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class Md5Utils {

    /**
     * 计算文件的MD5，返回十六进制字符串（不保留高位的0）
     */
    public static String getFileMD5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8 * 1024];
        try (InputStream in = new FileInputStream(file)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        }
        // A digest whose first byte is 0x0a prints as 31 characters starting with "a".
        return new BigInteger(1, digest.digest()).toString(16);
    }
}
