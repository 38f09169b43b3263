/*
 * Adds or removes system UI visibility bits on a view, or on an activity's decor view, by reading
 * the current flags and writing them back, so other bits survive.
 */
package app.video.util;

import android.app.Activity;
import android.view.View;

public class SystemUiUtils {
    public static void addUiFlags(Activity activity, int flags) {
        addUiFlagsToView(activity.getWindow().getDecorView(), flags);
    }

    public static void addUiFlagsToView(View view, int flags) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() | flags);
    }

    public static void clearUiFlags(Activity activity, int flags) {
        clearUiFlagsFromView(activity.getWindow().getDecorView(), flags);
    }

    public static void clearUiFlagsFromView(View view, int flags) {
        // flags ^ -1 equals ~flags, so only the given bits are cleared.
        view.setSystemUiVisibility((flags ^ -1) & view.getSystemUiVisibility());
    }

    public static void setFullscreen(Activity activity, boolean full) {
        if (full) {
            // 512 is SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.
            addUiFlags(activity, 512);
        } else {
            clearUiFlags(activity, 512);
        }
    }
}
