/*
 * Decodes a bitmap for an ImageRequest by choosing a decoder and an optional transformer. load
 * uses the request's own decoder when one is set. Otherwise loadSync looks one up in a static
 * table by source type and scheme, then transforms the decoded bitmap. load can also retry after
 * an OutOfMemoryError. Both tables are filled once in static initializers, and the code here only
 * reads them afterwards.
 */
package com.lb.library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.SparseArray;

import com.lb.library.CancelSignal;
import com.lb.library.Logger;
import com.lb.library.image.decode.AppIconDecoder;
import com.lb.library.image.decode.AssetDecoder;
import com.lb.library.image.decode.BitmapDecoder;
import com.lb.library.image.decode.ContentDecoder;
import com.lb.library.image.decode.FileDecoder;
import com.lb.library.image.decode.NetworkDecoder;
import com.lb.library.image.decode.ResourceDecoder;
import com.lb.library.image.decode.RotatedFileDecoder;
import com.lb.library.image.decode.ThumbnailFileDecoder;
import com.lb.library.image.transform.BitmapTransformer;
import com.lb.library.image.transform.CircleTransformer;
import com.lb.library.image.transform.GrayscaleTransformer;
import com.lb.library.image.transform.RoundedTransformer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

	/**
	 * With no signal given, a fresh CancelSignal is created so decoders always have one to query.
	 * A request's own decoder bypasses loadSync, so that path applies no transformer. On
	 * OutOfMemoryError with outOfMemoryRetry set, it runs a GC, waits one second and tries again,
	 * up to three attempts in all. Without the flag, or if the sleep is interrupted, it stops and
	 * returns null.
	 */
	public static Bitmap load(Context context, ImageRequest imageRequest, CancelSignal signal, boolean outOfMemoryRetry) {
		if (signal == null) {
			signal = new CancelSignal();
		}
		Bitmap bitmap = null;
		int trying = 0;
		do {
			try {
				BitmapDecoder decoder = imageRequest.decoder;
				if (decoder != null) {
					bitmap = decoder.decode(context, imageRequest, signal);
				} else {
					bitmap = loadSync(context, imageRequest, signal);
				}
				break;
			} catch (OutOfMemoryError e) {
				Logger.error("LoadHelper", e);
				if(outOfMemoryRetry) {
					try {
						System.gc();
						Thread.sleep(1000);
						trying++;
					} catch (InterruptedException e1) {
						Logger.error("LoadHelper", e1);
						break;
					}
				} else {
					break;
				}
			}
		} while (trying < 3);
		return bitmap;
	}

	public static Bitmap loadSync(Context context, ImageRequest request, CancelSignal signal) {
		Bitmap bitmap = null;
		// The key joins sourceType and scheme with a dash, so 0 and "net" give "0-net". A key with
		// no entry leaves bitmap null, and the method returns null.
		BitmapDecoder decoder = decoderMap.get(makeKey(request.sourceType, request.scheme));
		if (decoder != null) {
			bitmap = decoder.decode(context, request, signal);
		}
		if (!signal.isCancelled() && bitmap != null) {
			try {
				BitmapTransformer transformer = request.transformer;
				if(transformer == null) {
					// With no transformer set, skipDiskCache picks table entry 1, otherwise entry
					// 3. Both entries are registered below, so transform is not called on null
					// here.
					transformer = getTransformer(request.skipDiskCache ? 1 : 3);
				}
				bitmap = transformer.transform(bitmap, request);
			} catch (Exception e) {
				Logger.error("LoadHelper", e);
				bitmap = null;
			}
			return bitmap;
		} else {
			return null;
		}
	}

	private static String makeKey(int sourceType, String scheme) {
		return String.format("%s-%s", sourceType, scheme);
	}

	/**
	 * Keys missing from this table, such as a video still with the net scheme, make loadSync
	 * return null.
	 */
	private static final Map<String, BitmapDecoder> decoderMap = new HashMap<String, BitmapDecoder>();
	static {
		decoderMap.put(makeKey(ImageRequest.SOURCE_ORIGINAL, ImageRequest.SCHEME_FILE), new FileDecoder());
		decoderMap.put(makeKey(ImageRequest.SOURCE_ORIGINAL, ImageRequest.SCHEME_ASSETS), new AssetDecoder());
		decoderMap.put(makeKey(2, ImageRequest.SCHEME_FILE), new RotatedFileDecoder());
		decoderMap.put(makeKey(ImageRequest.SOURCE_VIDEO_STILL, ImageRequest.SCHEME_FILE), new ThumbnailFileDecoder());
		decoderMap.put(makeKey(0, ImageRequest.SCHEME_NET), new NetworkDecoder());
		decoderMap.put(makeKey(0, ImageRequest.SCHEME_DRAWABLE), new ResourceDecoder());
		decoderMap.put(makeKey(ImageRequest.SOURCE_APP_ICON, ImageRequest.SCHEME_FILE), new AppIconDecoder());
		decoderMap.put(makeKey(0, ImageRequest.SCHEME_CONTENT), new ContentDecoder());
	}
	
	/**
	 * Keyed by integer type; getTransformer returns null for any type other than 1, 2 and 3.
	 */
	private static final SparseArray<BitmapTransformer> transformerMap = new SparseArray<BitmapTransformer>();
	static {
		transformerMap.put(1, new CircleTransformer());
		transformerMap.put(2, new GrayscaleTransformer());
		transformerMap.put(3, new RoundedTransformer());
	}
	
	public static BitmapTransformer getTransformer(int type){
		synchronized (transformerMap) {
			return transformerMap.get(type);
		}
	}
	
	/**
	 * When the app's external cache dir is unavailable or does not exist, this falls back to a
	 * path built under primary external storage. The result always ends in "/image_cache/", and
	 * the directory is not created here.
	 */
	public static String getCacheDir(Context context) {
		File cacheDir = context.getExternalCacheDir();
		if (cacheDir == null || !cacheDir.exists()) {
			cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/cache");
		}
		final String dir = cacheDir.getAbsolutePath() + "/image_cache/";
		return dir;
	}

}
