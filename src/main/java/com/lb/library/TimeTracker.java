package com.lb.library;

import android.util.Log;

/**
 * Measures how long a piece of work takes. Each thread has its own start time.
 */
public class TimeTracker {

    private static final ThreadLocal<Long> START = new ThreadLocal<>();

    /**
     * Records the current time as this thread's start.
     */
    public static void start() {
        START.set(System.currentTimeMillis());
    }

    /**
     * Logs the milliseconds since this thread's last start() under tag; does nothing without one.
     */
    public static void end(String tag) {
        Long start = START.get();
        if (start == null) {
            return;
        }
        START.remove();
        Log.d("TimeTracker", tag + " took " + (System.currentTimeMillis() - start) + " ms");
    }
}
