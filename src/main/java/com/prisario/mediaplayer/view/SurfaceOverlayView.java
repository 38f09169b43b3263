/*
 * Passes each touch first to a ScaleGestureDetector and then to a GestureDetector, and reports the
 * results to one SurfaceTouchListener. gestureType is reset on every down, up and cancel. The
 * first scroll of a drag fixes its kind until the finger lifts. The scaling flag is set when a
 * pinch begins and cleared on the next down. While it is set, scroll, fling and long press are
 * dropped. While locked, a pinch is refused, and gesture start and end are not sent. Size changes
 * are reported regardless of the lock.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Transparent layer over the video that turns touches into player gestures: a tap, a double tap
 * on the left or right part (seek back or forward), a horizontal drag (seek), a vertical drag on
 * the left half (brightness) or the right half (volume), a pinch (zoom), a fling and a long press.
 * While locked only single taps get through.
 */
public class SurfaceOverlayView extends FrameLayout {

    /**
     * Gesture types passed to onGestureScroll.
     */
    public static final int GESTURE_BRIGHTNESS = 0;
    public static final int GESTURE_VOLUME = 1;
    public static final int GESTURE_SEEK = 2;
    /**
     * Double-tap directions passed to onSeekStep; the middle part gives DIRECTION_NONE.
     */
    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_BACK = 5;
    public static final int DIRECTION_FORWARD = 6;

    /**
     * Receives the gestures.
     */
    public interface SurfaceTouchListener {
        void onGestureStart();

        /**
         * fraction: the drag since the last call as a share of the view's width (seek, positive
         * to the right) or height (brightness and volume, positive upwards).
         */
        void onGestureScroll(MotionEvent event, SurfaceOverlayView view, int gestureType, float fraction, float distanceY);

        void onGestureEnd(MotionEvent event);

        void onSingleTap(SurfaceOverlayView view);

        void onSeekStep(SurfaceOverlayView view, int direction);

        void onFling(float velocityX, float velocityY);

        void onLongPress();

        /**
         * scale: the zoom factor since the pinch began, while pinching.
         */
        void onPinchZoom(SurfaceOverlayView view, float scale);

        /**
         * scale: the final zoom factor of a pinch.
         */
        void onScaleChanged(float scale);

        void onSurfaceSizeChanged(int width, int height);
    }

    private SurfaceTouchListener listener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private boolean locked;
    /**
     * -1 means that no kind has been chosen yet for the current drag.
     */
    private int gestureType = -1;
    private boolean scaling;
    /**
     * The product of every per-event scale factor since the pinch began.
     */
    private float pinchScale = 1f;

    public SurfaceOverlayView(Context context) {
        super(context);
        init(context);
    }

    public SurfaceOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SurfaceOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Sent only once the detector knows no second tap follows, so a double tap never
                // also reports a single tap. There is no lock check here.
                if (listener != null) {
                    listener.onSingleTap(SurfaceOverlayView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null && !locked) {
                    listener.onSeekStep(SurfaceOverlayView.this, directionOf(e.getX()));
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (listener == null || locked || scaling || getWidth() == 0 || getHeight() == 0) {
                    return false;
                }
                // Decided on the first scroll only. A mostly horizontal move, ties included, is a
                // seek. Otherwise the half where the drag started picks brightness or volume. e2
                // is used when the detector gives no first event.
                if (gestureType == -1) {
                    if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                        gestureType = GESTURE_SEEK;
                    } else {
                        float x = e1 == null ? e2.getX() : e1.getX();
                        gestureType = x < getWidth() / 2f ? GESTURE_BRIGHTNESS : GESTURE_VOLUME;
                    }
                }
                // GestureDetector distances are the previous position minus the current one. A
                // drag of 50 px to the right on a 1000 px wide view gives distanceX = -50 and
                // fraction 0.05. A drag upwards gives a positive distanceY and so a positive
                // fraction.
                float fraction = gestureType == GESTURE_SEEK ? -distanceX / getWidth() : distanceY / getHeight();
                listener.onGestureScroll(e2, SurfaceOverlayView.this, gestureType, fraction, distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (listener != null && !locked && !scaling) {
                    listener.onFling(velocityX, velocityY);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null && !locked && !scaling) {
                    listener.onLongPress();
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (locked) {
                    // Refusing the start while locked means onScale and onScaleEnd are not called
                    // for this pinch.
                    return false;
                }
                scaling = true;
                pinchScale = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: factors 1.1 and then 1.2 give pinchScale 1.32.
                pinchScale *= detector.getScaleFactor();
                if (listener != null) {
                    listener.onPinchZoom(SurfaceOverlayView.this, pinchScale);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (listener != null) {
                    listener.onScaleChanged(pinchScale);
                }
            }
        });
    }

    private int directionOf(float x) {
        // Example with width 900: x below 300 seeks back, x above 600 seeks forward, and 300..600
        // inclusive gives DIRECTION_NONE.
        float third = getWidth() / 3f;
        if (x < third) {
            return DIRECTION_BACK;
        } else if (x > 2 * third) {
            return DIRECTION_FORWARD;
        }
        return DIRECTION_NONE;
    }

    public void setOnSurfaceTouchListener(SurfaceTouchListener listener) {
        this.listener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch clears the previous gesture's kind and pinch flag before the detectors
            // see it.
            gestureType = -1;
            scaling = false;
            if (listener != null && !locked) {
                listener.onGestureStart();
            }
        }
        // The scale detector runs first, so a pinch starting on this event sets scaling before
        // onScroll checks it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Runs after both detectors, so onGestureEnd comes after any last scroll or fling of the
        // same event.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (listener != null && !locked) {
                listener.onGestureEnd(event);
            }
            gestureType = -1;
        }
        // Always consumes the touch, so this view receives the whole event stream, including taps
        // while locked.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSurfaceSizeChanged(w, h);
        }
    }
}
