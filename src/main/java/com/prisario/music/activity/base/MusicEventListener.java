package com.prisario.music.activity.base;

import com.prisario.music.entity.Music;

import app.core.skin.theme.Theme;

/**
 * Told by the music AudioController (and the theme factory) what changed in playback, the queue,
 * the effects and the skin. A listener overrides the callbacks it needs.
 */
public interface MusicEventListener {

    default void onMusicChanged(Music music) {
    }

    default void onMusicListChanged() {
    }

    default void onPlayModeChanged() {
    }

    default void onPlayStateChanged(boolean playing) {
    }

    default void onProgressChanged(int progress) {
    }

    /**
     * Any other event of the app (settings, playlists, lyrics, effects ...), posted through
     * AudioController.notifyEffectChanged.
     */
    default void onEffectChanged(Object event) {
    }

    default void onThemeChanged(Theme theme) {
    }
}
