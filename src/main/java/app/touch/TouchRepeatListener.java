/*
 * Turns press-and-hold on a view into numbered callbacks. A short tap reports count 1 on release.
 * Holding for 800 ms starts repeats every 500 ms, counting 1, 2, 3 and so on, and then the release
 * reports nothing. One instance tracks a single pressed view.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

public class TouchRepeatListener implements View.OnTouchListener, Runnable {
    private RepeatListener listener;
    private View pressedView;
    private int repeatCount = -1;
    private boolean longPressed;

    public TouchRepeatListener(RepeatListener repeatListener) {
        this.listener = repeatListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0) {
            view.setPressed(true);
            this.pressedView = view;
            this.longPressed = false;
            this.repeatCount = 1;
            // Example: holding for 1.9 s fires at 800, 1300 and 1800 ms with counts 1, 2 and 3.
            view.postDelayed(this, 800);
        } else if (motionEvent.getAction() == 1) {
            view.setPressed(false);
            view.removeCallbacks(this);
            this.pressedView = null;
            // A release after any repeat has fired is ignored, so a long hold never adds an extra
            // callback.
            if (!this.longPressed && this.listener != null) {
                this.listener.onRepeat(view, this.repeatCount);
            }
        } else if (motionEvent.getAction() == 3) {
            view.setPressed(false);
            view.removeCallbacks(this);
            this.pressedView = null;
        }
        // Every event is consumed, including moves, so the view's own touch handling never runs.
        return true;
    }

    // Fires repeatedly while the view stays pressed
    @Override
    public void run() {
        // Reposts itself before calling the listener. Clearing pressedView on release or cancel
        // breaks the chain even if a run was already queued.
        this.longPressed = true;
        View view = this.pressedView;
        if (view != null) {
            view.postDelayed(this, 500);
            if (this.listener != null) {
                this.listener.onRepeat(this.pressedView, this.repeatCount);
                this.repeatCount = this.repeatCount + 1;
            }
        }
    }

    public interface RepeatListener {
        void onRepeat(View view, int i);
    }
}
