/*
 * Image view that fills the whole canvas with a flat colour after the image, tinting it; the
 * colour comes from the first entry of AttrIds.maskAttrs and defaults to 0, fully transparent.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.attrs.AttrIds;

public class MaskImageView extends AppCompatImageView {
    private int maskColor;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.maskAttrs);
        maskColor = a.getColor(0, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(maskColor);
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        // postInvalidate lets this setter be called off the UI thread.
        postInvalidate();
    }

}
