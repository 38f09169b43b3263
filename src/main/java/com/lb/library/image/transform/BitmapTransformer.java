package com.lb.library.image.transform;

import android.graphics.Bitmap;

import com.lb.library.image.ImageRequest;

/**
 * Turns a decoded bitmap into the one that is shown, for example scaled and shaped. getKey
 * becomes part of the request's cache key, so it must differ for transformers with different
 * output.
 */
public interface BitmapTransformer {

    Bitmap transform(Bitmap source, ImageRequest request);

    String getKey();
}
