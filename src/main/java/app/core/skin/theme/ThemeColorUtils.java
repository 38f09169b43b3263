package app.core.skin.theme;

import androidx.core.content.ContextCompat;

import com.lb.library.AppHolder;

/**
 * Text and line colours that read well on a light or a dark theme.
 */
public class ThemeColorUtils {

    public static int getTextColor(boolean light) {
        return light ? 0xDE000000 : 0xFFFFFFFF;
    }

    public static int getSecondaryTextColor(boolean light) {
        return light ? 0x8A000000 : 0x99FFFFFF;
    }

    public static int getDividerColor(boolean light) {
        return light ? 0x1F000000 : 0x14FFFFFF;
    }

    /**
     * A colour resource id (0x7f... or android's 0x01...) gives that resource's colour; any other
     * value is already a colour.
     */
    public static int resolveColor(int color) {
        int packageId = color >>> 24;
        if ((packageId == 0x7f || packageId == 0x01) && ((color >>> 16) & 0xff) != 0) {
            try {
                return ContextCompat.getColor(AppHolder.getInstance().getApplication(), color);
            } catch (RuntimeException e) {
                return color;
            }
        }
        return color;
    }
}
