/*
 * Works as an LrcSearchCallback: setQuery names the awaited query, LrcSearcher checks it through
 * shouldSearch and hands the LyricText over on the main thread. Each setCurrentTime asks the text
 * for the line at that time and, when it changes, moves scrollY to that line's middle, animated
 * when possible. Drawing measures the text against the padded width, stacks rows 1.6 times the
 * text size high, and shrinks any row too wide for the view.
 */
package com.prisario.music.model.lrc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.prisario.music.entity.LyricLine;
import com.prisario.music.entity.LyricText;
import com.prisario.music.model.lrc.LrcQuery;
import com.prisario.music.model.lrc.LrcSearchCallback;

import freemusic.equalizer.bassbooster.musicplayer.R;

/**
 * Shows one music's lyrics and follows the playing time: the current line in the current colour,
 * the others in the normal colour. Centred (the default) it scrolls the current line to the
 * middle; with android:gravity="top" (the desktop lyrics) it shows the current line and the next
 * one below it.
 */
public class LyricView extends View implements LrcSearchCallback {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean topAligned;
    private LrcQuery query;
    private LyricText text;
    private long currentTime;
    /**
     * Stays -1 until lyrics arrive and a line is found; offsetOf treats any negative index as
     * offset 0.
     */
    private int currentLine = -1;
    /**
     * Defaults are opaque white for the current line and white at about 60% alpha (0x99) for the
     * rest.
     */
    private int currentColor = 0xffffffff;
    private int normalColor = 0x99ffffff;
    /**
     * Distance from the top of the first line to the middle of the current one; onDraw subtracts
     * it from the starting y.
     */
    private float scrollY;
    private ValueAnimator scrollAnimator;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.gravity});
        // Only the vertical part of gravity counts, so "top|center_horizontal" still gives top
        // alignment; without the attribute the view is centred.
        topAligned = (a.getInt(0, Gravity.CENTER) & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    /**
     * The query whose result this view waits for.
     */
    public LrcQuery getQuery() {
        return query;
    }

    /**
     * Forgets the lyrics shown and waits for those of the query.
     */
    public void setQuery(LrcQuery query) {
        this.query = query;
        // With text null, onDraw shows the searching message until onLrcLoaded brings this query's
        // result.
        this.text = null;
        currentLine = -1;
        scrollY = 0;
        invalidate();
    }

    @Override
    public boolean shouldSearch(LrcQuery query) {
        // Matching the current query drops a result for an earlier music that comes back late,
        // both before the search and when LrcSearcher posts it back.
        return query != null && query.equals(this.query);
    }

    @Override
    public void onLrcSearchStarted(LrcQuery query) {
        invalidate();
    }

    @Override
    public void onLrcLoaded(LrcQuery query, LyricText text) {
        this.text = text;
        text.clearMeasureTag();
        // Resetting to -1 gets updateCurrentLine past its unchanged-line check, and false jumps
        // straight to the line instead of animating.
        currentLine = -1;
        scrollY = 0;
        updateCurrentLine(false);
        invalidate();
    }

    /**
     * The playing position in milliseconds.
     */
    public void setCurrentTime(long time) {
        currentTime = time;
        updateCurrentLine(true);
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(int sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setCurrentTextColor(int color) {
        currentColor = color;
        invalidate();
    }

    public void setNormalTextColor(int color) {
        normalColor = color;
        invalidate();
    }

    private float rowHeight() {
        return paint.getTextSize() * 1.6f;
    }

    private void measureText() {
        if (text != null) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            text.measure(paint, width, !topAligned);
        }
    }

    private void updateCurrentLine(boolean animate) {
        if (text == null) {
            return;
        }
        int line = text.findLineIndex(currentTime);
        // Returning here on repeated time ticks avoids remeasuring and restarting the animation
        // for the same line.
        if (line == currentLine) {
            return;
        }
        currentLine = line;
        // Measuring comes before offsetOf because the offset counts each line's rows.
        measureText();
        float target = offsetOf(line);
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        // Top-aligned views ignore scrollY when drawing and hidden views need no motion, so both
        // jump straight to the target.
        if (animate && !topAligned && isShown()) {
            scrollAnimator = ValueAnimator.ofFloat(scrollY, target);
            scrollAnimator.setDuration(300);
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollY = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            scrollAnimator.start();
        } else {
            scrollY = target;
            invalidate();
        }
    }

    /**
     * How far down the middle of the line lies from the top of the first line.
     */
    private float offsetOf(int line) {
        if (text == null || line < 0) {
            return 0;
        }
        float offset = 0;
        for (int i = 0; i < line && i < text.getLineCount(); i++) {
            offset += rowsOf(text.getLine(i)) * rowHeight();
        }
        return offset + rowsOf(text.getLine(Math.min(line, text.getLineCount() - 1))) * rowHeight() / 2;
    }

    private int rowsOf(LyricLine line) {
        // An empty line still takes one row height, matching the extra step onDraw adds for lines
        // with no rows.
        return Math.max(1, line.getLineCount());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width changes wrapping and so every offset; scrollY is set straight to the current
        // line with no animation.
        measureText();
        scrollY = offsetOf(currentLine);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (topAligned && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Exactly two rows plus padding: a 16 px text size gives 25.6 px rows, so 51 px plus
            // padding.
            int height = (int) (rowHeight() * 2) + getPaddingTop() + getPaddingBottom();
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        if (text == null || text.getLineCount() == 0 || text.getState() == LyricText.STATE_SEARCHING) {
            // A missing or still-searching text shows the searching message; a finished text with
            // no lines shows not found.
            int message = text == null || text.getState() == LyricText.STATE_SEARCHING
                    ? R.string.lrc_searching : R.string.lrc_not_found;
            paint.setColor(normalColor);
            drawRow(canvas, getContext().getString(message), x, firstBaseline());
            return;
        }
        measureText();
        if (topAligned) {
            drawTopAligned(canvas, x);
            return;
        }
        // Untimed text reads from the top; timed text keeps the current line in the middle.
        float y = text.getState() == LyricText.STATE_LOADED ? getHeight() / 2f - scrollY : getPaddingTop() - scrollY;
        for (int i = 0; i < text.getLineCount(); i++) {
            LyricLine line = text.getLine(i);
            paint.setColor(i == currentLine ? currentColor : normalColor);
            for (String row : line.getLines()) {
                y += rowHeight();
                // Only rows overlapping the view are drawn: the row's bottom is below 0 and its
                // top above the height.
                if (y > 0 && y - rowHeight() < getHeight()) {
                    // Ascent is negative and descent positive, so subtracting their average moves
                    // the baseline to centre the glyphs on the row's middle.
                    drawRow(canvas, row, x, y - rowHeight() / 2 - (paint.ascent() + paint.descent()) / 2);
                }
            }
            if (line.getLineCount() == 0) {
                y += rowHeight();
            }
        }
    }

    /**
     * Row one: the current line (or the first one before it starts); row two: the line after it.
     */
    private void drawTopAligned(Canvas canvas, float x) {
        int first = Math.max(0, currentLine);
        float baseline = firstBaseline();
        for (int i = first; i < first + 2 && i < text.getLineCount(); i++) {
            paint.setColor(i == currentLine ? currentColor : normalColor);
            // The whole line text is used, not its wrapped rows; drawRow shrinks it when it is too
            // wide.
            String row = text.getLine(i).getText();
            drawRow(canvas, row == null ? "" : row, x, baseline);
            baseline += rowHeight();
        }
    }

    private float firstBaseline() {
        if (topAligned) {
            return getPaddingTop() + rowHeight() / 2 - (paint.ascent() + paint.descent()) / 2;
        }
        return getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
    }

    /**
     * A row wider than the view is shrunk to fit.
     */
    private void drawRow(Canvas canvas, String row, float x, float baseline) {
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        float width = paint.measureText(row);
        if (width > available && available > 0) {
            float size = paint.getTextSize();
            // With 300 px available and a 400 px row at size 40, the row is drawn at 30, then the
            // size is restored for the next rows.
            paint.setTextSize(size * available / width);
            canvas.drawText(row, x, baseline, paint);
            paint.setTextSize(size);
        } else {
            canvas.drawText(row, x, baseline, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the animator from updating scrollY and invalidating a detached view.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
