package com.prisario.music.model.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lb.library.AppHolder;
import com.prisario.music.entity.MusicSet;

import app.music.util.ShortcutUtil;

/**
 * Receives a music set's cover for its home-screen shortcut: the loaded bitmap becomes the
 * shortcut's icon, and a failed load pins the shortcut with the set's type icon instead.
 */
public class MusicSetCover extends CustomTarget<Bitmap> {

    private final MusicSet musicSet;

    public MusicSetCover(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        ShortcutUtil.createMusicSetShortcut(getContext(), musicSet, resource);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        ShortcutUtil.createMusicSetShortcut(getContext(), musicSet, null);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

    private static Context getContext() {
        return AppHolder.getInstance().getApplication();
    }
}
