/*
 * Colors the custom-view notification from album art. It keeps RemoteViewNotification's build and
 * views and overrides only getBackgroundColor, so the collapsed and expanded views both get a
 * palette-derived background, or the inherited default when no swatch qualifies.
 */
package app.notification2;

import android.content.Context;
import android.graphics.Color;

import androidx.palette.graphics.Palette;

import app.music.util.ColorUtil;

import com.prisario.music.model.image.palette.PaletteBitmap;

import java.util.List;

public class ColorNotification extends RemoteViewNotification {

    public ColorNotification(Context context, boolean lightBackground) {
        super(context, lightBackground);
    }

    /**
     * Picks the non-light swatch with the largest population and caps its HSV value at 0.5. A null
     * palette, an empty list or only light swatches return defaultColor.
     */
    private int chooseDominantColor(PaletteBitmap paletteBitmap, int defaultColor) {
        Palette palette = paletteBitmap.getPalette();
        if (palette != null) {
            List<Palette.Swatch> list = palette.getSwatches();
            if (!list.isEmpty()) {
                Palette.Swatch selectedSwatch = null;
                for (Palette.Swatch swatch : list) {
                    if (ColorUtil.isLightColor(swatch.getRgb())) {
                        continue;
                    }
                    // Strict greater-than keeps the earliest swatch when populations tie.
                    if (selectedSwatch == null || swatch.getPopulation() > selectedSwatch.getPopulation()) {
                        selectedSwatch = swatch;
                    }
                }
                if (selectedSwatch != null) {
                    int color = selectedSwatch.getRgb();
                    float[] hsv = new float[3];
                    Color.colorToHSV(color, hsv);
                    // Example: a swatch with HSV value 0.8 is darkened to 0.5, hue and saturation
                    // unchanged, while one at 0.3 passes through as is.
                    if (hsv[2] > 0.5F) {
                        hsv[2] = 0.5F;
                    }
                    return Color.HSVToColor(hsv);
                }
            }
        }
        return defaultColor;
    }

    @Override
    protected int getBackgroundColor(PaletteBitmap paletteBitmap) {
        // The inherited color is computed first so it can serve as the fallback.
        return chooseDominantColor(paletteBitmap, super.getBackgroundColor(paletteBitmap));
    }

}
