/*
 * Turns rightward swipes on the first child into a dismiss gesture. onInterceptTouchEvent watches
 * events headed for the children and claims the stream once a rightward move clears the slop and
 * clearly outweighs vertical motion. onTouchEvent then moves the child with the finger and, on
 * release, either slides it out or animates it back. Both methods share the down position, the
 * dragging flag and one VelocityTracker, which is created on demand and recycled at each up or
 * cancel. After a slide-out, completed stays true and every later touch is ignored.
 */
package com.prisario.music.model.lock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The lock-screen player's frame: its content can be swiped to the right. Let go past a third of
 * the width (or flung right), the content slides out and the listener hears it; otherwise it
 * springs back. Children that take horizontal drags themselves (a seek bar) keep them by asking
 * their parent not to intercept.
 */
public class DragDismissLayout extends FrameLayout {

    /**
     * Hears that the content was swiped away.
     */
    public interface SlideCompleteListener {
        /**
         * @param dragView the view that was swiped out
         */
        void onSlideComplete(View dragView);
    }

    private static final long ANIMATION_DURATION = 200;

    private final int touchSlop;
    private final int minFlingVelocity;
    private SlideCompleteListener listener;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean completed;

    public DragDismissLayout(Context context) {
        this(context, null);
    }

    public DragDismissLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Four times the platform's minimum fling speed, so only a deliberate quick flick
        // dismisses before the content passes the third-width mark.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setOnSlideCompleteListener(SlideCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first child is ever dragged; with no child, both touch methods return false.
     */
    private View dragView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (completed || dragView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A down clears the tracker so that velocity from an earlier gesture does not leak
                // into this one.
                trackVelocity(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                trackVelocity(ev, false);
                // If touchSlop is 16, a move of dx 30, dy 10 starts a drag, but dx 30, dy 20 does
                // not and leaves the vertical scroll to the child.
                if (dx > touchSlop && dx > Math.abs(dy) * 2) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleTracker();
                break;
            default:
                break;
        }
        // Returning true takes the remaining events from the child, which receives ACTION_CANCEL,
        // and sends them to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View view = dragView();
        if (completed || view == null) {
            return false;
        }
        // The tracker is fed here too, because once the stream is intercepted, events no longer
        // pass through onInterceptTouchEvent.
        trackVelocity(event, event.getActionMasked() == MotionEvent.ACTION_DOWN);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on down keeps the stream coming here when no child consumed the
                // touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && dx > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Leftward movement is clamped to zero, so the content never moves left of its
                    // resting place.
                    view.setTranslationX(Math.max(0, dx));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float velocity = 0;
                if (velocityTracker != null) {
                    // Units of 1000 give pixels per second, the same scale as minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    velocity = velocityTracker.getXVelocity();
                }
                // A cancel never dismisses; with a width of 900, a translation over 300 or a fast
                // enough rightward fling does.
                boolean dismiss = dragging && event.getActionMasked() == MotionEvent.ACTION_UP
                        && (view.getTranslationX() > getWidth() / 3f || velocity > minFlingVelocity);
                dragging = false;
                recycleTracker();
                if (dismiss) {
                    slideOut(view);
                } else {
                    // Clearing the listener keeps the slide-out callback from firing when the
                    // spring-back ends.
                    view.animate().translationX(0).setDuration(ANIMATION_DURATION).setListener(null).start();
                }
                return true;
            default:
                return true;
        }
    }

    private void slideOut(final View view) {
        // Set before the animation starts, so touches during the slide-out are ignored; nothing
        // here resets it.
        completed = true;
        view.animate().translationX(getWidth()).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Reported only once the animation ends, with the child translated by the
                        // full width.
                        if (listener != null) {
                            listener.onSlideComplete(view);
                        }
                    }
                }).start();
    }

    private void trackVelocity(MotionEvent event, boolean reset) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (reset) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
