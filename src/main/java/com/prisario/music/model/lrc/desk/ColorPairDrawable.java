/*
 * Paints a circle as two filled half-discs in the two colours given at construction, centred in
 * the bounds and sized to their shorter side; alpha and a colour filter go on the one shared
 * paint, so they apply to both halves.
 */
package com.prisario.music.model.lrc.desk;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A round swatch of a lyric colour pair: the current line's colour on the upper half, the other
 * lines' colour on the lower half.
 */
public class ColorPairDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int upperColor;
    private final int lowerColor;

    public ColorPairDrawable(int upperColor, int lowerColor) {
        this.upperColor = upperColor;
        this.lowerColor = lowerColor;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // With bounds 100 wide and 60 high, the circle is 60 across and starts 20 px from the left
        // (centre 50 minus 30).
        float size = Math.min(bounds.width(), bounds.height());
        float left = bounds.exactCenterX() - size / 2;
        float top = bounds.exactCenterY() - size / 2;
        oval.set(left, top, left + size, top + size);
        paint.setColor(upperColor);
        // Angles run clockwise from three o'clock, so the sweep from 180 covers the top half and
        // the sweep from 0 the bottom; using the centre makes each a filled half-disc.
        canvas.drawArc(oval, 180, 180, true, paint);
        paint.setColor(lowerColor);
        canvas.drawArc(oval, 0, 180, true, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
