package com.lb.library;

/**
 * Bit-flag helpers for int flag sets.
 */
public class FlagUtils {

    /**
     * True when every bit of flag is set in flags.
     */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    /**
     * flags with every given flag set.
     */
    public static int addFlags(int flags, int... add) {
        if (add != null) {
            for (int flag : add) {
                flags |= flag;
            }
        }
        return flags;
    }

    /**
     * flags with the bits of flag cleared.
     */
    public static int removeFlag(int flags, int flag) {
        return flags & ~flag;
    }
}
