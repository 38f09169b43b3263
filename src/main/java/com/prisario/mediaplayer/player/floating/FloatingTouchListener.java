/*
 * Turns raw touch events on one view into drag and click callbacks for a DragListener. DOWN starts
 * a gesture and records the raw position. MOVE reports a delta only after either axis moves by the
 * touch slop. UP ends the gesture and counts as a click if no drag was reported, while CANCEL ends
 * it without a click.
 */
package com.prisario.mediaplayer.player.floating;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lb.library.Logger;

public class FloatingTouchListener implements View.OnTouchListener {
    private float lastRawX;
    private float lastRawY;
    /**
     * Stays 0 until the first DOWN and is then computed once from the view's context, never below
     * 5 px.
     */
    private float touchSlop;
    private boolean isDragging;
    private DragListener listener;

    public FloatingTouchListener(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onDragStart();
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                if (touchSlop == 0) {
                    int scaledTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    if (Logger.DEBUG) {
                        Log.e("VideoFloatingSize", "touchSlop:" + scaledTouchSlop);
                    }
                    touchSlop = Math.max(5, scaledTouchSlop);
                }
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                // Last position is only rebased after a step, so small moves add up: with slop 8
                // and last X 100, raw X 105 sends nothing, then raw X 109 sends dx 9 and last X
                // becomes 109.
                if (Math.abs(rawX - lastRawX) >= touchSlop || Math.abs(rawY - lastRawY) >= touchSlop) {
                    // The int cast truncates, and the lost fraction is not carried over because
                    // last position takes the unrounded raw value.
                    int dx = (int) (rawX - lastRawX);
                    int dy = (int) (rawY - lastRawY);
                    lastRawX = rawX;
                    lastRawY = rawY;
                    if (!isDragging) {
                        isDragging = true;
                    }
                    listener.onDrag(view, dx, dy);
                }
                break;

            case MotionEvent.ACTION_UP:
                listener.onDragEnd();
                if (!isDragging) {
                    listener.onClick(view);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                listener.onDragEnd();
                break;
        }
        // Returns true for every action so the view keeps getting the rest of the gesture.
        return true;
    }

    public interface DragListener {
        void onDragStart();

        void onDrag(View view, int dx, int dy);

        void onDragEnd();

        void onClick(View view);
    }

}
