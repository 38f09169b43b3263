package com.prisario.music.model.image.palette;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.palette.graphics.Palette;

/**
 * A loaded album picture with the colour palette taken from it. The empty one (no bitmap, no
 * palette) stands for "no artwork", so views fall back to their default pictures and colours.
 */
public class PaletteBitmap {

    /**
     * Colour given when there is no palette or the palette found no dominant colour.
     */
    public static final int DEFAULT_COLOR = 0xFF444444;

    private final Bitmap bitmap;
    private final Palette palette;

    public PaletteBitmap(Bitmap bitmap, Palette palette) {
        this.bitmap = bitmap;
        this.palette = palette;
    }

    /**
     * The "no artwork" value.
     */
    public static PaletteBitmap empty() {
        return new PaletteBitmap(null, null);
    }

    /**
     * Takes the palette from the bitmap (a null bitmap gives the empty value).
     */
    public static PaletteBitmap from(Bitmap bitmap) {
        if (bitmap == null) {
            return empty();
        }
        return new PaletteBitmap(bitmap, Palette.from(bitmap).generate());
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Null for the empty value.
     */
    public Palette getPalette() {
        return palette;
    }

    /**
     * True when there is a bitmap that has not been recycled.
     */
    public boolean hasBitmap() {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * The picture's dominant colour, made opaque; DEFAULT_COLOR without a palette.
     */
    public int getColor() {
        if (palette == null) {
            return DEFAULT_COLOR;
        }
        int color = palette.getDominantColor(DEFAULT_COLOR);
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }
}
