package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;

import app.core.skin.theme.ThemeManager;

/**
 * A rotary knob with a ring of graduation marks over a 270 degree arc (from bottom left round to
 * bottom right). Turning it with a finger changes the progress; the marks up to the progress take
 * the selected colour of the graduation tint list, and a dot on the knob points at the progress in
 * the indicator tint colour. setProgress does not call the listener.
 */
public class RotateStepBar extends View {

    public interface OnRotateChangedListener {
        /**
         * The user turned the knob to a new progress.
         */
        void onRotateChanged(RotateStepBar bar, int progress);

        /**
         * A turn starts (true) or ends (false).
         */
        void onRotateTouchChanged(RotateStepBar bar, boolean touching);
    }

    private static final float SWEEP = 270f;
    private static final int MARKS = 21;
    private static final int[] STATE_ENABLED_SELECTED =
            {android.R.attr.state_enabled, android.R.attr.state_selected};
    private static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    private static final int[] STATE_DISABLED_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_DISABLED = {};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;
    private ColorStateList graduationTint;
    private ColorStateList indicatorTint;
    private OnRotateChangedListener listener;
    private boolean touching;
    private float lastAngle;
    /** The fraction while turning, kept unrounded so slow turns add up. */
    private float dragFraction;

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int themeColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        graduationTint = ColorUtils.createColorStateList(0x33ffffff, themeColor, 0xffc2c2c2);
        indicatorTint = ColorUtils.createTwoStateColors(themeColor, 0xffc2c2c2);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    /**
     * Colours of the marks: the selected state for marks up to the progress, the disabled state
     * while the knob is disabled.
     */
    public void setMainGraduationTintList(ColorStateList tint) {
        graduationTint = tint;
        invalidate();
    }

    /**
     * Colours of the dot that points at the progress.
     */
    public void setIndicatorOverlayTintList(ColorStateList tint) {
        indicatorTint = tint;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    private float fraction() {
        return max > 0 ? (float) progress / max : 0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DensityUtils.dp2px(getContext(), 72);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        float radius = Math.min(w, h) / 2;
        if (radius <= 0) {
            return;
        }
        boolean enabled = isEnabled();
        float fraction = fraction();

        // Graduation marks on the outer ring.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, radius / 24));
        for (int i = 0; i < MARKS; i++) {
            float markFraction = (float) i / (MARKS - 1);
            boolean selected = fraction > 0 && markFraction <= fraction + 0.0001f;
            int[] state = enabled ? (selected ? STATE_ENABLED_SELECTED : STATE_ENABLED)
                    : (selected ? STATE_DISABLED_SELECTED : STATE_DISABLED);
            paint.setColor(graduationTint.getColorForState(state, graduationTint.getDefaultColor()));
            double angle = Math.toRadians(-SWEEP / 2 + SWEEP * markFraction);
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            canvas.drawLine(cx + sin * radius * 0.84f, cy - cos * radius * 0.84f,
                    cx + sin * radius, cy - cos * radius, paint);
        }

        // The knob.
        float knob = radius * 0.7f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff3c3c3c);
        canvas.drawCircle(cx, cy, knob, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1f, radius / 36));
        paint.setColor(0x33ffffff);
        canvas.drawCircle(cx, cy, knob, paint);

        // The dot that points at the progress.
        double angle = Math.toRadians(-SWEEP / 2 + SWEEP * fraction);
        int[] state = enabled ? STATE_ENABLED : STATE_DISABLED;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(indicatorTint.getColorForState(state, indicatorTint.getDefaultColor()));
        canvas.drawCircle(cx + (float) Math.sin(angle) * knob * 0.7f,
                cy - (float) Math.cos(angle) * knob * 0.7f, knob * 0.12f, paint);
    }

    // Clockwise from the top, in degrees, -180..180.
    private float angleOf(MotionEvent event) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        return (float) Math.toDegrees(Math.atan2(event.getX() - cx, cy - event.getY()));
    }

    /**
     * The knob turns by the angle the finger moves round its centre, not to where the finger is,
     * so it never jumps and stops at both ends of the arc.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastAngle = angleOf(event);
                dragFraction = fraction();
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onRotateTouchChanged(this, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    float angle = angleOf(event);
                    float delta = angle - lastAngle;
                    if (delta > 180) {
                        delta -= 360;
                    } else if (delta < -180) {
                        delta += 360;
                    }
                    lastAngle = angle;
                    dragFraction = Math.max(0f, Math.min(1f, dragFraction + delta / SWEEP));
                    int newProgress = Math.round(dragFraction * max);
                    if (newProgress != progress) {
                        progress = newProgress;
                        invalidate();
                        if (listener != null) {
                            listener.onRotateChanged(this, progress);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touching) {
                    touching = false;
                    if (listener != null) {
                        listener.onRotateTouchChanged(this, false);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
