/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters, or null for null
 * input or a missing algorithm.
 */
package com.lorverex.smartSealForPhone.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串MD5,输出32位小写十六进制
 */
public class MD5Util {

    public static String MD5(String str) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns byte -1 into 255, which prints as "ff", instead of a
                // sign-extended value.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
