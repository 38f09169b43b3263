/*
 * Configures Glide at startup: requests attached to ImageViews are stored under a keyed view tag,
 * and Bitmap results can be transcoded to PaletteBitmap for callers that ask for that type.
 */
package com.prisario.music.model.image;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import android.content.Context;
import android.graphics.Bitmap;

import com.prisario.music.model.image.palette.PaletteBitmap;
import com.prisario.music.model.image.palette.PaletteBitmapTranscoder;


import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Passes the id_glide_album resource id to ViewTarget.setTagId and lets Glide deliver album pictures
 * as PaletteBitmap.
 */
public class AlbumGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Keyed storage leaves the view's plain getTag()/setTag() slot free for app use.
        ViewTarget.setTagId(R.id.id_glide_album);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.register(Bitmap.class, PaletteBitmap.class, new PaletteBitmapTranscoder());
    }
}
