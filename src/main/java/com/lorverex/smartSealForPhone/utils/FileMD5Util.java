/*
 * Hashes a regular file with MD5 by streaming it through an 8 KB buffer, then renders the 16-byte
 * digest as hex. It returns null for a null path, a non-file, a read error or a missing algorithm.
 */
package com.lorverex.smartSealForPhone.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件MD5,输出32位小写十六进制,出错返回null
 */
public class FileMD5Util {

    public static String getFileMD5(File file) {
        // Directories and nonexistent paths are turned away here, before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads, so
                // 0x0a becomes "0a" and each byte gives two characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing in finally releases the stream on success and on error alike.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
