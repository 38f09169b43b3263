/*
 * Decodes a bitmap from an app asset in two passes over one stream. A bounds-only pass computes
 * the sample size, then a second pass does the real decode.
 */
package com.lb.library.image.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.CancelSignal;
import com.lb.library.CloseUtils;
import com.lb.library.Logger;
import com.lb.library.image.ImageRequest;

import java.io.InputStream;

public class AssetDecoder extends BitmapDecoder {

	@Override
	public Bitmap decode(Context context, ImageRequest request, CancelSignal signal) {
		Bitmap bitmap = null;
		if (signal.isCancelled()) {
			return bitmap;
		}
		InputStream is = null;
		try {
			is = context.getAssets().open(request.uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			applyOptions(options, request);
			if (signal.isCancelled()) {
				return null;
			}
			// Rewinds the stream so the second pass starts reading from the image's first byte.
			if (is.markSupported()) {
				is.reset();
			}
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} catch (Exception e) {
			// Any failure leaves bitmap null, and the stream is closed in every case.
			Logger.error("IOUtil", e);
		} finally {
			CloseUtils.close(is);
		}
		return bitmap;
	}

}
