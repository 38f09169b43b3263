package com.lb.library;

/**
 * Parses numbers from text, falling back to a default value instead of throwing.
 */
public class ValueUtils {

    /**
     * Parses a base-10 int; null, blank or unparsable text gives defaultValue.
     */
    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Parses an int in the given radix; null, blank or unparsable text gives defaultValue. Unsigned
     * values up to 32 bits are accepted too, so an ARGB colour such as "ff2196f3" in base 16 gives
     * the same int as 0xff2196f3.
     */
    public static int parseInt(String value, int radix, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String text = value.trim();
        try {
            return Integer.parseInt(text, radix);
        } catch (NumberFormatException e) {
            try {
                return Integer.parseUnsignedInt(text, radix);
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    /**
     * Parses a float; null, blank or unparsable text gives defaultValue.
     */
    public static float parseFloat(String value, float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
