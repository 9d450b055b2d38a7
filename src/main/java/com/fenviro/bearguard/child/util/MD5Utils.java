package com.fenviro.bearguard.child.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Utils {

    /**
     * 32-character lower-case hex MD5 of the UTF-8 bytes, or null if MD5 is unavailable.
     */
    public static String getMd5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // UTF-8 keeps the hash independent of the platform's default charset.
            return toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getFileMD5(File file) {
        return FileUtils.getFileMd5(file);
    }

    /**
     * Two lower-case hex digits per byte, high half first, with leading zeros kept: 0x0a gives
     * "0a" and 0xff gives "ff".
     */
    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0x0f, 16));
            builder.append(Character.forDigit(b & 0x0f, 16));
        }
        return builder.toString();
    }
}
