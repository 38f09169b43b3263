/*
 * Replaces a color's alpha with a clamped fraction, and tests for light colors.
 */
package app.music.util;

import android.graphics.Color;

/**
 * 颜色工具类：
 * 1、动态设置颜色透明度；
 * 2、判断是否是浅色或深色
 */
public class ColorUtil {

	public static int withAlpha(int color, float f) {
		if (f < 0) {
			f = 0;
		}
		else if (f > 1) {
			f = 1;
		}
		// 0.3 gives 76, because 76.5 is truncated.
		int alpha = (int) (f * 255);
		return color & 0xFFFFFF | (alpha << 24);
	}

	public static boolean isLightColor(int color) {
		return Color.red(color) >= 0xCC && Color.green(color) >= 0xCC && Color.blue(color) >= 0xCC;
	}
}
