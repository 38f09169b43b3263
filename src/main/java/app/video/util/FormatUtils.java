/*
 * Turns byte counts and millisecond durations into short display strings through two independent,
 * stateless methods.
 */
package app.video.util;

import java.text.DecimalFormat;

public class FormatUtils {

    /**
     * Picks the largest unit whose integer quotient is at least 1, then divides as a float and
     * keeps two decimals. For example, 1536 gives "1.50KB" and 1023 gives "1023B". Negative sizes
     * fall through to the bytes branch. DecimalFormat follows the default locale, so the decimal
     * separator can be a comma.
     */
    public static String formatSize(long size) {
        String str = "";
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (size / 1073741824 >= 1) {
            StringBuilder sb = new StringBuilder();
            // 1.07374182E9f is 2^30 as a float, matching the integer threshold above.
            sb.append(decimalFormat.format(((float) size) / 1.07374182E9f));
            sb.append(str);
            sb.append("GB");
            return sb.toString();
        } else if (size / 1048576 >= 1) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(decimalFormat.format(((float) size) / 1048576.0f));
            sb2.append(str);
            sb2.append("MB");
            return sb2.toString();
        } else if (size / 1024 >= 1) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(decimalFormat.format(((float) size) / 1024.0f));
            sb3.append(str);
            sb3.append("KB");
            return sb3.toString();
        } else {
            StringBuilder sb4 = new StringBuilder();
            sb4.append(size);
            sb4.append("B");
            return sb4.toString();
        }
    }

    /**
     * 0 gives "00:00". Any value below 1000, including negatives, gives "00:01". Otherwise whole
     * seconds are kept and the hour part appears only when non-zero. For example, 3725000 gives
     * 3725 s, 1 hour, remainder 125, 2 min and 5 s, so "01:02:05". Hours of 10 or more are not
     * padded.
     */
    public static String formatDuration(int millis) {
        if (millis == 0) {
            return "00:00";
        } else if (((long) millis) < 1000) {
            return "00:01";
        } else {
            int totalSeconds = millis / 1000;
            int totalMinutes = totalSeconds / 60;
            int hours = totalMinutes / 60;
            int remainder = totalSeconds - (hours * 3600);
            int minutes = remainder / 60;
            int seconds = remainder % 60;
            String str = "";
            if (hours != 0) {
                StringBuilder sb = new StringBuilder();
                if (hours < 10) {
                    str = "0";
                }
                sb.append(str);
                sb.append(hours);
                sb.append(":");
                str = sb.toString();
            }
            String str2 = "00";
            String minuteText = str2;
            if (minutes != 0) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(minutes < 10 ? "0" : "");
                sb2.append(minutes);
                sb2.append("");
                minuteText = sb2.toString();
            }
            String secondText = str2;
            if (seconds != 0) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append(seconds < 10 ? "0" : "");
                sb3.append(seconds);
                secondText = sb3.toString();
            }
            StringBuilder sb4 = new StringBuilder();
            sb4.append(str);
            sb4.append(minuteText);
            sb4.append(":");
            sb4.append(secondText);
            return sb4.toString();
        }
    }
}
