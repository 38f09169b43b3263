/*
 * Holds the mutable parameters of one image load: source location and kind, target size, bitmap
 * config, cache flags, and an optional decoder, transformer and executor. The defaults describe a
 * 128x128 RGB_565 decode of a local file. toString concatenates the fields that shape the decoded
 * output.
 */
package com.lb.library.image;

import android.graphics.Bitmap;

import com.lb.library.image.decode.BitmapDecoder;
import com.lb.library.image.transform.BitmapTransformer;

import java.util.concurrent.Executor;

public class ImageRequest {
	
	public String uri;
	public String scheme = SCHEME_FILE;
	public int width = 128;
	public int height = 128;
	public int maxWidth;
	public int maxHeight;
	public String tag;
	public boolean memoryCache = true;
	public int targetSize;
	public Bitmap.Config config = Bitmap.Config.RGB_565;
	public int sourceType = SOURCE_ORIGINAL;
	public boolean skipDiskCache = false;
	public int fileSize;
	public int scaleType = 0;
	public boolean fadeIn = true;
	public BitmapDecoder decoder;
	public Executor executor;
	
	public BitmapTransformer transformer;
	
	public boolean resize = true;

	/**
	 * tag and transformer are not copied. The copy therefore has a null tag, and in loadSync it
	 * falls back to the default transformer.
	 */
	public ImageRequest copy() {
		ImageRequest clone = new ImageRequest();
		clone.uri = this.uri;
		clone.scheme = this.scheme;
		clone.width = this.width;
		clone.height = this.height;
		clone.maxWidth = this.maxWidth;
		clone.targetSize = this.targetSize;
		clone.sourceType = this.sourceType;
		clone.config = this.config;
		clone.decoder = this.decoder;
		clone.fileSize = this.fileSize;
		clone.memoryCache = this.memoryCache;
		clone.skipDiskCache = this.skipDiskCache;
		clone.maxHeight = this.maxHeight;
		clone.fadeIn = this.fadeIn;
		clone.executor = this.executor;
		clone.resize = this.resize;
		clone.scaleType = this.scaleType;
		return clone;
	}

	/**
	 * With memory caching on, fileSize (set by FileDecoder) is added to targetSize.
	 * BitmapDecoder.computeSampleSize tests this total modulo 180 to decide whether to swap width
	 * and height.
	 */
	public int getTotalSize() {
		if (!memoryCache) {
			return targetSize;
		} else {
			return targetSize + fileSize;
		}
	}

	@Override
	public String toString() {
		// Fields are joined with no separators, so width 12 with height 8 and width 1 with height
		// 28 both produce "128". targetSize is bumped by 1 when the disk cache is in use.
		return (tag == null ? "" : tag) + width + height + config.name() + (targetSize + (!skipDiskCache ? 1 : 0)) + (transformer != null ? transformer.getKey() : "") + (decoder != null ? decoder.getClass().getSimpleName() : "") + uri;
	}

	public static final String SCHEME_FILE = "file";
	public static final String SCHEME_NET = "net";
	public static final String SCHEME_ASSETS = "assets";
	public static final String SCHEME_CONTENT = "content";
	public static final String SCHEME_DRAWABLE = "drawable";
	
	public static final int SOURCE_ORIGINAL = 0;
	public static final int SOURCE_VIDEO_STILL = 1;

	public static final int SOURCE_APP_ICON = 3;
}
