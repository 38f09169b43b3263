package com.prisario.music.model.image;

import android.content.Context;

import com.bumptech.glide.s.j.k;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Configuration only passes the id_glide_album resource id to k.m; the registry hook does nothing.
 */
public class AlbumGlideModule implements com.bumptech.glide.q.b_2 {
    @Override
    public void a(Context context, com.bumptech.glide.d_2 builder) {
        k.m(R.id.id_glide_album);
    }

    @Override
    public void b(Context context, com.bumptech.glide.c_2 glide, com.bumptech.glide.j registry) {
    }
}
