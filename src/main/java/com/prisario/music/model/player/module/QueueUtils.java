package com.prisario.music.model.player.module;

import android.content.Context;

import com.prisario.music.entity.Music;

import freemusic.equalizer.bassbooster.musicplayer.R;

import java.util.List;

/**
 * Small helpers for the play queue: finding a song in a list and wording a count of songs.
 */
public final class QueueUtils {

    private QueueUtils() {
    }

    /**
     * Index of the first entry equal to music (same id), or -1 when the list or the music is null
     * or the music is not in the list.
     */
    public static int indexOf(List<Music> list, Music music) {
        if (list == null || music == null) {
            return -1;
        }
        return list.indexOf(music);
    }

    /**
     * Formats the string resId with the count and the matching "song"/"songs" word, e.g. "3 songs
     * added to the queue".
     */
    public static String formatCount(Context context, int resId, int count) {
        String unit = context.getResources().getQuantityString(R.plurals.plurals_song, count);
        return context.getString(resId, count, unit);
    }
}
