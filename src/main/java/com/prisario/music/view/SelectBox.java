package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.lb.library.DensityUtils;

import app.core.skin.theme.ThemeManager;

/**
 * A check box on an image view: a click flips its selected state. The image (android:src, usually
 * a selector on state_selected) shows the state; without one it draws a rounded box that is filled
 * and ticked while selected, in the image tint colour for the current state.
 */
public class SelectBox extends AppCompatImageView implements View.OnClickListener {

    /**
     * Told of every change: byUser is true for a click, false for setSelected.
     */
    public interface OnSelectChangedListener {
        void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected);
    }

    private OnSelectChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Path tick = new Path();

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The click of the box itself; callers also forward clicks on a surrounding row here. A
     * disabled box does not change.
     */
    @Override
    public void onClick(View v) {
        if (isEnabled()) {
            changeSelected(!isSelected(), true);
        }
    }

    /**
     * Sets the state and tells the listener (byUser false) even when the state stays the same, so
     * views that follow the box are set up by the first call.
     */
    @Override
    public void setSelected(boolean selected) {
        changeSelected(selected, false);
    }

    private void changeSelected(boolean selected, boolean byUser) {
        super.setSelected(selected);
        if (listener != null) {
            listener.onSelectChanged(this, byUser, selected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() != null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int size = DensityUtils.dp2px(getContext(), 24);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        int color = currentColor();
        float contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentH = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(contentW, contentH) * 0.75f;
        float left = getPaddingLeft() + (contentW - size) / 2;
        float top = getPaddingTop() + (contentH - size) / 2;
        float stroke = Math.max(1f, size / 10);
        box.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
        paint.setColor(color);
        paint.setStrokeWidth(stroke);
        if (isSelected()) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(box, size / 6, size / 6, paint);
            tick.reset();
            tick.moveTo(left + size * 0.24f, top + size * 0.52f);
            tick.lineTo(left + size * 0.43f, top + size * 0.70f);
            tick.lineTo(left + size * 0.77f, top + size * 0.33f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xffffffff);
            paint.setStrokeWidth(stroke * 1.3f);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(box, size / 6, size / 6, paint);
        }
    }

    // The image tint for the current state; without a tint, the skin colour when selected, else grey.
    private int currentColor() {
        ColorStateList tint = ImageViewCompat.getImageTintList(this);
        int fallback = isSelected() ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : 0xff9e9e9e;
        int color = tint != null ? tint.getColorForState(getDrawableState(), fallback) : fallback;
        return isEnabled() ? color : (color & 0x00ffffff) | 0x61000000;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
