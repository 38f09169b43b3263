/*
 * Keeps the cut range as the fractions left and right, and the playing line as progress, each in
 * 0..1. xOf and fractionOf convert between fractions and pixels over a track inset by one handle
 * width on each side. The left handle is drawn just outside left, and the right handle just
 * outside right. On down, pick decides what the finger holds and touchOffset remembers where it
 * grabbed a handle. Every later event calls move, which clamps the value, redraws and tells the
 * listener.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DensityUtils;

/**
 * The range bar of the video cutter: a strip showing a frame of the video, two handles marking
 * the start and end of the part to keep (as fractions 0..1 of the length, never closer than the
 * minimum range), the part outside them dimmed, and a line at the playing position. Dragging a
 * handle changes the range; dragging or tapping between them moves the playing position.
 */
public class VideoCutRangeView extends View {

    /**
     * Hears the range and the playing position change.
     */
    public interface OnViewRangeChangedListener {
        void onViewRangeChanged(VideoCutRangeView view, boolean isDragging, float left, float right);

        void onScrollProgress(VideoCutRangeView view, boolean isDragging, float value);
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_LEFT = 1;
    private static final int TOUCH_RIGHT = 2;
    private static final int TOUCH_PROGRESS = 3;

    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private final Paint stripPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();
    private final Rect source = new Rect();
    /**
     * 12 dp. This is both the width of each handle and the track inset that leaves room for them.
     */
    private final int handleWidth;
    private OnViewRangeChangedListener listener;
    private Bitmap stripBitmap;
    private float left = 0f;
    private float right = 1f;
    private float progress = 0f;
    /**
     * 0 by default, so the two handles may meet.
     */
    private float minRange = 0f;
    private int touching = TOUCH_NONE;
    /**
     * The distance from the finger to the grabbed handle's x at down. It is subtracted later, so
     * the handle does not jump under the finger.
     */
    private float touchOffset = 0f;

    public VideoCutRangeView(Context context) {
        this(context, null);
    }

    public VideoCutRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = DensityUtils.dp2px(context, 12);
        handlePaint.setColor(0xFF1FC46F);
        dimPaint.setColor(0xAA000000);
        progressPaint.setColor(0xFFFFFFFF);
        progressPaint.setStrokeWidth(DensityUtils.dp2px(context, 2));
    }

    public void setOnViewRangeChangedListener(OnViewRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setTintColor(int color) {
        handlePaint.setColor(color);
        invalidate();
    }

    /**
     * The picture drawn along the strip (stretched over its width).
     */
    public void setScrollPaintBitmap(Bitmap bitmap) {
        stripBitmap = bitmap;
        invalidate();
    }

    /**
     * The shortest part that can be kept, as a fraction of the length.
     */
    public void setMinRange(float minRange) {
        // Clamps the value to 0..1 but does not move the current handles; the limit applies from
        // the next handle drag.
        this.minRange = Math.max(0f, Math.min(1f, minRange));
    }

    public float getLeftRange() {
        return left;
    }

    public float getRightRange() {
        return right;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Moves the playing-position line; fromUser tells the listener whether the user moved it.
     */
    public void setProgress(float value, boolean fromUser) {
        // Clamped to 0..1 only, not to left..right as a drag between the handles is.
        progress = Math.max(0f, Math.min(1f, value));
        invalidate();
        if (fromUser && listener != null) {
            listener.onScrollProgress(this, true, progress);
        }
    }

    private float trackStart() {
        return getPaddingLeft() + handleWidth;
    }

    private float trackWidth() {
        // Never below 1, so fractionOf never divides by zero.
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * handleWidth);
    }

    private float xOf(float fraction) {
        return trackStart() + fraction * trackWidth();
    }

    private float fractionOf(float x) {
        // Example with no padding, handleWidth 36 and width 1072: the track is 1000 px wide, and x
        // = 536 maps to (536 - 36) / 1000 = 0.5.
        return Math.max(0f, Math.min(1f, (x - trackStart()) / trackWidth()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float start = trackStart();
        float end = start + trackWidth();
        // Without a usable bitmap, the strip is filled with the dim colour instead.
        if (stripBitmap != null && !stripBitmap.isRecycled()) {
            source.set(0, 0, stripBitmap.getWidth(), stripBitmap.getHeight());
            rect.set(start, top, end, bottom);
            canvas.drawBitmap(stripBitmap, source, rect, stripPaint);
        } else {
            rect.set(start, top, end, bottom);
            canvas.drawRect(rect, dimPaint);
        }
        float leftX = xOf(left);
        float rightX = xOf(right);
        canvas.drawRect(start, top, leftX, bottom, dimPaint);
        canvas.drawRect(rightX, top, end, bottom, dimPaint);
        canvas.drawRect(leftX - handleWidth, top, leftX, bottom, handlePaint);
        canvas.drawRect(rightX, top, rightX + handleWidth, bottom, handlePaint);
        // The top and bottom borders of the kept part use the same thickness as the playing line.
        float edge = progressPaint.getStrokeWidth();
        canvas.drawRect(leftX, top, rightX, top + edge, handlePaint);
        canvas.drawRect(leftX, bottom - edge, rightX, bottom, handlePaint);
        float progressX = xOf(progress);
        canvas.drawLine(progressX, top, progressX, bottom, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = pick(x);
                // Touches on nothing are not consumed, so the rest of that gesture is not
                // delivered to this view.
                if (touching == TOUCH_NONE) {
                    return false;
                }
                touchOffset = touching == TOUCH_LEFT ? x - xOf(left)
                        : touching == TOUCH_RIGHT ? x - xOf(right) : 0f;
                getParent().requestDisallowInterceptTouchEvent(true);
                // Moves on down as well, so a tap between the handles jumps the playing line there
                // at once.
                move(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                move(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                move(x);
                touching = TOUCH_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int pick(float x) {
        float leftX = xOf(left);
        float rightX = xOf(right);
        float slop = handleWidth * 1.5f;
        // The left handle's hit area is centred on the handle, reaching 1.5 handle widths either
        // way, for example 54 px when the handle is 36 px wide. It is tested first but only counts
        // left of the range's midpoint. When the handles are close, touches past the midpoint go
        // to the right handle.
        if (Math.abs(x - (leftX - handleWidth / 2f)) <= slop && x <= (leftX + rightX) / 2) {
            return TOUCH_LEFT;
        }
        if (Math.abs(x - (rightX + handleWidth / 2f)) <= slop) {
            return TOUCH_RIGHT;
        }
        // Between the handles, exclusive of their edges, the touch drives the playing line.
        if (x > leftX && x < rightX) {
            return TOUCH_PROGRESS;
        }
        return TOUCH_NONE;
    }

    private void move(float x) {
        float value = fractionOf(x - touchOffset);
        switch (touching) {
            case TOUCH_LEFT:
                // Keeps at least minRange before right. Example: right 0.6, minRange 0.1 and the
                // finger at 0.8 give left 0.5. Then progress is pushed up so the line never sits
                // before left.
                left = Math.min(value, right - minRange);
                left = Math.max(0f, left);
                progress = Math.max(progress, left);
                invalidate();
                if (listener != null) {
                    listener.onViewRangeChanged(this, true, left, right);
                }
                break;
            case TOUCH_RIGHT:
                // The mirror of the left case: keeps at least minRange after left, caps right at
                // 1, and pulls progress back so it never passes right.
                right = Math.max(value, left + minRange);
                right = Math.min(1f, right);
                progress = Math.min(progress, right);
                invalidate();
                if (listener != null) {
                    listener.onViewRangeChanged(this, true, left, right);
                }
                break;
            case TOUCH_PROGRESS:
                // The playing line stays inside the kept range while dragged.
                progress = Math.max(left, Math.min(right, value));
                invalidate();
                if (listener != null) {
                    listener.onScrollProgress(this, true, progress);
                }
                break;
            default:
                break;
        }
    }
}
