package com.elmenix.kryten.global.ui;

/**
 * Callbacks from a drag and swipe touch helper to the list adapter. onItemMove fires on every
 * shift during a drag, onItemDropped once at release. Positions are adapter positions.
 */
public interface ItemTouchHelperAdapter {
    /**
     * Called when an item is dropped.
     *
     * @param fromPosition The start position of the dragged item.
     * @param toPosition The position of the dragged item.
     */
    void onItemDropped(int fromPosition, int toPosition);

    /**
     * Called when an item has been dragged far enough to trigger a move. This is called every time
     * an item is shifted, and not at the end of a "drop" event.<br/>
     * <br/>
     * Implementations should call {@link RecyclerView.Adapter#notifyItemMoved(int, int)} after
     * adjusting the underlying data to reflect this move.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition Then resolved position of the moved item.
     *
     * @see RecyclerView.ViewHolder#getAdapterPosition()
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * Called when an item has been dismissed by a swipe.<br/>
     * <br/>
     * Implementations should call {@link RecyclerView.Adapter#notifyItemRemoved(int)} after
     * adjusting the underlying data to reflect this removal.
     *
     * @param position The position of the item dismissed.
     *
     * @see RecyclerView.ViewHolder#getAdapterPosition()
     */
    void onItemDismiss(int position);
}
