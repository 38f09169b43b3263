package com.prisario.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prisario.music.view.SelectBox;

/**
 * The on/off switch of the equalizer screen (equalizer, volume boost, balance): a rounded track
 * with a knob, on the right in the select colour while on, on the left in grey while off. A click
 * flips it like any {@link SelectBox}.
 */
public class EqualizerToggleButton extends SelectBox {

    private static final int OFF_COLOR = 0xFF808080;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private int selectColor = 0xFF2196F3;

    public EqualizerToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The colour of the switch while it is on.
     */
    public void setSelectColor(int color) {
        this.selectColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = height / 2;
        int color = isSelected() ? selectColor : OFF_COLOR;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        paint.setColor(color);
        paint.setAlpha(isEnabled() ? 0x80 : 0x40);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(isEnabled() ? color : OFF_COLOR);
        float knobX = isSelected() ? track.right - radius : track.left + radius;
        canvas.drawCircle(knobX, track.centerY(), radius * 0.8f, paint);
    }
}
