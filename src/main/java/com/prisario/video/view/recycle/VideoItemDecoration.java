package com.prisario.video.view.recycle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing and dividers of the video lists: a line of one colour under each row while the divider
 * is visible, and space of the same size around each item (the grid cells) while the inset is
 * enabled. A header row (the first item, while it is shown) gets neither.
 */
public class VideoItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;
    private boolean dividerVisible = true;
    private boolean headerVisible;
    private boolean insetEnabled;

    public VideoItemDecoration(int size, int color) {
        this.size = size;
        paint.setColor(color);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setDividerVisible(boolean visible) {
        this.dividerVisible = visible;
    }

    /**
     * Whether the list's first item is a header row, which stays undecorated.
     */
    public void setHeaderVisible(boolean visible) {
        this.headerVisible = visible;
    }

    public void setInsetEnabled(boolean enabled) {
        this.insetEnabled = enabled;
    }

    private boolean isHeader(View view, RecyclerView parent) {
        return headerVisible && parent.getChildAdapterPosition(view) == 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isHeader(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (insetEnabled) {
            outRect.set(size, size, size, size);
        } else {
            outRect.set(0, 0, 0, dividerVisible ? size : 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (!dividerVisible || insetEnabled) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isHeader(child, parent)) {
                continue;
            }
            float top = child.getBottom() + child.getTranslationY();
            canvas.drawRect(child.getLeft(), top, child.getRight(), top + size, paint);
        }
    }
}
