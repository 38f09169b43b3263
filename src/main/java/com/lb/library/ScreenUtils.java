package com.lb.library;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

/**
 * Screen size, orientation and system bar sizes.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The shorter side of the screen in pixels.
     */
    public static int getMinScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenWidthPercent(Context context, float percent) {
        return (int) (getScreenWidth(context) * percent);
    }

    /**
     * The width share of the screen as the given configuration describes it, for use while the
     * configuration changes and the display metrics may still be the old ones.
     */
    public static int getScreenWidthPercentForConfig(Context context, Configuration configuration, float percent) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (configuration.screenWidthDp * density * percent);
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : DensityUtils.dp2px(context, 24f);
    }

    /**
     * True where the system draws on-screen navigation keys.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }
}
