package com.lb.library;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats play durations and dates.
 */
public class TimeUtils {

    /**
     * A duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on, e.g. 65000 gives
     * "1:05" and 3725000 gives "1:02:05". Negative values count as 0.
     */
    public static String formatDuration(long ms) {
        long totalSeconds = Math.max(ms, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * A time in epoch milliseconds formatted with a SimpleDateFormat pattern in the default locale.
     */
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
