package com.prisario.music.view.recycle;

/**
 * A row holder told when a DragCallback picks it up and when it is let go.
 */
public interface ItemTouchViewHolder {

    /**
     * The row was picked up for dragging.
     */
    void onItemSelected();

    /**
     * The drag ended and the row was dropped.
     */
    void onItemClear();
}
