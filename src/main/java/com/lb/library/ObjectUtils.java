package com.lb.library;

/**
 * Null-safe object helpers.
 */
public class ObjectUtils {

    /**
     * True when both are null, or when {@code a.equals(b)}.
     */
    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
