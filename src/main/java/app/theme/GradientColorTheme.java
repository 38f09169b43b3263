/*
 * Draws theme backgrounds as two-color diagonal gradients instead of a loaded picture, on top of
 * PictureColorTheme. setId records the id and then picks one of ten preset color pairs for ids 0
 * to 9. getPreviewDrawable and getBlurDrawable both draw topColor to bottomColor from top-right to
 * bottom-left and wrap the result in a ThemedDrawable with an overlay color. copy and copyWithType
 * reuse the superclass copying and then carry both colors over. Equality compares only the two
 * colors.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.core.skin.theme.ThemedDrawable;
import app.core.skin.theme.Theme;

public class GradientColorTheme extends PictureColorTheme {
    private int topColor;
    private int bottomColor;

    @Override
    public int getType() {
        // Type 1 is the code that PictureColorTheme.copyWithType turns back into a
        // GradientColorTheme, so copy() keeps this class.
        return 1;
    }

    @Override
    public boolean initAsync(Context context) {
        // There are no bitmaps to load, so async init reports success without doing any work.
        return true;
    }

    @Override
    public boolean isCustom() {
        // Follows isLightTheme, which this class overrides to return false.
        return isLightTheme();
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    //预览图
    @Override
    public Drawable getPreviewDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TR_BL, new int[]{topColor, bottomColor});
        ThemedDrawable themedDrawable = new ThemedDrawable(gradientDrawable);
        // The preview overlay is one fixed value whatever the colors are, unlike getBlurDrawable,
        // which switches on isDefaultColor.
        themedDrawable.setOverlayColor(436207616);
        return themedDrawable;
    }

    @Override
    public PictureColorTheme copyWithType(int type, boolean copyBitmap) {
        PictureColorTheme theme = super.copyWithType(type, copyBitmap);
        // super.copyWithType builds the instance from the type code. The colors are copied only
        // when that instance is a GradientColorTheme, as it is for type 1.
        if (theme instanceof GradientColorTheme) {
            GradientColorTheme colorTheme = (GradientColorTheme) theme;
            colorTheme.topColor = this.topColor;
            colorTheme.bottomColor = this.bottomColor;
        }
        return theme;
    }

    @Override
    public PictureColorTheme copy(boolean copyBitmap) {
        // The cast holds because super.copy passes getType(), which is 1 here, to copyWithType,
        // and that builds a GradientColorTheme for type 1.
        GradientColorTheme colorTheme = (GradientColorTheme) super.copy(copyBitmap);
        colorTheme.topColor = this.topColor;
        colorTheme.bottomColor = this.bottomColor;
        return colorTheme;
    }

    @Override
    public Drawable getBlurDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TR_BL, new int[]{topColor, bottomColor});
        ThemedDrawable themedDrawable = new ThemedDrawable(gradientDrawable);
        // The default gray pair gets a faint light tint and every other pair a darker one.
        themedDrawable.setOverlayColor(isDefaultColor() ? 0x08FFFFFF : 0x1A000000);
        return themedDrawable;
    }

    @Override
    public void setId(int i) {
        // The id is stored first so that getId matches the chosen colors.
        super.setId(i);
        // Ids outside 0 to 9 match no case and keep the previous colors. A fresh instance has 0
        // for both, because int fields start at 0.
        switch (i) {
            case 0:
                // Both ends are the same gray, so the gradient is solid. isDefaultColor recognises
                // this case by its top color alone.
                bottomColor = topColor = 0xFF222222;
                break;
            case 1:
                topColor = 0xFF540000;
                bottomColor = 0xFFA21E1E;
                break;
            case 2:
                topColor = 0xFF0C7272;
                bottomColor = 0xFF77A949;
                break;
            case 3:
                topColor = 0xFFD15135;
                bottomColor = 0xFFE09F44;
                break;
            case 4:
                topColor = 0xFF023761;
                bottomColor = 0xFF3689BE;
                break;
            case 5:
                topColor = 0xFF15965E;
                bottomColor = 0xFF0C63B1;
                break;
            case 6:
                topColor = 0xFF192567;
                bottomColor = 0xFF9F3873;
                break;
            case 7:
                topColor = 0xFFB71C98;
                bottomColor = 0xFFE57E39;
                break;
            case 8:
                topColor = 0xFF19245F;
                bottomColor = 0xFFEE5E57;
                break;
            case 9:
                topColor = 0xFFD52D66;
                bottomColor = 0xFFF39954;
                break;
        }
    }

    public int getBottomColor() {
        return bottomColor;
    }

    public int getTopColor() {
        return topColor;
    }

    @Override
    public boolean hasPreview() {
        return true;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof GradientColorTheme)) {
            return false;
        } else {
            GradientColorTheme colorTheme = (GradientColorTheme) obj;
            // Id, picture path and theme color are ignored here. Two instances with the same pair
            // are equal.
            return topColor == colorTheme.topColor && bottomColor == colorTheme.bottomColor;
        }
    }

    @Override
    public boolean isDefaultColor() {
        // Among the presets, only id 0 has this top color. So this is true exactly for id 0, or
        // for a copy of it.
        return topColor == 0xFF222222;
    }

    @Override
    public String toString() {
        // The superclass string follows this class's own fields, so the output shows both.
        return "GradientColorTheme{" +
                "topColor=" + topColor +
                ", bottomColor=" + bottomColor +
                '}' + super.toString();
    }
}
