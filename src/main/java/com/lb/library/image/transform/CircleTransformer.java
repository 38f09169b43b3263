package com.lb.library.image.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lb.library.image.ImageRequest;

/**
 * Fits the bitmap to the request size and clips it to a circle when that size is square (icons,
 * covers). Any other size keeps its full rectangle, which subclasses that load screen-size
 * pictures rely on. The result is always a new, mutable ARGB_8888 bitmap.
 */
public class CircleTransformer implements BitmapTransformer {

    @Override
    public Bitmap transform(Bitmap source, ImageRequest request) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int[] size = TransformUtils.getTargetSize(source, request);
        int width = size[0];
        int height = size[1];
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = TransformUtils.createShaderPaint(source, width, height);
        if (width == height) {
            float radius = width / 2f;
            canvas.drawCircle(radius, radius, radius, paint);
        } else {
            canvas.drawRect(0, 0, width, height, paint);
        }
        return result;
    }

    @Override
    public String getKey() {
        return "CircleTransformer";
    }
}
