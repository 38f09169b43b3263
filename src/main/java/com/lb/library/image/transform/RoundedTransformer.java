package com.lb.library.image.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lb.library.image.ImageRequest;

/**
 * Fits the bitmap to the request size and rounds its corners, with a radius of 8% of the shorter
 * side (about 10 px for the default 128 x 128).
 */
public class RoundedTransformer implements BitmapTransformer {

    private static final float RADIUS_RATIO = 0.08f;

    @Override
    public Bitmap transform(Bitmap source, ImageRequest request) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int[] size = TransformUtils.getTargetSize(source, request);
        int width = size[0];
        int height = size[1];
        // ARGB_8888 keeps the cut corners transparent.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = TransformUtils.createShaderPaint(source, width, height);
        float radius = Math.min(width, height) * RADIUS_RATIO;
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return result;
    }

    @Override
    public String getKey() {
        return "RoundedTransformer";
    }
}
