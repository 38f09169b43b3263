/*
 * Keeps a map from adapter position to the last height seen for that row. It is filled after each
 * finished layout and each vertical scroll from the children on screen, and re-keyed on inserts
 * and removes so its keys keep following adapter positions. computeVerticalScrollOffset adds up
 * the stored heights above the first visible row and how far that row sits above the top. A row
 * never laid out adds nothing.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager whose scroll offset is exact for items of different heights: it
 * remembers each laid-out item's height and sums the heights above the first visible item.
 */
public class OffsetLinearLayoutManager extends LinearLayoutManager {

    /**
     * Entries stay after their rows scroll away, so the sum can reach back to the top of the list.
     */
    private final SparseIntArray heights = new SparseIntArray();

    public OffsetLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        rememberHeights();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        // Recording after each scroll picks up rows that just came into view.
        rememberHeights();
        return scrolled;
    }

    private void rememberHeights() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                heights.put(getPosition(child), child.getHeight());
            }
        }
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        shiftHeights(positionStart, 0, itemCount);
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
        shiftHeights(positionStart, itemCount, 0);
    }

    private void shiftHeights(int from, int removed, int added) {
        // For example, removing 2 items at 2 keeps keys 0 and 1, drops 2 and 3, and turns 4 into
        // 2; adding 3 at 1 keeps 0 and moves 1 to 4. A new map is built so the old keys are read
        // before any are overwritten.
        SparseIntArray shifted = new SparseIntArray();
        for (int i = 0; i < heights.size(); i++) {
            int pos = heights.keyAt(i);
            if (pos < from) {
                shifted.put(pos, heights.valueAt(i));
            } else if (pos >= from + removed) {
                shifted.put(pos - removed + added, heights.valueAt(i));
            }
        }
        heights.clear();
        for (int i = 0; i < shifted.size(); i++) {
            heights.put(shifted.keyAt(i), shifted.valueAt(i));
        }
    }

    /**
     * Pixels scrolled from the top; the state may be null.
     */
    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int first = findFirstVisibleItemPosition();
        View firstView = findViewByPosition(first);
        if (first < 0 || firstView == null) {
            return 0;
        }
        // For example, first visible row 3 with top at -40 and rows 0 to 2 each 100 high gives 40
        // + 300 = 340.
        int offset = -firstView.getTop();
        for (int i = 0; i < first; i++) {
            offset += heights.get(i, 0);
        }
        return offset;
    }
}
