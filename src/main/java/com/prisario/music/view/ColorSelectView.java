package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DensityUtils;

/**
 * A row of colour swatches (for lyric and subtitle text). A tap picks a swatch, rings it and tells
 * the listener; setColor rings the swatch of that colour without telling anyone.
 */
public class ColorSelectView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] COLORS = {
            0xffffffff, 0xfffff176, 0xffffb74d, 0xffef5350, 0xffec407a,
            0xffab47bc, 0xff42a5f5, 0xff26c6da, 0xff66bb6a
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int swatchSize;
    private final int ringWidth;
    /** Index into COLORS, or -1 when the colour set is not one of them. */
    private int selected = -1;
    private OnColorChangedListener listener;

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swatchSize = DensityUtils.dp2px(context, 24);
        ringWidth = DensityUtils.dp2px(context, 2);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Rings the swatch of this colour; a colour that has no swatch leaves none ringed.
     */
    public void setColor(int color) {
        selected = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                selected = i;
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each swatch gets a cell one and a half swatches wide.
        int width = COLORS.length * swatchSize * 3 / 2 + getPaddingLeft() + getPaddingRight();
        int height = swatchSize + ringWidth * 4 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float cellWidth() {
        return (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / COLORS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellWidth();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(swatchSize, cell - ringWidth * 4) / 2f;
        for (int i = 0; i < COLORS.length; i++) {
            float cx = getPaddingLeft() + cell * (i + 0.5f);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[i]);
            canvas.drawCircle(cx, cy, radius, paint);
            // A thin grey edge keeps the white swatch visible on light backgrounds.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(0x33000000);
            canvas.drawCircle(cx, cy, radius, paint);
            if (i == selected) {
                paint.setStrokeWidth(ringWidth);
                paint.setColor(COLORS[i] == 0xffffffff ? 0xff9e9e9e : COLORS[i]);
                canvas.drawCircle(cx, cy, radius + ringWidth * 1.5f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float cell = cellWidth();
            int index = cell > 0 ? (int) ((event.getX() - getPaddingLeft()) / cell) : -1;
            if (index >= 0 && index < COLORS.length) {
                boolean changed = index != selected;
                selected = index;
                invalidate();
                if (changed && listener != null) {
                    listener.onColorChanged(COLORS[index]);
                }
            }
            performClick();
        }
        return true;
    }
}
