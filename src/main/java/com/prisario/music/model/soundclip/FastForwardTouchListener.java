/*
 * Fires the listener at once on ACTION_DOWN, then through repeatTask on a main-thread handler 400
 * ms later and every 150 ms after that. pressedView is the state shared by onTouch and the task;
 * up or cancel removes the pending task and clears it, and the task stops rescheduling once it is
 * null or the view is disabled.
 */
package com.prisario.music.model.soundclip;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * A press-and-hold touch listener for the rewind and fast-forward buttons: a press fires once,
 * and holding the button fires again and again until it is released.
 */
public class FastForwardTouchListener implements View.OnTouchListener {

    /**
     * Hears each step of a held button.
     */
    public interface OnFastForwardListener {
        void onFastForward(View v);
    }

    private static final long FIRST_REPEAT_DELAY = 400;
    private static final long REPEAT_INTERVAL = 150;

    private final OnFastForwardListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View pressedView;

    private final Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            if (pressedView != null && pressedView.isEnabled()) {
                listener.onFastForward(pressedView);
                handler.postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    public FastForwardTouchListener(OnFastForwardListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touches of a disabled view to the view's own handling.
        if (!v.isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedView = v;
                v.setPressed(true);
                listener.onFastForward(v);
                // Removing a pending task first keeps a second down from starting a second repeat
                // chain.
                handler.removeCallbacks(repeatTask);
                handler.postDelayed(repeatTask, FIRST_REPEAT_DELAY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatTask);
                v.setPressed(false);
                pressedView = null;
                return true;
            default:
                return true;
        }
    }
}
