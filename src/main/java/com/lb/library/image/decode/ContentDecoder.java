/*
 * Decodes a bitmap from a content URI through an asset file descriptor, reading bounds first and
 * then the pixels from the same descriptor.
 */
package com.lb.library.image.decode;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lb.library.CancelSignal;
import com.lb.library.image.ImageRequest;

import java.io.IOException;

public class ContentDecoder extends BitmapDecoder {

	@Override
	public Bitmap decode(Context context, ImageRequest request, CancelSignal signal) {
		Bitmap bitmap = null;
		if (signal.isCancelled()) {
			return bitmap;
		}
		AssetFileDescriptor afd = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// If the resolver returns a null descriptor, the next line throws and the catch
			// handles it, so the result is null.
			afd = context.getContentResolver().openAssetFileDescriptor(Uri.parse(request.uri), "r");
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, options);
			applyOptions(options, request);
			if (signal.isCancelled()) {
				return null;
			}
			bitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, options);
		} catch (Exception e) {
			if (debugEnabled) {
				e.printStackTrace();
			}
		} finally {
			// The descriptor is closed whether decoding succeeded, failed or was cancelled; close
			// errors are only printed.
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
					if (debugEnabled) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}

}
