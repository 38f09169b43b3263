/*
 * Keeps an optional empty view in step with the adapter's item count. setAdapter moves one shared
 * observer from the old adapter to the new one, and that observer calls updateEmptyView on
 * whole-set changes, inserts and removes, so the count is checked each time it can change.
 * updateEmptyView then sets the empty view and the list to opposite visibilities. setEmptyView
 * hides the view it replaces before checking again.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The music lists' RecyclerView: it can hold an empty view that it shows, in its own place, while
 * its adapter has no items.
 */
public class MusicRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Only changes, inserts and removes are watched; range changes and moves keep the item count
     * as it is.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public MusicRecyclerView(Context context) {
        super(context);
    }

    public MusicRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the view shown instead of the list while the adapter is empty; null shows the list always.
     */
    public void setEmptyView(View emptyView) {
        // A replaced empty view is hidden so it does not stay on screen beside the list; passing
        // the same view again leaves it alone.
        if (this.emptyView != null && this.emptyView != emptyView) {
            this.emptyView.setVisibility(View.GONE);
        }
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public View getEmptyView() {
        return emptyView;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // Unregistering first stops an adapter that is no longer shown from toggling the
            // views.
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        Adapter adapter = getAdapter();
        // Having no adapter counts as empty, so an empty view set before any adapter shows at
        // once.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            setVisibility(empty ? View.GONE : View.VISIBLE);
        } else if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }
}
