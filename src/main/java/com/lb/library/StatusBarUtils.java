package com.lb.library;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/**
 * Status bar helpers for screens that draw under a transparent status bar.
 */
public class StatusBarUtils {

    /**
     * Sizes the screen's status bar space view to the status bar's height.
     */
    public static void applyStatusBarHeight(View statusBarSpace) {
        if (statusBarSpace == null) {
            return;
        }
        ViewGroup.LayoutParams params = statusBarSpace.getLayoutParams();
        int height = ScreenUtils.getStatusBarHeight(statusBarSpace.getContext());
        if (params == null) {
            statusBarSpace.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            params.height = height;
            statusBarSpace.setLayoutParams(params);
        }
    }

    /**
     * Dark status bar icons over a light screen when light, else light icons (API 23 and up).
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
