package lib.base.media.util;

import android.content.Context;
import android.content.res.Resources;

import com.lb.library.ScreenUtils;

/**
 * Size of the system navigation bar, for laying panels out above it.
 */
public class NavigationBarUtils {

    private NavigationBarUtils() {
    }

    /**
     * Height in pixels of the on-screen navigation bar, 0 where the device has none.
     */
    public static int getNavigationBarHeight(Context context) {
        if (!ScreenUtils.hasNavigationBar(context)) {
            return 0;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
