package com.elmenix.kryten.global.ui;

/**
 * For view holders that show an active state while dragged or swiped. onItemClear follows each
 * gesture whether it completed or was cancelled.
 */
public interface ItemTouchHelperViewHolder {
    /**
     * Called when the {@link ItemTouchHelper} first registers an item as being moved or swiped.
     * Implementations should update the item view to indicate it's active state.
     */
    void onItemSelected();


    /**
     * Called when the move or swipe of an item has finished (either completed or cancelled)
     * and its active state should be cleared.
     */
    void onItemClear();
}
