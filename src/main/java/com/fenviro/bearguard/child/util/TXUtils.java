/*
 * String, collection and formatting helpers, most of which treat null as empty instead of
 * throwing. The has and hasValue checks underlie the isEmpty, equalsValue and equalsIgnoreCase
 * variants, which differ in how they treat null and empty strings. The first-letter helpers map a
 * string to a lowercase index letter or to '#'.
 */
package com.fenviro.bearguard.child.util;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class TXUtils {

    /**
     * Builds a new SimpleDateFormat on each call, since that class is not thread-safe; the result
     * is the current local time, for example 09:05:30.
     */
    public static String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(new Date());
    }

    public static boolean has(String str) {
        return str != null && str.length() != 0;
    }

    /**
     * Unlike has(String), whitespace-only text counts as empty: "  " gives false here but true
     * from has.
     */
    public static boolean hasValue(String str) {
        return str != null && str.trim().length() != 0;
    }

    public static boolean has(Object[] list) {
        return list != null && list.length != 0;
    }

    public static boolean has(List<?> list) {
        return list != null && list.size() != 0;
    }

    public static boolean has(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean has(Map<?, ?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isEmpty(List list) {
        return !has(list);
    }

    public static boolean isEmpty(String str) {
        return !has(str);
    }

    public static boolean isEmptyValue(String str) {
        return !hasValue(str);
    }

    /**
     * Both strings must be non-empty, so two empty strings are not equal here.
     */
    public static boolean equalsValue(String str1, String str2) {
        return has(str1) && has(str2) && str1.equals(str2);
    }

    /**
     * Any null makes the result false, even when both are null.
     */
    public static boolean equals(String str1, String str2) {
        if (str1 == null || str2 == null) {
            return false;
        }
        return str1.equals(str2);
    }

    /**
     * Two nulls count as equal; a single null does not.
     */
    public static boolean equalsFull(String str1, String str2) {
        if (str1 == null && str2 == null) {
            return true;
        }
        if (str1 == null || str2 == null) {
            return false;
        }
        return str1.equals(str2);
    }

    /**
     * Both null gives false, and exactly one null gives true; otherwise the result is true only
     * when the texts differ.
     */
    public static boolean notEquals(String str1, String str2) {
        if (str1 == null && str2 == null) {
            return false;
        }
        return !equals(str1, str2);
    }

    /**
     * Both strings must be non-empty; the comparison ignores case, so "Ab" and "aB" match.
     */
    public static boolean equalsIgnoreCase(String str1, String str2) {
        return has(str1) && has(str2) && str1.equalsIgnoreCase(str2);
    }

    /**
     * Matches an optional 0, 86 or 17951 prefix, then 13, 14, 15, 17 or 18 followed by nine more
     * digits, eleven digits after the prefix. phone must be non-null, and the pattern is compiled
     * again on every call.
     */
    public static boolean isPhoneNumber(String phone) {
        String telRegex = "^(0|86|17951)?(13[0-9]|15[0-9]|17[0-9]|18[0-9]|14[0-9])[0-9]{8}$";
        Pattern regex = Pattern.compile(telRegex);
        return regex.matcher(phone).matches();
    }

    public static int sizeof(List list) {
        return list != null ? list.size() : 0;
    }

    public static int sizeof(Object[] list) {
        return list != null ? list.length : 0;
    }

    public static String makeUUID() {
        return UUID.randomUUID().toString();
    }

    public static int length(String str) {
        return str != null ? str.length() : 0;
    }

    /**
     * Expects lowercase input: 0 gives '#', and a to z is returned as is. Anything else, including
     * digits and uppercase letters, goes to PinyinUtils.getFirstLetter, whose zero result also
     * maps to '#'.
     */
    public static char getStartLetter(char c) {
        if (c == 0) {
            return '#';
        }
        if (c >= 'a' && c <= 'z') {
            return c;
        }
        char letter = PinyinUtils.getFirstLetter(c);
        return (letter != 0) ? letter : '#';
    }

    /**
     * Lowercases the string before classifying its first char, so "Bob" gives 'b'; null or empty
     * gives '#'.
     */
    public static char getStringStartLetter(String str) {
        if (str != null && str.length() > 0) {
            return getStartLetter(str.toLowerCase().charAt(0));
        }
        return '#';
    }

    /**
     * Keeps at most len leading chars: ("abcdef", 3) gives "abc", ("ab", 3) gives "ab", a len of 0
     * or less gives "", and null stays null.
     */
    public static String subLeft(String str, int len) {
        if (str == null) {
            return str;
        }
        if (len <= 0) {
            return "";
        }
        if (str.length() > len) {
            return str.substring(0, len);
        }
        return str;
    }
}
