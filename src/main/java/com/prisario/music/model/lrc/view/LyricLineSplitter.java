package com.prisario.music.model.lrc.view;

import android.graphics.Paint;

import java.util.List;

/**
 * Wraps a lyric line into rows that fit a width, breaking after a space where one is near the
 * edge.
 */
public class LyricLineSplitter {

    /**
     * Adds the rows of text to lines. With multipleLines false the text stays one row (the view
     * shrinks or clips it); a width of 0 or less also keeps one row.
     */
    public static void splitLines(Paint paint, String text, int maxWidth, List<String> lines, boolean multipleLines) {
        if (!multipleLines || maxWidth <= 0) {
            lines.add(text);
            return;
        }
        int start = 0;
        int length = text.length();
        while (start < length) {
            int count = paint.breakText(text, start, length, true, maxWidth, null);
            if (count <= 0) {
                count = 1;
            }
            int end = start + count;
            if (end < length) {
                int space = text.lastIndexOf(' ', end);
                if (space > start) {
                    end = space + 1;
                }
            }
            lines.add(text.substring(start, end).trim());
            start = end;
        }
    }
}
