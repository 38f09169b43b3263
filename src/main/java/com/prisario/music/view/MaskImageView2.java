/*
 * Image view drawn in three layers: bottomColor fills the canvas, the image goes over it, and
 * maskColor is laid over the result. Only maskColor comes from attributes; bottomColor stays 0,
 * transparent, until setBottomColor is called.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.attrs.AttrIds;

public class MaskImageView2 extends AppCompatImageView {
    private int maskColor;
    private int bottomColor;

    public MaskImageView2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.maskAttrs);
        maskColor = a.getColor(0, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Filling first lets this colour show through transparent parts of the image.
        canvas.drawColor(this.bottomColor);
        super.onDraw(canvas);
        canvas.drawColor(this.maskColor);
    }

    public void setBottomColor(final int bottomColor) {
        this.bottomColor = bottomColor;
        this.postInvalidate();
    }

    public void setMaskColor(final int maskColor) {
        this.maskColor = maskColor;
        this.postInvalidate();
    }
}
