/*
 * Returns the lowercase hex MD5 of a string's UTF-8 bytes, or an empty string if hashing throws.
 */
package com.weltevel.baselib.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 请求签名用 MD5：32 位小写十六进制。
 */
public class MD5Util {

    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops sign extension: byte -1 becomes 255 and prints as "ff",
                // so every byte takes exactly two digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
