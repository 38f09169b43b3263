package com.prisario.music.view.recycle;

/**
 * An adapter whose rows can be dragged to another place by a DragCallback.
 */
public interface ItemTouchAdapter {

    /**
     * The dragged row passed over another one: move the item and notify the move.
     */
    void onItemMove(int fromPosition, int toPosition);
}
