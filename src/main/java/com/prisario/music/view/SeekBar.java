package com.prisario.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;

import app.core.skin.theme.ThemeManager;

/**
 * A seek bar drawn by hand: a track from the progress drawable (its background and progress
 * layers), a round thumb and an optional round overlay inside the thumb. It runs horizontally or,
 * with android:orientation="vertical", from the bottom up. While pressed it can show the progress
 * mapped onto a description range (for example -15..15 for an equalizer band).
 */
public class SeekBar extends View {

    /**
     * Told when the user starts and stops dragging and whenever the progress changes.
     */
    public interface SeekBarListener {
        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);

        /**
         * fromUser is true for drags and taps, false for setProgress.
         */
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    }

    // Framework attributes read from XML; obtainStyledAttributes needs them in ascending id order.
    private static final int[] ATTRS = {android.R.attr.orientation, android.R.attr.max,
            android.R.attr.progress, android.R.attr.progressDrawable, android.R.attr.thumb};

    protected Drawable mProgressDrawable;
    protected Drawable mThumbDrawable;
    protected Drawable mThumbOverLay;
    /** The whole track. */
    protected final Rect mBgRect = new Rect();
    /** The filled part of the track, from its start to the thumb. */
    protected final Rect mProgressRect = new Rect();
    protected final Rect mThumbRect = new Rect();
    protected final Rect mThumbOverLayRect = new Rect();
    /** Inset of the overlay inside the thumb on every side. */
    protected int mThumbOverlayPadding;
    protected int mProgress;
    protected int mMax = 100;

    private final boolean vertical;
    private final int trackSize;
    private int thumbSize;
    private SeekBarListener listener;
    private boolean clickDirectly = true;
    private boolean tracking;
    /** Distance from the touch to the thumb centre when a drag starts on the thumb. */
    private float dragOffset;
    private ValueAnimator animator;

    private boolean hasDescription;
    private int descriptionMin;
    private int descriptionMax;
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int descriptionColor;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int themeColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        trackSize = DensityUtils.dp2px(context, 4);
        thumbSize = DensityUtils.dp2px(context, 16);
        mThumbOverlayPadding = DensityUtils.dp2px(context, 4);
        descriptionPaint.setTextSize(DensityUtils.sp2px(context, 10));
        descriptionPaint.setTextAlign(Paint.Align.CENTER);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        vertical = a.getInt(0, LinearLayout.HORIZONTAL) == LinearLayout.VERTICAL;
        mMax = Math.max(0, a.getInt(1, 100));
        mProgress = clamp(a.getInt(2, 0));
        Drawable progress = a.getDrawable(3);
        // android:thumb="@null" is a way to ask for no thumb at all.
        boolean thumbGiven = a.hasValue(4);
        Drawable thumb = a.getDrawable(4);
        a.recycle();

        setProgressDrawable(progress != null ? progress : createDefaultProgressDrawable(themeColor));
        if (thumbGiven) {
            mThumbDrawable = thumb;
            if (thumb != null && thumb.getIntrinsicWidth() > 0) {
                thumbSize = thumb.getIntrinsicWidth();
            }
        } else {
            mThumbDrawable = createOval(ColorStateList.valueOf(0xffffffff));
            ((GradientDrawable) mThumbDrawable).setStroke(DensityUtils.dp2px(context, 1), 0x33000000);
        }
        descriptionColor = themeColor;
        setClickable(true);
    }

    private GradientDrawable createOval(ColorStateList color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Plain (unclipped) layers, so the fill is drawn into mProgressRect in both orientations.
     */
    private Drawable createDefaultProgressDrawable(int progressColor) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(trackSize / 2f);
        background.setColor(0x4d9e9e9e);
        GradientDrawable progress = new GradientDrawable();
        progress.setCornerRadius(trackSize / 2f);
        progress.setColor(ColorUtils.createTwoStateColors(progressColor, 0xffc2c2c2));
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{background, progress});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return mMax;
    }

    /**
     * A progress above the new max comes down to it.
     */
    public void setMax(int max) {
        mMax = Math.max(0, max);
        if (mProgress > mMax) {
            mProgress = mMax;
        }
        updateBounds();
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * With animate the thumb slides to the new value over a quarter second; the listener hears
     * every step with fromUser false.
     */
    public void setProgress(int progress, boolean animate) {
        cancelAnimation();
        progress = clamp(progress);
        if (animate && progress != mProgress) {
            animator = ValueAnimator.ofInt(mProgress, progress);
            animator.setDuration(250);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    applyProgress((Integer) animation.getAnimatedValue(), false, true);
                }
            });
            animator.start();
        } else {
            // Programmatic changes are always reported, even when the value is the same, so a
            // caller's text that follows the listener shows the first value too.
            applyProgress(progress, false, true);
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private int clamp(int progress) {
        return Math.max(0, Math.min(mMax, progress));
    }

    private void applyProgress(int progress, boolean fromUser, boolean notifyUnchanged) {
        progress = clamp(progress);
        boolean changed = progress != mProgress;
        mProgress = progress;
        if (changed) {
            updateBounds();
            invalidate();
        }
        if (listener != null && (changed || notifyUnchanged)) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    /**
     * Drawn with its android.R.id.background and android.R.id.progress layers (and
     * secondaryProgress where a subclass uses it); any other drawable is drawn as the fill.
     */
    public void setProgressDrawable(Drawable drawable) {
        mProgressDrawable = drawable;
        if (drawable != null) {
            drawable.setState(getDrawableState());
        }
        invalidate();
    }

    /**
     * Fills the round thumb with this colour (grey while disabled).
     */
    public void setThumbColor(int color) {
        mThumbDrawable = createOval(ColorUtils.createTwoStateColors(color, 0xffc2c2c2));
        mThumbDrawable.setState(getDrawableState());
        descriptionColor = color;
        updateBounds();
        invalidate();
    }

    /**
     * Draws a round overlay of these colours inside the thumb, inset by the overlay padding.
     */
    public void setThumbOverlayColor(ColorStateList colors) {
        mThumbOverLay = createOval(colors);
        mThumbOverLay.setState(getDrawableState());
        descriptionColor = colors.getDefaultColor();
        invalidate();
    }

    /**
     * While pressed, the progress is shown mapped onto min..max, e.g. -15..15 shows "+3" at 60 of
     * 100.
     */
    public void setDescriptionRange(int min, int max) {
        hasDescription = true;
        descriptionMin = min;
        descriptionMax = max;
        requestLayout();
        invalidate();
    }

    /**
     * With false, a tap on the track does nothing: only a drag that starts on the thumb moves it.
     */
    public void setClickDirectly(boolean clickDirectly) {
        this.clickDirectly = clickDirectly;
    }

    /**
     * Where the thumb is drawn, in this view's coordinates.
     */
    public Rect getThumbRect() {
        return mThumbRect;
    }

    /**
     * Mirrors a seek gesture made elsewhere (on the video surface) as a press of this bar: it is
     * pressed while the gesture moves and released when it ends. The progress itself is left to
     * the caller.
     */
    public void handleCustomEvent(MotionEvent event, float distance) {
        int action = event.getActionMasked();
        setPressed(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
    }

    private int descriptionSpace() {
        if (!hasDescription) {
            return 0;
        }
        Paint.FontMetrics fm = descriptionPaint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent) + DensityUtils.dp2px(getContext(), 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thickness = Math.max(thumbSize, trackSize);
        int length = DensityUtils.dp2px(getContext(), 160);
        int width;
        int height;
        if (vertical) {
            width = thickness + getPaddingLeft() + getPaddingRight();
            height = length + descriptionSpace() + getPaddingTop() + getPaddingBottom();
        } else {
            width = length + getPaddingLeft() + getPaddingRight();
            height = thickness + descriptionSpace() + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    /**
     * Lays out the track, the fill and the thumb for the current progress. The track ends half a
     * thumb inside the content area, so the thumb fits at both ends.
     */
    private void updateBounds() {
        int half = thumbSize / 2;
        int top = getPaddingTop() + descriptionSpace();
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        float fraction = mMax > 0 ? (float) mProgress / mMax : 0f;
        if (vertical) {
            int cx = (left + right) / 2;
            int start = bottom - half;
            int end = top + half;
            mBgRect.set(cx - trackSize / 2, end, cx - trackSize / 2 + trackSize, start);
            int y = Math.round(start - (start - end) * fraction);
            mProgressRect.set(mBgRect.left, y, mBgRect.right, start);
            mThumbRect.set(cx - half, y - half, cx - half + thumbSize, y - half + thumbSize);
        } else {
            int cy = (top + bottom) / 2;
            int start = left + half;
            int end = right - half;
            mBgRect.set(start, cy - trackSize / 2, end, cy - trackSize / 2 + trackSize);
            int x = Math.round(start + (end - start) * fraction);
            mProgressRect.set(start, mBgRect.top, x, mBgRect.bottom);
            mThumbRect.set(x - half, cy - half, x - half + thumbSize, cy - half + thumbSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawProgress(canvas);
        drawThumb(canvas);
        if (hasDescription && isPressed()) {
            drawDescription(canvas);
        }
    }

    protected void drawProgress(Canvas canvas) {
        if (mProgressDrawable == null) {
            return;
        }
        if (mProgressDrawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) mProgressDrawable;
            Drawable background = layers.findDrawableByLayerId(android.R.id.background);
            if (background != null) {
                background.setBounds(mBgRect);
                background.draw(canvas);
            }
            Drawable progress = layers.findDrawableByLayerId(android.R.id.progress);
            if (progress != null) {
                drawFill(canvas, progress);
            }
        } else {
            drawFill(canvas, mProgressDrawable);
        }
    }

    // A ClipDrawable clips itself by level over the whole track; anything else fills the part.
    private void drawFill(Canvas canvas, Drawable fill) {
        if (fill instanceof ClipDrawable) {
            fill.setBounds(mBgRect);
            fill.setLevel(mMax > 0 ? (int) (mProgress * 10000L / mMax) : 0);
        } else {
            fill.setBounds(mProgressRect);
        }
        fill.draw(canvas);
    }

    protected void drawThumb(Canvas canvas) {
        if (mThumbDrawable != null) {
            mThumbDrawable.setBounds(mThumbRect);
            mThumbDrawable.draw(canvas);
        }
        if (mThumbOverLay != null) {
            mThumbOverLayRect.set(mThumbRect);
            mThumbOverLayRect.inset(mThumbOverlayPadding, mThumbOverlayPadding);
            mThumbOverLay.setBounds(mThumbOverLayRect);
            mThumbOverLay.draw(canvas);
        }
    }

    // Above the thumb when horizontal, above the track's top end when vertical.
    private void drawDescription(Canvas canvas) {
        float fraction = mMax > 0 ? (float) mProgress / mMax : 0f;
        int value = descriptionMin + Math.round((descriptionMax - descriptionMin) * fraction);
        String text = value > 0 ? "+" + value : String.valueOf(value);
        float x = vertical ? mBgRect.centerX() : mThumbRect.centerX();
        float baseline = getPaddingTop() - descriptionPaint.getFontMetrics().ascent;
        descriptionPaint.setColor(descriptionColor);
        canvas.drawText(text, x, baseline, descriptionPaint);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        if (mProgressDrawable != null) {
            mProgressDrawable.setState(state);
        }
        if (mThumbDrawable != null) {
            mThumbDrawable.setState(state);
        }
        if (mThumbOverLay != null) {
            mThumbOverLay.setState(state);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float position = vertical ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean onThumb = isOnThumb(event.getX(), event.getY());
                if (!clickDirectly && !onThumb) {
                    return false;
                }
                cancelAnimation();
                tracking = true;
                dragOffset = clickDirectly ? 0 : position - thumbCenter();
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTo(position);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    trackTo(position);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        trackTo(position);
                    }
                    tracking = false;
                    setPressed(false);
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
            default:
                return tracking;
        }
    }

    private boolean isOnThumb(float x, float y) {
        // A finger is wider than the thumb, so half a thumb of slop on every side.
        int slop = thumbSize / 2;
        return x >= mThumbRect.left - slop && x <= mThumbRect.right + slop
                && y >= mThumbRect.top - slop && y <= mThumbRect.bottom + slop;
    }

    private float thumbCenter() {
        return vertical ? mThumbRect.centerY() : mThumbRect.centerX();
    }

    private void trackTo(float position) {
        float center = position - dragOffset;
        float fraction;
        if (vertical) {
            int length = mBgRect.height();
            fraction = length > 0 ? (mBgRect.bottom - center) / length : 0f;
        } else {
            int length = mBgRect.width();
            fraction = length > 0 ? (center - mBgRect.left) / length : 0f;
        }
        fraction = Math.max(0f, Math.min(1f, fraction));
        applyProgress(Math.round(fraction * mMax), true, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }
}
