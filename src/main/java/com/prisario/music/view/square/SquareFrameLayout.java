package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame measured through a SquareUtil.SquareSize; by default it is square, as tall as it is wide.
 */
public class SquareFrameLayout extends FrameLayout {

    private SquareUtil.SquareSize square = SquareUtil.create(SquareUtil.BASE_WIDTH, 1f);

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(SquareUtil.SquareSize square) {
        this.square = square;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = square.measure(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(specs[0], specs[1]);
    }
}
