/*
 * App-wide click limiter: every call refreshes one static timestamp, so a click passes only when
 * it comes 1000 ms or more after the previous call.
 */
package app.music.util;

public class ClickThrottle {

	private static long lastClickTime;

	/**
	 * 每次调用判断一次
	 */
	public static boolean allowClick() {
		long now = System.currentTimeMillis();
		long last = lastClickTime;
		if (last == 0) {
			lastClickTime = now;
			return true;
		}
		if (now - last < 1000) {
			lastClickTime = now;
			return false;
		}
		lastClickTime = now;
		return true;
	}
}
