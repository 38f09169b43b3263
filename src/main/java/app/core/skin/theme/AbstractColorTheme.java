/*
 * Fills in part of Theme for colour-based skins. Text, pressed and progress colours follow the
 * subclass's isLightTheme, the darker accent follows getThemeColor, and the divider drawable
 * follows getDividerColor. The type, background and accent are left to subclasses; the theme
 * always reports blurred, not dark and not default.
 */
package app.core.skin.theme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

import com.lb.library.AppHolder;
import com.lb.library.DensityUtils;

/**
 * A theme whose text, line and highlight colours follow from whether it is light, and whose
 * darker accent follows from its accent colour.
 */
public abstract class AbstractColorTheme extends Theme {

    @Override
    public boolean isDefaultColor() {
        return false;
    }

    @Override
    public boolean isBlurred() {
        return true;
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public int getTextColor() {
        return ThemeColorUtils.getTextColor(isLightTheme());
    }

    @Override
    public int getSecondaryTextColor() {
        return ThemeColorUtils.getSecondaryTextColor(isLightTheme());
    }

    @Override
    public int getPressedColor() {
        // This is 10% black on light themes and 10% white on dark ones (alpha 0x1A = 26 of 255).
        return isLightTheme() ? 0x1A000000 : 0x1AFFFFFF;
    }

    /**
     * The accent mixed with 20% black.
     */
    @Override
    public int getAccentDarkColor() {
        return ColorUtils.blendARGB(getThemeColor(), Color.BLACK, 0.2f);
    }

    @Override
    public int getProgressBackgroundColor() {
        // Alpha 0x1F (about 12%) black on light themes, 0x33 (20%) white on dark ones.
        return isLightTheme() ? 0x1F000000 : 0x33FFFFFF;
    }

    @Override
    public int getNormalOnThemeColor() {
        return 0x99FFFFFF;
    }

    @Override
    public int getSelectedOnThemeColor() {
        return Color.WHITE;
    }

    @Override
    public float getButtonTextSize() {
        // 14sp is converted to pixels against the application context again on each call.
        return DensityUtils.sp2px(AppHolder.getInstance().getApplication(), 14f);
    }

    @Override
    public Drawable getDividerDrawable() {
        return new ColorDrawable(getDividerColor());
    }
}
