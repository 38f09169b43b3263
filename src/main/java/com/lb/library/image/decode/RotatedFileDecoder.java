package com.lb.library.image.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.lb.library.CancelSignal;
import com.lb.library.image.ImageRequest;

/**
 * Decodes a file like FileDecoder, then turns it upright according to its EXIF orientation
 * (photos from a camera). Files without EXIF data come out as decoded.
 */
public class RotatedFileDecoder extends BitmapDecoder {

    @Override
    public Bitmap decode(Context context, ImageRequest request, CancelSignal signal) {
        Bitmap bitmap = null;
        if (signal.isCancelled()) {
            return bitmap;
        }
        try {
            int orientation = readOrientation(request.uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(request.uri, options);
            // A quarter turn swaps the sides, so the sample size is computed on the upright size.
            if (isQuarterTurn(orientation)) {
                int width = options.outWidth;
                options.outWidth = options.outHeight;
                options.outHeight = width;
            }
            applyOptions(options, request);
            if (signal.isCancelled()) {
                return null;
            }
            bitmap = BitmapFactory.decodeFile(request.uri, options);
            if (bitmap == null || signal.isCancelled()) {
                return null;
            }
            Matrix matrix = getMatrix(orientation);
            if (matrix != null) {
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
        } catch (Exception e) {
            if (debugEnabled) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private static int readOrientation(String path) {
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    private static boolean isQuarterTurn(int orientation) {
        return orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270
                || orientation == ExifInterface.ORIENTATION_TRANSPOSE || orientation == ExifInterface.ORIENTATION_TRANSVERSE;
    }

    /**
     * Returns null for ORIENTATION_NORMAL and unknown values.
     */
    private static Matrix getMatrix(int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return null;
        }
        return matrix;
    }
}
