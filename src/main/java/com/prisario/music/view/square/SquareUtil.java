package com.prisario.music.view.square;

import android.view.View;

/**
 * Sizes for views that keep a fixed ratio between width and height.
 */
public final class SquareUtil {

    /** The width is given and the height follows from it. */
    public static final int BASE_WIDTH = 0;
    /** The height is given and the width follows from it. */
    public static final int BASE_HEIGHT = 1;

    private SquareUtil() {
    }

    /**
     * Turns the width and height a view is given (the sizes of its measure specs) into the
     * measure specs it measures itself with.
     */
    public interface SquareSize {
        int[] measure(int width, int height);
    }

    /**
     * With BASE_WIDTH the height is the width times ratio (0.5625 gives 16:9); with BASE_HEIGHT the
     * width is the height times ratio. Both come back as exact specs.
     */
    public static SquareSize create(final int base, final float ratio) {
        return new SquareSize() {
            @Override
            public int[] measure(int width, int height) {
                if (base == BASE_HEIGHT) {
                    width = (int) (height * ratio);
                } else {
                    height = (int) (width * ratio);
                }
                return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
            }
        };
    }
}
