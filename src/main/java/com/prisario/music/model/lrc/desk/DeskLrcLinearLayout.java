/*
 * Linear layout that turns raw touches on the lyrics overlay into press/release, tap and vertical
 * drag callbacks. dispatchTouchEvent reports press and release for gestures that reach this
 * layout, including those that child buttons consume. Once an OnTouchAndClickListener is set,
 * onTouchEvent claims the gestures that reach it and tells taps from drags using the system touch
 * slop.
 */
package com.prisario.music.model.lrc.desk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class DeskLrcLinearLayout extends LinearLayout {
    private OnActionListener actionListener;
    private OnTouchAndClickListener touchListener;
    private int touchSlop;

    private float lastY;

    private boolean dragging;

    public DeskLrcLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeskLrcLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The smallest movement, in pixels, that counts as a drag rather than a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    /**
     * Reported before any child sees the event, so the listener also learns of touches on buttons.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (actionListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    actionListener.onPress(this);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    actionListener.onRelease(this);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener == null) {
            return super.onTouchEvent(event);
        }
        float currentY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                // Uses raw screen coordinates, so the deltas stay correct while the window itself
                // moves under the finger.
                lastY = event.getRawY();
                // Returning true claims the gesture, so the MOVE and UP events also arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                currentY = event.getRawY();
                float moveY = currentY - lastY;
                if (dragging) {
                    lastY = currentY;
                    touchListener.onDrag(this, moveY);
                } else if (Math.abs(moveY) > touchSlop) {
                    dragging = true;
                    lastY = currentY;
                }
                return true;
            case MotionEvent.ACTION_UP:
            // CANCEL is handled like UP, except that a cancelled gesture never counts as a tap.
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchListener.onTap(this);
                    }
                } else {
                    // Delivers the last stretch of movement so the final position matches the
                    // finger.
                    currentY = event.getRawY();
                    moveY = currentY - lastY;
                    lastY = currentY;
                    touchListener.onDrag(this, moveY);
                }
                return true;

        }
        return true;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    public void setOnTouchAndClickListener(OnTouchAndClickListener listener) {
        this.touchListener = listener;
    }

    public interface OnActionListener {
        void onPress(View view);

        void onRelease(View view);
    }

    public interface OnTouchAndClickListener {
        void onTap(View view);

        void onDrag(View view, float moveY);
    }

}
