/*
 * Converts strings to and from Base64, and encrypts or decrypts them with DES, with encryption
 * returning Base64 text. Both DES methods build the key the same way from the UTF-8 bytes of
 * encryptKey, so text encrypted with one key decrypts back only with that key. Neither DES method
 * throws: on any failure each returns its input, or an empty string if the input was null.
 */
package com.fenviro.bearguard.child.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class StringUtils {

    public static final String DES_KEY = "YOUR_DES_KEY_HERE";

    /**
     * Null or empty input gives an empty string. Base64.DEFAULT output ends with a newline and
     * wraps long output into lines, and the input bytes come from the platform default charset.
     */
    public static String stringToBase64(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        String base64Str = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
        if (base64Str == null) {
            return "";
        }
        return base64Str;
    }

    /**
     * Inverse of stringToBase64. Malformed Base64 makes Base64.decode throw
     * IllegalArgumentException, which is not caught here.
     */
    public static String base64ToString(String base64Str) {
        if (base64Str == null || base64Str.length() == 0) {
            return "";
        }
        String str = new String(Base64.decode(base64Str, Base64.DEFAULT));
        if (str == null) {
            return "";
        }
        return str;
    }

    /**
     * DESKeySpec uses the first eight bytes of the key and throws when there are fewer; that lands
     * in the catch, and str comes back unchanged. The transformation names only the algorithm, so
     * the provider's default mode and padding apply, the same as in decryptString.
     */
    public static String encryptString(String str, String encryptKey) {
        try {
            DESKeySpec keySpec = new DESKeySpec(encryptKey.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptedData = cipher.doFinal(str.getBytes("UTF-8"));
            return Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return str == null ? "" : str;
    }

    /**
     * Reverses encryptString: it Base64-decodes the text, then DES-decrypts it with a key built
     * the same way. A wrong key or damaged input usually throws in doFinal, and the Base64 text is
     * then returned as it is.
     */
    public static String decryptString(String encryptedStr, String encryptKey) {
        try {
            DESKeySpec keySpec = new DESKeySpec(encryptKey.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            byte[] encryptedData = Base64.decode(encryptedStr, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plainTextData = cipher.doFinal(encryptedData);
            return new String(plainTextData);
        } catch (Exception e) {
        }
        return encryptedStr == null ? "" : encryptedStr;
    }
}
