package com.fenviro.bearguard.child.util;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinUtils {

    /**
     * Lower-case initial of the first pinyin reading of a Chinese character (pinyin4j), or 0 when
     * the character has no reading.
     */
    public static char getFirstLetter(char c) {
        // A character with several readings yields them all; only the first is used. A non-Chinese
        // character gives null, which the next check turns into 0.
        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
        // Readings carry a tone digit, e.g. "zhong1"; only the leading letter is taken.
        if (pinyins != null && pinyins.length > 0 && pinyins[0] != null && pinyins[0].length() > 0) {
            return Character.toLowerCase(pinyins[0].charAt(0));
        }
        return 0;
    }
}
