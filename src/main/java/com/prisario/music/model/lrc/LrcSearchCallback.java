package com.prisario.music.model.lrc;

import com.prisario.music.entity.LyricText;

/**
 * Hears a lyric search of LrcSearcher; every call comes on the main thread.
 */
public interface LrcSearchCallback {

    /**
     * Asked before the search starts (and again before the result is handed over); false drops
     * it, for example when the caller has moved on to another music.
     */
    boolean shouldSearch(LrcQuery query);

    void onLrcSearchStarted(LrcQuery query);

    /**
     * The lyrics found, or a text whose state says why there are none.
     */
    void onLrcLoaded(LrcQuery query, LyricText text);
}
