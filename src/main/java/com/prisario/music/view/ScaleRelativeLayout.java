/*
 * Lays its children out at full screen size, then scales the drawing so that layout fits the space
 * the parent offered. onMeasure records both sizes and dispatchDraw uses them.
 * setInterceptTouchEvent can keep every touch from reaching the children.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lb.library.ScreenUtils;

public class ScaleRelativeLayout extends RelativeLayout {

    float designWidth;
    float designHeight;
    float measuredWidth;
    float measuredHeight;
    boolean interceptTouch;

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Example: screen height 2000, offered height 1000, no padding: the scale is 0.5 and the
        // translate is -500, so content rows 0 to 2000 land on 0 to 1000.
        float scale = (measuredHeight - getPaddingTop() - getPaddingBottom()) / designHeight;
        canvas.scale(scale, scale, measuredWidth / 2, measuredHeight / 2);
        canvas.translate(0, (measuredHeight - designHeight) / 2);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouch || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(RelativeLayout.getDefaultSize(0, widthMeasureSpec), RelativeLayout.getDefaultSize(0, heightMeasureSpec));
        designHeight = ScreenUtils.getScreenHeight(getContext());
        designWidth = ScreenUtils.getScreenWidth(getContext());
        // Captured before the second pass, which measures the children at screen size.
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) designWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) designHeight, MeasureSpec.EXACTLY));
    }

    public void setInterceptTouchEvent(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }
}
