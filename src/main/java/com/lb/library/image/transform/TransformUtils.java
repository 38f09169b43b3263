package com.lb.library.image.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.lb.library.image.ImageRequest;

/**
 * Shared sizing for the transformers: with request.resize and a positive width and height the
 * output has exactly that size and the source is centre-cropped into it; otherwise the output
 * keeps the source size.
 */
final class TransformUtils {

    private TransformUtils() {
    }

    static int[] getTargetSize(Bitmap source, ImageRequest request) {
        if (request.resize && request.width > 0 && request.height > 0) {
            return new int[]{request.width, request.height};
        }
        return new int[]{source.getWidth(), source.getHeight()};
    }

    /**
     * A paint that fills any shape drawn on a width x height canvas with the centre-cropped source.
     */
    static Paint createShaderPaint(Bitmap source, int width, int height) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        return paint;
    }
}
