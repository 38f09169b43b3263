/*
 * Turns an app icon into a bitmap. A uri starting with "/" is read as a package archive path, and
 * the icon is loaded from that archive. Any other uri is treated as an installed package name.
 * Drawables that are not bitmaps are drawn onto a new bitmap at their intrinsic size.
 */
package com.lb.library.image.decode;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lb.library.CancelSignal;
import com.lb.library.image.ImageRequest;

public class AppIconDecoder extends BitmapDecoder {

	@Override
	public Bitmap decode(Context context, ImageRequest request, CancelSignal signal) {
		Bitmap bitmap = null;
		if (signal.isCancelled()) {
			return bitmap;
		}
		final PackageManager pm = context.getPackageManager();
		try {
			Drawable drawable;
			if (request.uri.startsWith("/")) {
				PackageInfo packageInfo = pm.getPackageArchiveInfo(request.uri, PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					// Pointing both source dirs at the archive lets the package manager load the
					// icon resources from a file that is not installed.
					packageInfo.applicationInfo.sourceDir = request.uri;
					packageInfo.applicationInfo.publicSourceDir = request.uri;
					drawable = pm.getApplicationIcon(packageInfo.applicationInfo);
				} else {
					drawable = null;
				}
			} else {
				drawable = pm.getApplicationIcon(request.uri);
			}
			if (drawable == null) {
				return null;
			} else if (drawable instanceof BitmapDrawable) {
				// Returns the drawable's bitmap unscaled, ignoring the request's width, height and
				// config.
				return ((BitmapDrawable) drawable).getBitmap();
			} else {
				int width = drawable.getIntrinsicWidth();
				int height = drawable.getIntrinsicHeight();
				// Drawables with no intrinsic size report -1, so they fall back to the request's
				// width and height.
				if (width <= 0) {
					width = request.width;
				}
				if (height <= 0) {
					height = request.height;
				}
				if (signal.isCancelled()) {
					return null;
				}
				bitmap = Bitmap.createBitmap(width, height, request.config);
				drawable.setBounds(0, 0, width, height);
				drawable.draw(new Canvas(bitmap));
				if (signal.isCancelled()) {
					return null;
				}
			}
		} catch (Exception e) {
			// Any failure, including an unknown package name, yields null.
			if(debugEnabled){
				e.printStackTrace();
			}
			return null;
		}
		return bitmap;
	}

}
