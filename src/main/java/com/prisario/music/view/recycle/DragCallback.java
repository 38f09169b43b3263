package com.prisario.music.view.recycle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for an ItemTouchHelper: moves go to the list's adapter when it is an
 * ItemTouchAdapter, and holders that are ItemTouchViewHolders hear when they are picked up and
 * dropped. An ItemTouchListener can pin rows; with none, every row can be dragged. Long press
 * starts a drag unless turned off (then callers start drags with ItemTouchHelper.startDrag).
 */
public class DragCallback extends ItemTouchHelper.Callback {

    /**
     * Decides which rows can be dragged and dropped over.
     */
    public interface ItemTouchListener {
        boolean canDrag(int adapterPosition);
    }

    private final ItemTouchListener listener;
    private boolean longPressDragEnabled = true;

    public DragCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    private boolean canDrag(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && (listener == null || listener.canDrag(position));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!canDrag(viewHolder)) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    /**
     * A pinned row cannot be pushed aside by a dragged one either.
     */
    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
                               RecyclerView.ViewHolder target) {
        return canDrag(target);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(adapter instanceof ItemTouchAdapter)) {
            return false;
        }
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        ((ItemTouchAdapter) adapter).onItemMove(from, to);
        // The adapters swap their data only; the rows follow here.
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
    }
}
