package com.lb.library;

import android.util.Log;

/**
 * Logging switch and error log of the app. Debug-only output is guarded by {@link #DEBUG}.
 */
public class Logger {

    /**
     * Turns on the debug output that callers guard with {@code if (Logger.DEBUG)}.
     */
    public static boolean DEBUG = false;

    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
