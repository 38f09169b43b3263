/*
 * A square view that draws one drawable inset within its bounds and spins itself once every 30
 * seconds while rotation is enabled and it is attached to a window. An ObjectAnimator drives
 * setDegrees, which adds rotationBase so a paused spin resumes from its last angle.
 * updateAnimation starts or pauses the animator whenever the attach state or the enabled flag
 * changes. onDraw picks the inset from the effect, shadow or plain mode.
 */
package com.prisario.music.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;

import com.lb.library.DensityUtils;

public class RotationalView extends View {

    private ObjectAnimator animator;
    private Drawable drawable;
    /**
     * Angle saved at the last pause and added to each animated value, so the spin continues
     * instead of jumping back to zero.
     */
    private float rotationBase;
    private float degrees;

    private boolean attached;
    private boolean rotateEnabled;
    /**
     * onDraw insets the image by (1 - ratio) of the half-side, so with a half-side of 100 px the
     * plain image is inset 18 px and the effect image 30 px.
     */
    private float innerRatio = 0.82f;
    private float outerRatio = 0.7f;

    private boolean effectMode = false;
    private boolean showShadow = false;
    private Paint paint;
    private float marginPx;

    public RotationalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RotationalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void updateAnimation() {
        if (rotateEnabled && attached) {
            startAnimation();
        } else {
            pauseAnimation();
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        // The animator calls setDegrees by reflection, hence @Keep on it; a repeat count of -1
        // loops the 0 to 359 sweep forever.
        animator = ObjectAnimator.ofFloat(this, "degrees", 0, 359);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(-1);
        animator.setDuration(30000L);
        marginPx = DensityUtils.dp2px(context, 7f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x26000000);
        paint.setStyle(Paint.Style.FILL);
    }

    private void pauseAnimation() {
        if (null != animator && animator.isRunning()) {
            // Saved before cancel because the next start begins again at 0 and setDegrees adds
            // this angle back.
            rotationBase = degrees;
            animator.cancel();
        }
    }

    private void startAnimation() {
        if (null != animator && !animator.isRunning()) {
            animator.start();
        }
    }

    public void restartAnimation() {
        // Cleared first so both branches end at a true 0: a running animation restarts from 0, and
        // a stopped view is reset without starting.
        rotationBase = 0;
        if (null != animator) {
            if (animator.isRunning()) {
                animator.cancel();
                animator.start();
            } else {
                setDegrees(0);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int r = Math.min(width, height) / 2;
        if (r <= 0)
            return;
        int centerX = width / 2;
        // setRotation turns the view around this pivot, so the image spins in place.
        setPivotX(centerX);
        int centerY = height / 2;
        setPivotY(centerY);
        float radius;
        if (effectMode) {
            radius = r * (1 - outerRatio);
        } else if (showShadow) {
            float realRadius = r * innerRatio;
            canvas.drawCircle(centerX, centerY, realRadius, paint);
            // The image edge ends marginPx inside the shadow circle, leaving a ring visible; with
            // r 100 the circle radius is 82 and the inset is 18 + marginPx.
            radius = r - realRadius + marginPx;
        } else {
            radius = r * (1 - innerRatio);
        }
        int border = (int) radius;
        boolean drawable = this.drawable != null;
        if (drawable && this.drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) this.drawable).getBitmap();
            // A recycled bitmap cannot be drawn, so that drawable is skipped for this frame.
            drawable = bitmap != null && !bitmap.isRecycled();
        }
        if (drawable) {
            this.drawable.setBounds(border, border, width - border, height - border);
            this.drawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first pass yields the measured sizes; the view becomes a square with the smaller one
        // as its side.
        int wh = Math.min(getMeasuredWidth(), getMeasuredHeight());
        int widthAndHeightSpec = MeasureSpec.makeMeasureSpec(wh, MeasureSpec.EXACTLY);
        super.onMeasure(widthAndHeightSpec, widthAndHeightSpec);
    }

    @Keep
    public void setDegrees(float degrees) {
        // Example: paused at 120 and started again, the animator feeds 0, 1, 2 and the view turns
        // to 120, 121, 122; totals above 360 go to setRotation unchanged.
        degrees += rotationBase;
        if (this.degrees != degrees) {
            this.degrees = degrees;
            setRotation(degrees);
        }
    }

    public void setEffectMode(boolean effectMode) {
        this.effectMode = effectMode;
        invalidate();
    }

    public void setImageDrawable(int rId) {
        setImageDrawable(getResources().getDrawable(rId));
    }

    public void setImageDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        if (this.rotateEnabled != rotateEnabled) {
            this.rotateEnabled = rotateEnabled;
            updateAnimation();
        }
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        invalidate();
    }
}
