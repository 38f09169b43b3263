package com.lb.library.image.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.lb.library.image.ImageRequest;

/**
 * Fits the bitmap to the request size and removes its colour.
 */
public class GrayscaleTransformer implements BitmapTransformer {

    @Override
    public Bitmap transform(Bitmap source, ImageRequest request) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int[] size = TransformUtils.getTargetSize(source, request);
        int width = size[0];
        int height = size[1];
        // RGB_565 sources stay compact; anything else (with alpha, or unknown) uses ARGB_8888.
        Bitmap.Config config = source.getConfig() == Bitmap.Config.RGB_565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(result);
        Paint paint = TransformUtils.createShaderPaint(source, width, height);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawRect(0, 0, width, height, paint);
        return result;
    }

    @Override
    public String getKey() {
        return "GrayscaleTransformer";
    }
}
