/*
 * Touch events map the finger to a dot with dotAt and append it to selected through addDot. On
 * ACTION_UP, finishPattern turns selected into the listener callback. onDraw paints from the same
 * state: selected, the last touch point, the drawing flag and the error flag. Measuring keeps the
 * view square, and cellSize also uses the shorter side, so the grid stays square inside any size.
 */
package com.prisario.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.video.mode.lock.OnLockListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 by 3 grid of dots that the user joins by drawing to enter a pattern password. The pattern
 * is told to the listener as the numbers (1 to 9, row by row) of the dots in drawing order; a
 * pattern of fewer than four dots is reported by its length instead.
 */
public class PatternLockView extends View {

    /**
     * A pattern shorter than this goes to onStageChanged with its length instead of
     * onPasswordComplete.
     */
    private static final int MIN_POINTS = 4;
    private static final int ERROR_COLOR = 0xFFFF0000;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot indices 0 to 8 in the order they were reached. addDot keeps out repeats, so each dot
     * appears at most once.
     */
    private final List<Integer> selected = new ArrayList<>();
    private final float dotRadius;
    private OnLockListener listener;
    private boolean inputEnabled = true;
    private boolean error;
    /**
     * True only between ACTION_DOWN and ACTION_UP. While it is true, onDraw adds the trailing line
     * from the last dot to the finger.
     */
    private boolean drawing;
    /**
     * The last touch position, stored on every event that gets past the inputEnabled check.
     */
    private float touchX;
    private float touchY;
    private int color = 0xFF2196F3;
    private int idleColor = 0xFF9E9E9E;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Selected dots are drawn at 1.5 times this radius, and lines at half of it.
        dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(dotRadius / 2);
    }

    public void setOnCompleteListener(OnLockListener listener) {
        this.listener = listener;
    }

    /**
     * The colour of the dots and lines drawn (the idle dots stay grey).
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

    /**
     * Draws the pattern shown in red, until it is cleared.
     */
    public void showError() {
        error = true;
        invalidate();
    }

    public void clearPattern() {
        selected.clear();
        error = false;
        drawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());
        int width = resolveSize(preferred, widthMeasureSpec);
        int height = resolveSize(preferred, heightMeasureSpec);
        // Both sides take the smaller resolved size. With both specs unbounded, that is 280dp
        // square.
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    /**
     * Uses the shorter side, so if the layout forces a non-square size the grid sits in the
     * top-left square and leaves the rest empty.
     */
    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        // Column is index % 3 and row is index / 3. For example, index 5 is column 2, row 1, so
        // its centre is at (2.5 × cell, 1.5 × cell).
        return (index % 3 + 0.5f) * cellSize();
    }

    private float centerY(int index) {
        return (index / 3 + 0.5f) * cellSize();
    }

    /**
     * The dot under the point, or -1 when the point is not near one.
     */
    private int dotAt(float x, float y) {
        float cell = cellSize();
        // The cast truncates toward zero, so a point just left of or above the view still maps to
        // column or row 0. The distance test below then rejects it, because it is far from that
        // cell's centre.
        int column = (int) (x / cell);
        int row = (int) (y / cell);
        if (column < 0 || column > 2 || row < 0 || row > 2) {
            return -1;
        }
        int index = row * 3 + column;
        float dx = x - centerX(index);
        float dy = y - centerY(index);
        // A dot is hit within a third of a cell from its centre. With a 300px cell that is 100px,
        // so the corners of each cell hit nothing.
        return dx * dx + dy * dy <= (cell / 3) * (cell / 3) ? index : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled) {
            // Returning false declines the gesture, so this view gets none of its later events.
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new gesture first wipes the old pattern and the error colour. onFirstDigit
                // fires on every down, even when the finger lands on no dot.
                clearPattern();
                drawing = true;
                if (listener != null) {
                    listener.onFirstDigit();
                }
                addDot(dotAt(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                // Only dots reached by a sampled touch point are added. A dot crossed by a
                // straight line between two selected dots is not filled in.
                addDot(dotAt(touchX, touchY));
                break;
            case MotionEvent.ACTION_UP:
                // Cleared before finishing, so the redraw below drops the trailing line. The
                // selected dots stay drawn until the next down or clearPattern.
                drawing = false;
                finishPattern();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is thrown away without telling the listener.
                clearPattern();
                break;
            default:
                break;
        }
        // Every accepted event redraws, which is what makes the trailing line follow the finger.
        invalidate();
        return true;
    }

    private void addDot(int index) {
        if (index >= 0 && !selected.contains(index)) {
            selected.add(index);
        }
    }

    private void finishPattern() {
        // A gesture that touched no dot reports nothing.
        if (selected.isEmpty() || listener == null) {
            return;
        }
        if (selected.size() < MIN_POINTS) {
            // For example, a three-dot pattern reports onStageChanged(3).
            listener.onStageChanged(selected.size());
            return;
        }
        StringBuilder pattern = new StringBuilder();
        for (int index : selected) {
            // Index + 1 gives the digits 1 to 9. For example, indices 0, 4, 8, 5 become "1596".
            pattern.append(index + 1);
        }
        listener.onPasswordComplete(pattern.toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While the error flag is set, it replaces the chosen colour for both lines and selected
        // dots.
        int activeColor = error ? ERROR_COLOR : color;
        linePaint.setColor(activeColor);
        for (int i = 1; i < selected.size(); i++) {
            int from = selected.get(i - 1);
            int to = selected.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
        }
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        // Dots are drawn after the lines, so they cover the line ends.
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            dotPaint.setColor(on ? activeColor : idleColor);
            canvas.drawCircle(centerX(i), centerY(i), on ? dotRadius * 1.5f : dotRadius, dotPaint);
        }
    }
}
