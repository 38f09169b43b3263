package com.prisario.music.model.image.palette;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.Util;

/**
 * Lets Glide deliver a decoded album picture as a PaletteBitmap (registered by AlbumGlideModule),
 * so the palette is worked out on Glide's background thread.
 */
public class PaletteBitmapTranscoder implements ResourceTranscoder<Bitmap, PaletteBitmap> {

    @Nullable
    @Override
    public Resource<PaletteBitmap> transcode(@NonNull Resource<Bitmap> toTranscode, @NonNull Options options) {
        return new PaletteBitmapResource(PaletteBitmap.from(toTranscode.get()));
    }

    /**
     * Holds the PaletteBitmap for Glide. The bitmap is not handed back to Glide's pool when the
     * resource is recycled, since notifications, widgets and the media session may still hold it.
     */
    static class PaletteBitmapResource implements Resource<PaletteBitmap> {
        private final PaletteBitmap paletteBitmap;

        PaletteBitmapResource(PaletteBitmap paletteBitmap) {
            this.paletteBitmap = paletteBitmap;
        }

        @NonNull
        @Override
        public Class<PaletteBitmap> getResourceClass() {
            return PaletteBitmap.class;
        }

        @NonNull
        @Override
        public PaletteBitmap get() {
            return paletteBitmap;
        }

        @Override
        public int getSize() {
            return paletteBitmap.hasBitmap() ? Util.getBitmapByteSize(paletteBitmap.getBitmap()) : 0;
        }

        @Override
        public void recycle() {
            // The bitmap may still be shown elsewhere; it is left to the garbage collector.
        }
    }
}
