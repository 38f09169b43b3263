/*
 * Draws a slider whose chosen step is an index from 0 to stepCount - 1, and turns touches into
 * that index. The setters clamp the step and redraw without telling the listener. onDraw places
 * every step on an x position from stepX, spread evenly between trackStart and trackEnd. Each
 * down, move, up and cancel event goes through moveTo, which rounds the finger's x to the nearest
 * step and calls onStepChanged only when the step differs. onStepTouch brackets each touch, with
 * true on down and false on up or cancel.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider that stops only at a few steps (four by default): a track drawn with a progress
 * drawable (its level follows the chosen step), a marker thumb at every step and a larger thumb
 * at the chosen one. Dragging or tapping picks the nearest step.
 */
public class StepSeekBar extends View {

    /**
     * Hears the chosen step change (by touch) and the touch begin and end.
     */
    public interface OnStepChangedListener {
        void onStepChanged(StepSeekBar stepSeekBar, int step);

        void onStepTouch(StepSeekBar stepSeekBar, boolean touch);
    }

    /**
     * The setter keeps this at 2 or more, so the divisions by stepCount - 1 in stepX, onDraw and
     * moveTo never divide by zero.
     */
    private int stepCount = 4;
    /**
     * The chosen step index, always within 0..stepCount - 1.
     */
    private int progress;
    private Drawable progressDrawable;
    private Drawable backgroundThumbDrawable;
    private Drawable stepThumbDrawable;
    private OnStepChangedListener listener;

    public StepSeekBar(Context context) {
        super(context);
    }

    public StepSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StepSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnStepChangedListener(OnStepChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Number of steps (at least 2); the chosen step is kept within them.
     */
    public void setStepCount(int stepCount) {
        this.stepCount = Math.max(2, stepCount);
        // Clamps the current step again to fit the new count. For example, going from 4 steps at
        // step 3 down to 3 steps leaves step 2, and no listener is called.
        setProgress(progress);
    }

    public int getStepCount() {
        return stepCount;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int step) {
        // Only moves the step and redraws; onStepChanged is sent only by moveTo, that is, by
        // touch.
        progress = Math.max(0, Math.min(stepCount - 1, step));
        invalidate();
    }

    public void setProgressDrawable(Drawable drawable) {
        progressDrawable = drawable;
        invalidate();
    }

    public void setBackgroundThumbDrawable(Drawable drawable) {
        backgroundThumbDrawable = drawable;
        invalidate();
    }

    public void setStepThumbDrawable(Drawable drawable) {
        stepThumbDrawable = drawable;
        invalidate();
    }

    private float trackStart() {
        // Insets the track by half the view height at each end. The largest thumb has radius
        // height / 3, so a thumb on the first or last step still fits inside the padding.
        return getPaddingLeft() + getHeight() / 2f;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - getHeight() / 2f;
    }

    private float stepX(int step) {
        // Example with width 300, height 40 and no padding: the track runs from 20 to 280, and
        // four steps sit at 20, about 106.7, about 193.3 and 280.
        return trackStart() + (trackEnd() - trackStart()) * step / (stepCount - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerY = getHeight() / 2;
        if (progressDrawable != null) {
            // The track is one eighth of the height thick, but never thinner than 2 px.
            int trackHeight = Math.max(2, getHeight() / 8);
            progressDrawable.setBounds((int) trackStart(), centerY - trackHeight / 2, (int) trackEnd(), centerY + trackHeight / 2);
            // Maps the step onto the 0..10000 drawable level range using integer division: step 2
            // of 4 gives 10000 * 2 / 3 = 6666.
            progressDrawable.setLevel(10000 * progress / (stepCount - 1));
            progressDrawable.draw(canvas);
        }
        int markerRadius = getHeight() / 6;
        if (backgroundThumbDrawable != null) {
            for (int i = 0; i < stepCount; i++) {
                int x = (int) stepX(i);
                backgroundThumbDrawable.setBounds(x - markerRadius, centerY - markerRadius, x + markerRadius, centerY + markerRadius);
                backgroundThumbDrawable.draw(canvas);
            }
        }
        if (stepThumbDrawable != null) {
            int thumbRadius = getHeight() / 3;
            int x = (int) stepX(progress);
            stepThumbDrawable.setBounds(x - thumbRadius, centerY - thumbRadius, x + thumbRadius, centerY + thumbRadius);
            stepThumbDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parents such as a scroll view from taking over the drag once the finger is
                // down.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStepTouch(this, true);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX());
                if (listener != null) {
                    listener.onStepTouch(this, false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float span = trackEnd() - trackStart();
        // Example with the track from 20 to 280 and 4 steps: x = 150 gives (130 / 260) * 3 = 1.5,
        // which rounds to step 2. A track of zero or negative span, in a view too narrow, falls
        // back to step 0.
        int step = span <= 0 ? 0 : Math.round((x - trackStart()) / span * (stepCount - 1));
        step = Math.max(0, Math.min(stepCount - 1, step));
        // Moving within the same step sends nothing, so the listener hears each step change once.
        if (step != progress) {
            progress = step;
            invalidate();
            if (listener != null) {
                listener.onStepChanged(this, step);
            }
        }
    }
}
