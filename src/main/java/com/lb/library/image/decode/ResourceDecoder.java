/*
 * Decodes a drawable resource whose integer id is given as the uri string, applying no sample size
 * or config from the request.
 */
package com.lb.library.image.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.CancelSignal;
import com.lb.library.image.ImageRequest;

public class ResourceDecoder extends BitmapDecoder {

	@Override
	public Bitmap decode(Context context, ImageRequest request, CancelSignal signal) {
		Bitmap bitmap = null;
		if (signal.isCancelled()) {
			return bitmap;
		}
		try {
			// A non-numeric uri throws NumberFormatException, which is caught below, and the
			// result is null.
			int res = Integer.parseInt(request.uri);
			bitmap = BitmapFactory.decodeResource(context.getResources(), res, null);
		} catch (Exception e) {
			if(debugEnabled){
				e.printStackTrace();
			}
		}
		return bitmap;
	}

}
