package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Light arc-shaped highlight filling the left part of the player, shown while double taps seek
 * back. The oval is centred on the left edge, so only its right curve shows.
 */
public class OvalOverlayLeftView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public OvalOverlayLeftView(Context context) {
        this(context, null);
    }

    public OvalOverlayLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x33FFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * True for the left-hand view: the oval's flat side lies beyond the left edge.
     */
    protected boolean isLeft() {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        if (isLeft()) {
            oval.set(-width, -height * 0.25f, width, height * 1.25f);
        } else {
            oval.set(0, -height * 0.25f, width * 2, height * 1.25f);
        }
        canvas.drawOval(oval, paint);
    }
}
