/*
 * Base class for all decoders. Subclasses implement decode and call applyOptions after a
 * bounds-only pass, which picks a power-of-two sample size from the image's and the request's
 * dimensions.
 */
package com.lb.library.image.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lb.library.CancelSignal;
import com.lb.library.Logger;
import com.lb.library.image.ImageRequest;

public abstract class BitmapDecoder {

	public static boolean debugEnabled = true;

	public abstract Bitmap decode(final Context context, final ImageRequest params, final CancelSignal signal);

	/**
	 * A width or height of -1 means no downsampling. Width and height are swapped when
	 * getTotalSize is not a multiple of 180. Example: a 1000x800 image for a 128x128 target gives
	 * scales 7.81 and 6.25. scaleType 0 takes the min, 6, rounded down to 4. Type 1 averages to
	 * 7.03, rounds to 7, then becomes 4. Other types take the max of the rounded 8 and 6, giving
	 * 8.
	 */
	public int computeSampleSize(final BitmapFactory.Options options, ImageRequest request) {
		if (request.width == -1 || request.height == -1) {
			return 1;
		}
		float width;
		float height;
		if (request.getTotalSize() % 180 == 0) {
			width = options.outWidth;
			height = options.outHeight;
		} else {
			width = options.outHeight;
			height = options.outWidth;
		}
		int inSampleSize = 1;
		int targetWidth = request.width;
		int targetHeight = request.height;
		final float scaleX = width / targetWidth;
		final float scaleY = height / targetHeight;
		final int scaleType = request.scaleType;
		if (scaleType == 0) {
			final float scale = Math.min(scaleX, scaleY);
			inSampleSize = (int) scale;
		} else if (scaleType == 1) {
			final float sampleSize = ((scaleX + scaleY) / 2);
			inSampleSize = Math.round(sampleSize);
		} else {
			final int widthSize = Math.round(scaleX);
			final int heightSize = Math.round(scaleY);
			inSampleSize = Math.max(widthSize, heightSize);
		}
		// highestOneBit rounds down to a power of two. The max with 1 covers scales below 1, such
		// as when the image is smaller than the target, where the cast gives 0.
		inSampleSize = Math.max(1,Integer.highestOneBit(inSampleSize));
		if (Logger.DEBUG) {
			Log.e("BitmapDisplayer", "computeSampleSize inSampleSize:" + inSampleSize);
		}
		return inSampleSize;
	}

	/**
	 * Must follow a decode with inJustDecodeBounds true, because computeSampleSize reads outWidth
	 * and outHeight. It then switches the options over to a real pixel decode.
	 */
	protected void applyOptions(final BitmapFactory.Options options, ImageRequest request) {
		options.inSampleSize = computeSampleSize(options, request);
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inDither = false;
		options.inPreferredConfig = request.config;
		options.inMutable = false;
	}

}
