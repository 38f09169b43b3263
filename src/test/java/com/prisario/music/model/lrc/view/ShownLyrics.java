/*
 * Lists what a LyricView draws by drawing it onto a Canvas subclass whose drawText records a Row
 * instead of painting. rows builds a bitmap-backed canvas at the view's size and returns the rows
 * in draw order, and inColor filters those rows down to the texts drawn in one colour.
 */
package com.prisario.music.model.lrc.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * What a LyricView shows: the rows it draws, each with the colour and size it is drawn in.
 */
public final class ShownLyrics {

    public static final class Row {
        public final String text;
        public final int color;
        public final float textSize;

        Row(String text, int color, float textSize) {
            this.text = text;
            this.color = color;
            this.textSize = textSize;
        }

        @Override
        public String toString() {
            // Colour is printed as eight hex digits and the size to one decimal place, so a failed
            // assertion on a list of rows shows both.
            return text + String.format(" #%08x %.1f", color, textSize);
        }
    }

    private ShownLyrics() {
    }

    public static List<Row> rows(LyricView view) {
        List<Row> rows = new ArrayList<>();
        // Each side is at least 1 because Bitmap.createBitmap rejects a zero width or height,
        // which a view has before layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only text drawn through this drawText overload is recorded; text drawn through
                // other canvas calls does not appear in the rows.
                rows.add(new Row(text, paint.getColor(), paint.getTextSize()));
            }
        };
        view.draw(canvas);
        return rows;
    }

    /**
     * The texts of the rows drawn in the colour.
     */
    public static List<String> inColor(LyricView view, int color) {
        List<String> texts = new ArrayList<>();
        for (Row row : rows(view)) {
            if (row.color == color) {
                texts.add(row.text);
            }
        }
        return texts;
    }
}
