/*
 * Rounds a picture's corners through Glide's TransformationUtils, using a radius converted once
 * from dp to pixels in the constructor. The equality check, the hash and the disk cache key all
 * depend on that pixel radius, so Glide treats two instances with the same radius as one
 * transformation and shares their cached results.
 */
package com.prisario.music.model.image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.lb.library.DensityUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of a picture; the radius is given in dp.
 */
public class RoundedCornerTransform extends BitmapTransformation {

    private static final String ID = "com.prisario.music.model.image.RoundedCornerTransform";
    /**
     * Encoded once with Glide's Key CHARSET, so every cache key update reuses the same bytes.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final int radiusPx;

    public RoundedCornerTransform(Context context, int radiusDp) {
        // A negative converted value is clamped to zero, which transform treats as no rounding.
        this.radiusPx = Math.max(0, DensityUtils.dp2px(context, radiusDp));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A zero radius hands back the input bitmap itself, with no pool bitmap taken.
        if (radiusPx <= 0) {
            return toTransform;
        }
        return TransformationUtils.roundedCorners(pool, toTransform, radiusPx);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornerTransform && ((RoundedCornerTransform) o).radiusPx == radiusPx;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radiusPx;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius follows the ID as four big-endian bytes, so 8 px and 16 px give different
        // disk cache keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radiusPx).array());
    }
}
