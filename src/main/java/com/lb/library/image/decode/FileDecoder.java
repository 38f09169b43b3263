/*
 * Decodes a bitmap from a file path with a bounds pass followed by a sampled decode. When memory
 * caching is on, it also records the file's size on the request.
 */
package com.lb.library.image.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.CancelSignal;
import com.lb.library.FileUtils;
import com.lb.library.image.ImageRequest;

public class FileDecoder extends BitmapDecoder {

	@Override
	public Bitmap decode(final Context context, final ImageRequest params, final CancelSignal signal) {
		Bitmap bitmap = null;
		if (signal.isCancelled()) {
			return bitmap;
		}
		if (params.memoryCache) {
			// fileSize feeds ImageRequest.getTotalSize, which computeSampleSize uses inside
			// applyOptions below, so it must be set before that call.
			params.fileSize = FileUtils.getFileSize(params.uri);
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(params.uri, options);
			applyOptions(options, params);
			options.inJustDecodeBounds = false;

			if (signal.isCancelled()) {
				return bitmap;
			}
			bitmap = BitmapFactory.decodeFile(params.uri, options);
		} catch (Exception e) {
			if (debugEnabled) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
