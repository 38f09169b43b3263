/*
 * Glide bitmap transformation that blurs by a fixed radius. On API 18 and later it tries
 * RenderScript first, and it falls back to the software FastBlur when RenderScript throws or is
 * unavailable.
 */
package com.prisario.music.model.image;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.lb.library.AppHolder;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {
    /**
     * Shared radius-40 instance used by ImageLoader for music covers.
     */
    public static final BlurTransformation DEFAULT_BLUR = new BlurTransformation(40);
    private int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key includes the radius, so radius 40 and radius 10 cache separately.
        messageDigest.update(getKey().getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int i, int i2) {
        // A radius of zero or less returns the input untouched.
        if (this.radius <= 0) {
            return bitmap;
        }
        Bitmap.Config config = bitmap.getConfig();
        // getConfig can return null; ARGB_8888 is then passed to the software blur.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        boolean success = false;
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                RenderScriptBlur.blur(AppHolder.getInstance().getApplication(), bitmap, this.radius);
                success = true;
            } catch (RSRuntimeException e) {
                // fall back to the software blur below
            }
        }
        // On success the input bitmap object itself is returned.
        if (success) {
            return bitmap;
        }
        return FastBlur.blur(bitmap, this.radius, true, config);
    }

    public String getKey() {
        return "BlurTransformation.com.prisario.music.model.image" + this.radius;
    }
}
