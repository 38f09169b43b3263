/*
 * Rate-limits clicks through one static timestamp shared by every caller.
 */
package app.video.util;

public class ClickGuard {
    private static long lastClickTime;

    public static boolean isClickAllowed() {
        long currentTimeMillis = System.currentTimeMillis();
        if (lastClickTime == 0) {
            lastClickTime = currentTimeMillis;
            return true;
        }
        long elapsed = currentTimeMillis - lastClickTime;
        if (elapsed >= 1000) {
            lastClickTime = currentTimeMillis;
            return true;
        }
        // Rejected clicks also move the timestamp. For example, taps at 0, 600 and 1200 ms: only
        // the first passes, because each gap is 600 ms.
        lastClickTime = currentTimeMillis;
        return false;
    }
}
