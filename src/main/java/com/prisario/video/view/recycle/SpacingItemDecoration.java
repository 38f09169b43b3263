/*
 * getItemOffsets gives each item the spacing before it, plus the spacing after it only for the
 * last item. That yields a single gap between neighbours. The orientation is read from a
 * LinearLayoutManager (GridLayoutManager extends it); any other manager is treated as vertical.
 */
package com.prisario.video.view.recycle;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a fixed space between the items of a linear list, along its orientation; the space before
 * the first and after the last item can be left out.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private boolean includeStartSpacing = true;
    private boolean includeEndSpacing = true;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public void setIncludeStartSpacing(boolean includeStartSpacing) {
        this.includeStartSpacing = includeStartSpacing;
    }

    public void setIncludeEndSpacing(boolean includeEndSpacing) {
        this.includeEndSpacing = includeEndSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The count comes from the layout state, not from the adapter.
        int count = state.getItemCount();
        int before = position == 0 ? (includeStartSpacing ? spacing : 0) : spacing;
        // For example, with spacing 8, three items and both flags set, the items get before/after
        // of 8/0, 8/0 and 8/8.
        int after = position == count - 1 && includeEndSpacing ? spacing : 0;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // A horizontal list puts the spacing on the left and right; otherwise it goes on the top
        // and bottom.
        boolean horizontal = manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
        if (horizontal) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }
}
