/*
 * getItemOffsets reserves room under each item, and onDraw paints the divider into that room. Both
 * use isLast to leave out the final adapter position. The Builder is the only way to create one,
 * with a colour that defaults to 0 (transparent) and a size that defaults to 1 pixel.
 */
package com.prisario.video.view.recycle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of one colour under every item of a list but the last, inset by a margin on both sides.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;
    private final int margin;

    private DividerDecoration(int color, int size, int margin) {
        paint.setColor(color);
        this.size = size;
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, by the line thickness, so consecutive items sit size pixels
        // apart.
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : size);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The line spans the list's content width minus the margin on each side, and is the same
        // for every row.
        int left = parent.getPaddingLeft() + margin;
        int right = parent.getWidth() - parent.getPaddingRight() - margin;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            // Adding translationY keeps the divider attached to its item while the item is
            // animated.
            float top = child.getBottom() + child.getTranslationY();
            canvas.drawRect(left, top, right, top + size, paint);
        }
    }

    private static boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With no adapter this is false, so every child gets a line.
        return adapter != null && parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1;
    }

    public static class Builder {
        private int color;
        private int size = 1;
        private int margin;

        public Builder(Context context) {
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder margin(int margin) {
            this.margin = margin;
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(color, size, margin);
        }
    }
}
