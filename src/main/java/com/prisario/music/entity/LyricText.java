package com.prisario.music.entity;

import android.graphics.Paint;

import com.lb.library.CollectionUtils;

import com.prisario.music.model.lrc.LrcQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词文本: the lines of one music's lyrics, found for a query, with the state of the search.
 */
public class LyricText {

    /**
     * Timed lyrics were read.
     */
    public static final int STATE_LOADED = 0;
    /**
     * No lyric file was found.
     */
    public static final int STATE_NOT_FOUND = 1;
    /**
     * A lyric file was found but couldn't be read.
     */
    public static final int STATE_FAILED = 2;
    /**
     * The search is still running.
     */
    public static final int STATE_SEARCHING = 3;
    /**
     * The lyrics are plain text without times.
     */
    public static final int STATE_PLAIN = 5;

    private final List<LyricLine> lines;
    private final LrcQuery query;
    private int state;
    private String measureTag;

    public LyricText(LrcQuery query) {
        this.query = query;
        // Starts in state 3, which isReady() treats as nonzero.
        state = 3;
        lines = new ArrayList<>();
    }

    public void clearMeasureTag() {
        measureTag = null;
    }

    /**
     * Searches only when state is 0; any other state returns -1. Assumes lines sorted by ascending
     * begin time and returns the last line starting at or before time. For begin times 0, 5000 and
     * 9000 and time 6000, it returns 1. A time before the first line, or an empty list, returns
     * -1.
     */
    public int findLineIndex(long time) {
        if (isReady()) {
            return -1;
        }

        int count = lines.size();
        for (int i = 0; i < count; i++) {
            if (lines.get(i).getBeginTime() > time) {
                return i - 1;
            }
        }

        return count - 1;
    }

    public int getState() {
        return state;
    }

    public LyricLine getLine(int lineIndex) {
        return lines.get(lineIndex);
    }

    /**
     * The query these lyrics answer.
     */
    public LrcQuery getQuery() {
        return query;
    }

    public boolean isReady() {
        return state != 0;
    }

    public int getLineCount() {
        return CollectionUtils.size(lines);
    }

    /**
     * Re-splits only when size, width or mode changed. Text size 42.7, width 600 and multipleLines
     * true give the tag "42-600-0". Sizes differing only in the fraction share a tag.
     */
    public void measure(Paint paint, int maxTextWidth, boolean multipleLines) {
        String tag = ((int) paint.getTextSize()) + "-" + maxTextWidth + "-" + (multipleLines ? 0 : 1);
        if (tag.equals(measureTag))
            return;

        measureTag = tag;
        for (LyricLine line : lines)
            line.splitLines(paint, maxTextWidth, multipleLines);
    }

    /**
     * Appends without clearing existing lines. A null or empty list only updates state. measureTag
     * is kept, so appended lines stay unsplit until clearMeasureTag or a changed tag forces
     * measure to run.
     */
    public void setLyrics(int state, List<LyricLine> lyricLines) {
        this.state = state;
        if (CollectionUtils.size(lyricLines) > 0)
            lines.addAll(lyricLines);
    }

    @Override
    public String toString() {
        return "LyricText{" +
                "mLyricLines=" + lines +
                ", measureTag='" + measureTag + '\'' +
                '}';
    }
}
