package com.lb.library;

/**
 * Null-safe array helpers.
 */
public class ArrayUtils {

    /**
     * The array's length, or 0 for null.
     */
    public static <T> int getLength(T[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * The int array's length, or 0 for null.
     */
    public static int getLength(int[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * Index of the first element equal to value, or -1 when absent or the array is null.
     */
    public static int indexOf(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }
}
