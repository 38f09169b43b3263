package com.prisario.music.model.image.palette;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Glide transformation that leaves the picture as it is and takes its colour palette, which
 * {@link #getPalette(Bitmap)} then gives for the loaded bitmap (while that bitmap lives).
 */
public class PaletteTransformation extends BitmapTransformation {

    public static final PaletteTransformation INSTANCE = new PaletteTransformation();
    private static final String ID = "com.prisario.music.model.image.palette.PaletteTransformation";
    private static final Map<Bitmap, Palette> PALETTES = new WeakHashMap<>();

    private PaletteTransformation() {
    }

    /**
     * The palette of a bitmap this transformation produced, or null.
     */
    public static Palette getPalette(Bitmap bitmap) {
        synchronized (PALETTES) {
            return PALETTES.get(bitmap);
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Palette palette = Palette.from(toTransform).generate();
        synchronized (PALETTES) {
            PALETTES.put(toTransform, palette);
        }
        return toTransform;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PaletteTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
