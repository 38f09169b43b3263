package com.lb.library;

import java.util.Locale;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    /**
     * True for null or a zero-length sequence.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Prepares a name to follow another word in a sentence: the first letter is lowercased unless
     * the second is upper case too (an acronym such as "MP3" stays as it is). Null gives "".
     */
    public static String formatName(String name) {
        if (isEmpty(name)) {
            return "";
        }
        if (name.length() > 1 && Character.isUpperCase(name.charAt(1))) {
            return name;
        }
        return name.substring(0, 1).toLowerCase(Locale.getDefault()) + name.substring(1);
    }
}
