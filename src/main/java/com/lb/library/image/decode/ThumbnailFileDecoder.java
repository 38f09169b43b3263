package com.lb.library.image.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import com.lb.library.CancelSignal;
import com.lb.library.image.ImageRequest;

/**
 * Decodes a still frame of the video file at uri. The frame is taken near the start, scaled
 * towards the request's size where the platform can do that while decoding.
 */
public class ThumbnailFileDecoder extends BitmapDecoder {

    @Override
    public Bitmap decode(Context context, ImageRequest request, CancelSignal signal) {
        Bitmap bitmap = null;
        if (signal.isCancelled()) {
            return bitmap;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(request.uri);
            if (signal.isCancelled()) {
                return null;
            }
            // -1 lets the retriever pick a representative frame.
            if (Build.VERSION.SDK_INT >= 27 && request.width > 0 && request.height > 0) {
                bitmap = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, request.width, request.height);
            } else {
                bitmap = retriever.getFrameAtTime(-1);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                e.printStackTrace();
            }
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                if (debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        // Some files the retriever rejects still give a thumbnail through the media framework.
        if (bitmap == null && !signal.isCancelled()) {
            try {
                bitmap = ThumbnailUtils.createVideoThumbnail(request.uri, MediaStore.Images.Thumbnails.MINI_KIND);
            } catch (Exception e) {
                if (debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return signal.isCancelled() ? null : bitmap;
    }
}
