/*
 * Holds one timed lyric line, with its start time and text, plus the display rows its text is
 * wrapped into for a given paint and width.
 */
package com.prisario.music.entity;

import android.graphics.Paint;
import android.text.TextUtils;

import com.lb.library.CollectionUtils;

import com.prisario.music.model.lrc.view.LyricLineSplitter;

import java.util.ArrayList;
import java.util.List;

public class LyricLine {

    private long beginTime;
    private String text;
    private final List<String> lines;

    public LyricLine(long beginTime) {
        this(beginTime, null);
    }

    public LyricLine(long beginTime, String text) {
        this.beginTime = beginTime;
        this.text = text;
        this.lines = new ArrayList<>(1);
    }

    public long getBeginTime() {
        return beginTime;
    }

    public int getLineCount() {
        return CollectionUtils.size(lines);
    }

    /**
     * Returns the live list, so its rows change whenever splitLines runs again.
     */
    public List<String> getLines() {
        return lines;
    }

    public String getText() {
        return text;
    }

    /**
     * Clears the old rows first so that repeated measuring never piles up rows. Null or empty text
     * leaves zero rows; otherwise the list is handed to the splitter to fill for this paint and
     * width.
     */
    public void splitLines(Paint paint, int maxWidth, boolean align) {
        lines.clear();
        if (!TextUtils.isEmpty(text))
            LyricLineSplitter.splitLines(paint, text, maxWidth, lines, align);
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "LyricLine{" +
                "beginTime=" + beginTime +
                ", lyricText='" + text + '\'' +
                '}';
    }
}
