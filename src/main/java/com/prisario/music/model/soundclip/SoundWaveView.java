/*
 * Draws the loaded song's per-frame loudness across the view's width and lets the user edit a clip
 * range by touch. Times and pixels convert through pxPerMs, which fits the whole song to the width
 * at zoom level 0 and doubles with each level, and offset, the scroll distance in pixels; timeToX
 * and xToTime invert each other through these two. setSoundFile resets clip, zoom and scroll; the
 * listener hears edge changes from drags, from setSoundFile and, on request, from setClipLeft, but
 * not from setClipRight. On ACTION_DOWN a touch picks a handle or scroll mode and keeps it until
 * the gesture ends.
 */
package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.core.skin.theme.ThemeManager;

/**
 * The ringtone cutter's waveform: one bar per pixel column from the song's frame loudness, with
 * the clip between two handles. Dragging a handle moves that clip edge; a tap elsewhere seeks
 * there; when zoomed in, a drag elsewhere scrolls. While the song plays, a cursor shows the play
 * position and the view follows it. Times are in milliseconds.
 */
public class SoundWaveView extends View {

    /**
     * Hears the user's changes on the waveform.
     */
    public interface OnClipChangedListener {
        void onClipLeftChanged(int left);

        void onClipRightChanged(int right);

        /**
         * The user tapped the waveform to play from there.
         */
        void onPositionChanged(int position);

        /**
         * The user took hold of a handle (true) or let go (false).
         */
        void onScrubStateChanged(boolean scrubbing);
    }

    /**
     * The shortest clip the handles can be dragged to.
     */
    private static final int MIN_RANGE_TIME = 100;
    /**
     * The deepest zoom: 1 pixel per 5 milliseconds.
     */
    private static final float MAX_PX_PER_MS = 0.2f;
    /**
     * Touch modes, chosen on ACTION_DOWN and held until the gesture ends; HANDLE_SCROLL also
     * covers a tap.
     */
    private static final int HANDLE_NONE = 0;
    private static final int HANDLE_LEFT = 1;
    private static final int HANDLE_RIGHT = 2;
    private static final int HANDLE_SCROLL = 3;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;

    private SoundFile soundFile;
    private OnClipChangedListener listener;
    private int baseLineColor = Color.WHITE;
    private int overlayColor = 0x80000000;
    /**
     * Zero means the selected range gets no tint.
     */
    private int overlaySelectColor = 0;
    private int duration;
    private int clipLeft;
    private int clipRight;
    /**
     * progress is the play position in ms, and offset is how far the timeline is scrolled left in
     * pixels, kept by clampOffset between 0 and content width minus view width.
     */
    private int progress;
    private boolean seek;
    private int zoomLevel;
    private float offset;

    private int touchMode = HANDLE_NONE;
    /**
     * downX tells a drag from a tap through the touch slop; lastX is the previous event's x, for
     * scroll deltas.
     */
    private float downX;
    private float lastX;
    private boolean moved;

    public SoundWaveView(Context context) {
        this(context, null);
    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Waveform bars are drawn one per pixel column with one-pixel lines; the handle width
        // scales with screen density.
        wavePaint.setStrokeWidth(1);
        handlePaint.setStrokeWidth(2 * density);
    }

    public void setOnClipChangedListener(OnClipChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a song; the clip starts out as the whole song, and the listener hears both edges.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        // A null file gives duration 0, which onDraw and onTouchEvent treat as nothing to draw or
        // touch.
        duration = soundFile == null ? 0 : soundFile.getDurationMillis();
        zoomLevel = 0;
        offset = 0;
        clipLeft = 0;
        clipRight = duration;
        progress = 0;
        invalidate();
        if (listener != null && soundFile != null) {
            listener.onClipLeftChanged(clipLeft);
            listener.onClipRightChanged(clipRight);
        }
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    public int getDuration() {
        return duration;
    }

    public int getMinRangeTime() {
        return MIN_RANGE_TIME;
    }

    public int getClipLeftMilliseconds() {
        return clipLeft;
    }

    public int getClipRightMilliseconds() {
        return clipRight;
    }

    public int getClipDuration() {
        return clipRight - clipLeft;
    }

    /**
     * The clip's first frame in the song.
     */
    public int getStartFrame() {
        // Example: with frames every 26 ms, a start of 1000 ms gives frame 39, the first starting
        // at or after it (1014 ms).
        return soundFile == null ? 0 : soundFile.millisToFrame(clipLeft);
    }

    /**
     * The frame just after the clip.
     */
    public int getEndFrame() {
        return soundFile == null ? 0 : soundFile.millisToFrame(clipRight);
    }

    /**
     * Moves the clip's start, kept within [0, clip end].
     *
     * @param notify whether the listener hears of it
     */
    public void setClipLeft(int left, boolean notify) {
        clipLeft = Math.max(0, Math.min(left, clipRight));
        invalidate();
        if (notify && listener != null) {
            listener.onClipLeftChanged(clipLeft);
        }
    }

    /**
     * Moves the clip's end, kept within [clip start, song end]; the listener isn't told.
     */
    public void setClipRight(int right) {
        clipRight = Math.max(clipLeft, Math.min(right, duration));
        invalidate();
    }

    /**
     * The play position; while playing, the view scrolls to keep it in sight.
     */
    public void setProgress(int position) {
        progress = position;
        // Only while playing and once laid out: when the cursor leaves the view, the timeline
        // jumps so the cursor sits a quarter of the width from the left. Example: 1000 px wide at
        // 0.1 px/ms puts 30000 ms at 3000 px, so offset becomes 2750 before clamping.
        if (seek && getWidth() > 0) {
            float x = timeToX(position);
            if (x < 0 || x > getWidth()) {
                offset = clampOffset(position * pxPerMs() - getWidth() / 4f);
            }
        }
        invalidate();
    }

    /**
     * Whether the play cursor shows (while the song plays).
     */
    public void setSeek(boolean seek) {
        this.seek = seek;
        invalidate();
    }

    public void setBaseLineColor(int color) {
        baseLineColor = color;
        invalidate();
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    public void setOverlaySelectColor(int color) {
        overlaySelectColor = color;
        invalidate();
    }

    public boolean canZoomIn() {
        // Zoom in is allowed while doubling the scale stays within MAX_PX_PER_MS. Example: a
        // 180000 ms song on a 1080 px view starts at 0.006 px/ms and can reach level 5 at 0.192
        // px/ms, but the next doubling to 0.384 is refused.
        return soundFile != null && getWidth() > 0 && pxPerMs() * 2 <= MAX_PX_PER_MS;
    }

    public boolean canZoomOut() {
        return soundFile != null && zoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            zoomAround(zoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            zoomAround(zoomLevel - 1);
        }
    }

    /**
     * Changes the zoom keeping the time at the view's centre in place.
     */
    private void zoomAround(int level) {
        // The centre time is read at the old scale before the level changes; the offset is then
        // solved so that time lands at the centre again at the new scale.
        float centreTime = xToTime(getWidth() / 2f);
        zoomLevel = level;
        offset = clampOffset(centreTime * pxPerMs() - getWidth() / 2f);
        invalidate();
    }

    private float pxPerMs() {
        // Zero when nothing is loaded or the view isn't laid out; xToTime turns a zero scale into
        // time 0.
        if (duration <= 0 || getWidth() <= 0) {
            return 0;
        }
        // Example: 1080 px for a 180000 ms song at level 2 gives 0.006 × 4 = 0.024 px/ms.
        return getWidth() / (float) duration * (1 << zoomLevel);
    }

    private float clampOffset(float value) {
        // The largest offset puts the song's end at the right edge; at level 0 the content exactly
        // fits the width, so the offset is 0.
        float max = duration * pxPerMs() - getWidth();
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }

    private float timeToX(int time) {
        return time * pxPerMs() - offset;
    }

    private int xToTime(float x) {
        float scale = pxPerMs();
        if (scale <= 0) {
            return 0;
        }
        // Rounds to the nearest millisecond and clamps to [0, duration].
        return Math.max(0, Math.min(duration, Math.round((x + offset) / scale)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The width feeds pxPerMs, so the offset is re-clamped whenever the size changes.
        offset = clampOffset(offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float centre = height / 2f;
        wavePaint.setColor(baseLineColor);
        // The baseline is drawn even when no song is loaded.
        canvas.drawLine(0, centre, width, centre, wavePaint);
        if (soundFile == null || duration <= 0) {
            return;
        }
        int[] gains = soundFile.getFrameGains();
        int frames = soundFile.getNumFrames();
        float halfHeight = height / 2f - 2 * density;
        for (int x = 0; x < width; x++) {
            // Each column covers the frames from the first starting at or after its left edge's
            // time up to the first starting at or after the next column's; at least one frame is
            // taken so columns narrower than a frame still get a bar.
            int from = soundFile.millisToFrame(xToTime(x));
            int to = Math.max(from + 1, soundFile.millisToFrame(xToTime(x + 1)));
            int peak = 0;
            // Past the last frame millisToFrame returns the frame count, which this bound keeps
            // out of the array.
            for (int f = from; f < to && f < frames; f++) {
                peak = Math.max(peak, gains[f]);
            }
            // A square-root curve lifts the quiet parts so they stay visible.
            float level = (float) Math.sqrt(peak / 32767f) * halfHeight;
            // Example: a peak of 8192 is a quarter of full scale and draws a bar half as tall as
            // the full height.
            canvas.drawLine(x, centre - level, x, centre + level, wavePaint);
        }
        float left = timeToX(clipLeft);
        float right = timeToX(clipRight);
        fillPaint.setColor(overlayColor);
        // The area left of the start handle and right of the end handle is dimmed, each only when
        // some of it is on screen, clamped to the view's bounds.
        if (left > 0) {
            canvas.drawRect(0, 0, Math.min(left, width), height, fillPaint);
        }
        if (right < width) {
            canvas.drawRect(Math.max(right, 0), 0, width, height, fillPaint);
        }
        if (overlaySelectColor != 0) {
            fillPaint.setColor(overlaySelectColor);
            canvas.drawRect(Math.max(left, 0), 0, Math.min(right, width), height, fillPaint);
        }
        // Handles take the current theme colour, grey when disabled; the start knob sits at the
        // top and the end knob at the bottom.
        int handleColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        handlePaint.setColor(isEnabled() ? handleColor : Color.GRAY);
        float knob = 6 * density;
        canvas.drawLine(left, 0, left, height, handlePaint);
        canvas.drawCircle(left, knob, knob, handlePaint);
        canvas.drawLine(right, 0, right, height, handlePaint);
        canvas.drawCircle(right, height - knob, knob, handlePaint);
        // The white play cursor is drawn last, over the handles.
        if (seek) {
            float x = timeToX(progress);
            handlePaint.setColor(Color.WHITE);
            canvas.drawLine(x, 0, x, height, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With nothing to edit, the event is not consumed.
        if (!isEnabled() || soundFile == null || duration <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = lastX = x;
                moved = false;
                // A touch within 24 dp of a handle grabs it; when both are in reach the nearer
                // wins, and on a tie the start handle wins only when the touch lies left of it.
                float grab = 24 * density;
                float left = timeToX(clipLeft);
                float right = timeToX(clipRight);
                float toLeft = Math.abs(x - left);
                float toRight = Math.abs(x - right);
                if (toLeft <= grab || toRight <= grab) {
                    touchMode = toLeft < toRight || (toLeft == toRight && x < left) ? HANDLE_LEFT : HANDLE_RIGHT;
                    if (listener != null) {
                        listener.onScrubStateChanged(true);
                    }
                } else {
                    touchMode = HANDLE_SCROLL;
                }
                // The parent is asked not to intercept, so the rest of the gesture reaches this
                // view.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // moved becomes true once the finger strays past the touch slop from where it went
                // down and stays true for the gesture; it separates a tap from a scroll.
                if (Math.abs(x - downX) > touchSlop) {
                    moved = true;
                }
                if (touchMode == HANDLE_LEFT) {
                    // The start stays at least MIN_RANGE_TIME before the end and not below 0.
                    // Example: end at 5000 ms and the finger at 4950 ms put the start at 4900.
                    int left = Math.min(xToTime(x), clipRight - MIN_RANGE_TIME);
                    clipLeft = Math.max(0, left);
                    if (listener != null) {
                        listener.onClipLeftChanged(clipLeft);
                    }
                    invalidate();
                } else if (touchMode == HANDLE_RIGHT) {
                    // The end stays at least MIN_RANGE_TIME after the start and not past the
                    // song's end.
                    int right = Math.max(xToTime(x), clipLeft + MIN_RANGE_TIME);
                    clipRight = Math.min(duration, right);
                    if (listener != null) {
                        listener.onClipRightChanged(clipRight);
                    }
                    invalidate();
                } else if (touchMode == HANDLE_SCROLL && moved) {
                    // Dragging right shows earlier time, so the offset falls by the finger's
                    // travel since the last event.
                    offset = clampOffset(offset - (x - lastX));
                    invalidate();
                }
                lastX = x;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The mode is read before it is reset so that a handle drag's end is reported even
                // on cancel.
                int mode = touchMode;
                touchMode = HANDLE_NONE;
                if (mode == HANDLE_LEFT || mode == HANDLE_RIGHT) {
                    if (listener != null) {
                        listener.onScrubStateChanged(false);
                    }
                } else if (mode == HANDLE_SCROLL && !moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                    if (listener != null) {
                        listener.onPositionChanged(xToTime(x));
                    }
                }
                return true;
            }
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
