package com.elmetia.tools;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Initials of a name for matching contacts: each Chinese character gives the first letter of its
 * pinyin, any other character stays as it is, all upper case. "张三" gives "ZS", "Tom" gives "TOM".
 */
public final class PinyinUtil {

    private PinyinUtil() {
    }

    /**
     * Null for a null name.
     */
    public static String getInitials(String name) {
        if (name == null) {
            return null;
        }
        // An empty name gives "".
        StringBuilder initials = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Null for characters without a pinyin reading, such as Latin letters and digits.
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
                // A character with several readings uses only the first one.
                initials.append(Character.toUpperCase(pinyin[0].charAt(0)));
            } else {
                initials.append(Character.toUpperCase(c));
            }
        }
        return initials.toString();
    }
}
