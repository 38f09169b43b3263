package app.core.skin.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A skin of the app: its accent (theme) colour, its background picture or colour, and the colours
 * and drawables views take from it.
 */
public abstract class Theme {

    /**
     * 1 gradient, 2 picture, 99 dark.
     */
    public abstract int getType();

    public abstract boolean isValid();

    /**
     * Loads what the theme needs (its pictures) off the main thread; false when that failed.
     */
    public abstract boolean initAsync(Context context);

    public abstract boolean isCustom();

    public abstract boolean hasPreview();

    public abstract boolean isDefaultColor();

    public abstract boolean isBlurred();

    public abstract boolean isLightTheme();

    public abstract boolean isDark();

    /**
     * The accent colour.
     */
    public abstract int getThemeColor();

    public abstract void setThemeColor(int themeColor);

    public abstract int getBackgroundColor();

    public abstract int getDividerColor();

    /**
     * A faint tint for panels and filled shapes over the background.
     */
    public abstract int getPanelColor();

    public abstract int getPreviewColor();

    public abstract int getTextColor();

    public abstract int getSecondaryTextColor();

    /**
     * The translucent colour of a pressed or highlighted item.
     */
    public abstract int getPressedColor();

    public abstract int getAccentDarkColor();

    public abstract int getProgressBackgroundColor();

    /**
     * Icon colours over a background of the accent colour itself.
     */
    public abstract int getNormalOnThemeColor();

    public abstract int getSelectedOnThemeColor();

    /**
     * The text size of dialog buttons and menu items, in pixels.
     */
    public abstract float getButtonTextSize();

    public abstract Drawable getBackgroundDrawable();

    public abstract Drawable getPreviewDrawable();

    public abstract Drawable getPopupBackground();

    public abstract Drawable getWhiteDrawable();

    public abstract Drawable getDividerDrawable();
}
