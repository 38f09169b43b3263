package com.prisario.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The dots above the number keypad: one per digit of the password, filled for each digit typed.
 */
public class NumberPwdView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private int inputCount;
    private NumberLockView lockView;

    public NumberPwdView(Context context) {
        this(context, null);
    }

    public NumberPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
        gap = radius * 3;
        paint.setColor(0xFF808080);
        paint.setStrokeWidth(radius / 3);
    }

    /**
     * The keypad whose input these dots show; clearing the dots clears it too.
     */
    public void setLockView(NumberLockView lockView) {
        this.lockView = lockView;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Fills as many dots as digits were typed.
     */
    public void setInputCount(int count) {
        this.inputCount = count;
        invalidate();
    }

    /**
     * Empties the dots and the keypad's input and lets the keypad take input again.
     */
    public void clear() {
        setInputCount(0);
        if (lockView != null) {
            lockView.clearInput();
            lockView.setCanClick(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = NumberLockView.PASSWORD_LENGTH;
        int width = (int) (count * radius * 2 + (count - 1) * gap + getPaddingLeft() + getPaddingRight() + paint.getStrokeWidth());
        int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + paint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = NumberLockView.PASSWORD_LENGTH;
        float total = count * radius * 2 + (count - 1) * gap;
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i < inputCount ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
